package backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend server (not available): answers the app's requests to
 * appserver.example on 127.0.0.1, ports 80 (http) and 443 (https, key from target/stub.jks).
 *
 * GET /api/NAME (and /api/dynamic_config/...) serves stubs/data/NAME.plist, plus any rows added
 * with addRow, or the image stubs/data/NAME.png when the path names an image; a missing file is a
 * 404. GET /pages/*, /img/* and /audio/* serve the files under
 * stubs/data/pages, stubs/data/img and stubs/data/audio; GET /radio/NAME plays audio/NAME.mp3 as a
 * ShoutCast stream (sendRadio). A POST that no behaviour answers is a 404. A behaviour set with
 * on(path, ...) takes precedence. Every request is recorded for the tests to read. The social endpoints
 * (comments, likes, favorites) are SocialStub's; items, news, profiles and messages ContentStub's;
 * going, check-in, push, invites, Foursquare, mailing list and the MoroConnect login AccountStub's. The default behaviours serve the
 * tours in pages, my tours by their ids and a tour's or a location's detail by its guid.
 */
public class StubServer {

	/** One request as the app sent it: url-decoded query and form fields. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> query;
		public final Map<String, String> form;
		public final String body;

		Request(String method, String path, Map<String, String> query, Map<String, String> form, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.form = form;
			this.body = body;
		}

		/** A query parameter, else a form field, else null. */
		public String param(String name) {
			return query.containsKey(name) ? query.get(name) : form.get(name);
		}

