/*
 * Stands in for the package subscription and payment services the app asks after sign-in
 * (GetMenuActivity). The subscription check (http://localhost/api/checksub2, m_ssoid) answers
 * {"response":{"allow":"no"}}: no user has paid, and only a test can mark one subscribed
 * (subscribe). The payment service (http://localhost/api/payment_url, m_ssoid, m_accesstoken)
 * answers the address of the payment page of a user whose access token SsoService issued, else an
 * empty url; the page itself (http://localhost/payment) only names the package and the user.
 */
package stubserver;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SubscriptionService implements StubServer.Service {

	private final SsoService sso;
	private final Set<String> subscribed = ConcurrentHashMap.newKeySet();

	SubscriptionService(SsoService sso) {
		this.sso = sso;
	}

	/** Marks the user (uid) subscribed. Called by tests only. */
	public void subscribe(String uid) {
		subscribed.add(uid);
	}

	@Override
	public boolean handle(Request r) throws Exception {
		if (!r.host.equalsIgnoreCase("localhost")) {
			return false;
		}
		String uid = r.param("m_ssoid", "");
		switch (r.path) {
		case "/api/checksub2":
			return r.json(new JSONObject().put("response", new JSONObject().put("allow", subscribed.contains(uid) ? "yes" : "no")));
		case "/api/payment_url":
			SsoService.Token token = sso.tokens.get(r.param("m_accesstoken", ""));
			String url = token != null && token.uid.equals(uid) ? "http://localhost/payment?m_ssoid=" + uid : "";
			return r.json(new JSONObject().put("response", new JSONObject().put("url", url)));
		case "/payment":
			return r.reply(200, "text/html; charset=utf-8", "<html><body><h1>Subscribe</h1><p>Monthly package for user "
					+ uid.replaceAll("\\W", "") + ", device " + r.param("device", "").replaceAll("\\W", "") + "</p></body></html>");
		default:
			return false;
		}
	}
}
