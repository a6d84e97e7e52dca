/*
 * Caches an organization's contact tree per logged-in user in t_dept and t_employee, with each row
 * scoped by my_id (the viewer) and org_id. updateContactsCache first deletes the rows for that
 * pair, then inserts each node: departments go to t_dept and all other nodes to t_employee.
 * getEmployeeList reads back only the employee rows for the same pair. One instance serves the
 * process, and its write methods are synchronized on that instance.
 */
package cn.ixsario.local.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.ixsario.model.Department;
import cn.ixsario.model.Employee;
import cn.ixsario.model.OrgStructNode;

import java.util.ArrayList;
import java.util.List;

public class ContactSqlHelper extends BaseSqlHelper {

    private static ContactSqlHelper instance;


    private ContactSqlHelper(Context context) {
        super(context);
    }

    /**
     * The constructor is private, so this is the only way to get a helper; the first caller's
     * context sets up the database helper.
     */
    public static synchronized ContactSqlHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContactSqlHelper(context);
        }
        return instance;
    }

    /**
     * Returns only rows matching both org_id and my_id, so one user's cache of one organization
     * never mixes with another's; the list is empty when nothing has been cached.
     */
    public List<Employee> getEmployeeList(int uid, int orgID) {
        List<Employee> emps = new ArrayList<Employee>();

        db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("t_employee", null, "org_id" + "=" + orgID + " and "
                + "my_id" + "=" + uid, null, null, null, null);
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

                emp.setExtraAttr(cursor.getString(cursor.getColumnIndex("extra_attr")));
                emp.setUserType(cursor.getString(cursor.getColumnIndex("usertype")));
                // A NULL show_phone is treated as 1, so the phone is shown. Otherwise any nonzero
                // value means shown, so 0 hides it and 1 or 2 show it.
                int showPhone = 1;
                if (!cursor.isNull(cursor.getColumnIndex("show_phone"))) {
                    showPhone = cursor.getInt(cursor.getColumnIndex("show_phone"));
                }
                emp.setShowPhone(showPhone != 0);

                emps.add(emp);
            }
            return emps;
        } finally {
            cursor.close();
        }
    }


    /**
     * Replaces rather than merges: a node missing from nodes disappears from the cache, and an
     * empty list leaves no rows for this uid/orgID pair. The nested call to the synchronized
     * delete works because Java monitors are reentrant.
     */
    public synchronized void updateContactsCache(List<OrgStructNode> nodes, int uid, int orgID) {
        deleteContactsByUidAndCompanyId(uid, orgID);
        db = dbHelper.getWritableDatabase();
        for (OrgStructNode node : nodes) {
            // The node's kind chooses both the table and the getter: getDepartment for
            // departments, getEmployee for everything else.
            if (node.isDepartment()) {
                ContentValues deptVal = new ContentValues();
                Department dept = node.getDepartment();

                deptVal.put("dept_id", dept.getId());
                deptVal.put("dept_name", dept.getName());
                deptVal.put("parent_id", dept.getParentId());
                deptVal.put("org_id", orgID);
                deptVal.put("my_id", uid);

                db.insert("t_dept", null, deptVal);

            } else {
                ContentValues empVal = new ContentValues();
                Employee emp = node.getEmployee();
                empVal.put("uid", emp.getId());
                empVal.put("user_name", emp.getName());
                empVal.put("dept_id", emp.getDeptId());
                empVal.put("dept_name", emp.getDeptName());
                empVal.put("email", emp.getEmail());
                empVal.put("mobile", emp.getMobile());
                // The value written to face comes from getUserface, while getEmployeeList reads it
                // back through setFace.
                empVal.put("face", emp.getUserface());
                empVal.put("user_name_py", emp.getUnamePy());
                empVal.put("extra_attr", emp.getExtraAttr());
                empVal.put("sex", emp.getSex());
                empVal.put("my_id", uid);
                empVal.put("org_id", orgID);
                empVal.put("usertype", emp.getUserType());
                // Stored as 1/0, matching the non-NULL branch of getEmployeeList's show_phone
                // handling.
                empVal.put("show_phone", emp.getShowPhone() ? 1 : 0);

                db.insert("t_employee", null, empVal);
            }
        }

    }

    /**
     * Uses the same org_id/my_id filter on both tables, so departments and employees for the pair
     * are removed together.
     */
    private synchronized void deleteContactsByUidAndCompanyId(int uid, int orgID) {

        db = dbHelper.getWritableDatabase();
        db.delete("t_dept", "org_id" + "=" + orgID + " and " + "my_id" + "=" + uid, null);
        db.delete("t_employee", "org_id" + "=" + orgID + " and " + "my_id" + "=" + uid, null);
    }
}
