/*
 * Runs a file download on an AsyncTask. doInBackground streams the URL's response into a file in a
 * fixed subdirectory, and onPostExecute hands that file or a failure to the delegate. A null file
 * stands for every failure: an exception, unmounted external storage, or a directory or file that
 * could not be made. The delegate therefore receives only a generic download-failed exception.
 * HTTPS connections can optionally use a hostname verifier that logs the host and then applies the
 * default check.
 */
package kr.co.callalin.network;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import kr.co.callalin.util.NXLog;

/**
 * 다운로드 Task
 *
 */
public class NXHttpURLDownloaderTask extends AsyncTask<Void, Void, File>
{
	/**다운로드 결과 콜백 인터페이스*/
	public interface NXHttpURLDownloaderDelegate
	{
		/**성공*/
		void downloadComepete(File result);
		
		/**실패*/
		void downloadError(Exception e);
	}
	
	/**다운로드 시작할 URL*/
	private String targetURL;
	
	
	/**
	 * Only the read timeout is applied (30000 ms by default); the connect timeout is not set here.
	 */
	protected int readTimeOut = DEFAULT_TIME_OUT;
	
	protected final static int DEFAULT_TIME_OUT = 30000;

	/**콜백 델리게이트*/
	private NXHttpURLDownloaderDelegate delegate;
	
	/**다운로드할 파일 경로*/
	private String dir;
	
	/**다운로드할 파일명*/
	private String fileName;
	
	private boolean useCustomVF = false;
	
	
	/**
	 * 다운로드 Task 생성자
	 * @param dir	다운로드할 파일 경로
	 * @param delegate 콜백 델리게이트
	 * @param url	다운로드할 URL
	 * @param fileName	다운로드할 파일명
	 * @param useCustomVF	커스텀 호스트명 검증기 사용 여부
	 */
	public NXHttpURLDownloaderTask(String dir,
			NXHttpURLDownloaderDelegate delegate,
			String url, String fileName, boolean useCustomVF)
	{
		this.targetURL = url;

		this.delegate = delegate;
		this.dir = dir;
		this.fileName = fileName;
		this.useCustomVF = useCustomVF;
	}
	
	/**
	 * 다운로드 시작
	 * @return 다운받은 파일
	 */
	public File download()
	{
		File resultImage = null;

		HttpURLConnection conn = null;
		
		/**다운로드후 저장할 최상위 디렉토리*/
		File parentDirectory ;
		
		/**다운로드후 저장할 디렉토리*/
		File directory;
		
		FileOutputStream fos = null;
		
		BufferedInputStream bis = null;

		try
		{
			// openConnection does not connect yet. The request happens at getInputStream below,
			// after the verifier and timeout have been set.
			conn = (HttpURLConnection) new URL(targetURL).openConnection();
			if(conn == null)
			{
				NXLog.debug("wrong bitmap..");
				return null;
			}

			if(useCustomVF && conn instanceof HttpsURLConnection)
			{
				//커스텀 호스트명 검증기 지정
				((HttpsURLConnection)conn).setHostnameVerifier(new CustomVF());
			}

			conn.setReadTimeout(readTimeOut);

			// 경로가 지정되지 않은 경우 SD CARD
			parentDirectory = new File(dir == null ? Environment.getExternalStorageDirectory().getAbsolutePath() : dir);
			// A null dir falls back to the external storage root, and the file always lands in a
			// fixed subdirectory beneath it. The mounted check below applies even when a custom
			// dir is given; if storage is not mounted, nothing is downloaded and null is returned.
			directory  = new File(parentDirectory, "NexonPlay");
			// File Download
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				// mkdir creates only the last path level, so a missing parent makes this fail and
				// return null.
				if( !directory.exists() && !directory.mkdir())
				{
					NXLog.debug("mkdir failed");
					return null;
				}
				
				// Any existing file with the same name is deleted first, so each download starts
				// from an empty file.
				File nxmpDownFile = new File(directory, fileName);
				if(nxmpDownFile.exists())
				{
					nxmpDownFile.delete();
				}

				if(!nxmpDownFile.createNewFile())
				{
					NXLog.debug("create file failed");
					return null;
				}

				fos = new FileOutputStream(nxmpDownFile);
				 
				bis = new BufferedInputStream(conn.getInputStream());
				 
				// Reads in chunks of up to 65535 bytes; nFileLength only feeds the log line.
				byte[] buf = new byte[65535];
				int len = 0;
				int nFileLength = 0;
				while((len = bis.read(buf)) != -1)
				{
					fos.write(buf, 0 ,len);
					nFileLength += len;
				}
				 
				NXLog.debug("Download nFileLength = " + nFileLength);
				 
				// Closing here and again in finally does no harm, because closing an already
				// closed stream has no effect.
				bis.close();
				fos.close();
				resultImage = nxmpDownFile;
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			resultImage = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			resultImage = null;
		}
		finally
		{
			try
			{
				if(bis != null) bis.close();
				if(fos != null) fos.close();
			}
			catch (IOException e)
			{
			}
			// Disconnects on every path, including the early null returns inside try.
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		
		return resultImage;
	}
	
	
	@Override
	protected void onPostExecute(File result)
	{
		super.onPostExecute(result);
		// 받은 파일이 없으면 실패로 알린다
		if(result == null)
			delegate.downloadError(new Exception("download failed"));
		else
			delegate.downloadComepete(result);
	}

	@Override
	protected File doInBackground(Void... params)
	{
		return this.download();
	}
	
	private static class CustomVF implements HostnameVerifier
	{

		@Override
		public boolean verify(String hostname, SSLSession session)
		{
			NXLog.debug(hostname);
			// Returns whatever the default verifier decides, so only the logging differs from the
			// standard check.
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	}
}
