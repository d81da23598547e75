package gideros;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.callalin.arena.Flow;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kr.co.callalin.npaccount.NPAForGideros;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * What a Gideros game does with the bridge: it loads its native library (here the host stand-in,
 * which prints each callback), creates NPAForGideros on its activity, makes static calls and
 * forwards its activity's results. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class GiderosExample {

	/** Loads the host library; each Robolectric sandbox needs its own copy of the file. */
	public static void loadHost() throws Exception {
		File copy = File.createTempFile("gideros_host", ".so");
		copy.deleteOnExit();
		Files.copy(new File(System.getProperty("gideros.host.library")).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		System.load(copy.getPath());
	}

	@Test
	public void run() throws Exception {
		loadHost();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		NPAForGideros.getInstance(game);

		NPAForGideros.guestLogin();
		Flow.waitFor(() -> kr.co.callalin.npaccount.NPAccount.getInstance().getLoginType() == 9999);
		NPAForGideros.userinfo();
		NPAForGideros.friends();
		Flow.settle(1000);
		NPAForGideros.getLoginType();
		NPAForGideros.showBanner(1);
		System.out.println("  opened " + Flow.nextStarted(game).getComponent().getShortClassName());
		NPAForGideros.showCouponInput();
		System.out.println("  opened " + Flow.nextStarted(game).getComponent().getShortClassName());

		NPAForGideros.nexonLogin();
		ShadowActivity.IntentForResult login = shadowOf(game).getNextStartedActivityForResult();
		System.out.println("  opened " + login.intent.getComponent().getShortClassName() + " for " + login.requestCode);
		NPAForGideros.onActivityResult(game, login.requestCode, Activity.RESULT_CANCELED, null);
		NPAForGideros.logout();
		Flow.settle(1000);
	}
}
