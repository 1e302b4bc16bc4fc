/* Stand-in server: attendance, SAS grant and blob storage, event check-in. Routes go into StandIn.ROUTES; state is reset with StandIn.reset(). */
package standin;

import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Attendance API (apps.service.example/rcAttendance/v1: sas, attendances, beacons) and the blob storage
 * the SAS grant points at (https://blobs.storage.example/attendance-photos: Put Blob, Put Block, Put Block
 * List as azure-storage-android sends them). Sites (with their office QR code and beacon) and past records
 * are seeded from stubs/server/attendance.json.
 */
public final class Attendance {

	public static final class Site { public String code, name, qr, major, minor; public double lat, lng; public boolean event; }

	/** One attendance record, in the fields of the app's AttendanceObj. */
	public static final class Rec {
		public String resultId, attendanceId, employeeNo, timestamp, photoPath, cdnPath, userId, displayName, siteCode, locationName;
		public Long date, dateCreated;
		public Double latitude, longitude;
		public Boolean isValid, isEvent;
	}

	static final class Seed { List<Site> sites; List<Map<String, Object>> records; }

	static final String CONTAINER = "attendance-photos", BLOB_HOST = "https://blobs.storage.example/";
	static final long SAS_LIFETIME_MS = 30 * 60 * 1000L;
	/** Within this distance (metres) of a site a position counts as at that site. */
	static final double SITE_RADIUS_M = 300;
	static final DateTimeFormatter RFC1123 = DateTimeFormatter.RFC_1123_DATE_TIME.withZone(ZoneOffset.UTC);

	// state
	public static final List<Site> sites = new ArrayList<>();
	public static final List<Rec> records = new ArrayList<>();
	/** committed blobs by name; uncommitted blocks by blob name + "/" + block id */
	public static final Map<String, byte[]> blobs = new HashMap<>(), blocks = new HashMap<>();
	/** granted SAS signatures -> expiry (ms) */
	static final Map<String, Long> grants = new HashMap<>();
	/** beacon sightings as posted */
	public static final List<Map<String, Object>> beacons = new ArrayList<>();
	/** While set, SAS requests wait (a service that does not answer); on release they fail with 503. */
	public static volatile boolean stall;

	static void register() {
		StandIn.ROUTES.put("/rcAttendance/v1/sas", Attendance::sas);
		StandIn.ROUTES.put("/rcAttendance/v1/attendances", r -> r.method.equals("POST") ? post(r) : history(r));
		StandIn.ROUTES.put("/rcAttendance/v1/beacons", Attendance::beacon);
		StandIn.ROUTES.put("/" + CONTAINER + "/", Attendance::blob);
	}

	static void reset() {
		try {
			Seed seed = StandIn.GSON.fromJson(new String(Files.readAllBytes(Paths.get(
					System.getProperty("standin.attendance", "stubs/server/attendance.json"))), StandardCharsets.UTF_8), Seed.class);
			sites.clear(); records.clear(); blobs.clear(); blocks.clear(); grants.clear(); beacons.clear();
			stall = false;
			sites.addAll(seed.sites);
			long now = System.currentTimeMillis();
			for (Map<String, Object> s : seed.records) {
				Site site = site(x -> x.code.equals(s.get("site")));
				long t = now - (long) (((Number) s.get("days")).doubleValue() * 86400000L);
				String photo = site.event ? null : s.get("userId") + "_" + t + ".jpg";
				if (photo != null) blobs.put(photo, ("seeded photo " + photo).getBytes(StandardCharsets.UTF_8));
				records.add(record((String) s.get("userId"), site, t, photo == null ? null : BLOB_HOST + CONTAINER + "/" + photo, site.lat, site.lng));
			}
		} catch (Exception e) { throw new IllegalStateException("stand-in attendance seed: " + e, e); }
	}

	// ---- API ----

	/** GET sas?userId= -> {sasToken: container URL with a fresh signature, access_token, expires_in} */
	static Object sas(StandIn.Req r) throws Exception {
		if (!keyed(r)) return json(401, error(401, "subscription key missing"));
		if (stall) {
			while (stall) StandIn.class.wait(100);
			return json(503, error(503, "service unavailable"));
		}
		if (StandIn.user(r.query.get("userId")) == null) return json(404, error(404, "unknown user"));
		String sig = UUID.randomUUID().toString().replace("-", "");
		long expiry = System.currentTimeMillis() + SAS_LIFETIME_MS;
		grants.put(sig, expiry);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("sasToken", BLOB_HOST + CONTAINER + "?sv=2017-04-17&sr=c&sp=rcw&se=" + Instant.ofEpochMilli(expiry).toString().replaceAll("\\.\\d+", "") + "&sig=" + sig);
		m.put("access_token", sig);
		m.put("expires_in", SAS_LIFETIME_MS / 1000);
		return json(200, m);
	}

