/*
 * Runs one HTTP or HTTPS request, either on an AsyncTask background thread or synchronously
 * through execNotTask, and hands the outcome to an NXHttpURLRequestDelegate. Callers set
 * parameters, headers, body and timeouts before starting the task. request() then opens the
 * connection, applies timeouts and headers, sets the method and, for POST, writes the body in 64
 * KB chunks while publishing progress. It then reads the status, body and response headers into an
 * NXHttpURLRequestResult, and any exception becomes bErr plus errmsg. Progress goes to an optional
 * ProgressBar and an optional progress delegate, and an optional ProgressDialog is shown before
 * the request and dismissed after it finishes or is cancelled.
 */
package kr.co.callalin.network;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;

import kr.co.callalin.util.NXLog;

public class NXHttpURLRequestTask extends AsyncTask<Void, Integer, NXHttpURLRequestResult> implements NXHttpURLRequestImpl {

	/**
	 * Sentinel httpStatus set when a POST upload stops because the task was cancelled;
	 * onPostExecute turns it into a "User canceled" error.
	 */
	public static final int USER_CANCEL= -99999;

	protected String targetURL;
	private String method;
	protected ArrayList<NXHttpURLRequestKVPair> args;
	/**
	 * Timeouts are in milliseconds and default to 30 000 (30 s); request() applies them before the
	 * connection is used.
	 */
	protected int requestTag, connectionTimeOut = 30 * 1000, readTimeOut = 30 * 1000;
	private ProgressDialog pd;
	private ProgressBar pb;
	private NXHttpURLRequestDelegate delegate;
	/**
	 * When non-null and non-empty, this is sent verbatim as the POST body and args is ignored.
	 */
	private byte[] bodyBytes; 
	/**
	 * Keyed by header name, so setting the same key again replaces the earlier value.
	 */
	private HashMap<String, String> headers;
	private NXHttpURLRequestOnProgressDelegate progressDelegate	= null;

	/**
	 * @param method HTTP method(ex. GET, PUT, POST, DELETE)
	 * @param delegate Result callback
	 * @param url Target url
	 * @param tag tag from caller(client usage)
	 */
	public NXHttpURLRequestTask(String method, NXHttpURLRequestDelegate delegate, String url, int tag)
	{
		this.targetURL = url;
		this.delegate = delegate;
		this.method = method;
		this.requestTag = tag;
		
		// A list rather than a map, so repeated addParameter calls with the same key send every
		// pair.
		args = new ArrayList<NXHttpURLRequestKVPair>();
		headers = new HashMap<String, String>();
	}
	
	public NXHttpURLRequestTask(String method, NXHttpURLRequestDelegate delegate, String url, int tag, ProgressBar pb)
	{
		this(method, delegate, url, tag);
		
		this.pb = pb;
		this.pd = null;
	}
	
	public NXHttpURLRequestTask(String method, NXHttpURLRequestDelegate delegate, String url, int tag, ProgressDialog pd)
	{
		this(method, delegate, url, tag);
		
		this.pb = null;
		this.pd = pd;
	}
	
	public void setOnProgressDelegate(NXHttpURLRequestOnProgressDelegate delegate){
		progressDelegate	= delegate;
	}
	
	public void setHTTPBody(byte[] body)
	{
		bodyBytes = body;
	}
	
	/**
	 * @param tmOutMilli connect time out
	 */
	public void setConnectionTimeout(int tmOutMilli)
	{
		this.connectionTimeOut = tmOutMilli;
	}
	
	/**
	 * @param tmOutMilli read time out
	 */
	public void setReadTimeout(int tmOutMilli)
	{
		this.readTimeOut = tmOutMilli;
	}
	
	/**
	 * Add parameters into current request.
	 */
	public void addParameter(String key, String value)
	{
		// A null key is silently dropped; a null value becomes "" so the pair encodes as "key=".
		if(key == null)
			return;
		
		if(value == null)
			value = "";
		
		args.add(new NXHttpURLRequestKVPair(key, value));
	}
	
	/**
	 * Set HTTP header
	 * @param key Header key
	 * @param value Header value
	 */
	public void setHeader(String key, String value)
	{
		if(key == null)
			return;
		
		if(value == null)
			value = "";
		
		headers.put(key, value);
	}
	
