package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in school server: the in-memory data. Every top-level array of the seed is a table (a list of JSON
 * objects) that modules read and change; keys starting with "_" are internal and never sent (see J.pub).
 * Scalars: official_org, token_ttl (seconds), broker. Objects: prompt, version. "files" (served path -> text, or
 * "base64:..." bytes) is moved into the file store. "{base}" in the seed is replaced by this server's root URL.
 */
public class State {
	public final JsonObject db;
	/** Root URL of this server, e.g. http://127.0.0.1 (port 80) or http://127.0.0.1:8080. */
	public final String base;
	/** Verification codes sent by TrustApp, by phone number. */
	public final Map<String, String> codes = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, Integer> lastIds = new HashMap<>();
	final Push push;

	private record Token(int uid, long expires) {
	}

	State(String seed, String base) {
		this.base = base;
		db = JsonParser.parseString(seed.replace("{base}", base)).getAsJsonObject();
		for (JsonObject u : rows("user"))
			if (u.has("_password"))
				u.addProperty("_md5", J.md5(u.remove("_password").getAsString()));
		JsonObject f = db.has("files") ? db.remove("files").getAsJsonObject() : new JsonObject();
		for (Map.Entry<String, JsonElement> e : f.entrySet()) {
			String v = e.getValue().getAsString();
			files.put(e.getKey(), v.startsWith("base64:") ? Base64.getDecoder().decode(v.substring(7))
					: v.getBytes(StandardCharsets.UTF_8));
		}
		push = new Push(J.s(db, "broker"));
	}

	// ---- tables

	public JsonArray table(String name) {
		if (!db.has(name))
			db.add(name, new JsonArray());
		return db.getAsJsonArray(name);
	}

	public List<JsonObject> rows(String name) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : table(name))
			l.add(e.getAsJsonObject());
		return l;
	}

	/** First row whose key has this value (compared as text), or null. */
	public JsonObject find(String name, String key, Object value) {
		for (JsonObject o : rows(name))
			if (String.valueOf(value).equals(J.s(o, key)))
				return o;
		return null;
	}

	/** A new id for the table: above every id it holds or has given out (ids of removed rows are not reused). */
	public int nextId(String name, String key) {
		int max = lastIds.getOrDefault(name + "." + key, 0);
		for (JsonObject o : rows(name))
			max = Math.max(max, J.i(o, key));
		lastIds.put(name + "." + key, max + 1);
		return max + 1;
	}

	public JsonObject add(String name, JsonObject row) {
		table(name).add(row);
		return row;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---- tokens

	public String login(int uid) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, new Token(uid, System.currentTimeMillis() + ttl() * 1000L));
		return t;
	}

	public int ttl() {
		return J.i(db, "token_ttl");
	}

	/** The token's user, or a Fail as BaseWeb expects for a missing, unknown or expired token. */
	public JsonObject userOf(String token) {
		if (token == null || token.isEmpty() || token.equals("null"))
			throw new Fail("10008", "缺少访问令牌", "invalid_request");
		Token t = tokens.get(token);
		if (t == null || user(t.uid) == null)
			throw new Fail("10004", "访问令牌无效", "invalid_token");
		if (t.expires < System.currentTimeMillis())
			throw new Fail("10005", "访问令牌已过期", "expired_token");
		return user(t.uid);
	}

	/** Makes a token expire now (for tests of the expiry path). */
	public void expire(String token) {
		Token t = tokens.get(token);
		if (t != null)
			tokens.put(token, new Token(t.uid, 0));
	}

	// ---- users and organisations

	public int official() {
		return J.i(db, "official_org");
	}

	public JsonObject user(int id) {
		return find("user", "id", id);
	}

	public JsonObject member(int orgId, int uid) {
		for (JsonObject m : rows("member"))
			if (J.i(m, "company_id") == orgId && J.i(m, "uid") == uid)
				return m;
		return null;
	}

	public JsonArray orgsOf(int uid) {
		JsonArray a = new JsonArray();
		for (JsonObject m : rows("member")) {
			JsonObject org = J.i(m, "uid") == uid ? find("org", "id", J.i(m, "company_id")) : null;
			if (org != null)
				a.add(counts(J.pub(org), uid));
		}
		return a;
	}

	/** daycount, weekcount, monthcount: the user's posts in the organisation since today, Monday, the 1st. */
	JsonObject counts(JsonObject org, int uid) {
		LocalDate d = LocalDate.now();
		String[] keys = { "daycount", "weekcount", "monthcount" };
		LocalDate[] from = { d, d.with(java.time.DayOfWeek.MONDAY), d.withDayOfMonth(1) };
		for (int i = 0; i < 3; i++) {
			long since = from[i].atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
			int n = 0;
			for (JsonObject w : rows("weibo"))
				if (J.i(w, "company_id") == J.i(org, "id") && J.i(w, "uid") == uid && J.i(w, "timestamp") >= since)
					n++;
			org.addProperty(keys[i], n);
		}
		return org;
	}

	/** The User object of user_info and CreateCompany: the row plus org_list, category and isAdmin. */
	public JsonObject userJson(JsonObject u) {
		JsonObject o = J.pub(u);
		JsonArray orgs = orgsOf(J.i(u, "id"));
		Set<Integer> schools = new HashSet<>();
		for (JsonElement e : orgs)
			schools.add(J.i(e.getAsJsonObject(), "schoolid"));
		JsonArray cates = new JsonArray();
		for (JsonObject c : rows("category"))
			if (schools.contains(J.i(c, "orgid")))
				cates.add(J.pub(c));
		JsonObject m = member(J.i(u, "default_org"), J.i(u, "id"));
		o.add("org_list", orgs);
		o.add("category", cates);
		o.addProperty("isAdmin", m == null ? 0 : J.i(m, "isAdmin"));
		return o;
	}

	// ---- files

	/** Stores an upload under /storage/<area>/ and gives its path relative to that area (yyyy/MM/n_name). */
	public String store(String area, String name, byte[] data) {
		LocalDate d = LocalDate.now();
		String rel = String.format("%d/%02d/%d_%s", d.getYear(), d.getMonthValue(), files.size() + 1,
				name.replaceAll("[^A-Za-z0-9._-]", "_"));
		files.put("/storage/" + area + "/" + rel, data);
		return rel;
	}

	public byte[] file(String path) {
		return files.get(path);
	}

	/**
	 * Stores an attachment in /storage/upload/ and records it in table "attach"; gives the upload answer:
	 * {attach_id, type, file_name, url, picurl, thumburl, thumbmiddleurl, file_info} (paths relative).
	 */
	public JsonObject attach(int uid, Req.Upload f, String type) {
		String rel = store("upload", f.name(), f.data());
		int dot = f.name().lastIndexOf('.');
		String id = String.valueOf(nextId("attach", "attach_id"));
		JsonObject a = J.obj("attach_id", id, "type", type, "file_name", f.name(), "url", rel, "picurl", rel,
				"thumburl", rel, "thumbmiddleurl", rel, "file_info", J.obj("fileid", id, "curname", f.name(),
						"extname", dot < 0 ? "" : f.name().substring(dot + 1), "filesize", f.data().length));
		JsonObject row = a.deepCopy();
		row.addProperty("uid", uid);
		add("attach", row);
		return a;
	}

	// ---- push

	/** Publishes {"type":type,"data":data} to an MQTT topic (uid_<id>, startcity.android, topic_school_teacher_<id>). */
	public void push(String topic, String type, Object data) {
		push.send(topic, J.obj("type", type, "data", data).toString());
	}
}
