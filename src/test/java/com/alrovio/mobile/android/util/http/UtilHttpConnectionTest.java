/*
 * Exercises UtilHttpConnection's get and postMultipart against a local HttpServer that echoes each
 * request back as text. Every call shares one callback, which puts a single line into a one-slot
 * queue: render[key] with the body on success, or error with the message on failure. reply waits
 * for that line, so each call is made and checked before the next.
 */
package com.alrovio.mobile.android.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alrovio.mobile.android.callback.ResponseCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilHttpConnectionTest {

	private HttpServer server;
	private String base;
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Capacity one means add throws if a second reply arrives before the first is taken.
	 */
	private final BlockingQueue<String> replies = new ArrayBlockingQueue<String>(1);
	private final ResponseCallback cb = new ResponseCallback() {
		public void rendercallback(String data, String key) { replies.add("render[" + key + "] " + data); }
		public void errorcallback(String message) { replies.add("error " + message); }
	};

	// echoes method, query, content type and body; /fail answers 500
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			for (int b; (b = in.read()) >= 0; ) body.write(b);
			// The echo's first line is the method, the raw query (null when there is none) and the
			// Content-Type (null when not sent), followed by the body after a newline.
			byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
					+ ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body).getBytes("UTF-8");
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String reply() throws Exception {
		// Waits up to 20 seconds, and a missing reply becomes "no reply" so the assert shows it
		// instead of null.
		String r = replies.poll(20, TimeUnit.SECONDS);
		return r == null ? "no reply" : r;
	}

	@Test
	public void getSendsParamsInQueryOrFormBodyAndEchoesKey() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("search", "a%20b");
		// With the last flag false, the params are appended to the URL's own query as given, so
		// a%20b stays encoded. The key comes back unchanged, leading space included.
		UtilHttpConnection.get(ctx, base + "/list?format=json", params, " registerMobile", null, 0, cb, false, false);
		assertEquals("render[ registerMobile] GET format=json&search=a%20b null\n", reply());

		// With the last flag true, the same params go as a form body by POST and the URL gets no
		// query.
		UtilHttpConnection.get(ctx, base + "/list", params, "getSearch", null, 0, cb, false, true);
		assertEquals("render[getSearch] POST null application/x-www-form-urlencoded\nsearch=a%20b", reply());

		UtilHttpConnection.get(ctx, base + "/list?a=1", null, "getMore", null, 0, cb, false, false);
		assertEquals("render[getMore] GET a=1 null\n", reply());
	}

	@Test
	public void postMultipartSendsFieldsWithFileOrStream() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "uploadContacts");
		File file = File.createTempFile("addr", ".zip");
		FileOutputStream fo = new FileOutputStream(file);
		fo.write("ZIPDATA".getBytes());
		fo.close();
		UtilHttpConnection.postMultipart(ctx, base + "/up", params, null, null, null,
				"addrbook", "application/zip", file, "backup", null, 0, cb, false);
		String r = reply();
		// Each part is expected as its name header, a blank line, the content and CRLF. The file
		// part carries the file's name and the given type.
		assertTrue(r, r.startsWith("render[backup] POST null multipart/form-data; boundary="));
		assertTrue(r, r.contains("name=\"method\"\r\n\r\nuploadContacts\r\n"));
		assertTrue(r, r.contains("name=\"addrbook\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/zip\r\n\r\nZIPDATA\r\n"));

		// This call uses the stream form instead: field picture, file name t1 and no type given,
		// so application/octet-stream is expected.
		UtilHttpConnection.postMultipart(ctx, base + "/up", params, "picture", "t1",
				new ByteArrayInputStream("JPEG".getBytes()), null, null, null, "upload_avatar", null, 0, cb, false);
		r = reply();
		assertTrue(r, r.contains("name=\"picture\"; filename=\"t1\"\r\nContent-Type: application/octet-stream\r\n\r\nJPEG\r\n"));
		assertTrue(r, r.contains("name=\"method\"\r\n\r\nuploadContacts\r\n"));
	}

	@Test
	public void refusedConnectionAndHttpErrorGoToErrorCallback() throws Exception {
		// A port that was bound and then closed, so connecting to it is refused.
		ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int closed = s.getLocalPort();
		s.close();
		UtilHttpConnection.get(ctx, "http://127.0.0.1:" + closed + "/x", null, "k", null, 0, cb, false, false);
		String r = reply();
		assertTrue(r, r.startsWith("error ") && r.contains("refused"));

		UtilHttpConnection.get(ctx, base + "/fail", null, "k", null, 0, cb, false, false);
		// A 500 status goes to errorcallback as HTTP, code and reason phrase, not to render.
		assertEquals("error HTTP 500 Internal Server Error", reply());
	}
}
