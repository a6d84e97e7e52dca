/*
 * Persists per-user message groups in the t_pl_group table, each row tied to the current user's id
 * through my_id, so reads and deletes stay within that user's data. A row holds the group as JSON
 * in pl_group_json next to indexed columns (group id, cache id, members, type, unread count,
 * mtime). Reads parse that JSON and then overlay the unread count and mtime columns, so those
 * columns take precedence over the JSON copies. Writes try an update keyed by the negative cache
 * id, the real group id, or for type 1 the member string, and insert when no row changed. A static
 * map holds the latest JSON written per group id, and single-group writes for type 1 can move
 * failed letters in PLMsgSqlHelper onto the real group id.
 */
package cn.ixsario.local.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.PersonalLetter;
import cn.ixsario.model.User;
import cn.ixsario.service.PlMsgMemCache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 将私信组的数据本地化,无论是查，还是插入，都是基于同一用户id的
 *
 */
public class PLMsgGroupSqlHelper extends BaseSqlHelper {
	//将私信组最新的json保存到map中去
	@SuppressLint("UseSparseArrays")
	private static Map<Integer, String> groupJsonMap = new HashMap<Integer, String>();
	/**
	 * Callers go through getInstance; the constructor is not private, so subclasses in the package
	 * can still build their own helper.
	 */
	protected PLMsgGroupSqlHelper(Context context) {
		super(context);
	}
	
