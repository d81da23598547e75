/*
 * Shows one web app inside a WebView and keeps the native title bar and back button in step with
 * it. Each page address is the fixed base address, a per-section query string and the
 * "&app=android" suffix; setUrl maps a menu position to one of these. The WebViewClient keeps
 * links on the base host inside the view and hands other links to an outside app. When a page
 * finishes loading, its AppTitle query parameter or the page's own setTitle() script sets the
 * title. The title is stored in MainActivity.webTitle and then announced to the activity with type
 * 3. The isBack flag is shared by setGoBack, setUrl and onPageFinished.
 */
package com.callalin.arena.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.callalin.arena.MainActivity;
import com.callalin.arena.R;
import com.callalin.arena.models.LoginCallListener;
import com.callalin.arena.util.ArenaCommon;
import com.callalin.arena.util.WebJavascript;
import com.callalin.arena.util.webChromeClient;

import java.lang.reflect.InvocationTargetException;

/**
 * 메인화면 웹뷰
 * 
 * Position값을 받아오고, 그 값을 이용해서
 * Url값을 비교하여 웹호출을 한다.
 *  
 */
public class WebViewFragment extends Fragment {
	/**
	 * Set in onAttach by casting the host activity, so the host must implement LoginCallListener
	 * before the home button or a page title can use it.
	 */
	LoginCallListener LoginCall;
	private WebView mWebView;
	private View view;
	private ImageButton backButton, homeButton;
	
