/*
 * Stand-in server: photo uploader (not the real back end). The phone service token for a known user
 * (rccRest/getPhoneServiceToken), the post list by status, post updates, the unit code of a post, the image
 * categories/descriptions, the HTTPS photo upload and linking an uploaded photo to a post. Posts and categories
 * are seeded from stubs/server/photos.json; tokens, uploaded images and post edits are kept in state.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Photos {

	/** A post; field names are the PostList.ashx tags. status: active|expired|inactive|waiting. */
	public static final class Post {
		public String posid, e_estate, e_phase, e_property, c_estate, c_phase, c_property, name, address1, address2, cname,
				caddress1, caddress2, yaxis, xaxis, size, nsize, type, expirydate, price, rental, homeownership, homeownershipprice;
		public String owner, status, cuntcode;
		public List<String> images = new ArrayList<>();
	}

	static final class Description { String name, cname; }

	static final class Category { String reftype, name, cname; List<Description> descriptions = new ArrayList<>(); }

	/** An uploaded photo: the form fields sent with it and its bytes. */
	public static final class Image {
		public final String id, user, refType, refCode, name, cname;
		public final byte[] bytes;
		Image(String id, String user, Map<String, String> f, byte[] bytes) {
			this.id = id; this.user = user; refType = f.get("refType"); refCode = f.get("refCode"); name = f.get("name"); cname = f.get("cname");
			this.bytes = bytes;
		}
	}

	static final class Seed { List<Post> posts = new ArrayList<>(); List<Category> categories = new ArrayList<>(); }

	static final String[] POST_TAGS = {"posid", "e_estate", "e_phase", "e_property", "c_estate", "c_phase", "c_property", "name",
			"address1", "address2", "cname", "caddress1", "caddress2", "yaxis", "xaxis", "size", "nsize", "type", "expirydate", "price",
			"rental", "homeownership", "homeownershipprice"};

	// state (tests read and change it)
	public static final Map<String, Post> posts = new LinkedHashMap<>();
	static final List<Category> categories = new ArrayList<>();
	/** token -> user id */
	public static final Map<String, String> tokens = new HashMap<>();
	public static final Map<String, Image> images = new LinkedHashMap<>();

	static void register() {
		StandIn.ROUTES.put("/rccRest/getPhoneServiceToken", Photos::token);
		StandIn.ROUTES.put("/PostList.ashx", Photos::postList);
		StandIn.ROUTES.put("/PostUpdate.ashx", Photos::postUpdate);
		StandIn.ROUTES.put("/Cuntcode.ashx", Photos::cuntcode);
		StandIn.ROUTES.put("/ImageDescription.ashx", Photos::descriptions);
		StandIn.ROUTES.put("/res/rcPhotoUploader/v1/photos", Photos::upload);
		StandIn.ROUTES.put("/PostImage.ashx", Photos::postImage);
	}

	static void reset() throws Exception {
		Seed seed = StandIn.GSON.fromJson(new String(Files.readAllBytes(Paths.get(
				System.getProperty("standin.photos", "stubs/server/photos.json"))), StandardCharsets.UTF_8), Seed.class);
		posts.clear();
		for (Post p : seed.posts) posts.put(p.posid, p);
		categories.clear();
		categories.addAll(seed.categories);
		tokens.clear();
		images.clear();
	}

	/** data = id, pw -> the token as the only text; an empty string for a wrong user or password */
	static Object token(StandIn.Req r) {
		StandIn.User u = StandIn.user(r.d("id"));
		if (u == null || !StandIn.passwordOk(u, r.d("pw"))) return StandIn.xml("string", "");
		String token = "pu-" + Long.toHexString(StandIn.RND.nextLong());
		tokens.put(token, u.id);
		return StandIn.xml("string", token);
	}

	/** token, type -> the user's posts of that status inside <typepost> */
	static Object postList(StandIn.Req r) throws Exception {
		Map<String, String> f = form(r, null);
		String user = tokens.get(f.get("token")), type = f.get("type");
		if (user == null || type == null) return response(false, "message", "登入逾時");
		StringBuilder sb = new StringBuilder("<").append(type).append("post>");
		for (Post p : posts.values()) {
			if (!user.equalsIgnoreCase(p.owner) || !type.equals(p.status)) continue;
			sb.append("<post>");
			for (String tag : POST_TAGS) {
				Object v = Post.class.getDeclaredField(tag).get(p);
				if (v != null) sb.append('<').append(tag).append('>').append(esc(v.toString())).append("</").append(tag).append('>');
			}
			sb.append("</post>");
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response success=\"true\">" + sb + "</" + type + "post></response>";
	}

	/** GET token, posid, expirydate, price, rental, homeOwnerShipPrice, isactive (1|0|null) */
	static Object postUpdate(StandIn.Req r) {
		Map<String, String> q = r.query;
		Post p = ownPost(q.get("token"), q.get("posid"));
		if (p == null) return response(false, "message", "找不到盤口");
		p.expirydate = q.get("expirydate");
		p.price = q.get("price");
		p.rental = q.get("rental");
		p.homeownershipprice = q.get("homeOwnerShipPrice");
		if ("1".equals(q.get("isactive"))) p.status = "active";
		else if ("0".equals(q.get("isactive"))) p.status = "inactive";
		return response(true, "message", "盤口已更新");
	}

	/** token, posid -> the unit code the post's photos are filed under */
	static Object cuntcode(StandIn.Req r) throws Exception {
		Map<String, String> f = form(r, null);
		Post p = ownPost(f.get("token"), f.get("posid"));
		return p == null || p.cuntcode == null ? response(false, "message", "找不到盤口") : response(true, "cuntcode", p.cuntcode);
	}

	/** token -> every category with its descriptions */
	static Object descriptions(StandIn.Req r) throws Exception {
		if (tokens.get(form(r, null).get("token")) == null) return response(false, "message", "登入逾時");
		StringBuilder sb = new StringBuilder();
		for (Category c : categories) {
			sb.append("<category><reftype>").append(esc(c.reftype)).append("</reftype><name>").append(esc(c.name))
					.append("</name><cname>").append(esc(c.cname)).append("</cname>");
			for (Description d : c.descriptions)
				sb.append("<description><name>").append(esc(d.name)).append("</name><cname>").append(esc(d.cname)).append("</cname></description>");
			sb.append("</category>");
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response success=\"true\">" + sb + "</response>";
	}

	/** multipart token, refType, refCode, name, cname, extensing, byte[] (a JPEG) -> the new image id as the message */
	static Object upload(StandIn.Req r) throws Exception {
		Map<String, byte[]> files = new HashMap<>();
		Map<String, String> f = form(r, files);
		String user = tokens.get(f.get("token"));
		byte[] jpeg = files.get("byte[]");
		if (user == null) return response(false, "message", "登入逾時");
		if (jpeg == null || jpeg.length < 3 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8)
			return response(false, "message", "相片無效");
		Image img = new Image("IMG" + (1000 + images.size() + 1), user, f, jpeg);
		images.put(img.id, img);
		return response(true, "message", img.id);
	}

	/** multipart token, posid, imgid, type=add -> links the uploaded image to the post */
	static Object postImage(StandIn.Req r) throws Exception {
		Map<String, String> f = form(r, null);
		Post p = ownPost(f.get("token"), f.get("posid"));
		Image img = images.get(f.get("imgid"));
		if (p == null) return response(false, "message", "找不到盤口");
		if (img == null || !"add".equals(f.get("type"))) return response(false, "message", "找不到相片");
		if (!p.cuntcode.equals(img.refCode)) return response(false, "message", "相片與盤口不符");
		p.images.add(img.id);
		return response(true, "message", "相片已上載");
	}

	static Post ownPost(String token, String posid) {
		String user = tokens.get(token);
		Post p = posid == null ? null : posts.get(posid);
		return user == null || p == null || !user.equalsIgnoreCase(p.owner) ? null : p;
	}

	static String response(boolean ok, String tag, String text) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response success=\"" + ok + "\"><" + tag + ">" + esc(text) + "</" + tag + "></response>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The text fields of a multipart/form-data body; file parts (with a filename) go into files. */
	static Map<String, String> form(StandIn.Req r, Map<String, byte[]> files) {
		Map<String, String> out = new HashMap<>();
		String type = r.ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) return out;
		String body = new String(r.body, StandardCharsets.ISO_8859_1), sep = "--" + type.substring(b + 9).trim();
		for (String part : body.split(java.util.regex.Pattern.quote(sep))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), value = part.substring(h + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) continue;
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) { if (files != null) files.put(m.group(1), bytes); }
			else out.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
		return out;
	}
}
