/*
 * Drives NPAccount's login variants, session calls, terms agreement, coupons and error paths
 * through the Sdk helpers. Those helpers turn each listener callback into a returned NPResult.
 * Each test then checks both the result and what NPPrefCtl stored. setUp resets the singletons
 * through Sdk.freshActivity, so every test starts logged out. Tests that need a session log in
 * first with an ID and password.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.callalin.npaccount.NPTermsActivity;
import com.callalin.npaccount.NXUserAuthWebActivity;

import java.util.List;

import kr.co.callalin.npaccount.resultset.NPGetFriendsResult;
import kr.co.callalin.npaccount.resultset.NPGetNexonSNResult;
import kr.co.callalin.npaccount.resultset.NPGetTermResult;
import kr.co.callalin.npaccount.resultset.NPLoginResult;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPTerm;
import kr.co.callalin.npaccount.resultset.NPUserInfoResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NPAccountTest {
	private Activity activity;
	private NPAccount account;

	@Before
	public void setUp() throws Exception {
		activity = Sdk.freshActivity();
		account = NPAccount.getInstance(activity);
	}

	@Test
	public void idPasswordLoginStoresSessionAndLastID() {
		// After an ID/password login, the stored NPSN equals the npsn in the result, the login
		// type is 1, and the ID is kept as the last ID.
		NPResult result = Sdk.login(activity, "arena01", "pass0101");
		assertEquals(0, result.errorCode);
		NPPrefCtl pref = NPPrefCtl.getInstance();
		assertEquals(((NPLoginResult) result).result.npsn, pref.getNPSN());
		assertEquals(1, account.getLoginType());
		assertEquals("arena01", account.getLastNexonComID());
	}

	@Test
	public void guestLoginSetsTheGuestType() {
		// Login type 9999 is the guest login; the type is kept after success.
		NPResult first = Sdk.call(l -> account.login(activity, 9999, l));
		assertEquals(0, first.errorCode);
		assertEquals(9999, account.getLoginType());
	}

	@Test
	public void facebookGooglePlusAndKakaoLoginsKeepTheirType() {
		// Type 101 must also leave a non-empty FBID in the preferences.
		assertEquals(0, Sdk.call(l -> account.login(activity, 101, l)).errorCode);
		assertEquals(101, account.getLoginType());
		assertFalse(NPPrefCtl.getInstance().getFBID().isEmpty());

		// A Google account is added to the shadow AccountManager first, because the
		// GoogleApiClient stub fails to connect when no account of type com.google exists. The
		// stored GPlusID is that account's name.
		shadowOf(android.accounts.AccountManager.get(activity)).addAccount(new android.accounts.Account("p@gmail.example", "com.google"));
		assertEquals(0, Sdk.call(l -> account.login(activity, 103, l)).errorCode);
		assertEquals("p@gmail.example", NPPrefCtl.getInstance().getGPlusID());

		// loginForKakao takes its own ID and token and records type 104.
		assertEquals(0, Sdk.call(l -> account.loginForKakao(activity, "k1", "token", l)).errorCode);
		assertEquals(104, account.getLoginType());
	}

	@Test
	public void friendsAndUnregister() {
		Sdk.login(activity, "arena01", "pass0101");
		// The first friend's nickname is checked. Unregistering then resets the login type to -1.
		NPGetFriendsResult friends = (NPGetFriendsResult) Sdk.call(l -> account.getFriends(l));
		assertEquals("뉴비", friends.result.friends.get(0).nickname);
		assertEquals(0, Sdk.call(l -> account.unregisterService(l)).errorCode);
		assertEquals(-1, account.getLoginType());
	}

	@Test
	public void userInfoOfTheLoggedInUser() {
		Sdk.login(activity, "arena01", "pass0101");
		NPUserInfoResult info = (NPUserInfoResult) Sdk.call(l -> account.getUserInfo(l));
		assertEquals(0, info.errorCode);
		// The returned npToken must match the one NPPrefCtl saved at login.
		assertEquals(100001, info.result.nkUserInfo.NexonSN);
		assertEquals("아레나짱", info.result.nkUserInfo.NickName);
		assertEquals(NPPrefCtl.getInstance().getNPToken(), info.result.npToken);
	}

	@Test
	public void logoutClearsTheSession() {
		Sdk.login(activity, "arena01", "pass0101");
		assertEquals(0, Sdk.call(l -> account.logout(l)).errorCode);
		// Logout clears the stored NPSN back to 0.
		assertEquals(0, NPPrefCtl.getInstance().getNPSN());
	}

	@Test
	public void termsAgreementCompletesTheLoginOnlyAfterTheTermsScreen() {
		// A one-element array lets the lambda keep the result, since a local variable captured by
		// a lambda must be effectively final.
		NPResult[] login = new NPResult[1];
		account.NXLogin(activity, "newbie", "pass0202", r -> login[0] = r);
		// For this account the ID/password login stops at NPTermsActivity, and no NPSN is stored
		// yet.
		Intent terms = com.callalin.arena.Flow.nextStarted(activity);
		assertEquals(NPTermsActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals(0, NPPrefCtl.getInstance().getNPSN());

		NPGetTermResult loaded = (NPGetTermResult) Sdk.call(l -> account.loadTerms(l));
		List<NPTerm> list = loaded.result.terms;
		assertEquals(2, list.size());
		// Every loaded term is marked agreed before agree is called.
		list.get(0).isAgree = 1;
		list.get(1).isAgree = 1;
		assertEquals(0, Sdk.call(l -> account.agree(activity, list, l)).errorCode);

		// The login finishes only when the terms screen returns RESULT_OK for request code 38932;
		// the temporary NPSN then becomes the stored one.
		NPResult done = Sdk.call(l -> account.onActivityResult(activity, 38932, Activity.RESULT_OK, null, l));
		assertEquals(0, done.errorCode);
		assertEquals(NPPrefCtl.getInstance().getTempNPSN(), NPPrefCtl.getInstance().getNPSN());
	}

	@Test
	public void emailIDWorksForTheAccountNumberAndTheLogin() {
		// An ID containing '@' works both for getNexonSN (100004) and for a normal login with the
		// same password.
		NPGetNexonSNResult mail = (NPGetNexonSNResult) Sdk.call(l -> account.getNexonSN("mail@arena.example", "pass0404", l));
		assertEquals(100004, mail.result.nexonSN);
		assertEquals(0, Sdk.login(activity, "mail@arena.example", "pass0404").errorCode);
	}

	@Test
	public void couponIsAcceptedAndAnUnknownCodeRefused() {
		Sdk.login(activity, "arena01", "pass0101");
		assertEquals(0, Sdk.call(l -> account.putCoupon("WELCOME77", l)).errorCode);
		// A known coupon gives errorCode 0, and an unknown code gives 30001.
		assertEquals(30001, Sdk.call(l -> account.putCoupon("NOSUCHCODE", l)).errorCode);
	}

	@Test
	public void wrongPasswordIsAnErrorAndLeavesNoSession() {
		NPResult result = Sdk.login(activity, "arena01", "wrong");
		// A wrong password gives 20001 and leaves the stored NPSN at 0.
		assertEquals(20001, result.errorCode);
		assertEquals(0, NPPrefCtl.getInstance().getNPSN());
	}

	@Test
	public void nxAuthUpgradeOpensTheAuthPageWithTheServersCrypt() {
		NPLoginResult result = (NPLoginResult) Sdk.login(activity, "oldie", "pass0303");
		// Error 2012 still carries a result, and goNXAuth passes its appcrypt to
		// NXUserAuthWebActivity as an intent extra.
		assertEquals(2012, result.errorCode);
		Sdk.call(l -> account.goNXAuth(activity, result, l));
		Intent auth = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(NXUserAuthWebActivity.class.getName(), auth.getComponent().getClassName());
		assertEquals(result.result.appcrypt, auth.getStringExtra("appcrypt"));
	}

	@Test
	public void networkFailureGivesTheCheckNetworkText() {
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes every request fail to connect. The previous value is restored in finally so
		// later tests reach the server again.
		System.setProperty("http.proxyPort", "1");
		try {
			NPResult result = Sdk.call(l -> account.getUserInfo(l));
			// The failure surfaces as the npres_check_network text, with getUserInfo's requestTag
			// 21.
			assertEquals(NPResource.NPRES.npres_check_network.getText(), result.errorText);
			assertEquals(21, result.requestTag);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
