/*
 * Stands in for the catalogue: data/catalogue.json holds the titles, each in one zone (ondemand,
 * cinema, freezone, alacarte) and one category (a section), with a content type, a genre id and
 * tags. It answers, from those titles and the request:
 * - section lists {"response":{"data":{"section":[{title, category, total, items:{item:[..limit]}}]}}}
 *   of a zone: api_ondemand (method=getlist), api_cinemalist, api_freelist, api_alacart (with
 *   more_api), api_slim_home (with name and API, the section's paged list);
 * - paged lists {"response":{"data":{"total","items":{"item":[..]}}}} of the titles of a category
 *   (or content type or tag; "all" for any), genre (sub) and type, from offset, at most limit:
 *   api_search and the landing list (api-movie.example/wrap_landing/main/getlist) over every zone
 *   but a la carte, api_cinemalist_category, api_freelist_category, the a la carte list
 *   (mstage.portal.example/.../alacarte/getlist);
 * - search (api_ondemand method=search_all): the titles whose name holds the word, in every zone;
 * - hilights (api_hilight): the titles tagged with the category asked for;
 * - genre lists: api_ondemand_categorylist and categorylist.php (name=alacarte) group the genres in
 *   use by content type {"data":{"item":[{name, categories:{category:[{id, title, api}]}}]}};
 * - the info APIs (api_movie_info, api_feature_detail, api_serieinfo, api_getep, api_getep_anime,
 *   api_freezoneinfo; method=getinfo): looks the content_id up among the titles and their episodes
 *   and answers {"content":{"entry":{...},"suggestion":{"item":[...]}}}. A title's entry holds its
 *   fields, its episodes as anime_episode.item, or, without episodes, its own stream item as
 *   full_movie.item and as its one episode. An episode's entry holds that episode and its stream
 *   (an embedded page or none). Unknown ids get 404.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogueService implements StubServer.Service {

	private static final List<String> INFO = Arrays.asList("/api/movie_info", "/api/feature_detail", "/api/serieinfo",
			"/api/getep", "/api/getep_anime", "/api/freezoneinfo");
	private static final String[] PLAY_KEYS = { "title", "thumbnail", "product_id", "project_id", "scope", "content_type", "lifestyle" };

	private static final String SEARCH = "http://localhost/api/search?";
	private static final String ALACARTE = "http://mstage.portal.example/api-movie/wrap_api3/mod/alacarte/getlist?method=getlist&";

	final JSONArray titles;
	final JSONObject data;

	CatalogueService() throws Exception {
		data = new JSONObject(StubServer.data("catalogue.json"));
		titles = data.getJSONArray("titles");
		for (int i = 0; i < titles.length(); i++) {
			JSONObject t = titles.getJSONObject(i);
			String type = t.getString("content_type");
			String[][] defaults = { { "hd", "" }, { "badge", "" }, { "selling_alacarte", t.getString("zone").equals("alacarte") ? "1" : "0" },
					{ "product_id", "p" + t.getString("id") }, { "project_id", "pj_" + type }, { "scope", type }, { "lifestyle", type } };
			for (String[] d : defaults) {
				t.put(d[0], t.optString(d[0], d[1]));
			}
		}
	}

	@Override
	public boolean handle(Request r) throws Exception {
		if (r.is("mstage.portal.example", "/api-movie/wrap_api3/mod/alacarte/getlist")) {
			return page(r, "alacarte");
		}
		if (r.is("api-movie.example", "/wrap_landing/main/getlist")) {
			return page(r, "");
		}
		if (r.is("api-movie.portal.example", "/wrap_api2/categorylist.php")) {
			return genres(r, r.param("name", ""), ALACARTE);
		}
		if (!r.host.equalsIgnoreCase("localhost")) {
			return false;
		}
		switch (r.path) {
		case "/api/ondemand":
			if ("search_all".equals(r.param("method"))) {
				List<JSONObject> found = select(null, "", "", "", r.param("search", "").toLowerCase());
				return r.json(response(new JSONObject().put("section", items(found, 0, found.size()))));
			}
			return "getlist".equals(r.param("method")) ? sections(r, "ondemand") : r.reply(400, "text/plain", "unknown method " + r.param("method"));
		case "/api/slim_home":
			return sections(r, "ondemand");
		case "/api/cinemalist":
			return sections(r, "cinema");
		case "/api/freelist":
			return sections(r, "freezone");
		case "/api/alacart":
			return sections(r, "alacarte");
		case "/api/search":
			return page(r, "");
		case "/api/cinemalist_category":
			return page(r, "cinema");
		case "/api/freelist_category":
			return page(r, "freezone");
		case "/api/hilight":
			List<JSONObject> hilights = select(null, r.param("category", ""), "", "", "");
			return r.json(response(items(hilights, 0, hilights.size())));
		case "/api/ondemand_categorylist":
			return genres(r, "", SEARCH);
		}
		if (!INFO.contains(r.path)) {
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
					JSONObject entry = new JSONObject(item.toString()).put("stream", episodes.getJSONObject(e).optString("stream"))
							.put("anime_episode", new JSONObject().put("item", item));
					return reply(r, entry, suggestion(t));
				}
			}
		}
		return r.reply(404, "text/plain", "unknown content_id " + id);
	}

	private boolean reply(Request r, JSONObject entry, JSONObject suggestion) throws Exception {
		return r.json(new JSONObject().put("content", new JSONObject().put("entry", entry).put("suggestion", suggestion)));
	}

	/** {"response":{"data":data}} */
	private static JSONObject response(JSONObject data) throws Exception {
		return new JSONObject().put("response", new JSONObject().put("data", data));
	}

	/**
	 * The titles of the zone ("" every zone but a la carte, null every zone) whose category, content
	 * type or a tag is category, of that type and genre (each "" or "all" for any), whose name holds
	 * word.
	 */
	private List<JSONObject> select(String zone, String category, String type, String genre, String word) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < titles.length(); i++) {
			JSONObject t = titles.getJSONObject(i);
			String z = t.getString("zone");
			JSONArray tags = t.optJSONArray("tags");
			if ((zone == null || zone.equals(z) || zone.isEmpty() && !z.equals("alacarte"))
					&& (any(category) || category.equals(t.getString("category")) || category.equals(t.getString("content_type"))
							|| tags != null && tags.toString().contains("\"" + category + "\""))
					&& (any(type) || type.equals(t.getString("content_type"))) && (any(genre) || genre.equals(t.getString("genre")))
					&& t.getString("title").toLowerCase().contains(word)) {
				found.add(t);
			}
		}
		return found;
	}

	private static boolean any(String filter) {
		return filter.isEmpty() || filter.equals("all");
	}

	/** {"total", "items":{"item":[at most limit titles from offset]}} */
	private JSONObject items(List<JSONObject> found, int offset, int limit) throws Exception {
		JSONArray item = new JSONArray();
		for (int i = Math.max(offset, 0); i < found.size() && i < offset + limit; i++) {
			item.put(listItem(found.get(i)));
		}
		return new JSONObject().put("total", String.valueOf(found.size())).put("items", new JSONObject().put("item", item));
	}

	/** A paged list of the zone's titles of the category, type and genre (sub) asked for. */
	private boolean page(Request r, String zone) throws Exception {
		List<JSONObject> found = select(zone, r.param("category", ""), r.param("type", ""), r.param("sub", ""), "");
		return r.json(response(items(found, r.intParam("offset", 0), r.intParam("limit", 10))));
	}

	/** One section per category of the zone, in the order of the titles, with its first titles. */
	private boolean sections(Request r, String zone) throws Exception {
		List<String> categories = new ArrayList<String>();
		for (JSONObject t : select(zone, "", "", "", "")) {
			if (!categories.contains(t.getString("category"))) {
				categories.add(t.getString("category"));
			}
		}
		JSONArray sections = new JSONArray();
		for (String c : categories) {
			String name = data.getJSONObject("categories").optString(c, c);
			JSONObject section = items(select(zone, c, "", "", ""), 0, r.intParam("limit", 10)).put("category", c).put("title", name);
			if (r.path.equals("/api/alacart")) {
				section.put("more_api", ALACARTE + "category=" + c);
			} else if (r.path.equals("/api/slim_home")) {
				section.put("name", name).put("API", SEARCH + "category=" + c);
			}
			sections.put(section);
		}
		return r.json(response(new JSONObject().put("section", sections)));
	}

	/** The genre ids of the zone's titles of that content type, in order. */
	private TreeSet<String> genreIds(String zone, String type) throws Exception {
		TreeSet<String> ids = new TreeSet<String>();
		for (JSONObject t : select(zone, "", type, "", "")) {
			ids.add(t.getString("genre"));
		}
		return ids;
	}

	/** The genres of the zone's titles by content type; each genre's api lists its titles at base. */
	private boolean genres(Request r, String zone, String base) throws Exception {
		JSONArray groups = new JSONArray();
		JSONObject types = data.getJSONObject("types");
		for (Iterator<String> i = types.keys(); i.hasNext();) {
			String type = i.next();
			JSONArray category = new JSONArray();
			for (String id : genreIds(zone, type)) {
				category.put(new JSONObject().put("id", id).put("title", data.getJSONObject("genres").getString(id))
						.put("api", base + (zone.equals("alacarte") ? "category=all&type=" : "category=") + type + "&sub=" + id));
			}
			if (category.length() > 0) {
				groups.put(new JSONObject().put("name", types.getString(type)).put("categories", new JSONObject().put("category", category)));
			}
		}
		return r.json(new JSONObject().put("data", new JSONObject().put("item", groups)));
	}

	/** The title of this id, or the title holding the episode of this id; null when none. */
	JSONObject titleOf(String id) throws Exception {
		for (int i = 0; i < titles.length(); i++) {
			JSONObject t = titles.getJSONObject(i);
			if (t.getString("id").equals(id) || t.has("episodes") && t.getJSONArray("episodes").toString().contains("\"id\":\"" + id + "\"")) {
				return t;
			}
		}
		return null;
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
