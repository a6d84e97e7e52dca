/*
 * Caches information-feed Weibo items in the SQLite table t_information_weibo, and tags each row
 * with the current account's id so that one login's queries skip another's rows. A row stores the
 * item's ids, its counters as separate columns and the whole item as JSON. getWeiBoList rebuilds
 * items from the JSON and then lays the counter columns over them, which is how updateOneWeibo's
 * column-only edits reach readers. Every instance method is synchronized on the one shared helper.
 */
package cn.ixsario.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.model.Weibo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboInformationSqlHelper extends BaseSqlHelper {
    /**
     * Created on the first getInstance call, and only that call's Context reaches BaseSqlHelper.
     */
    private static WeiboInformationSqlHelper instance;
    public static final int DEFAUT_COUNT = 20;

    private WeiboInformationSqlHelper(Context context) {
        super(context);
    }

    public synchronized static WeiboInformationSqlHelper getInstance(
            Context context) {
        if (instance == null) {
            instance = new WeiboInformationSqlHelper(context);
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
            // An aggregate without GROUP BY returns one row, which holds NULL when nothing
            // matches. For example, orgId 5, cateID 3 and user 7 select "org_id = 5 and cate_id =
            // 3 and my_id = 7". Any non-zero cateID, negative ones too, adds the cate_id test.
            String[] strs = {"max(weibo_id)"};
            // cateID 0 means every category, as in getWeiBoList and deleteWeibo.
            cursor = db.query("t_information_weibo", strs, "org_id = "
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
            // Runs on every exit, including an exception from the query.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The delete uses these arguments, but the inserts take org_id and cate_id from each item. An
     * item of another org or category is therefore added beside its existing rows.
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
            // Each element must be a Weibo, or this cast throws ClassCastException. my_id is the
            // current user, not a field of the item.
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
            db.insert("t_information_weibo", null, map);
            // Logs every stored row at error level with an empty tag.
            Log.e("", "存储信息id-----" + weibo.getWeiboId() + "orgid--" + weibo.getCompanyId()
                    + "myid---" + App.getCurrentUser().getId() + "cateid--" + weibo.getCateId());

        }
    }

    /**
     * 添加一条微博
     */
    public synchronized void addOneWeibo(Weibo weibo) {
        // Writes the same columns as addWeibo, but does not fetch the database itself and uses
        // whatever db an earlier call on this helper set.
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
        db.insert("t_information_weibo", null, map);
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
        // With myUID 7, orgID 5 and cateID 3 the filter reads "my_id=7 and org_id=5 and
        // cate_id=3", while cateID 0 stops after org_id.
        if (cateID != 0)
            strWhere += " and cate_id=" + cateID;
        Cursor cursor = db.query("t_information_weibo", null, strWhere, null,
                null, null, "weibo_id DESC", String.valueOf(DEFAUT_COUNT));
        try {
            while (cursor.moveToNext()) {
                try {
                    JSONObject json = new JSONObject(cursor.getString(cursor
                            .getColumnIndex("weibo_json")));
                    Weibo weibo = new Weibo(json);
                    // The columns win over the JSON because updateOneWeibo rewrites only the
                    // columns and leaves weibo_json as first stored.
                    weibo.setComment(cursor.getInt(cursor
                            .getColumnIndex("comment_count")));// 评论
                    weibo.setTranspondCount(cursor.getInt(cursor
                            .getColumnIndex("transpond_count"))); // 转发
                    weibo.setLikes(cursor.getInt(cursor
                            .getColumnIndex("like_count"))); // 点赞
                    weibo.setHasLike(cursor.getInt(cursor.getColumnIndex("has_like")) == 1); // 点赞
                    datas.add(weibo);
                } catch (JSONException e) {
                    // A row whose JSON fails to parse is skipped, so fewer items than rows can
                    // come back.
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
        if (category != 0)
            sql += " and cate_id=" + category;
        db.execSQL("delete from " + "t_information_weibo" + sql);
    }

    /**
     * 删除该登陆值帐号所有微博缓存
     */
    public synchronized void clearWeibo() {
        int myUid = App.getCurrentUser().getId();
        db = dbHelper.getWritableDatabase();
        // Covers every org and category, but only for the current account.
        db.execSQL("delete from t_information_weibo where my_id=" + myUid);
    }

    /**
     * 从本地缓存中删除一条信息
     */
    public synchronized boolean deleteOneWeibo(int weiboId) {
        db = dbHelper.getWritableDatabase();
        // Matches on weibo_id and account alone, so every cached row with that id goes, whatever
        // its org or category.
        db.execSQL("delete from t_information_weibo where weibo_id=" + weiboId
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
        // weibo_json and the ids stay untouched. Every row of this account with that weibo_id gets
        // the new counters, and when nothing matches nothing changes.
        db.update("t_information_weibo", map, "weibo_id=" + weibo.getWeiboId()
                + " and my_id=" + App.getCurrentUser().getId(), null);
    }

}
