/*
 * Stand-in server (not the real back end). One in-memory server for every *.example host the app calls
 * (stubs/hosts maps them to 127.0.0.1); seeded from stubs/server/seed.json, every answer is worked out
 * from its state. It decodes the data= parameter with the app's own encryption.Decryption.
 * start()/stop() are static and idempotent; tests and the start command (StartApp) read its state.
 * Routes are by path only (several host names share port 1800); each job adds its paths to ROUTES.
 */
package standin;

import com.google.gson.Gson;
import com.pelnorex.rcCommunicator.encryption.Decryption;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {

	/** An account: a staff directory entry (seeded) or a registered public user. */
	public static final class User {
		public String id, pw, name, phone, email;
		public boolean staff;
		/** device bound by activation; device and code waiting for activation */
		public String device, pendingDevice, code;
	}

	static final class Seed { List<User> users = new ArrayList<>(); String minVersion; }

	/** One request: path, raw query parameters, the decoded data= pairs and the body. */
	public static final class Req {
		public final String path, method;
		public final Map<String, String> query, data;
		public final byte[] body;
		public final HttpExchange ex;
		Req(HttpExchange ex) throws Exception {
			this.ex = ex;
			path = ex.getRequestURI().getRawPath();
			method = ex.getRequestMethod();
			query = pairs(ex.getRequestURI().getRawQuery());
			String d = query.get("data");
			data = d == null ? new HashMap<>() : pairs(Decryption.decrypt(d));
			try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
		}
		public String d(String... keys) {
			for (String k : keys) if (data.get(k) != null) return data.get(k);
			return null;
		}
	}

	public static final class Resp {
		final int status; final String type; final byte[] body;
		boolean streamed; // sent chunked, with no Content-Length
		public Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
	}

	interface Route { Object handle(Req r) throws Exception; }

	static final int[] HTTP_PORTS = {80, 1800, 2101, 2118, 2145, 2200, 2502};
	static final int HTTPS_PORT = 443;
	static final String STAFF_ID = "^[a-zA-Z]+[A-Za-z0-9-_.]*$";
	static final int MAX_REGISTRATIONS_PER_DEVICE = 5;
	static final Map<String, Route> ROUTES = new HashMap<>();
	/** The address the hosts file (jdk.net.hosts.file) gives the app's host names: the server listens there. */
	static final String ADDRESS = hostsAddress();
	static final Gson GSON = new Gson();
	static final Random RND = new Random();
	private static final List<HttpServer> servers = new ArrayList<>();

	// state
	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, Integer> registrationsByDevice = new HashMap<>();
	static String minVersion;

	static {
		ROUTES.put("/rccRest/userlogin", StandIn::login);
		ROUTES.put("/rccRest/register", r -> register(r, false));
		ROUTES.put("/rccRest/registerstaff", r -> register(r, true));
		ROUTES.put("/rccRest/activate", StandIn::activate);
		ROUTES.put("/rccRest/version", r -> xml("boolean", compareVersion(r.d("ver"), minVersion) >= 0));
		ROUTES.put("/rccRest/timeStamp", r -> xml("long", Instant.now().getEpochSecond()));
		// each job area adds its paths and keeps its own state
		Contacts.register();
		Cloud.register();
		News.register();
		Attendance.register();
		Photos.register();
		Video.register();
		Messaging.register();
	}

	/**
	 * Listens on every port, or fails (and listens on none) when one stays taken: another run on the
	 * same machine holding the ports is waited for up to standin.waitSeconds (default 120).
	 */
	public static synchronized void start() {
		if (!servers.isEmpty()) return;
		reset();
		long end = Instant.now().getEpochSecond() + Long.getLong("standin.waitSeconds", 120);
		while (true) {
			try {
				SSLContext ssl = sslContext();
				for (int port : HTTP_PORTS) servers.add(listen(HttpServer.create(new InetSocketAddress(ADDRESS, port), 50)));
				HttpsServer s = HttpsServer.create(new InetSocketAddress(ADDRESS, HTTPS_PORT), 50);
				s.setHttpsConfigurator(new HttpsConfigurator(ssl));
				servers.add(listen(s));
				break;
			} catch (Exception e) {
				stop();
				if (!(e instanceof java.net.BindException) || Instant.now().getEpochSecond() > end)
					throw new IllegalStateException("stand-in server cannot start: " + e, e);
				log("ports taken, waiting: " + e.getMessage());
				try { Thread.sleep(2000); } catch (InterruptedException ie) { throw new IllegalStateException(ie); }
			}
		}
		log("up on " + ADDRESS + " ports " + Arrays.toString(HTTP_PORTS) + " and https " + HTTPS_PORT);
	}

	public static synchronized void stop() {
		for (HttpServer s : servers) s.stop(0);
		servers.clear();
	}

	/** Back to the seed state. */
	public static synchronized void reset() {
		try {
			Seed seed = GSON.fromJson(new String(Files.readAllBytes(Paths.get(
					System.getProperty("standin.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8), Seed.class);
			users.clear();
			registrationsByDevice.clear();
			for (User u : seed.users) users.put(u.id.toLowerCase(), u);
			minVersion = seed.minVersion;
			Contacts.reset();
			Cloud.reset();
			News.reset();
			Attendance.reset();
			Photos.reset();
			Video.reset();
			Messaging.reset();
		} catch (Exception e) { throw new IllegalStateException("stand-in seed: " + e, e); }
	}

	static String hostsAddress() {
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts"))))
				if (!line.isBlank() && !line.startsWith("#")) return line.trim().split("\\s+")[0];
		} catch (Exception e) { log("no hosts file: " + e); }
		return "localhost";
	}

	public static synchronized User user(String id) { return id == null ? null : users.get(id.toLowerCase()); }

	static HttpServer listen(HttpServer s) {
		s.createContext("/", StandIn::serve);
		s.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; }));
		s.start();
		return s;
	}

	static SSLContext sslContext() throws Exception {
		char[] pw = System.getProperty("standin.keystorePassword", "standin").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin-keystore.p12"))) { ks.load(in, pw); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static void serve(HttpExchange ex) {
		Resp resp;
		try {
			Req r = new Req(ex);
			Route route = ROUTES.get(r.path);
			if (route == null) { // a key ending in '/' (other than "/") serves every path below it; the longest wins
				String best = null;
				for (String k : ROUTES.keySet())
					if (k.length() > 1 && k.endsWith("/") && r.path.startsWith(k) && (best == null || k.length() > best.length())) best = k;
				route = best == null ? null : ROUTES.get(best);
			}
			Object out;
			synchronized (StandIn.class) { out = route == null ? null : route.handle(r); }
			resp = out == null ? new Resp(404, "text/plain", "no such path".getBytes())
					: out instanceof Resp ? (Resp) out
					: new Resp(200, "text/xml; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
			log(r.method + " " + ex.getRequestHeaders().getFirst("Host") + r.path + " " + safe(r.data) + " -> " + resp.status
					+ (resp.type.startsWith("text/xml") ? " " + new String(resp.body, StandardCharsets.UTF_8).replaceAll("<[^>]*>", "") : ""));
		} catch (Exception e) {
			resp = new Resp(400, "text/plain", String.valueOf(e).getBytes());
			log(ex.getRequestURI() + " -> 400 " + e);
		}
		try (OutputStream os = ex.getResponseBody()) {
			ex.getResponseHeaders().set("Content-Type", resp.type);
			ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.streamed ? 0 : resp.body.length);
			os.write(resp.body);
		} catch (Exception e) { log("reply failed: " + e); }
	}

	// ---- rccRest: account ----

	/** un, pw (encrypted password), device -> 0 ok, 1 wrong public user/password, 3 wrong staff user/password, 2 bound to another device */
	static Object login(Req r) {
		String un = r.d("un");
		User u = user(un);
		if (u == null || u.device == null || !passwordOk(u, r.d("pw"))) return xml("int", un != null && un.matches(STAFF_ID) ? 3 : 1);
		return xml("int", u.device.equals(r.d("device")) ? 0 : 2);
	}

	/** public: names, phone (the user id), pw, email, device; staff: user name, pw, device -> RegistrationResultEnum code */
	static Object register(Req r, boolean staff) {
		String device = r.d("device");
		String id = r.d(staff ? "un" : "phone");
		if (id == null || device == null) return xml("int", 99);
		for (User o : users.values()) if (device.equals(o.device)) return xml("int", 1);
		int n = registrationsByDevice.merge(device, 1, Integer::sum);
		if (n > MAX_REGISTRATIONS_PER_DEVICE) return xml("int", 4);
		User u = user(id);
		if (staff && (u == null || !u.staff || !passwordOk(u, r.d("pw")))) return xml("int", 3);
		if (u != null && u.device != null) return xml("int", 2);
		if (u == null) {
			u = new User();
			u.id = id;
			users.put(id.toLowerCase(), u);
		}
		if (!staff) {
			u.pw = r.d("pw");
			u.name = (r.d("ln") + " " + r.d("fn")).trim();
			u.phone = id;
			u.email = r.d("email");
		}
		u.pendingDevice = device;
		u.code = String.format("%06d", RND.nextInt(1000000));
		log("activation code for " + id + ": " + u.code);
		return xml("int", 0);
	}

	/** code, userid -> "true" binds the registered device, "false" for a wrong code */
	static Object activate(Req r) {
		User u = user(r.d("userid"));
		String code = r.d("code");
		if (u == null || u.code == null || code == null || !u.code.equals(code.trim())) return xml("string", false);
		u.device = u.pendingDevice;
		u.pendingDevice = u.code = null;
		return xml("string", true);
	}

	// ---- helpers ----

	/** Passwords come encrypted (Login_Activity) or plain; the server keeps them plain. */
	static boolean passwordOk(User u, String pw) { return pw != null && u.pw != null && (u.pw.equals(pw) || u.pw.equals(decrypt(pw))); }

	static String decrypt(String s) {
		try { return Decryption.decrypt(s); } catch (Exception e) { return null; }
	}

	static int compareVersion(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	static int num(String s) { try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (Exception e) { return 0; } }

	public static String xml(String tag, Object value) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + tag + " xmlns=\"http://tempuri.org/\">" + value + "</" + tag + ">";
	}

	static Map<String, String> pairs(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null) for (String p : s.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) m.put(p.substring(0, i), p.substring(i + 1));
		}
		return m;
	}

	static Map<String, String> safe(Map<String, String> data) {
		Map<String, String> m = new LinkedHashMap<>(data);
		m.replaceAll((k, v) -> k.equals("pw") ? "***" : v);
		return m;
	}

	static void log(String s) { System.out.println("[stand-in] " + s); }
}
