/*
 * Stand-in server (not the real back end): RC Cloud files at /rcCloud/files.
 * Every call needs the API key and a mobile-office token handed out by rccRest/getAppToken (News.tokenUser).
 * GET ?accountId=&parentId=&showActive=1 lists a folder as the JSON FileJsonContainer the app reads (dates
 * yyyy-MM-dd'T'HH:mm:ss); GET ?id=&dataMode=Data sends a file's bytes (Content-Length, Content-Disposition);
 * POST ?accountId=&parentId=&rights= adds a folder ({"name","isDir":"true"}) or a file ({"name","binaryData":base64});
 * PUT ?accountId=&id= renames (body {"name"}), with &parentId= moves, with &rights= changes the right;
 * DELETE ?accountId=&id= marks a file or folder (and what it holds) inactive.
 * State: the files of each account (a group's user id), reloaded from stubs/server/cloud.json by reset().
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Cloud {

	/** A file or folder, with the fields of the app's FileObject; parentId 0 is an account's root. */
	public static final class Node {
		public String account, name, rights = "All", authorId, authorName, authorTeam, comment, created, modified;
		public long id, parentId;
		public boolean isDir, active = true;
		public byte[] data = new byte[0];
	}

	static final class SeedFile { String name, folder, author, modified, rights, comment, content; boolean isDir; }

	static final class Seed { Map<String, List<SeedFile>> accounts = new LinkedHashMap<>(); }

	static final String PATH = "/rcCloud/files", API_KEY = "YOUR_API_KEY";
	static final List<String> RIGHTS = List.of("All", "ManagerOrAbove");

	// state
	static final Map<Long, Node> nodes = new LinkedHashMap<>();
	static long nextId;

	static void register() {
		StandIn.ROUTES.put(PATH, Cloud::files);
	}

	static void reset() {
		nodes.clear();
		nextId = 100;
		try {
			Seed seed = StandIn.GSON.fromJson(new String(Files.readAllBytes(Paths.get(
					System.getProperty("standin.cloud", "stubs/server/cloud.json"))), StandardCharsets.UTF_8), Seed.class);
			seed.accounts.forEach((account, files) -> {
				Map<String, Long> folders = new HashMap<>();
				for (SeedFile f : files) {
					Node n = add(account, f.folder == null ? 0 : folders.get(f.folder), f.name, f.isDir, f.rights == null ? "All" : f.rights,
							f.author, f.content == null ? new byte[0] : f.content.getBytes(StandardCharsets.UTF_8));
					n.created = n.modified = f.modified;
					n.comment = f.comment;
					if (f.isDir) folders.put(f.name, n.id);
				}
			});
		} catch (Exception e) { throw new IllegalStateException("stand-in cloud seed: " + e, e); }
	}

	/** The active file or folder of an account with this name (null if none). */
	public static Node find(String account, String name) {
		synchronized (StandIn.class) {
			for (Node n : nodes.values()) if (n.active && n.account.equals(account) && n.name.equals(name)) return n;
			return null;
		}
	}

	static Node add(String account, long parentId, String name, boolean isDir, String rights, String author, byte[] data) {
		Node n = new Node();
		n.id = nextId++;
		n.account = account;
		n.parentId = parentId;
		n.name = name;
		n.isDir = isDir;
		n.rights = rights;
		n.data = data;
		n.authorId = author;
		StandIn.User u = StandIn.user(author);
		n.authorName = u != null && u.name != null ? u.name : author;
		n.created = n.modified = now();
		nodes.put(n.id, n);
		return n;
	}

	static Object files(StandIn.Req r) throws Exception {
		String user = News.tokenUser(r.ex.getRequestHeaders().getFirst("X-Token"));
		if (!API_KEY.equals(r.ex.getRequestHeaders().getFirst("X-ApiKey")) || user == null) return json(401, "{\"status\":\"Unauthorized\"}");
		String account = q(r, "accountId");
		switch (r.method) {
			case "GET":
				return "Data".equals(q(r, "dataMode")) ? data(r, node(null, q(r, "id"))) : list(account, num(q(r, "parentId")), "1".equals(q(r, "showActive")));
			case "POST": {
				Node parent = folder(account, num(q(r, "parentId")));
				JsonObject body = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
				String name = body.has("name") ? body.get("name").getAsString().trim() : "";
				boolean isDir = body.has("isDir") && Boolean.parseBoolean(body.get("isDir").getAsString());
				if (account == null || parent == null && num(q(r, "parentId")) != 0 || name.isEmpty() || !RIGHTS.contains(q(r, "rights"))) return bad();
				byte[] data = isDir || !body.has("binaryData") ? new byte[0] : Base64.getDecoder().decode(body.get("binaryData").getAsString());
				return json(200, out(add(account, num(q(r, "parentId")), name, isDir, q(r, "rights"), user, data)).toString());
			}
			case "PUT": {
				Node n = node(account, q(r, "id"));
				if (n == null) return json(404, "{\"status\":\"NotFound\"}");
				if (q(r, "parentId") != null) {
					long to = num(q(r, "parentId"));
					for (Node p = folder(account, to); p != null; p = folder(account, p.parentId)) if (p == n) return bad();
					if (to != 0 && folder(account, to) == null) return bad();
					n.parentId = to;
				} else if (q(r, "rights") != null) {
					if (!RIGHTS.contains(q(r, "rights"))) return bad();
					n.rights = q(r, "rights");
				} else {
					JsonObject body = r.body.length == 0 ? null : JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
					if (body == null || !body.has("name") || body.get("name").getAsString().trim().isEmpty()) return bad();
					n.name = body.get("name").getAsString().trim();
					n.modified = now();
				}
				return json(200, out(n).toString());
			}
			case "DELETE": {
				Node n = node(account, q(r, "id"));
				if (n == null) return json(404, "{\"status\":\"NotFound\"}");
				remove(n);
				return json(200, "{\"status\":\"OK\"}");
			}
			default:
				return bad();
		}
	}

	static Object list(String account, long parentId, boolean activeOnly) {
		if (account == null || parentId != 0 && folder(account, parentId) == null) return json(404, "{\"status\":\"NotFound\"}");
		List<JsonObject> results = new ArrayList<>();
		for (Node n : nodes.values())
			if (n.account.equals(account) && n.parentId == parentId && (n.active || !activeOnly)) results.add(out(n));
		JsonObject o = new JsonObject();
		o.addProperty("totalResult", results.size());
		o.addProperty("version", "1.0");
		o.addProperty("status", "OK");
		o.add("results", StandIn.GSON.toJsonTree(results));
		return json(200, o.toString());
	}

	static Object data(StandIn.Req r, Node n) throws Exception {
		if (n == null || n.isDir) return json(404, "{\"status\":\"NotFound\"}");
		String name = URLEncoder.encode(n.name, "UTF-8").replace("+", "%20");
		// StandIn.serve adds Content-Type and Content-Length
		r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
		return new StandIn.Resp(200, mime(n.name), n.data);
	}

	/** The FileObject fields of a node. */
	static JsonObject out(Node n) {
		JsonObject o = new JsonObject();
		o.addProperty("active", n.active);
		o.addProperty("authorId", n.authorId);
		o.addProperty("authorName", n.authorName);
		o.addProperty("authorTeam", n.authorTeam);
		o.addProperty("comment", n.comment);
		o.addProperty("created", n.created);
		o.addProperty("extension", n.isDir || n.name.lastIndexOf('.') < 0 ? "" : n.name.substring(n.name.lastIndexOf('.')));
		o.addProperty("id", n.id);
		o.addProperty("isDir", n.isDir);
		o.addProperty("mimeType", n.isDir ? "" : mime(n.name));
		o.addProperty("modified", n.modified);
		o.addProperty("name", n.name);
		o.addProperty("path", path(n));
		o.addProperty("rights", n.rights);
		o.addProperty("size", (long) n.data.length);
		return o;
	}

	/** Folder names and the name joined with backslashes, as the server keeps them. */
	static String path(Node n) {
		String p = n.name;
		for (Node f = nodes.get(n.parentId); f != null; f = nodes.get(f.parentId)) p = f.name + "\\" + p;
		return p;
	}

	static void remove(Node n) {
		n.active = false;
		for (Node c : nodes.values()) if (c.active && c.parentId == n.id) remove(c);
	}

	/** An active node by id; of this account unless account is null (a download sends none). */
	static Node node(String account, String id) {
		Node n = nodes.get(num(id));
		return n == null || !n.active || account != null && !n.account.equals(account) ? null : n;
	}

	static Node folder(String account, long id) {
		Node n = node(account, String.valueOf(id));
		return n != null && n.isDir && account != null ? n : null;
	}

	static String mime(String name) {
		String t = URLConnection.guessContentTypeFromName(name.toLowerCase());
		return t != null ? t : name.toLowerCase().endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
	}

	static String q(StandIn.Req r, String key) {
		String v = r.query.get(key);
		try { return v == null ? null : URLDecoder.decode(v, "UTF-8"); } catch (Exception e) { return v; }
	}

	static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")); }

	static long num(String s) { try { return Long.parseLong(s); } catch (Exception e) { return -1; } }

	static StandIn.Resp bad() { return json(400, "{\"status\":\"BadRequest\"}"); }

	static StandIn.Resp json(int status, String body) { return new StandIn.Resp(status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)); }
}
