/*
 * Stands in for the news services, answering from data/news.json: http://localhost/api/news
 * (method=getlist, category tv|movie, offset, limit) and http://localhost/api/review (method=getlist,
 * offset, limit: the reviews) give a page of that category's articles,
 * {"response":{"data":{"total":"n","items":{"item":[{"id","title","thumbnail"}]}}}};
 * http://localhost/api/news_info (method=getinfo, content_id) gives one article,
 * {"content":{"entry":{"id","title","description","thumbnail"}}}, an unknown one 404.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsService implements StubServer.Service {

	private final JSONArray news;

	NewsService() throws Exception {
		news = new JSONArray(StubServer.data("news.json"));
	}

	@Override
	public boolean handle(Request r) throws Exception {
		if (!r.host.equalsIgnoreCase("localhost") || !r.path.equals("/api/news") && !r.path.equals("/api/review") && !r.path.equals("/api/news_info")) {
			return false;
		}
		boolean info = r.path.equals("/api/news_info");
		if (!(info ? "getinfo" : "getlist").equals(r.param("method"))) {
			return r.reply(400, "text/plain", "unknown method " + r.param("method"));
		}
		if (info) {
			String id = r.param("content_id", "");
			for (int i = 0; i < news.length(); i++) {
				JSONObject n = news.getJSONObject(i);
				if (n.getString("id").equals(id)) {
					JSONObject entry = new JSONObject().put("id", id).put("title", n.getString("title"))
							.put("description", n.getString("description")).put("thumbnail", n.getString("thumbnail"));
					return r.json(new JSONObject().put("content", new JSONObject().put("entry", entry)));
				}
			}
			return r.reply(404, "text/plain", "unknown content_id " + id);
		}
		String category = r.path.equals("/api/review") ? "review" : r.param("category", "");
		int offset = r.intParam("offset", 0);
		int limit = r.intParam("limit", news.length());
		JSONArray item = new JSONArray();
		int total = 0;
		for (int i = 0; i < news.length(); i++) {
			JSONObject n = news.getJSONObject(i);
			if (n.getString("category").equals(category) && total++ >= offset && item.length() < limit) {
				item.put(new JSONObject().put("id", n.getString("id")).put("title", n.getString("title")).put("thumbnail", n.getString("thumbnail")));
			}
		}
		JSONObject data = new JSONObject().put("total", String.valueOf(total)).put("items", new JSONObject().put("item", item));
		return r.json(new JSONObject().put("response", new JSONObject().put("data", data)));
	}
}
