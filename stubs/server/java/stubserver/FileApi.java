package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in school server, module FileApi (documents; no screen calls it). Table "doc" (seed): Document keys
 * fileid, extname, filesize, userid (owner), orgname (display name), plus company_id and _box: "public" (the whole
 * organisation), "message" or "atme" (for user _to). Table "myfile": company_id, uid, fileid (saved to my files).
 */
public class FileApi extends Module {
	public FileApi() {
		on("getAll", r -> J.obj("myFile", mine(r), "messageFile", box(r, "message"), "atmeFile", box(r, "atme"),
				"publicFile", box(r, "public")));
		on("myFile", r -> mine(r));
		on("messageFile", r -> box(r, "message"));
		on("atmeFile", r -> box(r, "atme"));
		on("publicFile", r -> box(r, "public"));
		on("saveToMyFile", r -> {
			if (r.st.find("doc", "fileid", r.need("id")) == null)
				throw Fail.bad("文件不存在：" + r.s("id"));
			if (saved(r, r.s("id")) == null)
				r.st.add("myfile", J.obj("company_id", r.i("company_id"), "uid", r.uid(), "fileid", r.s("id")));
			return true;
		});
		on("removeFromMyFile", r -> {
			JsonObject m = saved(r, r.need("id"));
			if (m == null)
				throw Fail.bad("文件" + r.s("id") + "不在我的文件中");
			r.st.table("myfile").remove(m);
			return true;
		});
	}

	static JsonObject saved(Req r, String fileid) {
		for (JsonObject m : r.st.rows("myfile"))
			if (J.i(m, "company_id") == r.i("company_id") && J.i(m, "uid") == r.uid() && fileid.equals(J.s(m, "fileid")))
				return m;
		return null;
	}

	static JsonArray mine(Req r) {
		JsonArray a = new JsonArray();
		for (JsonObject m : r.st.rows("myfile"))
			if (J.i(m, "company_id") == r.i("company_id") && J.i(m, "uid") == r.uid())
				a.add(J.pub(r.st.find("doc", "fileid", J.s(m, "fileid"))));
		return a;
	}

	static JsonArray box(Req r, String box) {
		JsonArray a = new JsonArray();
		for (JsonObject d : r.st.rows("doc"))
			if (J.i(d, "company_id") == r.i("company_id") && box.equals(J.s(d, "_box"))
					&& (box.equals("public") || J.i(d, "_to") == r.uid()))
				a.add(J.pub(d));
		return a;
	}
}
