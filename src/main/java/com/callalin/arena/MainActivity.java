/*
 * Runs the app's main screen: a side drawer menu, a top bar, and one fragment container in which a
 * single web fragment is reused for most menu rows. onCreate takes the login session from the
 * launching intent, counts chat rows, builds the drawer and shows the web page. Drawer clicks and
 * fragment callbacks then go through displayView and mypageDisplayView, which hide the visible
 * fragment (LastFragment), show or push the next one, and record the page name in FragmentNow so
 * onBackPressed knows how to undo it. Logging in runs GetLogin, push registration,
 * NPAccount.getUserInfo and then WebAuthApi, whose response cookies go into the WebView cookie
 * store before the page reloads. Session state sits in public static fields that other classes can
 * read.
 */
package com.callalin.arena;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.callalin.arena.adapter.MenuItemsListAdapter;
import com.callalin.arena.fragment.AlarmFragment;
import com.callalin.arena.fragment.MyPageAlarmFragment;
import com.callalin.arena.fragment.MyPageHeaderFragment;
import com.callalin.arena.fragment.MyPageLoginFragment;
import com.callalin.arena.fragment.MyPageTermsFragment;
import com.callalin.arena.fragment.MyPageTermsViewFragment;
import com.callalin.arena.fragment.WebViewFragment;
import com.callalin.arena.models.AdapterCallListener;
import com.callalin.arena.models.LoginCallListener;
import com.callalin.arena.models.MenuItems;
import com.callalin.arena.models.TermsCallListener;
import com.callalin.arena.util.ArenaAPI;
import com.callalin.arena.util.ArenaCommon;
import com.callalin.arena.util.ArenaDatabaseHelper;
import com.callalin.arena.util.webChromeClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;
import kr.co.callalin.npaccount.resultset.NPUserInfoResultSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four listener interfaces route callbacks from the fragments, the drawer adapter and ArenaAPI
 * back into this activity.
 */
