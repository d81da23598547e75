package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.callalin.npaccount.request.NPEncryptForJoinNXKWithGPlus;
import kr.co.callalin.npaccount.request.NPGetSvcInfoRequest;
import kr.co.callalin.npaccount.resultset.NPNXKEncryptResult;
import kr.co.callalin.npaccount.resultset.NPResult;
import kr.co.callalin.npaccount.resultset.NPServiceInfoResult;
import kr.co.callalin.npaccount.resultset.NPServiceInfoResultSet;

public abstract class NPNXJoinWebActivity extends Activity {
	public static String EMAIL = "email";
	public static String NICKNAME = "nickname";
	/**
	 * Extra keys are read exactly as spelled here, so callers must put extras under the same
	 * strings.
	 */
	public static String BIRTHDAY = "birtyday";
	public NPAccount account;
	public ProgressDialog progress;
	/**
	 * Stays 0 until the service-info reply arrives; only the value 2 makes the join URL carry
	 * needverify=1.
	 */
	private int serviceATLLevel = 0;
	public WebView webview;
	
	@Override
	public void onBackPressed() {
		// Back is handled by the page's own script rather than by finishing the activity.
		webview.loadUrl("javascript:MFW.Back();");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The dialog is built here, so the init methods that show it must run after onCreate.
		progress = new ProgressDialog(this);
		progress.setMessage(loadingMessage());
		progress.setCancelable(true);
		progress.setOwnerActivity(this);
		account = NPAccount.getInstance();
	}
	
