/*
 * Follows, unfollows and lists followings or followers through the FriendshipsApi module. Every
 * call is pinned to AppConfig.OFFICIAL_ORG_ID as company_id rather than to an organization the
 * caller passes in. The two list methods share one paging rule for max_id and count.
 */
package cn.ixsario.api.web;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.AppConfig;

import com.google.gson.JsonElement;

/**
 * 好友
 */
public class FriendsWeb extends BaseWeb {
    /**
     * 好友模块
     */
    private static final String MODULE_FRIENDSHIPS = "FriendshipsApi";

    /**
     * 关注
     *
     * @param uid 用户ID
     */
    public static JsonElement follow(int uid) throws BizFailure, ZYException {
        // Only the target user id comes from the caller; the organization is always
        // AppConfig.OFFICIAL_ORG_ID, as in unfollow.
        return request(MODULE_FRIENDSHIPS, "create", "user_id", uid,
                "company_id", AppConfig.OFFICIAL_ORG_ID);
    }

    /**
     * 取消关注
     *
     * @param uid 用户ID
     */
    public static JsonElement unfollow(int uid) throws BizFailure, ZYException {
        return request(MODULE_FRIENDSHIPS, "destroy", "user_id", uid,
                "company_id", AppConfig.OFFICIAL_ORG_ID);
    }

    /**
     * 获取关注列表
     *
     * @param uid      用户ID
     * @param id       最大ID
     * @param pageSize 每页人数，-1 时不传
     */
    public static JsonElement retrieveFollowings(int uid, int id, int pageSize)
            throws BizFailure, ZYException {
        // Only exactly -1 drops count. pageSize 20 sends count=20, while -1 sends just company_id,
        // user_id and max_id. Any other value, even 0 or -2, is still sent as count, and max_id is
        // always sent.
        return pageSize == -1 ? request(MODULE_FRIENDSHIPS, "following",
                "company_id", AppConfig.OFFICIAL_ORG_ID, "user_id", uid,
                "max_id", id) : request(MODULE_FRIENDSHIPS, "following",
                "company_id", AppConfig.OFFICIAL_ORG_ID, "user_id", uid,
                "max_id", id, "count", pageSize);
    }

    /**
     * 获取followers
     *
     * @param uid      用户ID
     * @param id       最大ID
     * @param pageSize 每页人数，-1 时不传
     */
    public static JsonElement retrieveFollowers(int uid, int id, int pageSize)
            throws BizFailure, ZYException {
        // Same paging rule as retrieveFollowings; only the followers action differs.
        return pageSize == -1 ? request(MODULE_FRIENDSHIPS, "followers",
                "company_id", AppConfig.OFFICIAL_ORG_ID, "user_id", uid,
                "max_id", id) : request(MODULE_FRIENDSHIPS, "followers",
                "company_id", AppConfig.OFFICIAL_ORG_ID, "user_id", uid,
                "max_id", id, "count", pageSize);
    }

}
