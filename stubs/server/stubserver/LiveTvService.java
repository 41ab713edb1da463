/*
 * Stands in for the live TV services, answering from data/livetv.json: http://localhost/api/livetv
 * (method=getlist, category: a menu id, "0" for every channel; offset, limit) gives the category menu
 * and that category's channels, {"response":{"menu":{"item":[...]},"data":{"total":n,"contents":{"entry":[...]}}}};
 * http://localhost/api/livetv_info (method=getinfo, content_id) gives the channel,
 * {"content":{"entry":{"detail","channel_title","stream":{...},"stream_id","link"}}}, without "stream"
 * for a channel that has none (its page, http://localhost/livetv/<content_id>, is then the link).
 * An unknown channel gets 404.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveTvService implements StubServer.Service {

	private final JSONObject data;

	LiveTvService() throws Exception {
		data = new JSONObject(StubServer.data("livetv.json"));
	}

	@Override
	public boolean handle(Request r) throws Exception {
		if (!r.host.equalsIgnoreCase("localhost") || !r.path.equals("/api/livetv") && !r.path.equals("/api/livetv_info") && !r.path.startsWith("/livetv/")) {
			return false;
		}
		JSONArray channels = data.getJSONArray("channels");
		if (r.path.equals("/api/livetv")) {
			if (!"getlist".equals(r.param("method"))) {
				return r.reply(400, "text/plain", "unknown method " + r.param("method"));
			}
			String category = r.param("category", "0");
			int offset = r.intParam("offset", 0);
			int limit = r.intParam("limit", channels.length());
			JSONArray entry = new JSONArray();
			int total = 0;
			for (int i = 0; i < channels.length(); i++) {
				JSONObject c = channels.getJSONObject(i);
				if (category.equals("0") || category.equals(c.getString("category"))) {
					if (total++ >= offset && entry.length() < limit) {
						entry.put(new JSONObject().put("content_id", c.getString("content_id")).put("id", c.getString("content_id"))
								.put("channel_name", c.getString("channel_name")).put("thumbnail_app", c.getString("thumbnail_app")));
					}
				}
			}
			JSONObject response = new JSONObject().put("menu", new JSONObject().put("item", data.getJSONArray("menu")))
					.put("data", new JSONObject().put("total", total).put("contents", new JSONObject().put("entry", entry)));
			return r.json(new JSONObject().put("response", response));
		}
		String id = r.path.startsWith("/livetv/") ? r.path.substring("/livetv/".length()) : r.param("content_id", "");
		for (int i = 0; i < channels.length(); i++) {
			JSONObject c = channels.getJSONObject(i);
			if (!c.getString("content_id").equals(id)) {
				continue;
			}
			if (r.path.startsWith("/livetv/")) {
				return r.reply(200, "text/html; charset=utf-8", "<html><body><h1>" + c.getString("channel_name") + "</h1>" + c.getString("detail") + "</body></html>");
			}
			if (!"getinfo".equals(r.param("method"))) {
				return r.reply(400, "text/plain", "unknown method " + r.param("method"));
			}
			JSONObject entry = new JSONObject().put("detail", c.getString("detail")).put("channel_title", c.getString("channel_name"))
					.put("stream_id", id).put("link", "http://localhost/livetv/" + id);
			if (c.has("stream")) {
				entry.put("stream", c.getJSONObject("stream"));
			}
			return r.json(new JSONObject().put("content", new JSONObject().put("entry", entry)));
		}
		return r.reply(404, "text/plain", "unknown channel " + id);
	}
}
