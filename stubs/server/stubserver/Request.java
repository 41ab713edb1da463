/*
 * A request to the stand-in server (StubServer): host, path, and the parameters of the query,
 * of a form body and of a multipart body (text fields in params, file parts in files).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

	public final String host;
	public final String path;
	public final String method;
	/** The caller's address. */
	public final String remote;
	public final byte[] body;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	/** Multipart file parts by field name. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Multipart file names by field name. */
	public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
	private final HttpExchange exchange;

	Request(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		String h = exchange.getRequestHeaders().getFirst("Host");
		host = h == null ? "localhost" : h.replaceFirst(":\\d+$", "");
		path = exchange.getRequestURI().getPath();
		method = exchange.getRequestMethod();
		remote = exchange.getRemoteAddress().getAddress().getHostAddress();
		body = readAll(exchange.getRequestBody());
		parseForm(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		} else if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		}
	}

	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String otherwise) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? otherwise : v;
	}

	public int intParam(String name, int otherwise) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** True when the request is for this host and its path starts with the prefix. */
	public boolean is(String host, String pathPrefix) {
		return this.host.equalsIgnoreCase(host) && path.startsWith(pathPrefix);
	}

	public boolean json(Object value) throws IOException {
		return reply(200, "application/json; charset=utf-8", String.valueOf(value));
	}

	public boolean xml(String value) throws IOException {
		return reply(200, "text/xml; charset=utf-8", value);
	}

	/** Sends the caller on to location (302). */
	public boolean redirect(String location) throws IOException {
		exchange.getResponseHeaders().set("Location", location);
		return reply(302, "text/plain", location);
	}

	public boolean reply(int status, String type, String text) throws IOException {
		return reply(status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	public boolean reply(int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		return true;
	}

	private void parseForm(String form) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!name.find()) {
				continue;
			}
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (file.find()) {
				files.put(name.group(1), bytes);
				fileNames.put(name.group(1), file.group(1));
			} else {
				params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
