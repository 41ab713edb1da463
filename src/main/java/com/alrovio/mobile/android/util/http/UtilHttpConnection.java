/*
 * Runs each request on its own new thread. get sends the parameters either as a query string or as
 * a form-encoded POST body; postMultipart writes a multipart body by hand. Both then pass through
 * read and reply. read turns any status of 400 or more into an exception, so error statuses reach
 * errorcallback along with network faults, and only a readable body reaches rendercallback. open
 * gives every connection 30 second connect and read timeouts.
 */
package com.alrovio.mobile.android.util.http;

import android.content.Context;

import com.alrovio.mobile.android.callback.ResponseCallback;
import com.alrovio.mobile.android.util.file.CacheObj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/*-----------------------------------------------------------------------------------------
 *@desc Asynchronous HTTP: the body goes to rendercallback(body, key) and a failure to
 *      errorcallback(message), both on the worker thread. Parameter values arrive
 *      URL-encoded by the callers. Every caller passes cacheTime 0: no reply is kept.
 *-----------------------------------------------------------------------------------------
 **/
public class UtilHttpConnection {

	private static final int TIMEOUT = 30000;

	public static void get(Context context, final String url, final HashMap<String, String> params,
			final String key, CacheObj cache, int cacheTime, final ResponseCallback callback,
			boolean flag, final boolean isPost) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				HttpURLConnection conn = null;
				try {
					String query = toQuery(params);
					if (isPost) {
						conn = open(url);
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = conn.getOutputStream();
						out.write(query.getBytes("UTF-8"));
						out.close();
					} else {
						conn = open(query.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + query);
					}
					body = read(conn);
				} catch (Exception e) {
					// Covers failures that happen before read gets to disconnect, such as a failed
					// write of the POST body.
					if (conn != null) conn.disconnect();
					callback.errorcallback(message(e));
					return;
				}
				reply(body, key, callback);
			}
		}).start();
	}

	// multipart/form-data POST: the text fields, then a stream part and/or a file part when named
	public static void postMultipart(Context context, final String url, final HashMap<String, String> params,
			final String streamField, final String streamFileName, final InputStream stream,
			final String fileField, final String fileContentType, final File file,
			final String key, CacheObj cache, int cacheTime, final ResponseCallback callback, boolean flag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body;
				HttpURLConnection conn = null;
				OutputStream out = null;
				try {
					// A boundary made for this request from the nanosecond clock in hex. Each part
					// opens with "--" plus the boundary, and the body ends with the boundary
					// followed by "--".
					String boundary = "----" + Long.toHexString(System.nanoTime());
					conn = open(url);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					out = conn.getOutputStream();
					if (params != null) {
						for (Map.Entry<String, String> e : params.entrySet()) {
							// A null value is sent as an empty field. Parts follow the HashMap's
							// iteration order, which is unspecified.
							out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
									+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
						}
					}
					if (streamField != null && stream != null) {
						part(out, boundary, streamField, streamFileName, "application/octet-stream", stream);
					}
					if (fileField != null && file != null) {
						// The file part takes its filename from the File and its content type from
						// the caller. part closes the FileInputStream it is given.
						part(out, boundary, fileField, file.getName(), fileContentType, new FileInputStream(file));
					}
					// Closing the output stream sends the whole body before read asks for the
					// response code.
					out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
					out.close();
					body = read(conn);
				} catch (Exception e) {
					// The body stream is closed quietly, so the exception passed to errorcallback
					// stays the original one.
					if (out != null) {
						try {
							out.close();
						} catch (Exception ignored) {
						}
					}
					if (conn != null) conn.disconnect();
					callback.errorcallback(message(e));
					return;
				}
				reply(body, key, callback);
			}
		}).start();
	}

	private static void part(OutputStream out, String boundary, String field, String fileName,
			String contentType, InputStream in) throws Exception {
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\""
				+ fileName + "\"\r\nContent-Type: " + contentType + "\r\n\r\n").getBytes("UTF-8"));
		// The input is closed even when copying fails, so each part releases the stream it was
		// handed.
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		// The CRLF ends the part's bytes, so the next boundary line starts on its own line.
		out.write("\r\n".getBytes("UTF-8"));
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	// a reply that the callback fails on is logged, not also reported as an error
	private static void reply(String body, String key, ResponseCallback callback) {
		try {
			callback.rendercallback(body, key);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	// reads the reply body; an HTTP error status is thrown as an exception carrying the status line
	private static String read(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		// For example, a 404 whose reason phrase is "Not Found" becomes the message "HTTP 404 Not
		// Found". Statuses below 400, including redirects left to the connection, go on to be
		// read.
		if (code >= 400) {
			conn.disconnect();
			throw new Exception("HTTP " + code + " " + conn.getResponseMessage());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		try {
			copy(in, body);
		} finally {
			in.close();
			conn.disconnect();
		}
		// All bytes are collected before decoding, so a UTF-8 character split across two buffer
		// reads still decodes correctly.
		return body.toString("UTF-8");
	}

	private static String toQuery(HashMap<String, String> params) {
		StringBuilder q = new StringBuilder();
		if (params == null) return "";
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (q.length() > 0) q.append('&');
			// For example, {a=1, b=null} gives "a=1&b=" or "b=&a=1", depending on the HashMap's
			// order.
			q.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		return q.toString();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		// Copies through an 8192-byte buffer until read returns -1 at end of stream, or 0.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
	}

	private static String message(Exception e) {
		// Some exceptions carry no message, such as a bare NullPointerException. toString then
		// still yields at least the class name.
		return e.getMessage() == null ? e.toString() : e.getMessage();
	}
}
