/*
 * Stands in for the SSO adapter REST services: the password screen's (https://sso.example/rest/) and
 * the profile screen's (http://auth-adapter.example/rest/). update_password_by_userid takes a token the app signs for that method, then changes the password
 * of the user in SsoService's list when the user id, the account (mobile or e-mail) and the old
 * password match, so signing in afterwards takes the new one. Passwords and token arrive
 * AES-encrypted with the key the app shares with the service. Replies {"code","description",
 * "display_msg"[,"data":{"status":"1"}]}.
 * get_profile_by_access_token answers the profile of the access token's user ("data": display,
 * first_name, last_name, gender, email, mobile_contact, birthday); update_profile_by_userid changes
 * the fields sent on that user, who has to be the access token's. Both take a token signed for the
 * method, like the password change.
 */
package stubserver;

import com.alrovio.mobile.android.util.encryption.UtilAESEncryption;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SsoAdapterService implements StubServer.Service {

	private static final String METHOD = "update_password_by_userid";
	private static final String GET_PROFILE = "get_profile_by_access_token";
	private static final String UPDATE_PROFILE = "update_profile_by_userid";

	private final SsoService sso;

	SsoAdapterService(SsoService sso) {
		this.sso = sso;
	}

	@Override
	public boolean handle(Request r) throws Exception {
		if (r.is("auth-adapter.example", "/rest/")) {
			return profile(r);
		}
		if (!r.is("sso.example", "/rest/")) {
			return false;
		}
		if (!r.param("method", "").equals(METHOD)) {
			return r.json(refusal("400", "Unknown method " + r.param("method")));
		}
		// the token reads "<uid>|<method>|<time>"
		String[] token = String.valueOf(decrypt(r.param("token", ""))).split("\\|", -1);
		if (token.length != 3 || !token[1].equals(METHOD)) {
			return r.json(refusal("401", "Invalid token"));
		}
		String account = r.param("mobile", r.param("email", ""));
		String fresh = decrypt(r.param("new_password", ""));
		if (fresh == null || !sso.changePassword(r.param("userid", ""), account, decrypt(r.param("old_password", "")), fresh)) {
			return r.json(refusal("401", "The current password is wrong"));
		}
		return r.json(new JSONObject().put("code", "200").put("description", "OK")
				.put("data", new JSONObject().put("status", "1")));
	}

	private boolean profile(Request r) throws Exception {
		String method = r.param("method", "");
		if (!method.equals(GET_PROFILE) && !method.equals(UPDATE_PROFILE)) {
			return r.json(refusal("400", "Unknown method " + method));
		}
		String[] token = String.valueOf(decrypt(r.param("token", ""))).split("\\|", -1);
		if (token.length != 3 || !token[1].equals(method)) {
			return r.json(refusal("401", "Invalid token"));
		}
		SsoService.Token access = sso.tokens.get(r.param("access_token", ""));
		JSONObject user = access == null || access.expires < System.currentTimeMillis() / 1000 ? null : sso.user(access.uid);
		if (user == null || method.equals(UPDATE_PROFILE) && !access.uid.equals(r.param("userid"))) {
			return r.json(refusal("401", "Invalid access token"));
		}
		if (method.equals(UPDATE_PROFILE)) {
			for (String field : new String[] { "display_name", "first_name", "last_name", "gender", "birthday" }) {
				user.put(field, r.param(field, user.optString(field)));
			}
			user.put("mobile_contact", r.param("mobile_no", user.optString("mobile_contact")));
			return r.json(new JSONObject().put("code", "200").put("desc", "OK"));
		}
		String birthday = user.optString("birthday");
		return r.json(new JSONObject().put("code", "200").put("description", "OK").put("data", new JSONObject()
				.put("display", user.optString("display_name")).put("first_name", user.optString("first_name"))
				.put("last_name", user.optString("last_name")).put("gender", user.optString("gender"))
				.put("email", user.optString("email")).put("mobile_contact", user.optString("mobile_contact", user.optString("mobile")))
				.put("birthday", birthday.isEmpty() ? "0000-00-00" : birthday)));
	}

	private static JSONObject refusal(String code, String message) throws Exception {
		return new JSONObject().put("code", code).put("description", message).put("desc", message).put("display_msg", message);
	}

	// the query turns a '+' of the Base64 text into a space
	private static String decrypt(String base64) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(UtilAESEncryption.SECRET_KEY.getBytes("UTF-8"), "AES"),
					new IvParameterSpec(UtilAESEncryption.IV.getBytes("UTF-8")));
			return new String(cipher.doFinal(Base64.getDecoder().decode(base64.replace(' ', '+'))), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
