/*
 * Performs one blocking HTTP request with HttpURLConnection and reports the outcome to a delegate.
 * Callers set the method, URL, parameters, headers, optional raw body and timeouts, then call
 * exec. exec runs request and routes a null result or an error flag to requestError, and anything
 * else to requestComepete. request opens the connection and applies timeouts, custom headers and
 * the method. It then writes any POST body and reads the status, the body and the response
 * headers. The body is gunzipped only when both the request and the response name gzip.
 */
package kr.co.callalin.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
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
import javax.net.ssl.SSLSession;

import kr.co.callalin.util.NXLog;

/**
 *
 * HTTPUrlConnection을 사용한 네트워크 처리를 위한 모듈
 *
 *
 */
public class NXHttpURLRequest implements NXHttpURLRequestImpl
{
	/** 요청 URL */
	protected String targetURL;
	/** 타임아웃이 지정된 시간(millisecond) */
	protected int connectionTimeOut	= DEFAULT_TIME_OUT;
	protected int readTimeOut		= DEFAULT_TIME_OUT;
	/** 기본 타임아웃 시간 */
	protected final static int DEFAULT_TIME_OUT	= 30000;
	/** 요청을 보내기위한 인자들 */
	protected ArrayList<NXHttpURLRequestKVPair> args;
	/**
	 * Copied into each result's tag field.
	 */
	protected int requestTag;

	/** 콜백을 받을 델리게이트 */
	private NXHttpURLRequestDelegate delegate;
	/** HTTP 요청 메소드 */
	private String method;
	/** HTTP 요청 헤더들 */
	private HashMap<String, String> headers;
	/** HTTP 요청 바디바이너리 (POST 요청 시 인자들 대신 이 바디로 대체된다) */
	private byte[] bodyBytes;

	/** 생성자 */
	public NXHttpURLRequest(
			String method,
			NXHttpURLRequestDelegate delegate,
			String url,
			int tag)
	{
		this.targetURL = url;

		this.delegate = delegate;
		this.method = method;
		this.requestTag = tag;
		this.args = new ArrayList<NXHttpURLRequestKVPair>();
		this.headers = new HashMap<String, String>();
	}

	public void setHTTPBody(byte[] b)
	{
		// In a POST, a non-empty body replaces the encoded parameters, and an empty array falls
		// back to them. Other methods never send it.
		bodyBytes = b;
	}

	public void setConnectionTimeout(int tmOutMilli)
	{
		connectionTimeOut = tmOutMilli;
	}

	public void setReadTimeout(int tmOutMilli)
	{
		readTimeOut = tmOutMilli;
	}

	/**
	 * request string 파라메타 추가
	 */
	public void addParameter(String key, String value)
	{
		if(key != null) //key는 null일 수 없음
		{
			// A null value is sent as an empty string, so key q with a null value becomes "q=". A
			// null key is dropped, and duplicate keys are all kept.
			if(value == null) value ="";
			NXHttpURLRequestKVPair pair =
					new NXHttpURLRequestKVPair(key, value);
			args.add(pair);
		}
	}

	/**
	 * 커스텀해더 추가
	 */
	public void setHeader(String key, String value)
	{
		if(key != null) //key는 null일 수 없음
		{
			if(value == null) value ="";
			// A later call with the same key replaces the earlier value, because headers live in a
			// map.
			headers.put(key, value);
		}
	}

	public NXHttpURLRequestResult request()
	{
		URLConnection conn = null;
		NXLog.debug("NXHttpURLRequestTask:request " + targetURL);
		NXHttpURLRequestResult result = new NXHttpURLRequestResult();
		// The result is created up front so failures are recorded in bErr and errmsg; only a null
		// connection makes this method return null.
		result.tag = requestTag;
		try
		{
			conn = makeConnection();
			if(conn == null)
			{
				NXLog.debug("wrong..");
				return null;
			}

			// Timeouts, headers and the method must be set before processPostMethod, whose
			// getOutputStream call opens the connection and fixes these settings.
			conn.setConnectTimeout(connectionTimeOut);
			conn.setReadTimeout(readTimeOut);

			//custom header setup
			processHeaderSetUp(conn);
			((HttpURLConnection) conn).setRequestMethod(method.toUpperCase());

			//Post method setup
			processPostMethod(conn);

			if(conn.getURL().getProtocol().equals("https"))
			{
				result.httpStatus = ((HttpsURLConnection)conn).getResponseCode();
			}
			else
			{
				result.httpStatus = ((HttpURLConnection)conn).getResponseCode();
			}

			NXLog.debug("HTTPSTATUS = " + result.httpStatus);

			//common process recv data
			ByteArrayOutputStream baos = processRecvData(conn);

			result.bytes = baos.toByteArray();

			//응답Header처리
			result.responseHeaders = conn.getHeaderFields();
		}
		catch (MalformedURLException e)
		{
			// Every exception type is recorded the same way; the caught kinds differ only in the
			// message text.
			e.printStackTrace();
			result.bErr = true;
			result.errmsg = e.toString();
		}
		catch(SocketTimeoutException e)
		{
			e.printStackTrace();
			result.bErr = true;
			result.errmsg = e.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result.bErr = true;
			result.errmsg = e.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result.bErr = true;
			result.errmsg = e.toString();
		}
		finally
		{
			// The connection is released whether the request succeeded or failed.
			if(conn != null)
			{
				if(conn instanceof HttpsURLConnection)
				{
					((HttpsURLConnection)conn).disconnect();
				}
				else
				{
					((HttpURLConnection)conn).disconnect();
				}
			}
		}
		return result;
	}

