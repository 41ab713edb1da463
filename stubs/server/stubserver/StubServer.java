/*
 * The one stand-in server for every outside service the app calls (their hosts are mapped to
 * this machine by stubs/hosts). Plain JDK HttpServer: http on port 80 and https on port 443 of
 * the address "localhost" resolves to, with the key store stubs/keystore.sh makes under target/.
 * Each request goes to the first Service that takes its host and path; services answer from the
 * request and the small data set in stubs/server/data. Tests start it in-process with start().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	/** One outside service: answers the requests it takes and returns true, else false. */
	public interface Service {
		boolean handle(Request request) throws Exception;
	}

	private static StubServer instance;

	/** Every service, in the order they are asked. */
	public final List<Service> services = new ArrayList<Service>();
	/** Each request seen, as "host path?query", for tests to read. */
	public final List<String> requests = new ArrayList<String>();
	private HttpServer http;
	private HttpsServer https;

	/** Starts the server once per class loader and returns it; later calls return the same one. */
	public static synchronized StubServer start() throws Exception {
		if (instance == null) {
			StubServer server = new StubServer();
			server.open();
			instance = server;
		}
		return instance;
	}

	public static synchronized void stop() {
		if (instance != null) {
			instance.http.stop(0);
			instance.https.stop(0);
			instance = null;
		}
	}

	/** The service of the given type, for tests to read what it holds. */
	public <T extends Service> T service(Class<T> type) {
		for (Service s : services) {
			if (type.isInstance(s)) {
				return type.cast(s);
			}
		}
		throw new IllegalArgumentException(type.getName());
	}

	/** A data file of stubs/server/data as text. */
	public static String data(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/server/data", name)), StandardCharsets.UTF_8);
	}

	private StubServer() throws Exception {
		services.add(new AccessService());
		services.add(new SsoService());
		services.add(new UploadService());
		services.add(new AudioService());
		services.add(new SsoAdapterService(service(SsoService.class)));
		services.add(new SubscriptionService(service(SsoService.class)));
		services.add(new HomeService());
		services.add(new AddressBookService());
		services.add(new FeedbackService());
		services.add(new FileService());
		services.add(new CatalogueService());
		services.add(new StatusService());
		services.add(new AlacarteService(service(CatalogueService.class)));
		services.add(new StreamingService(service(AlacarteService.class)));
		services.add(new MyStuffService(service(CatalogueService.class)));
		services.add(new ImageService());
		services.add(new SocialHubService());
		services.add(new AvatarService(service(SsoService.class), service(UploadService.class)));
		services.add(new LiveTvService());
		services.add(new NewsService());
		services.add(new PackageService());
	}

	private void open() throws Exception {
		InetAddress address = InetAddress.getByName("localhost");
		http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		http.createContext("/", this::dispatch);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("target/stub-keystore.p12")) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this::dispatch);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Request request = new Request(exchange);
		synchronized (requests) {
			requests.add(request.host + " " + exchange.getRequestURI());
		}
		try {
			for (Service s : services) {
				if (s.handle(request)) {
					return;
				}
			}
			request.reply(404, "text/plain", "no service for " + request.host + request.path);
		} catch (Exception e) {
			e.printStackTrace();
			request.reply(500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}
}
