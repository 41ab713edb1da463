/*
 * Stands in for the package services, answering from data/packages.json: the geo check
 * (http://localhost/api/geo, method=getCountry) gives the country of the caller's address,
 * {"country_code":"th"}, "" when no network of the data holds it; http://localhost/api/home_package
 * (method=get_package, category allpackage|promotion|mypackage, m_ssoid) gives every package, those on
 * promotion, or those the user has paid for, {"content":{"entry":{"section":{"title","items":{"entry":[...]}}}}},
 * each with its payment page, http://localhost/package/pay?package_id=<id>, which names the package,
 * its price and whether the user (m_ssoid) has paid. Nothing here takes a payment: only test code marks
 * a package paid, with markPaid.
 */
package stubserver;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageService implements StubServer.Service {

	private final JSONObject data;
	private final Set<String> paid = ConcurrentHashMap.newKeySet();

	PackageService() throws Exception {
		data = new JSONObject(StubServer.data("packages.json"));
	}

	/** Marks the package paid by the user (uid). Called by tests only. */
	public void markPaid(String uid, String packageId) {
		paid.add(uid + "|" + packageId);
	}

	@Override
	public boolean handle(Request r) throws Exception {
		if (!r.host.equalsIgnoreCase("localhost")) {
			return false;
		}
		JSONArray packages = data.getJSONArray("packages");
		String uid = r.param("m_ssoid", "");
		if (r.path.equals("/api/geo")) {
			if (!"getCountry".equals(r.param("method"))) {
				return r.reply(400, "text/plain", "unknown method " + r.param("method"));
			}
			String country = "";
			JSONArray geo = data.getJSONArray("geo");
			for (int i = 0; i < geo.length() && country.isEmpty(); i++) {
				if (r.remote.startsWith(geo.getJSONObject(i).getString("prefix"))) {
					country = geo.getJSONObject(i).getString("country");
				}
			}
			return r.json(new JSONObject().put("country_code", country));
		}
		if (r.path.equals("/api/home_package")) {
			if (!"get_package".equals(r.param("method"))) {
				return r.reply(400, "text/plain", "unknown method " + r.param("method"));
			}
			String category = r.param("category", "");
			String title = category.equals("allpackage") ? "all packages" : category.equals("mypackage") ? "my package" : category;
			JSONArray entry = new JSONArray();
			for (int i = 0; i < packages.length(); i++) {
				JSONObject p = packages.getJSONObject(i);
				if (category.equals("allpackage") || category.equals("promotion") && p.getBoolean("promotion")
						|| category.equals("mypackage") && paid.contains(uid + "|" + p.getString("id"))) {
					entry.put(new JSONObject().put("id", p.getString("id")).put("title", p.getString("title")).put("thumbnail", p.getString("thumbnail"))
							.put("price", p.getString("price")).put("payment_url", "http://localhost/package/pay?package_id=" + p.getString("id")));
				}
			}
			JSONObject section = new JSONObject().put("title", title).put("items", new JSONObject().put("entry", entry));
			return r.json(new JSONObject().put("content", new JSONObject().put("entry", new JSONObject().put("section", section))));
		}
		if (r.path.equals("/package/pay")) {
			for (int i = 0; i < packages.length(); i++) {
				JSONObject p = packages.getJSONObject(i);
				if (p.getString("id").equals(r.param("package_id"))) {
					return r.reply(200, "text/html; charset=utf-8", "<html><body><h1>" + p.getString("title") + "</h1><p>" + p.getString("price")
							+ " baht a month for user " + uid.replaceAll("\\W", "") + ": " + (paid.contains(uid + "|" + p.getString("id")) ? "paid" : "not paid")
							+ "</p></body></html>");
				}
			}
			return r.reply(404, "text/plain", "unknown package " + r.param("package_id"));
		}
		return false;
	}
}
