package com.alrovio.mobile.android.media.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking sibling of StreamingGenerator: getUrl() (on a worker thread) asks the streaming service
 * for the content in params, then sends the target message 9852 with "url" (the stream),
 * "arg0" (the service's reply: playlist URL "...os=..|subtitle|sound") and the params as obj.
 */
public class GenerateUrlStreaming {
	private String TAG = "MediaStreaming.GenerateUrl";
	private Handler target;
	private HashMap<String, String> params;
	private String key;

	public GenerateUrlStreaming(Context context, Handler target, HashMap<String, String> params, String key) {
		this.target = target;
		this.params = params;
		this.key = key;
	}

	public String getUrl() {
		try {
			String time = read("http://playlistservices.stream-provider.example/get_time.php?type=2").trim();
			// Pipe-joined fields that are encrypted into pl_token; a missing param appears as the
			// text "null".
			String pre_token = params.get("scope") + "|" + params.get("content_type") + "|" + time + "|" + key
					+ "|" + params.get("project_id") + "|" + params.get("content_id");
			String sso_id = params.get("sso_id") == null ? "" : params.get("sso_id");
			StringBuilder url = new StringBuilder("http://www.stream-provider.example/proxy_stream/rest/?format=json");
			// Every param, sso_id and access_token included, is appended with its value
			// URL-encoded; keys go in as they are.
			for (Map.Entry<String, String> e : params.entrySet()) {
				url.append("&" + e.getKey() + "=" + URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			url.append("&pl_token=" + PlaylistToken.genBase64New(pre_token, key));
			url.append("&io=" + PlaylistToken.genBase64(sso_id));
			LOG_Streaming.i(TAG, "URL REQUEST : " + url);
			String reply = read(url.toString()).trim();
			String stream = "";
			// Only the first '|' field of the reply is fetched, e.g. "P|S|A" reads the playlist at
			// P.
			for (String line : read(reply.split("\\|")[0]).split("\n")) {
				if (line.startsWith("http") || line.startsWith("rtsp")) {
					stream = line.trim();
					break;
				}
			}
			if (stream.length() == 0)
				return "error://network";
			// The params map rides along as msg.obj, and the handler reads it on its own thread
			// after this call returns.
			Message msg = target.obtainMessage(9852, params);
			Bundle b = new Bundle();
			b.putString("url", stream);
			b.putString("arg0", reply);
			msg.setData(b);
			target.sendMessage(msg);
			return stream;
		} catch (Exception e) {
			LOG_Streaming.w(TAG, "getUrl", e);
			return "error://network";
		}
	}

	// body of a GET, failing on a status other than 200
	private String read(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception(url + " : " + conn.getResponseCode());
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine strips line ends, so each line gets a "\n" added back, and a non-empty body
			// always ends with one.
			while ((line = reader.readLine()) != null)
				sb.append(line + "\n");
			reader.close();
			return sb.toString();
		} finally {
			// Runs even when the status check throws, so no connection is left open.
			conn.disconnect();
		}
	}
}
