/*
 * Stand-in server: video SAS, blobs, posts and upload history. Routes go into StandIn.ROUTES; state is reset with StandIn.reset().
 * api.video-upload.example grants a container SAS (blobs.storage.example/videos, 30 min), the blob host takes Put Blob
 * (x-ms-blob-type BlockBlob -> 201) under a live SAS, the post of the video metadata is kept (the app posts only after
 * every clip is in the container), and videos.example:2145/home/index lists a user's posts. Earlier posts are seeded from stubs/server/video.json.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Video {

	static final String API = "/rcPostVideo/v1/postVideos", CONTAINER = "/videos/", BLOB_HOST = "https://blobs.storage.example";
	static final long SAS_SECONDS = 30 * 60;

	/** One clip of a post, as the app's VideoObject serialises. */
	public static final class Clip { public String videoName, Description, MarkerId, Clip; public long Duration, Out; public int OrderNo; }

	/** A video post, as the app's VideoUploadObject serialises, plus the id and time the server gives it. */
	public static final class Post {
		public int id;
		public String posted, CreatedBy, PostId, ScopeName, PostDisplayText;
		public int Template;
		public short BackgroundMusic;
		public List<Clip> Metadata = new ArrayList<>();
	}

	static final class Seed { List<Post> posts = new ArrayList<>(); }

	// state
	/** SAS signature -> expiry (epoch seconds) */
	static final Map<String, Long> grants = new HashMap<>();
	/** blob name in the container -> its bytes */
	public static final Map<String, byte[]> blobs = new LinkedHashMap<>();
	public static final List<Post> posts = new ArrayList<>();

	static void register() {
		StandIn.ROUTES.put(API + "/grantFileUploadPermission", Video::grant);
		StandIn.ROUTES.put(CONTAINER, Video::putBlob);
		StandIn.ROUTES.put(API, Video::post);
		StandIn.ROUTES.put("/home/index", Video::history);
	}

	static void reset() throws Exception {
		grants.clear();
		blobs.clear();
		posts.clear();
		posts.addAll(StandIn.GSON.fromJson(new String(Files.readAllBytes(Paths.get(
				System.getProperty("standin.video", "stubs/server/video.json"))), StandardCharsets.UTF_8), Seed.class).posts);
	}

	/** userId -> {response:{uri: container address, query: "?...&sig=.."}} */
	static Object grant(StandIn.Req r) {
		String user = r.query.get("userId");
		if (user == null || user.isEmpty()) return new StandIn.Resp(400, "text/plain", "userId missing".getBytes());
		String sig = Long.toHexString(StandIn.RND.nextLong());
		long expiry = Instant.now().getEpochSecond() + SAS_SECONDS;
		grants.put(sig, expiry);
		Map<String, String> sas = new LinkedHashMap<>();
		sas.put("uri", BLOB_HOST + CONTAINER.substring(0, CONTAINER.length() - 1));
		sas.put("query", "?sv=2019-12-12&sr=c&sp=cw&se=" + Instant.ofEpochSecond(expiry) + "&sig=" + sig);
		return json(200, Map.of("response", sas));
	}

	/** Put Blob: a block blob under a live SAS -> 201 */
	static Object putBlob(StandIn.Req r) {
		String name = r.ex.getRequestURI().getPath().substring(CONTAINER.length());
		Long expiry = grants.get(r.query.get("sig"));
		if (expiry == null || expiry < Instant.now().getEpochSecond()) return new StandIn.Resp(403, "text/plain", "AuthenticationFailed".getBytes());
		if (!r.method.equals("PUT") || name.isEmpty() || !"BlockBlob".equals(r.ex.getRequestHeaders().getFirst("x-ms-blob-type")))
			return new StandIn.Resp(400, "text/plain", "InvalidHeaderValue".getBytes());
		blobs.put(name, r.body);
		return new StandIn.Resp(201, "text/plain", new byte[0]);
	}

	/** The video metadata: kept when it names its creator and has clips -> {id} */
	static Object post(StandIn.Req r) {
		Post p = StandIn.GSON.fromJson(new String(r.body, StandardCharsets.UTF_8), Post.class);
		if (!r.method.equals("POST") || p == null || p.CreatedBy == null || p.Metadata == null || p.Metadata.isEmpty())
			return new StandIn.Resp(400, "text/plain", "no creator or no clips".getBytes());
		p.id = posts.stream().mapToInt(o -> o.id).max().orElse(0) + 1;
		p.posted = Instant.now().toString();
		posts.add(p);
		return json(200, Map.of("id", p.id));
	}

	/** userId -> the page of that user's posts, newest first, each with its clips in their order */
	static Object history(StandIn.Req r) {
		String user = r.query.get("userId");
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的影片</title></head><body><h1>我的影片</h1><ul>");
		int n = 0;
		for (int i = posts.size() - 1; i >= 0; i--) {
			Post p = posts.get(i);
			if (user == null || !user.equalsIgnoreCase(p.CreatedBy)) continue;
			n++;
			sb.append("<li><h2>").append(esc(p.PostId != null ? "盤 " + p.PostId : p.ScopeName + " " + p.PostDisplayText)).append("</h2><p>")
					.append(esc(p.posted)).append(" / template ").append(p.Template).append(" / music ").append(p.BackgroundMusic).append("</p><ol>");
			List<Clip> clips = new ArrayList<>(p.Metadata);
			clips.sort(Comparator.comparingInt(c -> c.OrderNo));
			for (Clip c : clips) sb.append("<li>").append(esc(c.Description)).append(" (").append(c.Out).append("s) ").append(esc(c.videoName)).append("</li>");
			sb.append("</ol></li>");
		}
		sb.append("</ul>").append(n == 0 ? "<p>未有影片</p>" : "").append("</body></html>");
		return new StandIn.Resp(200, "text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	static StandIn.Resp json(int status, Object o) {
		return new StandIn.Resp(status, "application/json; charset=utf-8", StandIn.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
