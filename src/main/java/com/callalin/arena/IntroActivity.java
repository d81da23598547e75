/*
 * Checks the installed app version against a server value, then hands off to MainActivity. The
 * sequence runs onCreate, appVersionCheck, onComplete or onError, IntroInit, then introRun after
 * 500 ms. introRun either fetches the stored account and sends it to AppAuth, or logs out, or goes
 * straight to MainActivity. A network reply with tag 1 is treated as the version check, and any
 * other tag as the auth reply. Account fields and flags are set along the way and passed to
 * MainActivity as intent extras by RedirectorMain.
 */
package com.callalin.arena;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.callalin.arena.util.ArenaAPI;
import com.callalin.arena.util.ArenaCommon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;
import kr.co.callalin.npaccount.resultset.NPUserInfoResultSet;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroActivity extends Activity implements ArenaAPI.ArenaAPIListener {
	ArenaAPI api;
	/**
	 * The same map given to the version check is later filled with account values and passed to
	 * AppAuth.
	 */
	HashMap<String, Object> parmaMap;
	
	NPAccount npAccount;
	Handler handler;

	Boolean isAutoLogin = false;
	Boolean isLogin = false;
	Boolean isFirst = false;
	Boolean isWebAuth = false;
	/**
	 * nxSN, nxName, npToken and npSN are set only on a successful GetUserInfo; otherwise
	 * MainActivity gets 0 or null for them.
	 */
	String regID;
	long nxSN;
	String nxName;
	String npToken;
	long npSN;

	/**
	 * Auto-login wins over the first-login logout; with neither flag set, MainActivity opens
	 * without login.
	 */
	Runnable introRun = new Runnable() {
		public void run() {
			if (isAutoLogin) {
				try {
					GetUserInfo();
				} catch (Exception e) {
					RedirectorMain();
				}

			} else if (isFirst) {
				try {
					Logout();
				} catch (Exception e) {
					LogoutExtend();
				}
			} else {
				RedirectorMain();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_activity);

		// Below API 14 only the blocking dialog is shown, so npAccount, api and the handler stay
		// null.
		if (Build.VERSION.SDK_INT < 14) {
			new AlertDialog.Builder(IntroActivity.this).setMessage("지원하지 않는 단말기 입니다.")
					.setCancelable(false).setNeutralButton("확인", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).create().show();
		} else {

			npAccount = NPAccount.getInstance(this);
			CookieSyncManager.createInstance(this);
			ArenaCommon.showLoading(IntroActivity.this);

			// The preferences file is named after MainActivity, so both activities read and write
			// the same keys. Defaults are auto login on, first login off and an empty registration
			// id.
			SharedPreferences pref = getSharedPreferences(MainActivity.class.getSimpleName(), 0);
			isAutoLogin = pref.getBoolean("auto_login", true);
			isFirst = pref.getBoolean("first_login", false);
			regID = pref.getString("registration_id", "");
			parmaMap = new HashMap<String, Object>();
			api = new ArenaAPI(IntroActivity.this);
			api.appVersionCheck(IntroActivity.this, parmaMap);
		}
	}

	/**
	 * Sends the fetched account values plus the device id and push id; the reply returns to
	 * onComplete or onError with a tag other than 1.
	 */
	private void GetWebAuth() {
		String deviceID = ArenaCommon.GetDeviceID(getApplicationContext(), getContentResolver());
		parmaMap.put("n8NexonSN", nxSN);
		parmaMap.put("npSN", npSN);
		parmaMap.put("npToken", npToken);
		parmaMap.put("strGCMPushId", regID);
		parmaMap.put("NexonNickName", nxName);
		parmaMap.put("deviceID", deviceID);
		api.AppAuth(IntroActivity.this, parmaMap);
	}

	public void GetUserInfo() {

		npAccount.getUserInfo(new NPAccount.NPListener() {
			@Override
			public void onResult(final NPResult result) {
				final NPUserInfoResult userInfoResult = (NPUserInfoResult) result;
				// The listener may run off the UI thread, so fields and views are touched only
				// inside runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (userInfoResult.errorCode == 0) {
							NPUserInfoResultSet resultSet = userInfoResult.result;
							nxSN = resultSet.nkUserInfo.NexonSN;
							nxName = resultSet.nkUserInfo.NickName;
							npToken = resultSet.npToken;
							npSN = resultSet.npsn;

							isLogin = true;

							GetWebAuth();

						} else {

							// Both error kinds end the same way: MainActivity opens with isLogin
							// false.
							if (npAccount.isAuthCrashError(userInfoResult.errorCode)) {
								isLogin = false;
								RedirectorMain();
							} else {

								isLogin = false;
								RedirectorMain();
							}

						}
					}
				});
			}
		});
	}

	public void Logout() {
		npAccount.logout(new NPAccount.NPListener() {

			@Override
			public void onResult(NPResult result) {
				runOnUiThread(new Runnable() {
					public void run() {
						LogoutExtend();
					}
				});
			}
		});
	}

	/**
	 * Clearing first_login stops the next launch from logging out again; commit writes
	 * synchronously before the cookies are wiped.
	 */
	public void LogoutExtend() {
		SharedPreferences pref = getSharedPreferences(MainActivity.class.getSimpleName(), 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("first_login", false);
		editor.commit();

		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().removeSessionCookie();

		RedirectorMain();
	}

	/**
	 * Every path out of the intro ends here; finish() removes the intro from the back stack.
	 */
	private void RedirectorMain() {
		ArenaCommon.hideLoading();
		Intent i = new Intent(IntroActivity.this, MainActivity.class);
		i.putExtra("isLogin", isLogin);
		i.putExtra("nxSN", nxSN);
		i.putExtra("nxName", nxName);
		i.putExtra("npToken", npToken);
		i.putExtra("npSN", npSN);
		i.putExtra("isFirst", isFirst);
		i.putExtra("isWebAuth", isWebAuth);
		i.putExtra("isAutoLogin", isAutoLogin);
		startActivity(i);
		finish();

		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

	}

	/**
	 * The handler exists only from here on, which is why onBackPressed checks it for null.
	 */
	private void IntroInit() {
		handler = new Handler();
		handler.postDelayed(introRun, 500);
	}

	/**
	 * isForce true gives a non-cancelable dialog whose only button opens the store and closes the
	 * app. false also allows continuing into the intro.
	 */
	private void AppVerionCheck(Boolean isForce) {

		ArenaCommon.hideLoading();
		if (!isForce) {
			new AlertDialog.Builder(IntroActivity.this).setMessage("최신버전이 있습니다. \n업데이트 하시겠습니까?")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent call_market = new Intent(Intent.ACTION_VIEW, Uri.parse(ArenaCommon.GetAppID()));
							startActivity(call_market);
							finish();
						}
					}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					IntroInit();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {

				// Back or a touch outside goes on as the cancel button does.
				@Override
				public void onCancel(DialogInterface dialog) {
					IntroInit();
				}
			})
					.create().show();
		} else {
			new AlertDialog.Builder(IntroActivity.this).setMessage("최신버전이 있습니다. \n업데이트 후 이용가능 합니다.")
					.setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent call_market = new Intent(Intent.ACTION_VIEW, Uri.parse(ArenaCommon.GetAppID()));
					startActivity(call_market);
					finish();
				}
			}).create().show();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// handler is only created once the version check has finished
		if (handler != null) {
			// Drops a pending introRun so backing out during the 500 ms delay does not launch
			// MainActivity.
			handler.removeCallbacks(introRun);
		}
	}

	protected void onStop() {
		super.onStop();
		ArenaCommon.hideLoading();
	}

	@Override
	public void onComplete(String resultJsonString, int tag, Map<String, List<String>> responseHeaders) {
		// Tag 1 is the version reply; anything else is the AppAuth reply.
		if (tag == 1) {
			String strAppVersion = ArenaCommon.GetAppVersion(IntroActivity.this);
			int AppVersion1 = 0, AppVersion2 = 0, AppVersion3 = 0;
			int UpdateAppver1 = 0, UpdateAppver2 = 0, UpdateAppver3 = 0;

			try {
				JSONObject jSONObject = new JSONObject(resultJsonString);
				String appVer = jSONObject.getString("_AppVersion");
				// An empty server version leaves all six numbers at 0, so the comparison falls
				// through to IntroInit.
				if (!appVer.equalsIgnoreCase("")) {
					// split takes a regex, so the dot is bracketed to match literally.
					String[] arrUpdateAppver = appVer.split("[.]");
					UpdateAppver1 = Integer.parseInt(arrUpdateAppver[0]);
					UpdateAppver2 = Integer.parseInt(arrUpdateAppver[1]);
					UpdateAppver3 = Integer.parseInt(arrUpdateAppver[2]);

					String[] arrAppVersion = strAppVersion.split("[.]");
					AppVersion1 = Integer.parseInt(arrAppVersion[0]);
					AppVersion2 = Integer.parseInt(arrAppVersion[1]);
					AppVersion3 = Integer.parseInt(arrAppVersion[2]);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Major or minor ahead forces the update, and patch-only differences are optional.
			// Example: server 2.1.0 against app 2.0.5 is forced; 2.0.6 against 2.0.5 is optional;
			// 1.9.9 against 2.0.0 continues.
			if (UpdateAppver1 > AppVersion1 || (UpdateAppver1 == AppVersion1 && UpdateAppver2 > AppVersion2)) {
				AppVerionCheck(true);
				return;
			} else if (UpdateAppver1 == AppVersion1 && UpdateAppver2 == AppVersion2 && UpdateAppver3 > AppVersion3) {
				AppVerionCheck(false);
				return;
			} else {
				IntroInit();
			}
		} else {

			String strLogin = "";

			try {
				JSONObject jSONObject = new JSONObject(resultJsonString);
				strLogin = jSONObject.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only a case-insensitive "Login" result marks web auth; anything else, including a
			// JSON error, leaves isWebAuth false.
			if (strLogin.equalsIgnoreCase("Login")) {
				isWebAuth = true;

				try {
					// Each cookie header value is stored for the portal host and then synced. Any
					// failure here, such as a missing header, is swallowed and the redirect still
					// happens.
					List<String> cookies = responseHeaders.get("set-Cookie");
					for (String c : cookies) {
						CookieManager.getInstance().setCookie("portal.example", c);
					}
					CookieSyncManager.getInstance().sync();
				} catch (Exception e) {
				}

			}
			// Reached after a successful GetUserInfo, so isLogin is true even when web auth
			// failed.
			RedirectorMain();
		}

	}

	@Override
	public void onError(String errorCode, String errorMsg, Exception paramException, int tag) {
		// A failed version check still continues into the intro; a failed auth request opens
		// MainActivity without web auth.
		if (tag == 1) {
			IntroInit();
		} else {
			RedirectorMain();
		}

	}
}
