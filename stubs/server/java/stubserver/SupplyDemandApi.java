package stubserver;

import com.google.gson.JsonObject;

/**
 * Stand-in school server, module SupplyDemandApi: supply (type 1) and demand (type 2) posts in table
 * "supply_demand" (SupplyDemand keys: type 1/2, category 1 product, 2 service, 3 other; orgid), answered with
 * orgname, orglogo and comment (SquareApi; comments there have type 2 supply, 3 demand), and picture upload.
 */
public class SupplyDemandApi extends Module {
	public SupplyDemandApi() {
		// company_id 0 = all organisations, type, category (0 = all), max_id, count.
		on("getSupplyOrDemand", r -> SquareApi.page(r, "supply_demand", r.i("type") + 1,
				o -> J.i(o, "type") == r.i("type") && (r.i("category") <= 0 || J.i(o, "category") == r.i("category"))));
		// type here is the comment type: 2 supply, 3 demand.
		on("getSupplyOrDemandInfo", r -> {
			JsonObject row = r.st.find("supply_demand", "id", r.i("supplyordemand_id"));
			return SquareApi.info(r, "supply_demand", r.i("supplyordemand_id"),
					row == null ? r.i("type") : J.i(row, "type") + 1, "supplyordemand");
		});
		// Stores the post in company_id and posts it to the feed (reltype 10 supply, 11 demand); answers that Weibo.
		on("publish", r -> {
			int org = J.i(OrganizationApi.org(r, r.i("company_id")), "id");
			int type = r.i("type");
			if (type != 1 && type != 2)
				throw Fail.bad("类型须为1（供应）或2（需求）");
			String content = r.p.getOrDefault("content", "");
			int id = r.st.nextId("supply_demand", "id");
			JsonObject row = r.st.add("supply_demand", J.obj("id", id, "orgid", org, "creator", r.uid(), "type", type,
					"category", r.i("category"), "title", content.length() > 20 ? content.substring(0, 20) : content,
					"content", content, "ctime", State.now(), "type_data", SquareApi.pics(r, "pic")));
			CareApi.attachments(row.getAsJsonArray("type_data"), r.s("file"), "file");
			return SquareApi.shareWeibo(r, org, 9 + type, id, content, SquareApi.pics(r, "pic"));
		});
		// Multipart field pic (+ company_id, type); answers the attachment (see State.attach).
		on("upload", r -> r.st.attach(r.uid(), r.file("pic"), "image"));
	}
}
