/*
 * Turns the screen on for a push. Each call makes a new full wake lock that wakes the device and
 * releases itself after WAKE_TIME, which is ten seconds.
 */
package com.callalin.arena.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * 푸쉬 수신시 화면을 켠다
 */
public class PushWakeLock {
	private static final long WAKE_TIME = 10 * 1000;

	@SuppressWarnings("deprecation")
	public static void acquireCpuWakeLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "arena:push");
		wakeLock.acquire(WAKE_TIME);
	}
}
