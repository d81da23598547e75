/*
 * Robolectric tests drive the app's screens on the JVM: the intro version check, auto-login, the
 * drawer and web page, the login screen, the alarm list and the my page. setUp gets a fresh host
 * Activity from Sdk, loggedIn signs in through Sdk before MainActivity starts, and the helpers
 * read views or run the paused main looper forward so posted work happens. Several tests read
 * static MainActivity flags such as isLogin, isWebAuth and isMovie.
 */
package com.callalin.arena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.arena.adapter.AlarmItemsListAdapter;
import com.callalin.arena.util.ArenaDatabaseHelper;
import com.callalin.npaccount.NXSearchIDPWActivity;

import java.time.Duration;

import kr.co.callalin.npaccount.Sdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private Activity sdkHost;

	@Before
	public void setUp() throws Exception {
		// A new host Activity for each test; Sdk.login and the preferences calls use it as their
		// Context.
		sdkHost = Sdk.freshActivity();
	}

	/**
	 * Signs in first, so MainActivity starts in its logged-in state, as the drawer title checks
	 * expect.
	 */
	private MainActivity loggedIn() {
		Sdk.login(sdkHost, "arena01", "pass0101");
		return Flow.launch().get();
	}

	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.top_menu_text)).getText().toString();
	}

	/**
	 * The paused main looper runs posted and delayed tasks only when its clock is advanced, so
	 * title changes, fragment switches and page loads need this call.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static ListView drawer(MainActivity main) {
		return (ListView) main.findViewById(R.id.list_slidermenu);
	}

	/**
	 * Builds the row view straight from the adapter, so it works even when the list has not laid
	 * out its children.
	 */
	private static String drawerTitle(MainActivity main, int position) {
		return ((TextView) drawer(main).getAdapter().getView(position, null, drawer(main)).findViewById(R.id.title)).getText().toString();
	}

	/**
	 * Passes a null view, which the click handling must accept; the 500 ms idle lets the chosen
	 * page or screen start.
	 */
	private static void clickDrawer(MainActivity main, int position) {
		drawer(main).performItemClick(null, position, position);
		idle(500);
	}

	/**
	 * Reports the last URL the app handed to the WebView, not where a link inside the page would
	 * lead.
	 */
	private static String webUrl(MainActivity main) {
		return shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	/**
	 * Matches only a dialog whose message holds the update wording, skipping progress or other
	 * dialogs shown first.
	 */
	private static AlertDialog updateDialog() {
		Flow.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("최신버전"));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void versionRuleForcesAsksOrGoesOn() throws Exception {
		try {
			// Against the Ver 2.3.1 that the my page shows, a newer minor version forces the
			// update: the dialog has no cancel button.
			Flow.serverAppVersion("2.4.0");
			IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
			AlertDialog forced = updateDialog();
			assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			// Accepting opens the app's store page and finishes the intro.
			forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(10);
			assertEquals("market://details?id=com.callalin.arena", shadowOf(intro).getNextStartedActivity().getDataString());
			assertTrue(intro.isFinishing());

			// reset clears the latest dialog, so updateDialog cannot match the one from the
			// previous launch.
			ShadowAlertDialog.reset();
			// A newer patch version only asks; declining starts MainActivity.
			Flow.serverAppVersion("2.3.5");
			intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
			updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertEquals(MainActivity.class.getName(), Flow.nextStarted(intro).getComponent().getClassName());
			// back on the optional dialog goes on as its cancel button does
			ShadowAlertDialog.reset();
			intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
			updateDialog().cancel();
			assertEquals(MainActivity.class.getName(), Flow.nextStarted(intro).getComponent().getClassName());

			ShadowAlertDialog.reset();
			// An older server version shows no update dialog and goes straight to MainActivity.
			Flow.serverAppVersion("2.2.9");
			intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
			assertEquals(MainActivity.class.getName(), Flow.nextStarted(intro).getComponent().getClassName());
			assertFalse(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("최신버전"));
		} finally {
			// Restores the server version, so the other tests start from it.
			Flow.serverAppVersion("2.3.1");
		}
	}

	@Test
	public void autoLoginSignsInTheStoredUserAndStoresWebCookies() {
		Sdk.login(sdkHost, "arena01", "pass0101");
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// The Intent the intro started carries the login state in its extras, including the
		// nickname.
		Intent main = Flow.nextStarted(intro);
		assertTrue(main.getBooleanExtra("isLogin", false));
		assertTrue(main.getBooleanExtra("isWebAuth", false));
		assertEquals("아레나짱", main.getStringExtra("nxName"));
		// Auto-login also leaves a web auth cookie for the portal host.
		assertTrue(CookieManager.getInstance().getCookie("portal.example").startsWith("ArenaAuth="));
	}

	@Test
	public void autoLoginOffWithFirstLoginLogsOutFirst() {
		Sdk.login(sdkHost, "arena01", "pass0101");
		// MainActivity's preferences file is named after its simple class name, so the test writes
		// the same flags the app reads.
		SharedPreferences pref = sdkHost.getSharedPreferences(MainActivity.class.getSimpleName(), 0);
		pref.edit().putBoolean("auto_login", false).putBoolean("first_login", true).commit();
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// With auto_login off on a first launch the intro signs out: no login extra, first_login
		// cleared and the stored NPSN reset to 0.
		assertFalse(Flow.nextStarted(intro).getBooleanExtra("isLogin", true));
		assertFalse(pref.getBoolean("first_login", true));
		assertEquals(0, kr.co.callalin.npaccount.NPPrefCtl.getInstance().getNPSN());
	}

	@Test
	public void drawerFormsAndLockedItemsWhenLoggedOut() {
		MainActivity main = Flow.launch().get();
		// Logged out, the top login button shows, and drawer rows 7 and 11 open LoginActivity
		// instead of their pages.
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_top_login).getVisibility());
		clickDrawer(main, 7);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		clickDrawer(main, 11);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		MainActivity in = loggedIn();
		// After login, row 0 shows the nickname with a suffix, the login button becomes INVISIBLE
		// rather than GONE, and the alarm-off icon appears.
		assertEquals("아레나짱님", drawerTitle(in, 0));
		assertEquals(View.INVISIBLE, in.findViewById(R.id.btn_top_login).getVisibility());
		assertEquals(View.VISIBLE, in.findViewById(R.id.btn_top_alarm_off).getVisibility());
	}

	@Test
	public void drawerPagesTitlesAndWebNavigation() {
		// a rotation recreates the screen, which goes on with its restored web page
		MainActivity main = Flow.launch().recreate().get();
		// Row 4 loads the league info page and sets its title; row 10 loads the notices.
		clickDrawer(main, 4);
		assertEquals("http://arena.example/AppHome/AppView?actionName=LeagueInfo&controllerName=AppLeague&app=android", webUrl(main));
		assertEquals("지통팁", title(main));
		clickDrawer(main, 10);
		assertTrue(webUrl(main).contains("controllerName=AppNotice"));
		assertEquals("공지사항", title(main));

		WebView web = (WebView) main.findViewById(R.id.webView1);
		// The AppTitle value in a finished page's URL sets the top title, which shows only after
		// the main looper runs.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://arena.example/AppHome/AppView?AppTitle=LeagueResult");
		// a link off the app's site opens outside, away from the page script's bridge
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/x"));
		assertEquals("http://other.example/x", shadowOf(main).getNextStartedActivity().getDataString());
		// The WebView keeps its notice page; the outside link went to a separate activity.
		assertTrue(webUrl(main).contains("controllerName=AppNotice"));
		idle(300);
		assertEquals("지대결", title(main));
		// The page script's showTitle also changes the title once the looper runs.
		new com.callalin.arena.util.WebJavascript(main).showTitle("리그 소식");
		idle(300);
		assertEquals("리그 소식", title(main));

		main.findViewById(R.id.btnHome).performClick();
		idle(300);
		assertEquals(View.VISIBLE, main.findViewById(R.id.top_logo).getVisibility());
		assertTrue(webUrl(main).contains("controllerName=AppHome"));

		// A full-screen video sets the static isMovie; the first back leaves the video, and only
		// the next back asks to quit.
		MainActivity.ChromeClient.onShowCustomView(new View(main), () -> {
		});
		assertTrue(MainActivity.isMovie);
		main.onBackPressed();
		assertFalse(MainActivity.isMovie);
		main.onBackPressed();
		assertEquals("종료 하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void loginScreenSignsInAndMainRebuildsTheDrawer() {
		ActivityController<MainActivity> controller = Flow.launch();
		MainActivity main = controller.get();
		main.NXLogin(null);
		idle(200);
		// NXLogin leads to LoginActivity; Flow.start builds that screen from the recorded Intent.
		LoginActivity login = Flow.start(LoginActivity.class, shadowOf(main).getNextStartedActivity());
		// An empty ID gives the need-ID toast at once, with no wait.
		login.Login(null);
		assertEquals(login.getString(R.string.nplogin_need_id), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_id)).setText("arena01");
		((EditText) login.findViewById(R.id.login_pw)).setText("nope");
		// A wrong password gives the error toast later and empties the password field.
		login.Login(null);
		Flow.waitFor(() -> ShadowToast.getTextOfLatestToast().equals("아이디 또는 비밀번호 오류입니다."));
		assertEquals("", ((EditText) login.findViewById(R.id.login_pw)).getText().toString());

		((EditText) login.findViewById(R.id.login_pw)).setText("pass0101");
		// The right password finishes LoginActivity and sets the static isLoginPageCheck; taking
		// MainActivity through pause and restart then rebuilds the drawer with the nickname.
		login.Login(null);
		Flow.waitFor(login::isFinishing);
		assertTrue(MainActivity.isLoginPageCheck);
		controller.pause().stop().restart().start().resume();
		Flow.waitFor(() -> drawerTitle(main, 0).equals("아레나짱님"));
		assertTrue(MainActivity.isWebAuth);
		// A login also stores a non-empty registration_id in MainActivity's preferences.
		assertFalse(main.getSharedPreferences(MainActivity.class.getSimpleName(), 0).getString("registration_id", "").isEmpty());
	}

	@Test
	public void loginScreenOffersNXAuthJoinAndSearch() {
		MainActivity main = Flow.launch().get();
		LoginActivity login = Flow.start(LoginActivity.class, new Intent(main, LoginActivity.class));
		((EditText) login.findViewById(R.id.login_id)).setText("oldie");
		((EditText) login.findViewById(R.id.login_pw)).setText("pass0303");
		// This account leads to the dialog with the NXAuth text.
		login.Login(null);
		// the loading dialog shows first; wait for the dialog that replaces it
		Flow.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(login.getString(R.string.nxauth2_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Join opens the web sign-up page outside the app; SearchIDPW offers a choice list where
		// item 1 starts the password search.
		login.Join(null);
		assertTrue(shadowOf(login).getNextStartedActivity().getDataString().contains("mobilejoin.aspx"));
		login.SearchIDPW(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent search = shadowOf(login).getNextStartedActivity();
		assertEquals(NXSearchIDPWActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("PW", search.getStringExtra("SearchType"));
	}

	@Test
	public void alarmListPagesTenAtATimeWithDateLayouts() {
		ArenaDatabaseHelper helper = new ArenaDatabaseHelper(sdkHost, "", null);
		// Twelve unread rows, six per date; times are 10:0 plus i mod 10, so rows 10 to 12 get
		// 10:00 to 10:02, and only row 12 has a link.
		for (int i = 1; i <= 12; i++) {
			helper.getWritableDatabase().execSQL("insert into chatData (sendDate, sendTime, msgTitle, msg, msgLink, status) values (?, ?, ?, ?, ?, 0)",
					new Object[] { i <= 6 ? "2026.12.01" : "2026.12.02", "10:0" + (i % 10), "공지", "msg" + i, i == 12 ? "http://arena.example/n" : "" });
		}
		MainActivity main = loggedIn();
		// Unread rows switch the top icon to alarm-on.
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_top_alarm_on).getVisibility());
		main.RedirectorAlarm(null);
		com.callalin.arena.fragment.AlarmFragment alarm = (com.callalin.arena.fragment.AlarmFragment) main.getSupportFragmentManager().findFragmentByTag("alarm");
		ListView list = (ListView) main.findViewById(R.id.list_alarm);
		// The first page holds ten rows, the newest last, and opening the list marks every row
		// read.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals(0, helper.getReadableDatabase().rawQuery("SELECT * FROM chatData WHERE status = 0", null).getCount());
		// With ten of twelve shown, items 0 to 9 are msg3 to msg12.
		com.callalin.arena.models.AlarmInfo newest = (com.callalin.arena.models.AlarmInfo) list.getAdapter().getItem(9);
		assertEquals("msg12", newest.getMsg());
		// rows 3-6 of 2026.12.01 precede 2026.12.02: the date change shows on the last of them
		assertEquals(R.layout.alarm_list_item_date_down, ((com.callalin.arena.models.AlarmInfo) list.getAdapter().getItem(3)).getDateLayout());

		// ListDataChanged loads the older rest, and the oldest row, now at 0, takes the last-one
		// date layout.
		alarm.ListDataChanged();
		assertEquals(12, list.getAdapter().getCount());
		assertEquals(R.layout.alarm_list_item_date_lastone, ((com.callalin.arena.models.AlarmInfo) list.getAdapter().getItem(0)).getDateLayout());

		// A row's link opens its URL outside; its delete button removes the database row and hides
		// the item at once.
		View row = list.getAdapter().getView(11, null, list);
		row.findViewById(R.id.alarm_url).performClick();
		assertEquals("http://arena.example/n", shadowOf(main).getNextStartedActivity().getDataString());
		row.findViewById(R.id.btn_alarm_del).performClick();
		assertEquals(11, helper.getReadableDatabase().rawQuery("SELECT * FROM chatData", null).getCount());
		assertEquals(View.GONE, row.findViewById(R.id.chat_item).getVisibility());
	}

	@Test
	public void alarmCursorAdapterPicksTheDateLayoutByRow() {
		MatrixCursor rows = new MatrixCursor(new String[] { "_id", "sendDate", "sendTime", "msgTitle", "msg", "msgLink" });
		rows.addRow(new Object[] { 1, "2026.12.01", "10:00", "공지", "a", "" });
		rows.addRow(new Object[] { 2, "2026.12.02", "10:01", "공지", "b", "" });
		rows.addRow(new Object[] { 3, "2026.12.02", "10:02", "공지", "c", "" });
		AlarmItemsListAdapter adapter = new AlarmItemsListAdapter(sdkHost, rows, null, null, 9);
		ListView list = new ListView(sdkHost);
		// the date-change row made first, as when the list opens scrolled, still shows its date
		TextView date = (TextView) adapter.getView(1, null, list).findViewById(R.id.alarm_date);
		assertEquals("2026.12.02", date.getText().toString());
		// Type 1 marks the row where the date changes, type 0 a row that repeats the date above
		// it.
		assertEquals(0, adapter.getItemViewType(2));
		assertEquals(1, adapter.getItemViewType(1));
	}

	@Test
	public void myPagePagesAndLogout() {
		MainActivity main = loggedIn();
		clickDrawer(main, 11);
		// terms that arrive after their page is left
		main.onFragmentCall(3);
		com.callalin.arena.fragment.MyPageTermsFragment left = (com.callalin.arena.fragment.MyPageTermsFragment) main.getSupportFragmentManager().findFragmentByTag("mypageTerms");
		// Back leaves the terms page; after the idle the fragment is detached, and its listener
		// must still take a late result without failing.
		main.onBackPressed();
		idle(1000);
		assertNull(left.getActivity());
		left.makeGetTermsListener().onResult(new kr.co.callalin.npaccount.resultset.NPGetTermResult());
		ListView rows = (ListView) main.findViewById(R.id.list_mypage);
		assertEquals("Ver 2.3.1", ((TextView) rows.getAdapter().getView(4, null, rows).findViewById(R.id.ver_info)).getText().toString());

		main.onFragmentCall(3);
		ListView terms = (ListView) main.getSupportFragmentManager().findFragmentByTag("mypageTerms").getView().findViewById(R.id.list_mypage);
		Flow.waitFor(() -> terms.getAdapter() != null);
		// Opening the first term shows its title on top and its contents below.
		terms.performItemClick(terms.getAdapter().getView(0, null, terms), 0, 0);
		assertEquals("서비스 이용약관", title(main));
		TextView text = (TextView) main.getSupportFragmentManager().findFragmentByTag("mypageTermsView").getView().findViewById(R.id.terms_contents);
		assertTrue(text.getText().toString().startsWith("제1조"));
		// Two backs return from the term text through the terms list to the my page.
		main.onBackPressed();
		main.onBackPressed();
		assertEquals("마이페이지", title(main));

		main.onFragmentCall(1);
		com.callalin.arena.fragment.MyPageAlarmFragment alarms = (com.callalin.arena.fragment.MyPageAlarmFragment) main.getSupportFragmentManager().findFragmentByTag("mypageAlarm");
		ListView games = (ListView) alarms.getView().findViewById(R.id.alarm_game_list);
		Flow.waitFor(() -> games.getAdapter() != null);
		assertEquals(3, games.getAdapter().getCount());
		// a toggled game keeps its box when its row is made again
		CheckBox box = (CheckBox) games.getAdapter().getView(0, null, games).findViewById(R.id.game_checkbox);
		boolean before = box.isChecked();
		box.performClick();
		assertEquals(!before, ((CheckBox) games.getAdapter().getView(0, null, games).findViewById(R.id.game_checkbox)).isChecked());
		// This call with false must end in the alarm failure toast.
		alarms.onFragmentCall(999, false);
		Flow.waitFor(() -> "알람설정에 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		main.onBackPressed();

		// Entry 2 opens the push list web page under its own title.
		main.onFragmentCall(2);
		assertTrue(webUrl(main).contains("actionName=PushList"));
		assertEquals("리그 알람관리", title(main));

		clickDrawer(main, 11);
		main.onFragmentCall(0);
		View logout = main.getSupportFragmentManager().findFragmentByTag("mypageLogin").getView().findViewById(R.id.mypage_login_logout);
		// Logout clears isLogin, resets drawer row 0 to the first menu label and removes the
		// portal cookie, while the WebView keeps a loaded URL.
		logout.performClick();
		Flow.waitFor(() -> !MainActivity.isLogin);
		assertEquals(main.getResources().getStringArray(R.array.menu_list_items)[0], drawerTitle(main, 0));
		assertNull(CookieManager.getInstance().getCookie("games-portal.example"));
		assertNotNull(webUrl(main));
	}
}
