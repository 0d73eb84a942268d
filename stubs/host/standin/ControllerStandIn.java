// Stand-in for the air-conditioning controller, which is not here. It answers the app's
// protocol as the app's own callers use it: HTTP GET /<request>?<params>, replies in <iZS10.3>,
// with one system's state that the set commands change and the get requests report. Plain Java 17,
// java.net sockets only. Run: java -cp target/test-classes standin.ControllerStandIn --help
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ControllerStandIn {

	/** productType names the app gives to each <type> (ReplyHandler.parseSystemData); used for the JSON sysType. */
	private static final Map<Integer, String> TYPE_NAMES = Map.of(9, "MyAir2", 10, "zone10", 12, "MyAir3", 13, "e-zone",
			14, "MyAir4", 15, "e-zonei", 16, "MyAir4i", 17, "MyAir5", 18, "zone10e", 21, "Vams");
	private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

	public final String host;
	public final int requestedPort;
	/** The controller's mac, as the app saves it in a pair and the relay is asked for. */
	public final String mac;
	/** Answer getSystemData with the JSON envelope of newer controllers. */
	public volatile boolean json;
	/** Cable key (the string the app stores in its pair); null or empty = no encryption. */
	public volatile String key;
	/** Every request received, decrypted, e.g. "setZoneData?zone=2&zoneSetting=0". */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	/** System tags as getSystemData reports them; zones 1..10, schedules 1..5, zone timer. */
	private final Map<String, String> system = new LinkedHashMap<>();
	private final List<Map<String, String>> zones = new ArrayList<>();
	private final List<Map<String, String>> schedules = new ArrayList<>();
	private final Map<String, String> zoneTimer = new LinkedHashMap<>();
	/** The code the installer set through commissioning (activationCodeStatus=1); never reported. */
	private String activationCode;
	/** Controller clock = host clock + offset; setClock changes the offset. */
	private Duration clockOffset = Duration.ZERO;
	private volatile boolean offline;
	private ServerSocket server;
	private ExecutorService executor;

	public ControllerStandIn(String host, int port, int type, String name, String mac, int numberOfZones) {
		this.host = host;
		this.requestedPort = port;
		this.mac = mac;
		put(system, "type", type, "name", name, "zoneStationHasUnitControl", 26, "airconOnOff", 0,
				"fanSpeed", 2, "mode", 1, "systemID", 1, "ACinfo", 0, "unitControlTempsSetting", 0, "airConErrorCode", "0000",
				"activationCodeStatus", 0, "CBrev", "2.1", "logoPIN", "1234", "dealerPhoneNumber", "0400000000",
				"tempSensorNotConfigured", 0, "chucklesStatus", 0, "centralActualTemp", "23.5", "centralDesiredTemp", "24.0",
				"numberOfZones", numberOfZones, "maxUserTemp", "30.0", "minUserTemp", "16.0", "numberofConstantZones", 1,
				"zsConstantZone1", 1, "zsConstantZone2", 0, "zsConstantZone3", 0, "MyAppRev", "9.50", "FAstatus", 0,
				"CBmac", mac, "filterCleanWarning", 0);
		for (int z = 1; z <= 10; z++) {
			Map<String, String> zone = new LinkedHashMap<>();
			put(zone, "name", "ZONE " + z, "setting", 1, "userPercentSetting", 100, "maxDamper", 100, "minDamper", 0,
					"hasClimateControl", 1, "actualTemp", (21 + z * 0.5f) + "", "desiredTemp", 24, "RFstrength", 40,
					"hasLowBatt", 0, "tempSensorClash", 0, "motionCurrentState", 0);
			zones.add(zone);
		}
		for (int s = 1; s <= 5; s++) {
			Map<String, String> schedule = new LinkedHashMap<>();
			put(schedule, "name", "PROGRAM " + s);
			for (String day : DAYS) schedule.put(day, "0");
			put(schedule, "startTimeHours", 0, "startTimeMinutes", 0, "endTimeHours", 0, "endTimeMinutes", 0, "scheduleStatus", 0);
			for (int z = 1; z <= 10; z++) schedule.put("zone" + z, "1");
			schedules.add(schedule);
		}
		put(zoneTimer, "startTimeHours", 0, "startTimeMinutes", 0, "endTimeHours", 0, "endTimeMinutes", 0, "scheduleStatus", 0);
	}

	private static void put(Map<String, String> map, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], String.valueOf(pairs[i + 1]));
	}

	// ---- public API for tests ----

	public synchronized void start() throws IOException {
		ServerSocket listener = new ServerSocket();
		listener.bind(new InetSocketAddress(host, requestedPort), 50);
		server = listener;
		executor = Executors.newCachedThreadPool();
		executor.execute(() -> {
			while (!listener.isClosed()) {
				try {
					Socket connection = listener.accept();
					executor.execute(() -> serve(connection));
				} catch (Exception closed) {
				}
			}
		});
		System.out.println("controller stand-in on " + host + ":" + port() + " type " + get("type")
				+ (json ? " json" : "") + (key != null && !key.isEmpty() ? " key set" : ""));
	}

	public synchronized void stop() {
		try {
			if (server != null) server.close();
		} catch (IOException ignored) {
		}
		if (executor != null) executor.shutdownNow();
		server = null;
	}

	public int port() {
		return server != null ? server.getLocalPort() : requestedPort;
	}

	public synchronized String get(String tag) { return system.get(tag); }
	public synchronized void set(String tag, String value) { system.put(tag, value); }
	public synchronized String zone(int zone, String tag) { return zones.get(zone - 1).get(tag); }
	public synchronized void setZone(int zone, String tag, String value) { zones.get(zone - 1).put(tag, value); }
	public synchronized String schedule(int schedule, String tag) { return schedules.get(schedule - 1).get(tag); }
	public synchronized String zoneTimer(String tag) { return zoneTimer.get(tag); }
	public synchronized String activationCode() { return activationCode; }
	public synchronized void setActivationCode(String code) { activationCode = code; }
	/** As at the dealer's expiry date: the controller locks (activationCodeStatus 2). */
	public synchronized void lock() { system.put("activationCodeStatus", "2"); }
	/** Offline: the controller drops every connection and the relay reports code 5. */
	public void setOffline(boolean offline) { this.offline = offline; }
	public boolean isOffline() { return offline; }

	/**
	 * Handles one decrypted request ("getZoneData?zone=2") against the state and returns the reply
	 * body (no terminator), or null for a request the controller does not know.
	 */
	public synchronized String reply(String request) {
		try {
			return handle(request);
		} catch (RuntimeException e) {
			return null; // e.g. zone=11
		}
	}

	private String handle(String request) {
		requests.add(request);
		int q = request.indexOf('?');
		String name = q < 0 ? request : request.substring(0, q);
		Map<String, String> p = new LinkedHashMap<>();
		if (q >= 0) {
			for (String pair : request.substring(q + 1).split("&")) {
				int e = pair.indexOf('=');
				if (e > 0) p.put(pair.substring(0, e), pair.substring(e + 1));
			}
		}
		StringBuilder body = new StringBuilder();
		switch (name) {
			case "getSystemData":
				if (json) return jsonEnvelope();
				tags(body, system);
				tags(body, clock());
				break;
			case "getZoneData":
				int z = num(p.get("zone"), 1);
				body.append("<zoneData zone=\"").append(z).append("\">");
				tags(body, zones.get(z - 1));
				body.append("</zoneData>");
				break;
			case "getScheduleData":
				int s = num(p.get("schedule"), 1);
				body.append("<scheduleData schedule=\"").append(s).append("\">");
				tags(body, schedules.get(s - 1));
				body.append("</scheduleData>");
				break;
			case "getZoneTimer":
				tags(body, zoneTimer);
				break;
			case "getClock":
				tags(body, clock());
				break;
			case "setSystemData":
				setSystemData(p);
				break;
			case "setZoneData":
				setZoneData(zones.get(num(p.remove("zone"), 1) - 1), p);
				break;
			case "setScheduleData":
				setScheduleData(schedules.get(num(p.remove("schedule"), 1) - 1), p);
				break;
			case "setZoneTimer":
				for (String tag : zoneTimer.keySet()) if (p.containsKey(tag)) zoneTimer.put(tag, p.get(tag));
				break;
			case "setClock":
				LocalDateTime set = LocalDateTime.of(num(p.get("year"), 2015), num(p.get("month"), 1), num(p.get("day"), 1),
						num(p.get("hours"), 0), num(p.get("minutes"), 0));
				clockOffset = Duration.between(LocalDateTime.now().withSecond(0).withNano(0), set);
				break;
			case "changeName":
				if (p.containsKey("name")) system.put("name", p.get("name"));
				break;
			default:
				return null;
		}
		return "<iZS10.3><request>" + name + "</request><mac>" + mac
				+ "</mac><authenticated>1</authenticated>" + body + "</iZS10.3>";
	}

	private void setSystemData(Map<String, String> p) {
		String code = p.remove("activationCode");
		String codeStatus = p.remove("activationCodeStatus");
		if (code != null && "1".equals(codeStatus)) {
			// Commissioning sets the code; a locked controller stays locked until the code is entered.
			activationCode = code;
			if (!"2".equals(system.get("activationCodeStatus"))) system.put("activationCodeStatus", "1");
		} else if (code != null && "0".equals(codeStatus) && code.equals(activationCode)) {
			system.put("activationCodeStatus", "0");
		}
		for (Map.Entry<String, String> e : p.entrySet()) {
			String tag = e.getKey();
			if (tag.equals("numberOfConstantZones")) tag = "numberofConstantZones";
			if (tag.startsWith("constZone")) tag = "zsConstantZone" + tag.substring(9);
			system.put(tag, e.getValue());
		}
	}

	private static void setZoneData(Map<String, String> zone, Map<String, String> p) {
		for (Map.Entry<String, String> e : p.entrySet()) {
			String tag = e.getKey(), value = e.getValue();
			if (tag.equals("zoneSetting")) tag = "setting";
			if (tag.equals("isMotionEnabled")) tag = "motionCurrentState";
			// The app sends desiredTemp=24.0 and reads it back as an integer.
			if (tag.equals("desiredTemp")) value = String.valueOf((int) Float.parseFloat(value));
			zone.put(tag, value);
		}
	}

	private static void setScheduleData(Map<String, String> schedule, Map<String, String> p) {
		for (Map.Entry<String, String> e : p.entrySet()) {
			String tag = e.getKey(), value = e.getValue();
			if (tag.equals("day")) {
				// one '1'/'0' per day, Monday first; empty clears every day
				for (int d = 0; d < 7; d++) schedule.put(DAYS[d], d < value.length() && value.charAt(d) == '1' ? "1" : "0");
			} else if (tag.equals("zones")) {
				for (int z = 1; z <= 10; z++) schedule.put("zone" + z, z <= value.length() && value.charAt(z - 1) == '1' ? "1" : "0");
			} else if (tag.matches("(start|end)(Hours|Minutes)")) {
				schedule.put(tag.replaceFirst("(start|end)", "$1Time"), value);
			} else if (!tag.equals("zoneStatus")) {
				schedule.put(tag, value);
			}
		}
	}

	private Map<String, String> clock() {
		LocalDateTime now = LocalDateTime.now().plus(clockOffset);
		Map<String, String> clock = new LinkedHashMap<>();
		put(clock, "systemDateYear", now.getYear(), "systemDateMonth", now.getMonthValue(),
				"systemDateDayOfMonth", now.getDayOfMonth(), "systemTimeHours24", now.getHour(),
				"systemTimeMinutes", now.getMinute(), "systemTimeDayOfWeek", now.getDayOfWeek().getValue());
		return clock;
	}

	private String jsonEnvelope() {
		String[] rev = (system.get("CBrev") + ".0").split("\\.");
		String sysType = TYPE_NAMES.getOrDefault(num(system.get("type"), 0), system.get("type"));
		return "{\"aircons\":{\"ac1\":{\"info\":{\"cbFWRevMajor\":" + num(rev[0], 0) + ",\"cbFWRevMinor\":" + num(rev[1], 0)
				+ "}}},\"system\":{\"sysType\":\"" + sysType + "\"}}";
	}

	private static void tags(StringBuilder out, Map<String, String> values) {
		for (Map.Entry<String, String> e : values.entrySet())
			out.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
	}

	private static int num(String value, int otherwise) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	// ---- HTTP ----

	/**
	 * One HTTP/1.1 GET per connection. A plain socket, not com.sun.net.httpserver: the app sends
	 * names with raw spaces ("changeName?name=MY HOUSE"), so the target runs up to the last " HTTP/".
	 */
	private void serve(Socket connection) {
		try (connection) {
			connection.setSoTimeout(5000);
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.ISO_8859_1));
			String line = in.readLine();
			for (String header = line; header != null && !header.isEmpty(); ) header = in.readLine();
			if (line == null || !line.startsWith("GET /")) return;
			int end = line.lastIndexOf(" HTTP/");
			String uri = line.substring(5, end > 5 ? end : line.length());
			if (offline) {
				System.out.println("controller offline, dropped /" + uri);
				return;
			}
			String k = key;
			byte[] keyBytes = k == null ? new byte[0] : k.getBytes(StandardCharsets.UTF_8);
			String request = uri;
			boolean encrypted = false, urlSafe = false;
			if (keyBytes.length > 0 && (uri.endsWith("-") || uri.endsWith("="))) {
				String plain = Codec.decrypt(keyBytes, uri);
				if (plain != null) {
					request = plain;
					encrypted = true;
					urlSafe = uri.endsWith("-");
				}
			}
			String reply = reply(request);
			System.out.println("controller <- /" + request + (encrypted ? " (encrypted)" : "") + (reply == null ? " -> 404" : ""));
			byte[] out = reply == null ? new byte[0] : encrypted ? Codec.encrypt(keyBytes, reply, urlSafe).getBytes(StandardCharsets.US_ASCII)
					: (reply + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
			String head = (reply == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nContent-Type: "
					+ (reply != null && reply.startsWith("{") ? "application/json" : "text/xml") + "\r\nContent-Length: "
					+ out.length + "\r\nConnection: close\r\n\r\n";
			connection.getOutputStream().write(head.getBytes(StandardCharsets.US_ASCII));
			connection.getOutputStream().write(out);
			connection.getOutputStream().flush();
		} catch (IOException e) {
			System.out.println("controller: " + e);
		}
	}

	/**
	 * The protocol's encoding (as CryptoHelper uses it): AES/CBC, zero IV, key zero-padded to 32
	 * bytes. URL-safe form: 3 random Base64 characters before the text, URL-safe Base64, then '-';
	 * standard form: no prefix, standard Base64, then '='.
	 */
	public static final class Codec {
		private static final SecureRandom RANDOM = new SecureRandom();

		private static Cipher cipher(int mode, byte[] key) throws Exception {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(mode, new SecretKeySpec(Arrays.copyOf(key, 32), "AES"), new IvParameterSpec(new byte[16]));
			return c;
		}

		public static String encrypt(byte[] key, String text, boolean urlSafe) {
			try {
				String plain = text;
				if (urlSafe) {
					byte[] seed = new byte[3];
					RANDOM.nextBytes(seed);
					plain = Base64.getEncoder().encodeToString(seed).substring(0, 3) + text;
				}
				byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
				return urlSafe ? Base64.getUrlEncoder().encodeToString(sealed) + "-"
						: Base64.getEncoder().encodeToString(sealed) + "=";
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		/** The text, or null when it is not in either form or does not decrypt with this key. */
		public static String decrypt(byte[] key, String sealed) {
			try {
				boolean urlSafe = sealed.endsWith("-");
				if (!urlSafe && !sealed.endsWith("=")) return null;
				String b64 = sealed.substring(0, sealed.length() - 1);
				byte[] bytes = urlSafe ? Base64.getUrlDecoder().decode(b64) : Base64.getDecoder().decode(b64);
				String plain = new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), StandardCharsets.UTF_8);
				return urlSafe ? plain.substring(3) : plain;
			} catch (Exception e) {
				return null;
			}
		}
	}

	// ---- standalone ----

	static final String USAGE = "options: --host 127.0.0.1 --port 2025 --type 10 --json --locked --code XXXX --name \"MY HOUSE\"\n"
			+ "         --mac 0123456789AB --zones 6 --key <cable key> --rev 9.50";

	/** Builds a stand-in from command-line options (unknown options are left for the caller). */
	public static ControllerStandIn fromArgs(String[] args) {
		Map<String, String> o = new LinkedHashMap<>();
		for (int i = 0; i < args.length; i++) {
			if (!args[i].startsWith("--")) continue;
			boolean flag = i + 1 >= args.length || args[i + 1].startsWith("--");
			o.put(args[i].substring(2), flag ? "" : args[++i]);
		}
		ControllerStandIn c = new ControllerStandIn(o.getOrDefault("host", "127.0.0.1"), num(o.get("port"), 2025),
				num(o.get("type"), 10), o.getOrDefault("name", "MY HOUSE"), o.getOrDefault("mac", "0123456789AB"),
				num(o.get("zones"), 6));
		c.json = o.containsKey("json");
		c.key = o.get("key");
		if (o.containsKey("rev")) c.set("MyAppRev", o.get("rev"));
		if (o.containsKey("code")) c.setActivationCode(o.get("code"));
		if (o.containsKey("locked")) c.lock();
		return c;
	}

	public static void main(String[] args) throws IOException {
		if (Arrays.asList(args).contains("--help")) {
			System.out.println(USAGE);
			return;
		}
		fromArgs(args).start();
	}
}
