/*
 * Stores the current user's letters in the t_pl table and reads them back one page at a time.
 * Reads take the newest DEFAUT_COUNT rows of a group before an optional time and return them
 * oldest first. A letter with a negative id is rebuilt from pl_temp_json with Gson, and any other
 * letter from pl_json. Writes update a row by negative cache id or by real id and insert when
 * nothing matched. The group helper calls updatePlGroupIdOfFailedPersonalLetters to move letters
 * from a temporary group id to the real one.
 */
package cn.ixsario.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.model.PersonalLetter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 将私信的数据本地化,无论是查，还是插入，都是基于同一用户id的
 *
 */
public class PLMsgSqlHelper extends BaseSqlHelper{
	private PLMsgSqlHelper(Context context) {
		super(context);
	}
	
	/**
	 * Page size of every query; the count parameter of getPersonalLetters has no effect on it.
	 */
	public static final int DEFAUT_COUNT = 20;
	private static PLMsgSqlHelper instance;
	public synchronized static PLMsgSqlHelper getInstance(Context context) {
		if(instance == null)
			instance = new PLMsgSqlHelper(context);
		return instance;
	}
	
	/**
	 * 查询当前用户在指定私信组中的私信
	 * @param groupId 私信组id
	 * @param mtime 只取早于该时间的私信，-1表示不限制
	 * @param count 未使用，每次提取DEFAUT_COUNT条
	 * @return
	 */
	public List<BaseModel> getPersonalLetters(int groupId, int mtime, int count) {
		int myUid = ((App)App.getAppContext()).getAppSession().getCurrentUser().getId();
		List<BaseModel> plMsgList= new ArrayList<BaseModel>();
		db = dbHelper.getWritableDatabase();
		String selectString = "my_id=" + myUid + " and pl_group_id=" + groupId;
		if(mtime != -1)
			selectString += " and " + "mtime" + "<" + mtime;
		Cursor cursor = db.query("t_pl", null, selectString, null, null, null, "mtime"+" DESC", String.valueOf(DEFAUT_COUNT));
		try {
			PersonalLetter tempPlMsg;
			JSONObject jobj;
			int tempPlId;
			Gson mObject = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			while(cursor.moveToNext()) {
				try {
					tempPlId = cursor.getInt(cursor.getColumnIndex("pl_id"));
					// A negative id marks a letter that was never accepted with a real id, which
					// is rebuilt from its temporary JSON and only reads fields marked @Expose.
					if(tempPlId < 0) {
						tempPlMsg = mObject.fromJson(cursor.getString(cursor.getColumnIndex("pl_temp_json")), PersonalLetter.class);
					} else {
						jobj = new JSONObject(cursor.getString(cursor.getColumnIndex("pl_json")));
						tempPlMsg = new PersonalLetter(jobj, true);
					}
					//倒序
					plMsgList.add(0, tempPlMsg);
				} catch (JSONException e) {
					// A row with bad JSON is logged and skipped, and the remaining rows are still
					// read.
					App.Logger.e("构造私信", "从数据库读取私信，数据构造是出错", e);
				}
			}
			return plMsgList;
		} finally {
			cursor.close();
		}
	}
	
	public List<BaseModel> getPersonalLetters(int groupId, int count) {
		// -1 removes the time bound, giving the newest page.
		return getPersonalLetters(groupId, -1, count);
	}
	