	/**
	 * Picks the connection class with a case-sensitive "https" prefix check. Any other URL is cast
	 * to HttpURLConnection, so a scheme such as ftp would fail with ClassCastException.
	 */
	protected URLConnection makeConnection()
			throws IOException, MalformedURLException
	{
		URLConnection conn = null;

		if(targetURL.startsWith("https"))
		{
			conn = (HttpsURLConnection)new URL(targetURL).openConnection();

			((HttpsURLConnection)conn).setHostnameVerifier(new HostnameVerifier()
			{
				// Logs the host and defers to the default verifier, so which hosts are accepted is
				// unchanged.
				@Override
				public boolean verify(String hostname, SSLSession session)
				{
					NXLog.debug(hostname);
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			});
		}
		else
		{
			conn = (HttpURLConnection)new URL(targetURL).openConnection();
		}

		return conn;
	}

	protected ByteArrayOutputStream processRecvData(URLConnection conn)
			throws IOException
	{
		//응답 Body처리
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// For statuses of 400 and above, getInputStream throws an IOException, so those responses
		// end in request's error path rather than producing a body.
		BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
		byte[] buf = new byte[65535];
		int len = 0;


		// Decompresses only when checkGzip agrees; otherwise the raw bytes are copied.
		if(checkGzip(conn))
		{
			NXLog.debug("GZIP ContentEncoding!!");
			GZIPInputStream gis = new GZIPInputStream(bis);

			while((len = gis.read(buf)) != -1)
			{
				baos.write(buf,0,len);
			}
		}
		else
		{
			while((len = bis.read(buf)) != -1)
			{
				baos.write(buf,0,len);
			}
		}

		bis.close();
		// Closing a ByteArrayOutputStream has no effect, so the caller can still read its bytes.
		baos.close();

		return baos;
	}

	//custom property header setup
	private void processHeaderSetUp(URLConnection conn)
	{
		if(headers.size() > 0)
		{
			Iterator<String> iterKey = headers.keySet().iterator();
			while( iterKey.hasNext() )
			{
				String tmpKey = iterKey.next();
				conn.setRequestProperty(tmpKey, headers.get(tmpKey));
			}
		}
	}

	//post method setup
	private void processPostMethod(URLConnection conn) throws IOException
	{
		// The check ignores case, so "post" also writes a body; other methods send none.
		if("POST".equalsIgnoreCase(method))
		{
			conn.setDoOutput(true);
			conn.setDoInput(true);
			byte[] postbody = null;

			if(bodyBytes != null && bodyBytes.length > 0)
			{
				postbody = bodyBytes;
			}
			else if(args.size() > 0)
			{
				String strBody = "";
				// Pairs are joined in insertion order, so a=1 and b="x y" become a=1&b=x+y;
				// URLEncoder turns spaces into +.
				for(int i = 0; i < args.size(); i++)
				{
					NXHttpURLRequestKVPair tmpPair = args.get(i);
					strBody += URLEncoder.encode(tmpPair.key, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(tmpPair.value), "UTF-8");

					if(i < args.size()-1)
					{
						strBody += "&";
					}
				}
				NXLog.debug("NXHttpURLRequestTask:request:POST strBody = " + strBody);
				// getBytes uses the default charset, but URL-encoded text is plain ASCII, so the
				// bytes match UTF-8.
				postbody = strBody.getBytes();
			}

			// The output stream is opened even when postbody is null, so a POST with neither body
			// nor parameters still connects and sends an empty body.
			BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());

			if(postbody != null)
			{
				NXLog.debug("total sendLength = " + postbody.length);
				bos.write(postbody);
			}
			// The stream is flushed but not closed; the response code read afterwards completes
			// the exchange.
			bos.flush();

			NXLog.debug("NXHttpURLRequestTask:request:POST end");
		}
	}

	private boolean checkGzip(URLConnection conn)
	{
		boolean result = false;
		// Depends on the Accept-Encoding header the caller set through setHeader. For example, a
		// request header of "gzip, deflate" and a response Content-Encoding of "GZIP" gives true.
		// With no such request header, the result is false.
		String acceptEncoding = conn.getRequestProperty("Accept-Encoding");

		//gzip 전송 확인
		if(acceptEncoding != null)
		{
			acceptEncoding = acceptEncoding.toLowerCase();

			if(acceptEncoding.contains("gzip"))
			{
				if(conn.getHeaderField("Content-Encoding") != null &&
						conn.getHeaderField("Content-Encoding").toLowerCase().contains("gzip"))
				{
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * 요청 시작
	 */
	public void exec()
	{
		// request runs on the calling thread, so exec blocks until the response is read or a
		// timeout occurs.
		NXHttpURLRequestResult result = request();

		if(result == null)
		{
			delegate.requestError(new Exception("result is null"));
		}
		else if(result.bErr)
		{
			delegate.requestError(new Exception(result.errmsg));
		}
		else
		{
			delegate.requestComepete(result);
		}
	}
}
