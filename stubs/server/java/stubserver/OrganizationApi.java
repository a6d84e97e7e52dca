package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in school server, module OrganizationApi: getOrgList, SearchCompany, DoJoinCompany, CreateCompany,
 * SetDefaultOrgForMobile, exitCompany, GetOrganizeInfo, agreeFreshman, ignorFreshman, share. Membership is table "member" (company_id, uid, dept_id, isAdmin, extra_attr, showphone);
 * an organisation with _check_apply 1 needs approval: the request goes to table "freshman" (FreshmanNotice keys,
 * plus _state 0 = pending) and its admins are told over MQTT ({"type":"org"} to uid_<admin>).
 */
public class OrganizationApi extends Module {
	/** The categories that a school created from the app gets, as the seed's school has them. */
	static final String[] CATEGORIES = { "资讯", "通知", "作业", "活动" };

	public OrganizationApi() {
		on("getOrgList", r -> r.st.orgsOf(r.uid()));
		on("SearchCompany", r -> {
			String key = r.s("company_name");
			int max = r.i("max_id");
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject o : r.st.rows("org"))
				if ((key == null || (J.s(o, "name") + " " + J.s(o, "short_name")).contains(key))
						&& (max <= 0 || J.i(o, "id") < max))
					found.add(o);
			found.sort((a, b) -> J.i(b, "id") - J.i(a, "id"));
			JsonArray a = new JsonArray();
			for (JsonObject o : found.subList(0, Math.min(found.size(), r.i("count", 20))))
				a.add(J.pub(o));
			return a;
		});
		// 1 = waiting for approval, 2 = joined.
		on("DoJoinCompany", r -> {
			JsonObject org = org(r, r.i("company_id"));
			int uid = r.uid();
			if (r.st.member(J.i(org, "id"), uid) != null)
				throw Fail.bad("你已是" + J.s(org, "name") + "的成员");
			if (r.s("user_name") != null)
				r.user.addProperty("username", r.s("user_name"));
			if (J.i(org, "_check_apply") == 1) {
				if (pending(r, J.i(org, "id"), uid) == null)
					r.st.add("freshman", J.obj("id", r.st.nextId("freshman", "id"), "uname", J.s(r.user, "username"),
							"uid", uid, "uface", J.s(r.user, "face"), "company_id", J.i(org, "id"), "company_name",
							J.s(org, "name"), "ctime", State.now(), "is_read", 0, "mobile", J.s(r.user, "mobile"),
							"_state", 0));
				for (JsonObject m : r.st.rows("member"))
					if (J.i(m, "company_id") == J.i(org, "id") && J.i(m, "isAdmin") == 1)
						r.st.push("uid_" + J.i(m, "uid"), "org", J.obj("message",
								J.s(r.user, "username") + "申请加入" + J.s(org, "name")));
				return 1;
			}
			join(r.st, r.user, J.i(org, "id"), 0);
			return 2;
		});
		// The creator becomes the new organisation's admin; it gets CATEGORIES. Answers the User object.
		on("CreateCompany", r -> {
			String name = r.need("company_name");
			if (r.st.find("org", "name", name) != null)
				throw new Fail("00101", "机构名称已被使用");
			int id = r.st.nextId("org", "id");
			r.st.add("org", J.obj("id", id, "name", name, "short_name", r.need("short_name"), "contact_tel", "",
					"admin_level", 0, "logo", "", "qq", "", "fax", "", "email", "", "location", "", "website", "",
					"spokesman_level", 0, "type", "", "is_attestation", 0, "schoolid", id, "state", 1, "camera_code", "",
					"camera_url", "", "schoolcode", "", "weekcount", 0, "daycount", 0, "monthcount", 0, "org_type", 0,
					"headership", "", "_check_apply", r.i("check_apply")));
			for (String c : CATEGORIES)
				r.st.add("category", J.obj("id", r.st.nextId("category", "id"), "name", c, "orgid", id));
			if (r.s("user_name") != null)
				r.user.addProperty("username", r.s("user_name"));
			join(r.st, r.user, id, 1);
			r.user.addProperty("default_org", id);
			r.user.addProperty("default_cate", 0);
			return r.st.userJson(r.user);
		});
		on("SetDefaultOrgForMobile", r -> {
			int id = J.i(org(r, r.i("company_id")), "id");
			if (r.st.member(id, r.uid()) == null)
				throw new Fail("00103", "你不是该机构的成员");
			r.user.addProperty("default_org", id);
			r.user.addProperty("default_cate", 0);
			return true;
		});
		// Leaves the organisation (not the official one); a default organisation falls back to the official one.
		on("exitCompany", r -> {
			int id = J.i(org(r, r.i("company_id")), "id");
			JsonObject m = r.st.member(id, r.uid());
			if (m == null || id == r.st.official())
				throw new Fail("00103", "不能退出该机构");
			r.st.table("member").remove(m);
			if (J.i(r.user, "default_org") == id) {
				r.user.addProperty("default_org", r.st.official());
				r.user.addProperty("default_cate", 0);
			}
			return true;
		});
		// OrganizationInfo: OrgData (state for the caller: 0 may join, 1 member, 2 applied), its admins as
		// Spokesman, its job ads (LookPerson, latest page) and the numbers of job ads, supplies and demands.
		on("GetOrganizeInfo", r -> {
			JsonObject org = J.pub(org(r, r.i("company_id")));
			int id = J.i(org, "id");
			org.addProperty("state", r.st.member(id, r.uid()) != null ? 1 : pending(r, id, r.uid()) != null ? 2 : 0);
			JsonArray speakers = new JsonArray();
			for (JsonObject m : r.st.rows("member"))
				if (J.i(m, "company_id") == id && J.i(m, "isAdmin") == 1)
					speakers.add(J.pub(r.st.user(J.i(m, "uid"))));
			int jobs = 0, supply = 0, demand = 0;
			for (JsonObject o : r.st.rows("lookperson"))
				jobs += J.i(o, "orgid") == id ? 1 : 0;
			for (JsonObject o : r.st.rows("supply_demand"))
				if (J.i(o, "orgid") == id) {
					supply += J.i(o, "type") == 1 ? 1 : 0;
					demand += J.i(o, "type") == 2 ? 1 : 0;
				}
			return J.obj("OrgData", org, "Spokesman", speakers, "LookPerson", SquareApi.page(r, "lookperson", 1,
					o -> true), "lookperson_count", jobs, "supply_count", supply, "demand_count", demand);
		});
		// An admin of company_id decides on the pending join request of user_id.
		on("agreeFreshman", r -> {
			JsonObject f = freshman(r);
			join(r.st, r.st.user(J.i(f, "uid")), J.i(f, "company_id"), 0);
			f.addProperty("_state", 1);
			f.addProperty("is_read", 1);
			return true;
		});
		on("ignorFreshman", r -> {
			JsonObject f = freshman(r);
			f.addProperty("_state", 2);
			f.addProperty("is_read", 1);
			return true;
		});
		// Posts the shared app item (reltype 9-13, relevancy = its id) to the feed of each of company_ids.
		on("share", r -> {
			for (String id : r.need("company_ids").split(","))
				SquareApi.shareWeibo(r, J.i(org(r, Integer.parseInt(id.trim())), "id"), r.i("reltype"),
						r.i("relevancy"), r.p.getOrDefault("content", ""), new JsonArray());
			return true;
		});
		// Pending join requests to the organisations the user administers.
		counter((r, out) -> {
			for (JsonObject f : r.st.rows("freshman")) {
				JsonObject m = r.st.member(J.i(f, "company_id"), r.uid());
				if (J.i(f, "is_read") == 0 && m != null && J.i(m, "isAdmin") == 1)
					UserApi.add(out, "freshman", 1);
			}
		});
	}

	static JsonObject org(Req r, int id) {
		JsonObject org = r.st.find("org", "id", id);
		if (org == null)
			throw Fail.bad("机构不存在：" + id);
		return org;
	}

	static JsonObject pending(Req r, int orgId, int uid) {
		for (JsonObject f : r.st.rows("freshman"))
			if (J.i(f, "company_id") == orgId && J.i(f, "uid") == uid && J.i(f, "_state") == 0)
				return f;
		return null;
	}

	/** The pending request of user_id to company_id, when the caller administers company_id. */
	static JsonObject freshman(Req r) {
		int id = J.i(org(r, r.i("company_id")), "id");
		JsonObject m = r.st.member(id, r.uid());
		if (m == null || J.i(m, "isAdmin") != 1)
			throw new Fail("00103", "只有机构管理员可以审核");
		JsonObject f = pending(r, id, r.i("user_id"));
		if (f == null)
			throw Fail.bad("没有该用户的待审核申请：" + r.i("user_id"));
		return f;
	}

	/** Adds the member; a user not yet initialised (or on the official org) gets it as default organisation. */
	static void join(State st, JsonObject user, int orgId, int admin) {
		st.add("member", J.obj("company_id", orgId, "uid", J.i(user, "id"), "dept_id", 0, "isAdmin", admin,
				"extra_attr", "", "showphone", 1));
		if (J.i(user, "is_init") == 0 || J.i(user, "default_org") == 0 || J.i(user, "default_org") == st.official())
			user.addProperty("default_org", orgId);
		user.addProperty("is_init", 1);
	}
}
