/*
 * Drives the GCM path end to end: a RECEIVE broadcast goes through the app's receiver, which must
 * start GcmIntentService, and the service runs on the test thread to post the notification. The
 * tests check how the notification label depends on MessageType and PushReasonFlag, and what
 * happens when the app is running: a toast, the top alarm button and a chatData row. When
 * MainActivity.isAppStart is false, NotificationActivity is started instead. The last test checks
 * that a stored registration id is replaced when the stored app version differs.
 */
package com.callalin.arena.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import com.callalin.arena.Flow;
import com.callalin.arena.MainActivity;
import com.callalin.arena.NotificationActivity;
import com.callalin.arena.R;

import kr.co.callalin.npaccount.Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * With a null flag, neither PushReasonFlag nor Url is added, so the service sees a message
	 * with no reason.
	 */
	private static Intent gcm(String type, String flag, String message) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("MessageType", type).putExtra("Message", message);
		if (flag != null) {
			intent.putExtra("PushReasonFlag", flag).putExtra("Url", "http://arena.example/e");
		}
		return intent;
	}

	/** Delivers a GCM message as the system does: receiver, then the service it starts. */
	private static String deliver(Intent message) {
		Application app = RuntimeEnvironment.getApplication();
		// The category is added to the caller's intent itself, so the broadcast reaches a receiver
		// that filters on the app package.
		app.sendOrderedBroadcast(message.addCategory("com.callalin.arena"), null);
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver must have started GcmIntentService, and the next assertion fails otherwise.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		// handleIntent runs the service's work on the test thread, so the notification exists once
		// it returns.
		Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
		// Returns only the notification text, which is the label in brackets followed by the
		// message.
		return n.extras.getString(Notification.EXTRA_TEXT);
	}

	@Test
	public void pushWhileTheAppRunsIsStoredToastedAndFlagged() throws Exception {
		Sdk.freshActivity();
		MainActivity main = Flow.launch().get();
		assertEquals("[이벤트]hello", deliver(gcm("2", "1", "hello")));
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_top_alarm_on).getVisibility());
		// The newest row must hold the bare label as msgTitle, the Url extra as msgLink and status
		// 0.
		Cursor row = MainActivity.dbhelper.getReadableDatabase().rawQuery("SELECT msgTitle, msgLink, status FROM chatData", null);
		assertTrue(row.moveToLast());
		assertEquals("이벤트", row.getString(0));
		assertEquals("http://arena.example/e", row.getString(1));
		assertEquals(0, row.getInt(2));
	}

	@Test
	public void labelsFollowTheReasonFlag() {
		// With the flag true, the service treats the app as running and starts no screen.
		MainActivity.isAppStart = true;
		assertEquals("[공지]a", deliver(gcm("2", "2", "a")));
		assertEquals("[안내]b", deliver(gcm("2", "3", "b")));
		assertEquals("[기타]c", deliver(gcm("2", "4", "c")));
		assertEquals("[리그알림]d", deliver(gcm("2", "9", "d")));
		// A MessageType of 1, a missing MessageType or a missing flag all fall back to the same
		// label as flag 9.
		assertEquals("[리그알림]e", deliver(gcm("1", null, "e")));
		assertEquals("[리그알림]f", deliver(gcm(null, null, "f")));
		assertEquals("[리그알림]g", deliver(gcm("2", null, "g")));
	}

	@Test
	public void pushWhileTheAppIsNotRunningOpensTheNotificationScreen() {
		// With the flag false, the service opens NotificationActivity and passes a title and msg
		// in its extras.
		MainActivity.isAppStart = false;
		deliver(gcm("2", "2", "점검 안내"));
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals("[플레이허브] 공지", screen.getStringExtra("title"));
		assertEquals("점검 안내", screen.getStringExtra("msg"));
	}

	@Test
	public void registrationIsRenewedForANewAppVersion() throws Exception {
		Sdk.login(Sdk.freshActivity(), "arena01", "pass0101");
		MainActivity main = Flow.launch().get();
		SharedPreferences prefs = main.getSharedPreferences(MainActivity.class.getSimpleName(), 0);
		// Seeds a stale id and version 1 so that the stored version differs from the running
		// build.
		prefs.edit().putString("registration_id", "old").putInt("appVersion", 1).commit();
		main.GetLogin();
		Flow.waitFor(() -> prefs.getString("registration_id", "").startsWith("APA91"));
		// The stored version is replaced with 231, the version this test expects the build to
		// report.
		assertEquals(231, prefs.getInt("appVersion", 0));
	}
}
