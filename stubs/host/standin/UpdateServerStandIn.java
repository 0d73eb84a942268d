// Stand-in for the vendor's update server, which is not here. It answers what
// VersionChecker fetches (R.string.versionCheckUrl): plain text, one "name=version" a line, the
// latest app version and the latest WACA firmware version given when it starts. Any path is
// served. Plain HTTP on 127.0.0.1:80 by default; --tls serves HTTPS with make-tls.sh's key store.
// Run: java -cp target/test-classes standin.UpdateServerStandIn --app 3.400 --waca 2.10 [--port 80] [--tls]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class UpdateServerStandIn {

	/** The versions reported; tests may change them while it runs. */
	public volatile String app, waca;
	/** Requests served, so a test can tell the app asked. */
	public final AtomicInteger requests = new AtomicInteger();
	private HttpServer server;

	public UpdateServerStandIn(String app, String waca) {
		this.app = app;
		this.waca = waca;
	}

	/** Serves on 127.0.0.1:port (80 for the app; 0 picks a free port); HTTPS when tls. */
	public synchronized void start(int port, boolean tls) throws Exception {
		if (tls) {
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 10);
			https.setHttpsConfigurator(new HttpsConfigurator(RelayStandIn.tls("target/tls/server.p12", "standin")));
			server = https;
		} else {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 10);
		}
		server.createContext("/", this::serve);
		server.start();
		System.out.println("update server stand-in on " + (tls ? "https" : "http") + "://127.0.0.1:" + port()
				+ " app=" + app + " waca=" + waca);
	}

	public synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void serve(HttpExchange exchange) throws IOException {
		try (exchange) {
			requests.incrementAndGet();
			System.out.println("update server <- " + exchange.getRequestURI());
			byte[] out = ("app=" + app + "\nwaca=" + waca + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		String app = "3.342", waca = "0.0";
		int port = -1;
		boolean tls = false;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "--app": app = args[++i]; break;
				case "--waca": waca = args[++i]; break;
				case "--port": port = Integer.parseInt(args[++i]); break;
				case "--tls": tls = true; break;
				default:
					System.out.println("options: --app 3.400 --waca 2.10 --port 80 --tls");
					return;
			}
		}
		new UpdateServerStandIn(app, waca).start(port < 0 ? (tls ? 443 : 80) : port, tls);
	}
}
