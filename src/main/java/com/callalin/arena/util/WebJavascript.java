/*
 * Exposes showTitle and Login to page JavaScript. Each forwards to the hosting activity's
 * LoginCallListener with code 3, after storing the title, or with code 1.
 */
package com.callalin.arena.util;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.callalin.arena.MainActivity;
import com.callalin.arena.models.LoginCallListener;

public class WebJavascript {
	LoginCallListener LoginCall;
	
	public WebJavascript(Activity activity){
		// The activity passed in must implement LoginCallListener, or this cast throws.
		LoginCall = (LoginCallListener)activity;
	}
	
	@JavascriptInterface
	public void showTitle(String strTitle) {
		MainActivity.webTitle = strTitle;
		LoginCall.onWebFragmentCall(3);
	}
	
	@JavascriptInterface
	public void Login(){
		LoginCall.onWebFragmentCall(1);
	}
}
