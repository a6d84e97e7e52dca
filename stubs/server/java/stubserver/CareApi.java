package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in school server, module CareApi: care notes to students, care groups, stock remarks, grow-up values.
 * Students are members whose user has usertype S. Table "care" has one row per receiving student (Care keys,
 * ctime = the month "yyyy-MM", plus _cate: 1 from a teacher, 2 from a parent); "care_group" (id, company_id, uid,
 * group_name, _students) and "care_remark" (remark, uid; 0 = everyone's) come from the seed.
 * Values of a student: TeacherValue / ParentsValue = number of teacher / parent cares, CompareValue = their
 * difference (teacher - parents), the two scale values share five hearts in that ratio.
 */
public class CareApi extends Module {
	static final int PAGE = 20;

	public CareApi() {
		// {depts:[Department], emps:[Employee]}: the students of the organisation and their classes.
		on("GetStudents", r -> {
			int org = r.i("orgid");
			JsonArray emps = new JsonArray();
			Set<Integer> deptIds = new LinkedHashSet<>();
			for (JsonObject m : students(r.st, org)) {
				JsonObject e = person(r.st, m, "id");
				int n = 0;
				for (JsonObject c : r.st.rows("care"))
					if (J.i(c, "orgid") == org && J.i(c, "uid") == r.uid() && J.i(c, "receiver") == J.i(m, "uid"))
						n++;
				e.addProperty("care_count", n);
				e.addProperty("showphone", J.i(m, "showphone"));
				emps.add(e);
				deptIds.add(J.i(m, "dept_id"));
			}
			JsonArray depts = new JsonArray();
			for (JsonObject d : r.st.rows("dept"))
				if (J.i(d, "company_id") == org && deptIds.contains(J.i(d, "id")))
					depts.add(J.obj("id", J.i(d, "id"), "name", J.s(d, "name"), "parent_id", J.i(d, "parent_id")));
			return J.obj("depts", depts, "emps", emps);
		});
		// The care groups the user keeps in the organisation: [{id, group_name, company_id, uid}].
		on("GetCareGroup", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject g : r.st.rows("care_group"))
				if (J.i(g, "company_id") == r.i("orgid") && J.i(g, "uid") == r.i("uid"))
					a.add(J.pub(g));
			return a;
		});
		// [Student] (studid, ...) of one care group.
		on("GetStudentsInGroup", r -> {
			JsonObject g = group(r, r.i("groupid"));
			JsonArray a = new JsonArray();
			for (JsonElement id : g.getAsJsonArray("_students")) {
				JsonObject m = r.st.member(J.i(g, "company_id"), id.getAsInt());
				if (m != null)
					a.add(person(r.st, m, "studid"));
			}
			return a;
		});
		// [{remark}]: the stock remarks for everyone plus the user's own.
		on("GetCareRemark", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject m : r.st.rows("care_remark"))
				if (J.i(m, "uid") == 0 || J.i(m, "uid") == r.i("uid"))
					a.add(J.obj("remark", J.s(m, "remark")));
			return a;
		});
		// type 1: receiver = student ids, 2: care group ids; pic/voice/video = JSON arrays of upload answers.
		on("PublishCare", r -> {
			int org = J.i(OrganizationApi.org(r, r.i("company_id")), "id");
			Set<Integer> to = new LinkedHashSet<>();
			for (String id : r.need("receiver").split(",")) {
				if (id.trim().isEmpty())
					continue;
				if (r.i("type", 1) == 2)
					for (JsonElement s : group(r, Integer.parseInt(id.trim())).getAsJsonArray("_students"))
						to.add(s.getAsInt());
				else
					to.add(Integer.parseInt(id.trim()));
			}
			if (to.isEmpty())
				throw Fail.bad("没有接收人");
			for (int sid : to)
				if (!students(r.st, org).contains(r.st.member(org, sid)))
					throw Fail.bad("接收人" + sid + "不是机构" + org + "的学生");
			JsonArray td = new JsonArray();
			attachments(td, r.s("pic"), "image");
			attachments(td, r.s("voice"), "sound");
			attachments(td, r.s("video"), "video");
			String content = r.p.getOrDefault("content", "");
			long now = State.now();
			for (int sid : to) {
				r.st.add("care", J.obj("id", r.st.nextId("care", "id"), "uid", r.uid(), "orgid", org, "content",
						content, "source", r.i("from", 2), "ctime", month(now), "type", String.valueOf(r.i("type", 1)),
						"uname", J.s(r.user, "username"), "org_name", J.s(r.st.find("org", "id", org), "name"), "face",
						J.s(r.user, "face"), "isdel", "0", "timestamp", now, "isempty", 0, "receiver", sid, "type_data",
						td.deepCopy(), "_cate", r.i("sender_cate", 1)));
			}
			return true;
		});
		// [Care] sent to receiver in the organisation (receiver 0: the user's own cares), newest first.
		on("GetCareInfoHisList", r -> {
			int receiver = r.i("receiver");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : r.st.rows("care"))
				if (J.i(c, "orgid") == r.i("orgid") && (receiver > 0 ? J.i(c, "receiver") == receiver
						: J.i(c, "uid") == r.uid()) && (r.i("max_id") <= 0 || J.i(c, "id") < r.i("max_id")))
					l.add(c);
			l.sort((a, b) -> J.i(b, "id") - J.i(a, "id"));
			JsonArray a = new JsonArray();
			for (JsonObject c : l.subList(0, Math.min(l.size(), r.i("count", PAGE))))
				a.add(J.pub(c));
			return a;
		});
		// [CareStudentInfo] of the organisation's students for cares in [begin_time, end_time] (seconds; 0 = open),
		// highest CompareValue first.
		on("GetCareValueTeacher", r -> {
			int org = r.i("orgid");
			long from = r.s("begin_time") == null ? 0 : Long.parseLong(r.s("begin_time").trim());
			long to = r.s("end_time") == null ? 0 : Long.parseLong(r.s("end_time").trim());
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : students(r.st, org)) {
				JsonObject u = r.st.user(J.i(m, "uid"));
				int[] v = values(r.st, org, J.i(u, "id"), from, to);
				l.add(J.obj("StudentId", J.i(u, "id"), "StudentName", J.s(u, "username"), "StudentFace",
						J.s(u, "face"), "TeacherValue", v[0], "ParentsValue", v[1], "CompareValue", v[0] - v[1]));
			}
			l.sort((a, b) -> J.i(b, "CompareValue") != J.i(a, "CompareValue")
					? J.i(b, "CompareValue") - J.i(a, "CompareValue") : J.i(a, "StudentId") - J.i(b, "StudentId"));
			JsonArray a = new JsonArray();
			l.forEach(a::add);
			return a;
		});
		// CareInitInfo: the student's months (newest first), the newest month's first page and the values.
		on("GetInitCareInfoList", r -> {
			JsonArray dates = dates(r.st, r.i("orgid"), r.i("studentid"));
			String m = dates.size() == 0 ? month(State.now())
					: J.s(dates.get(0).getAsJsonObject(), "care_date");
			return info(r.st, r.i("orgid"), r.i("studentid"), m, 0, 0);
		});
		// CareInitInfo for month year-month: cares newer than since_id or older than max_id (0 = no bound).
		on("GetCareInfoList", r -> info(r.st, r.i("orgid"), r.i("studentid"),
				String.format("%04d-%02d", r.i("year"), r.i("month")), r.i("since_id"), r.i("max_id")));
		// Only the sender may delete a care.
		on("DeleteCareRefresh", r -> {
			JsonObject c = r.st.find("care", "id", r.i("id"));
			if (c == null)
				throw Fail.bad("关怀不存在：" + r.i("id"));
			if (J.i(c, "uid") != r.uid())
				throw new Fail("00103", "只有发送人可以删除关怀");
			r.st.table("care").remove(c);
			return true;
		});
	}

	static JsonObject group(Req r, int id) {
		JsonObject g = r.st.find("care_group", "id", id);
		if (g == null)
			throw Fail.bad("关怀分组不存在：" + id);
		return g;
	}

	/** The member rows of the organisation's students. */
	static List<JsonObject> students(State st, int org) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject m : st.rows("member")) {
			JsonObject u = J.i(m, "company_id") == org ? st.user(J.i(m, "uid")) : null;
			if (u != null && "S".equals(J.s(u, "usertype")))
				l.add(m);
		}
		return l;
	}

	/** Employee / Student keys of a member; the id goes under idKey (id or studid). */
	static JsonObject person(State st, JsonObject m, String idKey) {
		JsonObject u = st.user(J.i(m, "uid"));
		JsonObject d = st.find("dept", "id", J.i(m, "dept_id"));
		return J.obj(idKey, J.i(u, "id"), "username", J.s(u, "username"), "email", J.s(u, "email"), "sex",
				J.i(u, "sex"), "py", J.s(u, "py"), "mobile", J.s(u, "mobile"), "face", J.s(u, "face"), "company_id",
				J.i(m, "company_id"), "dept_id", J.i(m, "dept_id"), "dept_name", d == null ? "" : J.s(d, "name"),
				"extra_attr", J.s(m, "extra_attr"), "usertype", J.s(u, "usertype"));
	}

	/** Adds the entries of a JSON array text to type_data, each with the given type. */
	static void attachments(JsonArray td, String json, String type) {
		if (json == null)
			return;
		for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			a.addProperty("type", type);
			td.add(a);
		}
	}

	static String month(long seconds) {
		LocalDate d = Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
		return String.format("%04d-%02d", d.getYear(), d.getMonthValue());
	}

	/** The student's cares in the organisation, newest first. */
	static List<JsonObject> cares(State st, int org, int sid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : st.rows("care"))
			if (J.i(c, "orgid") == org && J.i(c, "receiver") == sid)
				l.add(c);
		l.sort((a, b) -> J.i(b, "id") - J.i(a, "id"));
		return l;
	}

	/** {teacher, parent} care counts of a student within [from, to] (0 = open). */
	static int[] values(State st, int org, int sid, long from, long to) {
		int[] v = new int[2];
		for (JsonObject c : cares(st, org, sid)) {
			long t = J.i(c, "timestamp");
			if ((from <= 0 || t >= from) && (to <= 0 || t <= to))
				v[J.i(c, "_cate") == 2 ? 1 : 0]++;
		}
		return v;
	}

	/** [{ctime (first second of the month), care_date "yyyy-MM"}], newest first. */
	static JsonArray dates(State st, int org, int sid) {
		Set<String> months = new LinkedHashSet<>();
		for (JsonObject c : cares(st, org, sid))
			months.add(J.s(c, "ctime"));
		List<String> l = new ArrayList<>(months);
		l.sort((a, b) -> b.compareTo(a));
		JsonArray a = new JsonArray();
		for (String m : l)
			a.add(J.obj("ctime", LocalDate.parse(m + "-01").atStartOfDay(ZoneId.systemDefault()).toEpochSecond(),
					"care_date", m));
		return a;
	}

	/**
	 * CareInitInfo of one month page. CareTeacher and CareParents are read row by row side by side, so each care
	 * takes a row of its own and the other side gets an empty care (isempty 1) with the same id.
	 */
	static JsonObject info(State st, int org, int sid, String month, int since, int max) {
		JsonArray teachers = new JsonArray();
		JsonArray parents = new JsonArray();
		for (JsonObject c : cares(st, org, sid)) {
			if (teachers.size() == PAGE)
				break;
			if (!month.equals(J.s(c, "ctime")) || (since > 0 && J.i(c, "id") <= since) || (max > 0 && J.i(c, "id") >= max))
				continue;
			JsonObject empty = J.obj("id", J.i(c, "id"), "uid", 0, "orgid", org, "content", "", "ctime", month,
					"uname", "", "face", "", "timestamp", J.i(c, "timestamp"), "isempty", 1, "receiver", sid,
					"type_data", new JsonArray());
			boolean parent = J.i(c, "_cate") == 2;
			teachers.add(parent ? empty : J.pub(c));
			parents.add(parent ? J.pub(c) : empty);
		}
		int[] v = values(st, org, sid, 0, 0);
		int maxCompare = v[0] - v[1];
		for (JsonObject m : students(st, org)) {
			int[] o = values(st, org, J.i(m, "uid"), 0, 0);
			maxCompare = Math.max(maxCompare, o[0] - o[1]);
		}
		int ts = v[0] + v[1] == 0 ? 0 : Math.round(5f * v[0] / (v[0] + v[1]));
		return J.obj("CareInfo", J.obj("CareTeacher", teachers, "CareParents", parents), "CareDate",
				dates(st, org, sid), "CareValue", J.obj("TeacherValue", v[0], "ParentsValue", v[1], "CompareValue",
						v[0] - v[1], "MaxCompareValue", maxCompare, "TeacherScaleValue", ts, "ParentsScaleValue",
						v[0] + v[1] == 0 ? 0 : 5 - ts));
	}
}
