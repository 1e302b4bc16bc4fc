/*
 * Stand-in server (not the real back end): company news, RSS feeds, mobile-office token and pages, intranet.
 * Routes go into StandIn.ROUTES; the state (company news per user, feeds, intranet documents) is reloaded from
 * stubs/server/news.json by reset(); tokens handed out by getAppToken live until the next reset.
 */
package standin;

import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class News {

	/** A company news item (the tags of rccRest/getNews) or a feed item (RSS tags). */
	static final class Item {
		String ID, parentLevel, childLevel, title, author, createDate, content;
		String description, link, source, pubDate;
	}

	static final class Doc { String title, content; }

	static final class Seed {
		Map<String, List<Item>> news = new HashMap<>(), feeds = new HashMap<>();
		Map<String, Doc> documents = new LinkedHashMap<>();
	}

	static final String API_KEY = "YOUR_API_KEY";
	static final String INTRANET_HOST = "apps.intranet.example", DOCUMENT_HOST = "sps.intranet.example";

	// state: news by user id ("*": everyone's), feeds by category, intranet documents by path, token -> user id
	static Seed state = new Seed();
	static final Map<String, String> tokens = new HashMap<>();

	static void register() {
		Seed seed = load();
		StandIn.ROUTES.put("/rccRest/getNews", News::getNews);
		StandIn.ROUTES.put("/rccRest/getAppToken", News::getAppToken);
		for (String feed : seed.feeds.keySet()) StandIn.ROUTES.put("/rss/" + feed, r -> rss(feed));
		StandIn.ROUTES.put("/mobile/", News::mobileOffice);
		StandIn.ROUTES.put("/", News::intranet);
		for (String path : seed.documents.keySet()) StandIn.ROUTES.put(path, r -> document(r, path));
	}

	static void reset() {
		state = load();
		tokens.clear();
	}

	static Seed load() {
		try {
			return StandIn.GSON.fromJson(new String(Files.readAllBytes(Paths.get(
					System.getProperty("standin.news", "stubs/server/news.json"))), StandardCharsets.UTF_8), Seed.class);
		} catch (Exception e) { throw new IllegalStateException("stand-in news seed: " + e, e); }
	}

	/** The user id a getAppToken token was handed to (null if none): mobile office and RC Cloud check it. */
	public static synchronized String tokenUser(String token) { return token == null ? null : tokens.get(token); }

	/** Publishes a company news item to a user ("*": everyone), replacing the item with the same ID. */
	public static synchronized void publish(String user, String id, String parent, String child, String title, String content) {
		Item it = new Item();
		it.ID = id; it.parentLevel = parent; it.childLevel = child; it.title = title; it.content = content;
		it.author = "stand-in"; it.createDate = java.time.LocalDateTime.now().withNano(0).toString();
		List<Item> list = state.news.computeIfAbsent(user, k -> new ArrayList<>());
		list.removeIf(o -> o.ID.equals(id));
		list.add(it);
	}

	/** id -> ArrayOfNewsObj: everyone's items and the user's own */
	static Object getNews(StandIn.Req r) {
		String id = r.d("id");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ArrayOfNewsObj xmlns=\"http://tempuri.org/\">");
		List<Item> items = new ArrayList<>(state.news.getOrDefault("*", List.of()));
		if (StandIn.user(id) != null) items.addAll(state.news.getOrDefault(StandIn.user(id).id, List.of()));
		for (Item it : items)
			sb.append("<NewsObj>").append(tag("ID", it.ID)).append(tag("author", it.author)).append(tag("childLevel", it.childLevel))
					.append(tag("content", it.content)).append(tag("createDate", it.createDate))
					.append(tag("parentLevel", it.parentLevel)).append(tag("title", it.title)).append("</NewsObj>");
		return sb.append("</ArrayOfNewsObj>").toString();
	}

	/** id, pw (plain) -> a new token for a known user with the right password, else an empty string */
	static Object getAppToken(StandIn.Req r) {
		StandIn.User u = StandIn.user(r.d("id"));
		if (u == null || !StandIn.passwordOk(u, r.d("pw"))) return StandIn.xml("string", "");
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.id);
		return StandIn.xml("string", token);
	}

	static Object rss(String feed) {
		List<Item> items = state.feeds.get(feed);
		if (items == null) return null;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>")
				.append(tag("title", "Yahoo 新聞 - " + feed)).append(tag("link", "https://hk.news.yahoo.com/")).append(tag("language", "zh-hk"));
		for (Item it : items)
			sb.append("<item>").append(tag("title", it.title)).append(tag("link", it.link)).append(tag("description", it.description))
					.append(tag("source", it.source)).append(tag("pubDate", it.pubDate)).append("</item>");
		return new StandIn.Resp(200, "application/rss+xml; charset=utf-8", sb.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The mobile-office home page for the user the X-Token was handed to; 401 without the API key and a token. */
	static Object mobileOffice(StandIn.Req r) {
		Headers h = r.ex.getRequestHeaders();
		String user = tokenUser(h.getFirst("X-Token"));
		if (!API_KEY.equals(h.getFirst("X-ApiKey")) || user == null) return html(401, "<p>invalid token</p>");
		return html(200, "<h1>流動辦公室</h1><p>" + esc(StandIn.user(user).name) + "</p><a href=\"tel:21234567\">熱線</a>");
	}

	/** The intranet home page (basic auth): the signed-in staff's name and the document links. */
	static Object intranet(StandIn.Req r) {
		if (!INTRANET_HOST.equals(host(r))) return null;
		StandIn.User u = authorized(r);
		if (u == null) return challenge(r);
		StringBuilder sb = new StringBuilder("<h1>內聯網</h1><p>" + esc(u.name) + "</p><ul>");
		state.documents.forEach((path, d) -> sb.append("<li><a href=\"http://" + DOCUMENT_HOST + path + "\">" + esc(d.title) + "</a></li>"));
		return html(200, sb.append("</ul>").toString());
	}

	/** A document on the document host (basic auth), sent as an attachment. */
	static Object document(StandIn.Req r, String path) {
		Doc d = state.documents.get(path);
		if (d == null || !DOCUMENT_HOST.equals(host(r))) return null;
		if (authorized(r) == null) return challenge(r);
		r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + path.substring(path.lastIndexOf('/') + 1) + "\"");
		return new StandIn.Resp(200, "application/octet-stream", d.content.getBytes(StandardCharsets.UTF_8));
	}

	static StandIn.User authorized(StandIn.Req r) {
		String a = r.ex.getRequestHeaders().getFirst("Authorization");
		if (a == null || !a.startsWith("Basic ")) return null;
		String[] up = new String(Base64.getDecoder().decode(a.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
		StandIn.User u = StandIn.user(up[0]);
		return u != null && u.staff && up.length == 2 && StandIn.passwordOk(u, up[1]) ? u : null;
	}

	static Object challenge(StandIn.Req r) {
		r.ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"intranet\"");
		return html(401, "<p>login required</p>");
	}

	static String host(StandIn.Req r) {
		String h = r.ex.getRequestHeaders().getFirst("Host");
		return h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
	}

	static StandIn.Resp html(int status, String body) {
		return new StandIn.Resp(status, "text/html; charset=utf-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	static String tag(String name, String value) { return "<" + name + ">" + esc(value) + "</" + name + ">"; }

	static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
