package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** Stand-in school server, module UserApi: user_info, countNew, bindClient, updateFace. */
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
	}

	/** Adds n to a count of the countNew answer (for other modules' counters). */
	public static void add(JsonObject out, String key, int n) {
		out.addProperty(key, J.i(out, key) + n);
	}
}
