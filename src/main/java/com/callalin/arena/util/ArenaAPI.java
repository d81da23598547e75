/*
 * Sends the app's server API calls. Each public method chooses an action name and a tag, and
 * request does the work. It turns the params into JSON with Gson and, for GET, also adds them to
 * the query string. An ArenaNetwork task then sends the request. Its callbacks become listener
 * calls: onComplete with the body, or onError with code -55 for a non-200 status, -66 for a thrown
 * exception, or -88 for an empty 200 body.
 */
package com.callalin.arena.util;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.callalin.arena.models.ArenaNetworkDelegate;
import com.callalin.arena.models.ArenaNetworkResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 API 통신 Class
 */
public class ArenaAPI {
	private String urlProtocol = "http://";
	private String urlDomain = "arena.example/AppHome/";
	private Context context;
    private static final String appVersion = "CheckAppVersion";
    private static final String appAuth = "AppLogin";
    private static final String appGamePushList = "GetPreferGameList";
    private static final String appGamePushUpdate = "SetUserPreferGamePushed";

	public interface ArenaAPIListener {
		public void onComplete(String result, int tag, Map<String, List<String>> responseHeaders);
		public void onError(String errorCode, String errorMessage, Exception exception, int requestTag);	
	}
	
	public ArenaAPI(Context paramContext){
		context = paramContext;
	}
	
	private void postProcess(ArenaNetworkResult result, ArenaAPIListener listener){
		String errMsg = "http error";
		// Even a 200 reply counts as an error when the body is empty.
		if(result.returnString.length() > 0) {
			listener.onComplete(result.returnString, result.tag, result.responseHeaders);
		} else {
			listener.onError("-88", errMsg, null, result.tag);
		}			
	}
	
	private void request(int tag, String method, String urlAction, final ArenaAPIListener listener, HashMap<String, Object> postBody) {
		Gson gson = new Gson();
		// The JSON is built for every method, but ArenaNetwork writes the body only for POST, so
		// for GET the query string carries the params.
		final String json = gson.toJson(postBody);	
		
		String url = urlProtocol + urlDomain + urlAction;
		// GET sends no body, so its parameters go in the query string.
		if ("GET".equals(method)) {
			// postBody must not be null here, because its entries are read. For example, {ver=3}
			// turns the CheckAppVersion address into "...CheckAppVersion?ver=3". A null value
			// becomes the text "null".
			Uri.Builder query = Uri.parse(url).buildUpon();
			for (Map.Entry<String, Object> param : postBody.entrySet()) {
				query.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
			}
			url = query.build().toString();
		}
		
		//Arena Network Class에서 AsyncTask를 이용한 Request 또는 Error값 리포트 받기
		ArenaNetwork urlRequest = new ArenaNetwork(method, new ArenaNetworkDelegate() {			
			@Override
			public void requestComepete(ArenaNetworkResult result) {
				//결과 파싱
				if(result.httpStatus == 200){
					postProcess(result, listener);
				}else{
					String errMsg = "http error.";
					// The status is checked first, so a non-200 reply never reaches onComplete,
					// even with a body.
					listener.onError("-55", errMsg, null, result.tag);	
				}
			}
			
			@Override
			public void requestError(Exception exception, int requestTag) {
				String errMsg = "http error.";
				// Gets the same tag the request was made with, so one listener can tell its calls
				// apart.
				listener.onError("-66", errMsg, exception, requestTag);				
			}
		}, url, tag);
		
		urlRequest.setHeader("Content-Type", "application/json");
		urlRequest.setHTTPBody(json.getBytes());		
		// Runs the request on a background thread; the delegate callbacks, and so the listener
		// calls, come later on the main thread.
		urlRequest.execute();		
	}

    /*
    에러처리를 위해 Exception객체를 Interface 인자값으로 함께 전달합니다.
     */

	public void appVersionCheck(ArenaAPIListener listener, HashMap<String, Object> params) {
        String action = appVersion;
        // Tags 1 to 4 name the four calls in this class and come back unchanged in every listener
        // callback.
        int tag = 1;
        request(tag, "GET", action, listener, params);
	}

	public void AppAuth(ArenaAPIListener listener, HashMap<String, Object> params) {
		String action = appAuth;
		int tag = 2;
        request(tag, "POST", action, listener, params);
	}

    public void AppGamePushList(ArenaAPIListener listener, HashMap<String, Object> params) {
        String action = appGamePushList;
        int tag = 3;
        request(tag, "POST", action, listener, params);
    }

    public void AppGamePushUpdate(ArenaAPIListener listener, HashMap<String, Object> params) {
        String action = appGamePushUpdate;
        int tag = 4;
        request(tag, "POST", action, listener, params);
    }

}
