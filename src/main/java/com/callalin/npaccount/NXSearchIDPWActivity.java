/*
 * Shows either the find-ID or the reset-password web page in the nxjoin layout's WebView, chosen
 * by the SearchType intent extra, and finishes on Close.
 */
package com.callalin.npaccount;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import kr.co.callalin.npaccount.NPNXJoinWebActivity;

public class NXSearchIDPWActivity extends NPNXJoinWebActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nxjoin);
		webview = (WebView) findViewById(R.id.webview);

		// "ID" runs initSearchID and "PW" runs initSearchPW; a missing or other value runs
		// neither, and comparing on the literal lets a null extra fall through.
		String searchType  = getIntent().getStringExtra("SearchType");

		if ("ID".equals(searchType)) {
			initSearchID();
		} else if ("PW".equals(searchType)) {
			initSearchPW();
		}
	}
	
	@Override
	public String loadingMessage() {
		return getString(R.string.progress_loading);
	}
	
	
	public void Close(View v) {
		finish();
	}
}
