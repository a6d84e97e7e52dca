package stubserver;

import com.google.gson.JsonObject;

/**
 * Stand-in school server, module LookPersonApi (recruitment): job types (table "job_type": id, name, from the
 * seed), job ads (table "lookperson": Recruitment keys, orgid; orgname, orglogo and comment are added when
 * answered, see SquareApi), their comments (SquareApi, type 1) and picture upload.
 */
public class LookPersonApi extends Module {
	public LookPersonApi() {
		on("getJobTypes", r -> r.st.table("job_type").deepCopy());
		// company_id 0 = all organisations, type = job type id (0 = all), max_id, count.
		on("getLookPerson", r -> SquareApi.page(r, "lookperson", 1,
				o -> r.i("type") <= 0 || J.i(o, "job") == r.i("type")));
		on("getLookPersonInfo", r -> SquareApi.info(r, "lookperson", r.i("lookperson_id"), 1, "lookperson"));
		// Stores the ad in company_id and posts it to the feed; answers that Weibo.
		on("publish", r -> {
			int org = J.i(OrganizationApi.org(r, r.i("company_id")), "id");
			JsonObject type = r.st.find("job_type", "id", r.i("job"));
			if (type == null)
				throw Fail.bad("职位类型不存在：" + r.i("job"));
			int id = r.st.nextId("lookperson", "id");
			String remark = r.p.getOrDefault("remark", "");
			r.st.add("lookperson", J.obj("id", id, "orgid", org, "job", J.i(type, "id"), "jobtype", J.s(type, "name"),
					"position", r.p.getOrDefault("position", ""), "remark", remark, "makedate", State.now(), "email",
					r.p.getOrDefault("email", ""), "salary_min", 0, "salary", 0, "maker", r.uid(), "type_data",
					SquareApi.pics(r, "pic")));
			return SquareApi.shareWeibo(r, org, 9, id, J.s(type, "name") + " " + remark, SquareApi.pics(r, "pic"));
		});
		// Multipart field pic; answers the attachment (see State.attach).
		on("upload", r -> r.st.attach(r.uid(), r.file("pic"), "image"));
	}
}
