/*
 * Keeps a per-account cache of notice Weibo items in the SQLite table t_notice_weibo, where every
 * query and write is filtered or tagged by the current user's id. Rows carry the ids, counter
 * columns and the full item as JSON. updateOneWeibo edits just the counters, and getWeiBoList
 * parses the JSON and then lays the counter columns over it. updateWeiboCache refreshes an org and
 * category by deleting before inserting, and all instance methods lock the single shared helper.
 */
package cn.ixsario.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.model.Weibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知微博缓存数据库助手类
 */
public class WeiboNoticeSqlHelper extends BaseSqlHelper {
    /**
     * Set once by getInstance, and the Context passed first is the only one used.
     */
    private static WeiboNoticeSqlHelper instance;
    /**
     * Caps the rows getWeiBoList returns and is sent to the query as the limit string.
     */
    public static final int DEFAUT_COUNT = 20;

    private WeiboNoticeSqlHelper(Context context) {
        super(context);
    }

    public synchronized static WeiboNoticeSqlHelper getInstance(
            Context context) {
        if (instance == null) {
            instance = new WeiboNoticeSqlHelper(context);
        }
        return instance;
    }

    /**
     * 得到当前帐号下该公司和分类中最大的微博ID
     *
     * @param cateID 分类的ID
     */
    public synchronized int getMaxWeiboID(int orgId, int cateID) {
        db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            int maxWeiboId = 0;
            // The single aggregate row is NULL when no row of this account, org and category
            // exists. For example, orgId 2, cateID 0 and user 9 give "org_id = 2 and my_id = 9",
            // which spans all categories.
            String[] strs = {"max(weibo_id)"};
            // cateID 0 means every category, as in getWeiBoList and deleteWeibo.
            cursor = db.query("t_notice_weibo", strs, "org_id = "
                    + orgId + (cateID != 0 ? " and cate_id = " + cateID : "") + " and my_id = "
                    + App.getCurrentUser().getId(), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    maxWeiboId = cursor.getInt(0);
                    cursor.close();
                }
            }
            return maxWeiboId;

        } finally {
            // Closes the cursor on every exit, exceptions included.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rows are removed by the arguments, but rows are added under each item's own org_id and
     * cate_id. Items of other orgs or categories are added without clearing what is already stored
     * for them.
     */
    public synchronized void updateWeiboCache(int org_id, int catetory, List<BaseModel> datas) {
        deleteWeibo(org_id, catetory);
        addWeibo(datas);

    }

    /**
     * 添加一组微博
     */
    private synchronized void addWeibo(List<BaseModel> datas) {
        db = dbHelper.getWritableDatabase();
        for (BaseModel m : datas) {
            // A non-Weibo element throws ClassCastException here. Each row is stored under the
            // current user, not under an id taken from the item.
            Weibo weibo = (Weibo) m;
            ContentValues map = new ContentValues();
            map.put("weibo_id", weibo.getWeiboId());
            map.put("org_id", weibo.getCompanyId());
            map.put("cate_id", weibo.getCateId());
            map.put("comment_count", weibo.getComment()); // 评论
            map.put("transpond_count", weibo.getTranspondCount()); // 转发
            map.put("like_count", weibo.getLikes()); // 点赞
            map.put("has_like", (weibo.hasLike() ? 1 : 0)); // 点赞
            map.put("my_id", App.getCurrentUser().getId());
            map.put("weibo_json", weibo.toJsonString());
            db.insert("t_notice_weibo", null, map);

        }
    }

    /**
     * 添加一条微博
     */
    public synchronized void addOneWeibo(Weibo weibo) {
        // Unlike addWeibo, it never calls getWritableDatabase, so it writes through the db left by
        // an earlier call.
        ContentValues map = new ContentValues();
        map.put("weibo_id", weibo.getWeiboId());
        map.put("org_id", weibo.getCompanyId());
        map.put("cate_id", weibo.getCateId());
        map.put("comment_count", weibo.getComment()); // 评论
        map.put("transpond_count", weibo.getTranspondCount()); // 转发
        map.put("like_count", weibo.getLikes()); // 点赞
        map.put("has_like", (weibo.hasLike() ? 1 : 0)); // 点赞
        map.put("my_id", App.getCurrentUser().getId());
        map.put("weibo_json", weibo.toJsonString());
        db.insert("t_notice_weibo", null, map);
    }

    /**
     * 得到一组微博的列表 按公司id和分类id取出最新的DEFAUT_COUNT条
     * 分类id为0时不按分类筛选
     *
     * @param orgID 公司ID
     * @param cateID 分类ID
     */
    public synchronized List<BaseModel> getWeiBoList(int orgID, int cateID) {
        int myUID = ((App) App.getAppContext()).getAppSession().getCurrentUser()
                .getId();
        List<BaseModel> datas = new ArrayList<BaseModel>();
        db = dbHelper.getWritableDatabase();
        String strWhere = "my_id=" + myUID;
        strWhere += " and org_id=" + orgID;
        // For myUID 9, orgID 2 and cateID 4 the filter is "my_id=9 and org_id=2 and cate_id=4".
        // cateID 0 leaves all categories in, and a negative one still filters.
        if (cateID != 0)
            strWhere += " and cate_id=" + cateID;
        // weibo_id DESC together with the DEFAUT_COUNT limit keeps the 20 highest ids.
        Cursor cursor = db.query("t_notice_weibo", null, strWhere, null,
                null, null, "weibo_id DESC", String.valueOf(DEFAUT_COUNT));
        try {
            while (cursor.moveToNext()) {
                try {
                    JSONObject json = new JSONObject(cursor.getString(cursor
                            .getColumnIndex("weibo_json")));
                    Weibo weibo = new Weibo(json);
                    // The stored counters replace the JSON's values because updateOneWeibo never
                    // rewrites weibo_json.
                    weibo.setComment(cursor.getInt(cursor
                            .getColumnIndex("comment_count")));// 评论
                    weibo.setTranspondCount(cursor.getInt(cursor
                            .getColumnIndex("transpond_count"))); // 转发
                    weibo.setLikes(cursor.getInt(cursor
                            .getColumnIndex("like_count"))); // 点赞
                    weibo.setHasLike(cursor.getInt(cursor.getColumnIndex("has_like")) == 1); // 点赞
                    datas.add(weibo);
                } catch (JSONException e) {
                    // Unparsable JSON skips just that row, and the loop goes on.
                    continue;
                }
            }
        } finally {
            cursor.close();
        }
        return datas;
    }

    /**
     * 从缓存中删除一组微博 分类id为0时删除该公司所有分类
     *
     * @param org_id 公司id
     * @param category 分类id
     */
    public synchronized void deleteWeibo(int org_id, int category) {
        int myUid = App.getCurrentUser().getId();
        db = dbHelper.getWritableDatabase();
        String sql = " where org_id =" + org_id + " and my_id=" + myUid;
        // A non-zero category, negative included, narrows the delete to that cate_id.
        if (category != 0)
            sql += " and cate_id=" + category;
        db.execSQL("delete from " + "t_notice_weibo" + sql);
    }

    /**
     * 删除该登陆值帐号所有微博缓存
     */
    public synchronized void clearWeibo() {
        int myUid = App.getCurrentUser().getId();
        db = dbHelper.getWritableDatabase();
        // Empties the table for the current account across all orgs, and rows of other accounts
        // remain.
        db.execSQL("delete from t_notice_weibo where my_id=" + myUid);
    }

    /**
     * 从本地缓存中删除一条信息
     */
    public synchronized boolean deleteOneWeibo(int weiboId) {
        db = dbHelper.getWritableDatabase();
        // Any row of this account with this id goes, in whichever org or category it sits.
        db.execSQL("delete from t_notice_weibo where weibo_id=" + weiboId
                + " and my_id=" + App.getCurrentUser().getId());
        return false;
    }

    /**
     * 对本地缓存中的某一条信息的评论和转发点赞数进行修改 直接更新某一条数据
     *
     * @param weibo 数据元素
     */
    public synchronized void updateOneWeibo(Weibo weibo) {
        db = dbHelper.getWritableDatabase();
        ContentValues map = new ContentValues();
        map.put("comment_count", weibo.getComment());// 评论
        map.put("transpond_count", weibo.getTranspondCount());// 转发
        map.put("like_count", weibo.getLikes());// 点赞
        map.put("has_like",(weibo.hasLike() ? 1 : 0)); // 点赞
        // Only the counters change, and when no row matches the update touches nothing.
        db.update("t_notice_weibo", map, "weibo_id=" + weibo.getWeiboId()
                + " and my_id=" + App.getCurrentUser().getId(), null);
    }

}