	/**
	 * Shared helper; the Context given on the first getInstance call is the one kept, later
	 * contexts are ignored.
	 */
	private static PLMsgGroupSqlHelper instance;
	public synchronized static PLMsgGroupSqlHelper getInstance(Context context) {
		if(instance == null)
			instance = new PLMsgGroupSqlHelper(context);
		return instance;
	}
	
	
	/**
	 * 获取当前用户对应所有私信信息
	 * @return
	 */
	public List<BaseModel> getPlMsgGroupList() {
		int myUid = ((App)App.getAppContext()).getAppSession().getCurrentUser().getId();
		List<BaseModel> plMsgGroupList= new ArrayList<BaseModel>();
		db = dbHelper.getWritableDatabase();
		// Sorted newest first by mtime, and the returned list keeps that order.
		Cursor cursor = db.query("t_pl_group", null, "my_id=" + myUid, null, null, null, "mtime DESC");
		Gson mObject = new GsonBuilder().serializeNulls().create();
		try {
			while(cursor.moveToNext()) {						
				String json = cursor.getString(cursor.getColumnIndex("pl_group_json"));
				PLMessage tempPlMsg = mObject.fromJson(json, PLMessage.class);
				// Column values replace whatever unread count and mtime the JSON carried, so
				// counters changed by resetUnreadCount show up here.
				tempPlMsg.setUnreadCount(cursor.getInt(cursor.getColumnIndex("pl_unread_count")));
				tempPlMsg.setModifyTime(cursor.getInt(cursor.getColumnIndex("mtime")));
				plMsgGroupList.add(tempPlMsg);
			}
			return plMsgGroupList;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * 修改私信首页列表及所有私信组中用户的账号对应头像
	 * @param updateUID
	 * @param face
	 */
	public void updatePlMsgGroupListFace(int updateUID,String face) {
		int myUid = ((App)App.getAppContext()).getAppSession().getCurrentUser().getId();
		db = dbHelper.getWritableDatabase();
		// Scans every group of the current user, since a member's face can appear in many groups.
		Cursor cursor = db.query("t_pl_group", null, "my_id=" + myUid, null, null, null, "mtime DESC");
		Gson mObject = new GsonBuilder().serializeNulls().create();
		try {
			while(cursor.moveToNext()) {						
				String json = cursor.getString(cursor.getColumnIndex("pl_group_json"));
				PLMessage tempPlMsg = mObject.fromJson(json, PLMessage.class);
				ArrayList<User> list = tempPlMsg.getMemberList();
				for(User user:list){
					// Each matching member triggers a full rewrite of the group's JSON, keyed by
					// the group's cache id and the user id.
					if(user.getId() == updateUID){
						user.setFace(face);
						//缓存
						ContentValues values = new ContentValues();
						values.put("pl_group_json", tempPlMsg.toJsonString());
						db.update("t_pl_group", values, "pl_group_cache_id=" + tempPlMsg.getGroupCacheId()+" and my_id=" + myUid , null);
					}
				}
			}
		} finally {
			cursor.close();
		}
		
	}
	
	/**
	 * 获取两个人之间的对话私信组
	 * @param memberIdsByUnderline
	 * @return
	 */
	public PLMessage getDualPlByMembers(String memberIdsByUnderline) {
		db = dbHelper.getWritableDatabase();
		int myUid = ((App)App.getAppContext()).getAppSession().getCurrentUser().getId();
		// Members are passed as a bound argument; only type 1 rows match, and the newest match
		// wins when several exist.
		Cursor cursor = db.query("t_pl_group", null, "my_id=" + myUid + " and " + 
				"pl_group_type" + "=1 and " + 
				"pl_group_members" + "=?", new String[] { memberIdsByUnderline }, null, null, 
				"mtime DESC");
		PLMessage tempPlMsg = null;
		if(cursor.moveToFirst()) {	
			String json = cursor.getString(cursor.getColumnIndex("pl_group_json"));
			try {
				// Built with the JSONObject constructor rather than Gson; on a JSON error the
				// failure is logged and null is returned, the same as when no row matches.
				tempPlMsg = new PLMessage(new JSONObject(json));
				tempPlMsg.setUnreadCount(cursor.getInt(cursor.getColumnIndex("pl_unread_count")));
				tempPlMsg.setModifyTime(cursor.getInt(cursor.getColumnIndex("mtime")));
			} catch (JSONException e) {
				App.Logger.e("构造私信组", "从数据库读取私信组，数据构造是出错", e);
			}
		}
		cursor.close();
		return tempPlMsg;
	}
	
	
	/*
	 * 插入或更新一条或多条私信组信息
	 */
	public synchronized void insertOrUpdatePlGroups(List<BaseModel> plGroupList) {
		db = dbHelper.getWritableDatabase();
		ContentValues values;
		PLMessage tempPlMsg;
		int plGroupId, plGroupCacheId, result;
		int myId = App.getCurrentUser().getId();
		// Each element must be a PLMessage, or the cast throws and the rows after it are not
		// written.
		for(BaseModel model : plGroupList) {
			tempPlMsg = (PLMessage)model;
			values = new ContentValues();
			plGroupId = tempPlMsg.getGroupId();
			plGroupCacheId = tempPlMsg.getGroupCacheId();
			values.put("pl_group_id", plGroupId);
			values.put("pl_group_cache_id", plGroupCacheId);
			values.put("mtime", tempPlMsg.getModifyTime());
			values.put("org_id", tempPlMsg.getOrgId());
			values.put("pl_group_members", tempPlMsg.getMemberIds());
			values.put("pl_group_type", tempPlMsg.getType());
			values.put("pl_group_json", tempPlMsg.toJsonString());
			values.put("pl_unread_count", tempPlMsg.getUnreadCount());
			values.put("my_id", myId);
			// A negative cache id marks a group without a real id yet, so it is matched by cache
			// id; e.g. cache id -3 updates where pl_group_cache_id=-3 and my_id matches, otherwise
			// where pl_group_id matches.
			if (plGroupCacheId < 0) {
				result = db.update("t_pl_group", values, "pl_group_cache_id" + "=" + plGroupCacheId + " and " + "my_id" + "=" + myId, null);
			} else {
				result = db.update("t_pl_group", values, "pl_group_id" + "=" + plGroupId + " and " + "my_id" + "=" + myId, null);
			}
			// No row matched the key, so the group is new and is inserted with the same values.
			if (result <= 0){
				db.insert("t_pl_group", null, values);
			}
		}
	}
	
	public synchronized void insertOrUpdateOnePlMsgGroup(PLMessage tempPlMsg) {
		ContentValues values = new ContentValues();
		int plGroupId = tempPlMsg.getGroupId();
		int plGroupCacheId = tempPlMsg.getGroupCacheId();
		// 双人私信组拿到真实id后，把发送失败的私信改挂到真实的私信组下
		if(tempPlMsg.getType() == 1 && plGroupCacheId >=0){
			PLMessage tempDualPlMsg = getDualPlByMembers(tempPlMsg.getMemberIds());
			if(tempDualPlMsg != null){
				int oldPlId = tempDualPlMsg.getGroupId();
				if(oldPlId < 0){
					PLMsgSqlHelper.getInstance(App.getAppContext()).updatePlGroupIdOfFailedPersonalLetters(oldPlId, plGroupId);
				}
			}	
		}
		db = dbHelper.getWritableDatabase();
		int myId = App.getCurrentUser().getId();
		
		values.put("pl_group_id", plGroupId);
		values.put("pl_group_cache_id", plGroupCacheId);
		values.put("mtime", tempPlMsg.getModifyTime());
		values.put("org_id", tempPlMsg.getOrgId());
		values.put("pl_group_members", tempPlMsg.getMemberIds());
		values.put("pl_group_type", tempPlMsg.getType());
		values.put("pl_unread_count", tempPlMsg.getUnreadCount());
		values.put("pl_group_json", tempPlMsg.toJsonString());
		values.put("my_id", myId);
		String selectString = null;
		String[] selectArgs = null;
		// Type 1 groups are matched by member string, so a temporary row is replaced in place
		// instead of a second row being inserted next to it.
		if(tempPlMsg.getType() == 1) {
			selectString = "pl_group_members" + "=?";
			selectArgs = new String[] { tempPlMsg.getMemberIds() };
		} else if (plGroupCacheId < 0){
			selectString = "pl_group_cache_id" + "=" + plGroupCacheId;
		} else {
			selectString = "pl_group_id" + "=" + plGroupId;
		}
		// Appended after whichever key was chosen, so every branch stays within the current user's
		// rows.
		selectString+= (" and " + "my_id" + "=" + myId);
		//将私信组json缓存到内存一份
		if(tempPlMsg.getGroupId() == plGroupId){
			// This in-memory copy is what getPlMsgByGroupId falls back to when a row's JSON
			// carries a different group id.
			groupJsonMap.put(plGroupId, values.get("pl_group_json").toString());
		}
		int result = db.update("t_pl_group", values, selectString, selectArgs);
		if (result <= 0){
			db.insert("t_pl_group", null, values);
		}
	}
	
	/*
	 * 根据私信组id,删除私信组信息
	 */
	public synchronized void deletePlGroup(int groupId) {
		// Removes only the group row; its letters in t_pl are removed separately through
		// PLMsgSqlHelper.deletePersonalLetters.
		int myUid = App.getCurrentUser().getId();
		db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + "t_pl_group" + " where " + 
				"my_id"    + "=" + myUid + " and " + 
				"pl_group_id" + "=" + groupId);
	}


	public synchronized void clearPlMsgGroup() {
		// Deletes every group row of the current user.
		int myUid = App.getCurrentUser().getId();
		db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + "t_pl_group" + " where " + 
				"my_id"    + "=" + myUid);
	}

