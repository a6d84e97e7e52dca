package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in school server, module MessageApi: private letters. Table "pl_group" holds the letter groups (list_id,
 * company_id, type 1 two-person chat / 2 group chat, title (null = none), from_uid = creator, mtime; _members =
 * uids, _hidden = uids that deleted it from their box); table "pl" the letters (PersonalLetter keys: message_id,
 * list_id, from_uid, from_uname, from_face, content, mtime, type 1 letter / 2 group tip / 3 "you were removed",
 * type_data; _unread = uids that have not read it, _to = the only reader of a type-3 letter).
 * Every new letter is pushed to its readers over MQTT: {"type":"message","data":letter} on uid_<id>.
 * A group is answered as PLMessage for the caller: users = the other members, then the caller; "new" = unread.
 * Two-person chats are unique per pair: writing to one uid again reuses the chat.
 */
public class MessageApi extends Module {
	public MessageApi() {
		// The calls the app uses: {message_group, message}, the letter alone, or nothing.
		on("create_for_push", r -> struct(r, create(r, r.s("to_uid"))));
		on("reply_for_push", r -> J.pub(reply(r, r.i("list_id"))));
		on("add_member_for_push", r -> struct(r, addMembers(r, r.i("list_id"))));
		on("kick_member_for_push", r -> struct(r, kick(r)));
		on("modify_title_for_push", r -> struct(r, title(r)));
		on("exit_for_push", r -> {
			exit(r);
			return true;
		});
		// Sent as list_ids but holds one id; answers that group (also to a member just removed).
		on("get_lists", r -> plm(r, group(r, Integer.parseInt(r.need("list_ids").split(",")[0].trim()))));
		// Sharing an app item (reltype 9-13) or a weibo (reltype 0, pic/file/addon_type_data) by letter.
		on("share", r -> struct(r, create(r, r.s("to_uids"))));
		on("upload", r -> r.st.attach(r.uid(), r.file("pic"), "image"));

		// Older calls: the same actions answered with letter lists ({message_group, list} or [letter]).
		on("createForLocalStorage", r -> list(r, create(r, r.s("to_uid"))));
		on("create", r -> list(r, create(r, r.s("to_uid"))));
		on("replyForLocalStorage", r -> one(reply(r, r.i("list_id"))));
		on("reply", r -> one(reply(r, r.i("id"))));
		// A two-person chat gives a new group chat ({message_group, list}); a group chat gives [tip].
		on("addMemberForLocalStorage", r -> {
			JsonObject[] gl = addMembers(r, r.i("list_id"));
			return J.i(gl[0], "list_id") == r.i("list_id") ? one(gl[1]) : list(r, gl);
		});
		on("addMember", r -> {
			addMembers(r, r.i("id"));
			return true;
		});
		on("kickMemberForLocalStorage", r -> one(kick(r)[1]));
		on("modifyMessageListTitleForLocalStorage", r -> one(title(r)[1]));
		on("exitMessageGroupForLocalStorage", r -> {
			exit(r);
			return true;
		});
		// Unread letters of one group, newest first; they become read.
		on("unreadMessageForLocalStorage", r -> letters(r, member(r, r.i("list_id")), 0, Integer.MAX_VALUE, true));
		// Letters of one group below max_id, newest first; they become read.
		on("show", r -> letters(r, member(r, r.i("id")), r.i("max_id"), r.i("count", 20), false));
		on("unreadMessageListForLocalStorage", r -> box(r, 0, 0, Integer.MAX_VALUE, true));
		// The caller's groups (type 0 = all) below max_id (list_id), newest group first.
		on("box", r -> box(r, r.i("type"), r.i("max_id"), r.i("count", 20), false));
		// Takes the group out of the caller's box (until its next letter) and marks its letters read.
		on("deleteMessageByListId", r -> {
			JsonObject g = group(r, r.i("list_id"));
			if (!g.getAsJsonArray("_hidden").contains(J.tree(r.uid())))
				g.getAsJsonArray("_hidden").add(r.uid());
			for (JsonObject l : visible(r.st, g, r.uid()))
				l.getAsJsonArray("_unread").remove(J.tree(r.uid()));
			return true;
		});
	}

	// ---- actions; each gives {group, letter}

