/*
 * Connects native code to the NPAccount SDK: native code calls static methods that forward to
 * NPAccount, and each result is converted to JSON with Gson and handed back through a matching
 * native method on the UI thread. A single instance holds the Activity used for every SDK call and
 * for posting callbacks. getInstance(activity) must have run before any other static method,
 * because they dereference instance. Banner activities reported by click callbacks are kept so
 * that native code can close them later through dismissBanner or dismissEndingBanner.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import kr.co.callalin.npaccount.NPAccount.NPListener;
import kr.co.callalin.npaccount.resultset.NPGetFriendsResult;
import kr.co.callalin.npaccount.resultset.NPGetLoginTypeResult;
import kr.co.callalin.npaccount.resultset.NPGetLoginTypeResultSet;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;
import kr.co.callalin.util.NXLog;

public class NPAForGideros {
	/**
	 * Fixed by the first getInstance call; used for every NPAccount call and for runOnUiThread.
	 */
	private Activity activity = null;
	
	private NPAccount.NPListener loginListener;
	/**
	 * Set when a banner is clicked and cleared when a new banner is shown; dismissBanner finishes
	 * it.
	 */
	private Activity bannerActivity;
	private Activity endingBannerActivity;
	
	private static NPAForGideros instance = null;
	
	private NPAForGideros(Activity activity) {
		this.activity = activity;
		this.bannerActivity = null;
		this.endingBannerActivity = null;
	}
	
	/**
	 * The activity argument matters only on first creation; later calls return the existing
	 * instance whatever activity they pass.
	 */
	public static NPAForGideros getInstance(Activity activity) {
		if (instance == null) {
			synchronized (NPAForGideros.class) {
				if (instance == null) {
					instance = new NPAForGideros(activity);
				}
			}
		}
		
		return instance;
	}
	
	// Only for callback.
	private NPAForGideros() {
		
	}
	
	public native void onNPALogin(String result);
	
	public static void sendMessageToGideros(String json) {
		if(instance == null) {
			// With no instance yet, a throwaway object from the private no-arg constructor serves
			// as the receiver for the native call.
			new NPAForGideros().onNPARecvPush(json);
		}else {
			instance.onNPARecvPush(json);
		}
	}
	// called when receive push notification.
	public native void onNPARecvPush(String message);
	
	public static NPAccount npaInstance() {
		// Throws NullPointerException if getInstance has not run, since instance.activity is read.
		return NPAccount.getInstance(instance.activity);
	}
	
	/**
	 * Each call makes a new listener that serializes the result on the UI thread and passes it to
	 * onNPALogin.
	 */
	public NPListener makeLoginListener() {
		return new NPListener() {
			@Override
			public void onResult(NPResult result) {
				Log.d("NPAForCocos2dx", result.toString());
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onNPALogin(new Gson().toJson(result));
					}
				});
			}
		};
	}
	
	public static void login(final int logintype) {
		// The new listener is stored on the instance before login starts, replacing any earlier
		// one.
		NPAForGideros.instance.loginListener = NPAForGideros.instance.makeLoginListener();
		npaInstance().login(NPAForGideros.instance.activity, logintype, NPAForGideros.instance.loginListener);
	}
	
	public static void loginForKakao(final String kakaoID, final String kakaoAccessToken) {
		NPAForGideros.instance.loginListener = NPAForGideros.instance.makeLoginListener();
		npaInstance().loginForKakao(NPAForGideros.instance.activity, kakaoID, kakaoAccessToken, NPAForGideros.instance.loginListener);
	}
	
	public static void nexonLogin() {
		NPAForGideros.instance.loginListener = NPAForGideros.instance.makeLoginListener();
		// Same as login(1).
		npaInstance().login(NPAForGideros.instance.activity, 1, NPAForGideros.instance.loginListener);
	}
	
	public static void guestLogin() {
		NPAForGideros.instance.loginListener = NPAForGideros.instance.makeLoginListener();
		// Same as login(9999).
		npaInstance().login(NPAForGideros.instance.activity, 9999, NPAForGideros.instance.loginListener);
	}
	
	public static void share(String title, String content, String link) {
		npaInstance().commonShare(NPAForGideros.instance.activity, title, content, link);
	}
	
	public static void pushInit(String senderID) {
		npaInstance().gcmInit(NPAForGideros.instance.activity, senderID);
	}
	
	public native void onNPAGetUserinfo(String result);
	public static void userinfo() {
		npaInstance().getUserInfo(new NPListener() {
			@Override
			public void onResult(NPResult result) {
				// The cast requires getUserInfo to deliver an NPUserInfoResult; any other subtype
				// throws ClassCastException.
				final NPUserInfoResult userinfo = (NPUserInfoResult)result;
				
				NPAForGideros.instance.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NPAForGideros.instance.onNPAGetUserinfo(new Gson().toJson(userinfo));
					}
				});
			}
		});
	}
	
	public native void onNPAGetFriends(String result);
	public static void friends() {
		npaInstance().getFriends(new NPListener(){
			@Override
			public void onResult(NPResult result) {
				final NPGetFriendsResult friendResult = (NPGetFriendsResult)result;
				
				NPAForGideros.instance.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NPAForGideros.instance.onNPAGetFriends(new Gson().toJson(friendResult));
					}
				});
			}
		});
	}
	
	public native void onNPALogout(String result);
	public static void logout() {
		npaInstance().logout(new NPListener() {
			@Override
			public void onResult(NPResult result) {
				NPAForGideros.instance.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NPAForGideros.instance.onNPALogout(new Gson().toJson(result));
					}
				});
			}
		});
	}
	
	public native void onNPAUnregisterService(String result);
	
	public static void unregisterSVC() {
		npaInstance().unregisterService(new NPListener() {
			@Override
			public void onResult(NPResult result) {
				NPAForGideros.instance.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NPAForGideros.instance.onNPAUnregisterService(new Gson().toJson(result));
					}
				});
			}
		});
	}
	
	public native void onNPABannerFailed(String result);
	public native void onNPABannerDismiss();
	public native void onNPABannerClick(String landingInfo);
	public static void showBanner(int groupCode) {
		// Cleared first, so dismissBanner does nothing until the new banner reports a click.
		NPAForGideros.instance.bannerActivity = null;
		npaInstance().showBanner(NPAForGideros.instance.activity, groupCode, new NPAccount.NPBannerListener() {
			@Override
			public void onFailed(NPResult result) {
				NPAForGideros.instance.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NPAForGideros.instance.onNPABannerFailed(new Gson().toJson(result));
					}
				});
			}
			
			@Override
			public void onDismissBanner() {
				NPAForGideros.instance.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NPAForGideros.instance.onNPABannerDismiss();
					}
				});
			}
			
			@Override
			public void onBannerClick(final Activity bannerActivity, final String landInfo) {
				NPAForGideros.instance.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Stored before the native click callback runs, so native code handling
						// the click can call dismissBanner to close that activity.
						NPAForGideros.instance.bannerActivity = bannerActivity;
						NPAForGideros.instance.onNPABannerClick(landInfo);
					}
				});
			}
		});
	}
	
	public static void showNotice() {
		npaInstance().showNotice(NPAForGideros.instance.activity);
	}
	
	public static void showFAQ() {
		npaInstance().showFAQ(NPAForGideros.instance.activity);
	}
	
	public native void onNPAEndingBannerFailed(String result);
	public native void onNPAEndingBannerDismiss();
	public native void onNPAEndingBannerClick(String landingInfo);
	public native void onNPAEndingBannerExit();
	
	public static void showEndingBanner() {
		// Cleared first, so dismissEndingBanner only closes an activity reported by this banner's
		// click.
		NPAForGideros.instance.endingBannerActivity = null;
		npaInstance().showEndingBanner(NPAForGideros.instance.activity, new NPAccount.NPEndingBannerListener() {
			@Override
			public void onFailed(NPResult result) {
				NPAForGideros.instance.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NPAForGideros.instance.onNPAEndingBannerFailed(new Gson().toJson(result));
					}
				});
			}
			
			@Override
			public void onDismissBanner() {
				NPAForGideros.instance.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NPAForGideros.instance.onNPAEndingBannerDismiss();
					}
				});
			}
			
			@Override
			public void onBannerClick(final Activity bannerActivity, final String landInfo) {
				NPAForGideros.instance.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NPAForGideros.instance.endingBannerActivity = bannerActivity;
						NPAForGideros.instance.onNPAEndingBannerClick(landInfo);
					}
				});
			}
			
			@Override
			public void onExit() {
				NPAForGideros.instance.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NPAForGideros.instance.onNPAEndingBannerExit();
					}
				});
			}
		});
	}
	
	public static void dismissBanner() {
		// No-op when no banner click has been recorded.
		if (NPAForGideros.instance.bannerActivity != null)
			NPAForGideros.instance.bannerActivity.finish();
	}
	
	public static void dismissEndingBanner() {
		if (NPAForGideros.instance.endingBannerActivity != null)
			NPAForGideros.instance.endingBannerActivity.finish();
	}
	
	public native void onNPAGetLoginType(String result);
	
	public static void getLoginType() {
		// Built and delivered synchronously on the calling thread, unlike the other callbacks,
		// which go through runOnUiThread.
		NPGetLoginTypeResult result = new NPGetLoginTypeResult(0, "");
		result.result = new NPGetLoginTypeResultSet();
		result.result.loginType = npaInstance().getLoginType();
		instance.onNPAGetLoginType(new Gson().toJson(result));
	}
	
	public native void onNPAPutCoupon(String result);
	public static void showCouponInput() {
		npaInstance().showInputCoupon(instance.activity, new NPAccount.NPListener() {
			@Override
			public void onResult(NPResult result) {
				final NPResult arg = result;
				NPAForGideros.instance.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NPAForGideros.instance.onNPAPutCoupon(new Gson().toJson(arg));
					}
				});
			}
		});
	}
	
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		NXLog.debug("NPAForGideros");
		// Creates the instance if needed so npaInstance() can dereference it, then forwards with a
		// fresh login listener so results arriving here reach onNPALogin.
		getInstance(activity);
		npaInstance().onActivityResult(activity, requestCode, resultCode, data, NPAForGideros.instance.makeLoginListener());
	}
	
}
