/*
 * Stand-in server: contacts, groups, staff directory and OAuth token, not the real back end.
 * rccRest contact/group calls answer in the XML the app's ConnectHelpers parse (no whitespace between
 * elements: their parsers take every text event); the staff directory answers the one-line JSON that
 * ConnectionHelper_HttpsConnection reads; the OAuth stand-in issues a token for a known user and password.
 * State comes from stubs/server/contacts.json (directory, groups, default contacts per user) on reset().
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class Contacts {

	/** A staff directory entry (the UserObj fields) plus where it sits and who supervises it. */
	public static final class Staff {
		public String userId, employeeNo, firstName, lastName, otherName, displayName, chineseName, email, mobile,
				teamName, teamCode, teamPhone, teamAddress, chineseTitle, englishTitle, businessRegion;
		public Long gradeClass;
		public Map<String, Object> team;
		public String district, area, supervisor;
		public List<String> permissions = new ArrayList<>();
	}

	public static final class Group {
		public String id, name, nature, owner, district, area;
		public boolean open, corp;
		public List<String> members = new ArrayList<>(), admins = new ArrayList<>(), readOnly = new ArrayList<>(), muted = new ArrayList<>();
	}

	static final class Seed {
		List<Staff> directory = new ArrayList<>();
		List<Group> groups = new ArrayList<>();
		Map<String, List<String>> contacts = new HashMap<>();
	}

	static final String USERS = "/rcUser/v1/users", PHOTO = "/images/v2/rcHR/rcstaffcard/Staff%20Photo/";

	// state (tests read and change it between requests)
	public static final Map<String, Staff> directory = new LinkedHashMap<>();
	public static final Map<String, Group> groups = new LinkedHashMap<>();
	public static final Map<String, List<String>> contacts = new HashMap<>();
	public static final Map<String, String> tokens = new HashMap<>();
	public static final Set<String> blocked = new HashSet<>();
	public static final List<String> photosServed = new ArrayList<>();
	public static int tokensIssued;
	static byte[] photo;

	static void register() {
		route("/rccRest/defaultGroup", r -> groupsXml(r.d("id")));
		route("/rccRest/alldefault", r -> contactsXml(r.d("id")));
		route("/rccRest/newinfo", r -> newinfo(r.d("id"), r.d("supid")));
		route("/rccRest/groupdetails", r -> groupDetails(r.d("id"), r.d("myid")));
		route("/rccRest/groupmember", r -> groupMembers(r.d("id")));
		route("/rccRest/updateGroupPref", r -> updateGroupPref(r.d("id"), r.d("un"), Boolean.parseBoolean(r.d("notify"))));
		route("/rccRest/creategroup", Contacts::createGroup);
		route("/rccRest/addmember", r -> StandIn.xml("boolean", member(r.d("groupid"), r.d("id"), true)));
		route("/rccRest/delmember", r -> StandIn.xml("boolean", member(r.d("groupid"), r.d("id"), false)));
		route("/rccRest/blockuser", r -> StandIn.xml("boolean", authorize(r.d("id"), r.d("supid"), true)));
		route("/rccRest/resetuser", r -> StandIn.xml("boolean", authorize(r.d("id"), r.d("supid"), false)));
		route(USERS + "/suggest", Contacts::suggest);
		route(USERS, Contacts::list);
		route("/rcUser/v1/permissions", Contacts::permission);
		route("/rcOAuth/v1/token", Contacts::token);
	}

	static void route(String path, StandIn.Route route) { StandIn.ROUTES.put(path, route); }

	static void reset() throws Exception {
		Seed seed = StandIn.GSON.fromJson(new String(Files.readAllBytes(Paths.get(
				System.getProperty("standin.contacts", "stubs/server/contacts.json"))), StandardCharsets.UTF_8), Seed.class);
		directory.clear(); groups.clear(); contacts.clear(); tokens.clear(); blocked.clear(); photosServed.clear();
		tokensIssued = 0;
		for (Staff s : seed.directory) {
			directory.put(s.userId.toLowerCase(), s);
			route(PHOTO + s.employeeNo + ".jpg", r -> { photosServed.add(s.employeeNo); return new StandIn.Resp(200, "image/jpeg", photo()); });
		}
		for (Group g : seed.groups) groups.put(g.id, g);
		contacts.putAll(seed.contacts);
		// single users by id (the path holds the id, routes are by exact path): every id the directory, accounts, contact lists or groups know
		Set<String> ids = new HashSet<>(directory.keySet());
		ids.addAll(StandIn.users.keySet());
		for (List<String> l : contacts.values()) ids.addAll(l);
		ids.addAll(groups.keySet()); // the photo loader asks for groups too
		for (String id : ids) route(USERS + "/" + id, r -> single(r, id));
	}

	// ---- rccRest: contacts ----

	static boolean registered(String id) {
		StandIn.User u = StandIn.user(id);
		return u != null && u.device != null && !blocked.contains(id.toLowerCase());
	}

	static void el(StringBuilder sb, String tag, Object value) {
		if (value != null && !value.toString().isEmpty())
			sb.append('<').append(tag).append('>').append(value.toString().replace("&", "&amp;").replace("<", "&lt;")).append("</").append(tag).append('>');
	}

	/** A DefaultContact element for a directory entry or an account; null for an unknown id. */
	static String contact(String id, String supid, boolean detail) {
		Staff s = directory.get(id.toLowerCase());
		StandIn.User u = StandIn.user(id);
		if (s == null && u == null) return null;
		StringBuilder sb = new StringBuilder("<DefaultContact>");
		el(sb, "rcContactChiName", s != null ? s.chineseName : null);
		el(sb, "rcContactDescription", s != null ? s.englishTitle : null);
		el(sb, "rcContactID", s != null ? s.employeeNo : null);
		el(sb, "rcContactName", s != null ? s.firstName : u.name);
		el(sb, "rcContactPhone", s != null ? s.mobile : u.phone);
		el(sb, "rcContactSurname", s != null ? s.lastName : null);
		el(sb, "isRegistered", registered(id));
		el(sb, "rcContactEmail", s != null ? s.email : u.email);
		el(sb, "rcContactUsername", s != null ? s.userId : u.id);
		if (detail) {
			el(sb, "isBlockable", s != null && supid != null && supid.equalsIgnoreCase(s.supervisor));
			el(sb, "rcTeamCode", s != null ? s.teamCode : null);
		} else {
			el(sb, "rcBranchCode", s != null ? s.teamCode : null);
			el(sb, "DistrictName", s != null ? s.district : null);
			el(sb, "AreaName", s != null ? s.area : null);
		}
		return sb.append("</DefaultContact>").toString();
	}

	static String array(String tag, CharSequence items) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + tag + " xmlns=\"http://tempuri.org/\">" + items + "</" + tag + ">";
	}

	/** alldefault: the user's default contacts. */
	static Object contactsXml(String user) {
		StringBuilder sb = new StringBuilder();
		for (String id : contacts.getOrDefault(user == null ? "" : user.toLowerCase(), new ArrayList<>())) {
			String c = contact(id, null, false);
			if (c != null) sb.append(c);
		}
		return array("ArrayOfDefaultContact", sb);
	}

	/** newinfo: one person as the requesting user (supid) sees it; 404 for an unknown id. */
	static Object newinfo(String id, String supid) {
		String c = id == null ? null : contact(id, supid, true);
		return c == null ? new StandIn.Resp(404, "text/plain", "no such user".getBytes()) : array("ArrayOfDefaultContact", c);
	}

	/** blockuser / resetuser: only the person's supervisor may; block deactivates, reset frees the account to register again. */
	static boolean authorize(String id, String supid, boolean block) {
		Staff s = id == null ? null : directory.get(id.toLowerCase());
		if (s == null || supid == null || !supid.equalsIgnoreCase(s.supervisor)) return false;
		StandIn.User u = StandIn.user(id);
		if (block) blocked.add(id.toLowerCase());
		else blocked.remove(id.toLowerCase());
		if (u != null) {
			u.device = null;
			if (!block) u.pendingDevice = u.code = null;
		}
		return true;
	}

	// ---- rccRest: groups ----

	static String groupXml(Group g, String user) {
		String me = user == null ? "" : user.toLowerCase();
		boolean in = g.members.contains(me);
		StringBuilder sb = new StringBuilder("<DefaultGroup>");
		el(sb, "GroupNature", g.nature);
		el(sb, "GroupID", g.id);
		el(sb, "GroupName", g.name);
		el(sb, "GroupOwner", g.owner);
		el(sb, "GroupOpenToPublic", g.open);
		el(sb, "isCorpGroup", g.corp);
		el(sb, "numOfMember", g.members.size());
		el(sb, "allowAdmin", g.admins.contains(me));
		el(sb, "allowRead", in || g.open);
		el(sb, "allowWrite", in && !g.readOnly.contains(me));
		el(sb, "allowCopy", in && !g.corp);
		el(sb, "notificationIsOn", !g.muted.contains(me));
		el(sb, "DistrictName", g.district);
		el(sb, "AreaName", g.area);
		return sb.append("</DefaultGroup>").toString();
	}

	/** defaultGroup: the groups the user belongs to. */
	static Object groupsXml(String user) {
		StringBuilder sb = new StringBuilder();
		for (Group g : groups.values()) if (user != null && g.members.contains(user.toLowerCase())) sb.append(groupXml(g, user));
		return array("ArrayOfDefaultGroup", sb);
	}

	static Object groupDetails(String id, String user) {
		Group g = id == null ? null : groups.get(id);
		return g == null ? new StandIn.Resp(404, "text/plain", "no such group".getBytes()) : array("ArrayOfDefaultGroup", groupXml(g, user));
	}

	/** groupmember: searchResultObj rows (people and groups by id). */
	static Object groupMembers(String id) {
		Group g = id == null ? null : groups.get(id);
		if (g == null) return new StandIn.Resp(404, "text/plain", "no such group".getBytes());
		StringBuilder sb = new StringBuilder();
		for (String m : g.members) {
			Staff s = directory.get(m);
			StandIn.User u = StandIn.user(m);
			Group sub = groups.get(m);
			sb.append("<searchResultObj>");
			el(sb, "ID", m);
			el(sb, "chiname", s != null ? s.chineseName : null);
			el(sb, "description", s != null ? s.englishTitle : sub != null ? sub.nature : null);
			el(sb, "lastname", s != null ? s.lastName : null);
			el(sb, "name", s != null ? s.firstName : sub != null ? sub.name : u != null ? u.name : m);
			el(sb, "type", sub != null ? "group" : "contact");
			el(sb, "rcBranchCode", s != null ? s.teamCode : null);
			sb.append("</searchResultObj>");
		}
		return array("ArrayOfSearchResultObj", sb);
	}

	static Object updateGroupPref(String id, String user, boolean on) {
		Group g = id == null ? null : groups.get(id);
		if (g == null || user == null || !g.members.contains(user.toLowerCase())) return StandIn.xml("boolean", false);
		g.muted.remove(user.toLowerCase());
		if (!on) g.muted.add(user.toLowerCase());
		return StandIn.xml("boolean", true);
	}

	/** creategroup: id is the new group's id (the app makes it), groupadmin its founder. */
	static Object createGroup(StandIn.Req r) {
		String id = r.d("id"), name = r.d("groupname");
		if (id == null || name == null || name.isEmpty() || groups.containsKey(id)) return StandIn.xml("boolean", false);
		Group g = new Group();
		g.id = id;
		g.name = name;
		g.nature = r.d("groupnature");
		g.owner = r.d("groupadmin");
		g.open = Boolean.parseBoolean(r.d("public"));
		if (g.owner != null) g.admins.add(g.owner.toLowerCase());
		groups.put(id, g);
		return StandIn.xml("boolean", true);
	}

	/** addmember / delmember: false for an unknown group or user, or removing a non-member. */
	static boolean member(String groupId, String id, boolean add) {
		Group g = groupId == null ? null : groups.get(groupId);
		if (g == null || id == null) return false;
		String m = id.toLowerCase();
		if (!add) return g.members.remove(m);
		if (directory.get(m) == null && StandIn.user(m) == null && !groups.containsKey(id)) return false;
		if (!g.members.contains(m)) g.members.add(m);
		return true;
	}

	// ---- staff directory (https JSON) ----

	static StandIn.Resp json(int status, Object body) {
		return new StandIn.Resp(status, "application/json; charset=utf-8", StandIn.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	/** A query parameter, URL-decoded. */
	static String q(StandIn.Req r, String key) {
		String v = r.query.get(key);
		return v == null ? null : URLDecoder.decode(v, StandardCharsets.UTF_8);
	}

	static boolean keyed(StandIn.Req r) { return r.ex.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key") != null; }

	static JsonObject user(Staff s, boolean withTeam, String matched) {
		JsonObject o = StandIn.GSON.toJsonTree(s).getAsJsonObject();
		for (String k : new String[] {"district", "area", "supervisor", "permissions"}) o.remove(k);
		if (!withTeam) o.remove("team");
		String url = "https://staff-images.example" + PHOTO + s.employeeNo + ".jpg";
		o.addProperty("imageUrl", url);
		o.addProperty("image172Url", url);
		o.addProperty("imageHrUrl", url);
		if (matched != null) o.addProperty("matchedSuggestion", matched);
		return o;
	}

	static StandIn.Resp results(int status, List<JsonObject> users, int start, int total) {
		JsonObject o = new JsonObject();
		JsonArray a = new JsonArray();
		users.forEach(a::add);
		o.addProperty("success", status == 200);
		o.add("results", a);
		o.addProperty("start", start);
		o.addProperty("end", start + users.size() - 1);
		o.addProperty("total", total);
		return json(status, o);
	}

	/** users/<id>[?includeItems=team]: 404 with no results for an id outside the directory. */
	static Object single(StandIn.Req r, String id) {
		if (!keyed(r)) return results(401, new ArrayList<>(), 0, 0);
		Staff s = directory.get(id);
		if (s == null) return results(404, new ArrayList<>(), 0, 0);
		List<JsonObject> l = new ArrayList<>();
		l.add(user(s, String.valueOf(q(r, "includeItems")).contains("team"), null));
		return results(200, l, 0, 1);
	}

	/** users/suggest?searchText=&limit=: directory entries with a name, id or number containing the text. */
	static Object suggest(StandIn.Req r) {
		if (!keyed(r)) return results(401, new ArrayList<>(), 0, 0);
		String q = q(r, "searchText");
		int limit = Integer.parseInt(r.query.getOrDefault("limit", "99"));
		List<JsonObject> l = new ArrayList<>();
		for (Staff s : directory.values()) {
			if (q == null || q.isEmpty() || l.size() >= limit) break;
			for (String f : new String[] {s.displayName, s.firstName, s.lastName, s.chineseName, s.userId, s.employeeNo}) {
				int i = f == null ? -1 : f.toLowerCase().indexOf(q.toLowerCase());
				if (i < 0) continue;
				l.add(user(s, false, f.substring(0, i) + "[" + f.substring(i, i + q.length()) + "]" + f.substring(i + q.length())));
				break;
			}
		}
		return results(l.isEmpty() ? 404 : 200, l, 0, l.size());
	}

	/** users?<field>=<value>&offset=&limit=: a page of the entries whose fields equal the values given. */
	static Object list(StandIn.Req r) {
		if (!keyed(r)) return results(401, new ArrayList<>(), 0, 0);
		int offset = Integer.parseInt(r.query.getOrDefault("offset", "0")), limit = Integer.parseInt(r.query.getOrDefault("limit", "15"));
		List<JsonObject> all = new ArrayList<>();
		for (Staff s : directory.values()) {
			JsonObject o = user(s, false, null);
			boolean ok = true;
			for (String k : r.query.keySet())
				if (!k.equals("offset") && !k.equals("limit"))
					ok &= o.has(k) && o.get(k).getAsString().equalsIgnoreCase(q(r, k));
			if (ok) all.add(o);
		}
		List<JsonObject> page = all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
		return results(page.isEmpty() ? 404 : 200, page, offset, all.size());
	}

	/** permissions?scope=: needs a bearer token this server issued; "permit" when the scope is the user's. */
	static Object permission(StandIn.Req r) {
		String auth = r.ex.getRequestHeaders().getFirst("Authorization");
		String user = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
		if (user == null) return json(401, new HashMap<>());
		Staff s = directory.get(user);
		Map<String, String> o = new HashMap<>();
		o.put("permission", s != null && s.permissions.contains(q(r, "scope")) ? "permit" : "deny");
		return json(200, o);
	}

	/** OAuth token (plain stand-in): POST {username, password, clientid, resource}; a token for a known user. */
	static Object token(StandIn.Req r) {
		Map<?, ?> body = r.body.length == 0 ? null : StandIn.GSON.fromJson(new String(r.body, StandardCharsets.UTF_8), Map.class);
		StandIn.User u = body == null ? null : StandIn.user((String) body.get("username"));
		Map<String, Object> o = new HashMap<>();
		if (u == null || !StandIn.passwordOk(u, (String) body.get("password"))) {
			o.put("error", "invalid_grant");
			return json(400, o);
		}
		String t = UUID.randomUUID().toString();
		tokens.put(t, u.id.toLowerCase());
		tokensIssued++;
		o.put("access_token", t);
		// The token is told to last 1800 seconds, but in this stub it stays valid until reset()
		// clears tokens, since permission() never checks its age; an OAuth 2.0 server stops
		// accepting an access token once its expires_in lifetime has passed.
		o.put("expires_in", 1800);
		return json(200, o);
	}

	static synchronized byte[] photo() throws Exception {
		if (photo == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
			photo = out.toByteArray();
		}
		return photo;
	}
}
