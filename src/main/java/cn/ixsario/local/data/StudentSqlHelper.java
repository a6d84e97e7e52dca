/*
 * Caches an organization structure in a local database, keyed by the viewing user's id (my_id) and
 * the organization id (org_id). updateContactsCache replaces the whole cached set for one pair. It
 * deletes that pair's rows from t_dept and t_student, then writes each node to t_dept when it is a
 * department and to t_student otherwise. getEmployeeList reads the t_student rows back for the
 * same pair, and updateContactsCareCount changes one cached employee's care_count in place. One
 * shared instance comes from getInstance, and each method reassigns the inherited db field before
 * using it.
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

public class StudentSqlHelper extends BaseSqlHelper {
	private static StudentSqlHelper instance;

	private StudentSqlHelper(Context context) {
		super(context);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; the Context from the
	 * first call is kept and any later Context argument is ignored.
	 */
	public synchronized static StudentSqlHelper getInstance(Context context) {
		if (instance == null) {
			instance = new StudentSqlHelper(context);
		}
		return instance;
	}

	/**
	 * 根据orgID和uid获取缓存的员工列表
	 * @param uid
	 * @param orgID
	 * @return
	 */
	public List<Employee> getEmployeeList(int uid, int orgID) {
		// Rows must match both org_id and my_id, e.g. orgID=3, uid=7 selects "org_id=3 and
		// my_id=7"; no ordering is requested, and an empty match returns an empty list rather than
		// null.
		List<Employee> emps = new ArrayList<Employee>();
		db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("t_student", null,
				"org_id=" + orgID + " and my_id=" + uid, null, null, null,
				null);
		try {
			while (cursor.moveToNext()) {
				Employee emp = new Employee();
				emp.setId(cursor.getInt(cursor.getColumnIndex("uid")));
				emp.setName(cursor.getString(cursor.getColumnIndex("user_name")));
				emp.setDeptId(cursor.getInt(cursor.getColumnIndex("dept_id")));
				emp.setDeptName(cursor.getString(cursor
						.getColumnIndex("dept_name")));
				emp.setFace(cursor.getString(cursor.getColumnIndex("face")));
				emp.setUnamePy(cursor.getString(cursor
						.getColumnIndex("user_name_py")));
				emp.setCompanyId(cursor.getInt(cursor.getColumnIndex("org_id")));
				emp.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
				emp.setEmail(cursor.getString(cursor.getColumnIndex("email")));
				emp.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				emp.setExtraAttr(cursor.getString(cursor
						.getColumnIndex("extra_attr")));
				emp.setUserType(cursor.getString(cursor.getColumnIndex("usertype")));
				emp.setCareCount(cursor.getInt(cursor.getColumnIndex("care_count")));
				emps.add(emp);
			}
			return emps;
		} finally {
			// Closing in finally releases the cursor even when a column read throws.
			cursor.close();
		}
	}

	public synchronized void updateContactsCache(List<OrgStructNode> nodes,
			int uid, int orgID) {
		// Clearing first means nodes absent from the new list leave the cache instead of lingering
		// beside the fresh rows.
		deleteContactsByUidAndCompanyId(uid, orgID);
		db = dbHelper.getWritableDatabase();
		for (OrgStructNode node : nodes) {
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
				empVal.put("face", emp.getUserface());
				empVal.put("user_name_py", emp.getUnamePy());
				empVal.put("extra_attr", emp.getExtraAttr());
				empVal.put("sex", emp.getSex());
				empVal.put("my_id", uid);
				empVal.put("org_id", orgID);
				empVal.put("usertype", emp.getUserType());
				empVal.put("care_count", emp.getCareCount());
				db.insert("t_student", null, empVal);
			}
		}
	}

	/**
	 * 根据uid 和 companyID从数据库中 删除员工和部门
	 * 
	 * @param uid
	 * @param companyId
	 */
	private synchronized void deleteContactsByUidAndCompanyId(int uid,
			int companyId) {
		db = dbHelper.getWritableDatabase();

		db.delete("t_dept",
				"org_id=" + companyId + " and my_id=" + uid, null);
		db.delete("t_student",
				"org_id=" + companyId + " and my_id=" + uid, null);
		
	}
	
	/**
	* @Description: 更新关注数量
	* @param careCount
	* @param receiver
	* @param uid
	* @param companyId
	 */
	public synchronized void updateContactsCareCount(int careCount, int receiver, int uid, int companyId) {
		// Only the row whose uid equals receiver inside the caller's org_id and my_id pair
		// changes; if no cached row matches, nothing is written.
		db = dbHelper.getWritableDatabase();
		ContentValues empVal = new ContentValues();
		empVal.put("care_count", careCount);
		db.update("t_student", empVal,
				"uid=" + receiver + " and org_id=" + companyId + " and my_id=" + uid,
				null);
	}
}
