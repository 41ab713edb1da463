/*
 * Stands in for the subscription service's pay-per-title view report
 * (http://api.example/services/subscription/alacarteStartView): records each view
 * (sso_id, content_id) and answers whether that user has bought that title; and for the list of
 * the titles a user (m_ssoid) has bought (api_alacartmy, method=get_package, category=myalacarte):
 * {"content":{"entry":{"section":{"title","items":{"entry":[catalogue items, thumbnail a full URL]}}}}}.
 * Nothing here buys: only test code marks a purchase, with markPaid. The stream provider
 * (StreamingService) asks mayWatch before it hands out a stream.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlacarteService implements StubServer.Service {

	/** Each view reported, as "sso_id|content_id". */
	public final List<String> views = new ArrayList<String>();
	private final Set<String> paid = new HashSet<String>();
	private final CatalogueService catalogue;

	AlacarteService(CatalogueService catalogue) {
		this.catalogue = catalogue;
	}

	public synchronized void markPaid(String ssoId, String contentId) {
		paid.add(ssoId + "|" + contentId);
	}

	/** Whether the user may watch the title: it is not sold a la carte, or the user bought it. */
	public synchronized boolean mayWatch(String ssoId, String contentId) throws Exception {
		for (int i = 0; i < catalogue.titles.length(); i++) {
			JSONObject t = catalogue.titles.getJSONObject(i);
			if (t.getString("id").equals(contentId) && t.getString("selling_alacarte").equals("1")) {
				return paid.contains(ssoId + "|" + contentId);
			}
		}
		return true;
	}

	@Override
	public boolean handle(Request r) throws Exception {
		if (r.is("localhost", "/api/alacartmy")) {
			if (!"get_package".equals(r.param("method")) || !"myalacarte".equals(r.param("category"))) {
				return r.reply(400, "text/plain", "unknown method " + r.param("method") + " or category " + r.param("category"));
			}
			JSONArray entry = new JSONArray();
			for (int i = 0; i < catalogue.titles.length(); i++) {
				JSONObject t = catalogue.titles.getJSONObject(i);
				synchronized (this) {
					if (paid.contains(r.param("m_ssoid", "") + "|" + t.getString("id"))) {
						entry.put(catalogue.listItem(t).put("thumbnail", "http://images.example/file.php?size=280x400&image=" + t.getString("thumbnail")));
					}
				}
			}
			return r.json(new JSONObject().put("content", new JSONObject().put("entry", new JSONObject().put("section",
					new JSONObject().put("title", "My A la carte").put("items", new JSONObject().put("entry", entry))))));
		}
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
