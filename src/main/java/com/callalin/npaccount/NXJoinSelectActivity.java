/*
 * Offers two ways into account signup: email, handed to NPAccount.goNXEmailJoin, and Google+,
 * which gets the user's profile through a GoogleApiClient. GPlus checks Play services, then builds
 * or reconnects the client; a failed connection that has a resolution launches it under
 * RC_SIGN_IN, and onActivityResult reconnects. Once connected, onConnected reads the account and
 * display names, revokes access so the next attempt prompts again, and passes email, nickname and
 * birthday to NXJoinWebActivity. mIntentInProgress keeps a second resolution from starting while
 * one is pending.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import kr.co.callalin.npaccount.NPAccount;

public class NXJoinSelectActivity extends Activity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Request code for the sign-in resolution; onActivityResult acts only on this code.
	 */
	private static final int RC_SIGN_IN = 9000;
	/**
	 * Passed to the Play services error dialog; no branch here reads it back.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9001;
	private NPAccount npAccount;
	private ProgressDialog progressDialog;

	private ProgressDialog mConnectionProgressDialog;
	private GoogleApiClient mGoogleApiClient;
	private ConnectionResult mConnectionResult;
	/**
	 * True while a resolution screen started by onConnectionFailed is outstanding.
	 */
	private boolean mIntentInProgress;
	public LinearLayout nploginBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nxjoin_select);
		npAccount = NPAccount.getInstance(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setOwnerActivity(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.progress_loading));
	}

	public void Close(View v) {
		this.setResult(Activity.RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			// Only RESULT_OK clears the flag. If the user cancels, it stays true, so a reconnect
			// that fails again lands in the first branch of onConnectionFailed, which clears it
			// and dismisses the dialog instead of reopening the prompt.
			if (resultCode == RESULT_OK) {
				mIntentInProgress = false;
			}
			if (!mGoogleApiClient.isConnecting() &&
					!mGoogleApiClient.isConnected()) {
				mGoogleApiClient.connect();
			}
		}
	}

	public void Email(View v) {
		npAccount.goNXEmailJoin(this, progressDialog);
	}

	public void GPlus(View v) {
		// Unrecoverable errors are only logged, so the tap shows nothing.
		int available = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (available != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(available)) {
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
						available, this,
						PLAY_SERVICES_RESOLUTION_REQUEST);
				dialog.show();
			} else {
				Log.i("GooglePlusLogin", "This device is not supported.");
			}
		} else {
			// A client that is still connected is disconnected and reconnected so onConnected
			// fires again; the revoke callback nulls this field, which sends the next tap to the
			// builder branch.
			if (mGoogleApiClient != null) {
				if (!mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect();
				} else {
					mGoogleApiClient.disconnect();
					mGoogleApiClient.connect();
				}
			} else {
				mGoogleApiClient = new GoogleApiClient.Builder(this)
						.addApi(Plus.API, null)
						.addScope(Plus.SCOPE_PLUS_LOGIN)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this).build();
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (mIntentInProgress) {
			mIntentInProgress = false;
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		} else if (result.hasResolution()) {
			try {
				mIntentInProgress = true;
				// The flag is set before launching; if the intent cannot be sent, it is reset and
				// the client tries connecting again.
				result.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		} else {
			// Play services has no dialog for an error the user can't resolve.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
					0);
			if (errorDialog != null)
				errorDialog.show();
		}
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
		// The account name doubles as the email passed to signup.
		String email = accountName;
		String nickname = null;
		String birthday = null;

		Person me = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		if (me != null) {
			nickname = me.getDisplayName();
		}
		
		if (me != null) {
			birthday = me.getBirthday();
		}
		Log.d("PLUSInfo", nickname+" "+birthday+" "+accountName);
		// Clearing the default account and revoking access make the next sign-in ask for an
		// account again; the callback drops the client so GPlus builds a fresh one.
		Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
		Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
		.setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				NXJoinSelectActivity.this.mGoogleApiClient = null;
			}
		});

		// Birthday may be null and is still passed; only a missing nickname or email stops signup,
		// with a toast.
		if (nickname == null || email == null) {
			Toast.makeText(this,
					getString(R.string.nxjoin_gplus_read_userinfo_fail),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(NXJoinSelectActivity.this,
					NXJoinWebActivity.class);
			intent.putExtra(NXJoinWebActivity.EMAIL, email);
			intent.putExtra(NXJoinWebActivity.NICKNAME, nickname);
			intent.putExtra(NXJoinWebActivity.BIRTHDAY, birthday);
			startActivity(intent);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}
}
