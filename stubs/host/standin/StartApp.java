// The launcher of ./start: does the host's part and no more. It gives the phone its
// network (or, with -Dstart.ownHardware=true, makes it the wall tablet: the bridge app's package
// installed and the bridge stand-in listening), starts ActivityMain as the launcher does, drives its
// looper in real time, then prints the screen reached (tag and texts) and writes a screenshot.
// Run through ./start, which starts the controller stand-in; not a test (no *Test name).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		if (Boolean.getBoolean("start.ownHardware")) {
			BridgeStandIn.install(context, System.getProperty("start.controller", "192.168.77.10:2025"));
		} else {
			phoneWifi(context, System.getProperty("start.phoneIp", "192.168.77.20"), System.getProperty("start.gateway", "192.168.77.1"));
		}

		String pair = System.getProperty("start.pair", "");
		if (!pair.isEmpty()) {
			// A system saved for internet access, as the app keeps it ("mac,key").
			context.getSharedPreferences("SavedSystemData", Context.MODE_PRIVATE).edit().putStringSet("remote_pairs", Set.of(pair)).commit();
		}

		Activity activity = Robolectric.buildActivity(Class.forName("com.renrilin.advantage.ActivityMain").asSubclass(Activity.class)).setup().get();
		long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
		while (System.currentTimeMillis() < end && !activity.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}

		Field tagField = activity.getClass().getSuperclass().getDeclaredField("currentFragmentTag");
		String tag = ((AtomicReference<?>) tagField.get(activity)).get().toString();
		System.out.println("\nSCREEN: " + tag);
		View root = activity.getWindow().getDecorView();
		printTexts(root);

		root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1280, 768);
		Bitmap bitmap = Bitmap.createBitmap(1280, 768, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File(System.getProperty("start.screenshot", "target/start/screen.png"));
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("SCREENSHOT: " + out.getAbsolutePath());
	}

	/** The phone on Wi-Fi with the given address, as the platform reports it. */
	private static void phoneWifi(Context context, String ip, String gateway) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = toInt(ip);
		dhcp.gateway = toInt(gateway);
		shadowOf(wm).setDhcpInfo(dhcp);
	}

	private static int toInt(String dotted) throws Exception {
		byte[] b = InetAddress.getByName(dotted).getAddress();
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) System.out.println("  " + text.toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
		}
	}
}