	private final String strUrl = "http://arena.example/AppHome/AppView";
	private final String strApp = "&app=android";
	private final String strHome = "?actionName=Index&controllerName=AppHome";
	private final String strArena = "?actionName=Index&controllerName=AppArena";
	private final String strEvent = "?actionName=List&controllerName=AppEventBoard";
	private final String strLeagueInfo = "?actionName=LeagueInfo&controllerName=AppLeague";
	private final String strLeagueResult = "?actionName=LeagueResult&controllerName=AppLeague";
	private final String strMypage = "?actionName=PushList&controllerName=AppMypage";
	private final String strNotice = "?actionName=List&controllerName=AppNotice";
	private final String strVideo = "?actionName=LeagueVideo&controllerName=AppVideo";
	/**
	 * True only between a back step taken by setGoBack and the next finished page; it tells
	 * onPageFinished to ask the page for its title.
	 */
	private Boolean isBack = false;	

	
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container,Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.web_fragment, null);
		MainActivity.ChromeClient = new webChromeClient(getActivity());
		// Syncs cookies before the first page loads, so any stored session goes with the request.
		CookieSyncManager.getInstance().sync();  // 쿠키가 만료 되지 않았는지 확인

		setLayout();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setHorizontalScrollBarEnabled(true);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.setWebViewClient(new WebViewClientClass());
        mWebView.setWebChromeClient(MainActivity.ChromeClient);
        // 자바스크립트 인터페이스 호출
        mWebView.addJavascriptInterface(new WebJavascript(getActivity()), "App");
        
        // Opens the home section first, which is the same address as the home button and setUrl's
        // default.
        mWebView.loadUrl(strUrl + strHome + strApp);

        backButton = (ImageButton)view.findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setGoBack();				
			}
		});
        
        homeButton = (ImageButton)view.findViewById(R.id.btnHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The title must be stored before the listener call, because the activity reads
				// webTitle when it handles type 3.
				MainActivity.webTitle = "홈";
				LoginCall.onWebFragmentCall(3); // 타이틀바 수정 함수 WebFragment로 진입
				mWebView.loadUrl(strUrl + strHome + strApp);
			}
		});
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LoginCall = (LoginCallListener) activity;
	}


	private void setLayout(){
		mWebView = (WebView)view.findViewById(R.id.webView1);
	}
	
	private String getReloadUrl(){
		return mWebView.getUrl();
	}
	
	/**
	 * Positions with no case, for example 3, load the home page. For example, 4 gives the base
	 * address followed by "?actionName=LeagueInfo&controllerName=AppLeague&app=android", and 99
	 * reloads whatever page is current.
	 */
	public void setUrl(int position){
		isBack = false;
		String url = strUrl + strHome + strApp;
		switch(position){
		case 2:// 지존천하
			url = strUrl + strArena + strApp;
			break;
		case 4:// 지통팁
			url = strUrl + strLeagueInfo + strApp;
			break;
		case 5: // 지대결
			url = strUrl + strLeagueResult + strApp;
			break;
		case 6: // 지가요
			url = strUrl + strVideo + strApp;
			break;
		case 9: // 이벤트
			url = strUrl + strEvent + strApp;
			break;
		case 10: // 공지사항
			url = strUrl + strNotice + strApp;
			break;
		case 12: // 계정
			url = strUrl + strMypage + strApp;
			break;
		case 99: // 웹리로드
			url = getReloadUrl();
			break;
		default:
			break;
		}
		// Clears the cache, disk files included, so the chosen section is fetched fresh rather
		// than shown from cache.
		mWebView.clearCache(true);
		mWebView.loadUrl(url);
	}
	
	/**
	 * Returns whether a back step was possible; the caller can use false to fall back to its own
	 * back handling.
	 */
	public Boolean setGoBack(){
		Boolean isBackUrl = mWebView.canGoBack();
		if(isBackUrl){
			mWebView.goBack();	
			isBack = true;
		}
		
		return isBackUrl;
	}

	private class WebViewClientClass extends WebViewClient {
		// 페이지 이동
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	CookieSyncManager.getInstance().sync();  // 쿠키가 만료 되지 않았는지 확인
        	
        	// 마켓 링크와 앱 사이트 밖의 링크는 스크립트 브릿지가 없는 바깥 앱으로 연다
        	if(url.startsWith("market://") || !Uri.parse(strUrl).getHost().equalsIgnoreCase(Uri.parse(url).getHost())){
        		 // Links to market: and links whose host differs from the base host are sent to an
        		 // outside app, where the "App" script interface is not present.
        		 Intent call_Moblie = new Intent(
       				"android.intent.action.VIEW", Uri.parse(url));
        		 // If no app can open the link, the exception is ignored and the current page
        		 // simply stays.
        		 try {
        			 startActivity(call_Moblie);
        		 } catch (ActivityNotFoundException e) {
        		 }
        	}else
        		view.loadUrl(url);
        	
            // Always true, so WebView never loads a link by itself; links on the same host were
            // loaded explicitly above.
            return true;
        }
        
        @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {			
			super.onPageStarted(view, url, favicon);
			CookieSyncManager.getInstance().sync();  // 쿠키가 만료 되지 않았는지 확인
			ArenaCommon.showLoading(getActivity());

		} 
        
		// 페이지 로드 완료
		@Override
		public void onPageFinished(WebView view, String url) {			
			super.onPageFinished(view, url);
			CookieSyncManager.getInstance().sync();  // 쿠키가 만료 되지 않았는지 확인
			// Hidden on finish and on error alike, so a failed load does not leave the loading
			// indicator showing.
			ArenaCommon.hideLoading();
			
			// For example, a URL ending in "&AppTitle=LeagueInfo" sets the title to menu entry 4.
			// A page reached by going back with no AppTitle instead runs the page's setTitle()
			// script.
			String appTitle = Uri.parse(url).getQueryParameter("AppTitle");
			if(appTitle != null && appTitle.length() != 0){
				paramTitle(appTitle);
			}else if(isBack){
				isBack = false;
				mWebView.loadUrl("javascript:setTitle();");
			}
        	
			// 웹뷰 백버튼 시각리스너
			if(mWebView.canGoBack()){
				backButton.setVisibility(View.VISIBLE);
			}else{
				backButton.setVisibility(View.INVISIBLE);
			}
		}	
		
		// 페이지 로드 에러
		 @Override
		 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			 super.onReceivedError(view, errorCode, description, failingUrl);
			 CookieSyncManager.getInstance().sync();  // 쿠키가 만료 되지 않았는지 확인
			 ArenaCommon.hideLoading();
		
		}
	}
	 	
	 /**
	  * Calls a public, no-argument WebView method by name through reflection, for example
	  * "onPause". A missing or failing method is only printed and does not stop the caller.
	  */
	 public void stopWeb(String methodName){
        try {
      	  Class.forName("android.webkit.WebView").getMethod( methodName, (Class[]) null).invoke(mWebView, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	 }
	
	 
	/**
	 * Maps an AppTitle value to an entry of the menu string array, which must hold at least 13
	 * items. An unknown value leaves the title empty, and the listener is still called.
	 */
	public void paramTitle(String appTitle){

		String strAppTitle = "";
		String[] navMenuTitles = getResources().getStringArray(R.array.menu_list_items);

		switch(appTitle){
			case "TodayArena":
				strAppTitle = navMenuTitles[2]; // 오늘의 지존 천하
				break;
			case "LeagueResult":
				strAppTitle = navMenuTitles[5]; // 지대결
			    break;
			case "ArenaNotice":
				strAppTitle = navMenuTitles[10]; // 공지사항
			    break;
			case "LeagueAlarm": //  계정
				strAppTitle = navMenuTitles[12];
			    break;
			case "LeagueVideo":
				strAppTitle = navMenuTitles[6]; // 지가요
				break;
			case "ArenaEvent": // 이벤트
				strAppTitle = navMenuTitles[9];
			    break;
			case "LeagueInfo":
				strAppTitle = navMenuTitles[4]; // 지통팁
			    break;
			case "LeagueLive":
				strAppTitle = "SPOTV GAMES"; 
			    break;
			default: 
			    break; 

		}

    	MainActivity.webTitle = strAppTitle;
    	LoginCall.onWebFragmentCall(3);
	}
	
}
