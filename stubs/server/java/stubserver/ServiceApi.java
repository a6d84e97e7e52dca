package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in school server, module ServiceApi: service accounts (table "service": Serving keys, menu =
 * [ServingMenu{id, menu_name, menu_type 1 keyword / else URL, menu_value, sub_menu}]; _followers = uids,
 * _province/_city = area ids, _read = {uid: last read message id}), answered with is_follow, count_follow, rel_id
 * and NewMsgCount for the caller. Messages are table "service_msg" (ServingMessage keys; _service = service id,
 * _user = the subscriber of that conversation, 0 = to everyone). Keyword replies come from table
 * "service_reply" (service_id, keyword, msg_type 1 text / 5 materials, msg_content, material_type 1 single /
 * 2 several, materials = ids of table "material": id, title, summary, cover_url, content).
 */
public class ServiceApi extends Module {
	public ServiceApi() {
		// all 1 = every service, 0 = those user_id follows; service_name, strProvince / strCity (0 = any), max_id, count.
		on("ReadServiceList", r -> {
			int who = r.i("user_id", r.uid());
			String key = r.s("service_name");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject s : r.st.rows("service"))
				if ((r.i("all") == 1 || follows(s, who)) && (key == null || J.s(s, "name").contains(key.trim()))
						&& (r.i("strProvince") <= 0 || J.i(s, "_province") == r.i("strProvince"))
						&& (r.i("strCity") <= 0 || J.i(s, "_city") == r.i("strCity"))
						&& (r.i("max_id") <= 0 || J.i(s, "id") < r.i("max_id")))
					l.add(s);
			l.sort((a, b) -> J.i(b, "id") - J.i(a, "id"));
			JsonArray a = new JsonArray();
			for (JsonObject s : l.subList(0, Math.min(l.size(), r.i("count", 20))))
				a.add(json(r.st, s, r.uid()));
			return a;
		});
		on("DoFollow", r -> {
			JsonObject s = service(r);
			if (!follows(s, r.i("user_id", r.uid())))
				s.getAsJsonArray("_followers").add(r.i("user_id", r.uid()));
			return true;
		});
		on("CancelFollow", r -> {
			service(r).getAsJsonArray("_followers").remove(J.tree(r.i("user_id", r.uid())));
			return true;
		});
		// The conversation below max_id (absent or 0 = latest; these become read), at most count, oldest first.
		on("GetServiceMessage", r -> messages(r, service(r), r.i("max_id")));
		// The user's message (content, pic = upload answers), a reply when it names a keyword; answers the latest page.
		on("PublishInfo", r -> {
			JsonObject s = service(r);
			String content = r.p.getOrDefault("content", "");
			r.st.add("service_msg", J.obj("id", r.st.nextId("service_msg", "id"), "content", content, "expend", "",
					"makedate", State.now(), "maker", r.uid(), "receiver", J.i(s, "id"), "type", 0, "maker_name",
					J.s(r.user, "username"), "maker_face", J.s(r.user, "face"), "type_data", SquareApi.pics(r, "pic"),
					"others", new JsonArray(), "_service", J.i(s, "id"), "_user", r.uid()));
			reply(r, s, content, false);
			return messages(r, s, 0);
		});
		// A menu keyword: the service's reply (or a "nothing found" text); answers the latest page.
		on("PublishKeyword", r -> {
			JsonObject s = service(r);
			reply(r, s, r.need("content"), true);
			return messages(r, s, 0);
		});
		on("upload", r -> r.st.attach(r.uid(), r.file("pic"), "image"));
		// Unread messages of the services the user follows.
		counter((r, out) -> {
			for (JsonObject s : r.st.rows("service")) {
				int n = follows(s, r.uid()) ? unread(r.st, s, r.uid()) : 0;
				if (n > 0) {
					UserApi.add(out, "service", n);
					out.getAsJsonArray("servicemsg").add(J.obj("serviceid", J.i(s, "id"), "MsgCount", n));
				}
			}
		});
	}

	private static JsonObject service(Req r) {
		JsonObject s = r.st.find("service", "id", r.i("service_id"));
		if (s == null)
			throw Fail.bad("服务号不存在：" + r.i("service_id"));
		return s;
	}

	static boolean follows(JsonObject s, int uid) {
		return s.getAsJsonArray("_followers").contains(J.tree(uid));
	}

	/** A Serving as the user sees it. */
	static JsonObject json(State st, JsonObject s, int uid) {
		JsonObject o = J.pub(s);
		boolean f = follows(s, uid);
		o.addProperty("is_follow", f ? 1 : 0);
		o.addProperty("rel_id", f ? J.i(s, "id") : 0);
		o.addProperty("count_follow", s.getAsJsonArray("_followers").size());
		o.addProperty("NewMsgCount", f ? unread(st, s, uid) : 0);
		return o;
	}

	/** Messages of the user's conversation with the service, oldest first. */
	private static List<JsonObject> conversation(State st, JsonObject s, int uid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject m : st.rows("service_msg"))
			if (J.i(m, "_service") == J.i(s, "id") && (J.i(m, "_user") == uid || J.i(m, "_user") == 0))
				l.add(m);
		return l;
	}

	private static int unread(State st, JsonObject s, int uid) {
		int read = s.has("_read") ? J.i(s.getAsJsonObject("_read"), String.valueOf(uid)) : 0;
		int n = 0;
		for (JsonObject m : conversation(st, s, uid))
			if (J.i(m, "type") == 1 && J.i(m, "id") > read)
				n++;
		return n;
	}

	private static JsonArray messages(Req r, JsonObject s, int max) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject m : conversation(r.st, s, r.uid()))
			if (max <= 0 || J.i(m, "id") < max)
				l.add(m);
		if (max <= 0 && !l.isEmpty()) {
			if (!s.has("_read"))
				s.add("_read", new JsonObject());
			s.getAsJsonObject("_read").addProperty(String.valueOf(r.uid()), J.i(l.get(l.size() - 1), "id"));
		}
		JsonArray a = new JsonArray();
		for (JsonObject m : l.subList(Math.max(0, l.size() - r.i("count", 20)), l.size()))
			a.add(J.pub(m));
		return a;
	}

	/** Stores the service's reply to text: the first stored reply whose keyword the text holds. */
	private static void reply(Req r, JsonObject s, String text, boolean always) {
		JsonObject found = null;
		for (JsonObject k : r.st.rows("service_reply"))
			if (found == null && J.i(k, "service_id") == J.i(s, "id") && !J.s(k, "keyword").isEmpty()
					&& text.contains(J.s(k, "keyword")))
				found = k;
		if (found == null && !always)
			return;
		int id = r.st.nextId("service_msg", "id");
		long now = State.now();
		JsonArray materials = new JsonArray();
		if (found != null && found.has("materials"))
			for (JsonElement e : found.getAsJsonArray("materials")) {
				JsonObject m = r.st.find("material", "id", e.getAsInt());
				if (m != null)
					materials.add(J.obj("id", J.i(m, "id"), "title", J.s(m, "title"), "summary", J.s(m, "summary"),
							"cover_url", J.s(m, "cover_url")));
			}
		String content = found == null ? "未找到与“" + text + "”相关的内容。" : J.s(found, "msg_content");
		JsonObject card = J.obj("id", id, "msg_type", found == null ? 1 : J.i(found, "msg_type"), "msg_content",
				content, "material_type", found == null ? 0 : J.i(found, "material_type"), "makedate", now,
				"MaterialList", materials);
		JsonArray others = new JsonArray();
		others.add(card);
		r.st.add("service_msg", J.obj("id", id, "content", content, "expend", "", "makedate", now, "maker",
				J.i(s, "orgid"), "receiver", r.uid(), "type", 1, "maker_name", J.s(s, "name"), "maker_face",
				J.s(s, "logo"), "type_data", new JsonArray(), "others", others, "_service", J.i(s, "id"), "_user",
				r.uid()));
	}
}
