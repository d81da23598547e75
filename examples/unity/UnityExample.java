/*
 * Drives the engine bridge by passing a method name and a JSON-array string of arguments to
 * ExecuteMethod. call waits until UnityPlayer.messages grows, which means a reply came back. open
 * instead expects the call to start an activity and returns that activity's intent. The
 * serial-number screen is filled in and submitted by hand, and its result is passed on through
 * NPAccountForUnity.onActivityResult.
 */
package unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.callalin.arena.Flow;
import com.callalin.npaccount.NPGetNexonSNActivity;
import com.callalin.npaccount.R;
import com.unity3d.player.UnityPlayer;

import kr.co.callalin.npaccount.NPAccountForUnityObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What a Unity game does with the bridge: it creates NPAccountForUnityObject on its activity,
 * calls ExecuteMethod with a method name and a JSON array of arguments, and forwards its
 * activity's results. The Unity stand-in prints every message the game object receives.
 * Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	private static void call(NPAccountForUnityObject npa, Activity activity, String method, String args) {
		System.out.println("> " + method + " " + args);
		// The count is taken before the call, so any new message, whatever it is, ends the wait.
		int before = UnityPlayer.messages.size();
		npa.ExecuteMethod(activity, method, args);
		Flow.waitFor(() -> UnityPlayer.messages.size() > before);
	}

	private static Intent open(NPAccountForUnityObject npa, Activity activity, String method, String args) {
		System.out.println("> " + method + " " + args);
		npa.ExecuteMethod(activity, method, args);
		Intent opened = Flow.nextStarted(activity);
		System.out.println("  opened " + opened.getComponent().getShortClassName());
		return opened;
	}

	@Test
	public void run() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		NPAccountForUnityObject npa = new NPAccountForUnityObject(game);

		// initAccount is not waited on through a message. Instead the test polls until
		// NPAccount.serviceID is not empty, which initAccount sets on a successful service-info
		// reply.
		npa.ExecuteMethod(game, "initAccount", "");
		Flow.waitFor(() -> !"".equals(kr.co.callalin.npaccount.NPAccount.getInstance().serviceID));
		call(npa, game, "getLoginType", "");
		// 9999 is NPAccount's guest login type.
		call(npa, game, "login", "[9999]");
		call(npa, game, "getUserInfo", "");

		// Called with no arguments, login is expected to start an activity rather than reply, so
		// open is used.
		open(npa, game, "login", "");

		Intent sn = open(npa, game, "getNexonSN", "");
		// The screen is built from the intent the bridge started, then filled in and submitted.
		NPGetNexonSNActivity screen = Robolectric.buildActivity(NPGetNexonSNActivity.class, sn).setup().get();
		((EditText) screen.findViewById(R.id.nplogin_id)).setText("arena01");
		((EditText) screen.findViewById(R.id.nplogin_pw)).setText("pass0101");
		screen.Login(null);
		Flow.waitFor(screen::isFinishing);
		// Once the screen finishes, its result code and intent are forwarded by hand, the way the
		// framework would deliver an activity result.
		Intent answer = shadowOf(screen).getResultIntent();
		kr.co.callalin.npaccount.NPAccountForUnity.getInstance(game).onActivityResult(game, 38935,
				shadowOf(screen).getResultCode(), answer);

		open(npa, game, "showBanner", "[1]");
		open(npa, game, "showEndingBanner", "");
		// dismissEndingBanner is sent without waiting, and logout then waits for its own reply.
		npa.ExecuteMethod(game, "dismissEndingBanner", "");
		call(npa, game, "logout", "");
	}
}
