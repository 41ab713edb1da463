/*
 * Stands in for the home hub's services (NavigateHomeViewFragment), answering from data/home.json:
 * http://localhost/api/home_cinema (method=getlist, category hilight|ondemand|livetv, offset, limit)
 * gives that section's items, {"response":{"data":{"contents":{"total":n,"item":[...]}}}}, an
 * unknown category none; http://localhost/api/getgenre_movie and getgenre_anime (method=getlist) give
 * the genres of movies and of anime, {"response":{"data":{"items":{"item":[...]}}}}.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeService implements StubServer.Service {

	private final JSONObject data;

	HomeService() throws Exception {
		data = new JSONObject(StubServer.data("home.json"));
	}

	@Override
	public boolean handle(Request r) throws Exception {
		if (!r.host.equalsIgnoreCase("localhost") || !r.path.equals("/api/home_cinema") && !r.path.startsWith("/api/getgenre_")) {
			return false;
		}
		if (!"getlist".equals(r.param("method"))) {
			return r.reply(400, "text/plain", "unknown method " + r.param("method"));
		}
		if (r.path.startsWith("/api/getgenre_")) {
			JSONArray genres = data.getJSONObject("genres").optJSONArray(r.path.substring("/api/getgenre_".length()));
			if (genres == null) {
				return false;
			}
			return r.json(new JSONObject().put("response", new JSONObject().put("data", new JSONObject().put("items", new JSONObject().put("item", genres)))));
		}
		JSONArray all = data.getJSONObject("sections").optJSONArray(r.param("category", ""));
		all = all == null ? new JSONArray() : all;
		int offset = r.intParam("offset", 0);
		int limit = r.intParam("limit", all.length());
		JSONArray items = new JSONArray();
		for (int i = offset; i < all.length() && items.length() < limit; i++) {
			items.put(all.get(i));
		}
		JSONObject contents = new JSONObject().put("total", all.length()).put("item", items);
		return r.json(new JSONObject().put("response", new JSONObject().put("data", new JSONObject().put("contents", contents))));
	}
}
