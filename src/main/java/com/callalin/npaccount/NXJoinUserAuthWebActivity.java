/*
 * Shows the account-authentication join page in the nxjoin layout's WebView, with the setup done
 * by the inherited initNXJoinAuth, and finishes on Close.
 */
package com.callalin.npaccount;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import kr.co.callalin.npaccount.NPNXJoinWebActivity;

public class NXJoinUserAuthWebActivity extends NPNXJoinWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nxjoin);
		// webview is assigned before initNXJoinAuth runs, so the setup uses this layout's view.
		webview = (WebView) findViewById(R.id.webview);
		initNXJoinAuth();
	}
	
	@Override
	public String loadingMessage() {
		return getString(R.string.progress_loading);
	}
	
	
	public void Close(View v) {
		finish();
	}
}