public class MainActivity extends FragmentActivity implements LoginCallListener,
		AdapterCallListener, ArenaAPI.ArenaAPIListener, TermsCallListener {

	/**
	 * Session flags are static, so they outlive this instance and other classes can read or change
	 * them; isLoginPageCheck makes onRestart repeat the login check.
	 */
	public static Boolean isLogin = false;
	public static Boolean isLoginPageCheck = false;
	public static Boolean isAutoLogin = false;
	public static Boolean isFirst = false;

	public static Boolean isWebAuth = false;
	public static String webTitle = "";

	public static Boolean isMovie = false;
	public static Boolean isAppStart = false;

	public static Context context;

	/**
	 * Session identifiers come from the intent extras or from a successful getUserInfo, and
	 * WebAuthApi sends all four.
	 */
	public static long nxSN;
	public static String nxName;
	public static String npToken;
	public static long npSN;
	private TypedArray navMenuIcons;
	private String[] navMenuTitles;
	private ArrayList<MenuItems> navDrawerItems;
	private MenuItemsListAdapter adapter;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	MyPageHeaderFragment mf;
	MyPageTermsFragment mtf;
	MyPageTermsViewFragment mtvf;
	MyPageLoginFragment mlf;
	MyPageAlarmFragment maf;
	AlarmFragment af;
	WebViewFragment wf;
	/**
	 * The fragment now on screen; the next push hides it and back presses restore from it, so it
	 * must not be null once navigation starts.
	 */
	Fragment LastFragment;
	/**
	 * The web fragment is added only once; after that, navigation hides LastFragment and calls
	 * wf.setUrl instead.
	 */
	private Boolean isWebFragment = false;
	/**
	 * Tracks the drawer so back presses and login redirects know whether to close it first.
	 */
	private Boolean drawerOpen = false;

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_AUTO_LOGIN = "auto_login";
	public static final String PROPERTY_FIRST_LOGIN = "first_login";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code passed to the Play services error dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Push registration id, either read from preferences or returned by gcm.register, and sent to
	 * the server in WebAuthApi.
	 */
	static public String regid;

	public static NPAccount npAccount;
	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	/**
	 * True once registration has succeeded or been skipped, so GetLogin goes straight to
	 * GetUserInfo.
	 */
	Boolean isGCM = false;

	ImageButton mMenu;
	ImageButton mMenuBack;
	ImageButton topLoginButton;
	static ImageButton topAlarmOffButton;
	static ImageButton topAlarmOnButton;
	ImageView topLogo;
	TextView topMenu;
	/**
	 * Name of the current page ("web", "alarm", "mypage", "mypageLogin", "mypageAlarm",
	 * "mypageTerms", "mypageTermsView"), which onBackPressed and displayView branch on.
	 */
	String FragmentNow = "";
	Handler h;

	public static Typeface nanumBarunGothicFace;
	public static Typeface nanumBarunGothicBoldFace;
	public static webChromeClient ChromeClient;

	/**
	 * Title of the last web page shown, restored by onBackPressed when it returns from the alarm
	 * or my-page screens.
	 */
	String LastFragmentWebTitle = "";
	/**
	 * Forces displayView(7) to push a fresh alarm page even when the alarm page is already
	 * current.
	 */
	Boolean isNewAlram = false;
	/**
	 * Set in onCreate to 0 or 1 and passed to pushImageChange by MenuInit.
	 */
	public static int pushCount = 0;
	public static SQLiteDatabase db;
	public static ArenaDatabaseHelper dbhelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		isAppStart = true;

		CookieSyncManager.getInstance().sync();

		// The application context is kept in a static field because it is not tied to this
		// activity's lifetime; GCM and the preference helpers use it.
		context = getApplicationContext();
		npAccount = NPAccount.getInstance(this);

		Intent intent = getIntent();
		// Absent extras leave the booleans false, the serials 0 and the strings null.
		isLogin = intent.getBooleanExtra("isLogin", false);
		nxSN = intent.getLongExtra("nxSN", 0);
		nxName = intent.getStringExtra("nxName");
		npToken = intent.getStringExtra("npToken");
		npSN = intent.getLongExtra("npSN", 0);
		isFirst = intent.getBooleanExtra("isFirst", false);
		isWebAuth = intent.getBooleanExtra("isWebAuth", false);
		isAutoLogin = intent.getBooleanExtra("isAutoLogin", false);

		if (!isLogin) {
			// A logged-out start drops any stored web session so the WebView does not stay signed
			// in.
			CookieManager.getInstance().removeAllCookie();
			CookieManager.getInstance().removeSessionCookie();
		}

		topLogo = (ImageView) findViewById(R.id.top_logo);
		topMenu = (TextView) findViewById(R.id.top_menu_text);
		topMenu.setTypeface(nanumBarunGothicFace);
		mMenu = (ImageButton) findViewById(R.id.check_menu);
		mMenuBack = (ImageButton) findViewById(R.id.back_menu);
		topLoginButton = (ImageButton) findViewById(R.id.btn_top_login);
		topAlarmOffButton = (ImageButton) findViewById(R.id.btn_top_alarm_off);
		topAlarmOnButton = (ImageButton) findViewById(R.id.btn_top_alarm_on);

		dbhelper = new ArenaDatabaseHelper(this, "", null);
		db = dbhelper.getReadableDatabase();
		// Because of LIMIT 1 the count is only 0 or 1, meaning whether any chatData row has status
		// 0, and pushImageChange turns that into the off or on alarm icon.
		Cursor pushCountCursor = db
				.rawQuery(
						"SELECT status FROM chatData WHERE status = 0 LIMIT 1 OFFSET 0",
						null);
		pushCount = pushCountCursor.getCount();
		pushCountCursor.close();

		nanumBarunGothicFace = Typeface.createFromAsset(getAssets(),
				"NanumBarunGothic.ttf");
		nanumBarunGothicBoldFace = Typeface.createFromAsset(getAssets(),
				"NanumBarunGothicBold.ttf");
		// displayView indexes this array by menu position up to 12, so it needs at least 13
		// entries.
		navMenuTitles = getResources().getStringArray(R.array.menu_list_items);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Only the open and close callbacks matter here; they keep drawerOpen in step with swipes
		// as well as button taps.
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				drawerOpen = true;
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				drawerOpen = false;
			}
		});

		navMenuIcons = getResources().obtainTypedArray(R.array.menu_list_icons);

		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

		navDrawerItems = new ArrayList<MenuItems>();

		// MenuInit reads navMenuTitles, navMenuIcons, mDrawerList and the typefaces, so it must
		// run after they are set.
		MenuInit();
		h = new Handler();
		if (savedInstanceState == null) {
			// First start: position 1 adds the web fragment and sets wf and LastFragment, which
			// every later navigation step needs.
			displayView(1);
		} else {
			// Recreated (after a rotation, say): the restored pages go back to the restored web
			// page, which this activity's fields point at again.
			getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			wf = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("web");
			LastFragment = wf;
			isWebFragment = true;
			FragmentNow = "web";
		}
	}

	/**
	 * Static, so other classes can switch the icon without an instance; it relies on the static
	 * buttons set in onCreate. Any nonzero count shows the "on" button, and 0 shows the "off" one.
	 */
	static public void pushImageChange(int pushCount) {
		if (pushCount == 0) {
			topAlarmOffButton.setVisibility(View.VISIBLE);
			topAlarmOnButton.setVisibility(View.INVISIBLE);
		} else {
			topAlarmOffButton.setVisibility(View.INVISIBLE);
			topAlarmOnButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the drawer rows for the current login state; it is called again after login or
	 * logout, and clearing the list first stops rows from doubling.
	 */
	private void MenuInit() {
		navDrawerItems.clear();

		if (!isLogin) {
			// Logged out: the login button shows and both alarm buttons are hidden.
			topLoginButton.setVisibility(View.VISIBLE);
			topAlarmOffButton.setVisibility(View.INVISIBLE);
			topAlarmOnButton.setVisibility(View.INVISIBLE);

			navDrawerItems.add(new MenuItems(navMenuTitles[0], navMenuIcons
					.getResourceId(0, -1), "LOGOUT"));
			navDrawerItems.add(new MenuItems(navMenuTitles[1], navMenuIcons
					.getResourceId(1, -1), "MENU_TOP"));
			navDrawerItems.add(new MenuItems(navMenuTitles[2], navMenuIcons
					.getResourceId(2, -1), "MENU_TOP"));
			navDrawerItems.add(new MenuItems(navMenuTitles[3], navMenuIcons
					.getResourceId(3, -1), "MENU_TOP"));
			navDrawerItems.add(new MenuItems(navMenuTitles[4], navMenuIcons
					.getResourceId(4, -1), "MENU_DOWN"));
			navDrawerItems.add(new MenuItems(navMenuTitles[5], navMenuIcons
					.getResourceId(5, -1), "MENU_DOWN"));
			navDrawerItems.add(new MenuItems(navMenuTitles[6], navMenuIcons
					.getResourceId(6, -1), "MENU_TOP"));
			// Icon indexes do not follow row indexes: rows 8 to 10 use icons 10 to 12, and rows 7
			// and 11 use icons 9 and 13 here but 14 and 15 when logged in.
			navDrawerItems.add(new MenuItems(navMenuTitles[7], navMenuIcons
					.getResourceId(9, -1), "MENU_TOP"));
			navDrawerItems.add(new MenuItems(navMenuTitles[8], navMenuIcons
					.getResourceId(10, -1), "MENU_TOP"));
			navDrawerItems.add(new MenuItems(navMenuTitles[9], navMenuIcons
					.getResourceId(11, -1), "MENU_DOWN"));
			navDrawerItems.add(new MenuItems(navMenuTitles[10], navMenuIcons
					.getResourceId(12, -1), "MENU_DOWN"));
			navDrawerItems.add(new MenuItems(navMenuTitles[11], navMenuIcons
					.getResourceId(13, -1), "MENU_TOP"));

		} else {
			topLoginButton.setVisibility(View.INVISIBLE);

			pushImageChange(pushCount);

			// Logged in, row 0 shows the nickname plus a suffix instead of the first title and is
			// tagged LOGIN rather than LOGOUT.
			navDrawerItems
					.add(new MenuItems(nxName + "님", navMenuIcons.getResourceId(0,
							-1), "LOGIN"));
			navDrawerItems.add(new MenuItems(navMenuTitles[1], navMenuIcons
					.getResourceId(1, -1), "MENU_TOP"));
			navDrawerItems.add(new MenuItems(navMenuTitles[2], navMenuIcons
					.getResourceId(2, -1), "MENU_TOP"));
			navDrawerItems.add(new MenuItems(navMenuTitles[3], navMenuIcons
					.getResourceId(3, -1), "MENU_TOP"));
			navDrawerItems.add(new MenuItems(navMenuTitles[4], navMenuIcons
					.getResourceId(4, -1), "MENU_DOWN"));
			navDrawerItems.add(new MenuItems(navMenuTitles[5], navMenuIcons
					.getResourceId(5, -1), "MENU_DOWN"));
			navDrawerItems.add(new MenuItems(navMenuTitles[6], navMenuIcons
					.getResourceId(6, -1), "MENU_TOP"));
			navDrawerItems.add(new MenuItems(navMenuTitles[7], navMenuIcons
					.getResourceId(14, -1), "MENU_TOP"));
			navDrawerItems.add(new MenuItems(navMenuTitles[8], navMenuIcons
					.getResourceId(10, -1), "MENU_TOP"));
			navDrawerItems.add(new MenuItems(navMenuTitles[9], navMenuIcons
					.getResourceId(11, -1), "MENU_DOWN"));
			navDrawerItems.add(new MenuItems(navMenuTitles[10], navMenuIcons
					.getResourceId(12, -1), "MENU_DOWN"));
			navDrawerItems.add(new MenuItems(navMenuTitles[11], navMenuIcons
					.getResourceId(15, -1), "MENU_TOP"));
		}

		// A new adapter is set each time so the list shows the rebuilt rows; passing this lets the
		// adapter call back through AdapterCallListener.
		adapter = new MenuItemsListAdapter(context, navDrawerItems,
				nanumBarunGothicFace, nanumBarunGothicBoldFace, this);
		mDrawerList.setAdapter(adapter);
	}

	/**
	 * Shows the spinner and makes sure push registration was tried before fetching the user info.
	 * Each branch ends in GetUserInfo, either directly or after registerInBackground finishes, and
	 * that method hides the spinner.
	 */
	public void GetLogin() {
		ArenaCommon.showLoading(this);
		SetFirst();
		try {
			if (!isGCM) {
				if (checkPlayServices()) {
					gcm = GoogleCloudMessaging.getInstance(context);
					regid = getRegistrationId(context);
					// An empty id means none is stored, or it was stored under another app
					// version.
					if (regid.isEmpty()) {
						registerInBackground();
					} else {
						isGCM = true;
						GetUserInfo();
					}
				} else {
					// Devices without Play services are marked as done so the check and the alert
					// do not repeat on every login.
					isGCM = true;
					ArenaCommon.alert(context, "푸시 서비스를 지원하지 않는 단말기 입니다.");
					GetUserInfo();
				}
			} else {
				GetUserInfo();
			}
		} catch (Exception e) {
			// Hides the spinner so it does not stay up when setup throws before GetUserInfo runs.
			ArenaCommon.hideLoading();
		}
	}

	/**
	 * Asks NPAccount for the signed-in user. On success it copies the identifiers into the static
	 * fields and starts WebAuthApi; otherwise it may send the user to the login screen.
	 */
	public void GetUserInfo() {
		npAccount.getUserInfo(new NPAccount.NPListener() {
			@Override
			public void onResult(NPResult result) {
				final NPUserInfoResult userInfoResult = (NPUserInfoResult) result;
				// The view and menu updates below must run on the UI thread, so the callback posts
				// this work there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ArenaCommon.hideLoading();
						try {
							if (userInfoResult.errorCode == 0) {
								NPUserInfoResultSet result = userInfoResult.result;
								nxSN = result.nkUserInfo.NexonSN;
								nxName = result.nkUserInfo.NickName;
								npToken = result.npToken;
								npSN = result.npsn;
								autoLoginRegistration(context, isAutoLogin);
								isLogin = true;
								WebAuthApi();
							} else {
								// Only auth-crash errors clear isLogin; any other nonzero error
								// leaves the earlier login state unchanged.
								if (npAccount.isAuthCrashError(userInfoResult.errorCode)) {
									isLogin = false;
								}
							}

							if (!isLogin) {
								// Position 100 closes the drawer and opens LoginActivity after 300
								// ms.
								displayView(100);
							}

							if (isLoginPageCheck) {
								MenuInit();
							}
						} catch (Exception e) {
						}
						// Cleared outside the try so that a failure here does not make the next
						// onRestart repeat the login check.
						isLoginPageCheck = false;
					}
				});
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// When LoginActivity returns, the login is checked again only if isLoginPageCheck is set.
		if (isLoginPageCheck) {
			GetLogin();
		}
	}

	public void NXLogin(View v) {
		// With the drawer open, the login screen waits 400 ms for the close animation; otherwise
		// it opens after 100 ms.
		if (drawerOpen) {
			mDrawerLayout.closeDrawer(mDrawerList);
			h.postDelayed(RedirectorLogin, 400);
		} else {
			h.postDelayed(RedirectorLogin, 100);
		}
	}

	public void RedirectorAlarm(View v) {
		displayView(7);
	}

	public void RedirectorAlarmNew(View v) {
		// Setting the flag first makes displayView(7) push a new alarm page even if the alarm page
		// is already showing.
		isNewAlram = true;
		displayView(7);
	}

	/**
	 * Returns one page of ten chatData rows in _id order starting at offset; for example, offset
	 * 20 gives rows 21 to 30. The caller must close the cursor.
	 */
	public Cursor chatSelect(int offset) {
		db = dbhelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM chatData ORDER BY _id LIMIT 10 OFFSET '"
								+ offset + "'", null);
		return cursor;
	}

	Runnable RedirectorLogin = new Runnable() {
		@Override
		public void run() {
			Intent i = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(i);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	/**
	 * Returns true only when Play services is available. A recoverable problem shows the system
	 * dialog, and an unrecoverable one shows a toast and finishes the activity; both return false.
	 */
	private boolean checkPlayServices() {
		boolean isEnabled = true;

		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Toast.makeText(this, "지원하지 않는 단말기 입니다.", Toast.LENGTH_LONG)
						.show();
				finish();
			}
			isEnabled = false;
		}
		return isEnabled;
	}

	/**
	 * Saves the id together with the current versionCode so getRegistrationId can reject it after
	 * an app update; commit writes synchronously, which is fine on the background thread that
	 * calls it.
	 */
	private void storeRegistrationId(Context context, String regId) {
		SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Returns the stored id only if it was saved under the current versionCode. For example, an id
	 * stored at version 5 gives "" at version 6, which forces a new registration. The default of
	 * Integer.MIN_VALUE means a missing version never matches.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			return "";
		}

		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	private void registerInBackground() {
		// gcm.register blocks on the network, so it runs in an AsyncTask rather than on the UI
		// thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg;
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(SENDER_ID);
					msg = "ok";
					// isGCM is set only on success, so after an IOException the next GetLogin
					// tries to register again.
					isGCM = true;
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				// Runs whether or not registration worked, so the login continues through
				// GetUserInfo either way.
				sendRegistrationIdToBackend();
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	/**
	 * Records the first-login flag once in the same preference file the GCM helpers use, then sets
	 * isFirst so later calls skip the write.
	 */
	private void SetFirst() {
		if (!isFirst) {
			SharedPreferences prefs = getSharedPreferences(
					MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PROPERTY_FIRST_LOGIN, true);
			editor.commit();
			isFirst = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Uses versionCode as the key that invalidates a stored registration id; a missing package
	 * info for the app itself becomes an unchecked exception.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Every setting here (registration id, app version, auto-login, first login) shares the one
	 * private file named after this class.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
		return getSharedPreferences(MainActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Continues the login flow after registration by fetching the user info.
	 */
	private void sendRegistrationIdToBackend() {
		GetUserInfo();
	}

	/**
	 * Persists the auto-login choice; logout stores false here.
	 */
	private void autoLoginRegistration(Context context, Boolean autoLogin) {
		SharedPreferences prefs = getGcmPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PROPERTY_AUTO_LOGIN, autoLogin);
		editor.commit();
	}

	public void MenuBackClick(View v) {
		onBackPressed();
	}

	/**
	 * The header shows either the drawer button (true) or the back button (false), never both.
	 */
	private void MenuButton(Boolean isMenu) {
		if (isMenu) {
			mMenu.setVisibility(View.VISIBLE);
			mMenuBack.setVisibility(View.INVISIBLE);
		} else {
			mMenu.setVisibility(View.INVISIBLE);
			mMenuBack.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// While the drawer is open, back does nothing.
		if (!drawerOpen) {
			// Full-screen video is closed first, and the page stays where it is.
			if (isMovie) {
				MainActivity.ChromeClient.onHideCustomView();
			} else {
				Boolean isWeb = (FragmentNow.equalsIgnoreCase("web"));
				if (!isWeb) {
					// My-page sub-pages go back to the my-page header. super.onBackPressed pops
					// the last transaction, which removes the sub-page and shows the hidden page
					// again.
					if (FragmentNow.equalsIgnoreCase("mypageLogin")
							|| FragmentNow.equalsIgnoreCase("mypageAlarm")
							|| FragmentNow.equalsIgnoreCase("mypageTerms")) {
						topMenu.setText("마이페이지");
						FragmentNow = "mypage";
						LastFragment = mf;
						MenuButton(true);
						super.onBackPressed();
					} else if (FragmentNow.equalsIgnoreCase("mypageTermsView")) { // terms
						topMenu.setText("이용약관");
						FragmentNow = "mypageTerms";
						LastFragment = mtf;
						MenuButton(false);
						super.onBackPressed();
					} else {
						// Alarm and my-page screens go back to the web page by hiding and showing
						// fragments, without popping the back stack.
						MenuButton(true);
						FragmentTransaction ft = this
								.getSupportFragmentManager().beginTransaction();
						ft.hide(LastFragment);
						ft.show(wf);
						ft.commit();

						// A stored title of "H" shows the logo instead of a text title.
						if (LastFragmentWebTitle.equalsIgnoreCase("H")) {
							topMenu.setVisibility(View.INVISIBLE);
							topLogo.setVisibility(View.VISIBLE);
						} else {
							topMenu.setText(LastFragmentWebTitle);
						}
						FragmentNow = "web";
						LastFragment = wf;
					}
					topMenu.setTypeface(nanumBarunGothicFace);
				} else if (isWeb) {
					// setGoBack returns false when the web page has no history left, and only then
					// is the user asked whether to exit.
					Boolean canGoBack = wf.setGoBack();
					if (!canGoBack) {
						new AlertDialog.Builder(this)
								.setMessage("종료 하시겠습니까?")
								.setPositiveButton("확인",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Confirming ends the whole process, not just this
												// activity.
												System.exit(0);
											}
										})
								.setNegativeButton("취소",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).create().show();
					}
				}
			}
		}
	}

	/**
	 * Opens a my-page sub-screen by position: 0 login management, 1 alarm settings, 2 the web page
	 * at menu position 12, 3 terms. Each screen is added on top with a slide animation and a
	 * back-stack entry, and the previous page is hidden.
	 */
	public void mypageDisplayView(int position) {
		Fragment mypageLoginFragment;
		Fragment mypageAlarmFragment;
		Fragment mypageTermsFragment;
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		FragmentManager fm = this.getSupportFragmentManager();
		if (position == 0) { // login mypage

			FragmentNow = "mypageLogin";
			mypageLoginFragment = new MyPageLoginFragment();
			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
					R.anim.push_left_in, R.anim.push_left_out);
			ft.add(R.id.frame_container, mypageLoginFragment, "mypageLogin");
			ft.show(mypageLoginFragment);
			ft.addToBackStack(null);
			ft.hide(LastFragment);
			ft.commit();
			// commit is asynchronous; running it now lets findFragmentByTag return the new
			// fragment, which then becomes LastFragment.
			this.getSupportFragmentManager().executePendingTransactions();

			topMenu.setText("로그인 관리");
			mlf = (MyPageLoginFragment) fm.findFragmentByTag("mypageLogin");
			LastFragment = mlf;
			MenuButton(false);

		} else if (position == 1) { // alarm mypage

			FragmentNow = "mypageAlarm";
			mypageAlarmFragment = new MyPageAlarmFragment();
			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
					R.anim.push_left_in, R.anim.push_left_out);
			ft.add(R.id.frame_container, mypageAlarmFragment, "mypageAlarm");
			ft.show(mypageAlarmFragment);
			ft.addToBackStack(null);
			ft.hide(LastFragment);
			ft.commit();
			this.getSupportFragmentManager().executePendingTransactions();

			topMenu.setText("알람설정");
			maf = (MyPageAlarmFragment) fm.findFragmentByTag("mypageAlarm");
			LastFragment = maf;
			MenuButton(false);

		} else if (position == 2) { // Slide Menu displayView
			// Delegates to the drawer path, which loads position 12 into the web fragment.
			displayView(12);
		} else if (position == 3) { // terms mypage

			FragmentNow = "mypageTerms";
			mypageTermsFragment = new MyPageTermsFragment();
			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
					R.anim.push_left_in, R.anim.push_left_out);
			ft.add(R.id.frame_container, mypageTermsFragment, "mypageTerms");
			ft.show(mypageTermsFragment);
			ft.addToBackStack(null);
			ft.hide(LastFragment);
			ft.commit();
			this.getSupportFragmentManager().executePendingTransactions();

			topMenu.setText("이용약관");
			mtf = (MyPageTermsFragment) fm.findFragmentByTag("mypageTerms");
			LastFragment = mtf;
			MenuButton(false);

		}
		topMenu.setTypeface(nanumBarunGothicFace);
	}

	/**
	 * Drawer row positions go to displayView unchanged, so row order must match the positions
	 * displayView handles.
	 */
	private class SlideMenuClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			displayView(position);
		}
	}

	@Override
	public void onCall(String strTitle, String strContents) {
		FragmentTransaction ft = this.getSupportFragmentManager()
				.beginTransaction();
		FragmentManager fm = this.getSupportFragmentManager();
		Bundle args = new Bundle();
		args.putString("contents", strContents);
		Fragment mypageTermsViewFragment = new MyPageTermsViewFragment();
		ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
				R.anim.push_left_in, R.anim.push_left_out);
		mypageTermsViewFragment.setArguments(args);
		ft.add(R.id.frame_container, mypageTermsViewFragment, "mypageTermsView");
		ft.show(mypageTermsViewFragment);
		ft.addToBackStack(null);
		ft.hide(LastFragment);
		ft.commit();
		this.getSupportFragmentManager().executePendingTransactions();
		FragmentNow = "mypageTermsView";
		topMenu.setText(strTitle);
		topMenu.setTypeface(nanumBarunGothicFace);
		mtvf = (MyPageTermsViewFragment) fm.findFragmentByTag("mypageTermsView");
		LastFragment = mtvf;
	}

	/**
	 * Central navigation by menu position. 100 redirects to login; 7 is the alarm page and 11 the
	 * my-page header, both only when logged in; every other position shows the shared web fragment
	 * through setUrl. The header title then comes from navMenuTitles for positions up to 12.
	 */
	private void displayView(int position) {
		if (position == 100) {
			mDrawerLayout.closeDrawer(mDrawerList);
			// The 300 ms delay lets the drawer finish closing before LoginActivity starts.
			h.postDelayed(RedirectorLogin, 300);
		} else {
			MenuButton(true);

			Fragment webFragment = new WebViewFragment();
			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			FragmentManager fm = this.getSupportFragmentManager();
			Fragment alarmFragment, mypageFragment;
			Bundle args;

			// Positions 0, 3 and 8 change nothing here apart from the typeface and the drawer
			// flag.
			if (position != 0 && position != 3 && position != 8) {
				if (position == 7) {
					mDrawerLayout.closeDrawer(mDrawerList);
					if (isLogin) {
						// If the alarm page is already showing, no second copy is pushed unless a
						// new alarm was requested.
						if (!FragmentNow.equalsIgnoreCase("alarm")
								|| isNewAlram) {
							// Opening the alarm list switches the header to the "no new alarms"
							// icon.
							pushImageChange(0);

							args = new Bundle();
							// The page receives the header text as it was before this navigation.
							args.putString("title", topMenu.getText() + "");
							alarmFragment = new AlarmFragment();
							alarmFragment.setArguments(args);
							ft.setCustomAnimations(R.anim.push_left_in,
									R.anim.push_left_out, R.anim.push_left_in,
									R.anim.push_left_out);
							ft.add(R.id.frame_container, alarmFragment, "alarm");
							ft.show(alarmFragment);
							ft.addToBackStack(null);
							ft.hide(LastFragment);
							ft.commit();
							this.getSupportFragmentManager()
									.executePendingTransactions();

							af = (AlarmFragment) fm.findFragmentByTag("alarm");
							LastFragment = af;
							isNewAlram = false;
						}
						FragmentNow = "alarm";
					} else {
						// Rewriting the position to 77 skips the title update below because 77 is
						// over 12, so the header keeps its old title while the login screen opens.
						position = 77;
						h.postDelayed(RedirectorLogin, 400);
					}
				} else if (position == 11) {
					mDrawerLayout.closeDrawer(mDrawerList);
					if (isLogin) {
						if (!FragmentNow.equalsIgnoreCase("mypage")) {
							args = new Bundle();
							args.putString("title", topMenu.getText() + "");
							mypageFragment = new MyPageHeaderFragment();
							mypageFragment.setArguments(args);
							ft.setCustomAnimations(R.anim.push_left_in,
									R.anim.push_left_out, R.anim.push_left_in,
									R.anim.push_left_out);
							ft.add(R.id.frame_container, mypageFragment,
									"mypage");
							ft.show(mypageFragment);
							ft.addToBackStack(null);
							ft.hide(LastFragment);
							ft.commit();
							this.getSupportFragmentManager()
									.executePendingTransactions();

							mf = (MyPageHeaderFragment) fm.findFragmentByTag("mypage");
							LastFragment = mf;
						}
						FragmentNow = "mypage";
					} else {
						position = 77;
						h.postDelayed(RedirectorLogin, 400);
					}
				} else {
					// The first web visit adds the fragment, which loads on its own; later visits
					// reuse wf and call setUrl(position), for example setUrl(99) after a login or
					// logout.
					if (!isWebFragment) {
						ft.add(R.id.frame_container, webFragment, "web");
						ft.show(webFragment);
						ft.commit();
						this.getSupportFragmentManager()
								.executePendingTransactions();

						isWebFragment = true;
						wf = (WebViewFragment) fm.findFragmentByTag("web");
						LastFragment = wf;
					} else {
						ft.hide(LastFragment);
						ft.show(wf);
						ft.commit();
						wf.setUrl(position);
					}

					FragmentNow = "web";
					// Positions above 12, such as 99, keep the previous web title, since
					// navMenuTitles is only indexed up to 12.
					if (position <= 12) {
						LastFragmentWebTitle = navMenuTitles[position];
					}

					mDrawerLayout.closeDrawer(mDrawerList);
				}

				// Positions 0 and 1 show the logo instead of a text title.
				if (position == 0 || position == 1) {
					topMenu.setVisibility(View.INVISIBLE);
					topLogo.setVisibility(View.VISIBLE);
				} else if (position <= 12) {
					topLogo.setVisibility(View.INVISIBLE);
					topMenu.setText(navMenuTitles[position]);
					topMenu.setVisibility(View.VISIBLE);
				}
			}
		}
		topMenu.setTypeface(nanumBarunGothicFace);
		// Reset here because every path either closes the drawer or leaves it closed.
		drawerOpen = false;
	}

	public void MenuClick(View view) {
		// The flag is flipped at once instead of waiting for the drawer listener, so a quick
		// second tap still toggles correctly.
		if (drawerOpen) {
			drawerOpen = false;
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			drawerOpen = true;
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}

	/**
	 * Copies each Set-Cookie value from the web auth response into the WebView cookie store for
	 * the portal host, then syncs so the WebView sees them. A null header list makes the loop
	 * throw; the catch swallows that, so the web page still reloads with position 99.
	 */
	public void WebLoginCookies(List<String> header) {
		try {
			for (String c : header) {
				CookieManager.getInstance().setCookie("games-portal.example", c);
			}
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
		}
		displayView(99);
	}

	@Override
	public void onWebFragmentCall(int Type) {
		if (Type == 1) {
			if (isLogin) {
				WebAuthApi();
			} else {
				Intent i = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(i);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		} else if (Type == 2) { // logout
			isLogin = false;
			isAutoLogin = false;
			// Storing false turns off automatic login for later starts.
			autoLoginRegistration(context, isAutoLogin);

			MenuInit();
			MenuButton(true);

			FragmentTransaction ft = this.getSupportFragmentManager()
					.beginTransaction();
			// Removes the login management page, so logout expects mlf to have been created by
			// mypageDisplayView(0).
			ft.remove(mlf);
			ft.show(wf);
			ft.commit();

			CookieManager.getInstance().removeAllCookie();
			CookieManager.getInstance().removeSessionCookie();

			displayView(99);
			// The 200 ms delay gives the reloaded page time to set webTitle before the header
			// reads it.
			h.postDelayed(WebTitleChanged, 200);
		} else if (Type == 3) { // refresh the title from the web page
			h.postDelayed(WebTitleChanged, 200);
		} else {
			displayView(100);
		}
	}

	/**
	 * Shows the logo when webTitle is empty or one of the home titles; otherwise it puts webTitle
	 * in the header.
	 */
	Runnable WebTitleChanged = new Runnable() {
		@Override
		public void run() {
			if (webTitle.equalsIgnoreCase("") || webTitle.isEmpty()
					|| webTitle.equalsIgnoreCase("넥슨아레나 홈")
					|| webTitle.equalsIgnoreCase("홈")) {
				topMenu.setVisibility(View.INVISIBLE);
				topLogo.setVisibility(View.VISIBLE);
			} else {
				topMenu.setVisibility(View.VISIBLE);
				topLogo.setVisibility(View.INVISIBLE);
				topMenu.setText(webTitle);
				topMenu.setTypeface(nanumBarunGothicFace);
			}
		}
	};

	@Override
	public void onFragmentCall(int Type) {
		mypageDisplayView(Type);
	}

	/**
	 * Sends the session identifiers, push id and device id to ArenaAPI; this activity is the
	 * listener, so onComplete or onError hides the spinner shown here.
	 */
	private void WebAuthApi() {
		ArenaCommon.showLoading(this);

		String deviceID = ArenaCommon.GetDeviceID(getApplicationContext(),
				getContentResolver());

		ArenaAPI api = new ArenaAPI(this);
		HashMap<String, Object> parmaMap = new HashMap<String, Object>();

		parmaMap.put("n8NexonSN", nxSN);
		parmaMap.put("npSN", npSN);
		parmaMap.put("npToken", npToken);
		parmaMap.put("strGCMPushId", regid);
		parmaMap.put("NexonNickName", nxName);
		parmaMap.put("deviceID", deviceID);
		api.AppAuth(this, parmaMap);
	}

	@Override
	public void onComplete(String resultJsonString, int tag,
			Map<String, List<String>> responseHeaders) {
		String strLogin = "";
		try {
			JSONObject jobject = new JSONObject(resultJsonString);
			strLogin = jobject.getString("Result");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (strLogin.equalsIgnoreCase("Login")) {
			isWebAuth = true;
			WebLoginCookies(responseHeaders.get("set-Cookie"));
		}
		ArenaCommon.hideLoading();
	}

	@Override
	public void onError(String errorCode, String errorMsg, Exception paramException, int tag) {
		ArenaCommon.hideLoading();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Leaving the screen first closes full-screen video so the custom view is not left
		// attached.
		if (isMovie) {
			MainActivity.ChromeClient.onHideCustomView();
		}
		ArenaCommon.hideLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The web fragment gets a hook with the lifecycle stage name on each resume and pause; wf
		// must already exist, which onCreate ensures through displayView(1) or the restore branch.
		wf.stopWeb("onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		wf.stopWeb("onPause");
	}

}