	private void initWebView() {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new NXJoinWebViewClient(this));
		webview.setWebChromeClient(new WebChromeClient());
		WebSettings settings = webview.getSettings();

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		
	}
	
	public void initNXJoin() {
		initWebView();
		progress.show();
		

		
		Intent i = getIntent();
		final String email = i.getStringExtra(EMAIL);
		final String nickname = i.getStringExtra(NICKNAME);
		final String birthday = i.getStringExtra(BIRTHDAY);
		
		final NPEncryptForJoinNXKWithGPlus encryptRequest = new NPEncryptForJoinNXKWithGPlus(
				new NPAccount.NPListener() {

					@Override
					public void onResult(final NPResult result) {
						// Moved to the UI thread because the WebView may only be touched there.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								NPNXKEncryptResult nresult = (NPNXKEncryptResult) result;
								if (nresult.errorCode == 0) {
									// needverify is "1" only when serviceATLLevel is 2; any other
									// level, including the error default 1, gives "0".
									String url = "https://accounts.example/mobile/join/mobilejoin.aspx?accesscode=218&pagetype=2&needverify="
											+ (serviceATLLevel == 2 ? "1"
													: "0") + "&appcrypt="
											+ nresult.result.encrypt;
									webview.loadUrl(url);	
								} else {
									progress.dismiss();
									// On encryption failure the activity closes and shows the
									// server's error text.
									finish();
									Toast.makeText(
											getApplicationContext(),
											nresult.errorText, Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
					}
				});
		
		// Sent first; the encryption request is sent only from this callback, so the level is
		// always set before the join URL is built.
		NPGetSvcInfoRequest getSvcInfoRequest = new NPGetSvcInfoRequest(new NPAccount.NPListener() {

			@Override
			public void onResult(NPResult result) {
				NPServiceInfoResultSet resultSet = ((NPServiceInfoResult)result).result;
				if (result.errorCode == 0) {
					serviceATLLevel = 	resultSet.nxkATL;
				} else {
					serviceATLLevel = 1; // default
				}
				encryptRequest.set(email, nickname, birthday);
				account.sendRequest(encryptRequest);
			}
		});
		account.sendRequest(getSvcInfoRequest);
	}
	
	
	/**
	 * url and postdata come from the extras set by shouldOverrideUrlLoading; postdata must be
	 * present or getBytes fails.
	 */
	public void initNXJoinAuth() {
		initWebView();
		
		Intent i = getIntent();
		String url = i.getStringExtra("url");
		String postdata = i.getStringExtra("postdata");
		
		webview.postUrl(url, postdata.getBytes());
	}
	
	public void initNXAuth(){
		initWebView();
		String encrypt = getIntent().getStringExtra("appcrypt");
		String url = "https://accounts.example/mobile/verify/realname.aspx?pagetype=2&appcrypt="+encrypt;
		webview.loadUrl(url);
	}
	
	public void initSearchID(){
		initWebView();
		String url = "https://accounts.example/mobile/find/findid.aspx?pagetype=2";
		webview.loadUrl(url);
	}
	
	public void initSearchPW(){
		initWebView();
		String url = "https://accounts.example/mobile/find/findpwd.aspx?pagetype=2";
		webview.loadUrl(url);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onActivityResult","result");

		if (resultCode == RESULT_OK) {
			String queryString = data.getStringExtra("retData");
			Log.e("PAPA", queryString);
			ArrayList<String> args = parseQueryString(queryString);
			String callbackName = args.get(0);
			// A callback name that is not a plain dotted identifier is ignored, so only a function
			// reference is placed before "(".
			if (!callbackName.matches("[A-Za-z_$][A-Za-z0-9_$.]*")) {
				return;
			}
			String s = "javascript:";
			s += callbackName;
			s += "(";
			// Example: "callbackfunc=done&a=x&b=y" loads javascript:done('x','y');
			for (int i = 1; i < args.size(); i++) {
				s += "'";
				s += escapeJsString(args.get(i));
				s += "'";
				if ((i + 1) < args.size())
					s += ",";
			}
			s += ");";
			webview.loadUrl(s);
			
			
		}
	}
	
	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Keeps only the values, in order, and drops any part without exactly one "=", e.g.
	 * "a=1&b&c=2=3" gives ["1"]; values are not URL-decoded.
	 */
	public static ArrayList<String> parseQueryString(String query) {
		ArrayList<String> retArr = new ArrayList<String>();
		String[] sets = query.split("&");
		for (int i = 0; i < sets.length; i++) {
			String[] kvPair = sets[i].split("=");
			if (kvPair.length == 2) {
				retArr.add(kvPair[1]);
			}
		}
		return retArr;
	}

	public class NXJoinWebViewClient extends WebViewClient {
		private NPNXJoinWebActivity activity;
		private String authpopupPrefix = "nxp://authpopup/?openurl=";
		private String webviewClosePrefix = "nxp://webviewclose";
		private String authSuccessPrefix = "nxp://authsuccess/?callbackfunc=";
		private String userverifySuccessPrefix = "nxp://realnamesuccess";

		public NXJoinWebViewClient(NPNXJoinWebActivity activity) {
			this.activity = activity;
		}



		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (activity.progress.isShowing()) {
				activity.progress.dismiss();
			}
			Log.e("ERROR", "" + errorCode + " " + description + " "
					+ failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			Log.e("ERROR2", error.toString());
			// Any SSL error cancels the load, and only a log line remains.
			handler.cancel();

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!activity.progress.isShowing()) {
				activity.progress.show();
			}
			Log.e("SSS", url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (activity.progress.isShowing()) {
				activity.progress.dismiss();
			}
			Log.e("EEE", url);
			super.onPageFinished(view, url);
		}

		/**
		 * For authpopup links, the text after the prefix must contain '?': the part before it
		 * becomes the URL and the rest becomes the post data, e.g. "A?x=1&protocol=webkit" gives
		 * URL "A?protocol=webkit" and post data "x=1&".
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Log.e("TTT", url);

			if (url.startsWith(authpopupPrefix)) {
				String s = url.replace(authpopupPrefix, "");
				int idx = s.indexOf("?");
				String tempURL = s.substring(0, idx);

				// url에 &protocol=webkit
				String postData = s.substring(idx + 1).replace(
						"protocol=webkit", "");

				Log.e("TTT2", tempURL);
				Log.e("TTT3", postData);
				
				final String CLASS_NAME = "com.callalin.npaccount.NXJoinUserAuthWebActivity";
				Class cls = null;
				try {
					cls = Class.forName(CLASS_NAME);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				
				Intent i = new Intent(activity, cls);
				i.putExtra("url", tempURL + "?protocol=webkit");
				i.putExtra("postdata", postData);
				// The popup's result returns through onActivityResult of this activity.
				activity.startActivityForResult(i, 1111);
			} else if (url.startsWith(webviewClosePrefix)) {
				// A close link ends the activity with RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				activity.finish();
			} else {
				if (url.startsWith(authSuccessPrefix)) {
					// Everything after the first '?' of a success link is returned to the caller
					// as retData before the activity finishes.
					Intent resultIntent = new Intent();
					resultIntent.putExtra("retData", url.substring(url
							.indexOf('?') + 1));
					setResult(RESULT_OK, resultIntent);
					finish();
				} else if (url.startsWith(userverifySuccessPrefix)) {

				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			return true;
		}
	}
	
	/**
	 * Called in onCreate to set the progress dialog text.
	 */
	public abstract String loadingMessage();
}
