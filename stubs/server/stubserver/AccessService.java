/*
 * Stands in for the remote access check at http://widget.example/accessblocking/rest/ that
 * access_blocking.util.Blocking calls (method=validate). It looks the app name up in
 * data/access.json: an unknown app is refused; an app older than the current version is told to
 * update, with a link to the new one; the current version or a newer one is let through.
 * The reply is the XML Blocking parses.
 */
package stubserver;

import org.json.JSONObject;

public class AccessService implements StubServer.Service {

	private final JSONObject apps;

	AccessService() throws Exception {
		apps = new JSONObject(StubServer.data("access.json")).getJSONObject("apps");
	}

	@Override
	public boolean handle(Request r) throws Exception {
		if (!r.is("widget.example", "/accessblocking/rest/") || !"validate".equals(r.param("method"))) {
			return false;
		}
		String name = r.param("appname", "");
		JSONObject app = apps.optJSONObject(name);
		if (app == null) {
			return r.xml(answer("404", "Unknown application: " + name, false, false,
					"<action>block</action><title>Access denied</title><button>" + item("Close", "close", "") + "</button>"));
		}
		String current = app.getString("current");
		if (compare(r.param("ver", ""), current) < 0) {
			String url = app.getString("url");
			return r.xml(answer("200", "Version " + current + " is out. Please update to go on.", false, true,
					"<action>update</action><title>Update</title><url>" + escape(url) + "</url>"
							+ "<button>" + item("Update", "link", url) + item("Close", "close", "") + "</button>"));
		}
		return r.xml(answer("200", "OK", true, false, null));
	}

	private static String answer(String code, String description, boolean allow, boolean update, String control) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><code>" + code + "</code><description>"
				+ escape(description) + "</description><update>" + update + "</update><allow>" + allow
				+ "</allow><credit></credit>" + (control == null ? "" : "<control>" + control + "</control>")
				+ "</response>";
	}

	private static String item(String caption, String type, String param) {
		return "<item><caption>" + caption + "</caption><type>" + type + "</type><param>" + escape(param)
				+ "</param></item>";
	}

	/** Compares dotted version numbers part by part; a part that is not a number counts as 0. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return Integer.parseInt(parts[i].trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