	/**
	 * Request HTTP with current URL and parameter.
	 */
	public NXHttpURLRequestResult request()
	{
		URLConnection urlCon = null;
		NXHttpURLRequestResult result = null;
		NXLog.debug("NXHttpURLRequestTask:request " + this.targetURL);
		
		// The caller's tag is copied into every result so one delegate can tell its requests
		// apart.
		result = new NXHttpURLRequestResult();
		result.tag = this.requestTag;

		try {
			urlCon = makeConnection();
			
			// A protected override of makeConnection may return null; request() then returns null
			// and both callers report "result is null".
			if(urlCon == null) {
				NXLog.debug("wrong..");
				return null;
			}
			
			urlCon.setConnectTimeout(this.connectionTimeOut);
			urlCon.setReadTimeout(this.readTimeOut);
			
			// Headers must be set before processPostMethod calls getOutputStream, because
			// URLConnection rejects request properties once connected.
			processHeaderSetUp(urlCon);
			((HttpURLConnection) urlCon).setRequestMethod(this.method.toUpperCase());
			
			// false only when cancellation was seen during the upload; no response is read in that
			// case.
			if(!processPostMethod(urlCon)){
				result.httpStatus = USER_CANCEL;
				return result;
			}
			
			// HttpsURLConnection is a subclass of HttpURLConnection, so both branches read the
			// status the same way, sending the request if it has not gone out yet.
			if(urlCon.getURL().getProtocol().equals("https")) {
				result.httpStatus = ((HttpsURLConnection) urlCon).getResponseCode();
			} else {
				result.httpStatus = ((HttpURLConnection) urlCon).getResponseCode();
			}
			NXLog.debug("HTTPSTATUS = " + result.httpStatus);
			
			// HttpURLConnection.getInputStream throws for statuses of 400 and above, so such
			// responses land in a catch with bErr set while httpStatus keeps the code already
			// read.
			ByteArrayOutputStream baos = processRecvData(urlCon);
			result.bytes = baos.toByteArray();
			result.responseHeaders = urlCon.getHeaderFields();
			
		} catch(SSLHandshakeException e) {
			e.printStackTrace();
			result.bErr = true;
			result.errmsg = e.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			result.bErr = true;
			result.errmsg = e.toString();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			result.bErr = true;
			result.errmsg = e.toString();
		} catch (IOException e) {
			e.printStackTrace();
			result.bErr = true;
			result.errmsg = e.toString();
		} catch (Exception e) {
			e.printStackTrace();
			result.bErr = true;
			result.errmsg = e.toString();
		} finally {
			// Runs on success, on failure and on the early USER_CANCEL return.
			if(urlCon != null)
			{
				((HttpURLConnection) urlCon).disconnect();
			}
		}

		return result;
	}
	
