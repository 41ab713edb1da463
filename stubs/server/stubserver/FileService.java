/*
 * Stands in for the file hosts that the pages' download commands name (http://localhost/files/<name>):
 * serves the files of stubs/server/data/files by name, with their length; an unknown one is 404.
 */
package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileService implements StubServer.Service {

	private static final Path DIR = Paths.get("stubs/server/data/files").toAbsolutePath().normalize();

	@Override
	public boolean handle(Request r) throws Exception {
		if (!r.is("localhost", "/files/")) {
			return false;
		}
		Path file = DIR.resolve(r.path.substring("/files/".length())).normalize();
		if (!file.startsWith(DIR) || !Files.isRegularFile(file)) {
			return r.reply(404, "text/plain", "no file " + r.path);
		}
		String type = Files.probeContentType(file);
		return r.reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
	}
}
