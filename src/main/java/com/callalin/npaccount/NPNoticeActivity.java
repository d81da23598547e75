/*
 * Shows a notice board page in an in-app WebView, building the request from the account's
 * serviceID and a "boardID" intent extra. An inner WebViewClient shows a progress dialog while
 * each page loads and copies the page title into the header when loading ends. It keeps navigation
 * inside the WebView only for notice hosts and sends other links to an external viewer. Back steps
 * through WebView history before closing.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Locale;

import kr.co.callalin.npaccount.NPAccount;

public class NPNoticeActivity extends Activity{
	
	private ProgressDialog progressDialog;
	private WebView wv;
	/**
	 * The base address ends in '?', so onCreate appends the query directly. The field is rewritten
	 * there and later read by isNoticeHost.
	 */
	private String url = "https://npacapi.portal.example/view/noticeList.nx?";
	private TextView tv;
	private NPAccount account;
	
	@Override
	public void onBackPressed() {
		if(wv.canGoBack()) {
			wv.goBack();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		
		account = NPAccount.getInstance(this);
		
		wv = (WebView)this.findViewById(R.id.npnotice_webview);
		wv.setWebViewClient(new NPNoticeWebViewClient());
		wv.setVerticalScrollbarOverlay(true);
		// On the two Ice Cream Sandwich API levels the WebView gets a semi-opaque dark background
		// instead of a transparent one.
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			wv.setBackgroundColor(Color.argb(149, 29, 39, 54));			
		}
		else
		{
			wv.setBackgroundColor(Color.TRANSPARENT);
		}
		
		final WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        
        tv = (TextView)this.findViewById(R.id.notice_title);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setOwnerActivity(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.progress_loading));
		
		// Only boardID goes through Uri.encode. Example: serviceID 7 and boardID "a b" give the
		// query svcID=7&boardID=a%20b.
		url += "svcID=" + account.serviceID;
		url += "&boardID=" + Uri.encode(getIntent().getStringExtra("boardID"));
				
		wv.loadUrl(url);
	}

	public void noticeClose(View v) {
		finish();
	}
	
	private boolean isNoticeHost(String target) {
		String host = Uri.parse(target).getHost();
		String baseHost = Uri.parse(url).getHost();
		// A URL with no host, such as a mailto link, is never a notice host.
		if (host == null || baseHost == null) {
			return false;
		}
		// The base host's suffix from its first dot forms the allowed pair. A base host
		// npacapi.x.y gives ".x.y", which accepts npacapi.x.y and dev-npacapi.x.y, compared in
		// lower case. A base host without a dot gives an empty suffix.
		int dot = baseHost.indexOf('.');
		String domain = dot >= 0 ? baseHost.substring(dot).toLowerCase(Locale.US) : "";
		host = host.toLowerCase(Locale.US);
		return host.equals("npacapi" + domain) || host.equals("dev-npacapi" + domain);
	}
	
	class NPNoticeWebViewClient extends WebViewClient {

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(NPNoticeActivity.this);
				progressDialog.setOwnerActivity(NPNoticeActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.progress_loading));
			}
			progressDialog.show();
		}
		
		public void onPageFinished(WebView view, String url) {
			// The title is copied only while the dialog is showing, so a finish event without a
			// matching start leaves the header unchanged.
			if(progressDialog.isShowing()) {
				tv.setText(view.getTitle());
				progressDialog.dismiss();
			}
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// isNoticeHost compares against the activity's url field, not this method's parameter
			// of the same name.
			if(isNoticeHost(url)) {
				view.loadUrl(url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			// Returning true for every URL means the WebView never navigates on its own. Notice
			// hosts are loaded explicitly, and everything else goes to ACTION_VIEW in a new task.
			return true;
		}
		
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e("ENDINGBANNERERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
		}
	}
}
