package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in school server, module SquareApi: activities (table "activity") and policies ("policy") from the seed,
 * comments on app items ("app_comment": AppComment keys; type 1 recruitment, 2 supply, 3 demand, 4 activity,
 * 5 policy; appid = the item's id), and InitFind (the user's groups and subscribed services, 4 each).
 * App items are answered with orgname and orglogo from their organisation (orgid) and comment = their number of
 * comments; the helpers below serve LookPersonApi and SupplyDemandApi too.
 */
public class SquareApi extends Module {
	public SquareApi() {
		// The user's groups ("group" rows whose _members hold the user) and subscribed services, at most 4 each.
		on("InitFind", r -> {
			JsonArray groups = new JsonArray();
			for (JsonObject g : r.st.rows("group"))
				if (groups.size() < 4 && g.has("_members") && g.getAsJsonArray("_members").contains(J.tree(r.uid()))) {
					JsonObject o = J.pub(g);
					o.addProperty("ctrl_state", 0);
					groups.add(o);
				}
			JsonArray services = new JsonArray();
			for (JsonObject s : r.st.rows("service"))
				if (services.size() < 4 && s.has("_followers") && s.getAsJsonArray("_followers").contains(J.tree(r.uid()))) {
					JsonObject o = J.pub(s);
					o.addProperty("is_follow", 1);
					o.addProperty("count_follow", s.getAsJsonArray("_followers").size());
					services.add(o);
				}
			return J.obj("GroupData", groups, "ServiceData", services);
		});
		on("getActivities", r -> page(r, "activity", 4, x -> true));
		on("getActivityInfo", r -> info(r, "activity", r.i("activity_id"), 4, "activity"));
		on("getPolicy", r -> page(r, "policy", 5, x -> true));
		on("getPolicyInfo", r -> info(r, "policy", r.i("policy_id"), 5, "policy"));
		// A comment, or a reply when toid is another comment's id; answers the AppComment.
		on("doAddComment", r -> {
			String text = r.s("comment");
			if (text == null || text.trim().isEmpty())
				throw Fail.bad("评论内容为空");
			JsonObject to = r.i("toid") > 0 ? r.st.find("app_comment", "id", r.i("toid")) : null;
			return J.pub(r.st.add("app_comment", J.obj("id", r.st.nextId("app_comment", "id"), "type", r.i("type"),
					"appid", r.i("appid"), "appuid", r.i("appuid"), "uid", r.uid(), "comment", text, "cTime",
					State.now(), "toId", to == null ? 0 : J.i(to, "id"), "status", 0, "quietly", 0, "to_uid",
					to == null ? 0 : J.i(to, "uid"), "uname", J.s(r.user, "username"), "uface", J.s(r.user, "face"))));
		});
		on("getAppComment", r -> J.obj("comments", comments(r.st, r.i("type"), r.i("appid"), r.i("max_id"),
				r.i("count", 20)), "comment", comments(r.st, r.i("type"), r.i("appid"), 0, Integer.MAX_VALUE).size()));
		// The writer of a comment or the owner of the item may delete it.
		on("deleteComment", r -> {
			JsonObject c = r.st.find("app_comment", "id", r.i("comment_id"));
			if (c == null)
				throw Fail.bad("评论不存在：" + r.i("comment_id"));
			if (J.i(c, "uid") != r.uid() && J.i(c, "appuid") != r.uid())
				throw new Fail("00103", "不是你的评论");
			r.st.table("app_comment").remove(c);
			return true;
		});
	}

	/** Comments on one item, newest first, with id below max (0 = no bound), at most count. */
	static JsonArray comments(State st, int type, int appid, int max, int count) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : st.rows("app_comment"))
			if (J.i(c, "type") == type && J.i(c, "appid") == appid && (max <= 0 || J.i(c, "id") < max))
				l.add(c);
		l.sort((a, b) -> J.i(b, "id") - J.i(a, "id"));
		JsonArray a = new JsonArray();
		for (JsonObject c : l.subList(0, Math.min(l.size(), count)))
			a.add(J.pub(c));
		return a;
	}

	/** An app item as answered: its keys plus orgname, orglogo and comment (count). */
	static JsonObject item(State st, JsonObject row, int commentType) {
		JsonObject o = J.pub(row);
		JsonObject org = st.find("org", "id", J.i(row, "orgid"));
		o.addProperty("orgname", org == null ? "" : J.s(org, "name"));
		o.addProperty("orglogo", org == null ? "" : J.s(org, "logo"));
		o.addProperty("comment", comments(st, commentType, J.i(row, "id"), 0, Integer.MAX_VALUE).size());
		return o;
	}

	/**
	 * A list page of a table of app items: company_id (0 = all organisations), max_id (0 = newest), count;
	 * newest first. keep filters further.
	 */
	static JsonArray page(Req r, String table, int commentType, Predicate<JsonObject> keep) {
		int org = r.i("company_id");
		int max = r.i("max_id");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : r.st.rows(table))
			if ((org <= 0 || J.i(o, "orgid") == org) && (max <= 0 || J.i(o, "id") < max) && keep.test(o))
				l.add(o);
		l.sort((a, b) -> J.i(b, "id") - J.i(a, "id"));
		JsonArray a = new JsonArray();
		for (JsonObject o : l.subList(0, Math.min(l.size(), r.i("count", 20))))
			a.add(item(r.st, o, commentType));
		return a;
	}

	/** {key: item, comments: the first count comments, comment: their number}, or {} when there is no such item. */
	static JsonObject info(Req r, String table, int id, int commentType, String key) {
		JsonObject row = r.st.find(table, "id", id);
		if (row == null)
			return new JsonObject();
		JsonObject it = item(r.st, row, commentType);
		JsonElement n = it.get("comment");
		return J.obj(key, it, "comments", comments(r.st, commentType, id, 0, r.i("count", 10)), "comment", n);
	}

	/**
	 * Publishing a recruitment or supply/demand item also posts it to the organisation's feed: a row of table
	 * "weibo" (Weibo keys) sharing the item (reltype 9 recruitment, 10 supply, 11 demand; relevancy = its id),
	 * with the item's pictures. Answers that Weibo.
	 */
	static JsonObject shareWeibo(Req r, int org, int reltype, int relevancy, String content, JsonArray pics) {
		JsonArray td = new JsonArray();
		td.add(J.obj("type", "share", "value", J.obj("relevancy", relevancy, "reltype", reltype)));
		td.addAll(pics);
		long now = State.now();
		return J.pub(r.st.add("weibo", J.obj("weibo_id", r.st.nextId("weibo", "weibo_id"), "uid", r.uid(), "uname",
				J.s(r.user, "username"), "face", J.s(r.user, "face"), "content", content, "company_id", org,
				"org_name", J.s(r.st.find("org", "id", org), "name"), "ctime", String.valueOf(now), "timestamp", now,
				"from", r.i("from", 2), "cateid", 0, "reltype", reltype, "relevancy", relevancy, "transpond", 0,
				"transpond_id", 0, "comment", 0, "favorited", 0, "haslike", 0, "like", new JsonArray(), "type_data",
				td)));
	}

	/** The pictures of a publish call (JSON array text of upload answers) as type_data entries. */
	static JsonArray pics(Req r, String key) {
		JsonArray a = new JsonArray();
		CareApi.attachments(a, r.s(key), "image");
		return a;
	}
}
