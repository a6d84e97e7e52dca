/*
 * Keeps the signed-in user in the t_user table so that the session can be restored from local
 * storage. addUser and updateUser write selected profile fields as columns and also store the
 * complete user as user_json. getLoginedUser rebuilds the User from that JSON and then applies the
 * stored org_id and password. clearUser empties the table, and close shuts the underlying helper.
 */
package cn.ixsario.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.ixsario.App;
import cn.ixsario.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSqlHelper extends BaseSqlHelper {
	private static UserSqlHelper instance;

	private UserSqlHelper(Context context) {
		super(context);
	}

	/**
	 * The first caller's Context creates the shared instance, and later Context arguments are
	 * ignored.
	 */
	public synchronized static UserSqlHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UserSqlHelper(context);
		}
		return instance;
	}

	public synchronized void addUser(User user) {
		db = dbHelper.getWritableDatabase();
		ContentValues map = new ContentValues();
		map.put("uid", user.getId());
		map.put("user_name", user.getUserName());
		map.put("org_id", user.getDefaultOrgId());
		map.put("province", user.getProvince());
		map.put("password", user.getPassword());
		map.put("city", user.getCity());
		map.put("location", user.getLocation());
		map.put("face", user.getFace());
		map.put("sex", user.getSex());
		map.put("mobile", user.getPhoneNumber());
		map.put("followers_count", user.getFollowerCount());
		map.put("followed_count", user.getFollowingCount());
		map.put("birthday", user.getBirthday());
		map.put("signature", user.getMood());
		map.put("user_json", user.toJsonString());
		// 输出json用于调试
		App.Logger.d("create cache:user json", user.toJsonString());

		db.insert("t_user", null, map);
	}

	/**
	 * Takes whichever row the cursor returns first, since the query gives no filter or ordering;
	 * an empty table or unparsable user_json returns null.
	 */
	public User getLoginedUser() {
		User user = null;
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("t_user", null, null,
				null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					try {
						JSONObject jo = new JSONObject(cursor.getString(cursor
								.getColumnIndex("user_json")));
						// The object is built from user_json, and then the org_id and password
						// columns are applied on top, so those columns win over the same values
						// inside the JSON; setDefaultOrganization runs last, after loadData has
						// received the org id.
						user = new User(jo, true);
						user.loadData(cursor.getInt(cursor
								.getColumnIndex("org_id")));
						user.setPassword(cursor.getString(cursor
								.getColumnIndex("password")));
						user.setDefaultOrganization();
					} catch (JSONException e) {
						user = null;
					}
				}
			} finally {
				cursor.close();
			}
		}
		return user;
	}

	public void close() {
		dbHelper.close();
	}

	public synchronized void updateUser(User user) {
		db = dbHelper.getWritableDatabase();
		ContentValues map = new ContentValues();
		map.put("user_name", user.getUserName());
		map.put("org_id", user.getDefaultOrgId());
		map.put("city", user.getCity());
		map.put("location", user.getLocation());
		map.put("face", user.getFace());
		map.put("password", user.getPassword());
		map.put("sex", user.getSex());
		map.put("followers_count", user.getFollowerCount());
		map.put("followed_count", user.getFollowingCount());
		map.put("birthday", user.getBirthday());
		map.put("signature", user.getMood());
		map.put("user_json", user.toJsonString());
		// 输出json用于调试
		App.Logger.d("update cache:user json", user.toJsonString());

		// Matches on uid only and leaves the uid, province and mobile columns untouched; a missing
		// row is not created here, so addUser must have run first.
		db.update("t_user", map,
				"uid=" + user.getId(), null);
	}

	/**
	 * @Description: 清空用户表
	 */
	public synchronized void clearUser() {
		db = dbHelper.getWritableDatabase();
		db.delete("t_user", null, null);
	}

}