	/** A chat of the caller and to (uid list "3,7"): one uid = their two-person chat; then the first letter. */
	private static JsonObject[] create(Req r, String to) {
		Set<Integer> uids = uids(r, to);
		JsonObject g = null;
		if (uids.size() == 1)
			for (JsonObject o : r.st.rows("pl_group"))
				if (J.i(o, "type") == 1 && members(o).size() == 2 && members(o).contains(r.uid())
						&& members(o).containsAll(uids))
					g = o;
		if (g == null) {
			Set<Integer> all = new LinkedHashSet<>(uids);
			all.add(r.uid());
			g = newGroup(r, all, r.i("company_id", J.i(r.user, "default_org")));
		}
		JsonArray td = typeData(r);
		String content = r.p.getOrDefault("content", "");
		// A group chat opened without a first letter starts with a tip.
		if (content.isEmpty() && td.size() == 0)
			return new JsonObject[] { g, letter(r, g, 2, name(r.user) + "邀请" + names(r.st, uids) + "加入了群聊",
					new JsonArray(), others(g, r.uid())) };
		return new JsonObject[] { g, letter(r, g, 1, content, td, others(g, r.uid())) };
	}

	private static JsonObject reply(Req r, int listId) {
		JsonObject g = member(r, listId);
		return letter(r, g, 1, r.p.getOrDefault("content", ""), typeData(r), others(g, r.uid()));
	}

	/** Adds uids to a group chat; a two-person chat becomes a new group chat of everyone. */
	private static JsonObject[] addMembers(Req r, int listId) {
		JsonObject g = member(r, listId);
		Set<Integer> add = uids(r, r.s("uids"));
		add.removeAll(members(g));
		if (add.isEmpty())
			throw Fail.bad("已在该聊天中");
		if (J.i(g, "type") == 1) {
			Set<Integer> all = new LinkedHashSet<>(members(g));
			all.addAll(add);
			g = newGroup(r, all, r.i("company_id", J.i(g, "company_id")));
		} else {
			for (int u : add)
				g.getAsJsonArray("_members").add(u);
		}
		return new JsonObject[] { g, letter(r, g, 2, name(r.user) + "邀请" + names(r.st, add) + "加入了群聊",
				new JsonArray(), others(g, r.uid())) };
	}

	/** Only the creator of a group chat removes members; the removed one gets a type-3 letter. */
	private static JsonObject[] kick(Req r) {
		JsonObject g = member(r, r.i("list_id"));
		int uid = r.i("uid");
		if (J.i(g, "type") != 2 || J.i(g, "from_uid") != r.uid())
			throw new Fail("00103", "只有群聊创建者可以移除成员");
		if (uid == r.uid() || !members(g).contains(uid))
			throw Fail.bad("不是该聊天的成员：" + uid);
		g.getAsJsonArray("_members").remove(J.tree(uid));
		letter(r, g, 3, name(r.user) + "将你移出了群聊", new JsonArray(), List.of(uid));
		return new JsonObject[] { g, letter(r, g, 2, name(r.user) + "将" + name(r.st.user(uid)) + "移出了群聊",
				new JsonArray(), others(g, r.uid())) };
	}

	private static JsonObject[] title(Req r) {
		JsonObject g = member(r, r.i("list_id"));
		String t = r.need("title");
		g.addProperty("title", t);
		return new JsonObject[] { g, letter(r, g, 2, name(r.user) + "将群名称修改为“" + t + "”", new JsonArray(),
				others(g, r.uid())) };
	}

	private static void exit(Req r) {
		JsonObject g = member(r, r.i("list_id"));
		g.getAsJsonArray("_members").remove(J.tree(r.uid()));
		letter(r, g, 2, name(r.user) + "退出了群聊", new JsonArray(), others(g, r.uid()));
	}

	// ---- storage

	private static JsonObject newGroup(Req r, Set<Integer> members, int org) {
		return r.st.add("pl_group", J.obj("list_id", r.st.nextId("pl_group", "list_id"), "company_id", org, "type",
				members.size() == 2 ? 1 : 2, "title", null, "from_uid", r.uid(), "mtime", State.now(), "_members",
				J.tree(members), "_hidden", new JsonArray()));
	}

