package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in school server, module UserApi: user_info, countNew, bindClient, updateFace, detail, show, update. */
public class UserApi extends Module {
	static final String[] COUNTS = { "weibo_count", "atme", "global_comment", "weibo_comment", "mylike", "notice",
			"information", "homework", "activity", "follow", "freshman", "group", "group_apply", "group_invite",
			"service", "schoolletter" };

	public UserApi() {
		// User object (with org_list, category, isAdmin) plus care_compare_value, kept in the user row.
		on("user_info", r -> r.st.userJson(r.user));
		// NewMessageCount: zeros, then each module's counter adds its numbers; total is their sum.
		on("countNew", r -> {
			JsonObject out = new JsonObject();
			for (String k : COUNTS)
				out.addProperty(k, 0);
			out.add("servicemsg", new JsonArray());
			for (Module m : r.srv.modules.values())
				for (Counter c : m.counters)
					c.count(r, out);
			int total = 0;
			for (String k : COUNTS)
				total += J.i(out, k);
			out.addProperty("total", total);
			return out;
		});
		on("bindClient", r -> {
			r.user.addProperty("_client_id", r.s("client_id"));
			r.user.addProperty("_version", r.i("version"));
			return true;
		});
		// Multipart field Filedata; the new face is an absolute URL, answered as a JSON string.
		on("updateFace", r -> {
			String face = r.st.base + "/storage/upload/" + r.st.store("upload", r.file("Filedata").name(),
					r.file("Filedata").data());
			r.user.addProperty("face", face);
			return face;
		});
		// UserDetail {user, group, service} of user_id or username (neither = the caller): the user's groups
		// ("group" rows whose _members hold the user) and subscribed services.
		on("detail", r -> {
			JsonObject u = r.s("user_id") != null ? r.st.user(r.i("user_id"))
					: r.s("username") != null ? r.st.find("user", "username", r.s("username")) : r.user;
			if (u == null)
				throw Fail.bad("用户不存在");
			JsonArray groups = new JsonArray();
			for (JsonObject g : r.st.rows("group"))
				if (g.has("_members") && g.getAsJsonArray("_members").contains(J.tree(J.i(u, "id")))) {
					JsonObject o = J.pub(g);
					o.addProperty("ctrl_state", 0);
					groups.add(o);
				}
			JsonArray services = new JsonArray();
			for (JsonObject s : r.st.rows("service"))
				if (s.has("_followers") && s.getAsJsonArray("_followers").contains(J.tree(J.i(u, "id")))) {
					JsonObject o = J.pub(s);
					o.addProperty("is_follow", 1);
					o.addProperty("count_follow", s.getAsJsonArray("_followers").size());
					services.add(o);
				}
			return J.obj("user", user(r, u), "group", groups, "service", services);
		});
		// The User of user_id, else of user_name (no caller in the app).
		on("show", r -> {
			JsonObject u = r.s("user_id") != null ? r.st.user(r.i("user_id"))
					: r.st.find("user", "username", r.s("user_name"));
			if (u == null)
				throw Fail.bad("用户不存在");
			return user(r, u);
		});
		// A malformed e-mail address (empty clears it) is refused; a new area also renames the location.
		on("update", r -> {
			String email = r.p.getOrDefault("email", J.s(r.user, "email"));
			if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				throw Fail.bad("邮箱地址格式不正确");
			int province = r.i("province_id", J.i(r.user, "province")), city = r.i("city_id", J.i(r.user, "city"));
			if (province != J.i(r.user, "province") || city != J.i(r.user, "city"))
				r.user.addProperty("location", area(province) + " " + area(city));
			r.user.addProperty("username", r.p.getOrDefault("user_name", J.s(r.user, "username")));
			r.user.addProperty("email", email);
			r.user.addProperty("mood", r.p.getOrDefault("mood", J.s(r.user, "mood")));
			r.user.addProperty("sex", r.i("sex", J.i(r.user, "sex")));
			r.user.addProperty("province", province);
			r.user.addProperty("city", city);
			r.user.addProperty("birthday", r.i("birthday", J.i(r.user, "birthday")));
			return true;
		});
	}

	/** The User object with its counts (StatusesApi.recount) and is_follow as the caller sees the user. */
	static JsonObject user(Req r, JsonObject u) {
		StatusesApi.recount(r.st, u);
		JsonObject o = r.st.userJson(u);
		o.addProperty("is_follow", FriendshipsApi.state(r.st, r.uid(), J.i(u, "id")));
		return o;
	}

	private static Map<Integer, String> areas;

	/** Name of an area id of the app's own area list (src/main/assets/area.sql, or -Dstubserver.areas=...). */
	static synchronized String area(int id) throws IOException {
		if (areas == null) {
			areas = new HashMap<>();
			Matcher m = Pattern.compile("\\((\\d+), *\\d+, *'([^']*)'\\)").matcher(
					Files.readString(Paths.get(System.getProperty("stubserver.areas", "src/main/assets/area.sql"))));
			while (m.find())
				areas.put(Integer.parseInt(m.group(1)), m.group(2));
		}
		return areas.getOrDefault(id, "");
	}

	/** Adds n to a count of the countNew answer (for other modules' counters). */
	public static void add(JsonObject out, String key, int n) {
		out.addProperty(key, J.i(out, key) + n);
	}
}
