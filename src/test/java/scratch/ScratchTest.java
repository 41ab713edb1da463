package scratch;

import java.io.*;
import java.net.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	static String get(String u) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream o = new ByteArrayOutputStream(); byte[] b = new byte[8192]; for (int n; (n = in.read(b)) > 0;) o.write(b, 0, n);
		return c.getResponseCode() + " " + c.getContentType() + " " + (o.size() > 600 ? o.toString("UTF-8").substring(0, 600) + "...(" + o.size() + ")" : o.toString("UTF-8"));
	}
	@Test
	public void run() throws Exception {
		StubServer.start();
		String[] urls = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/w16/urls.txt"))).split("\n");
		for (String u : urls) if (!u.isEmpty()) System.out.println("### " + u + "\n" + get(u));
	}
}
