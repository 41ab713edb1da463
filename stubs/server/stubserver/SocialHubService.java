/*
 * Stands in for the social hub REST service (http://profile.service.example/socialhub/rest/), which
 * tells whether a user has connected a social network: user_id and service (facebook, twitter) give
 * {"code":"200","data":"true"|"false","description"}, from the connections of data/socialhub.json;
 * another service or no user is refused ("400").
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialHubService implements StubServer.Service {

	private final JSONObject connections;

	public SocialHubService() throws Exception {
		connections = new JSONObject(StubServer.data("socialhub.json"));
	}

	@Override
	public boolean handle(Request r) throws Exception {
		if (!r.is("profile.service.example", "/socialhub/rest/")) {
			return false;
		}
		String service = r.param("service", "");
		if (r.param("user_id", "").isEmpty() || !service.equals("facebook") && !service.equals("twitter")) {
			return r.json(new JSONObject().put("code", "400").put("description", "A user and a service (facebook, twitter) are needed"));
		}
		JSONArray networks = connections.optJSONArray(r.param("user_id"));
		boolean connected = false;
		for (int i = 0; networks != null && i < networks.length(); i++) {
			connected |= networks.getString(i).equals(service);
		}
		return r.json(new JSONObject().put("code", "200").put("data", String.valueOf(connected)).put("description", "OK"));
	}
}
