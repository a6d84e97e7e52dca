package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in school server, module FavoritesApi: the caller's favourite posts, table "favorite" (uid, weibo_id,
 * ctime). create and destroy answer true; index answers the favourites as Weibo objects, newest post first, paged
 * by max_id = the last weibo_id (deleted posts are left out).
 */
public class FavoritesApi extends Module {
	public FavoritesApi() {
		on("create", r -> {
			int id = J.i(StatusesApi.live(r, r.i("id")), "weibo_id");
			if (StatusesApi.pair(r.st, "favorite", r.uid(), id) == null)
				r.st.add("favorite", J.obj("uid", r.uid(), "weibo_id", id, "ctime", State.now()));
			StatusesApi.recount(r.st, r.user);
			return true;
		});
		on("destroy", r -> {
			JsonObject f = StatusesApi.pair(r.st, "favorite", r.uid(), r.i("id"));
			if (f != null)
				r.st.table("favorite").remove(f);
			StatusesApi.recount(r.st, r.user);
			return true;
		});
		on("index", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject f : StatusesApi.rows(r.st, "favorite", "uid", r.uid())) {
				JsonObject w = r.st.find("weibo", "weibo_id", J.i(f, "weibo_id"));
				if (w != null)
					l.add(w);
			}
			return StatusesApi.weibos(r, l);
		});
	}
}
