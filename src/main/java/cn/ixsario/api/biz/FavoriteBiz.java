/*
 * Favorites for weibo posts. favorite and unFavorite return the boolean the server sends back. The
 * list call pages favorites for the current user's default org, DEFAULT_PAGE_COUNT at a time,
 * converts the Gson result to text and re-parses it with org.json into Weibo models.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.api.web.FavoriteWeb;
import cn.ixsario.model.Weibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteBiz extends BaseBiz {

	public static boolean favorite(int weiboId) throws BizFailure, ZYException {
		// getAsBoolean reads a JSON boolean, or parses a string primitive; an object or array
		// response throws.
		return FavoriteWeb.favorite(weiboId).getAsBoolean();
	}

	public static boolean unFavorite(int weiboId) throws BizFailure,
			ZYException {
		return FavoriteWeb.unFavorite(weiboId).getAsBoolean();
	}

	public static List<BaseModel> retrieveFavoriteWeibos() throws BizFailure,
			ZYException {
		// The first page is requested by passing 0 as maxId.
		return retrieveFavoriteWeibos(0);
	}

	public static List<BaseModel> retrieveFavoriteWeibos(int maxId)
			throws BizFailure, ZYException {
		int tid = App.getCurrentUser().getDefaultOrgId();
		String jaTopics = FavoriteWeb.retrieveFavoriteWeibos(tid, maxId,
				DEFAULT_PAGE_COUNT).toString();
		return constructWeiboList(jaTopics);
	}

	private static List<BaseModel> constructWeiboList(String sjaTopics)
			throws ZYException {
		try {
			List<BaseModel> weibos = new ArrayList<BaseModel>();
			JSONArray ja = new JSONArray(sjaTopics);
			for (int i = 0; i < ja.length(); i++) {
				// A non-object element fails the whole call with ZYException, while a failing
				// Weibo constructor only skips that element.
				JSONObject jo = ja.getJSONObject(i);
				try {
					weibos.add(new Weibo(jo));
				} catch (JSONException e) {

				}
			}
			return weibos;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}
}
