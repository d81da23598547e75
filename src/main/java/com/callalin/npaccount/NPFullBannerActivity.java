/*
 * Pages through full-screen banners decoded from the "NPGetBannerListResultSet" extra, one at a
 * time. Each image is rendered in a WebView from an HTML template. currentBannerIdx is shared by
 * all handlers: the close button and back key advance it and call account.dismissBannerActivity
 * once it passes the last banner. The toggle stores or clears a do-not-show-today date for the
 * current banner. The go button and image taps report account.clickBanner with codes 1 and 0. The
 * WebView client shows a progress dialog during page loads and turns the template's custom-scheme
 * link into the image-click report.
 */
package com.callalin.npaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.resultset.NPBanner;
import kr.co.callalin.npaccount.resultset.NPGetBannerListResultSet;
import kr.co.callalin.util.NXUtil;

public class NPFullBannerActivity extends Activity {

	private WebView wv;
	private ImageView ivClose, ivGoIcon;
	private TextView tvGoText;
	private LinearLayout llToggle, llToggleStatus, llGo;

	private List<NPBanner> bannerList;
	/**
	 * Index into bannerList; it starts at 0 in onCreate and is only valid while below the list
	 * size.
	 */
	private int currentBannerIdx;

	private NPAccount account;

	private ProgressDialog progressDialog;

	private String formattedHtml = "<html><head>"
			+ "<meta name=\"viewport\" content=\"initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0\">"
			+ "</head><body style='margin:0;padding:0; background-color:darkgray;'>"
			+ "<script>" + "function c(){document.location.href='npbanner://clickimg';}" + "</script>"
			+ "<style type='text/css'>img { width: 100%% ; height: auto; }</style>" +
			"<img onclick='c()' src=\"%s\"/></body></html>";

	@Override
	// catch hardware back key event
	public void onBackPressed() {

		// With 3 banners, pressing back on index 2 makes it 3, equal to the size, so the activity
		// is dismissed through account; super is not called, so back never closes it directly.
		currentBannerIdx++;
		if (currentBannerIdx == bannerList.size()) {
			account.dismissBannerActivity(NPFullBannerActivity.this);
		} else {
			loadBanner();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner);

		currentBannerIdx = 0;

		account = NPAccount.getInstance(this);

		wv = (WebView) findViewById(R.id.npbanner_webview);

		wv.setWebViewClient(new NPBannerWebViewClient());

		wv.setVerticalScrollbarOverlay(true);

		wv.setBackgroundColor(Color.DKGRAY);

		WebSettings settings = wv.getSettings();
		// JavaScript is required for the template's onclick handler.
		settings.setJavaScriptEnabled(true);
		// Wide viewport with overview mode fits the page to the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		progressDialog = new ProgressDialog(NPFullBannerActivity.this);
		progressDialog.setOwnerActivity(NPFullBannerActivity.this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(getString(R.string.progress_loading));

		String bannerListJson = getIntent().getStringExtra("NPGetBannerListResultSet");
		// The extra must hold this JSON with a non-empty bannerList, because loadBanner reads
		// index 0 at the end of onCreate.
		NPGetBannerListResultSet resultSet = new Gson().fromJson(bannerListJson
				, NPGetBannerListResultSet.class);
		bannerList = resultSet.bannerList;

		ivClose = (ImageView) findViewById(R.id.npbanner_close_iv);
		ivClose.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				currentBannerIdx++;
				if (currentBannerIdx == bannerList.size()) {
					account.dismissBannerActivity(NPFullBannerActivity.this);
				} else {
					loadBanner();
				}
			}
		});

		llToggleStatus = (LinearLayout) findViewById(R.id.npbanner_toggle_status_ll);
		llToggle = (LinearLayout) findViewById(R.id.npbanner_toggle_ll);
		llToggle.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				// A GONE status view means the toggle is off; turning it on stores today's date as
				// an eight-digit yyyyMMdd string, and turning it off stores an empty string.
				if (llToggleStatus.getVisibility() == View.GONE) {
					toggleOn();
					
					Toast.makeText(NPFullBannerActivity.this, R.string.dont_show_today, Toast.LENGTH_SHORT).show();
					
					account.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, NXUtil.getCurrentTimeFormat("yyyyMMdd"));
				} else {
					toggleOff();

					account.setNotShowDateForBanner(bannerList.get(currentBannerIdx).sn, "");
				}

			}
		});

		llGo = (LinearLayout) findViewById(R.id.npbanner_go_ll);
		llGo.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
	
				account.clickBanner(NPFullBannerActivity.this, bannerList.get(currentBannerIdx)
						, 1);
			}
		});

		tvGoText = (TextView) findViewById(R.id.npbanner_go_text_tv);

		ivGoIcon = (ImageView) findViewById(R.id.npbanner_go_icon_img);

		// Caps the go text at half the screen width, e.g. 540 px on a 1080 px display.
		tvGoText.setMaxWidth((int) (getResources().getDisplayMetrics().widthPixels * 0.5));

		loadBanner();
	}

	private void loadBanner() {
		// The image URL is HTML-escaped so quotes and angle brackets stay inside the src
		// attribute; a null URL is formatted as "null".
		wv.loadDataWithBaseURL(null, String.format(formattedHtml, htmlAttribute(bannerList.get(currentBannerIdx).imgURL)), "text/html", "UTF8", null);

		// Each newly shown banner starts with the toggle off, whatever date was stored earlier.
		toggleOff();

		// Without button text the go area is made INVISIBLE, which keeps its layout space.
		if (bannerList.get(currentBannerIdx).buttonText != null && !bannerList.get(currentBannerIdx).buttonText.equals("")) {
			llGo.setVisibility(View.VISIBLE);
			tvGoText.setText(bannerList.get(currentBannerIdx).buttonText);
		} else {
			llGo.setVisibility(View.INVISIBLE);
		}
	}

	private static String htmlAttribute(String value) {
		// Null passes through unchanged; otherwise TextUtils.htmlEncode escapes &, <, >, and both
		// quote characters.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	private void toggleOn() {
		llToggleStatus.setVisibility(View.VISIBLE);
		llToggle.setBackgroundResource(R.drawable.toggle_bg_t);
	}

	private void toggleOff() {
		llToggleStatus.setVisibility(View.GONE);
		llToggle.setBackgroundResource(R.drawable.toggle_bg_n);
	}

	class NPBannerWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Recreates the dialog if the field was ever cleared, so show() below has a dialog to
			// use.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(NPFullBannerActivity.this);
				progressDialog.setOwnerActivity(NPFullBannerActivity.this);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.progress_loading));
			}
			progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The template's image link is consumed here by returning true; any other URL gets
			// WebViewClient's default handling.
			if (url.startsWith("npbanner://clickimg")) {
				account.clickBanner(NPFullBannerActivity.this, bannerList.get(currentBannerIdx)
						, 0);
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}

			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// Load errors are logged along with the code, description and failing URL.
			Log.e("BANNERERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
		}

	}

}
