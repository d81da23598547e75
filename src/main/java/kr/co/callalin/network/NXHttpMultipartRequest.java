/*
 * Sends text parameters from the inherited args list and attached byte buffers as one
 * multipart/form-data POST, and collects the response into a result object. Callers queue files
 * with addFile, then call request. request opens the connection through the inherited
 * makeConnection and forces POST. It then writes all text parts, all file parts and the closing
 * boundary, and reads the status, body and headers. One shared writer produces every part and
 * switches between a plain field header and one that carries a filename.
 */
package kr.co.callalin.network;

import android.app.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import kr.co.callalin.util.NXLog;

public class NXHttpMultipartRequest extends NXHttpURLRequestTask
{
	/**
	 * Multipart syntax requires CR LF line endings to separate part headers, blank lines and
	 * content.
	 */
	private final String CRLF = "\r\n";
	/**
	 * Holds pairs whose value is an NXHttpMultipartFile; the writer casts each value to that type
	 * when sending files.
	 */
	private ArrayList<NXHttpURLRequestKVPair> fileList;
	
	public final int NXHTTPMP_ERR_EMPTYARGS	= -1;

	public NXHttpMultipartRequest(
			String method,
			NXHttpURLRequestDelegate delegate,
			String url,
			int tag,
			ProgressDialog pd)
	{
		super(method, delegate, url, tag, pd);
		fileList = new ArrayList<NXHttpURLRequestKVPair>();
	}