	/**
	 * 插入或刷新一条或多条现有的私信信息
	 * @param pls
	 */
	public synchronized void insertOrUpdatePersonlLetters(List<BaseModel> pls) {
		db = dbHelper.getWritableDatabase();
		PersonalLetter tempPlMsg;
		ContentValues values;
		int plId, plCacheId, result;
		int myId = App.getCurrentUser().getId();
		for(BaseModel model : pls) {
			tempPlMsg = (PersonalLetter)model;
			values = new ContentValues();
			plId = tempPlMsg.getMessageId();
			plCacheId = tempPlMsg.getCacheMessageId();
			values.put("pl_id", plId);
			values.put("pl_cache_id", plCacheId);
			values.put("pl_group_id", tempPlMsg.getListId());
			// The temporary JSON is written only for letters with a negative cache id; otherwise
			// the column is left out, so an update keeps its old value.
			if(plCacheId < 0) 
				values.put("pl_temp_json", tempPlMsg.toTempJsonString());
			values.put("pl_json", tempPlMsg.getRealJsonString());
			values.put("pl_read", tempPlMsg.getRead());
			values.put("pl_send_status", tempPlMsg.getSendStatus());
			values.put("mtime", tempPlMsg.getMtime());
			values.put("my_id", myId);
			// Same keying as the group table, e.g. cache id -7 updates where pl_cache_id=-7 and
			// my_id matches; otherwise the match is on pl_id.
			if (plCacheId < 0) {
				result = db.update("t_pl", values, "pl_cache_id" + "=" + plCacheId + " and " + "my_id" + "=" + myId, null);
			} else {
				result = db.update("t_pl", values, "pl_id" + "=" + plId + " and " + "my_id" + "=" + myId, null);
			}
			// Nothing matched, so the letter is inserted with the same values.
			if (result <= 0)
				db.insert("t_pl", null, values);
		}
	}
	
	/**
	 * 插入或刷新现有的私信信息
	 * @param model
	 */
	public synchronized void insertOrUpdatePersonlLetter(BaseModel model) {
		db = dbHelper.getWritableDatabase();
		PersonalLetter tempPlMsg;
		ContentValues values;
		int plId, plCacheId, result;
		int myId = App.getCurrentUser().getId();
		
		// Single-letter form of the list method; the model must be a PersonalLetter or the cast
		// throws.
		tempPlMsg = (PersonalLetter)model;
		values = new ContentValues();
		plId = tempPlMsg.getMessageId();
		plCacheId = tempPlMsg.getCacheMessageId();
		values.put("pl_id", plId);
		values.put("pl_cache_id", plCacheId);
		values.put("pl_group_id", tempPlMsg.getListId());
		if(plCacheId < 0) 
			values.put("pl_temp_json", tempPlMsg.toTempJsonString());
		values.put("pl_json", tempPlMsg.getRealJsonString());
		values.put("pl_read", tempPlMsg.getRead());
		values.put("pl_send_status", tempPlMsg.getSendStatus());
		values.put("mtime", tempPlMsg.getMtime());
		values.put("my_id", myId);
		if (plCacheId < 0) {
			result = db.update("t_pl", values, "pl_cache_id" + "=" + plCacheId + " and " + "my_id" + "=" + myId, null);
		} else {
			result = db.update("t_pl", values, "pl_id" + "=" + plId + " and " + "my_id" + "=" + myId, null);
		}
		if (result <= 0)
			db.insert("t_pl", null, values);
	}

	/**
	 * 删除制定私信组的聊天记录
	 * @param groupId
	 */
	public synchronized void deletePersonalLetters(int groupId) {
		db = dbHelper.getWritableDatabase();
		// Removes every letter of the given group for the current user only.
		db.execSQL("delete from " + "t_pl" + " where " + 
				"my_id"    + "=" + App.getCurrentUser().getId() + " and " + 
				"pl_group_id" + "=" + groupId);
	}
	
	/**
	 * 清空当前登录用户的聊天记录
	 */
	public synchronized void clearPersonalLetters() {
		db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + "t_pl" + " where " + 
				"my_id"    + "=" + App.getCurrentUser().getId());
	}

	/**
	 * 更新属于该私信组id的错误消息的私信组id为真实的id
	 * 
	 * @param plGroupIdOfFailedPl
	 * @param realPlGroupId
	 */
	public synchronized void updatePlGroupIdOfFailedPersonalLetters(int plGroupIdOfFailedPl, int realPlGroupId) {
		db = dbHelper.getWritableDatabase();
		int myId = App.getCurrentUser().getId();
		ContentValues values = new ContentValues();
		values.put("pl_group_id", realPlGroupId);
		// Rewrites only the group id of the matching letters, e.g. every row under -5 moves to
		// 812, so they show up when the real group is read.
		db.update("t_pl", values, "pl_group_id" + "=" + plGroupIdOfFailedPl + " and " + "my_id" + "=" + myId, null);
	}
	
	
}
