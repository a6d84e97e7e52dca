package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's school server (no real service here): answers the client from in-memory state loaded
 * from stubs/server/seed.json (or -Dstubserver.seed=...). One port on 127.0.0.1 (80 by default); the JVM maps
 * the names below to 127.0.0.1 with -Djdk.net.hosts.file=stubs/server/hosts. Paths served (root = {base}):
 * <pre>
 * POST|GET /api/index.php/&lt;Module&gt;/&lt;method&gt;   API, form or multipart; {"code":"00000","message":"ok","result":..}
 *                                        (StatusesApi/downloadFile answers the file's bytes instead)
 * GET  /header_zhongxue.txt             province list (http://provinces.example/header_zhongxue.txt)
 * GET  /EduMobileTeacher.aspx?data=..   SIGN_IN_URL: the sign-in service
 * GET  /prompt.txt                      PROMPT_TEXT_URL: {"show":1,"msg":..}
 * GET|POST /version.json                VERSION_DETECTION_URL: {"versionName":..,"versionDescription":..}
 * GET  /EduMobileTeacher.apk            NEW_VERSION_APK_URL: the package the build makes (target/resources.ap_,
 *                                        or -Dstubserver.apk=...)
 * GET  /storage/upload/&lt;rel&gt;           SERVER_STORAGE_UPLOAD_URL = {base}/storage/upload/ (pictures, files, faces, logos)
 * GET  /storage/voice/&lt;rel&gt;            VOICE_STORAGE_URL = {base}/storage/voice/ (Api/uploadVoice)
 * GET  /storage/app/&lt;rel&gt;              SERVER_STORAGE_APP_URL = {base}/storage/app/ (org app icons)
 * GET  /credits.html                    CREDITS_URL = {base}/credits.html?from=app (the app appends &amp;lc=..&amp;lp=..)
 * GET  /qrcode/teacher.png              TWO_DIMENSION_CODE_TEACHER
 * GET  /header.txt/service/index.php?s=/MaterialManage/ViewMaterial/materid/&lt;id&gt;  material page (portal.example)
 * GET  /index.html (and /)              http://www.education-portal.example/
 * GET  any other seeded or uploaded file by its path
 * </pre>
 * MQTT: publishes to the seed's broker (tcp://127.0.0.1:1883); a missing broker is only logged.
 */
public class StubServer {
	/** The client's module names; each is loaded from class stubserver.<name> when that class exists. */
	static final String[] MODULES = { "Api", "AppApi", "CareApi", "FavoritesApi", "FileApi", "FriendshipsApi",
			"GroupApi", "LookPersonApi", "MessageApi", "Oauth2", "OrganizationApi", "ServiceApi", "SquareApi",
			"StatusesApi", "SupplyDemandApi", "TrustApp", "UserApi" };
	private static StubServer running;
	static final Path APK = Paths.get(System.getProperty("stubserver.apk", "target/resources.ap_"));

	public final State state;
	public final Map<String, Module> modules = new LinkedHashMap<>();
	private final HttpServer http;
	private final ExecutorService pool;

	private StubServer(int port) throws IOException {
		String seed = Files.readString(Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		int p = http.getAddress().getPort();
		try {
			state = new State(seed, "http://127.0.0.1" + (p == 80 ? "" : ":" + p));
		} catch (RuntimeException e) {
			http.stop(0);
			throw e;
		}
		for (String m : MODULES) {
			try {
				modules.put(m, (Module) Class.forName("stubserver." + m).getDeclaredConstructor().newInstance());
			} catch (ClassNotFoundException e) {
				// module not written yet
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		pool = Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts the server on 127.0.0.1:port (0 = any free port); a second call returns the running one. */
	public static synchronized StubServer start(int port) {
		if (running == null) {
			try {
				running = new StubServer(port);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return running;
	}

	public synchronized void stop() {
		http.stop(0);
		pool.shutdownNow();
		state.push.close();
		synchronized (StubServer.class) {
			if (running == this)
				running = null;
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.err.println("[stubserver] listening on " + s.state.base);
		new CountDownLatch(1).await();
	}

	// ---- HTTP

	private void serve(HttpExchange x) throws IOException {
		try {
			byte[] body = x.getRequestBody().readAllBytes();
			String path = x.getRequestURI().getPath();
			String query = x.getRequestURI().getRawQuery();
			String page;
			if (path.startsWith("/api/index.php/")) {
				byte[] a = api(x, path.substring(15), query, body);
				if (a != null)
					send(x, 200, "application/json; charset=utf-8", a);
			} else if (path.equals("/header_zhongxue.txt")) {
				send(x, 200, "text/plain; charset=utf-8", text(state.table("province")));
			} else if (path.equals("/EduMobileTeacher.aspx")) {
				send(x, 200, "application/json; charset=utf-8", text(signIn(form(query).get("data"))));
			} else if (path.equals("/prompt.txt")) {
				send(x, 200, "text/plain; charset=utf-8", text(state.db.get("prompt")));
			} else if (path.equals("/version.json")) {
				send(x, 200, "application/json; charset=utf-8", text(state.db.get("version")));
			} else if (path.equals("/EduMobileTeacher.apk") && Files.exists(APK)) {
				send(x, 200, type(path), Files.readAllBytes(APK));
			} else if (path.startsWith("/header.txt/") && (page = material(query)) != null) {
				send(x, 200, "text/html; charset=utf-8", text(page));
			} else {
				byte[] f = state.file(path.equals("/") ? "/index.html" : path);
				if (f == null)
					send(x, 404, "text/plain", text("not found"));
				else
					send(x, 200, type(path), f);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", text(String.valueOf(e)));
		}
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(body);
		}
	}

	private static byte[] text(Object o) {
		return String.valueOf(o).getBytes(StandardCharsets.UTF_8);
	}

	private static String type(String path) {
		String p = path.toLowerCase();
		String[][] types = { { ".png", "image/png" }, { ".jpg", "image/jpeg" }, { ".jpeg", "image/jpeg" },
				{ ".gif", "image/gif" }, { ".amr", "audio/amr" }, { ".mp3", "audio/mpeg" }, { ".mp4", "video/mp4" },
				{ ".html", "text/html; charset=utf-8" }, { ".txt", "text/plain; charset=utf-8" },
				{ ".apk", "application/vnd.android.package-archive" } };
		for (String[] t : types)
			if (p.endsWith(t[0]))
				return t[1];
		return "application/octet-stream";
	}

	// ---- API

	private byte[] api(HttpExchange x, String route, String query, byte[] body) {
		JsonObject answer;
		String[] mm = route.split("/");
		try {
			Req r = new Req(this);
			r.p.putAll(form(query));
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/"))
				multipart(body, ct, r);
			else
				r.p.putAll(form(new String(body, StandardCharsets.UTF_8)));
			Module m = mm.length == 2 ? modules.get(mm[0]) : null;
			Module.Handler h = m == null ? null : m.methods.get(mm[1]);
			if (h == null)
				throw new Fail("40400", "没有该接口：" + route);
			Object result;
			synchronized (state) {
				if (!m.tokenless)
					r.user = state.userOf(r.p.get("access_token"));
				result = h.handle(r);
			}
			if (result instanceof Req.Upload) {
				// a file (StatusesApi/downloadFile): its bytes, not an envelope
				send(x, 200, type(((Req.Upload) result).name()), ((Req.Upload) result).data());
				return null;
			}
			answer = J.obj("code", "00000", "message", "ok", "result", result == null ? true : result);
		} catch (Fail f) {
			answer = J.obj("code", f.code, "message", f.getMessage());
			if (f.error != null)
				answer.addProperty("error", f.error);
		} catch (Exception e) {
			e.printStackTrace();
			answer = J.obj("code", "50000", "message", "服务器出错：" + e);
		}
		System.err.println("[stubserver] " + route + " -> " + J.s(answer, "code"));
		return text(answer);
	}

	/** Parses a urlencoded (UTF-8) form or query string. */
	static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty())
			return m;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq);
			if (!k.isEmpty())
				m.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** Parses multipart/form-data: text parts become params, parts with a filename become files. */
	static void multipart(byte[] body, String contentType, Req r) {
		Matcher b = BOUNDARY.matcher(contentType);
		if (!b.find())
			throw Fail.bad("multipart请求缺少boundary");
		byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher n = NAME.matcher(head.replace("\r\n", ";"));
			Matcher fn = FILENAME.matcher(head);
			if (n.find()) {
				if (fn.find())
					r.files.put(n.group(1), new Req.Upload(fn.group(1), data));
				else
					r.p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---- other services

	/**
	 * Sign-in service: data={"usercode":..,"command":1|2}. Asking signs a known user in for today (once a day:
	 * status 1, now); then 1 = the latest record, 2 = all records of the user.
	 */
	private JsonObject signIn(String data) {
		JsonArray list = new JsonArray();
		try {
			JsonObject d = JsonParser.parseString(data).getAsJsonObject();
			List<JsonObject> rows = new ArrayList<>();
			synchronized (state) {
				String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
				boolean today = false;
				for (JsonObject s : state.rows("signin"))
					today |= J.s(s, "usercode").equals(J.s(d, "usercode")) && J.s(s, "signintime").startsWith(now.substring(0, 10));
				if (!today && state.find("user", "usercode", J.s(d, "usercode")) != null)
					state.add("signin", J.obj("usercode", J.s(d, "usercode"), "signinstatus", 1, "signintime", now,
							"timestamp", State.now()));
				for (JsonObject s : state.rows("signin"))
					if (J.s(s, "usercode").equals(J.s(d, "usercode")))
						rows.add(J.pub(s));
			}
			rows.sort((a, b) -> J.i(b, "timestamp") - J.i(a, "timestamp"));
			for (JsonObject s : J.i(d, "command") == 1 ? rows.subList(0, Math.min(1, rows.size())) : rows) {
				s.remove("usercode");
				list.add(s);
			}
		} catch (RuntimeException e) {
			return J.obj("state", false, "list", list);
		}
		return J.obj("state", true, "list", list);
	}

	/** Portal page of a service-message material (table "material": id, title, summary, content), or null. */
	private String material(String query) {
		String s = form(query).get("s");
		Matcher m = Pattern.compile("/MaterialManage/ViewMaterial/materid/(\\d+)").matcher(s == null ? "" : s);
		JsonObject row;
		synchronized (state) {
			row = m.find() ? state.find("material", "id", m.group(1)) : null;
		}
		if (row == null)
			return null;
		return "<html><head><meta charset=\"utf-8\"><title>" + esc(J.s(row, "title")) + "</title></head><body><h1>"
				+ esc(J.s(row, "title")) + "</h1><p>" + esc(J.s(row, "summary")) + "</p><div>"
				+ esc(J.s(row, "content")) + "</div></body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
