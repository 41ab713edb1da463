/*
 * Stands in for the upload server named by the string api_upload (http://localhost/upload/): the
 * post composer and the profile avatar post multipart forms to it. It keeps each upload it takes
 * and answers {"code","description","data":{"id"}}; code "200" is taken, any other a refusal:
 * no user ("401") or nothing to post, neither a message nor a file ("400").
 */
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadService implements StubServer.Service {

	/** One upload taken: its text fields and its file parts by field name. */
	public static class Upload {
		public final Map<String, String> params;
		public final Map<String, byte[]> files;

		Upload(Request r) {
			params = new LinkedHashMap<String, String>(r.params);
			files = new LinkedHashMap<String, byte[]>(r.files);
		}
	}

	public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());

	@Override
	public boolean handle(Request r) throws Exception {
		if (!r.is("localhost", "/upload/")) {
			return false;
		}
		JSONObject reply = new JSONObject();
		if (r.param("userid", "").isEmpty()) {
			reply.put("code", "401").put("description", "no user");
		} else if (r.files.isEmpty() && r.param("message", "").trim().isEmpty()) {
			reply.put("code", "400").put("description", "nothing to post");
		} else {
			uploads.add(new Upload(r));
			reply.put("code", "200").put("description", "OK")
					.put("data", new JSONObject().put("id", String.valueOf(uploads.size())));
		}
		return r.json(reply);
	}
}