	/**
	 * POST attendances: an attendance (photoPath = an uploaded blob; the place from the QR code, else the
	 * nearest site to latitude/longitude) or an event check-in (isEvent "true", qrCode = an event's code).
	 * No record (empty results) when the user is unknown, the photo is missing or empty, or the event code is unknown.
	 */
	static Object post(StandIn.Req r) {
		if (!keyed(r)) return json(401, error(401, "subscription key missing"));
		Map<String, Object> b = StandIn.GSON.fromJson(new String(r.body, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType());
		String userId = str(b.get("userId")), qr = str(b.get("qrCode")), photo = str(b.get("photoPath"));
		boolean event = "true".equals(str(b.get("isEvent")));
		Double lat = num(b.get("latitude")), lng = num(b.get("longitude"));
		Long taken = b.get("datePhotoTaken") == null ? null : Long.valueOf(str(b.get("datePhotoTaken")));
		Rec rec = null;
		String why;
		if (StandIn.user(userId) == null) why = "unknown user";
		else if (event) {
			Site s = qr == null ? null : site(x -> x.event && qr.equals(x.qr));
			why = s == null ? "unknown event code" : null;
			if (s != null) rec = record(userId, s, taken != null ? taken : System.currentTimeMillis(), null, null, null);
		} else {
			byte[] data = photo == null ? null : blobs.get(blobName(photo));
			why = data == null ? "photo not found" : data.length == 0 ? "no one detected in the photo" : null;
			if (why == null) {
				Site s = qr != null ? site(x -> !x.event && qr.equals(x.qr))
						: lat != null && lng != null ? nearest(lat, lng) : null;
				rec = record(userId, s, taken != null ? taken : System.currentTimeMillis(), photo, lat, lng);
			}
		}
		if (rec != null) records.add(rec);
		Map<String, Object> m = page(rec == null ? new ArrayList<>() : List.of(rec), 0, 1, rec == null ? 0 : 1);
		if (why != null) m.putAll(error(422, why));
		StandIn.log("attendance " + (event ? "event " : "") + userId + " qr=" + qr + " -> " + (rec == null ? why : rec.locationName));
		return json(200, m);
	}

	/** GET attendances?userIds=u[,v][&offset=n]&isEvent=b&limit=l -> newest first, one page */
	static Object history(StandIn.Req r) {
		if (!keyed(r)) return json(401, error(401, "subscription key missing"));
		List<String> users = List.of(dec(r.query.getOrDefault("userIds", "")).toLowerCase().split(","));
		boolean event = "true".equals(r.query.get("isEvent"));
		int offset = Integer.parseInt(r.query.getOrDefault("offset", "0")), limit = Integer.parseInt(r.query.getOrDefault("limit", "15"));
		List<Rec> mine = new ArrayList<>();
		for (Rec x : records) if (users.contains(x.userId.toLowerCase()) && event == x.isEvent) mine.add(x);
		mine.sort(Comparator.comparing((Rec x) -> x.date).reversed());
		return json(200, page(mine.subList(Math.min(offset, mine.size()), Math.min(offset + limit, mine.size())), offset, limit, mine.size()));
	}

	/** POST beacons {major, minor, teamCode, coordinate, platform} -> the site of that beacon (empty when unknown) */
	static Object beacon(StandIn.Req r) {
		if (!keyed(r)) return json(401, error(401, "subscription key missing"));
		Map<String, Object> b = StandIn.GSON.fromJson(new String(r.body, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType());
		beacons.add(b);
		Site s = site(x -> x.major != null && x.major.equals(str(b.get("major"))) && x.minor.equals(str(b.get("minor"))));
		List<Rec> out = new ArrayList<>();
		if (s != null) {
			Rec x = new Rec();
			x.siteCode = s.code; x.locationName = s.name; x.latitude = s.lat; x.longitude = s.lng; x.isValid = true;
			out.add(x);
		}
		return json(200, page(out, 0, 1, out.size()));
	}

	// ---- blob storage ----

	/** PUT /attendance-photos/<blob>?<sas>[&comp=block&blockid=..|&comp=blocklist]; GET (public read, as the list's photos) */
	static Object blob(StandIn.Req r) throws Exception {
		String name = dec(r.path.substring(CONTAINER.length() + 2));
		if (r.method.equals("GET"))
			return blobs.containsKey(name) ? new StandIn.Resp(200, "image/jpeg", blobs.get(name)) : new StandIn.Resp(404, "application/xml", storageError("BlobNotFound"));
		// Only the sig value is looked up among the grants made by sas(). Unlike Azure Storage, no
		// signature is computed, and the signed version, resource and permissions in the query are
		// ignored; only the stored expiry is enforced.
		Long expiry = grants.get(dec(r.query.getOrDefault("sig", "")));
		if (expiry == null || expiry < System.currentTimeMillis())
			return new StandIn.Resp(403, "application/xml", storageError("AuthenticationFailed"));
		// Other verbs, such as HEAD or DELETE, are answered with 405 once the SAS check passes.
		// Azure supports Get Blob Properties (HEAD) and Delete Blob on the same URL.
		if (!r.method.equals("PUT")) return new StandIn.Resp(405, "application/xml", storageError("UnsupportedHttpVerb"));
		String comp = r.query.get("comp");
		r.ex.getResponseHeaders().set("x-ms-request-id", UUID.randomUUID().toString());
		r.ex.getResponseHeaders().set("x-ms-version", "2017-04-17");
		if ("block".equals(comp)) {
			blocks.put(name + "/" + dec(r.query.get("blockid")), r.body);
			r.ex.getResponseHeaders().set("Content-MD5", md5(r.body));
			return new StandIn.Resp(201, "application/xml", new byte[0]);
		}
		byte[] data = r.body;
		if ("blocklist".equals(comp)) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			Matcher m = Pattern.compile("<(Latest|Uncommitted|Committed)>([^<]*)<").matcher(new String(r.body, StandardCharsets.UTF_8));
			while (m.find()) {
				// A Committed entry always fails and a Latest entry only finds uncommitted blocks.
				// Azure looks Committed ids up in the blob's committed list, and Latest in the
				// uncommitted blocks first and then the committed ones. Uncommitted blocks left
				// out of the list also stay in blocks here, while Azure discards them on commit.
				byte[] block = m.group(1).equals("Committed") ? null : blocks.remove(name + "/" + m.group(2));
				if (block == null) return new StandIn.Resp(400, "application/xml", storageError("InvalidBlockList"));
				out.write(block);
			}
			data = out.toByteArray();
		} else if (comp != null || !"BlockBlob".equals(r.ex.getRequestHeaders().getFirst("x-ms-blob-type")))
			return new StandIn.Resp(400, "application/xml", storageError("InvalidQueryParameterValue"));
		blobs.put(name, data);
		r.ex.getResponseHeaders().set("ETag", "\"0x" + Long.toHexString(System.nanoTime()).toUpperCase() + "\"");
		r.ex.getResponseHeaders().set("Last-Modified", RFC1123.format(Instant.now()));
		r.ex.getResponseHeaders().set("x-ms-request-server-encrypted", "false");
		if (comp == null) r.ex.getResponseHeaders().set("Content-MD5", md5(data));
		StandIn.log("blob " + name + " " + data.length + " bytes");
		return new StandIn.Resp(201, "application/xml", new byte[0]);
	}

	// ---- helpers ----

	static Rec record(String userId, Site s, long date, String photo, Double lat, Double lng) {
		Rec x = new Rec();
		StandIn.User u = StandIn.user(userId);
		x.resultId = UUID.randomUUID().toString();
		x.attendanceId = UUID.randomUUID().toString();
		x.userId = x.employeeNo = u != null ? u.id : userId;
		x.displayName = u != null ? u.name : null;
		x.date = date;
		x.dateCreated = System.currentTimeMillis();
		x.timestamp = Instant.ofEpochMilli(date).toString();
		x.photoPath = photo;
		x.cdnPath = photo;
		x.siteCode = s == null ? null : s.code;
		x.locationName = s == null ? null : s.name;
		x.latitude = lat != null ? lat : s == null ? null : s.lat;
		x.longitude = lng != null ? lng : s == null ? null : s.lng;
		x.isValid = s != null;
		x.isEvent = s != null && s.event;
		return x;
	}

	static Site site(java.util.function.Predicate<Site> p) {
		for (Site s : sites) if (p.test(s)) return s;
		return null;
	}

	static Site nearest(double lat, double lng) {
		Site best = null;
		double bestM = SITE_RADIUS_M;
		for (Site s : sites) {
			if (s.event) continue;
			double dy = (s.lat - lat) * 111320, dx = (s.lng - lng) * 111320 * Math.cos(Math.toRadians(lat)), m = Math.sqrt(dx * dx + dy * dy);
			if (m <= bestM) { best = s; bestM = m; }
		}
		return best;
	}

	/** The blob name of a photoPath the app got back from the upload (https://blobs.storage.example/attendance-photos/<name>) */
	static String blobName(String url) {
		String prefix = BLOB_HOST + CONTAINER + "/";
		return url.startsWith(prefix) ? dec(url.substring(prefix.length()).split("\\?")[0]) : null;
	}

	static Map<String, Object> page(List<Rec> results, int offset, int limit, int total) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("success", true);
		m.put("page", offset / limit + 1);
		m.put("numPages", Math.max(1, (total + limit - 1) / limit));
		m.put("pageSize", limit);
		m.put("start", offset);
		m.put("end", offset + results.size() - 1);
		m.put("total", total);
		m.put("results", results);
		return m;
	}

	static boolean keyed(StandIn.Req r) { return r.ex.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key") != null; }

	/** {success: false, error: {code, message}} */
	static Map<String, Object> error(long code, String message) {
		Map<String, Object> m = new LinkedHashMap<>(), e = new LinkedHashMap<>();
		e.put("code", code);
		e.put("message", message);
		m.put("success", false);
		m.put("error", e);
		return m;
	}

	static StandIn.Resp json(int status, Object o) {
		return new StandIn.Resp(status, "application/json; charset=utf-8", StandIn.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	static byte[] storageError(String code) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + code + "</Code><Message>" + code + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
	}

	static String md5(byte[] b) throws Exception { return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(b)); }

	static String dec(String s) { return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8); }

	static String str(Object o) { return o == null ? null : o.toString(); }

	static Double num(Object o) { return o == null ? null : Double.valueOf(o.toString()); }
}
