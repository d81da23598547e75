package com.callalin.arena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Test
	public void startsThroughVersionCheckToMainWithDrawerAndHomePage() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// Runs the main looper until the version check's callback starts the next activity.
		Intent main = Flow.nextStarted(intro);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// Default true, so a missing extra also fails.
		assertFalse(main.getBooleanExtra("isLogin", true));

		MainActivity activity = Flow.start(MainActivity.class, main);
		assertEquals(DrawerLayout.class, activity.findViewById(R.id.drawer_layout).getClass());
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		// The drawer adapter must hold exactly twelve entries.
		assertEquals(12, drawer.getAdapter().getCount());
		TextView first = (TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.title);
		assertEquals(activity.getResources().getStringArray(R.array.menu_list_items)[0], first.getText().toString());
		WebView web = (WebView) activity.findViewById(R.id.webView1);
		// The home URL carries the app=android query parameter.
		assertEquals("http://arena.example/AppHome/AppView?actionName=Index&controllerName=AppHome&app=android",
				shadowOf(web).getLastLoadedUrl());
	}
}