	/** Stores a letter of the caller to readers (unread for them) and pushes it to each of them. */
	private static JsonObject letter(Req r, JsonObject g, int type, String content, JsonArray td, List<Integer> readers) {
		long now = State.now();
		JsonObject l = r.st.add("pl", J.obj("message_id", r.st.nextId("pl", "message_id"), "list_id",
				J.i(g, "list_id"), "from_uid", r.uid(), "from_uname", name(r.user), "from_face", J.s(r.user, "face"),
				"content", content, "mtime", now, "type", type, "type_data", td, "_unread", J.tree(readers)));
		if (type == 3) {
			l.addProperty("_to", readers.get(0));
		} else {
			g.addProperty("mtime", now);
			g.add("_hidden", new JsonArray());
		}
		for (int u : readers)
			r.st.push("uid_" + u, "message", J.pub(l));
		return l;
	}

	/**
	 * type_data of a new letter: pic (array of upload answers or AttachPic JSON) as image entries, file as file
	 * entries, voice ({url,duration,file_name}; "[]" = none), addon_type_data (Sina status) and reltype 9-13 as share.
	 */
	private static JsonArray typeData(Req r) {
		JsonArray td = new JsonArray();
		for (JsonElement e : array(r.s("pic")))
			td.add(attachment(r.st, e.getAsJsonObject(), "image"));
		for (JsonElement e : array(r.s("file")))
			td.add(attachment(r.st, e.getAsJsonObject(), "file"));
		String voice = r.s("voice");
		if (voice != null && voice.trim().startsWith("{"))
			td.add(J.obj("type", "voice", "value", JsonParser.parseString(voice)));
		if (r.s("addon_type_data") != null)
			td.add(J.obj("type", "sina", "value", JsonParser.parseString(r.s("addon_type_data"))));
		if (r.i("reltype") >= 9)
			td.add(J.obj("type", "share", "value", J.obj("relevancy", r.i("relevancy"), "reltype", r.i("reltype"))));
		return td;
	}

	private static JsonArray array(String json) {
		JsonElement e = json == null ? null : JsonParser.parseString(json);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** The stored upload (table "attach") the entry names by attach_id, picurl or file_name; else the entry completed. */
	private static JsonObject attachment(State st, JsonObject e, String type) {
		String key = e.has("attach_id") ? "attach_id" : type.equals("image") ? "picurl" : "file_name";
		for (JsonObject row : st.rows("attach"))
			if (J.s(e, key) != null && J.s(e, key).equals(J.s(row, key))) {
				JsonObject a = J.pub(row);
				a.remove("uid");
				a.addProperty("type", type);
				return a;
			}
		JsonObject a = e.deepCopy();
		a.addProperty("type", type);
		if (!a.has("attach_id"))
			a.addProperty("attach_id", "0");
		if (type.equals("file") && !a.has("file_info"))
			a.addProperty("file_info", "null");
		if (type.equals("image") && a.has("picurl")) {
			if (!a.has("thumburl"))
				a.add("thumburl", a.get("picurl"));
			if (!a.has("thumbmiddleurl"))
				a.add("thumbmiddleurl", a.get("picurl"));
		}
		return a;
	}

	// ---- reading

	private static JsonObject group(Req r, int id) {
		JsonObject g = r.st.find("pl_group", "list_id", id);
		if (g == null)
			throw Fail.bad("聊天不存在：" + id);
		return g;
	}

	private static JsonObject member(Req r, int id) {
		JsonObject g = group(r, id);
		if (!members(g).contains(r.uid()))
			throw new Fail("00103", "你不是该聊天的成员");
		return g;
	}

	static List<Integer> members(JsonObject g) {
		List<Integer> l = new ArrayList<>();
		for (JsonElement e : g.getAsJsonArray("_members"))
			l.add(e.getAsInt());
		return l;
	}

	private static List<Integer> others(JsonObject g, int uid) {
		List<Integer> l = members(g);
		l.remove((Integer) uid);
		return l;
	}

	/** Known users of a uid list, without the caller. */
	private static Set<Integer> uids(Req r, String csv) {
		Set<Integer> s = new LinkedHashSet<>();
		for (String u : (csv == null ? "" : csv).split(","))
			if (!u.trim().isEmpty()) {
				int id = Integer.parseInt(u.trim());
				if (r.st.user(id) == null)
					throw Fail.bad("用户不存在：" + id);
				if (id != r.uid())
					s.add(id);
			}
		if (s.isEmpty())
			throw Fail.bad("没有接收人");
		return s;
	}

	private static String name(JsonObject user) {
		return J.s(user, "username");
	}

	private static String names(State st, Set<Integer> uids) {
		List<String> l = new ArrayList<>();
		for (int u : uids)
			l.add(name(st.user(u)));
		return String.join("、", l);
	}

	/** Letters of the group the user may see, oldest first. */
	private static List<JsonObject> visible(State st, JsonObject g, int uid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : st.rows("pl"))
			if (J.i(o, "list_id") == J.i(g, "list_id") && (!o.has("_to") || J.i(o, "_to") == uid))
				l.add(o);
		return l;
	}

