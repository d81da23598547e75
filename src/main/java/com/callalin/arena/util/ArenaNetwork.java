package com.callalin.arena.util;

import android.os.AsyncTask;

import com.callalin.arena.models.ArenaNetworkDelegate;
import com.callalin.arena.models.ArenaNetworkResult;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 네트워크 통신 클래스
 */
public class ArenaNetwork extends AsyncTask<Void, Void, ArenaNetworkResult> {
	private String targetURL;	
	//Arena Delegate에서 받아온 결과를 다시 전달하도록 선언
	private ArenaNetworkDelegate delegate;
	//POST, GET 방식 지정
	private String method;
	//HTTP 연결 타임아웃
	private int connectionTimeOut = 30000;
	//HTTP 응답 타임아웃
	private int readTimeOut = 30000;
	// 결과에 그대로 전달되는 요청 tag
	private int requestTag = 0;
	// HTTP Header 정보
	private HashMap<String, String> headers;	
	private byte[] bodyBytes;
	
	/**
	 * ArenaNetwork 생성자 
	 * @param paramMethod 통신 방식 (POST, GET) 
	 * @param paramDelegate ArenaNetworkDelegate 객체 정의
	 * @param paramTargetURL 서버 URL
	 * @param paramTag Request Tag값 정의 
	 */
	public ArenaNetwork(String paramMethod, ArenaNetworkDelegate paramDelegate, String paramTargetURL, int paramTag){
		this.targetURL = paramTargetURL;
		this.delegate = paramDelegate;
		this.method = paramMethod;
		this.requestTag = paramTag;
		headers = new HashMap<String, String>();
	}
	
	/*
	* inKey: readTimout                  <- 서버와 연결후 응답의 대기시간
	* 연결자마다 readTimeout 재세팅을 하는 경우로 사용 필요 
	 */
	public void setReadTimeout(int timeoutMillis){
		this.readTimeOut = timeoutMillis;
	}
	
	//HTTP Header정보를 정의함
	public void setHeader(String name, String value){
		if(name != null){
			if(value == null) value = "";
			this.headers.put(name, value);
		}
	}
	
	//Json값 전달 POST방식을 이용하여 넘기함
	public void setHTTPBody(byte[] paramBodyBytes) {
		this.bodyBytes = paramBodyBytes;
	}

	//POST, GET 방식을 이용하여 응답을받음
	public ArenaNetworkResult request(){
		Iterator<String> iterKey;
		String tmpKey = "";
		URLConnection conn = null;
		ArenaNetworkResult result = new ArenaNetworkResult();
		//Tag저장 초기화
		result.tag = this.requestTag;

		try{
			//http:// or https:// 구분 하여 접속 
			if(this.targetURL.startsWith("https") == true) {
				conn = (HttpsURLConnection)(new URL(this.targetURL)).openConnection();
				((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				});
			} else {
			   conn = (HttpURLConnection) new URL(this.targetURL).openConnection();
			}			
			conn.setConnectTimeout(this.connectionTimeOut);
			conn.setReadTimeout(this.readTimeOut);
			
			// header 셋팅
			if(headers.size() > 0) {
				iterKey = headers.keySet().iterator();
				while(iterKey.hasNext()) {
					tmpKey = iterKey.next();						
					conn.setRequestProperty(tmpKey, headers.get(tmpKey));
				}				
			}
			
			// 연결 객체가 없으면 null 반환
			if(conn == null){
				return null;
			}
			
			// POST 방식 서버 쓰고
			if("POST".equalsIgnoreCase(this.method)) {
				conn.setDoOutput(true);
				conn.setDoInput(true);
				
				// byte 배열로 던지는 방식 사용
				if(this.bodyBytes != null) {
					// write처리 
					BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
					bos.write(this.bodyBytes);
					bos.flush();
				}
			}
			
			//http:// or https:// 구분 하여 HTTP Code응답을 받음
			if(this.targetURL.startsWith("https") == true) {
				result.httpStatus = ((HttpsURLConnection) conn).getResponseCode();
				result.responseHeaders = ((HttpsURLConnection) conn).getHeaderFields();
			} else {
				result.httpStatus = ((HttpURLConnection) conn).getResponseCode();
				result.responseHeaders = ((HttpURLConnection) conn).getHeaderFields();
			}
						
			//서버로부터 스트림값을 읽음
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			byte[] buf = new byte[65535];
			for (;;) {
				int len = bis.read(buf);
				if (len == -1) break;
				baos.write(buf, 0, len);
			}
			bis.close();
			baos.close();
			result.returnString = baos.toString("UTF8");

		}catch(MalformedURLException e){
			e.printStackTrace();
			result.bErr = true;
			result.errmsg = e.toString();			
		}catch(SocketTimeoutException e){
			e.printStackTrace();
			result.bErr = true;
			result.errmsg = e.toString();
		}catch(IOException e){
			e.printStackTrace();
			result.bErr = true;
			result.errmsg = e.toString();	
		}catch(Exception e){
			e.printStackTrace();
			result.bErr = true;
			result.errmsg = e.toString();	
		}finally{
			if(conn != null) ((HttpURLConnection)conn).disconnect();            
        }
		return result;
	}

	@Override
	protected void onPostExecute(ArenaNetworkResult result){
		super.onPostExecute(result);
		
		//에러 리포트
		if(result == null) {
			delegate.requestError(new Exception("result is null"), result.tag);
		} else if(result.bErr == true){
			delegate.requestError(new Exception(result.errmsg), result.tag);
		} else {
			delegate.requestComepete(result);
		}
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}
	
	@Override
	protected ArenaNetworkResult doInBackground(Void... params) {
		return request();		
	}
}
