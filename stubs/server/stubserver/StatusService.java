/*
 * Stands in for the status module of the in-house social network's feature service
 * (AlrovioAPIs.STATUS_API, module=status, method=setStatus): keeps each posted status (user_id,
 * msg, ref_id, title, link, thumbnail) in memory and answers it in the form StatusResultParser
 * reads: {"code":"200","description":"success","datas":{"data":{...}}}; no user or nothing to
 * post gets code 400.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StatusService implements StubServer.Service {

	/** Every status posted, oldest first. */
	public final List<JSONObject> statuses = new ArrayList<JSONObject>();

	@Override
	public boolean handle(Request r) throws Exception {
		if (!r.is("feature.service.example", "/sfeature/rest/") || !"status".equals(r.param("module"))) {
			return false;
		}
		if (!"setStatus".equals(r.param("method"))) {
			return r.json(new JSONObject().put("code", "400").put("description", "unknown method " + r.param("method")));
		}
		String user = r.param("user_id", "");
		if (user.isEmpty() || user.equals("null") || (r.param("msg", "").isEmpty() && r.param("link", "").isEmpty())) {
			return r.json(new JSONObject().put("code", "400").put("description", "user_id and msg or link required"));
		}
		JSONObject status = new JSONObject();
		synchronized (statuses) {
			status.put("status_id", String.valueOf(statuses.size() + 1));
			for (String k : new String[] { "user_id", "msg", "ref_id", "title", "link", "thumbnail" }) {
				status.put(k, r.param(k, ""));
			}
			status.put("created", String.valueOf(System.currentTimeMillis() / 1000));
			statuses.add(status);
		}
		return r.json(new JSONObject().put("code", "200").put("description", "success").put("datas", new JSONObject().put("data", status)));
	}
}