		@Override
		public String toString() {
			return method + " " + path + " " + query + (form.isEmpty() ? "" : " " + form);
		}
	}

	/** A reply made for a request; null lets the default handling answer. */
	public interface Behaviour {
		String reply(Request request);
	}

	private static StubServer instance;
	private static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	/** path -> list key -> rows put in front of that list when the path's plist is served. */
	private static final Map<String, Map<String, List<Map<String, String>>>> addedRows = new LinkedHashMap<>();
	private static final Map<String, Behaviour> behaviours = Collections.synchronizedMap(new LinkedHashMap<String, Behaviour>());

	private final File dataDir;
	private final HttpServer http;
	private final HttpsServer https;
	private final ExecutorService executor;

	private StubServer() throws Exception {
		dataDir = new File(System.getProperty("stub.data", "stubs/data"));
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		HttpHandler handler = this::handle;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", handler);
		http.setExecutor(executor);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", handler);
		https.setExecutor(executor);
		// started from a daemon thread so that their dispatcher threads are daemons too and do not
		// keep the JVM alive
		Thread starter = new Thread(() -> {
			http.start();
			https.start();
		});
		starter.setDaemon(true);
		starter.start();
		starter.join();
	}

	/** Starts the server once per JVM; later calls return the running one. */
	public static synchronized StubServer start() {
		if (instance == null) {
			try {
				instance = new StubServer();
			} catch (Exception e) {
				throw new IllegalStateException("stub server did not start", e);
			}
			defaults();
		}
		return instance;
	}

	/** Stops the server (a later start() starts a new one). */
	public static synchronized void stop() {
		if (instance != null) {
			instance.http.stop(0);
			instance.https.stop(0);
			instance.executor.shutdownNow();
			instance = null;
		}
	}

	/** Forgets the recorded requests, added rows and behaviours (the default ones are set again). */
	public static void reset() {
		requests.clear();
		synchronized (addedRows) {
			addedRows.clear();
		}
		behaviours.clear();
		defaults();
	}

	private static void defaults() {
		// the app records each start with a GET of the band url; the answer is not read
		on("/api/band", r -> "OK");
		SocialStub.install(new File(System.getProperty("stub.data", "stubs/data")));
		ContentStub.install(new File(System.getProperty("stub.data", "stubs/data")));
		AccountStub.install(new File(System.getProperty("stub.data", "stubs/data")));
		// the tours come in pages of TOURS_PAGE_SIZE; my tours are the ones named in ids; a tour's
		// or a location's detail is its row
		on("/api/tours", r -> {
			int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page"));
			return keepRows("tours", "tours", (i, dict) -> i >= (page - 1) * TOURS_PAGE_SIZE && i < page * TOURS_PAGE_SIZE);
		});
		on("/api/my_tours", r -> {
			List<String> ids = java.util.Arrays.asList(String.valueOf(r.param("ids")).split(","));
			return keepRows("tours", "tours", (i, dict) -> ids.contains(value(dict, "kGuid")));
		});
		on("/api/tours_detail", r -> keepRows("tours", "tours", (i, dict) -> value(dict, "kGuid").equals(r.param("guid"))));
		on("/api/locations_detail", r -> keepRows("locations", "locations", (i, dict) -> value(dict, "kId").equals(r.param("guid"))));
	}

	/** Rows of the tours list served per page. */
	public static final int TOURS_PAGE_SIZE = 10;

	/** Which rows (dicts, by index in their list) a reply keeps. */
	private interface RowFilter {
		boolean keep(int index, String dict);
	}

	/** The text of stubs/data/NAME.plist with the list under listKey cut to the rows kept. */
	private static String keepRows(String name, String listKey, RowFilter filter) {
		String xml;
		try {
			xml = new String(Files.readAllBytes(new File(instance.dataDir, name + ".plist").toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Matcher list = Pattern.compile("<key>" + Pattern.quote(listKey) + "</key>\\s*<array>(.*?)</array>", Pattern.DOTALL).matcher(xml);
		if (!list.find()) {
			return xml;
		}
		StringBuilder kept = new StringBuilder("\n");
		Matcher dict = Pattern.compile("<dict>.*?</dict>", Pattern.DOTALL).matcher(list.group(1));
		for (int i = 0; dict.find(); i++) {
			if (filter.keep(i, dict.group())) {
				kept.append(dict.group()).append("\n");
			}
		}
		return xml.substring(0, list.start(1)) + kept + xml.substring(list.end(1));
	}

	/** A string value of a flat dict, or "". */
	private static String value(String dict, String key) {
		Matcher m = Pattern.compile("<key>" + Pattern.quote(key) + "</key>\\s*<string>([^<]*)</string>").matcher(dict);
		return m.find() ? m.group(1) : "";
	}

	public static List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public static List<Request> requests(String path) {
		List<Request> found = new ArrayList<>();
		for (Request r : requests()) {
			if (r.path.equals(path)) {
				found.add(r);
			}
		}
		return found;
	}

	/** The latest request to the path, or null. */
	public static Request last(String path) {
		List<Request> found = requests(path);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	/** Sets how requests (any method) to the path are answered. */
	public static void on(String path, Behaviour behaviour) {
		behaviours.put(path, behaviour);
	}

	/**
	 * Adds a row (string values) to the list under listKey of the plist served for path; the
	 * newest row comes first. The list is created when the file has none.
	 */
	public static void addRow(String path, String listKey, Map<String, String> row) {
		synchronized (addedRows) {
			Map<String, List<Map<String, String>>> lists = addedRows.get(path);
			if (lists == null) {
				lists = new LinkedHashMap<>();
				addedRows.put(path, lists);
			}
			List<Map<String, String>> rows = lists.get(listKey);
			if (rows == null) {
				rows = new ArrayList<>();
				lists.put(listKey, rows);
			}
			rows.add(0, new LinkedHashMap<>(row));
		}
	}

	/** Takes out the rows added with addRow to the path's list whose field has the value. */
	public static void removeRows(String path, String listKey, String field, String value) {
		synchronized (addedRows) {
			Map<String, List<Map<String, String>>> lists = addedRows.get(path);
			List<Map<String, String>> rows = lists == null ? null : lists.get(listKey);
			if (rows != null) {
				rows.removeIf(row -> value != null && value.equals(row.get(field)));
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
					? parseForm(body) : new LinkedHashMap<String, String>();
			Request request = new Request(method, path, parseForm(ex.getRequestURI().getRawQuery()), form, body);
			requests.add(request);

			Behaviour behaviour = behaviours.get(path);
			String reply = behaviour == null ? null : behaviour.reply(request);
			if (reply != null) {
				send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			} else if ("POST".equals(method) || path.contains("..")) {
				send(ex, 404, "text/plain", new byte[0]);
			} else if (path.equals("/api/dynamic_config") || path.startsWith("/api/dynamic_config/")) {
				sendPlist(ex, "/api/dynamic_config", new File(dataDir, "dynamic_config.plist"));
			} else if (path.startsWith("/api/") && new File(dataDir, path.substring(5) + ".png").isFile()) {
				sendFile(ex, new File(dataDir, path.substring(5) + ".png"));
			} else if (path.startsWith("/api/")) {
				sendPlist(ex, path, new File(dataDir, path.substring(5) + ".plist"));
			} else if (path.startsWith("/pages/") || path.startsWith("/img/") || path.startsWith("/audio/")) {
				sendFile(ex, new File(dataDir, path.substring(1)));
			} else if (path.startsWith("/radio/")) {
				sendRadio(ex, new File(dataDir, "audio/" + path.substring(7)));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void sendPlist(HttpExchange ex, String path, File file) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		synchronized (addedRows) {
			Map<String, List<Map<String, String>>> lists = addedRows.get(path);
			if (lists != null) {
				for (Map.Entry<String, List<Map<String, String>>> list : lists.entrySet()) {
					xml = insertRows(xml, list.getKey(), list.getValue());
				}
			}
		}
		send(ex, 200, "application/x-plist", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Puts the rows as dicts at the front of the array under the key (made after the root dict's start if absent). */
	private static String insertRows(String xml, String key, List<Map<String, String>> rows) {
		StringBuilder dicts = new StringBuilder();
		for (Map<String, String> row : rows) {
			dicts.append("<dict>");
			for (Map.Entry<String, String> e : row.entrySet()) {
				dicts.append("<key>").append(escape(e.getKey())).append("</key><string>")
						.append(escape(e.getValue() == null ? "" : e.getValue())).append("</string>");
			}
			dicts.append("</dict>\n");
		}
		Matcher m = Pattern.compile("<key>" + Pattern.quote(escape(key)) + "</key>\\s*<array>").matcher(xml);
		if (m.find()) {
			return xml.substring(0, m.end()) + "\n" + dicts + xml.substring(m.end());
		}
		Matcher empty = Pattern.compile("<key>" + Pattern.quote(escape(key)) + "</key>\\s*<array\\s*/>").matcher(xml);
		if (empty.find()) {
			return xml.substring(0, empty.start()) + "<key>" + escape(key) + "</key><array>\n" + dicts + "</array>"
					+ xml.substring(empty.end());
		}
		int root = xml.indexOf("<dict>") + "<dict>".length();
		return xml.substring(0, root) + "\n<key>" + escape(key) + "</key><array>\n" + dicts + "</array>" + xml.substring(root);
	}

	private static void sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String name = file.getName();
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".html") ? "text/html; charset=utf-8"
				: name.endsWith(".mp3") ? "audio/mpeg"
				: "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	/**
	 * A live MPEG stream as a ShoutCast server sends it: NAME.mp3 once, and when the client asks
	 * with Icy-MetaData, a metadata block with the title in NAME.title after every RADIO_METAINT
	 * bytes of audio.
	 */
	private static void sendRadio(HttpExchange ex, File base) throws IOException {
		File audio = new File(base.getPath() + ".mp3");
		if (!audio.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] bytes = Files.readAllBytes(audio.toPath());
		if (!"1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"))) {
			send(ex, 200, "audio/mpeg", bytes);
			return;
		}
		File titleFile = new File(base.getPath() + ".title");
		String title = titleFile.isFile() ? new String(Files.readAllBytes(titleFile.toPath()), StandardCharsets.UTF_8).trim() : "";
		byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
		byte[] meta = new byte[1 + (text.length + 15) / 16 * 16];
		meta[0] = (byte) ((text.length + 15) / 16);
		System.arraycopy(text, 0, meta, 1, text.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i + RADIO_METAINT <= bytes.length; i += RADIO_METAINT) {
			out.write(bytes, i, RADIO_METAINT);
			out.write(meta);
		}
		ex.getResponseHeaders().set("icy-metaint", String.valueOf(RADIO_METAINT));
		send(ex, 200, "audio/mpeg", out.toByteArray());
	}

	private static final int RADIO_METAINT = 16000;

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
		Map<String, String> map = new LinkedHashMap<>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.jks"));
		try {
			keyStore.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}
}
