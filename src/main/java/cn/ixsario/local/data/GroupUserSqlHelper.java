/*
 * Caches group member lists in t_group_member, keyed by group_id only and not by logged-in user.
 * updateGroupUserCache replaces one group's members from User objects. getGroupMemberList reads
 * them back as Employee objects carrying identity and contact fields only.
 * clearGroupUserCacheByGroupId and deleteOneUserFromGroup remove a whole group or a single member.
 * One instance serves the process.
 */
package cn.ixsario.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.ixsario.model.Employee;
import cn.ixsario.model.User;

import java.util.ArrayList;
import java.util.List;

public class GroupUserSqlHelper extends BaseSqlHelper {

    private static GroupUserSqlHelper instance;


    protected GroupUserSqlHelper(Context context) {
        super(context);
    }

    public static synchronized GroupUserSqlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GroupUserSqlHelper(context);
        }
        return instance;
    }

    /**
     * No department or organization columns are read, so those Employee fields keep their
     * defaults; an unknown group gives an empty list.
     */
    public List<Employee> getGroupMemberList(int groupId) {
        List<Employee> emps = new ArrayList<Employee>();

        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("t_group_member", null, "group_id" + "=" + groupId,
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {

                Employee emp = new Employee();

                emp.setId(cursor.getInt(cursor.getColumnIndex("uid")));
                emp.setName(cursor.getString(cursor.getColumnIndex("user_name")));

                emp.setFace(cursor.getString(cursor.getColumnIndex("face")));
                emp.setUnamePy(cursor.getString(cursor.getColumnIndex("user_name_py")));

                emp.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                emp.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                emp.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                emps.add(emp);
            }
            return emps;
        } finally {
            cursor.close();
        }
    }


    /**
     * Clears the group before inserting, so the cache mirrors userList exactly; an empty list
     * empties the group.
     */
    public synchronized void updateGroupUserCache(List<User> userList, int groupId) {
        clearGroupUserCacheByGroupId(groupId);
        db = dbHelper.getWritableDatabase();
        for (User user : userList) {
            ContentValues val = new ContentValues();
            val.put("uid", user.getId());
            val.put("user_name", user.getUserName());
            val.put("email", user.getEmail());
            val.put("mobile", user.getPhoneNumber());
            val.put("face", user.getFace());
            val.put("user_name_py", user.getPinYin());
            val.put("sex", user.getSex());
            val.put("group_id", groupId);
            db.insert("t_group_member", null, val);
        }

    }

    /**
     * Public, so a caller can also empty a group without supplying a new member list.
     */
    public synchronized void clearGroupUserCacheByGroupId(int groupId) {
        db = dbHelper.getWritableDatabase();
        db = dbHelper.getWritableDatabase();
        db.delete("t_group_member", "group_id" + "=" + groupId, null);
    }


    /**
     * Both conditions must match, so the same user stays cached in any other group.
     */
    public synchronized void deleteOneUserFromGroup(int uid, int groupId) {
        db = dbHelper.getWritableDatabase();
        db = dbHelper.getWritableDatabase();
        db.delete("t_group_member",
                "group_id" + "=" + groupId + " and " +
                        "uid" + "=" + uid, null);
    }
}