	@Override
	public NXHttpURLRequestResult request()
	{
		NXLog.debug("NXHttpURLRequestTask:request " + targetURL);
		NXHttpURLRequestResult result = new NXHttpURLRequestResult();
		result.tag = requestTag;
		
		// With neither text nor file parts, no connection is opened and null is returned.
		if(fileList.size() == 0 && args.size() == 0)
		{
			//서버에 보낼 인자가 없는 경우
			result = null;
		}
		else
		{
			try
			{
				URLConnection conn = makeConnection();
				
				if(conn == null)
				{
					NXLog.debug("wrong..");
					return null;
				}
				
				// The cast follows the URL prefix, so an https URL must produce an
				// HttpsURLConnection from makeConnection.
				if(targetURL.startsWith("https"))
				{
					((HttpsURLConnection)conn).setRequestMethod("POST");
				}
				else
				{
					((HttpURLConnection)conn).setRequestMethod("POST");
				}
				
				conn.setUseCaches(false);
				conn.setDoInput(true);
				// Output must be enabled before sendMultipartData asks for the output stream, and
				// these settings must be in place before the connection opens.
				conn.setDoOutput(true);
				conn.setConnectTimeout(connectionTimeOut);
				conn.setReadTimeout(readTimeOut);
				
				//멀티파트 형식으로 text 전송하고 file기반 파라미터를 전송
				sendMultipartData(conn);

				// The response code is read only after sendMultipartData has flushed the closing
				// boundary, which completes the upload.
				if(conn.getURL().getProtocol().equals("https"))
				{
					result.httpStatus = ((HttpsURLConnection)conn).getResponseCode();
				}
				else
				{
					result.httpStatus = ((HttpURLConnection)conn).getResponseCode();
				}
				NXLog.debug("getInputStream");
				NXLog.debug("HTTPSTATUS = " + result.httpStatus);

				//응답 Body 처리
				ByteArrayOutputStream baos = super.processRecvData(conn);
				
				result.bytes = baos.toByteArray();
				
				//응답Header처리
				result.responseHeaders = conn.getHeaderFields();
					
			}
			catch (MalformedURLException e)
			{
				// Only MalformedURLException and IOException are caught. Either one turns the
				// whole result into null, so the tag is lost as well.
				e.printStackTrace();
				result = null;
			} 
			catch (IOException e)
			{
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * 서버로 multipart형태 데이터를 전송한다.
	 * @param conn 커넥션
	 * @throws IOException
	 */
	private void sendMultipartData(URLConnection conn) throws IOException
	{
		// The boundary is a fixed prefix plus the hash of the current time in milliseconds joined
		// with a fixed word, so it changes from call to call. A negative hash only adds a '-' to
		// the text.
		String boundary =
				"------NexonBoundary" + (Calendar.getInstance().getTimeInMillis() + "NEXON").hashCode();
		
		// Content-Type must be set before getOutputStream below, because request properties cannot
		// change once the connection is open.
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		
		NXLog.debug("complete set http property, boundary is " + boundary);

		DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
		
		NXLog.debug("write text");
		writeStreamFromMap(args, boundary, dos, false);	//text송신
		
		NXLog.debug("write file");
		writeStreamFromMap(fileList, boundary, dos, true);	//file송신
		
		NXLog.debug("write EOF");
		//송신이 끝낫다고 알려줌
		dos.writeBytes("--"+boundary+"--"+CRLF);

		// The stream is flushed but not closed; the --boundary-- line written just before marks
		// the end of the body.
		dos.flush();
	}
	
	/**
	 * 멀티파트 형식으로 데이터를 전송하기 위해 첨부파일을 추가한다.
	 * @param name 첨부파일 파라미터명
	 * @param filename 실제 첨부할 파일명
	 * @param buf 첨부파일버퍼
	 */
	public void addFile(String name, String filename, byte[] buf)
	{
		// The call is ignored when the name, filename or buffer is null or empty. Duplicate names
		// are kept and sent as separate parts in insertion order.
		if(name != null
				&& filename != null
				&& buf != null
				&& buf.length != 0
				&& name.length() != 0
				&& filename.length() != 0)
		{
			NXHttpURLRequestKVPair pair = new NXHttpURLRequestKVPair(name, new NXHttpMultipartFile(filename, buf));
			fileList.add(pair);
			NXLog.debug("name = " + name + " value = " + pair.toString());
		}
	}
	
	/**
	 * 멀티파트 형식으로 문자열,파일을 전송한다.
	 * @param list 인자
	 * @param boundary 구분자
	 * @param dos 스트림
	 * @throws IOException
	 */
	private void writeStreamFromMap(ArrayList<NXHttpURLRequestKVPair> list
			, String boundary, DataOutputStream dos, boolean isFile) throws IOException
	{
		// Each part is written as: --boundary, a Content-Disposition line, a blank line, the
		// content, then CRLF. For example, text key id with value 7 produces "--B",
		// "Content-Disposition: form-data; name=\"id\"", an empty line, then "7".
		if(list.size() > 0)
		{
			Iterator<NXHttpURLRequestKVPair> iterKey = list.iterator();
			while( iterKey.hasNext() )
			{
				NXHttpMultipartFile tmpFile = null;

				NXHttpURLRequestKVPair pair = iterKey.next();

				NXLog.debug("post Key:"+pair.key);

				if(isFile)
				{
					// This cast depends on the list holding only NXHttpMultipartFile values, which
					// addFile ensures. Passing the text list with isFile true would throw
					// ClassCastException.
					tmpFile = (NXHttpMultipartFile)pair.value;
				}
				// 파트 헤더 전송
				dos.writeBytes("--" + boundary + CRLF);
				if(isFile)
				{
					// Headers are encoded as UTF-8 so non-ASCII names survive; writeBytes would
					// keep only the low byte of each char.
					dos.write(("Content-Disposition: form-data; " +
						"name=\"" + pair.key + "\";" +
						"filename=\"" + tmpFile.filename + "\"" + CRLF).getBytes("UTF-8"));
				}
				else
				{
					dos.write(("Content-Disposition: form-data; " +
						"name=\"" + pair.key + "\"" + CRLF).getBytes("UTF-8"));
				}
				dos.writeBytes(CRLF);

				
				if(isFile)
					dos.write(tmpFile.buffer);
				else
					dos.write(((String)pair.value).getBytes("UTF-8"));

				// This CRLF ends the part so the next boundary starts on its own line.
				dos.writeBytes(CRLF);
			}
		}
	}
	/** 
	 * 파일추가를 위한 커스텀파일 클래스 
	 *
	 */
	private class NXHttpMultipartFile
	{
		public byte[] buffer;
		public String filename;
		
		public NXHttpMultipartFile(String filename, byte[] buffer)
		{
			this.buffer = buffer;
			this.filename = filename;
		}
		
		@Override
		public String toString()
		{
			// Logs only the buffer length, never its content.
			return "Filename = " + this.filename + " BufferLength = " + this.buffer.length;
		}
	}
}
