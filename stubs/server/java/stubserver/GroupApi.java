package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Stand-in school server, module GroupApi: interest groups. Table "group" (Group keys group_id, group_name, logo,
 * remark, creator, ctime, bulletin; _members = uids, _private 1 = nobody may apply); a group is answered with
 * ctrl_state for the caller (0 member, 1 applied, 3 may apply, 4 private), person_count, weibo_count, creator_name
 * and creator_face. The creator is the admin. Pending applications and invitations are rows of table
 * "sys_notice" (SysNotice keys, listed by StatusesApi/notify_notice; reltype 9 application: sender = applicant,
 * incepter = the group's creator; reltype 11 invitation: incepter = the invited user; relevancy = group id); a
 * decision removes the row. An application is pushed to the creator as {"type":"group","data":{"message":..}} on
 * uid_<creator>. Group posts are rows of table "weibo" (StatusesApi) with reltype 8 and relevancy = the group id.
 */
public class GroupApi extends Module {
	public GroupApi() {
		// company_id (official org), group_name, remark, logo (picurl of StatusesApi/upload); answers the Group.
		on("createGroup", r -> {
			String name = r.need("group_name");
			if (r.st.find("group", "group_name", name) != null)
				throw Fail.bad("小组名称已被使用");
			JsonArray members = new JsonArray();
			members.add(r.uid());
			return json(r, r.st.add("group", J.obj("group_id", r.st.nextId("group", "group_id"), "group_name", name,
					"logo", r.s("logo") == null ? "" : r.s("logo"), "remark", r.p.getOrDefault("remark", ""), "creator",
					r.uid(), "ctime", State.now(), "bulletin", "", "_members", members, "_private", 0)));
		});
		// all 1 = every group, 0 = the groups of user_id; group_name filters by name; max_id, count; newest first.
		on("ReadGroupList", r -> {
			int who = r.i("user_id", r.uid());
			String key = r.s("group_name");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject g : r.st.rows("group"))
				if ((r.i("all") == 1 || in(g, who)) && (key == null || J.s(g, "group_name").contains(key))
						&& (r.i("max_id") <= 0 || J.i(g, "group_id") < r.i("max_id")))
					l.add(g);
			l.sort((a, b) -> J.i(b, "group_id") - J.i(a, "group_id"));
			JsonArray a = new JsonArray();
			for (JsonObject g : l.subList(0, Math.min(l.size(), r.i("count", 20))))
				a.add(json(r, g));
			return a;
		});
		// An application (remark = its reason) to the group's creator.
		on("AddApply", r -> {
			JsonObject g = group(r, r.i("group_id"));
			if (in(g, r.uid()))
				throw Fail.bad("你已是该小组的成员");
			if (J.i(g, "_private") == 1)
				throw new Fail("00103", "该小组不接受申请");
			if (notice(r.st, 9, J.i(g, "group_id"), r.uid(), J.i(g, "creator")) == null) {
				String remark = r.s("remark");
				JsonObject n = r.st.add("sys_notice", J.obj("id", r.st.nextId("sys_notice", "id"), "orgid",
						r.st.official(), "company_name", J.s(r.st.find("org", "id", r.st.official()), "name"), "sender",
						r.uid(), "from_name", J.s(r.user, "username"), "from_face", J.s(r.user, "face"), "mobile",
						J.s(r.user, "mobile"), "sendtime", State.now(), "reltype", 9, "relevancy", J.i(g, "group_id"),
						"incepter", J.i(g, "creator"), "title", J.s(r.user, "username") + "申请加入小组“"
								+ J.s(g, "group_name") + "”" + (remark == null ? "" : "：" + remark),
						"isread", 0));
				r.st.push("uid_" + J.i(g, "creator"), "group", J.obj("message", J.s(n, "title")));
			}
			return true;
		});
		// The creator decides on a pending application of user_id (company_id is not needed).
		on("AgreeApply", r -> {
			JsonObject g = admin(r);
			r.st.table("sys_notice").remove(application(r, g));
			if (!in(g, r.i("user_id")))
				g.getAsJsonArray("_members").add(r.i("user_id"));
			return true;
		});
		on("IgnoreApply", r -> {
			r.st.table("sys_notice").remove(application(r, admin(r)));
			return true;
		});
		// Invitations to the caller, by notice id (message_id).
		on("AgreeInvite", r -> {
			JsonObject n = invitation(r);
			JsonObject g = group(r, J.i(n, "relevancy"));
			r.st.table("sys_notice").remove(n);
			if (!in(g, r.uid()))
				g.getAsJsonArray("_members").add(r.uid());
			return true;
		});
		on("IgnorInvite", r -> {
			r.st.table("sys_notice").remove(invitation(r));
			return true;
		});
		// [GroupMember], creator first then by uid; all (true/1) = every member, else count after uid max_id.
		on("GetGroupMembers", r -> {
			JsonObject g = group(r, r.i("group_id"));
			boolean all = "true".equals(r.s("all")) || "1".equals(r.s("all"));
			List<Integer> ids = new ArrayList<>(MessageApi.members(g));
			ids.sort((a, b) -> Integer.compare(a == J.i(g, "creator") ? 0 : a, b == J.i(g, "creator") ? 0 : b));
			JsonArray a = new JsonArray();
			for (int id : ids)
				if ((all || a.size() < r.i("count", 20)) && (r.i("max_id") <= 0 || id > r.i("max_id"))) {
					JsonObject u = r.st.user(id);
					a.add(J.obj("user_id", id, "is_admin", id == J.i(g, "creator") ? 1 : 0, "user_name",
							J.s(u, "username"), "user_face", J.s(u, "face"), "user_name_py", J.s(u, "py"), "sex",
							J.i(u, "sex")));
				}
			return a;
		});
		on("GetGroupWeibo", r -> feed(r, null));
		on("GetGroupTopicDetail", r -> feed(r, r.need("topic").replace("#", "")));
		// [Topic{name}]: the #topics# of the group's posts, latest first.
		on("GetGroupTopics", r -> {
			Set<String> names = new LinkedHashSet<>();
			for (JsonObject w : posts(r.st, J.i(group(r, r.i("group_id")), "group_id"))) {
				Matcher m = StatusesApi.TOPIC.matcher(J.s(w, "content"));
				while (m.find())
					names.add(m.group(1));
			}
			JsonArray a = new JsonArray();
			for (String n : names)
				a.add(J.obj("name", n));
			return a;
		});
		// 0 = the group is private (the app then shows "cannot join"), 1 = may apply again.
		on("exitGroup", r -> {
			JsonObject g = group(r, r.i("group_id"));
			if (!in(g, r.uid()))
				throw Fail.bad("你不是该小组的成员");
			if (J.i(g, "creator") == r.uid())
				throw new Fail("00103", "创建者不能退出小组，请解散小组");
			g.getAsJsonArray("_members").remove(J.tree(r.uid()));
			return J.i(g, "_private") == 1 ? 0 : 1;
		});
		on("deleteGroup", r -> {
			r.st.table("group").remove(admin(r));
			return true;
		});
		// Posts the shared app item (reltype 9-13, relevancy = its id) to each group of group_ids.
		on("share", r -> {
			for (String id : r.need("group_ids").split(","))
				StatusesApi.post(r, r.st.official(), 8, J.i(group(r, Integer.parseInt(id.trim())), "group_id"), 0,
						r.p.getOrDefault("content", ""), share(r.i("reltype"), r.i("relevancy")), 0);
			return true;
		});
		// Pending applications to the groups the user created, pending invitations to the user.
		counter((r, out) -> {
			for (JsonObject n : r.st.rows("sys_notice"))
				if (J.i(n, "incepter") == r.uid() && (J.i(n, "reltype") == 9 || J.i(n, "reltype") == 11))
					UserApi.add(out, J.i(n, "reltype") == 9 ? "group_apply" : "group_invite", 1);
		});
	}

	static JsonObject group(Req r, int id) {
		JsonObject g = r.st.find("group", "group_id", id);
		if (g == null)
			throw Fail.bad("小组不存在：" + id);
		return g;
	}

	static boolean in(JsonObject g, int uid) {
		return g.getAsJsonArray("_members").contains(J.tree(uid));
	}

	/** A Group as the caller sees it. */
	static JsonObject json(Req r, JsonObject g) {
		JsonObject o = J.pub(g);
		int id = J.i(g, "group_id");
		JsonObject creator = r.st.user(J.i(g, "creator"));
		o.addProperty("ctrl_state", in(g, r.uid()) ? 0 : notice(r.st, 9, id, r.uid(), J.i(g, "creator")) != null ? 1
				: J.i(g, "_private") == 1 ? 4 : 3);
		o.addProperty("person_count", g.getAsJsonArray("_members").size());
		o.addProperty("weibo_count", posts(r.st, id).size());
		o.addProperty("creator_name", J.s(creator, "username"));
		o.addProperty("creator_face", J.s(creator, "face"));
		return o;
	}

	/** The group of group_id, when the caller created it. */
	private static JsonObject admin(Req r) {
		JsonObject g = group(r, r.i("group_id"));
		if (J.i(g, "creator") != r.uid())
			throw new Fail("00103", "只有小组创建者可以操作");
		return g;
	}

	/** The pending notice of this kind, group, sender and receiver, or null. */
	private static JsonObject notice(State st, int reltype, int groupId, int sender, int incepter) {
		for (JsonObject n : st.rows("sys_notice"))
			if (J.i(n, "reltype") == reltype && J.i(n, "relevancy") == groupId && J.i(n, "incepter") == incepter
					&& J.i(n, "sender") == sender)
				return n;
		return null;
	}

	private static JsonObject application(Req r, JsonObject g) {
		JsonObject n = notice(r.st, 9, J.i(g, "group_id"), r.i("user_id"), r.uid());
		if (n == null)
			throw Fail.bad("没有该用户的待审核申请：" + r.i("user_id"));
		return n;
	}

	private static JsonObject invitation(Req r) {
		JsonObject n = r.st.find("sys_notice", "id", r.i("message_id"));
		if (n == null || J.i(n, "reltype") != 11 || J.i(n, "incepter") != r.uid())
			throw Fail.bad("邀请不存在或已处理：" + r.i("message_id"));
		return n;
	}

	/** The group's posts (weibo rows with reltype 8 naming the group), newest first. */
	static List<JsonObject> posts(State st, int groupId) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject w : st.rows("weibo"))
			if (J.i(w, "reltype") == 8 && J.i(w, "relevancy") == groupId)
				l.add(w);
		l.sort((a, b) -> J.i(b, "weibo_id") - J.i(a, "weibo_id"));
		return l;
	}

	/** [Weibo] of group_id below max_id, at most count; topic keeps those naming #topic#. */
	private static JsonArray feed(Req r, String topic) {
		JsonArray a = new JsonArray();
		for (JsonObject w : posts(r.st, J.i(group(r, r.i("group_id")), "group_id")))
			if (a.size() < r.i("count", 20) && (r.i("max_id") <= 0 || J.i(w, "weibo_id") < r.i("max_id"))
					&& (topic == null || J.s(w, "content").contains("#" + topic + "#")))
				a.add(StatusesApi.weibo(r.st, w, r.uid()));
		return a;
	}

	private static JsonArray share(int reltype, int relevancy) {
		JsonArray td = new JsonArray();
		td.add(J.obj("type", "share", "value", J.obj("relevancy", relevancy, "reltype", reltype)));
		return td;
	}
}
