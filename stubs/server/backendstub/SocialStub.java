package backendstub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend's social endpoints for the stand-in server: comments (read by item and thread, the
 * user's own, post with or without a photo, delete), likes and favorites. What is posted is kept
 * and returned on the next read; StubServer.reset() starts again from stubs/data/comments.plist.
 * This device's account is the one in stubs/data/account.plist (short id u-754).
 */
final class SocialStub {
	static final String OWN_ID = "u-754";
	static final String OWN_NICKNAME = "Sam Fan";
	private static final int PAGE_SIZE = 42;

	private static final List<Map<String, String>> comments = new ArrayList<>();
	private static final Map<String, Set<String>> likes = new HashMap<>();
	private static int nextId;

	private SocialStub() {
	}

	/** Sets the endpoints on the server, with the comments of the data file. */
	static synchronized void install(File dataDir) {
		comments.clear();
		likes.clear();
		nextId = 1000;
		comments.addAll(readRows(new File(dataDir, "comments.plist"), "comments"));

		StubServer.on("/api/comments", r -> page(select(r.param("guid"), r.param("parentId")), r));
		StubServer.on("/api/my_comments", r -> page(own(), r));
		StubServer.on("/api/comments_post", SocialStub::post);
		StubServer.on("/api/comments_delete", r -> delete(r.param("id")));
		StubServer.on("/api/likes", SocialStub::like);
		StubServer.on("/api/favorites", SocialStub::favorite);
	}