	/*
	 * 判断该私信组是否存在
	 */
	public synchronized boolean isExisted(int groupId) {
		int myUid = App.getCurrentUser().getId();
		db = dbHelper.getWritableDatabase();
		String selectString = "my_id" + "=" + myUid + " and " + 
				"pl_group_id"    + "=" + groupId;
		Cursor cursor = db.query("t_pl_group", null, selectString, null, null, null, null, null);
		try {
			// Any number of matching rows counts as existing.
			if (cursor.getCount() > 0) 
			{
				return true;
			} 
			else 
			{
				return false;
			}
		} finally {
			cursor.close();
		}
	}
	
	
	/**
	 * 获取当前用户对应所有私信信息的MemCache缓存使用
	 * @return List<PlMsgMemCache>
	 */
	public synchronized List<PlMsgMemCache> getAllPlMsgMemCache() {
		int myUid = App.getCurrentUser().getId();
		List<PlMsgMemCache> cache = new ArrayList<PlMsgMemCache>();
		db = dbHelper.getWritableDatabase();
		// Only the group id column is read; each row yields one PlMsgMemCache. With no ORDER BY,
		// the list order is whatever the query returns.
		String[] columns = {"pl_group_id"};
		String selectString = "my_id" + "=" + myUid;
		Cursor cursor = db.query("t_pl_group", columns, selectString, null, null, null, null, null);
		try {
			while(cursor.moveToNext()) {						
				int tempPlId = cursor.getInt(cursor.getColumnIndex("pl_group_id"));
				PlMsgMemCache temp = new PlMsgMemCache(tempPlId);
				cache.add(temp);
			}
			return cache;
		} finally {
			cursor.close();
		}
	}


