package com.callalin.arena;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Runs the main looper while the app's background requests reach the stand-in server. */
public final class Flow {
	private Flow() {
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background requests and posted callbacks run for a while. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Waits for the activity to start another and returns that intent. */
	public static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** The app's start: IntroActivity, then the MainActivity it opens. */
	public static ActivityController<MainActivity> launch() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		return Robolectric.buildActivity(MainActivity.class, nextStarted(intro)).setup();
	}

	/** Sets the version the stand-in server's CheckAppVersion answers. */
	public static void serverAppVersion(String version) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://arena.example/stub/appVersion?value=" + version).openConnection();
		c.getResponseCode();
		c.disconnect();
	}
}
