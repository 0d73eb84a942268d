// Stand-in for the UART bridge app (com.renrilin.advantage.aaservice) of the wall tablet, which is
// not here (issue 7). The app broadcasts each request (ApiRequests); this receiver passes it to the
// controller stand-in over HTTP and broadcasts the reply back to the app's ReceiverUARTListener, with
// the request name and the reply bytes in the extras the bridge app uses.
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

public class BridgeStandIn extends BroadcastReceiver {

	public static final String ACTION_REQUEST = "com.renrilin.advantage.UART_REQUEST";
	public static final String ACTION_REPLY = "com.renrilin.advantage.UART_REPLY";
	public static final String EXTRA_REQUEST = "com.renrilin.advantage.GET_DATA_REQUEST";
	public static final String EXTRA_PARAMS = "com.renrilin.advantage.REQUEST_PARAMS";
	public static final String EXTRA_MESSAGE = "com.renrilin.advantage.MESSAGE_FROM_CB";

	private final String controller;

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
		return bridge;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context app = context.getApplicationContext();
		final String request = intent.getStringExtra(EXTRA_REQUEST);
		final String params = intent.getStringExtra(EXTRA_PARAMS);
		new Thread(() -> {
			Intent reply = new Intent(ACTION_REPLY);
			reply.setPackage(app.getPackageName());
			reply.putExtra(EXTRA_REQUEST, request);
			byte[] message = ask(request, params);
			// A failed exchange comes back as a reply without a message, as from the bridge app.
			if (message != null) reply.putExtra(EXTRA_MESSAGE, message);
			app.sendBroadcast(reply);
		}, "BridgeStandIn").start();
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
				return out.toByteArray();
			}
		} catch (Exception e) {
			System.out.println("BridgeStandIn: " + request + " failed: " + e);
			return null;
		}
	}
}
