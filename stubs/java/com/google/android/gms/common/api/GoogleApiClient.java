// Stand-in for Google Play services (a sign-in service): connecting succeeds when the device has a
// Google account in AccountManager, and the callbacks run on the main thread.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client;

		public Builder(Context context) {
			client = new GoogleApiClient(context);
		}

		/**
		 * addApi and addScope ignore their arguments in this stub, whereas the Play services
		 * builder registers the APIs and scopes the client connects with.
		 */
		public Builder addApi(Api api, Object options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListener = listener;
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private final Context context;
	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failedListener;
	private Account account;

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	public void connect() {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		account = accounts.length > 0 ? accounts[0] : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account != null) {
					callbacks.onConnected(null);
				} else {
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
				}
			}
		});
	}

	public void disconnect() {
		account = null;
	}

	/**
	 * Always false in this stub, while the Play services client reports true during a connection
	 * attempt.
	 */
	public boolean isConnecting() {
		return false;
	}

	public boolean isConnected() {
		return account != null;
	}

	/** The signed-in account, for Plus. */
	public Account getAccount() {
		return account;
	}
}
