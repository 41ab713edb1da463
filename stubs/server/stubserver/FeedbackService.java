/*
 * Stands in for the feedback service of the About dialog, named by the string api_feedback
 * (http://localhost/api/feedback): keeps each feedback (its form fields) and answers
 * {"code","description"}; one without a message is refused ("400").
 */
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedbackService implements StubServer.Service {

	public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	@Override
	public boolean handle(Request r) throws Exception {
		if (!r.is("localhost", "/api/feedback")) {
			return false;
		}
		if (r.param("message", "").trim().isEmpty()) {
			return r.json(new JSONObject().put("code", "400").put("description", "no message"));
		}
		feedback.add(new LinkedHashMap<String, String>(r.params));
		return r.json(new JSONObject().put("code", "200").put("description", "OK"));
	}
}