	private static JsonArray letters(Req r, JsonObject g, int max, int count, boolean unreadOnly) {
		List<JsonObject> l = visible(r.st, g, r.uid());
		Collections.reverse(l);
		JsonArray a = new JsonArray();
		for (JsonObject o : l)
			if (a.size() < count && (max <= 0 || J.i(o, "message_id") < max)
					&& (!unreadOnly || o.getAsJsonArray("_unread").contains(J.tree(r.uid())))) {
				o.getAsJsonArray("_unread").remove(J.tree(r.uid()));
				a.add(J.pub(o));
			}
		return a;
	}

	private static JsonArray box(Req r, int type, int max, int count, boolean unreadOnly) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject g : r.st.rows("pl_group"))
			if (members(g).contains(r.uid()) && !g.getAsJsonArray("_hidden").contains(J.tree(r.uid()))
					&& (type <= 0 || J.i(g, "type") == type) && (max <= 0 || J.i(g, "list_id") < max))
				l.add(g);
		l.sort((a, b) -> J.i(b, "list_id") - J.i(a, "list_id"));
		JsonArray a = new JsonArray();
		for (JsonObject g : l) {
			JsonObject o = plm(r, g);
			if (a.size() < count && (!unreadOnly || J.i(o, "new") > 0))
				a.add(o);
		}
		return a;
	}

	/** The PLMessage of a group as the caller sees it. */
	static JsonObject plm(Req r, JsonObject g) {
		int me = r.uid();
		List<JsonObject> ls = visible(r.st, g, me);
		int unread = 0;
		for (JsonObject l : ls)
			if (l.getAsJsonArray("_unread").contains(J.tree(me)))
				unread++;
		List<Integer> order = others(g, me);
		if (members(g).contains(me))
			order.add(me);
		JsonArray users = new JsonArray();
		for (int id : order)
			users.add(J.obj("uid", id, "uname", name(r.st.user(id)), "face", J.s(r.st.user(id), "face")));
		List<Integer> sorted = members(g);
		Collections.sort(sorted);
		List<String> ids = new ArrayList<>();
		for (int id : sorted)
			ids.add(String.valueOf(id));
		JsonObject creator = r.st.user(J.i(g, "from_uid"));
		JsonObject last = ls.isEmpty() ? J.obj("from_uid", J.i(g, "from_uid"), "from_uname", name(creator),
				"from_face", J.s(creator, "face"), "content", "", "type", 2) : ls.get(ls.size() - 1);
		JsonObject org = r.st.find("org", "id", J.i(g, "company_id"));
		return J.obj("list_id", J.i(g, "list_id"), "company_id", J.i(g, "company_id"), "org_name",
				org == null ? "" : J.s(org, "name"), "message_num", ls.size(), "mtime", J.i(g, "mtime"), "from_uid",
				J.i(g, "from_uid"), "from_face", J.s(creator, "face"), "type", J.i(g, "type"), "title", g.get("title"),
				"min_max", String.join("_", ids), "new", unread, "last_message", J.obj("from_uid",
						J.i(last, "from_uid"), "from_uname", J.s(last, "from_uname"), "from_face",
						J.s(last, "from_face"), "content", J.s(last, "content"), "type", J.i(last, "type")),
				"users", users);
	}

	private static JsonObject struct(Req r, JsonObject[] gl) {
		return J.obj("message_group", plm(r, gl[0]), "message", J.pub(gl[1]));
	}

	private static JsonObject list(Req r, JsonObject[] gl) {
		return J.obj("message_group", plm(r, gl[0]), "list", one(gl[1]));
	}

	private static JsonArray one(JsonObject letter) {
		JsonArray a = new JsonArray();
		a.add(J.pub(letter));
		return a;
	}
}
