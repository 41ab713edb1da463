/*
 * Stands in for the catalogue's info APIs (api_movie_info, api_feature_detail, api_serieinfo,
 * api_getep, api_getep_anime, api_freezoneinfo; method=getinfo): looks the content_id up in
 * data/catalogue.json among the titles and their episodes and answers
 * {"content":{"entry":{...},"suggestion":{"item":[...]}}}. A title's entry holds its fields, its
 * episodes as anime_episode.item, or, without episodes, its own stream item as full_movie.item and
 * as its one episode. An episode's entry holds that episode. Unknown ids get 404.
 */
package stubserver;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogueService implements StubServer.Service {

	private static final List<String> INFO = Arrays.asList("/api/movie_info", "/api/feature_detail", "/api/serieinfo",
			"/api/getep", "/api/getep_anime", "/api/freezoneinfo");
	private static final String[] PLAY_KEYS = { "title", "thumbnail", "product_id", "project_id", "scope", "content_type", "lifestyle" };

	final JSONArray titles;

	CatalogueService() throws Exception {
		titles = new JSONObject(StubServer.data("catalogue.json")).getJSONArray("titles");
	}

	@Override
	public boolean handle(Request r) throws Exception {
		if (!r.host.equalsIgnoreCase("localhost") || !INFO.contains(r.path)) {
			return false;
		}
		if (!"getinfo".equals(r.param("method"))) {
			return r.reply(400, "text/plain", "unknown method " + r.param("method"));
		}
		String id = r.param("content_id", "");
		for (int i = 0; i < titles.length(); i++) {
			JSONObject t = titles.getJSONObject(i);
			JSONArray episodes = t.optJSONArray("episodes");
			if (t.getString("id").equals(id)) {
				JSONObject entry = listItem(t).put("description", t.optString("description")).put("stream", t.optString("stream"));
				JSONArray items = new JSONArray();
				if (episodes == null) {
					entry.put("full_movie", new JSONObject().put("item", playable(t, null)));
					items.put(playable(t, null));
				} else {
					for (int e = 0; e < episodes.length(); e++) {
						items.put(playable(t, episodes.getJSONObject(e)));
					}
				}
				entry.put("anime_episode", new JSONObject().put("item", items));
				return reply(r, entry, suggestion(t));
			}
			for (int e = 0; episodes != null && e < episodes.length(); e++) {
				if (episodes.getJSONObject(e).getString("id").equals(id)) {
					JSONObject item = playable(t, episodes.getJSONObject(e));
					JSONObject entry = new JSONObject(item.toString()).put("stream", "").put("anime_episode", new JSONObject().put("item", item));
					return reply(r, entry, suggestion(t));
				}
			}
		}
		return r.reply(404, "text/plain", "unknown content_id " + id);
	}

	private boolean reply(Request r, JSONObject entry, JSONObject suggestion) throws Exception {
		return r.json(new JSONObject().put("content", new JSONObject().put("entry", entry).put("suggestion", suggestion)));
	}

	/** A title as the lists show it: its plain fields, without description, stream and episodes. */
	JSONObject listItem(JSONObject t) throws Exception {
		JSONObject item = new JSONObject();
		for (Iterator<String> keys = t.keys(); keys.hasNext();) {
			String k = keys.next();
			if (!(t.get(k) instanceof JSONArray) && !k.equals("description") && !k.equals("stream")) {
				item.put(k, t.get(k));
			}
		}
		return item;
	}

	/** What the player streams: an episode (or the title itself), with the title's values where it has none. */
	private JSONObject playable(JSONObject t, JSONObject episode) throws Exception {
		JSONObject from = episode == null ? t : episode;
		JSONObject item = new JSONObject().put("id", from.getString("id")).put("content_id", from.getString("id"))
				.put("parent_id", episode == null ? "" : t.getString("id")).put("ref_id", from.optString("ref_id", from.getString("id")));
		for (String k : PLAY_KEYS) {
			item.put(k, from.optString(k, t.optString(k)));
		}
		return item;
	}

	/** The other titles of the same content type. */
	private JSONObject suggestion(JSONObject t) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < titles.length(); i++) {
			JSONObject other = titles.getJSONObject(i);
			if (other != t && other.optString("content_type").equals(t.optString("content_type"))) {
				items.put(listItem(other));
			}
		}
		return new JSONObject().put("item", items);
	}
}
