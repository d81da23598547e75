package kr.co.callalin.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;

import com.callalin.arena.Flow;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private HttpServer server;
	private String base;
	private final List<String> received = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ exchange.getRequestHeaders().getFirst("X-Test") + "\n" + new String(body, "UTF-8"));
			byte[] answer = ("echo:" + new String(body, "UTF-8")).getBytes("UTF-8");
			if ("gzip".equals(exchange.getRequestHeaders().getFirst("Accept-Encoding"))) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
					gz.write(answer);
				}
				answer = zipped.toByteArray();
				exchange.getResponseHeaders().add("Content-Encoding", "gzip");
			}
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static class Delegate implements NXHttpURLRequestDelegate {
		NXHttpURLRequestResult result;
		Exception error;

		public void requestComepete(NXHttpURLRequestResult r) {
			result = r;
		}

		public void requestError(Exception e) {
			error = e;
		}

		boolean done() {
			return result != null || error != null;
		}
	}

	@Test
	public void requestTaskPostsPairsWithHeadersAndInflatesGzip() {
		Delegate delegate = new Delegate();
		List<Integer> progress = new ArrayList<Integer>();
		NXHttpURLRequestTask task = new NXHttpURLRequestTask("POST", delegate, base + "/post", 7);
		task.addParameter("a", "1");
		task.addParameter("b", null);
		task.addParameter(null, "dropped");
		task.setHeader("X-Test", "yes");
		task.setHeader("Accept-Encoding", "gzip");
		task.setOnProgressDelegate(progress::add);
		task.execute();
		Flow.waitFor(delegate::done);
		assertEquals(7, delegate.result.tag);
		assertEquals("echo:a=1&b=", new String(delegate.result.bytes));
		assertEquals("POST null yes\na=1&b=", received.get(0).replace("application/x-www-form-urlencoded", "null"));
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
	}

	@Test
	public void requestsSendTheirMethodAnEmptyPostAndEncodedPairs() {
		Delegate put = new Delegate();
		new NXHttpURLRequestTask("PUT", put, base + "/put", 1).execute();
		Flow.waitFor(put::done);
		Delegate empty = new Delegate();
		new NXHttpURLRequestTask("POST", empty, base + "/empty", 2).execute();
		Flow.waitFor(empty::done);
		assertEquals("echo:", new String(empty.result.bytes));
		NXHttpURLRequest request = new NXHttpURLRequest("POST", new Delegate(), base + "/form", 3);
		request.addParameter("q", "a&b=c 한");
		request.exec();
		assertTrue(received.get(0).startsWith("PUT "));
		assertTrue(received.get(2).endsWith("\nq=a%26b%3Dc+%ED%95%9C"));
	}

	@Test
	public void httpErrorsAndCancelReachTheDelegateAsErrors() {
		Delegate missing = new Delegate();
		new NXHttpURLRequestTask("GET", missing, base + "/missing", 1).execute();
		Flow.waitFor(missing::done);
		assertTrue(missing.error != null);

		Delegate cancelled = new Delegate();
		ProgressDialog pd = new ProgressDialog(Robolectric.buildActivity(Activity.class).setup().get());
		NXHttpURLRequestTask task = new NXHttpURLRequestTask("GET", cancelled, base + "/x", 1, pd);
		task.cancel(true);
		task.execute();
		Flow.waitFor(cancelled::done);
		assertEquals("User canceled", cancelled.error.getMessage());
		assertFalse(pd.isShowing());
	}

	@Test
	public void requestRunsOnTheCallingThreadWithABody() {
		Delegate delegate = new Delegate();
		NXHttpURLRequest request = new NXHttpURLRequest("POST", delegate, base + "/sync", 3);
		request.setHTTPBody("raw".getBytes());
		request.exec();
		assertEquals("echo:raw", new String(delegate.result.bytes));
	}

	@Test
	public void multipartUploadSendsTextAndFileParts() {
		Delegate delegate = new Delegate();
		NXHttpMultipartRequest request = new NXHttpMultipartRequest("POST", delegate, base + "/upload", 5, null);
		request.addParameter("title", "안녕 hello");
		request.addFile("image", "사진.png", new byte[] { 1, 2, 3 });
		request.addFile("empty", "b.png", new byte[0]);
		request.execNotTask();
		String sent = received.get(0);
		assertTrue(sent.startsWith("POST multipart/form-data; boundary="));
		assertTrue(sent.contains("name=\"title\"\r\n\r\n안녕 hello\r\n"));
		assertTrue(sent.contains("name=\"image\";filename=\"사진.png\"\r\n\r\n\u0001\u0002\u0003\r\n"));
		assertTrue(!sent.contains("b.png"));
	}

	@Test
	public void downloaderWritesTheFileUnderItsFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File[] result = new File[1];
		Exception[] error = new Exception[1];
		NXHttpURLDownloaderTask.NXHttpURLDownloaderDelegate delegate = new NXHttpURLDownloaderTask.NXHttpURLDownloaderDelegate() {
			public void downloadComepete(File file) {
				result[0] = file;
			}

			public void downloadError(Exception e) {
				error[0] = e;
			}
		};
		new NXHttpURLDownloaderTask(dir.getPath(), delegate, base + "/file", "f.txt", false).execute();
		Flow.waitFor(() -> result[0] != null);
		assertEquals(new File(dir, "NexonPlay/f.txt"), result[0]);
		assertEquals("echo:", new String(Files.readAllBytes(result[0].toPath())));
		// a failed download reaches downloadError
		new NXHttpURLDownloaderTask(dir.getPath(), delegate, base + "/missing", "g.txt", false).execute();
		Flow.waitFor(() -> error[0] != null);
	}
}
