/*
 * Connects Unity script calls to the NPAccount singleton and sends every answer back as a
 * UnitySendMessage to the game object named by NXP_UNITY_GAME_OBJECT. ExecuteMethod receives a
 * method name and a JSON argument array. It handles three names itself and invokes any other name
 * by reflection on NPAccount's public methods, on the UI thread, filling Activity and listener
 * parameters itself. This object is passed as the NPListener and NPBannerListener, so results and
 * banner events return through its callbacks, which serialize them with Gson. The host activity
 * must forward onActivityResult here, and banner activities reported on click are kept so the
 * dismiss methods can finish them.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.request.NPRequestType;
import kr.co.callalin.npaccount.resultset.NPGetBannerListResult;
import kr.co.callalin.npaccount.resultset.NPGetLoginTypeResult;
import kr.co.callalin.npaccount.resultset.NPGetLoginTypeResultSet;
import kr.co.callalin.npaccount.resultset.NPGetNexonSNResult;
import kr.co.callalin.npaccount.resultset.NPGetNexonSNResultSet;
import kr.co.callalin.npaccount.resultset.NPLoginResult;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPServiceInfoResult;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;
import kr.co.callalin.util.NXLog;

public class NPAccountForUnity implements NPAccount.NPListener, NPAccount.NPBannerListener  {

	/**
	 * Assigned by the constructor, so it is non-null from the first getInstance call onward.
	 */
	public static NPAccountForUnity instance = null;
	/**
	 * Target object name for every UnitySendMessage call in this class.
	 */
	private static String NXP_UNITY_GAME_OBJECT = "NPAccount";
	private NPAccount account;
	/**
	 * Set by onBannerClick and finished by dismissBanner; it stays null until a banner is clicked.
	 */
	private Activity bannerActivity;
	private Activity endingBannerActivity;

	/**
	 * The first call builds the object, whose constructor stores itself in instance, and later
	 * calls return that same object, so the activity argument matters only on the first call.
	 */
	public static final NPAccountForUnity getInstance(Activity activity) {
		if (instance == null) {
			synchronized (NPAccountForUnity.class) {
				if (instance == null) {
					return new NPAccountForUnity(activity);
				}
			}
		}
		return instance;
	}

	private NPAccountForUnity(Activity activity) {
		instance = this;
		this.account = NPAccount.getInstance(activity);
	}

	public void ExecuteMethod(final Activity activity, String method, String jsonString) {
		final Method[] methods = NPAccount.class.getMethods();
		List<Object> args = null;
		// An empty string means no arguments; otherwise Gson parses an untyped array, so JSON
		// numbers arrive as Double, e.g. "[3,\"a\"]" becomes [3.0, "a"].
		if (jsonString.equals("")) {
			args = new ArrayList<Object>();
		}
		else {
			args = new Gson().fromJson(jsonString, List.class);
		}
		// A few methods are handled here; the rest are invoked on NPAccount by reflection
		if (method.equalsIgnoreCase("getNexonSN")) {
			Class<?> getNexonSNActivity = null;
			try {
				// If the class cannot be loaded, nothing is started and Unity receives no result
				// for this request.
				getNexonSNActivity = Class.forName("com.callalin.npaccount.NPGetNexonSNActivity");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			if (getNexonSNActivity != null) {
				Intent intent = new Intent(activity, getNexonSNActivity);
				// The request code 38935 is what onActivityResult checks to build the getNexonSN
				// reply.
				activity.startActivityForResult(intent, 38935);
			}
		}
		else if (method.equalsIgnoreCase("getLoginType")) {
			NPGetLoginTypeResult nresult = new NPGetLoginTypeResult();

			nresult.requestTag = NPRequestType.GetLoginType.getCode();
			nresult.result = new NPGetLoginTypeResultSet();

			// Answered synchronously: the login type is sent to OnResult before ExecuteMethod
			// returns.
			nresult.result.loginType = account.getLoginType();
			UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(nresult));
		}
		else if (method.equalsIgnoreCase("initAccount")) {
			account.initAccount();
		}
		else {
			for (final Method m : methods) {
				if (m.getName().equals(method)) {
					Class<?>[] args2 = m.getParameterTypes();
					final ArrayList<Object> arrObjs = new ArrayList<Object>();

					// pick the overload whose parameter count matches the given arguments
					if (method.equalsIgnoreCase("login") && args.size() == 0 && args2.length != 2) continue;
					// With these filters, login with [] selects the 2-parameter overload and login
					// with ["x"] selects the 3-parameter one; other names take the first public
					// method whose name matches exactly.
					if (method.equalsIgnoreCase("login") && args.size() == 1 && args2.length != 3) continue;
					if (method.equalsIgnoreCase("getFriends") && args.size() == 0 && args2.length != 1) continue;
					if (method.equalsIgnoreCase("getFriends") && args.size() == 1 && args2.length != 2) continue;
					NXLog.debug("ORG ARGS " + jsonString);
					NXLog.debug("ARGS " + args.toString());

					// cnt walks the JSON arguments while i walks the parameters; injected Activity
					// and listener parameters use no JSON value, so the array must hold one value
					// per other parameter, e.g. (Activity, int, NPListener) with [5.0] gives
					// [activity, 5, this].
					int cnt = 0;
					for (int i=0; i<args2.length;) {
						Class<?> arg2 = args2[i];
						// Parameters are classified by substrings of their type name, checked in
						// this order.
						if (arg2.getName().contains("Activity")) {
							arrObjs.add(activity);
							i++;
						}
						else if (arg2.getName().contains("NPListener")) {
							arrObjs.add(this);
							i++;
						}
						else if (arg2.getName().contains("NPBannerListener")) {
							arrObjs.add(this);
							i++;
						}
						else if (arg2.getName().contains("int")) {
							Object argValue = args.get(cnt);
							NXLog.debug("inarg name = " + argValue.getClass());
							// Gson numbers are truncated to int (2.0 becomes 2), and numeric
							// strings are parsed ("7" becomes 7).
							if (argValue.getClass().getName().contains("double") || argValue.getClass().getName().contains("Double")) {
								arrObjs.add( (int) (double) (Double)argValue);
							}
							else if (argValue.getClass().getName().contains("String")) {
								arrObjs.add( Integer.parseInt((String)argValue));
							}
							else {
								arrObjs.add(argValue);
							}
							cnt++;
							i++;
						}
						else {
							Object argValue = args.get(cnt);
							arrObjs.add(argValue);
							cnt++;
							i++;
						}
					}
					// The call is only queued, so ExecuteMethod returns before it runs; exceptions
					// are printed and no error reaches Unity.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								m.invoke(account, arrObjs.toArray());
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}						
						}

					});
					
					// Only the first matching method is invoked; when no name matches, the request
					// is dropped silently.
					return;
				}
			}	
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, final Intent data) {
		// 38935 is the code used when getNexonSN started its activity; every other code goes to
		// NPAccount with this object as listener.
		if (requestCode == 38935) {
			NPGetNexonSNResult nresult = new NPGetNexonSNResult();
			// On RESULT_OK errorCode is 0 and nexonSN defaults to 0 when the extra is absent;
			// otherwise errorCode is -1 and result stays unset.
			if (resultCode == Activity.RESULT_OK) {
				nresult.errorCode = 0;
				nresult.result = new NPGetNexonSNResultSet();
				nresult.requestTag = NPRequestType.GetNexonSN.getCode();
				if (data != null) {
					nresult.result.nexonSN = data.getLongExtra("nexonSN", 0);
				}
			}
			else {
				nresult.errorCode = -1;
				nresult.requestTag = NPRequestType.GetNexonSN.getCode();
			}
			
			UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(nresult));
		}
		else {
			account.onActivityResult(activity, requestCode, resultCode, data, this);
		}
	}

	/**
	 * Finishes the activity from the last banner click; the field is not cleared, so a later call
	 * targets the same activity again.
	 */
	public void dismissBanner() {
		if (bannerActivity != null) {
			bannerActivity.finish();
		}
	}

	public void dismissEndingBanner() {
		if (endingBannerActivity != null) {
			endingBannerActivity.finish();
		}
	}

	/**
	 * Ending-banner events go to their own Unity message names through this anonymous listener,
	 * separate from the OnBanner* callbacks of this object.
	 */
	public void showEndingBanner(Activity activity) {
		account.showEndingBanner(activity, new NPAccount.NPEndingBannerListener() {
			
			@Override
			public void onExit() {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerExit", "");
				NXLog.debug("OnExit");
			}
			
			@Override
			public void onFailed(NPResult result) {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerFailed", new Gson().toJson(result));
				NXLog.debug(result.toString());
			}
			
			@Override
			public void onDismissBanner() {
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerDismiss", "");
				NXLog.debug("onDismissBanner");
			}
			
			@Override
			public void onBannerClick(Activity activity, String product) {
				// Kept so dismissEndingBanner can close the activity that reported the click.
				endingBannerActivity = activity;
				UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnEndingBannerClick", product);
				NXLog.debug("onbannerclick " + product);
			}
		});
	}
	
	/**
	 * Stores the clicking activity for dismissBanner, then passes the product string to Unity
	 * unchanged.
	 */
	@Override
	public void onBannerClick(Activity activity, String product) {
		bannerActivity = activity;
		UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerClick", product);
		NXLog.debug("onbannerclick " + product);
	}

	/**
	 * Failures reported through this callback go to OnBannerFailed, not OnResult.
	 */
	@Override
	public void onFailed(NPResult result) {
		UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerFailed", new Gson().toJson(result));
		NXLog.debug(result.toString());
	}

	@Override
	public void onDismissBanner() {
		UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnBannerDismiss", "");
		NXLog.debug("onDismissBanner");
	}

	/**
	 * Every result type, whichever branch it takes, reaches Unity as the same Gson JSON sent to
	 * OnResult.
	 */
	@Override
	public void onResult(NPResult result) {
		if (result instanceof NPLoginResult) {
			new Gson().toJson(result);
		}
		else if (result instanceof NPGetBannerListResult) {
			new Gson().toJson(result);
		}
		else if (result instanceof NPUserInfoResult) {
			new Gson().toJson(result);
		}
		else if (result instanceof NPServiceInfoResult) {
			new Gson().toJson(result);
		}
		else {
			new Gson().toJson(result);
		}
		UnityPlayer.UnitySendMessage(NXP_UNITY_GAME_OBJECT, "OnResult", new Gson().toJson(result));
		NXLog.debug(result.toString());
	}

}
