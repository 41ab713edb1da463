/*
 * Stands in for the avatar images named by the string api_avatar (http://localhost/api/avatar/):
 * /<userid>/avatar answers the last avatar the user posted to the upload server (UploadService,
 * method "avatar", file part "picture"), or else a plain square of w x h pixels in a colour of the
 * user's own; an unknown user is not found (404).
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AvatarService implements StubServer.Service {

	private static final Pattern PATH = Pattern.compile("/api/avatar/([^/]+)/avatar");

	private final SsoService sso;
	private final UploadService uploads;

	AvatarService(SsoService sso, UploadService uploads) {
		this.sso = sso;
		this.uploads = uploads;
	}

	@Override
	public boolean handle(Request r) throws Exception {
		Matcher m = PATH.matcher(r.path);
		if (!r.host.equalsIgnoreCase("localhost") || !m.matches()) {
			return false;
		}
		String uid = m.group(1);
		if (sso.user(uid) == null) {
			return r.reply(404, "text/plain", "no user " + uid);
		}
		synchronized (uploads.uploads) {
			for (int i = uploads.uploads.size() - 1; i >= 0; i--) {
				UploadService.Upload u = uploads.uploads.get(i);
				if (uid.equals(u.params.get("userid")) && "avatar".equals(u.params.get("method")) && u.files.containsKey("picture")) {
					return r.reply(200, "image/jpeg", u.files.get("picture"));
				}
			}
		}
		BufferedImage image = new BufferedImage(Math.max(1, r.intParam("w", 70)), Math.max(1, r.intParam("h", 70)), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, Color.HSBtoRGB((uid.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return r.reply(200, "image/png", png.toByteArray());
	}
}
