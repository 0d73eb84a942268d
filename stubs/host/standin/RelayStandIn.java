// Stand-in for the vendor's cloud relay, which is not here. It serves
// GET /v1/relay?mac=..&secret=..&message=<request encrypted with the pair's cable key> over TLS for
// the one ControllerStandIn it fronts (same JVM): decrypts the message, answers from the controller's
// state and encrypts the reply the same way. Unencrypted answers: <reply>5</reply> when the
// controller is offline, and the wrong-pair text RequestThread tests for when the mac is unknown or
// the key does not decrypt. TLS key store: stubs/host/make-tls.sh.
// Run: java -cp target/test-classes standin.RelayStandIn [controller options] [--relay-port 443] [--no-lan]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RelayStandIn {

	/** The unencrypted text by which RequestThread recognises a wrong mac and key pair. */
	static final String WRONG_PAIR = "Advantage Air Waca v1";

	private final ControllerStandIn controller;
	public String keyStore = "target/tls/server.p12";
	public String keyStorePassword = "standin";
	private HttpsServer server;
	private ExecutorService executor;

	public RelayStandIn(ControllerStandIn controller) {
		this.controller = controller;
	}

	/** Serves on 127.0.0.1:port (443 for the app; 0 picks a free port). */
	public synchronized void start(int port) throws Exception {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(tls(keyStore, keyStorePassword)));
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/v1/relay", this::serve);
		server.start();
		System.out.println("relay stand-in on https://127.0.0.1:" + port() + "/v1/relay for mac " + controller.mac);
	}

	/** Server side TLS from the PKCS12 key store made by stubs/host/make-tls.sh. */
	static SSLContext tls(String keyStore, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		return tls;
	}

	public synchronized void stop() {
		if (server != null) server.stop(0);
		if (executor != null) executor.shutdownNow();
		server = null;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The relay's answer to one query string (mac=..&secret=..&message=..). */
	public String answer(String query) {
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int e = pair.indexOf('=');
			if (e > 0) p.put(pair.substring(0, e), pair.substring(e + 1));
		}
		String mac = p.getOrDefault("mac", "");
		String key = controller.key;
		byte[] keyBytes = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
		String request = keyBytes.length == 0 || !mac.equalsIgnoreCase(controller.mac) ? null
				: ControllerStandIn.Codec.decrypt(keyBytes, p.getOrDefault("message", ""));
		String answer;
		if (request == null || !request.matches("[A-Za-z]+(\\?.*)?")) {
			answer = WRONG_PAIR;
		} else if (controller.isOffline()) {
			answer = "<reply>5</reply>";
		} else {
			String reply = controller.reply(request);
			answer = reply == null ? "<reply>4</reply>" : ControllerStandIn.Codec.encrypt(keyBytes, reply, true);
		}
		System.out.println("relay <- mac=" + mac + " " + (request == null ? "(not decrypted)" : request) + " -> "
				+ (answer.endsWith("-") ? "encrypted reply" : answer));
		return answer;
	}

	private void serve(HttpExchange exchange) throws IOException {
		try (exchange) {
			byte[] out = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.US_ASCII);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		if (Arrays.asList(args).contains("--help")) {
			System.out.println(ControllerStandIn.USAGE + "\n         --relay-port 443 --offline --no-lan (relay only)"
					+ "\n         --keystore target/tls/server.p12");
			return;
		}
		ControllerStandIn controller = ControllerStandIn.fromArgs(args);
		RelayStandIn relay = new RelayStandIn(controller);
		int port = 443;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--relay-port")) port = Integer.parseInt(args[++i]);
			if (args[i].equals("--keystore")) relay.keyStore = args[++i];
		}
		controller.setOffline(Arrays.asList(args).contains("--offline"));
		if (!Arrays.asList(args).contains("--no-lan")) controller.start();
		relay.start(port);
	}
}
