package com.callalin.arena;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as a user launches it: IntroActivity checks the version and the stored login
 * against the stand-in server, then MainActivity opens. Prints what each screen holds and writes
 * screenshots under target/screenshots. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		System.out.println("IntroActivity: " + Screen.texts(intro.getWindow().getDecorView()));
		Intent intent = Flow.nextStarted(intro);

		MainActivity main = Flow.start(MainActivity.class, intent);
		System.out.println("MainActivity: " + Screen.texts(main.getWindow().getDecorView()));
		System.out.println("  screenshot " + Screen.shot(main, "main"));

		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		main.MenuClick(null);
		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			layout.computeScroll();
		}
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			View item = drawer.getAdapter().getView(i, null, drawer);
			titles.append(Screen.texts(item));
		}
		System.out.println("Drawer: " + titles);
		System.out.println("  screenshot " + Screen.shot(main, "main_drawer"));
	}
}
