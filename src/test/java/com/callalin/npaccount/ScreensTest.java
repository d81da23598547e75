package com.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.arena.Flow;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPPrefCtl;
import kr.co.callalin.npaccount.Sdk;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.util.NXUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private Activity game;
	private NPAccount account;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		game = Sdk.freshActivity();
		account = NPAccount.getInstance(game);
	}

	/** Opens a screen as its caller starts it for a result. */
	static <T extends Activity> T open(Class<T> type, Intent intent, Class<?> caller) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		shadowOf(controller.get()).setCallingActivity(new ComponentName(controller.get(), caller));
		return controller.setup().get();
	}

	private void initAccount() {
		account.initAccount();
		Flow.waitFor(() -> !NPPrefCtl.getInstance().getEndingBanner().isEmpty() && "arena".equals(account.serviceID));
	}

	private NPAccount.NPBannerListener bannerListener() {
		return new NPAccount.NPEndingBannerListener() {
			public void onFailed(NPResult result) {
				events.add("failed " + result.errorText);
			}

			public void onDismissBanner() {
				events.add("dismiss");
			}

			public void onBannerClick(Activity activity, String landInfo) {
				events.add("click " + landInfo);
			}

			public void onExit() {
				events.add("exit");
			}
		};
	}

	@Test
	public void loginSelectShowsTheServersButtonsAndGuestLoginClosesIt() {
		initAccount();
		account.login(game, r -> {
		});
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		NPLoginSelectActivity select = open(NPLoginSelectActivity.class, intent, game.getClass());
		assertEquals(View.VISIBLE, select.findViewById(R.id.nplogin_fb_btn).getVisibility());
		select.findViewById(R.id.nplogin_guest_btn).performClick();
		Flow.waitFor(select::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(9999, account.getLoginType());
	}

	@Test
	public void loginSelectHidesButtonsTheExtrasLeaveOut() {
		Intent intent = new Intent().putExtra("useGuest", true);
		NPLoginSelectActivity select = open(NPLoginSelectActivity.class, intent, game.getClass());
		assertEquals(View.GONE, select.findViewById(R.id.nplogin_nxcom_btn).getVisibility());
		assertEquals(View.GONE, select.findViewById(R.id.nplogin_gplus_btn).getVisibility());
		assertEquals(View.VISIBLE, select.findViewById(R.id.nplogin_guest_btn).getVisibility());
	}

	@Test
	public void loginScreenChecksFieldsThenLogsInAndCloses() {
		NPLoginActivity login = open(NPLoginActivity.class, new Intent(), NPLoginSelectActivity.class);
		((EditText) login.findViewById(R.id.nplogin_id)).setText("");
		login.Login(null);
		assertEquals(login.getString(R.string.nplogin_need_id), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.nplogin_id)).setText("arena01");
		login.Login(null);
		assertEquals(login.getString(R.string.nplogin_need_pw), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.nplogin_pw)).setText("pass0101");
		login.Login(null);
		Flow.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void loginScreenOffersNXAuthOn2012() {
		NPLoginActivity login = open(NPLoginActivity.class, new Intent(), NPLoginSelectActivity.class);
		((EditText) login.findViewById(R.id.nplogin_id)).setText("oldie");
		((EditText) login.findViewById(R.id.nplogin_pw)).setText("pass0303");
		login.Login(null);
		// the loading dialog shows first; wait for the dialog that replaces it
		Flow.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent auth = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(NXUserAuthWebActivity.class.getName(), auth.getComponent().getClassName());
		NXUserAuthWebActivity page = Flow.start(NXUserAuthWebActivity.class, auth);
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
				.endsWith("appcrypt=" + auth.getStringExtra("appcrypt")));
	}

	@Test
	public void termsScreenAgreesOnlyWhenEveryTermIsTicked() {
		NPTermsActivity terms = open(NPTermsActivity.class, new Intent(), NPLoginActivity.class);
		LinearLayout list = (LinearLayout) terms.findViewById(R.id.npterms_terms);
		Flow.waitFor(() -> list.getChildCount() == 2);
		terms.Agree(null);
		assertEquals(terms.getString(R.string.need_terms_agree), ShadowToast.getTextOfLatestToast());

		list.getChildAt(1).findViewById(R.id.npterms_item_view).performClick();
		Intent view = shadowOf(terms).getNextStartedActivity();
		NPTermViewActivity text = Flow.start(NPTermViewActivity.class, view);
		assertEquals("개인정보 취급방침", ((TextView) text.findViewById(R.id.nptermview_title)).getText().toString());

		Sdk.login(game, "arena01", "pass0101");
		list.getChildAt(0).findViewById(R.id.npterms_item_checkbox).performClick();
		list.getChildAt(1).findViewById(R.id.npterms_item_checkbox).performClick();
		terms.Agree(null);
		Flow.waitFor(terms::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
	}

	@Test
	public void accountNumberScreenReturnsTheNumber() {
		NPGetNexonSNActivity screen = open(NPGetNexonSNActivity.class, new Intent(), game.getClass());
		((EditText) screen.findViewById(R.id.nplogin_id)).setText("arena01");
		((EditText) screen.findViewById(R.id.nplogin_pw)).setText("pass0101");
		screen.Login(null);
		Flow.waitFor(screen::isFinishing);
		assertEquals(100001, shadowOf(screen).getResultIntent().getLongExtra("nexonSN", 0));
	}

	@Test
	public void joinSelectOpensEmailJoinAndGooglePlusJoinPage() {
		initAccount();
		NXJoinSelectActivity select = Flow.start(NXJoinSelectActivity.class, new Intent());
		select.Email(null);
		Intent email = Flow.nextStarted(select);
		assertTrue(email.getDataString().endsWith("pagetype=1&needverify=1"));

		shadowOf(AccountManager.get(select)).addAccount(new Account("player@gmail.example", "com.google"));
		select.GPlus(null);
		Intent join = Flow.nextStarted(select);
		assertEquals("player", join.getStringExtra(NXJoinWebActivity.NICKNAME));
		NXJoinWebActivity page = Flow.start(NXJoinWebActivity.class, join);
		WebView web = (WebView) page.findViewById(R.id.webview);
		Flow.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("needverify=1&appcrypt="));
	}

	@Test
	public void joinPageCallbacksOpenAuthAndCallBackOnlyValidNames() {
		Intent intent = new Intent().putExtra("url", "https://accounts.example/a").putExtra("postdata", "x=1");
		NXJoinUserAuthWebActivity page = Flow.start(NXJoinUserAuthWebActivity.class, intent);
		WebView web = (WebView) page.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nxp://authpopup/?openurl=https://h/p?a=1&protocol=webkit");
		Intent auth = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("https://h/p?protocol=webkit", auth.getStringExtra("url"));
		assertEquals("a=1&", auth.getStringExtra("postdata"));

		shadowOf(page).receiveResult(auth, Activity.RESULT_OK, new Intent().putExtra("retData", "callbackfunc=done&a=1&b=it's"));
		assertEquals("javascript:done('1','it\\u0027s');", shadowOf(web).getLastLoadedUrl());
		shadowOf(page).receiveResult(auth, Activity.RESULT_OK, new Intent().putExtra("retData", "callbackfunc=alert(1)//&a=1"));
		assertEquals("javascript:done('1','it\\u0027s');", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void searchPageOpensFindID() {
		NXSearchIDPWActivity page = Flow.start(NXSearchIDPWActivity.class, new Intent().putExtra("SearchType", "ID"));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().contains("/find/findid.aspx"));
	}

	@Test
	public void couponScreenRefusesShortCodesAndReportsAcceptedOnes() {
		Sdk.login(game, "arena01", "pass0101");
		List<NPResult> results = new ArrayList<NPResult>();
		account.showInputCoupon(game, results::add);
		NPCouponActivity coupon = Flow.start(NPCouponActivity.class, shadowOf(game).getNextStartedActivity());
		EditText code = (EditText) coupon.findViewById(R.id.npcoupon_reg_number);
		code.setText("ABCDE");
		coupon.Confirm(null);
		assertEquals(coupon.getString(R.string.npcoupon_reg_error_desc), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		code.setText("ARENA2014");
		coupon.Confirm(null);
		Flow.waitFor(coupon::isFinishing);
		assertEquals(0, results.get(0).errorCode);
	}

	@Test
	public void bannersSkipTodaysHiddenOnesAndReportClicksAndDismiss() {
		account.setNotShowDateForBanner(12, NXUtil.getCurrentTimeFormat("yyyyMMdd"));
		account.showBanner(game, 1, bannerListener());
		Intent intent = Flow.nextStarted(game);
		assertTrue(intent.getStringExtra("NPGetBannerListResultSet").contains("\"sn\":11"));
		assertTrue(!intent.getStringExtra("NPGetBannerListResultSet").contains("\"sn\":12"));
		NPFullBannerActivity banner = Flow.start(NPFullBannerActivity.class, intent);
		banner.findViewById(R.id.npbanner_go_ll).performClick();
		banner.findViewById(R.id.npbanner_close_iv).performClick();
		assertEquals("click http://arena.example/AppHome/AppView?actionName=List&controllerName=AppEventBoard&app=android", events.get(0));
		assertEquals("dismiss", events.get(1));
		assertTrue(banner.isFinishing());

		account.setNotShowDateForBanner(11, NXUtil.getCurrentTimeFormat("yyyyMMdd"));
		account.showBanner(game, 1, bannerListener());
		Flow.waitFor(() -> events.size() == 3);
		assertTrue(events.get(2).startsWith("failed "));
	}

	@Test
	public void endingBannerUsesTheInitDataAndReportsEachArea() {
		initAccount();
		account.showEndingBanner(game, (NPAccount.NPEndingBannerListener) bannerListener());
		NPEndingBannerActivity banner = Flow.start(NPEndingBannerActivity.class, shadowOf(game).getNextStartedActivity());
		assertEquals("지존천하 더 보기", ((TextView) banner.findViewById(R.id.npendingbanner_custom_btn)).getText().toString());
		Flow.waitFor(() -> ((ImageView) banner.findViewById(R.id.npendingbanner_img)).getDrawable() != null);
		banner.findViewById(R.id.npendingbanner_custom_btn).performClick();
		banner.findViewById(R.id.npendingbanner_endgame_btn).performClick();
		assertTrue(events.get(0).contains("controllerName=AppArena"));
		assertEquals("exit", events.get(1));
		assertTrue(banner.isFinishing());

		NPEndingBannerActivity defaults = Flow.start(NPEndingBannerActivity.class, new Intent().putExtra("endingBanner", ""));
		assertEquals(defaults.getString(R.string.npendingbanner_btn_text),
				((TextView) defaults.findViewById(R.id.npendingbanner_custom_btn)).getText().toString());
		defaults.onBackPressed();
		assertEquals("dismiss", events.get(2));
	}

	@Test
	public void noticeAndShareOpenWithTheirExtras() {
		initAccount();
		account.showNotice(game);
		NPNoticeActivity notice = Flow.start(NPNoticeActivity.class, shadowOf(game).getNextStartedActivity());
		assertEquals("https://npacapi.portal.example/view/noticeList.nx?svcID=arena&boardID=notice",
				shadowOf((WebView) notice.findViewById(R.id.npnotice_webview)).getLastLoadedUrl());

		account.commonShare(game, "제목", "내용", "http://arena.example/");
		NPShareActivity share = Flow.start(NPShareActivity.class, shadowOf(game).getNextStartedActivity());
		share.SMS(null);
		assertEquals("[제목]\n내용", shadowOf(share).getNextStartedActivity().getStringExtra("sms_body"));
		assertEquals("sms", shadowOf(share).getResultIntent().getStringExtra("sharePackage"));
	}
}
