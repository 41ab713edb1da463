/*
 * Stands in for the subscription service's pay-per-title view report
 * (http://api.example/services/subscription/alacarteStartView): records each view
 * (sso_id, content_id) and answers whether that user has bought that title. Nothing here buys:
 * only test code marks a purchase, with markPaid.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class AlacarteService implements StubServer.Service {

	/** Each view reported, as "sso_id|content_id". */
	public final List<String> views = new ArrayList<String>();
	private final Set<String> paid = new HashSet<String>();

	public synchronized void markPaid(String ssoId, String contentId) {
		paid.add(ssoId + "|" + contentId);
	}

	@Override
	public boolean handle(Request r) throws Exception {
		if (!r.is("api.example", "/services/subscription/alacarteStartView")) {
			return false;
		}
		String view = r.param("sso_id", "") + "|" + r.param("content_id", "");
		boolean bought;
		synchronized (this) {
			views.add(view);
			bought = paid.contains(view);
		}
		return r.json(new JSONObject().put("code", "200").put("sso_id", r.param("sso_id", ""))
				.put("content_id", r.param("content_id", "")).put("paid", String.valueOf(bought)));
	}
}
