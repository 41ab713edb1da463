/*
 * Stands in for the sign-in services: the SSO account proxy (https://accounts.example/api/proxyAPI.php),
 * the profile service (https://profile.platform.example/me, also https://userinfo.example/me) and the
 * time service (http://widget.service.example/time/getTime.php) and the SMS PIN service
 * (https://widgets-a.example/mapping_msisdn/rest.php). Users are held in memory, seeded from
 * data/users.json; signing in checks the account (e-mail or mobile) and password and issues an access
 * token that lasts an hour; a known token, even expired, can be refreshed. Signing up (register,
 * registerMobile, registerAll) checks the client's token (AES of "uid|method|time") and adds a user
 * whose e-mail or mobile is new; a forgotten password is sent, by record, to a known account's owner;
 * a PIN is "sent by SMS" by keeping it for the number until it is checked. It also serves the
 * library's sign-up and forgotten-password web pages (http://localhost/register/..., /password/forget),
 * whose forms go through the same logic.
 */
package stubserver;

import java.net.URLDecoder;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.alrovio.mobile.android.util.encryption.UtilAESEncryption;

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

	private final List<JSONObject> users = new CopyOnWriteArrayList<JSONObject>();
	/** Issued access tokens. */
	public final Map<String, Token> tokens = new ConcurrentHashMap<String, Token>();
	/** PINs sent by SMS and not yet checked, by mobile number. */
	public final Map<String, String> pins = new ConcurrentHashMap<String, String>();
	/** Users (uid) sent a way to set a new password. */
	public final List<String> resets = new CopyOnWriteArrayList<String>();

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
		if (r.is("widgets-a.example", "/mapping_msisdn/rest.php")) {
			String msisdn = r.param("msisdn", "");
			if (r.param("service", "").equals("request_pin") && msisdn.matches("\\d+")) {
				pins.put(msisdn, String.format("%04d", new Random().nextInt(10000)));
				return r.json(new JSONObject().put("code", "200").put("description", "A PIN has been sent by SMS to " + msisdn));
			}
			if (r.param("service", "").equals("validate_pin") && r.param("pin", "").equals(pins.get(msisdn))) {
				pins.remove(msisdn);
				return r.json(new JSONObject().put("code", "200").put("description", "OK"));
			}
			return r.json(new JSONObject().put("code", "400").put("description", "Wrong mobile number or PIN"));
		}
		if (r.is("localhost", "/register/") || r.is("localhost", "/password/forget")) {
			return page(r);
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
		case "register":
		case "registerMobile":
		case "registerAll":
			data = register(r, method);
			break;
		case "forgotPasswordAll":
			data = forgot(r.param("account", ""));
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

	public JSONObject user(String uid) {
		for (JSONObject u : users) {
			if (u.optString("uid").equals(uid)) {
				return u;
			}
		}
		return null;
	}

	// the user whose e-mail or mobile is the account and whose password matches
	private JSONObject account(String account, String password) {
		JSONObject u = find(account);
		return u != null && u.optString("password").equals(password) ? u : null;
	}

	private JSONObject find(String account) {
		for (JSONObject u : users) {
			if (!account.isEmpty() && (u.optString("email").equalsIgnoreCase(account) || u.optString("mobile").equals(account))) {
				return u;
			}
		}
		return null;
	}

	// a new user from the e-mail or mobile, password and display name sent
	private JSONObject register(Request r, String method) throws Exception {
		if (!token(r.param("token", "")).startsWith(r.param("uid", "") + "|" + method + "|")) {
			return new JSONObject().put("error", new JSONObject().put("message", "Invalid token"));
		}
		return signUp(r.param("email", ""), r.param("mobile", ""), password(r.param("password", "")), r.param("display_name", ""));
	}

	private synchronized JSONObject signUp(String email, String mobile, String password, String name) throws Exception {
		String error = null;
		if (email.isEmpty() && mobile.isEmpty() || password == null || password.isEmpty()) {
			error = "An e-mail or mobile number and a password are needed";
		} else if (find(email) != null || find(mobile) != null) {
			error = "This account is already registered";
		}
		if (error != null) {
			return new JSONObject().put("error", new JSONObject().put("message", error));
		}
		JSONObject user = new JSONObject().put("uid", String.valueOf(1001 + users.size())).put("email", email)
				.put("mobile", mobile).put("password", password).put("display_name", name.isEmpty() ? email + mobile : name)
				.put("gender", "").put("birthday", "").put("emp_id", "").put("verify_status", "0");
		users.add(user);
		return new JSONObject().put("uid", user.getString("uid"));
	}

	// a forgotten password: the link to set a new one goes, by record, to the account's owner
	private JSONObject forgot(String account) throws Exception {
		JSONObject owner = find(account);
		if (owner == null) {
			return new JSONObject().put("error", new JSONObject().put("message", "No account with this e-mail or mobile number"));
		}
		resets.add(owner.getString("uid"));
		return new JSONObject().put("message", "A link to set a new password has been sent to " + account);
	}

	// the sign-up pages (/register/email, /register/mobile, /register/truecard) and the forgotten-password
	// page (/password/forget) that the login library shows in its web view: a plain form, posted back to
	// its own address; a sign-up goes on to a register_success address, a mistake shows on the form
	private boolean page(Request r) throws Exception {
		String kind = r.path.substring(r.path.lastIndexOf('/') + 1);
		List<String> fields = Map.of("email", List.of("display_name", "email", "password"), "mobile", List.of("display_name", "mobile", "password"),
				"truecard", List.of("display_name", "email", "mobile", "password"), "forget", List.of("account")).get(kind);
		if (fields == null) {
			return r.reply(404, "text/plain", "no such page");
		}
		String message = "";
		if (r.method.equals("POST")) {
			JSONObject reply = kind.equals("forget") ? forgot(r.param("account", ""))
					: signUp(r.param("email", ""), r.param("mobile", ""), r.param("password", ""), r.param("display_name", ""));
			if (reply.has("error")) {
				message = reply.getJSONObject("error").getString("message");
			} else if (kind.equals("forget")) {
				message = reply.getString("message");
			} else {
				return r.redirect("http://localhost/register/register_success?uid=" + reply.getString("uid"));
			}
		}
		StringBuilder html = new StringBuilder("<html><head><title>").append(kind.equals("forget") ? "Forgot password" : "Sign up")
				.append("</title></head><body><p>").append(escape(message)).append("</p><form method=\"post\">");
		for (String field : fields) {
			boolean secret = field.equals("password");
			html.append("<p>").append(field).append(" <input name=\"").append(field).append("\" type=\"").append(secret ? "password" : "text")
					.append("\" value=\"").append(secret ? "" : escape(r.param(field, ""))).append("\"></p>");
		}
		return r.reply(200, "text/html; charset=utf-8", html.append("<input type=\"submit\"></form></body></html>").toString());
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// the text of the client's AES token, "" when it is not one
	private static String token(String token) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(UtilAESEncryption.SECRET_KEY.getBytes("UTF-8"), "AES"),
					new IvParameterSpec(UtilAESEncryption.IV.getBytes("UTF-8")));
			return new String(cipher.doFinal(Base64.getDecoder().decode(token)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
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
