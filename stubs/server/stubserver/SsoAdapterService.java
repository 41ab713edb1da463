/*
 * Stands in for the SSO adapter REST service the password screen calls (https://sso.example/rest/).
 * update_password_by_userid takes a token the app signs for that method, then changes the password
 * of the user in SsoService's list when the user id, the account (mobile or e-mail) and the old
 * password match, so signing in afterwards takes the new one. Passwords and token arrive
 * AES-encrypted with the key the app shares with the service. Replies {"code","description",
 * "display_msg"[,"data":{"status":"1"}]}.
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

	private final SsoService sso;

	SsoAdapterService(SsoService sso) {
		this.sso = sso;
	}

	@Override
	public boolean handle(Request r) throws Exception {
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

	private static JSONObject refusal(String code, String message) throws Exception {
		return new JSONObject().put("code", code).put("description", message).put("display_msg", message);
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
