/*
 * Stands in for the sign-in services: the SSO account proxy (https://accounts.example/api/proxyAPI.php),
 * the profile service (http://profile.platform.example/me, also https://userinfo.example/me) and the
 * time service (http://widget.service.example/time/getTime.php). Users are held in memory, seeded from
 * data/users.json; signing in checks the account (e-mail or mobile) and password and issues an access
 * token that lasts an hour; a known token, even expired, can be refreshed.
 */
package stubserver;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SsoService implements StubServer.Service {

	private static final long LIFETIME = 3600;

	public static class Token {
		public final String uid;
		public long expires;

		Token(String uid, long expires) {
			this.uid = uid;
			this.expires = expires;
		}
	}

	private final List<JSONObject> users = new ArrayList<JSONObject>();
	/** Issued access tokens. */
	public final Map<String, Token> tokens = new ConcurrentHashMap<String, Token>();

	public SsoService() throws Exception {
		JSONArray seed = new JSONArray(StubServer.data("users.json"));
		for (int i = 0; i < seed.length(); i++) {
			users.add(seed.getJSONObject(i));
		}
	}

	/** A new access token of the user, valid until expires (unix seconds). */
	public String issue(String uid, long expires) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, new Token(uid, expires));
		return token;
	}

	@Override
	public boolean handle(Request r) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		if (r.is("widget.service.example", "/time/getTime.php")) {
			// no operator header reaches this stand-in, so the caller's number is unknown
			return r.json(new JSONObject().put("msisdn", "").put("millisecond", String.valueOf(System.currentTimeMillis())));
		}
		Token token = tokens.get(r.param("access_token", ""));
		if (r.is("profile.platform.example", "/me") || r.is("userinfo.example", "/me")) {
			if (token == null || token.expires < now) {
				return r.json(new JSONObject().put("error", new JSONObject().put("message", "Invalid access token")));
			}
			JSONObject me = new JSONObject(user(token.uid).toString());
			me.remove("password");
			me.put("mobile", new JSONArray().put(me.getString("mobile")));
			return r.json(me);
		}
		if (!r.is("accounts.example", "/api/proxyAPI.php")) {
			return false;
		}
		String method = r.param("method", "");
		JSONObject data = new JSONObject();
		switch (method) {
		case "loginAll":
		case "login":
		case "loginMobile":
			JSONObject user = account(r.param("account", ""), password(r.param("password", "")));
			if (user == null) {
				data.put("error", new JSONObject().put("message", "Invalid account or password"));
			} else {
				data.put("access_token", issue(user.getString("uid"), now + LIFETIME));
				data.put("verify_status", user.getString("verify_status"));
				data.put("expires", String.valueOf(now + LIFETIME));
			}
			break;
		case "validAccessToken":
			// "1": a token this service issued, which reAccessToken can renew
			data.put("status", token == null ? "0" : "1");
			break;
		case "reAccessToken":
		case "migrateUser":
		case "pushUser":
		case "resetPushUser":
			if (token == null) {
				data.put("error", new JSONObject().put("message", "Invalid access token"));
				break;
			}
			if (method.equals("reAccessToken")) {
				token.expires = now + LIFETIME;
				data.put("access_token", r.param("access_token")).put("expires", String.valueOf(token.expires));
			}
			data.put("uid", token.uid);
			break;
		default:
			return r.json(new JSONObject().put("rescode", "400").put("res_description", "Unknown method " + method));
		}
		return r.json(new JSONObject().put("rescode", "200").put("res_description", "OK").put("dataReturn", data));
	}

	/** Gives the user of this uid and account (e-mail or mobile) a new password, if the old one is theirs. */
	boolean changePassword(String uid, String account, String old, String fresh) throws Exception {
		JSONObject u = account(account, old);
		if (u == null || !u.optString("uid").equals(uid)) {
			return false;
		}
		u.put("password", fresh);
		return true;
	}

	private JSONObject user(String uid) {
		for (JSONObject u : users) {
			if (u.optString("uid").equals(uid)) {
				return u;
			}
		}
		return null;
	}

	// the user whose e-mail or mobile is the account and whose password matches
	private JSONObject account(String account, String password) {
		for (JSONObject u : users) {
			if ((u.optString("email").equalsIgnoreCase(account) || u.optString("mobile").equals(account))
					&& u.optString("password").equals(password)) {
				return u;
			}
		}
		return null;
	}

	// the client sends Base64 of its URL-encoded password, unescaped: a '+' arrives as a space
	private static String password(String base64) {
		try {
			return URLDecoder.decode(new String(Base64.getDecoder().decode(base64.replace(' ', '+')), "UTF-8"), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
