/*
 * Stands in for the "my stuff" service of each user (sso_id): favourites (api_mystuff_add_fav,
 * api_mystuff_remove_fav, api_mystuff_get_fav: {"data":{"items":[catalogue list items]}}, latest
 * first) and recently viewed (api_mystuff_get_recent: the titles with a saved position, latest
 * first, with duration_state_percent of the title's length and a thumbnail_screenshot; b_logic is
 * taken as is, the stand-in's catalogue being one business line), and for the player's keep-state
 * service (http://playlist.example/services/keepstate/keepstate.php, action=getstate|setstate:
 * {"states":{"state":[{content_id, duration}]}}, empty when nothing is saved), whose saved positions
 * make the recently viewed list. Both start from data/mystuff.json and live in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyStuffService implements StubServer.Service {

	private final CatalogueService catalogue;
	/** Favourite content ids per sso_id, latest first. */
	private final Map<String, List<String>> favourites = new HashMap<String, List<String>>();
	/** Saved positions (ms) by content id per sso_id, latest first. */
	private final Map<String, LinkedHashMap<String, String>> states = new HashMap<String, LinkedHashMap<String, String>>();

	MyStuffService(CatalogueService catalogue) throws Exception {
		this.catalogue = catalogue;
		JSONObject users = new JSONObject(StubServer.data("mystuff.json"));
		for (Iterator<String> i = users.keys(); i.hasNext();) {
			String user = i.next();
			JSONArray fav = users.getJSONObject(user).getJSONArray("fav");
			for (int f = 0; f < fav.length(); f++) {
				favourites(user).add(fav.getString(f));
			}
			JSONArray recent = users.getJSONObject(user).getJSONArray("recent");
			for (int s = 0; s < recent.length(); s++) {
				states(user).put(recent.getJSONObject(s).getString("content_id"), recent.getJSONObject(s).getString("duration"));
			}
		}
	}

	@Override
	public synchronized boolean handle(Request r) throws Exception {
		boolean keepstate = r.is("playlist.example", "/services/keepstate/keepstate.php");
		if (!keepstate && !r.is("localhost", "/api/mystuff_")) {
			return false;
		}
		String user = r.param("sso_id", "");
		String id = r.param("content_id", "");
		if (user.isEmpty() || user.equals("null")) {
			return r.reply(400, "text/plain", "no sso_id");
		}
		if (keepstate) {
			JSONArray state = new JSONArray();
			if ("setstate".equals(r.param("action"))) {
				states(user).remove(id);
				LinkedHashMap<String, String> later = new LinkedHashMap<String, String>(states(user));
				states(user).clear();
				states(user).put(id, r.param("duration", "0"));
				states(user).putAll(later);
			} else if (!"getstate".equals(r.param("action"))) {
				return r.reply(400, "text/plain", "unknown action " + r.param("action"));
			}
			if (states(user).containsKey(id)) {
				state.put(new JSONObject().put("content_id", id).put("duration", states(user).get(id)));
			}
			return r.json(new JSONObject().put("states", new JSONObject().put("state", state)));
		}
		JSONArray items = new JSONArray();
		if (r.path.equals("/api/mystuff_get_recent")) {
			List<JSONObject> seen = new ArrayList<JSONObject>();
			for (Map.Entry<String, String> e : states(user).entrySet()) {
				JSONObject t = catalogue.titleOf(e.getKey());
				if (t != null && !seen.contains(t)) {
					seen.add(t);
					long length = catalogue.data.getJSONObject("length").getLong(t.getString("content_type"));
					items.put(catalogue.listItem(t).put("duration_state_percent", String.valueOf(Math.min(100, Long.parseLong(e.getValue()) / 10 / length)))
							.put("thumbnail_screenshot", "http://images.example/file.php?size=320x180&image=" + t.getString("thumbnail")));
				}
			}
			return r.json(new JSONObject().put("data", new JSONObject().put("items", items)));
		}
		if (r.path.equals("/api/mystuff_add_fav") || r.path.equals("/api/mystuff_remove_fav")) {
			if (catalogue.titleOf(id) == null) {
				return r.reply(404, "text/plain", "unknown content_id " + id);
			}
			favourites(user).remove(id);
			if (r.path.equals("/api/mystuff_add_fav")) {
				favourites(user).add(0, id);
			}
		} else if (!r.path.equals("/api/mystuff_get_fav")) {
			return false;
		}
		for (String fav : favourites(user)) {
			items.put(catalogue.listItem(catalogue.titleOf(fav)));
		}
		return r.json(new JSONObject().put("data", new JSONObject().put("items", items)));
	}

	private List<String> favourites(String user) {
		if (!favourites.containsKey(user)) {
			favourites.put(user, new ArrayList<String>());
		}
		return favourites.get(user);
	}

	private LinkedHashMap<String, String> states(String user) {
		if (!states.containsKey(user)) {
			states.put(user, new LinkedHashMap<String, String>());
		}
		return states.get(user);
	}
}
