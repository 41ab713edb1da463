/*
 * Stand-in for the audio file hosts of the music player's tracks (audio.example, media1-4.example):
 * each file listed in data/audio.json is served as a short generated tone (8 kHz, 8-bit mono WAV)
 * of the length and pitch given there.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioService implements StubServer.Service {

	private static final int RATE = 8000;

	private final JSONArray files;

	AudioService() throws Exception {
		files = new JSONObject(StubServer.data("audio.json")).getJSONArray("files");
	}

	@Override
	public boolean handle(Request r) throws Exception {
		for (int i = 0; i < files.length(); i++) {
			JSONObject f = files.getJSONObject(i);
			if (f.getString("file").equalsIgnoreCase(r.host + r.path)) {
				return r.reply(200, "audio/wav", tone(f.getInt("seconds"), f.getInt("hz")));
			}
		}
		return false;
	}

	/** The WAV file of a sine tone. */
	private static byte[] tone(int seconds, int hz) {
		int samples = seconds * RATE;
		ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16);
		b.putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8);
		b.put("data".getBytes()).putInt(samples);
		for (int i = 0; i < samples; i++) {
			b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / RATE)));
		}
		return b.array();
	}
}
