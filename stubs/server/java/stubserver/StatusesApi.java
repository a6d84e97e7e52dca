package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in school server, module StatusesApi: the feed (weibo). Tables:
 * "weibo" (stored keys: weibo_id, uid, company_id, content, ctime, timestamp, from, cateid, reltype, relevancy,
 * transpond_id, type_data; _at = uids mentioned with @name). uname, face, org_name, comment, transpond, like (liker
 * uids), haslike, favorited, not_like_count and transpond_data are worked out when answered (weibo()).
 * Group posts: company_id 1, reltype 8, relevancy = the group id; they stay out of the organisation feeds.
 * "weibo_like" (id, uid, weibo_id, ctime); "comment" (comment_id, weibo_id, uid, content, ctime, reply_comment_id);
 * "favorite" (uid, weibo_id, ctime; FavoritesApi); "follow" and "sys_notice" (FriendshipsApi).
 * Feeds: public_timeline company_id + cateid (a category of the organisation's school; any other, as 0 or -1, = all:
 * school letters are the school's feed with -1); posts without a category (cateid 0) show under every category,
 * answered with the category asked.
 * Paging: max_id (0 = newest) and count (20). A deleted post answers code 00022.
 * Inbox lists (mentions, notify_like, comments_receive_weibo/_global) mark themselves read when their first page
 * is fetched: the user keeps the newest id seen (_seen_atme, _seen_like, _seen_comment, _seen_appcomment) and
 * countNew counts what is newer.
 * MQTT: a post in a school -> topic_school_teacher_<schoolid> "home" (with a category) or "schoolletter";
 * a like or comment -> uid_<author> (and the replied commenter) "like"/"comment" with the weibo id.
 */
public class StatusesApi extends Module {
	static final Pattern TOPIC = Pattern.compile("#([^#]+)#");
	/** App-comment type (1 recruitment, 2 supply, 3 demand, 4 activity, 5 policy, see SquareApi) -> table. */
	static final String[] APP_TABLES = { null, "lookperson", "supply_demand", "supply_demand", "activity", "policy" };

	public StatusesApi() {
		on("public_timeline", r -> {
			int org = r.i("company_id");
			JsonObject c = r.st.find("category", "id", r.i("cateid"));
			int cate = c != null && J.i(c, "orgid") == J.i(OrganizationApi.org(r, org), "schoolid") ? J.i(c, "id") : 0;
			JsonArray a = weibos(r, posts(r.st, w -> J.i(w, "company_id") == org && J.i(w, "reltype") != 8
					&& (cate <= 0 || J.i(w, "cateid") <= 0 || J.i(w, "cateid") == cate)));
			for (JsonElement e : a)
				if (cate > 0 && J.i(e.getAsJsonObject(), "cateid") <= 0)
					e.getAsJsonObject().addProperty("cateid", cate);
			return a;
		});
		on("user_timeline", r -> weibos(r, posts(r.st, w -> J.i(w, "uid") == r.i("user_id")
				&& J.i(w, "reltype") != 8)));
		// key = the topic as shown (#name#); company_id 0 or less = every organisation.
		on("search", r -> weibos(r, posts(r.st, w -> (r.i("company_id") <= 0
				|| J.i(w, "company_id") == r.i("company_id")) && J.i(w, "reltype") != 8
				&& J.s(w, "content").contains(r.need("key")))));
		on("weibo_transpond", r -> weibos(r, rows(r.st, "weibo", "transpond_id", J.i(live(r, r.i("id")), "weibo_id"))));
		on("show", r -> weibo(r.st, live(r, r.i("id")), r.uid()));
		// company_id: one organisation or a list; reltype 8 = a group post to each group id in relevancy.
		on("publish", r -> {
			List<JsonObject> made = new ArrayList<>();
			String content = r.p.getOrDefault("content", "");
			if (r.i("reltype") == 8) {
				for (int g : ids(r.need("relevancy")))
					made.add(post(r, ids(r.need("company_id")).get(0), 8, g, 0, content, typeData(r), 0));
			} else {
				for (int org : ids(r.need("company_id")))
					made.add(post(r, org, r.i("reltype"), 0, r.i("cateid"), content, typeData(r), 0));
			}
			return answer(r, made);
		});
		// The post to each organisation of company_id; with relevancy also a group post (answered then).
		on("publish_sync", r -> {
			List<JsonObject> made = new ArrayList<>();
			String content = r.p.getOrDefault("content", "");
			for (int org : ids(r.need("company_id")))
				made.add(post(r, org, 0, 0, 0, content, typeData(r), 0));
			if (r.s("relevancy") != null)
				return weibo(r.st, post(r, r.st.official(), 8, r.i("relevancy"), 0, content, typeData(r), 0), r.uid());
			return answer(r, made);
		});
		// The author or an admin of the post's organisation.
		on("destroy", r -> {
			JsonObject w = live(r, r.i("id"));
			JsonObject m = r.st.member(J.i(w, "company_id"), r.uid());
			if (J.i(w, "uid") != r.uid() && (m == null || J.i(m, "isAdmin") != 1))
				throw new Fail("00103", "不是你的微博");
			r.st.table("weibo").remove(w);
			recount(r.st, r.st.user(J.i(w, "uid")));
			return true;
		});
		// Both answer the post's number of likes.
		on("weibo_like", r -> {
			JsonObject w = live(r, r.i("id"));
			int id = J.i(w, "weibo_id");
			if (pair(r.st, "weibo_like", r.uid(), id) == null) {
				r.st.add("weibo_like", J.obj("id", r.st.nextId("weibo_like", "id"), "uid", r.uid(), "weibo_id", id,
						"ctime", State.now()));
				if (J.i(w, "uid") != r.uid())
					r.st.push("uid_" + J.i(w, "uid"), "like", id);
			}
			return rows(r.st, "weibo_like", "weibo_id", id).size();
		});
		on("weibo_unlike", r -> {
			int id = J.i(live(r, r.i("id")), "weibo_id");
			JsonObject l = pair(r.st, "weibo_like", r.uid(), id);
			if (l != null)
				r.st.table("weibo_like").remove(l);
			return rows(r.st, "weibo_like", "weibo_id", id).size();
		});
		on("weibo_like_person", r -> {
			JsonArray a = new JsonArray();
			int id = J.i(live(r, r.i("id")), "weibo_id");
			for (JsonObject l : page(r, rows(r.st, "weibo_like", "weibo_id", id), "id", 20))
				a.add(liker(r.st, J.i(l, "id"), J.i(l, "uid")));
			return a;
		});
		// Members of the post's organisation, other than its author, who have not liked it (id = uid).
		on("weibo_notlike_person", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (int uid : notLiked(r.st, live(r, r.i("id"))))
				l.add(liker(r.st, uid, uid));
			JsonArray a = new JsonArray();
			for (JsonObject o : page(r, l, "id", 20))
				a.add(o);
			return a;
		});
		// Multipart field pic, voice or video (+ company_id); answers the attachment (State.attach) with type
		// image, sound or video, as publish takes it back in pic, voice and video.
		on("upload", r -> {
			for (String[] f : new String[][] { { "pic", "image" }, { "voice", "sound" }, { "video", "video" } })
				if (r.files.containsKey(f[0]))
					return r.st.attach(r.uid(), r.files.get(f[0]), f[1]);
			throw Fail.bad("缺少图片、语音或视频文件");
		});
		// The attachment's bytes (id = attach_id); StubServer sends a Req.Upload as a file.
		on("downloadFile", r -> {
			JsonObject a = r.st.find("attach", "attach_id", r.need("id"));
			byte[] data = a == null ? null : r.st.file("/storage/upload/" + J.s(a, "url"));
			if (data == null)
				throw Fail.bad("文件不存在：" + r.s("id"));
			return new Req.Upload(J.s(a, "file_name"), data);
		});
		on("comments", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject c : page(r, rows(r.st, "comment", "weibo_id", J.i(live(r, r.i("id")), "weibo_id")),
					"comment_id", 20))
				a.add(comment(r.st, c, r.uid()));
			return a;
		});
		// transpond 1 = also forward the post; answers CTResult {weibo: the forward or null, comment}.
		on("comment_new", r -> {
			JsonObject w = live(r, r.i("weibo_id"));
			JsonObject c = addComment(r, w, r.need("comment_content"), r.i("reply_comment_id"));
			JsonObject f = r.i("transpond") == 1 ? forward(r, w, J.s(c, "content")) : null;
			return J.obj("weibo", f == null ? null : weibo(r.st, f, r.uid()), "comment", comment(r.st, c, r.uid()));
		});
		// transpond_id = the original post; reply_data = also comment on it. Answers {weibo, comment or null}.
		on("repost_new", r -> {
			JsonObject w = live(r, r.i("transpond_id"));
			JsonObject f = forward(r, w, r.p.getOrDefault("content", ""));
			JsonObject c = r.s("reply_data") != null ? addComment(r, live(r, r.i("reply_data")), J.s(f, "content"), 0)
					: null;
			return J.obj("weibo", weibo(r.st, f, r.uid()), "comment", c == null ? null : comment(r.st, c, r.uid()));
		});
		// The writer of the comment or the author of the post; answers the post's number of comments.
		on("commentDestroy", r -> {
			JsonObject c = r.st.find("comment", "comment_id", r.i("id"));
			if (c == null)
				throw Fail.bad("评论不存在：" + r.i("id"));
			JsonObject w = r.st.find("weibo", "weibo_id", J.i(c, "weibo_id"));
			if (J.i(c, "uid") != r.uid() && (w == null || J.i(w, "uid") != r.uid()))
				throw new Fail("00103", "不是你的评论");
			r.st.table("comment").remove(c);
			return rows(r.st, "comment", "weibo_id", J.i(c, "weibo_id")).size();
		});
		// {depts:[Department], emps:[Employee]} of the organisation's members.
		on("getContacts", r -> {
			int org = r.i("company_id");
			JsonArray depts = new JsonArray();
			for (JsonObject d : rows(r.st, "dept", "company_id", org))
				depts.add(J.obj("id", J.i(d, "id"), "name", J.s(d, "name"), "parent_id", J.i(d, "parent_id")));
			JsonArray emps = new JsonArray();
			for (JsonObject m : rows(r.st, "member", "company_id", org)) {
				JsonObject e = CareApi.person(r.st, m, "id");
				e.addProperty("showphone", J.i(m, "showphone"));
				emps.add(e);
			}
			return J.obj("depts", depts, "emps", emps);
		});
		// #topics# of the organisation's posts: hot = most used, my = the caller's, newest first; count each.
		on("topics", r -> {
			Map<String, Integer> hot = new LinkedHashMap<>();
			Set<String> my = new LinkedHashSet<>();
			List<JsonObject> l = posts(r.st, w -> J.i(w, "company_id") == r.i("company_id"));
			l.sort((a, b) -> J.i(b, "weibo_id") - J.i(a, "weibo_id"));
			for (JsonObject w : l) {
				Matcher m = TOPIC.matcher(J.s(w, "content"));
				while (m.find()) {
					hot.merge(m.group(1).trim(), 1, Integer::sum);
					if (J.i(w, "uid") == r.uid())
						my.add(m.group(1).trim());
				}
			}
			List<String> h = new ArrayList<>(hot.keySet());
			h.sort((a, b) -> hot.get(b) - hot.get(a));
			return J.obj("hot", topics(h, r.i("count", 20)), "my", topics(my, r.i("count", 20)));
		});
		on("mentions", r -> {
			List<JsonObject> l = mentions(r.st, r.uid());
			seen(r, "_seen_atme", l, "weibo_id");
			return weibos(r, l);
		});
		// [LikedWeibo]: likes by others on the caller's posts.
		on("notify_like", r -> {
			List<JsonObject> l = likesToMe(r.st, r.uid());
			seen(r, "_seen_like", l, "id");
			JsonArray a = new JsonArray();
			for (JsonObject k : page(r, l, "id", 20)) {
				JsonObject u = r.st.user(J.i(k, "uid"));
				JsonObject w = r.st.find("weibo", "weibo_id", J.i(k, "weibo_id"));
				JsonObject org = r.st.find("org", "id", J.i(w, "company_id"));
				a.add(J.obj("id", J.i(k, "id"), "uid", J.i(k, "uid"), "weibo_id", J.i(k, "weibo_id"), "ctime",
						J.i(k, "ctime"), "userface", J.s(u, "face"), "uname", J.s(u, "username"), "company_id",
						J.i(w, "company_id"), "org_name", org == null ? "" : J.s(org, "name"), "status",
						weibo(r.st, w, r.uid())));
			}
			return a;
		});
		// [Comment]: comments by others on the caller's posts or replying to the caller's comments.
		on("comments_receive_weibo", r -> {
			List<JsonObject> l = commentsToMe(r.st, r.uid());
			seen(r, "_seen_comment", l, "comment_id");
			JsonArray a = new JsonArray();
			for (JsonObject c : page(r, l, "comment_id", 20))
				a.add(comment(r.st, c, r.uid()));
			return a;
		});
		// [MyAppComment]: comments on the caller's app items or replies to the caller (SquareApi's app_comment);
		// the type is answered as the reltype the client maps (9 recruitment ... 13 policy = stored type + 8).
		on("comments_receive_global", r -> {
			List<JsonObject> l = appCommentsToMe(r.st, r.uid());
			seen(r, "_seen_appcomment", l, "id");
			JsonArray a = new JsonArray();
			for (JsonObject c : page(r, l, "id", 20)) {
				int type = J.i(c, "type");
				JsonObject item = type > 0 && type < APP_TABLES.length
						? r.st.find(APP_TABLES[type], "id", J.i(c, "appid")) : null;
				JsonObject o = J.pub(c);
				o.addProperty("type", type + 8);
				a.add(J.obj("app_comment", o, "app_status", item == null ? false : SquareApi.item(r.st, item, type)));
			}
			return a;
		});
		// Pending join requests to organisations the caller administers, and the caller's notices (follow
		// notices are marked read).
		on("notify_notice", r -> {
			JsonArray fresh = new JsonArray();
			for (JsonObject f : r.st.rows("freshman")) {
				JsonObject m = r.st.member(J.i(f, "company_id"), r.uid());
				if (J.i(f, "_state") == 0 && m != null && J.i(m, "isAdmin") == 1)
					fresh.add(J.pub(f));
			}
			JsonArray sys = new JsonArray();
			for (JsonObject n : page(r, rows(r.st, "sys_notice", "incepter", r.uid()), "id", Integer.MAX_VALUE)) {
				sys.add(J.pub(n));
				if (J.i(n, "reltype") == 0)
					n.addProperty("isread", 1);
			}
			return J.obj("freshman", fresh, "sys_notice", sys);
		});
		on("weibo_category", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject c : rows(r.st, "category", "orgid", r.i("orgid")))
				a.add(J.pub(c));
			return a;
		});
		// The categories of the caller's schools, as in user_info.
		on("getCategoryList", r -> r.st.userJson(r.user).get("category"));
		// New posts by others: per category of the school (since_id1..4 -> information, notice, homework,
		// activity; weibo_count = their sum), school letters (the school's feed, since_sch_lett) and the inbox lists.
		counter((r, out) -> {
			int org = r.i("company_id");
			int me = r.uid();
			String[] keys = { "information", "notice", "homework", "activity" };
			int j = 0;
			for (JsonObject c : rows(r.st, "category", "orgid", r.i("schoolid"))) {
				if (j == 4)
					break;
				int cate = J.i(c, "id");
				int since = r.i("since_id" + (j + 1));
				int n = posts(r.st, w -> J.i(w, "company_id") == org && J.i(w, "cateid") == cate
						&& J.i(w, "weibo_id") > since && J.i(w, "uid") != me).size();
				UserApi.add(out, keys[j++], n);
				UserApi.add(out, "weibo_count", n);
			}
			int school = r.i("schoolid");
			int sinceLetter = r.i("since_sch_lett");
			if (school > 0)
				UserApi.add(out, "schoolletter", posts(r.st, w -> J.i(w, "company_id") == school
						&& J.i(w, "reltype") != 8 && J.i(w, "weibo_id") > sinceLetter && J.i(w, "uid") != me).size());
			UserApi.add(out, "atme", unseen(r.user, "_seen_atme", mentions(r.st, me), "weibo_id"));
			UserApi.add(out, "mylike", unseen(r.user, "_seen_like", likesToMe(r.st, me), "id"));
			UserApi.add(out, "weibo_comment", unseen(r.user, "_seen_comment", commentsToMe(r.st, me), "comment_id"));
			UserApi.add(out, "global_comment", unseen(r.user, "_seen_appcomment", appCommentsToMe(r.st, me), "id"));
		});
	}

	// ---- posts

	/** A post as the client reads it (Weibo keys), seen by viewer. */
	static JsonObject weibo(State st, JsonObject w, int viewer) {
		JsonObject o = J.pub(w);
		int id = J.i(w, "weibo_id");
		JsonObject u = st.user(J.i(w, "uid"));
		JsonObject org = st.find("org", "id", J.i(w, "company_id"));
		o.addProperty("uname", u == null ? "" : J.s(u, "username"));
		o.addProperty("face", u == null ? "" : J.s(u, "face"));
		o.addProperty("org_name", org == null ? "" : J.s(org, "name"));
		o.addProperty("comment", rows(st, "comment", "weibo_id", id).size());
		o.addProperty("transpond", rows(st, "weibo", "transpond_id", id).size());
		JsonArray like = new JsonArray();
		for (JsonObject l : rows(st, "weibo_like", "weibo_id", id))
			like.add(J.i(l, "uid"));
		o.add("like", like);
		o.addProperty("haslike", like.contains(J.tree(viewer)) ? 1 : 0);
		o.addProperty("favorited", pair(st, "favorite", viewer, id) != null);
		o.addProperty("not_like_count", notLiked(st, w).size());
		if (J.i(w, "transpond_id") != 0) {
			JsonObject t = st.find("weibo", "weibo_id", J.i(w, "transpond_id"));
			o.add("transpond_data", t == null ? J.tree(false) : weibo(st, t, viewer));
		}
		return o;
	}

	/** A page of posts (newest first), answered as Weibo objects. */
	static JsonArray weibos(Req r, List<JsonObject> posts) {
		JsonArray a = new JsonArray();
		for (JsonObject w : page(r, posts, "weibo_id", 20))
			a.add(weibo(r.st, w, r.uid()));
		return a;
	}

	/** The post, or code 00022 (the client's "deleted") when there is none. */
	static JsonObject live(Req r, int id) {
		JsonObject w = r.st.find("weibo", "weibo_id", id);
		if (w == null)
			throw new Fail("00022", "该微博已被删除");
		return w;
	}

	static List<JsonObject> posts(State st, Predicate<JsonObject> keep) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject w : st.rows("weibo"))
			if (keep.test(w))
				l.add(w);
		return l;
	}

	/** Stores a post by the caller; tells the school's teachers over MQTT. */
	static JsonObject post(Req r, int org, int reltype, int relevancy, int cateid, String content, JsonArray td,
			int transpondId) {
		long now = State.now();
		JsonArray at = new JsonArray();
		for (JsonObject u : r.st.rows("user"))
			if (content.contains("@" + J.s(u, "username")))
				at.add(J.i(u, "id"));
		JsonObject w = r.st.add("weibo", J.obj("weibo_id", r.st.nextId("weibo", "weibo_id"), "uid", r.uid(), "content",
				content, "company_id", org, "ctime", String.valueOf(now), "timestamp", now, "from", r.i("from", 2),
				"cateid", cateid, "reltype", reltype, "relevancy", relevancy, "transpond_id", transpondId, "type_data",
				td, "_at", at));
		recount(r.st, r.user);
		JsonObject o = r.st.find("org", "id", org);
		int school = o == null ? 0 : J.i(o, "schoolid");
		if (school > 0 && reltype != 8)
			r.st.push("topic_school_teacher_" + school, cateid > 0 ? "home" : "schoolletter", J.i(w, "weibo_id"));
		return w;
	}

	/** Of several new posts, the one in the caller's default organisation, else the last. */
	static JsonObject answer(Req r, List<JsonObject> made) {
		JsonObject w = made.get(made.size() - 1);
		for (JsonObject m : made)
			if (J.i(m, "company_id") == J.i(r.user, "default_org"))
				w = m;
		return weibo(r.st, w, r.uid());
	}

	/** A forward of w's original post in company_id (keeping its category within the same organisation). */
	static JsonObject forward(Req r, JsonObject w, String content) {
		JsonObject root = J.i(w, "transpond_id") == 0 ? w : live(r, J.i(w, "transpond_id"));
		int org = r.i("company_id");
		return post(r, org, 0, 0, J.i(root, "company_id") == org ? J.i(root, "cateid") : 0, content, new JsonArray(),
				J.i(root, "weibo_id"));
	}

	/**
	 * type_data of a post: the entries of pic, voice, video and file (JSON array texts of upload answers, or one
	 * object) and addon_type_data (a Sina entry). An entry keeps its own type; attach_id and file_info are filled
	 * in when missing (pictures and files shared from another post come without them).
	 */
	static JsonArray typeData(Req r) {
		JsonArray td = new JsonArray();
		String[][] fields = { { "pic", "image" }, { "voice", "sound" }, { "video", "video" }, { "file", "file" },
				{ "addon_type_data", "sina" } };
		for (String[] f : fields) {
			if (r.s(f[0]) == null)
				continue;
			JsonElement e = JsonParser.parseString(r.s(f[0]));
			JsonArray list = e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
			if (e.isJsonObject())
				list.add(e);
			for (JsonElement x : list) {
				JsonObject a = x.getAsJsonObject().deepCopy();
				if (!a.has("type"))
					a.addProperty("type", f[1]);
				if (!a.has("attach_id"))
					a.addProperty("attach_id", "0");
				if (!a.has("file_info"))
					a.addProperty("file_info", "null");
				td.add(a);
			}
		}
		return td;
	}

	/** Members of the post's organisation, other than its author, who have not liked it. */
	static List<Integer> notLiked(State st, JsonObject w) {
		Set<Integer> liked = new HashSet<>();
		for (JsonObject l : rows(st, "weibo_like", "weibo_id", J.i(w, "weibo_id")))
			liked.add(J.i(l, "uid"));
		List<Integer> l = new ArrayList<>();
		for (JsonObject m : rows(st, "member", "company_id", J.i(w, "company_id")))
			if (J.i(m, "uid") != J.i(w, "uid") && !liked.contains(J.i(m, "uid")))
				l.add(J.i(m, "uid"));
		return l;
	}

	/** WeiboLikedUser: id (paging cursor), uid, uname, face. */
	static JsonObject liker(State st, int id, int uid) {
		JsonObject u = st.user(uid);
		return J.obj("id", id, "uid", uid, "uname", J.s(u, "username"), "face", J.s(u, "face"));
	}

	static JsonArray topics(Collection<String> names, int count) {
		JsonArray a = new JsonArray();
		for (String n : names)
			if (a.size() < count)
				a.add(J.obj("name", n));
		return a;
	}

	// ---- comments

	static JsonObject addComment(Req r, JsonObject w, String content, int reply) {
		int id = J.i(w, "weibo_id");
		JsonObject c = r.st.add("comment", J.obj("comment_id", r.st.nextId("comment", "comment_id"), "weibo_id", id,
				"uid", r.uid(), "content", content, "ctime", State.now(), "reply_comment_id", reply));
		Set<Integer> to = new LinkedHashSet<>();
		to.add(J.i(w, "uid"));
		JsonObject rc = reply > 0 ? r.st.find("comment", "comment_id", reply) : null;
		if (rc != null)
			to.add(J.i(rc, "uid"));
		to.remove(r.uid());
		for (int u : to)
			r.st.push("uid_" + u, "comment", id);
		return c;
	}

	/** Comment keys: comment_id, uid, uname, face, content, ctime, reply_comment_id, weibo (or false). */
	static JsonObject comment(State st, JsonObject c, int viewer) {
		JsonObject o = J.pub(c);
		JsonObject u = st.user(J.i(c, "uid"));
		o.addProperty("uname", u == null ? "" : J.s(u, "username"));
		o.addProperty("face", u == null ? "" : J.s(u, "face"));
		JsonObject w = st.find("weibo", "weibo_id", J.i(c, "weibo_id"));
		o.add("weibo", w == null ? J.tree(false) : weibo(st, w, viewer));
		return o;
	}

	// ---- inbox

	static List<JsonObject> mentions(State st, int uid) {
		return posts(st, w -> w.has("_at") && w.getAsJsonArray("_at").contains(J.tree(uid)));
	}

	static List<JsonObject> likesToMe(State st, int uid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject k : st.rows("weibo_like")) {
			JsonObject w = st.find("weibo", "weibo_id", J.i(k, "weibo_id"));
			if (w != null && J.i(w, "uid") == uid && J.i(k, "uid") != uid)
				l.add(k);
		}
		return l;
	}

	static List<JsonObject> commentsToMe(State st, int uid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : st.rows("comment")) {
			JsonObject w = st.find("weibo", "weibo_id", J.i(c, "weibo_id"));
			JsonObject rc = st.find("comment", "comment_id", J.i(c, "reply_comment_id"));
			if (J.i(c, "uid") != uid && ((w != null && J.i(w, "uid") == uid) || (rc != null && J.i(rc, "uid") == uid)))
				l.add(c);
		}
		return l;
	}

	static List<JsonObject> appCommentsToMe(State st, int uid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : st.rows("app_comment"))
			if (J.i(c, "uid") != uid && (J.i(c, "appuid") == uid || J.i(c, "to_uid") == uid))
				l.add(c);
		return l;
	}

	/** On the first page of an inbox list, remembers its newest id under the user's key. */
	static void seen(Req r, String key, List<JsonObject> all, String idKey) {
		if (r.i("max_id") > 0)
			return;
		int max = J.i(r.user, key);
		for (JsonObject o : all)
			max = Math.max(max, J.i(o, idKey));
		r.user.addProperty(key, max);
	}

	static int unseen(JsonObject user, String key, List<JsonObject> all, String idKey) {
		int n = 0;
		for (JsonObject o : all)
			if (J.i(o, idKey) > J.i(user, key))
				n++;
		return n;
	}

	// ---- helpers

	/** Rows newest first by key, below max_id (0 = no bound), at most count (default def). */
	static List<JsonObject> page(Req r, List<JsonObject> rows, String key, int def) {
		int max = r.i("max_id");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : rows)
			if (max <= 0 || J.i(o, key) < max)
				l.add(o);
		l.sort((a, b) -> Integer.compare(J.i(b, key), J.i(a, key)));
		return l.subList(0, Math.min(l.size(), r.i("count", def)));
	}

	static List<JsonObject> rows(State st, String table, String key, int value) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : st.rows(table))
			if (J.i(o, key) == value)
				l.add(o);
		return l;
	}

	/** The row of table with this uid and weibo_id (a like or a favourite), or null. */
	static JsonObject pair(State st, String table, int uid, int weiboId) {
		for (JsonObject o : rows(st, table, "weibo_id", weiboId))
			if (J.i(o, "uid") == uid)
				return o;
		return null;
	}

	/** Numbers in a comma-separated list ("3,7"). */
	static List<Integer> ids(String list) {
		List<Integer> l = new ArrayList<>();
		for (String s : list.split(","))
			if (!s.trim().isEmpty())
				l.add(Integer.parseInt(s.trim()));
		if (l.isEmpty())
			throw Fail.bad("id列表为空");
		return l;
	}

	/** Keeps the user row's counts current: miniNum (posts), follower, following, fav, colab (colleagues). */
	static void recount(State st, JsonObject u) {
		int id = J.i(u, "id");
		u.addProperty("miniNum", rows(st, "weibo", "uid", id).size());
		u.addProperty("follower", rows(st, "follow", "fuid", id).size());
		u.addProperty("following", rows(st, "follow", "uid", id).size());
		u.addProperty("fav", rows(st, "favorite", "uid", id).size());
		Set<Integer> colab = new HashSet<>();
		for (JsonObject m : rows(st, "member", "uid", id))
			if (J.i(m, "company_id") != st.official())
				for (JsonObject o : rows(st, "member", "company_id", J.i(m, "company_id")))
					colab.add(J.i(o, "uid"));
		colab.remove(id);
		u.addProperty("colab", colab.size());
	}
}
