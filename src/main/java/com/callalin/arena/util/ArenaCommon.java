package com.callalin.arena.util;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 앱 공통 기능: 로딩 화면, 알림, 단말/앱 정보, 날짜
 */
public class ArenaCommon {

	private static final String APP_ID = "market://details?id=com.callalin.arena";

	// 앱 전체에서 하나만 쓰는 로딩 화면
	private static ProgressDialog loading;

	public static void showLoading(Context context) {
		hideLoading();
		loading = new ProgressDialog(context);
		loading.setMessage("잠시만 기다려 주세요...");
		loading.setCancelable(false);
		loading.show();
	}

	public static void hideLoading() {
		try {
			if (loading != null && loading.isShowing()) {
				loading.dismiss();
			}
		} catch (Exception e) {
		}
		loading = null;
	}

	// Application context로 부르므로 토스트로 알린다
	public static void alert(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static String GetDeviceID(Context context, ContentResolver resolver) {
		return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
	}

	// manifest의 versionName (예: 2.3.1)
	public static String GetAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// 업데이트 안내에서 여는 스토어 주소
	public static String GetAppID() {
		return APP_ID;
	}

	// 푸쉬 수신 일자 (알람 목록은 이 값으로 날짜를 묶는다)
	public static String GetDate() {
		return new SimpleDateFormat("yyyy.MM.dd").format(new Date());
	}

	// 푸쉬 수신 시간
	public static String GetTime() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}
}
