/*
 * Stands in for the address book backup named by the string api_upload_addr_book
 * (http://localhost/api/upload_addr_book): keeps, per user_id, the zip posted in the multipart
 * field "addrbook" and answers {"code","description"}; no user ("401") or no zip ("400") is refused.
 */
package stubserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AddressBookService implements StubServer.Service {

	/** The last zip of each user. */
	public final Map<String, byte[]> books = new ConcurrentHashMap<String, byte[]>();

	@Override
	public boolean handle(Request r) throws Exception {
		if (!r.is("localhost", "/api/upload_addr_book")) {
			return false;
		}
		JSONObject reply = new JSONObject();
		byte[] zip = r.files.get("addrbook");
		if (r.param("user_id", "").isEmpty()) {
			reply.put("code", "401").put("description", "no user");
		} else if (zip == null || zip.length == 0) {
			reply.put("code", "400").put("description", "no address book");
		} else {
			books.put(r.param("user_id"), zip);
			reply.put("code", "200").put("description", "OK");
		}
		return r.json(reply);
	}
}