	private static synchronized List<Map<String, String>> select(String guid, String parentId) {
		String parent = parentId == null || parentId.isEmpty() ? "0" : parentId;
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> c : comments) {
			boolean thread = parent.equals(c.get("kParentId"));
			boolean item = !"0".equals(parent) || guid == null || guid.equals(c.get("kItemId"));
			if (thread && item) {
				found.add(c);
			}
		}
		return found;
	}

	private static synchronized List<Map<String, String>> own() {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> c : comments) {
			if (OWN_ID.equals(c.get("kDeviceId"))) {
				found.add(c);
			}
		}
		return found;
	}

	/** The newest first, 42 a page; the thread's comment under "parent". */
	private static synchronized String page(List<Map<String, String>> rows, StubServer.Request r) {
		List<Map<String, String>> newest = new ArrayList<>(rows);
		java.util.Collections.reverse(newest);
		int page = parse(r.param("page"), 1);
		int from = Math.min(newest.size(), (page - 1) * PAGE_SIZE);
		int to = Math.min(newest.size(), from + PAGE_SIZE);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>");
		xml.append("<key>total</key><integer>").append(newest.size()).append("</integer>");
		xml.append("<key>comments</key><array>");
		for (Map<String, String> c : newest.subList(from, to)) {
			dict(xml, c);
		}
		xml.append("</array>");
		Map<String, String> parent = byId(r.param("parentId"));
		if (parent != null) {
			xml.append("<key>parent</key>");
			dict(xml, parent);
		}
		return xml.append("</dict></plist>").toString();
	}

	private static synchronized String post(StubServer.Request r) {
		Map<String, String> fields = r.form.isEmpty() ? multipart(r.body) : r.form;
		String parentId = r.param("parentId") == null || r.param("parentId").isEmpty() ? "0" : r.param("parentId");
		Map<String, String> c = new LinkedHashMap<>();
		c.put("kId", "c" + nextId++);
		c.put("kItemId", r.param("guid"));
		c.put("kParentId", parentId);
		c.put("kCommentType", r.param("type"));
		c.put("kBody", fields.containsKey("body") ? fields.get("body") : "");
		c.put("kNickname", OWN_NICKNAME);
		c.put("kDeviceId", OWN_ID);
		c.put("kCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		c.put("kReplies", "0");
		c.put("kProfileImage", "http://appserver.example/img/icon.png");
		if (fields.containsKey("image")) {
			c.put("kImgurl", "http://appserver.example/img/photo.png");
		}
		if (fields.containsKey("lat")) {
			c.put("kLat", fields.get("lat"));
			c.put("kLon", fields.get("lon"));
		}
		comments.add(c);
		Map<String, String> parent = byId(parentId);
		if (parent != null) {
			parent.put("kReplies", String.valueOf(parse(parent.get("kReplies"), 0) + 1));
		}
		return "truetrue";
	}

	private static synchronized String delete(String id) {
		Map<String, String> c = byId(id);
		if (c == null || !OWN_ID.equals(c.get("kDeviceId"))) {
			return "false";
		}
		comments.remove(c);
		return "true";
	}

	/** action=index: {likes, liked}; add and unlike change this device's like. */
	private static synchronized String like(StubServer.Request r) {
		String key = r.param("controller") + "/" + r.param("guid");
		Set<String> likers = likes.get(key);
		if (likers == null) {
			likers = new HashSet<>();
			likes.put(key, likers);
		}
		String action = r.param("action");
		if ("add".equals(action)) {
			likers.add(r.param("deviceId"));
			return "true";
		} else if ("unlike".equals(action)) {
			likers.remove(r.param("deviceId"));
			return "true";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict><key>likes</key><integer>"
				+ likers.size() + "</integer><key>liked</key><integer>" + (likers.contains(r.param("deviceId")) ? 1 : 0)
				+ "</integer></dict></plist>";
	}

	/** A POST adds (action=add) or removes (remove_by_content) a favorite; a GET lists them. */
	private static String favorite(StubServer.Request r) {
		if (!"POST".equals(r.method)) {
			return null;
		}
		if ("add".equals(r.param("action"))) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("kId", "f-" + r.param("guid"));
			row.put("kContentGuid", r.param("guid"));
			row.put("kController", r.param("controller"));
			StubServer.addRow("/api/favorites", "favorites", row);
		} else {
			StubServer.removeRows("/api/favorites", "favorites", "kContentGuid", r.param("guid"));
		}
		return "true";
	}

	private static Map<String, String> byId(String id) {
		for (Map<String, String> c : comments) {
			if (c.get("kId").equals(id)) {
				return c;
			}
		}
		return null;
	}

	static void dict(StringBuilder xml, Map<String, String> row) {
		xml.append("<dict>");
		for (Map.Entry<String, String> e : row.entrySet()) {
			xml.append("<key>").append(escape(e.getKey())).append("</key><string>")
					.append(escape(e.getValue() == null ? "" : e.getValue())).append("</string>");
		}
		xml.append("</dict>");
	}

	/** The text fields of a multipart/form-data body; a file field is there with an empty value. */
	private static Map<String, String> multipart(String body) {
		Map<String, String> fields = new LinkedHashMap<>();
		Matcher m = Pattern.compile("Content-Disposition: form-data; name=\"([^\"]+)\"(; filename=\"[^\"]*\")?\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--",
				Pattern.DOTALL).matcher(body);
		while (m.find()) {
			fields.put(m.group(1), m.group(2) != null ? "" : m.group(3));
		}
		return fields;
	}

	/** The rows (dicts of strings) of the array under key in a plist file. */
	static List<Map<String, String>> readRows(File file, String key) {
		List<Map<String, String>> rows = new ArrayList<>();
		try {
			String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			int start = xml.indexOf("<key>" + key + "</key>");
			Matcher dict = Pattern.compile("<dict>(.*?)</dict>", Pattern.DOTALL).matcher(xml);
			dict.region(start, xml.length());
			while (dict.find()) {
				Map<String, String> row = new LinkedHashMap<>();
				Matcher kv = Pattern.compile("<key>(.*?)</key>\\s*<string>(.*?)</string>", Pattern.DOTALL).matcher(dict.group(1));
				while (kv.find()) {
					row.put(kv.group(1), kv.group(2));
				}
				rows.add(row);
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + file, e);
		}
		return rows;
	}

	private static int parse(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