	protected URLConnection makeConnection() throws IOException, MalformedURLException {
		// The scheme is chosen by string prefix; the HTTPS verifier only logs the hostname and
		// defers to the default verifier, so the verification outcome is unchanged.
		if (this.targetURL.startsWith("https")) {
			// HTTPS 
			HttpsURLConnection sUrlCon = (HttpsURLConnection) new URL(this.targetURL).openConnection();
			sUrlCon.setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					NXLog.debug(hostname);
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			});
			return sUrlCon;
		} else {
			// HTTP
			return (HttpURLConnection) new URL(this.targetURL).openConnection();
		}
	}
	
	/**
	 * The whole body is buffered in memory, read in 65535-byte chunks until read returns -1.
	 */
	protected ByteArrayOutputStream processRecvData(URLConnection urlCon) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedInputStream bis = new BufferedInputStream(urlCon.getInputStream());
		int len = 0;
		byte[] buf = new byte[65535];
		
		if(checkGzip(urlCon)) {
			NXLog.debug("GZIP ContentEncoding!!");
			GZIPInputStream gis = new GZIPInputStream(bis);
			while(true) {
				len = gis.read(buf);
				if(len == -1)
					break;
				
				baos.write(buf, 0, len);
			}
		} else {
			while(true) {				
				len = bis.read(buf);
				if(len == -1)
					break;

				baos.write(buf, 0, len);
			}
		}
		
		// Closing a ByteArrayOutputStream has no effect, so toByteArray still works on the
		// returned stream.
		bis.close();
		baos.close();
		
		return baos;
	}
	
	private void processHeaderSetUp(URLConnection urlCon) {
		// Headers are applied in HashMap order, not in the order they were set.
		if(headers.size() > 0) {
			Iterator<String> iterKey = headers.keySet().iterator();
			while(iterKey.hasNext()) {
				String tmpKey = iterKey.next();
				urlCon.setRequestProperty(tmpKey, headers.get(tmpKey));
			}
		}
	}
	
	/**
	 * Only POST writes a body, empty when none is set; every other method just sends the headers.
	 */
	private boolean processPostMethod(URLConnection urlCon) throws Exception {
		// The method comparison is case-insensitive, matching the upper-casing done in request().
		if("POST".equalsIgnoreCase(this.method)) {
			int i;
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			byte[] postbody = new byte[0];
			
			// In case of specified body.
			if(bodyBytes != null && bodyBytes.length > 0) {
				postbody = bodyBytes;
			}
			else if(args.size() > 0) {
				String strBody = "";
				// In case of key-value pairs data.
				for(i=0;i<args.size();++i) {
					NXHttpURLRequestKVPair tmpPair = args.get(i);
					// Pairs are form-encoded in UTF-8. For example, (a,"1"),(b,"x y") becomes
					// "a=1&b=x+y".
					strBody += URLEncoder.encode(tmpPair.key, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(tmpPair.value), "UTF-8");
					if(i < args.size() - 1) {
						strBody += "&";
					}
				}
				
				NXLog.debug("NXHttpURLRequestTask:request:POST strBody = " + strBody);
				// URLEncoder output is pure ASCII, so the default charset used by getBytes() does
				// not change the bytes.
				postbody = strBody.getBytes();				
			}
			
			// POST Transmission(Non-zip)
			
			DataOutputStream dos = new DataOutputStream(urlCon.getOutputStream());
			
			int bufferLength = 1024 * 64;
			
			// Example with a 150 000-byte body: it writes 65536 bytes at i=0 (progress 0), 65536
			// at i=65536 (progress 43), then 18928 at i=131072 (progress 87), followed by 100.
			for(i=0; i<postbody.length; i+=bufferLength)
			{
				// Cancellation is checked before each chunk; returning false makes request()
				// report USER_CANCEL.
				if(isCancelled()) {
					dos.flush();
					dos.close();
					return false;
				}
				
				// The percentage sent before this chunk is written, so the last chunk reports less
				// than 100.
				int procP = (int) (((float) i / (float) postbody.length) * 100);
				
				if (postbody.length - i >= bufferLength) {
					dos.write(postbody, i, bufferLength);
				} else {
					dos.write(postbody, i, postbody.length - i);
				}
				
				publishProgress(procP);
			}
			
			// Sent even for an empty body, where the loop never runs.
			publishProgress(100);
			dos.flush();
			dos.close();
			NXLog.debug("NXHttpURLRequestTask:request:POST end");
			
			NXLog.debug("total sendLength = " + postbody.length);
		}
		
		return true;
	}
	
	/**
	 * Decompresses only if the caller asked for gzip through setHeader and the response's
	 * Content-Encoding also names gzip.
	 */
	private boolean checkGzip(URLConnection urlCon) {
		String acceptEncoding = urlCon.getRequestProperty("Accept-Encoding");
		return (acceptEncoding != null && acceptEncoding.toLowerCase().contains("gzip"))
			&& (urlCon.getHeaderField("Content-Encoding") != null
			&& urlCon.getHeaderField("Content-Encoding").toLowerCase().contains("gzip"));
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if(pd != null) {
			pd.show();
		}
	}
	
	@Override
	protected void onPostExecute(NXHttpURLRequestResult result) {
		super.onPostExecute(result);
		
		try {
			if(pd != null && pd.isShowing())
				pd.dismiss();
		} catch(Exception e) {}
		
		// Checked in this order: null result, cancellation sentinel, error flag, then success.
		if(result == null) {
			delegate.requestError(new Exception("result is null"));
		} else if(result.httpStatus == NXHttpURLRequestTask.USER_CANCEL) {
			delegate.requestError(new Exception("User canceled"));
		} else if(result.bErr)  {
			delegate.requestError(new Exception(result.errmsg));
		} else {
			delegate.requestComepete(result);
		}
	}
	
	/**
	 * Calls request() on the calling thread; onPreExecute and onPostExecute do not run, so the
	 * progress dialog is never shown or dismissed.
	 */
	public void execNotTask() {
		NXHttpURLRequestResult result = request();
		
		if(result == null)
			delegate.requestError(new Exception("result is null"));
		else if(result.bErr)
			delegate.requestError(new Exception(result.errmsg));
		else
			delegate.requestComepete(result);
	}
	
	@Override
	protected NXHttpURLRequestResult doInBackground(Void... params) {
		return request();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		if(pb != null) {
			pb.setProgress(values[0]);
		}
		if(progressDelegate != null){
			progressDelegate.onProgress(values[0]);
		}
	}
	
	@Override
	protected void onCancelled() {
		// AsyncTask runs this instead of onPostExecute after cancel, so the delegate still gets
		// exactly one error here.
		super.onCancelled();
		try {
			if(pd != null && pd.isShowing())
				pd.dismiss();
		} catch(Exception e) {}
		delegate.requestError(new Exception("User canceled"));
	}
}
