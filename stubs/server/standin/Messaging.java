/*
 * Stand-in server: messages, push token, file service. Routes go into StandIn.ROUTES; state is reset with StandIn.reset().
 * Messages are stored per receiver (each member of a group gets its own copy, SenderID = the group), handed out once by
 * mymessage / mymessageByGroup and marked received by updateStatus. Uploaded images are kept and served back from
 * fileservice/ImageStore/<name> and fileservice/thumbnails/<name>. Group members come from Contacts' state when it has
 * the group, else from stubs/server/messaging.json.
 */
package standin;

import com.pelnorex.rcCommunicator.encryption.Encryption;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Messaging {

	/** One stored copy of a message for one receiver. */
	public static final class Msg {
		public String id, content, senderId, receiverId, senderName, payload;
		public int type, contentType;
		public long time;
		public boolean important, delivered, received;
	}

	static final class Group { String id, name; List<String> members = new ArrayList<>(); }
	static final class Seed { List<Group> groups = new ArrayList<>(); }

	static final int BATCH = 10;
	static final String STORE = "/fileservice/ImageStore/", THUMBS = "/fileservice/thumbnails/";

	// state
	public static final List<Msg> messages = new ArrayList<>();
	public static final Map<String, String> tokens = new HashMap<>(), udids = new HashMap<>();
	public static final Map<String, byte[]> images = new LinkedHashMap<>();
	static final Map<String, Group> groups = new LinkedHashMap<>();

	static void register() {
		StandIn.ROUTES.put("/rccRest/updateToken", r -> StandIn.xml("boolean", token(r.d("un"), r.d("tk"))));
		StandIn.ROUTES.put("/rccRest/updateudid", Messaging::updateUdid);
		StandIn.ROUTES.put("/rccRest/Message", r -> StandIn.xml("long",
				send(r.d("id"), r.d("sender"), r.d("receiver"), StandIn.num(r.d("type")), r.d("content"))));
		StandIn.ROUTES.put("/rccRest/mymessage", r -> mine(r.d("id"), r.d("udid"), null));
		StandIn.ROUTES.put("/rccRest/mymessageByGroup", r -> mine(r.d("id"), r.d("udid"), r.d("groupID")));
		StandIn.ROUTES.put("/rccRest/updateStatus", Messaging::updateStatus);
		StandIn.ROUTES.put("/fileservice/fileservice.aspx", Messaging::upload);
	}

	static void reset() throws Exception {
		messages.clear(); tokens.clear(); udids.clear();
		for (String name : images.keySet()) { StandIn.ROUTES.remove(STORE + name); StandIn.ROUTES.remove(THUMBS + name); StandIn.ROUTES.remove(THUMBS + "/" + name); }
		images.clear();
		groups.clear();
		Seed seed = StandIn.GSON.fromJson(new String(Files.readAllBytes(Paths.get(
				System.getProperty("standin.messaging", "stubs/server/messaging.json"))), StandardCharsets.UTF_8), Seed.class);
		for (Group g : seed.groups) groups.put(g.id, g);
	}

	static boolean token(String user, String token) {
		if (StandIn.user(user) == null || token == null || token.isEmpty()) return false;
		tokens.put(user.toLowerCase(), token);
		return true;
	}

	static Object updateUdid(StandIn.Req r) {
		StandIn.User u = StandIn.user(r.d("un"));
		boolean ok = u != null && r.d("udid") != null && StandIn.passwordOk(u, r.d("pw"));
		if (ok) udids.put(u.id.toLowerCase(), r.d("udid"));
		return StandIn.xml("boolean", ok);
	}

	/** Members of a group: Contacts' groups when that area keeps them, else this area's seed; null for no such group. */
	@SuppressWarnings("unchecked")
	static List<String> members(String groupId) {
		try {
			Object g = ((Map<String, ?>) Contacts.class.getDeclaredField("groups").get(null)).get(groupId);
			if (g != null) {
				java.lang.reflect.Field f = g.getClass().getDeclaredField("members");
				f.setAccessible(true);
				return (List<String>) f.get(g);
			}
		} catch (Exception e) { /* Contacts keeps no groups: own seed */ }
		Group g = groups.get(groupId);
		return g == null ? null : g.members;
	}

	/**
	 * rccRest/Message: type 1 to a group (every member but the sender gets it, SenderID = the group), type 2 to a person.
	 * Returns the server time in seconds, or -1 when sender or receiver is unknown or there is no content.
	 */
	public static long send(String id, String sender, String receiver, int type, String content) {
		synchronized (StandIn.class) { return store(id, sender, receiver, type, content); }
	}

	static long store(String id, String sender, String receiver, int type, String content) {
		StandIn.User from = StandIn.user(sender);
		if (id == null || from == null || receiver == null || content == null || content.isEmpty()) return -1;
		long now = Instant.now().getEpochSecond();
		List<String> to = new ArrayList<>();
		if (type == 1) {
			List<String> m = members(receiver);
			if (m == null || !m.stream().anyMatch(x -> x.equalsIgnoreCase(sender))) return -1;
			for (String x : m) if (!x.equalsIgnoreCase(sender)) to.add(x.toLowerCase());
		} else {
			if (StandIn.user(receiver) == null) return -1;
			to.add(receiver.toLowerCase());
		}
		for (String x : to) {
			Msg m = new Msg();
			m.id = id;
			m.content = content;
			m.senderId = type == 1 ? receiver : from.id;
			m.receiverId = x;
			m.senderName = from.name;
			m.type = type;
			m.contentType = 0;
			m.time = now;
			messages.add(m);
		}
		StandIn.log("message " + id + " from " + sender + " to " + to);
		return now;
	}

	/** mymessage(ByGroup): the next batch of the user's messages not handed out yet (optionally of one group), then marked delivered. */
	static Object mine(String user, String udid, String groupId) {
		if (user == null || udid == null || !udid.equals(udids.get(user.toLowerCase()))) return StandIn.xml("boolean", false);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ArrayOfMessageObj xmlns=\"http://tempuri.org/\">");
		int n = 0;
		for (Msg m : messages) {
			if (n == BATCH || m.delivered || !m.receiverId.equalsIgnoreCase(user) || (groupId != null && !groupId.equals(m.senderId))) continue;
			m.delivered = true;
			n++;
			sb.append("<MessageObj>");
			el(sb, "MessageContent", Encryption.encrypt(m.content));
			el(sb, "MessageContentType", m.contentType);
			el(sb, "MessageID", m.id);
			el(sb, "MessageStatus", m.received ? 3 : 1);
			el(sb, "ReceiverID", m.receiverId);
			el(sb, "ReceivingTime", f.format(new Date(m.time * 1000)));
			el(sb, "SenderID", m.senderId);
			el(sb, "SenderRefName", m.senderName);
			el(sb, "Important", m.important);
			if (m.payload != null) el(sb, "Payload", m.payload);
			sb.append("</MessageObj>");
		}
		return sb.append("</ArrayOfMessageObj>").toString();
	}

	static void el(StringBuilder sb, String tag, Object v) {
		if (v == null) return;
		sb.append('<').append(tag).append('>').append(v.toString().replace("&", "&amp;").replace("<", "&lt;")).append("</").append(tag).append('>');
	}

	/** updateStatus?data=id1;id2;... (not encrypted): marks those delivered messages received;
	 * ids it does not hold (already reset, or never delivered) are passed over, and the report is accepted. */
	static Object updateStatus(StandIn.Req r) {
		String ids = r.query.get("data");
		if (ids == null || ids.isEmpty()) return StandIn.xml("boolean", false);
		int n = 0;
		for (String id : ids.split(";"))
			for (Msg m : messages) if (m.id.equals(id) && m.delivered) { m.received = true; n++; }
		StandIn.log("received " + ids + ": " + n + " marked");
		return StandIn.xml("boolean", true);
	}

	/** Multipart POST, field userfile: the image is kept under its file name and served back with a thumbnail. */
	static Object upload(StandIn.Req r) throws Exception {
		String type = r.ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (!"POST".equals(r.method) || b < 0) return new StandIn.Resp(400, "text/plain", "multipart expected".getBytes());
		String boundary = "--" + type.substring(b + 9).trim();
		String head = new String(r.body, StandardCharsets.ISO_8859_1);
		int disp = head.indexOf("name=\"userfile\"");
		int fn = head.indexOf("filename=\"", disp);
		int start = head.indexOf("\r\n\r\n", disp);
		int end = head.indexOf("\r\n" + boundary, start);
		if (disp < 0 || fn < 0 || start < 0 || end < 0) return new StandIn.Resp(400, "text/plain", "no userfile".getBytes());
		String name = head.substring(fn + 10, head.indexOf('"', fn + 10));
		byte[] data = java.util.Arrays.copyOfRange(r.body, start + 4, end);
		if (name.isEmpty() || name.contains("/") || data.length == 0) return new StandIn.Resp(400, "text/plain", "empty file".getBytes());
		keep(name, data);
		return new StandIn.Resp(200, "text/plain", ("OK " + name).getBytes());
	}

	/** Keeps an uploaded image and serves it (and its thumbnail) back. */
	public static void keep(String name, byte[] data) {
		synchronized (StandIn.class) {
			images.put(name, data);
			byte[] thumb = thumbnail(data);
			StandIn.ROUTES.put(STORE + name, q -> new StandIn.Resp(200, "image/jpeg", data));
			StandIn.ROUTES.put(THUMBS + name, q -> new StandIn.Resp(200, "image/jpeg", thumb));
			StandIn.ROUTES.put(THUMBS + "/" + name, q -> new StandIn.Resp(200, "image/jpeg", thumb));
		}
	}

	/** Keeps an image that the store sends as a streaming file service does: chunked, its length unknown. */
	public static void keepStreamed(String name, byte[] data) {
		keep(name, data);
		StandIn.Resp streamed = new StandIn.Resp(200, "image/jpeg", data);
		streamed.streamed = true;
		synchronized (StandIn.class) { StandIn.ROUTES.put(STORE + name, q -> streamed); }
	}

	/** A JPEG at most 150 px wide, or the image itself when it cannot be read. */
	static byte[] thumbnail(byte[] data) {
		try {
			BufferedImage in = ImageIO.read(new ByteArrayInputStream(data));
			if (in == null || in.getWidth() <= 150) return data;
			int w = 150, h = Math.max(1, in.getHeight() * 150 / in.getWidth());
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			out.getGraphics().drawImage(in.getScaledInstance(w, h, java.awt.Image.SCALE_FAST), 0, 0, null);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImageIO.write(out, "jpg", os);
			return os.toByteArray();
		} catch (Exception e) { return data; }
	}
}
