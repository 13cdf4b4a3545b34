package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app talks to, which can't be had here: one HTTPS server on
 * 127.0.0.1:443 that answers for every host name stubs/backend/hosts maps to this machine (the JVM
 * setting -Djdk.net.hosts.file), with the certificate stubs/backend/keystore.sh made (trusted through
 * -Djavax.net.ssl.trustStore). Requests are handed on by host: the ad server (AdServer) or the site (Site).
 * It keeps a log of the requests it served, read back at /_backend/log.
 */
public final class Backend {

	public static final Path DATA = Paths.get(System.getProperty("backend.data", "stubs/backend/data"));

	private static final List<String> LOG = new ArrayList<>();
	private static final Map<String, HttpHandler> HOSTS = new LinkedHashMap<>();

	static {
		HOSTS.put("adsdk.adfarm1.velrolia.com", AdServer::handle);
		HOSTS.put("ad1.adfarm1.velrolia.com", AdServer::handle);
		HOSTS.put("ad-server.example", AdServer::handle);
		HOSTS.put("www.newsportal.example", Site::handle);
		HOSTS.put("newsportal.example", Site::handle);
	}

	private Backend() {
	}

	public static void main(String[] args) throws Exception {
		if (!start()) {
			throw new BindException("127.0.0.1:443 is taken");
		}
	}

	/** Starts the server once per machine: false when the port is already served. */
	public static synchronized boolean start() throws Exception {
		HttpsServer server;
		try {
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (BindException taken) {
			return false;
		}
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "backend");
			thread.setDaemon(true);
			return thread;
		}));
		server.createContext("/", Backend::dispatch);
		server.start();
		return true;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "backend").toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/backend.jks"))) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		// The JDK's TLS sets its curves up on the first engine: here, before a Robolectric test puts
		// Conscrypt first among the providers, which fails that set-up.
		context.createSSLEngine();
		return context;
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String request = exchange.getRequestMethod() + " " + host + exchange.getRequestURI();
			if (exchange.getRequestURI().getPath().equals("/_backend/log")) {
				synchronized (LOG) {
					send(exchange, 200, "text/plain", String.join("\n", LOG));
				}
				return;
			}
			synchronized (LOG) {
				LOG.add(request);
			}
			HttpHandler handler = HOSTS.get(host);
			if (handler == null) {
				send(exchange, 404, "text/plain", "");
			} else {
				handler.handle(exchange);
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/** The requests the running server has served so far ("GET host/path?query"), oldest first. */
	public static List<String> requests() throws IOException {
		java.net.URLConnection connection = new java.net.URL("https://ad-server.example/_backend/log").openConnection();
		try (InputStream in = connection.getInputStream()) {
			String log = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return log.isEmpty() ? new ArrayList<>() : new ArrayList<>(List.of(log.split("\n")));
		}
	}

	/** The query's parameters, decoded; a repeated name keeps its last value. */
	static Map<String, String> query(HttpExchange exchange) {
		return form(exchange.getRequestURI().getRawQuery());
	}

	/** The parameters of a query or form body ("a=1&b=2"), decoded; a repeated name keeps its last value. */
	static Map<String, String> form(String query) {
		Map<String, String> params = new LinkedHashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	static void sendFile(HttpExchange exchange, Path file, String type) throws IOException {
		if (Files.isRegularFile(file)) {
			send(exchange, 200, type, Files.readAllBytes(file));
		} else {
			send(exchange, 404, "text/plain", "");
		}
	}
}
