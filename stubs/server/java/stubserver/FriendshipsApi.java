package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in school server, module FriendshipsApi: follows, table "follow" (id, uid = follower, fuid = followed,
 * ctime). create and destroy answer {is_followed: unfollow | havefollow | eachfollow}; following and followers
 * answer FollowedUser / FollowerUser (id = the follow row, the paging cursor; user_id, user_name, user_face, py,
 * sex), newest first; without count, all of them. A follow leaves the followed user a notice (table "sys_notice",
 * SysNotice keys, reltype 0, relevancy = the follower), counted as "follow" by countNew until notify_notice lists it.
 */
public class FriendshipsApi extends Module {
	public FriendshipsApi() {
		on("create", r -> {
			JsonObject u = user(r);
			int uid = J.i(u, "id");
			if (uid == r.uid())
				throw Fail.bad("不能关注自己");
			if (follow(r.st, r.uid(), uid) == null) {
				long now = State.now();
				r.st.add("follow", J.obj("id", r.st.nextId("follow", "id"), "uid", r.uid(), "fuid", uid, "ctime", now));
				JsonObject org = r.st.find("org", "id", r.i("company_id"));
				r.st.add("sys_notice", J.obj("id", r.st.nextId("sys_notice", "id"), "orgid", r.i("company_id"),
						"company_name", org == null ? "" : J.s(org, "name"), "from_face", J.s(r.user, "face"), "mobile",
						J.s(r.user, "mobile"), "from_name", J.s(r.user, "username"), "incepter", uid, "sender", r.uid(),
						"sendtime", now, "reltype", 0, "relevancy", r.uid(), "title",
						J.s(r.user, "username") + " 关注了你", "isread", 0));
			}
			StatusesApi.recount(r.st, r.user);
			StatusesApi.recount(r.st, u);
			return J.obj("is_followed", state(r.st, r.uid(), uid));
		});
		on("destroy", r -> {
			JsonObject u = user(r);
			JsonObject f = follow(r.st, r.uid(), J.i(u, "id"));
			if (f != null)
				r.st.table("follow").remove(f);
			StatusesApi.recount(r.st, r.user);
			StatusesApi.recount(r.st, u);
			return J.obj("is_followed", state(r.st, r.uid(), J.i(u, "id")));
		});
		on("following", r -> list(r, StatusesApi.rows(r.st, "follow", "uid", J.i(user(r), "id")), "fuid"));
		on("followers", r -> list(r, StatusesApi.rows(r.st, "follow", "fuid", J.i(user(r), "id")), "uid"));
		// Unread follow notices.
		counter((r, out) -> {
			for (JsonObject n : StatusesApi.rows(r.st, "sys_notice", "incepter", r.uid()))
				if (J.i(n, "reltype") == 0 && J.i(n, "isread") == 0)
					UserApi.add(out, "follow", 1);
		});
	}

	static JsonObject user(Req r) {
		JsonObject u = r.st.user(r.i("user_id"));
		if (u == null)
			throw Fail.bad("用户不存在：" + r.i("user_id"));
		return u;
	}

	static JsonObject follow(State st, int uid, int fuid) {
		for (JsonObject f : StatusesApi.rows(st, "follow", "uid", uid))
			if (J.i(f, "fuid") == fuid)
				return f;
		return null;
	}

	/** How a sees b: unfollow, havefollow (a follows b) or eachfollow (both). */
	static String state(State st, int a, int b) {
		return follow(st, a, b) == null ? "unfollow" : follow(st, b, a) == null ? "havefollow" : "eachfollow";
	}

	static JsonArray list(Req r, List<JsonObject> follows, String userKey) {
		JsonArray a = new JsonArray();
		for (JsonObject f : StatusesApi.page(r, follows, "id", Integer.MAX_VALUE)) {
			JsonObject u = r.st.user(J.i(f, userKey));
			a.add(J.obj("id", J.i(f, "id"), "user_id", J.i(u, "id"), "user_name", J.s(u, "username"), "user_face",
					J.s(u, "face"), "py", J.s(u, "py"), "sex", J.i(u, "sex")));
		}
		return a;
	}
}
