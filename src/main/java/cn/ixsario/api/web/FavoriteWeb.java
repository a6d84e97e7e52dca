/*
 * Sends favorite actions of the FavoritesApi module through the inherited request helper. create
 * and destroy take a weibo id, and index pages through the favorites list of one organization.
 */
package cn.ixsario.api.web;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * 收藏
 */
public class FavoriteWeb extends BaseWeb {
    /**
     * 收藏模块
     */
    public static final String MODULE_FAVORITE = "FavoritesApi";

    /**
     * 收藏微博
     */
    public static JsonElement favorite(int weiboId) throws BizFailure,
            ZYException {
        // create and destroy send only the weibo id, under id, with no organization attached.
        return request(MODULE_FAVORITE, "create", "id", weiboId);
    }

    /**
     * 取消收藏
     */
    public static JsonElement unFavorite(int weiboId) throws BizFailure,
            ZYException {
        return request(MODULE_FAVORITE, "destroy", "id", weiboId);
    }

    /**
     * 获取收藏微博列表
     */
    public static JsonElement retrieveFavoriteWeibos(int currentOrgId,
                                                     int maxWeiboId, int count) throws BizFailure, ZYException {
        JsonElement element;
        // A maxWeiboId of zero or below means the first page, so max_id is left out. For example,
        // 0 or -1 sends only company_id and count, while 25 also sends max_id=25.
        if (maxWeiboId <= 0) {
            /*
             * no maxweiboId when first request
			 */
            element = request(MODULE_FAVORITE, "index", "company_id", currentOrgId, "count", count);
        } else {
            element = request(MODULE_FAVORITE, "index", "max_id", maxWeiboId, "company_id", currentOrgId,
                    "count", count);
        }
        return element;
    }
}
