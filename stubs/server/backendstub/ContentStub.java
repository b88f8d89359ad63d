package backendstub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend's item, news, recent-activity, profile and message endpoints for the stand-in server.
 * A feed that depends on a parameter is the file named by it: items?type=T is stubs/data/items/T.plist,
 * a category's items?section=S&categoryId=C items/S-C.plist, categories?section=S categories/S.plist,
 * items_detail?guid=G items_detail/G.plist, news_page?type=T news_page/T.plist, news_detail?guid=G
 * news_detail/G.plist, profile?userId=U profile/U.plist (none: 404); recent_activity has one page.
 * Messages (this device's threads) start from stubs/data/messages.plist; a post adds a message
 * (a reply counts on its thread's first message) and a delete takes one out (a thread's first
 * message with its replies), both kept until StubServer.reset().
 */
final class ContentStub {
	private static final List<Map<String, String>> messages = new ArrayList<>();
	private static int nextId;

	private ContentStub() {
	}

	static synchronized void install(final File dataDir) {
		StubServer.on("/api/items", r -> r.param("type") != null ? file(dataDir, "items", r.param("type"))
				: r.param("section") == null ? null : file(dataDir, "items", r.param("section") + "-" + r.param("categoryId")));
		byParam(dataDir, "/api/categories", "categories", "section");
		byParam(dataDir, "/api/items_detail", "items_detail", "guid");
		byParam(dataDir, "/api/news_page", "news_page", "type");
		byParam(dataDir, "/api/news_detail", "news_detail", "guid");
		byParam(dataDir, "/api/profile", "profile", "userId");
		StubServer.on("/api/recent_activity", r -> parse(r.param("page"), 1) > 1
				? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict><key>official</key><array/><key>users</key><array/></dict></plist>"
				: null);

		messages.clear();
		nextId = 100;
		messages.addAll(SocialStub.readRows(new File(dataDir, "messages.plist"), "messages"));
		StubServer.on("/api/messages_get", r -> thread(r.param("parentId")));
		StubServer.on("/api/messages_post", ContentStub::post);
		StubServer.on("/api/messages_delete", r -> delete(r.param("id")));
	}

	/** Answers the path with the file dir/VALUE.plist of the parameter's value, if there is one. */
	private static void byParam(final File dataDir, String path, final String dir, final String param) {
		StubServer.on(path, r -> file(dataDir, dir, r.param(param)));
	}

	/** The text of dataDir/dir/NAME.plist, or null when there is none. */
	private static String file(File dataDir, String dir, String name) {
		if (name == null || name.contains("/") || name.contains("..")) {
			return null;
		}
		try {
			File file = new File(new File(dataDir, dir), name + ".plist");
			return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Parent "0": the threads' first messages; else that message and its replies. */
	private static synchronized String thread(String parentId) {
		String parent = parentId == null || parentId.isEmpty() ? "0" : parentId;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict><key>messages</key><array>");
		for (Map<String, String> m : messages) {
			if (parent.equals(m.get("kParentId")) || (!"0".equals(parent) && parent.equals(m.get("kId")))) {
				SocialStub.dict(xml, m);
			}
		}
		return xml.append("</array></dict></plist>").toString();
	}

	private static synchronized String post(StubServer.Request r) {
		String parentId = r.param("parentId") == null || r.param("parentId").isEmpty() ? "0" : r.param("parentId");
		Map<String, String> m = new LinkedHashMap<>();
		m.put("kId", "m" + nextId++);
		m.put("kParentId", parentId);
		m.put("kToDeviceId", r.param("userId"));
		m.put("kFromDeviceId", SocialStub.OWN_ID);
		m.put("kNickname", SocialStub.OWN_NICKNAME);
		m.put("kProfileImage", "http://appserver.example/img/icon.png");
		m.put("kBody", r.form.containsKey("body") ? r.form.get("body") : "");
		m.put("kCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		m.put("kReplyCount", "0");
		messages.add(m);
		Map<String, String> parent = byId(parentId);
		if (parent != null) {
			parent.put("kReplyCount", String.valueOf(parse(parent.get("kReplyCount"), 0) + 1));
		}
		return "true";
	}

	private static synchronized String delete(String id) {
		Map<String, String> m = byId(id);
		if (m == null) {
			return "false";
		}
		messages.remove(m);
		for (Iterator<Map<String, String>> it = messages.iterator(); it.hasNext();) {
			if (id.equals(it.next().get("kParentId"))) {
				it.remove();
			}
		}
		Map<String, String> parent = byId(m.get("kParentId"));
		if (parent != null) {
			parent.put("kReplyCount", String.valueOf(Math.max(0, parse(parent.get("kReplyCount"), 0) - 1)));
		}
		return "true";
	}

	private static Map<String, String> byId(String id) {
		for (Map<String, String> m : messages) {
			if (m.get("kId").equals(id)) {
				return m;
			}
		}
		return null;
	}

	private static int parse(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return fallback;
		}
	}
}
