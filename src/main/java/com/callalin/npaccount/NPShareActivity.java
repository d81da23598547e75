/*
 * Offers buttons that forward a text to another app and then close with a result naming the chosen
 * target. share builds one message from the launching intent's subject, text and "url" extras and
 * sends it as ACTION_SEND to a fixed package. When no activity handles that intent, it opens the
 * package's store page instead, and it returns an integer in "shareAppNo". SMS and Email use
 * smsto: and mailto: intents with only subject and text, and they return a string in
 * "sharePackage" instead.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import kr.co.callalin.util.NXUtil;

public class NPShareActivity extends Activity {
	
	public static final String SMS = "sms";
	public static final String EMAIL = "email";
	public static final String COM_KAKAO_STORY = "com.kakao.story";
	public static final String COM_KAKAO_TALK = "com.kakao.talk";
	public static final String COM_FACEBOOK_KATANA = "com.facebook.katana";
	public static final String COM_TWITTER_ANDROID = "com.twitter.android";
	public static final String JP_NAVER_LINE_ANDROID = "jp.naver.line.android";
	public static final String COM_NHN_ANDROID_BAND = "com.nhn.android.band";
	
	/**
	 * Codes returned in shareAppNo, chosen in share by matching the package names above.
	 */
	public static final int SHARE_BAND = 0;
	public static final int SHARE_LINE = 1;
	public static final int SHARE_TWITTER = 2;
	public static final int SHARE_FACEBOOK = 3;
	public static final int SHARE_KAKAOSTORY = 4;
	public static final int SHARE_KAKAOTALK = 5;
	public static final int SHARE_SMS = 6;
	public static final int SHARE_EMAIL = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.npshare);
	}

	public void Close(View v) {
		finish();
	}
	
	public void share(String pkg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	
    	String subject = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
    	String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
    	String media_url = getIntent().getStringExtra("url");
    	// Example: subject "Hi", text "Play" and url "u" give the message "[Hi]\nPlay\nu".
    	String text_url = text + "\n" + media_url;
    	String message = "["+ subject + "]\n" + text_url;
    	intent.putExtra(Intent.EXTRA_TEXT, message);
    	// Restricting the intent to one package makes the availability check below depend on that
    	// app being installed.
    	intent.setPackage(pkg);
    	if (NXUtil.isIntentAvailable(NPShareActivity.this, intent)) {
    		startActivity(intent);
    	} else {
    		// app not installed: open its store page
    		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
    		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(intent);
    	}
    	
    	// shareNo starts at 0, the same value as SHARE_BAND, so a package matching none of the
    	// branches is reported as 0.
    	int shareNo = 0;
    	Intent retIntent = new Intent();
		
		if(pkg.equals(NPShareActivity.COM_FACEBOOK_KATANA)){
			shareNo = SHARE_FACEBOOK;
		}else if(pkg.equals(NPShareActivity.COM_KAKAO_STORY)){
			shareNo = SHARE_KAKAOSTORY;
		}else if(pkg.equals(NPShareActivity.COM_KAKAO_TALK)){
			shareNo = SHARE_KAKAOTALK;
		}else if(pkg.equals(NPShareActivity.COM_NHN_ANDROID_BAND)){
			shareNo = SHARE_BAND;
		}else if(pkg.equals(NPShareActivity.COM_TWITTER_ANDROID)){
			shareNo = SHARE_TWITTER;
    	}else if(pkg.equals(NPShareActivity.JP_NAVER_LINE_ANDROID)){
    		shareNo = SHARE_LINE;
    	}else if(pkg.equals(NPShareActivity.SMS)){
    		shareNo = SHARE_SMS;
    	}else if(pkg.equals(NPShareActivity.EMAIL)){
    		shareNo = SHARE_EMAIL;
    	}
    	
    	retIntent.putExtra("shareAppNo", shareNo);
    	// RESULT_OK is set whether the app or its store page was opened, so the result tells only
    	// which target was chosen, not that anything was sent.
    	setResult(RESULT_OK, retIntent);
		finish();
	}
	
	public void Kakao(View v) {
		share(COM_KAKAO_TALK);
	}
	
	public void KakaoStory(View v) {
		share(COM_KAKAO_STORY);
	}
	
	public void FB(View v) {
		share(COM_FACEBOOK_KATANA);
	}
	
	public void Twitter(View v) {
		share(COM_TWITTER_ANDROID);
	}
	
	public void Line(View v) {
		share(JP_NAVER_LINE_ANDROID);
	}
	
	public void Band(View v) {
		share(COM_NHN_ANDROID_BAND);
	}
	
	public void SMS(View v) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
    	
    	String subject = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
    	String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
    	String message = "["+ subject + "]\n" + text;
    	
    	// Messaging apps read sms_body for the prefilled text, and the "url" extra is not included
    	// on this path.
    	intent.putExtra("sms_body", message);
    	startActivity(intent);
    	
    	Intent retIntent = new Intent();
    	retIntent.putExtra("sharePackage", SMS);
    	setResult(RESULT_OK, retIntent);
		finish();
    }
	
	public void Email(View v) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    	
    	String subject = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
    	String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
    	String message = "["+ subject + "]\n" + text;
    	
    	intent.putExtra(Intent.EXTRA_TEXT, message);
    	// The activity finishes with RESULT_OK right after starting the mail app, reporting EMAIL
    	// under "sharePackage".
    	startActivity(intent);
    	
    	Intent retIntent = new Intent();
    	retIntent.putExtra("sharePackage", EMAIL);
    	setResult(RESULT_OK, retIntent);
		finish();
	}
}
