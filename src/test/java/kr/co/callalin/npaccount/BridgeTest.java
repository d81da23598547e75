/*
 * Exercises the Unity and Gideros bridges under Robolectric. Method names and JSON-array argument
 * strings go into NPAccountForUnityObject.ExecuteMethod. The tests then read back either what
 * reached UnityPlayer.messages or which activity was started for a result. The Gideros test
 * instead captures standard output while the call runs.
 */
package kr.co.callalin.npaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.callalin.arena.Flow;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gideros.GiderosExample;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private Activity game;
	private NPAccountForUnityObject unity;

	@Before
	public void setUp() throws Exception {
		game = Sdk.freshActivity();
		// UnityPlayer.messages is static and shared by every test, so it is emptied here;
		// otherwise lastMessage could return a reply left over from an earlier test.
		UnityPlayer.messages.clear();
		unity = new NPAccountForUnityObject(game);
	}

	private String lastMessage() {
		// Blocks until at least one message has arrived, then formats the newest one as
		// "object.method message", for example "NPAccount.OnResult {...}".
		Flow.waitFor(() -> !UnityPlayer.messages.isEmpty());
		String[] m = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
		return m[0] + "." + m[1] + " " + m[2];
	}

	@Test
	public void loginOverloadFollowsTheArgumentCount() {
		// An empty argument string selects the login overload that starts an activity for a
		// result. "[9999.0]" selects the one-argument overload, and the float is accepted as login
		// type 9999.
		unity.ExecuteMethod(game, "login", "");
		assertEquals(38933, shadowOf(game).getNextStartedActivityForResult().requestCode);
		unity.ExecuteMethod(game, "login", "[9999.0]");
		assertTrue(lastMessage().startsWith("NPAccount.OnResult {\"result\":{\"npsn\":"));
		assertEquals(9999, NPAccount.getInstance().getLoginType());
	}

	@Test
	public void numericStringsAreParsedAndUnknownMethodsSendNothing() {
		// A quoted number is still accepted as the login type, and the reply carries requestTag
		// 11.
		unity.ExecuteMethod(game, "login", "[\"9999\"]");
		assertTrue(lastMessage().contains("\"requestTag\":11"));
		UnityPlayer.messages.clear();
		unity.ExecuteMethod(game, "noSuchMethod", "[1]");
		// Waits 300 ms so that any late asynchronous reply would land before the list is checked
		// for emptiness.
		Flow.settle(300);
		assertTrue(UnityPlayer.messages.isEmpty());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void accountNumberResultsOkAndCancelled() {
		unity.ExecuteMethod(game, "getNexonSN", "");
		assertEquals(38935, shadowOf(game).getNextStartedActivityForResult().requestCode);
		NPAccountForUnity bridge = NPAccountForUnity.getInstance(game);
		// The result is delivered with the same request code the call started with. OK with a
		// nexonSN extra yields errorCode 0 and the number; a cancel with a null intent yields -1
		// and no result object.
		bridge.onActivityResult(game, 38935, Activity.RESULT_OK, new Intent().putExtra("nexonSN", 100001L));
		assertEquals("NPAccount.OnResult {\"result\":{\"nexonSN\":100001},\"errorCode\":0,\"requestTag\":23}", lastMessage());
		bridge.onActivityResult(game, 38935, Activity.RESULT_CANCELED, null);
		assertEquals("NPAccount.OnResult {\"errorCode\":-1,\"requestTag\":23}", lastMessage());
	}

	@Test
	public void giderosCallbackReachesTheNativeHostWithTheResultJson() throws Exception {
		GiderosExample.loadHost();
		NPAForGideros.getInstance(game);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// A UTF-8 stream with autoflush replaces System.out; the finally block restores the
		// original even if getLoginType throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			NPAForGideros.getLoginType();
		} finally {
			System.setOut(out);
		}
		// No login has happened, so the expected loginType is -1 with requestTag 0.
		assertEquals("Gideros onNPAGetLoginType {\"result\":{\"loginType\":-1},\"errorCode\":0,\"errorText\":\"\",\"requestTag\":0}",
				printed.toString("UTF-8").trim());
	}
}
