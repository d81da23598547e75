/*
 * Opens each account-SDK activity from a plain host activity and records what it shows. Screens
 * that NPAccount launches are built from the intent it started on the host, taken from
 * Flow.nextStarted, so they carry NPAccount's extras. The other screens are built from empty or
 * hand-filled intents. show sets a calling activity, sets the screen up, lets the looper settle,
 * then prints the texts and saves sdk_<class>.png.
 */
package com.callalin.npaccount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.callalin.arena.Flow;
import com.callalin.arena.Screen;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Opens each screen of the account SDK, those that NPAccount starts from its call as a game does and
 * the others from plain intents, and prints and screenshots what it shows
 * (target/screenshots/sdk_*.png). Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkScreens {

	private static <T extends Activity> T show(Class<T> type, Intent intent, Activity caller) throws Exception {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// The caller is set before setup, so it is already in place while onCreate and the rest of
		// setup run.
		shadowOf(controller.get()).setCallingActivity(new ComponentName(caller, caller.getClass()));
		T screen = controller.setup().get();
		Flow.settle(300);
		System.out.println(type.getSimpleName() + ": " + Screen.texts(screen.getWindow().getDecorView()));
		System.out.println("  screenshot " + Screen.shot(screen, "sdk_" + type.getSimpleName()));
		return screen;
	}

	@Test
	public void tour() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// getInstance keeps the application context, so every later call here uses the same
		// NPAccount and its prefs.
		NPAccount account = NPAccount.getInstance(game);
		// A listener that does nothing, passed only so that showBanner and showEndingBanner have
		// one.
		NPAccount.NPEndingBannerListener banners = new NPAccount.NPEndingBannerListener() {
			public void onFailed(NPResult result) {
			}

			public void onDismissBanner() {
			}

			public void onBannerClick(Activity activity, String landInfo) {
			}

			public void onExit() {
			}
		};
		// initAccount sends two requests and returns at once. The settle gives their replies time
		// to store the service ID and the init data, which login reads back for its button flags.
		account.initAccount();
		Flow.settle(500);

		// login starts NPLoginSelectActivity for a result with the use* flags as extras, and the
		// select screen below is built from that intent.
		account.login(game, r -> {
		});
		NPLoginSelectActivity select = show(NPLoginSelectActivity.class, Flow.nextStarted(game), game);
		// These screens are opened by hand, with the select screen or the terms screen set as
		// their calling activity.
		show(NPLoginActivity.class, new Intent(), select);
		NPTermsActivity terms = show(NPTermsActivity.class, new Intent(), select);
		show(NPTermViewActivity.class, new Intent().putExtra(NPTermViewActivity.TERM_TITLE, "서비스 이용약관")
				.putExtra(NPTermViewActivity.TERM_CONTENT, "제1조 (목적)"), terms);
		show(NPGetNexonSNActivity.class, new Intent(), game);
		show(NXJoinSelectActivity.class, new Intent(), game);
		// showInputCoupon stores the listener in couponListener and then starts NPCouponActivity.
		account.showInputCoupon(game, r -> {
		});
		show(NPCouponActivity.class, Flow.nextStarted(game), game);
		// showBanner starts NPFullBannerActivity only after a successful banner-list reply that
		// holds at least one banner not hidden for today. Otherwise it calls onFailed and starts
		// nothing.
		account.showBanner(game, 1, banners);
		show(NPFullBannerActivity.class, Flow.nextStarted(game), game);
		account.showEndingBanner(game, banners);
		show(NPEndingBannerActivity.class, Flow.nextStarted(game), game);
		account.showNotice(game);
		show(NPNoticeActivity.class, Flow.nextStarted(game), game);
		account.commonShare(game, "지존천하", "같이 해요", "http://arena.example/");
		show(NPShareActivity.class, Flow.nextStarted(game), game);
	}
}
