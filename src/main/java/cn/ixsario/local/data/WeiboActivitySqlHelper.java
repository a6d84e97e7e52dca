/*
 * Caches activity feed posts in t_activity_weibo, for each current user, organization and
 * category. Every query and delete is limited to the my_id of the current user, and a cateId of 0
 * drops the category filter so the call covers all categories of the organization.
 * updateWeiboCache replaces such a slice by deleting it and inserting the new list. getWeiBoList
 * returns the newest cached posts, rebuilding each from weibo_json and then overlaying the counter
 * columns that updateOneWeibo keeps current. getMaxWeiboID reports the highest cached id for the
 * same slice.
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

public class WeiboActivitySqlHelper extends BaseSqlHelper {
	private static WeiboActivitySqlHelper instance;
	public static final int DEFAUT_COUNT = 20;

	private WeiboActivitySqlHelper(Context context) {
		super(context);
	}

	public synchronized static WeiboActivitySqlHelper getInstance(
			Context context) {
		if (instance == null) {
			instance = new WeiboActivitySqlHelper(context);
		}
		return instance;
	}

	/**
	 * Asks SQLite for max(weibo_id) over the slice, and id stays 0 when the cursor yields no row;
	 * e.g. orgId=4, cateID=2 builds "org_id = 4 and cate_id = 2 and my_id = <current id>".
	 */
	public synchronized int getMaxWeiboID(int orgId, int cateID) {
		db = dbHelper.getWritableDatabase();
		int id = 0;
		Cursor cursor = null;
		try {
			String[] strs = new String[1];
			strs[0] = "max(weibo_id)";
			cursor = db
					.query("t_activity_weibo", strs,
							"org_id = "
									+ orgId
									+ (cateID != 0 ? " and cate_id = " + cateID : "")
									+ " and my_id = "
									+ App.getCurrentUser().getId(),
							null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					id = cursor.getInt(0);
					cursor.close();
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return id;
	}

	public synchronized void updateWeiboCache(int companyId, int cateId,
			List<BaseModel> weiboDatas) {
		// Deleting first with the same companyId and cateId clears the slice being replaced; with
		// cateId=0 this removes every category of the organization before the inserts.
		deleteWeibo(companyId, cateId);
		addWeibo(weiboDatas);
	}

	private synchronized void addWeibo(List<BaseModel> weiboDatas) {
		db = dbHelper.getWritableDatabase();
		for (BaseModel sociaxItem : weiboDatas) {
			// Each item must be a Weibo or the cast throws; org_id and cate_id come from the post
			// itself, not from the arguments of updateWeiboCache.
			Weibo weibo = (Weibo) sociaxItem;
			ContentValues map = new ContentValues();
			map.put("weibo_id", weibo.getWeiboId());
			map.put("org_id", weibo.getCompanyId());
			map.put("cate_id", weibo.getCateId());
			map.put("comment_count", weibo.getComment());
			map.put("transpond_count", weibo.getTranspondCount());
			map.put("like_count", weibo.getLikes());
			map.put("has_like", weibo.hasLike() ? 1 : 0);
			map.put("my_id", App.getCurrentUser().getId());
			map.put("weibo_json", weibo.toJsonString());
			db.insert("t_activity_weibo", null, map);

		}
	}

	public synchronized void addOneWeibo(Weibo weibo) {
		ContentValues map = new ContentValues();
		map.put("weibo_id", weibo.getWeiboId());
		map.put("org_id", weibo.getCompanyId());
		map.put("cate_id", weibo.getCateId());
		map.put("comment_count", weibo.getComment());
		map.put("transpond_count", weibo.getTranspondCount());
		map.put("like_count", weibo.getLikes());
		map.put("has_like", weibo.hasLike() ? 1 : 0);
		map.put("my_id", App.getCurrentUser().getId());
		map.put("weibo_json", weibo.toJsonString());
		db.insert("t_activity_weibo", null, map);
	}

	// 得到微博
	public synchronized List<BaseModel> getWeiBoList(int orgId, int cateId) {
		int myUId = ((App) App.getAppContext()).getAppSession()
				.getCurrentUser().getId();
		List<BaseModel> weiboDatas = new ArrayList<BaseModel>();
		db = dbHelper.getWritableDatabase();
		String strWhere = "my_id=" + myUId;
		strWhere = strWhere + " and org_id=" + orgId;
		if (cateId != 0) {
			strWhere = strWhere + " and cate_id=" + cateId;
		}
		// Rows come newest first by weibo_id and are capped at DEFAUT_COUNT (20), e.g. orgId=5,
		// cateId=0 gives "my_id=U and org_id=5" with limit "20".
		Cursor cursor = db.query("t_activity_weibo", null,
				strWhere, null, null, null, "weibo_id DESC",
				String.valueOf(DEFAUT_COUNT));
		try {
			while (cursor.moveToNext()) {
				try {
					JSONObject jsonObject = new JSONObject(
							cursor.getString(cursor
									.getColumnIndex("weibo_json")));
					Weibo weibo = new Weibo(jsonObject);
					// The counter columns override whatever counts the stored JSON holds, because
					// updateOneWeibo refreshes only these columns and never rewrites weibo_json.
					weibo.setComment(cursor.getInt(cursor
							.getColumnIndex("comment_count")));
					weibo.setTranspondCount(cursor.getInt(cursor
							.getColumnIndex("transpond_count")));
					weibo.setLikes(cursor.getInt(cursor
							.getColumnIndex("like_count")));
					weibo.setHasLike(cursor.getInt(cursor
							.getColumnIndex("has_like")) == 1);
					weiboDatas.add(weibo);
				} catch (JSONException e) {
					// 跳过无法解析的缓存条目
				}
			}
			return weiboDatas;
		} finally {
			cursor.close();
		}
	}

	public synchronized void deleteWeibo(int companyId, int cateId) {
		int myUid = App.getCurrentUser().getId();
		db = dbHelper.getWritableDatabase();
		// The clause starts with a space and "where" because it is appended directly to the delete
		// statement.
		String strWhere = " where org_id =" + companyId + " and my_id=" + myUid;
		if (cateId != 0) {
			strWhere = strWhere + " and cate_id=" + cateId;
		}
		String sql = "delete from t_activity_weibo" + strWhere;
		db.execSQL(sql);
	}

	/**
	 * @Description: 删除当前用户于全部微博数据
	 */
	public synchronized void clearWeibo() {
		int myUid = App.getCurrentUser().getId();
		db = dbHelper.getWritableDatabase();
		String sql = "delete from t_activity_weibo" + " where my_id="
				+ myUid;
		db.execSQL(sql);
	}
	public synchronized boolean deleteOneWeibo(int weiboId) {
		db = dbHelper.getWritableDatabase();
		String sql = "delete from t_activity_weibo" + " where weibo_id="
				+ weiboId + " and my_id=" + App.getCurrentUser().getId();
		db.execSQL(sql);
		return false;
	}

	/**
	 * Only the counters and the like flag change; a post not cached for the current user leaves
	 * the table as it is.
	 */
	public synchronized void updateOneWeibo(Weibo weibo) {
		db = dbHelper.getWritableDatabase();
		ContentValues map = new ContentValues();
		map.put("comment_count", weibo.getComment());
		map.put("transpond_count", weibo.getTranspondCount());
		map.put("like_count", weibo.getLikes());
		map.put("has_like", weibo.hasLike() ? 1 : 0);
		db.update(
				"t_activity_weibo",
				map,
				"weibo_id=" + weibo.getWeiboId() + " and my_id="
						+ App.getCurrentUser().getId(), null);
	}

}
