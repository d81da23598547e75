/*
 * Runs the app's launch in one Robolectric test and prints each screen along the way. The intent
 * that IntroActivity starts is taken through Flow and used to build MainActivity, and later
 * LoginActivity is built the same way. Before show reads a screen, it lets the main looper run.
 * After login, MainActivity is cycled from pause through to resume, and the test polls
 * MainActivity.isWebAuth. A push is then broadcast, and the intent service it starts is run by
 * hand before the alarm list and a drawer item are opened.
 */
package com.callalin.arena;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as a user launches it: IntroActivity checks the version and the stored login
 * against the stand-in server, then MainActivity opens. The user opens the drawer, logs in as
 * arena01, receives a push, and opens the alarm list and my page. Prints what each screen holds
 * and writes screenshots under target/screenshots. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static void show(Activity activity, String name) throws Exception {
		// Half a second of main-looper time lets posted work and animations run before the texts
		// and the screenshot are taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		System.out.println(name + ": " + Screen.texts(activity.getWindow().getDecorView()));
		System.out.println("  screenshot " + Screen.shot(activity, name));
	}

	@Test
	public void start() throws Exception {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		show(intro, "intro");
		// MainActivity is built from this intent, so it gets whatever extras IntroActivity put on
		// it.
		Intent intent = Flow.nextStarted(intro);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity main = controller.get();
		show(main, "main");

		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// MenuClick is called here and again after the drawer screenshot, and nothing else touches
		// the drawer in between.
		main.MenuClick(null);
		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// The loop runs 40 steps of 16 ms each, about 640 ms of looper time, and calls
		// computeScroll after each step so the drawer's slide keeps moving in the test.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			layout.computeScroll();
		}
		StringBuilder titles = new StringBuilder();
		// Each row is built from the adapter with no recycled view, and its list of texts is
		// appended, so titles holds one bracketed list per row.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			titles.append(Screen.texts(drawer.getAdapter().getView(i, null, drawer)));
		}
		System.out.println("drawer: " + titles);
		show(main, "main_drawer");
		main.MenuClick(null);

		main.NXLogin(null);
		LoginActivity login = Flow.start(LoginActivity.class, Flow.nextStarted(main));
		((EditText) login.findViewById(R.id.login_id)).setText("arena01");
		((EditText) login.findViewById(R.id.login_pw)).setText("pass0101");
		show(login, "login");
		login.Login(null);
		// Waits until the login screen is finishing. MainActivity is then taken through stop,
		// restart and resume so that its lifecycle callbacks run again before isWebAuth is polled.
		Flow.waitFor(login::isFinishing);
		controller.pause().stop().restart().start().resume();
		Flow.waitFor(() -> MainActivity.isWebAuth);
		show(main, "main_logged_in");

		// The broadcast names the app package as its category, and the push fields travel as
		// string extras.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.callalin.arena")
				.putExtra("MessageType", "2").putExtra("PushReasonFlag", "2").putExtra("Message", "리그 결승전이 곧 시작됩니다.")
				.putExtra("Url", "http://arena.example/AppHome/AppView?actionName=LeagueInfo&controllerName=AppLeague&app=android");
		// The ordered broadcast is delivered when the main looper idles. Robolectric does not run
		// started services by itself, so the started service intent is taken from the
		// application's shadow.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(push, null);
		shadowOf(Looper.getMainLooper()).idle();
		// handleIntent runs the service's work at once on this thread, so the alarm can be shown
		// right after.
		Robolectric.buildIntentService(com.callalin.arena.util.GcmIntentService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
		show(main, "main_new_alarm");
		main.RedirectorAlarmNew(null);
		show(main, "alarm_list");

		// Row 11 is passed as both the position and the id, and the view is null.
		drawer.performItemClick(null, 11, 11);
		show(main, "my_page");
	}
}
