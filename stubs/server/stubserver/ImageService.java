/*
 * Stands in for the image resizers (images.example, imageservice.example,
 * imageservice.portal.example, img.example: /file.php?size=WxH&image=<name>) and the images they
 * host: answers a plain placeholder PNG, of the size asked for (at most 2000x2000), else 100x100.
 * A file.php request without an image is 404.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class ImageService implements StubServer.Service {

	@Override
	public boolean handle(Request r) throws Exception {
		if (!Arrays.asList("images.example", "imageservice.example", "imageservice.portal.example", "img.example").contains(r.host.toLowerCase())) {
			return false;
		}
		if (r.path.equals("/file.php") && r.param("image", "").isEmpty()) {
			return r.reply(404, "text/plain", "no image");
		}
		String[] size = r.param("size", "100x100").split("x");
		BufferedImage image = new BufferedImage(Math.min(Integer.parseInt(size[0]), 2000), Math.min(Integer.parseInt(size[1]), 2000), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return r.reply(200, "image/png", png.toByteArray());
	}
}
