/*
 * Keeps the users followed by each logged-in user in t_followed_user, keyed by my_id.
 * updateFollowedUserCache replaces a login's whole list, addFollowedUser updates or inserts one
 * row, and deleteFollowedUserByUId removes rows for a followed uid. getEmployeeList reads a
 * login's rows back as Employee objects. One instance serves the process, and its write methods
 * are synchronized on it.
 */
package cn.ixsario.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.ixsario.model.Employee;
import cn.ixsario.model.OrgStructNode;
import cn.ixsario.model.User;

import java.util.ArrayList;
import java.util.List;

public class FollowedUserSqlHelper extends BaseSqlHelper {

    private static FollowedUserSqlHelper instance;


    protected FollowedUserSqlHelper(Context context) {
        super(context);
    }

    public static synchronized FollowedUserSqlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FollowedUserSqlHelper(context);
        }
        return instance;
    }

    /**
     * Filters only on my_id, so it returns every followed user cached for this login, or an empty
     * list if none.
     */
    public List<Employee> getEmployeeList(int loginUId) {
        List<Employee> emps = new ArrayList<Employee>();

        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("t_followed_user", null, "my_id" + "=" + loginUId,
                null, null, null, null);
        try {
            while (cursor.moveToNext()) {

                Employee emp = new Employee();

                emp.setId(cursor.getInt(cursor.getColumnIndex("uid")));
                emp.setName(cursor.getString(cursor.getColumnIndex("user_name")));

                emp.setDeptId(cursor.getInt(cursor.getColumnIndex("dept_id")));
                emp.setDeptName(cursor.getString(cursor.getColumnIndex("dept_name")));

                emp.setFace(cursor.getString(cursor.getColumnIndex("face")));
                emp.setUnamePy(cursor.getString(cursor.getColumnIndex("user_name_py")));
                emp.setCompanyId(cursor.getInt(cursor.getColumnIndex("org_id")));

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
     * Every node is written through getEmployee, with no department check as in ContactSqlHelper,
     * so each node must carry an employee. Old rows for loginUId are cleared first, so the table
     * ends up holding exactly the given list.
     */
    public synchronized void updateFollowedUserCache(List<OrgStructNode> nodes, int loginUId) {
        clearByLoginUId(loginUId);
        db = dbHelper.getWritableDatabase();
        for (OrgStructNode node : nodes) {
            ContentValues empVal = new ContentValues();
            Employee emp = node.getEmployee();
            empVal.put("uid", emp.getId());
            empVal.put("user_name", emp.getName());
            empVal.put("dept_id", emp.getDeptId());
            empVal.put("dept_name", emp.getDeptName());
            empVal.put("email", emp.getEmail());
            empVal.put("mobile", emp.getMobile());
            empVal.put("face", emp.getUserface());
            empVal.put("user_name_py", emp.getUnamePy());
            empVal.put("sex", emp.getSex());
            empVal.put("my_id", loginUId);
            db.insert("t_followed_user", null, empVal);
        }

    }

    /**
     * Private, and reached only from updateFollowedUserCache.
     */
    private synchronized void clearByLoginUId(int loginUId) {
        db = dbHelper.getWritableDatabase();
        db.delete("t_followed_user", "my_id" + "=" + loginUId, null);
    }


    /**
     * Filters on uid alone, so the followed user is removed from the lists of all logged-in users,
     * not just one.
     */
    public synchronized void deleteFollowedUserByUId(int uid) {
        db = dbHelper.getWritableDatabase();
        db.delete("t_followed_user", "uid" + "=" + uid, null);
    }


    /**
     * Upsert keyed on the (uid, my_id) pair: following user 15 twice for login 3 leaves one row.
     * Department fields are not in val, so an update keeps any dept_id/dept_name already stored,
     * while a fresh insert leaves them NULL.
     */
    public synchronized void addFollowedUser(User followedUser, int loginUId) {
        db = dbHelper.getWritableDatabase();
        ContentValues val = new ContentValues();
        val.put("uid", followedUser.getId());
        val.put("user_name", followedUser.getUserName());
        val.put("email", followedUser.getEmail());
        val.put("mobile", followedUser.getPhoneNumber());
        val.put("face", followedUser.getFace());
        val.put("user_name_py", followedUser.getPinYin());
        val.put("sex", followedUser.getSex());
        val.put("my_id", loginUId);

        // update returns the number of rows changed; 0 means this pair is not cached yet, which
        // triggers the insert below.
        int updateRet = db.update("t_followed_user", val, "uid" + "=" + followedUser.getId() + " and "
                + "my_id" + "=" + loginUId, null
        );
        if (updateRet <= 0) {
            //没数据
            db.insert("t_followed_user", null, val);
        }

    }
}
