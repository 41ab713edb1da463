/*
 * Stands in for the stream provider: its time service (get_time.php), the proxy stream
 * (proxy_stream/rest/) that StreamingGenerator and GenerateUrlStreaming ask for a content id, which
 * answers "<playlist page URL>|<subtitle>|<sound>", and that playlist page, whose line starting with
 * http is the stream. Content ids and streams: data/streams.json. An unknown content id gets 404;
 * a title sold a la carte gets 402 unless the user (sso_id) bought it (AlacarteService).
 */
package stubserver;

import org.json.JSONObject;

public class StreamingService implements StubServer.Service {

	private final JSONObject streams;
	private final AlacarteService alacarte;

	StreamingService(AlacarteService alacarte) throws Exception {
		streams = new JSONObject(StubServer.data("streams.json"));
		this.alacarte = alacarte;
	}

	@Override
	public boolean handle(Request r) throws Exception {
		if (r.is("playlistservices.stream-provider.example", "/get_time.php")) {
			return r.reply(200, "text/plain", String.valueOf(System.currentTimeMillis() / 1000));
		}
		if (!r.host.equalsIgnoreCase("www.stream-provider.example")) {
			return false;
		}
		String id = r.param("content_id", "");
		JSONObject stream = streams.optJSONObject(id);
		if (r.path.startsWith("/proxy_stream/rest/")) {
			if (stream == null) {
				return r.reply(404, "text/plain", "unknown content_id " + id);
			}
			if (r.param("pl_token", "").isEmpty()) {
				return r.reply(403, "text/plain", "no pl_token");
			}
			if (!alacarte.mayWatch(r.param("sso_id", ""), id)) {
				return r.reply(402, "text/plain", "content_id " + id + " is sold a la carte and not bought by this user");
			}
			return r.reply(200, "text/plain", "http://www.stream-provider.example/playlist/?content_id=" + id
					+ "&sband=" + r.param("sband", "") + "&os=" + r.param("device", "android")
					+ "|" + stream.getString("sub") + "|" + stream.getString("sound"));
		}
		if (r.path.startsWith("/playlist/")) {
			if (stream == null) {
				return r.reply(404, "text/plain", "unknown content_id " + id);
			}
			String sband = r.param("sband", "");
			return r.reply(200, "text/html", "<html><body>\n" + stream.getString("stream")
					+ (sband.isEmpty() ? "" : "?sband=" + sband) + "\n</body></html>\n");
		}
		return false;
	}
}
