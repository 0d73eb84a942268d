// Stand-in for the UART bridge app (com.renrilin.advantage.aaservice) of the wall tablet, which is
// not here. The app broadcasts each request (ApiRequests); this receiver passes it to the
// controller stand-in over HTTP and broadcasts the reply back to the app's ReceiverUARTListener, with
// the request name and the reply bytes in the extras the bridge app uses. As the bridge app
// does, it keeps relaying the controller's replies to every get request the app has made, every
// few seconds, and a getSystemData the controller does not answer comes back without a message.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BridgeStandIn extends BroadcastReceiver {

	public static final String ACTION_REQUEST = "com.renrilin.advantage.UART_REQUEST";
	public static final String ACTION_REPLY = "com.renrilin.advantage.UART_REPLY";
	public static final String EXTRA_REQUEST = "com.renrilin.advantage.GET_DATA_REQUEST";
	public static final String EXTRA_PARAMS = "com.renrilin.advantage.REQUEST_PARAMS";
	public static final String EXTRA_MESSAGE = "com.renrilin.advantage.MESSAGE_FROM_CB";

	/** How often the get requests are relayed again. */
	private static final long RELAY_MS = 2000;

	private final String controller;
	/** The get requests the app has made, as {request, params}, keyed by both. */
	private final Map<String, String[]> relayed = new ConcurrentHashMap<>();
	private Thread relay;
	/** Whether the controller answered the last request; a failure is told once, when it stops. */
	private volatile boolean answered = true;

	/** controller: "host:port" of the controller stand-in. */
	public BridgeStandIn(String controller) {
		this.controller = controller;
	}

	/**
	 * Makes the device the wall tablet: the bridge app's package installed (its process name is what
	 * HardwareCheck looks for) and the bridge listening for the app's requests.
	 */
	public static BridgeStandIn install(Context context, String controller) {
		PackageInfo app = new PackageInfo();
		app.packageName = "com.renrilin.advantage.aaservice";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		app.applicationInfo.processName = app.packageName;
		shadowOf(context.getPackageManager()).installPackage(app);
		BridgeStandIn bridge = new BridgeStandIn(controller);
		context.getApplicationContext().registerReceiver(bridge, new IntentFilter(ACTION_REQUEST), Context.RECEIVER_EXPORTED);
		bridge.relay = new Thread(() -> bridge.relay(context.getApplicationContext()), "BridgeStandIn relay");
		bridge.relay.setDaemon(true);
		bridge.relay.start();
		return bridge;
	}

	/** Ends the relaying, so that nothing reaches the app after its test. */
	public void stop() {
		relay.interrupt();
		try {
			relay.join(10000);
		} catch (InterruptedException ignored) {
		}
	}

	private void relay(Context app) {
		try {
			while (true) {
				Thread.sleep(RELAY_MS);
				for (String[] request : relayed.values()) {
					if (Thread.currentThread().isInterrupted()) return;
					reply(app, request[0], request[1]);
				}
			}
		} catch (InterruptedException stopped) {
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context app = context.getApplicationContext();
		final String request = intent.getStringExtra(EXTRA_REQUEST);
		final String params = intent.getStringExtra(EXTRA_PARAMS);
		if (request != null && request.startsWith("get")) relayed.put(request + "?" + params, new String[] {request, params});
		new Thread(() -> reply(app, request, params), "BridgeStandIn").start();
	}

	private void reply(Context app, String request, String params) {
		Intent reply = new Intent(ACTION_REPLY);
		reply.setPackage(app.getPackageName());
		reply.putExtra(EXTRA_REQUEST, request);
		byte[] message = ask(request, params);
		// A failed exchange comes back as a reply without a message, as from the bridge app.
		if (message != null) reply.putExtra(EXTRA_MESSAGE, message);
		app.sendBroadcast(reply);
	}

	private byte[] ask(String request, String params) {
		try {
			String query = params == null || params.isEmpty() ? "" : "?" + params;
			HttpURLConnection connection = (HttpURLConnection) new URL("http://" + controller + "/" + request + query).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				answered = true;
				return out.toByteArray();
			}
		} catch (Exception e) {
			if (answered) System.out.println("BridgeStandIn: " + request + " failed: " + e);
			answered = false;
			return null;
		}
	}
}