	/**
	 * 根据id获取当前用户对应的私信组对象
	 * 
	 * @param id
	 * @return
	 */
	public PLMessage getPlMsgByGroupId(int id) {
		int myUid = App.getCurrentUser().getId();
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("t_pl_group", null, "my_id=" + myUid + " and pl_group_id="
				+ id, null, null, null, "mtime DESC");
		Gson gson = new GsonBuilder().serializeNulls().create();
		PLMessage tempPlMsg = null;
		try {
			// 按照修改的先后时间导出
			if (cursor.moveToFirst()) {
				tempPlMsg = gson.fromJson(cursor.getString(cursor
						.getColumnIndex("pl_group_json")),
						PLMessage.class);
				// The row was matched by its pl_group_id column, but the JSON inside may hold
				// another id, so the JSON last cached for the requested id in groupJsonMap is
				// parsed instead.
				if(tempPlMsg.getGroupId() != id){
					tempPlMsg = gson.fromJson(groupJsonMap.get(id), PLMessage.class);
				}
				// The overlay of the columns applies to whichever JSON was used above.
				tempPlMsg.setUnreadCount(cursor
						.getInt(cursor
								.getColumnIndex("pl_unread_count")));
				tempPlMsg.setModifyTime(cursor.getInt(cursor
						.getColumnIndex("mtime")));
			}
		} finally {
			cursor.close();
		}
		return tempPlMsg;
	}
	
	/**
	 * 获取指定私信组的未读消息数
	 * @param plGroupId
	 * @return
	 */
	public int getUnreadCount(int plGroupId) {
		db = dbHelper.getWritableDatabase();
		int myId = App.getCurrentUser().getId();
		Cursor cursor = db.query("t_pl_group", null, 
				"pl_group_id" + "=" + plGroupId + " and " + 
				"my_id" + "=" + myId,
				null, null, null, null);
		// -1 means no row was found for this user and group, as distinct from a real count of 0.
		int unreadCount = -1;
		if (cursor.moveToFirst()) {							
			unreadCount = cursor.getInt(cursor.getColumnIndex("pl_unread_count"));
		}
		cursor.close();
		return unreadCount;
	}


	/**
	 * 将指定私信组的未读消息数清零
	 * @param plGroupId
	 */
	public void resetUnreadCount(int plGroupId) {
		db = dbHelper.getWritableDatabase();
		int myId = App.getCurrentUser().getId();
		ContentValues values = new ContentValues();
		// Only the column is reset; the unread count inside the JSON stays as it was, but reads
		// overlay the column anyway.
		values.put("pl_unread_count", 0);
		String selectString = "pl_group_id" + "=" + plGroupId;
		selectString+= (" and " + "my_id" + "=" + myId);
		db.update("t_pl_group", values, selectString, null);		
	}


	/**
	 * 当接收到一条新的私信后，调用该方法刷新私信组的最新一条私信
	 * 
	 * @param pl
	 * @return
	 */
	public PLMessage updateOnePlMsgGroup(PersonalLetter pl) {
		// Updates the last message and time without touching the unread count.
		return updateOnePlMsgGroup(pl, false);
	}

	/**
	 * 当接收到一条新的私信后，调用该方法刷新私信组的最新一条私信
	 * 
	 * @param pl
	 * @param updateUnreadCount
	 *            是否将未读消息数加一
	 * @return
	 */
	public PLMessage updateOnePlMsgGroup(PersonalLetter pl, boolean updateUnreadCount) {
		// Loads the group named by the letter's list id, sets the letter as the last message and
		// its time as the group's time, and writes through insertOrUpdateOnePlMsgGroup, which also
		// refreshes groupJsonMap.
		PLMessage plMsg = getPlMsgByGroupId(pl.getListId());
		plMsg.setModifyTime(pl.getMtime());
		plMsg.setLastMessage(pl);
		if (updateUnreadCount) {
			// Counts the new letter as unread on top of the loaded value, e.g. 2 becomes 3.
			plMsg.setUnreadCount(plMsg.getUnreadCount() + 1);
		}
		insertOrUpdateOnePlMsgGroup(plMsg);
		return plMsg;
	}

}
