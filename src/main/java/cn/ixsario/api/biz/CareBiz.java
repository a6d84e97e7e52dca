/*
 * Static business layer for care records. Each method asks CareWeb for raw JSON text, parses it
 * with org.json into models and returns them. In the list builders, an element whose model
 * constructor fails is skipped, and a malformed outer payload becomes ZYException.
 * getInitCareInfoList, getCareInfoList and GetCareRank instead let JSONException reach the caller.
 * Some calls read ids from the current user held by App, so a user must be logged in.
 */
package cn.ixsario.api.biz;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.api.web.CareWeb;
import cn.ixsario.model.Care;
import cn.ixsario.model.CareGroup;
import cn.ixsario.model.CareInitInfo;
import cn.ixsario.model.CareStudentInfo;
import cn.ixsario.model.Department;
import cn.ixsario.model.Employee;
import cn.ixsario.model.OrgStructNode;
import cn.ixsario.model.Student;
import cn.ixsario.model.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareBiz extends BaseBiz {

	public static Boolean publishCare(int ctype, String content,
			String nReceiver, String type_item_id, String ninfo,
			String nAudioInfo, String nVideoInfo) throws BizFailure,
			ZYException {
		// The arguments are reordered for the web call: type_item_id comes before content, and a
		// fixed 1 is inserted after content.
		Boolean isPublish = CareWeb.publishCare(ctype, type_item_id, content,
				1, nReceiver, ninfo, nAudioInfo, nVideoInfo);
		return isPublish;
	}

	public static CareInitInfo getInitCareInfoList(String orgId,
			int mChooseStudentId) throws BizFailure, ZYException,
			JSONException {
		String jaInitInfo = CareWeb
				.GetInitCareInfoList(orgId, mChooseStudentId);
		// Malformed text throws JSONException to the caller, which this method declares.
		JSONObject json = new JSONObject(jaInitInfo);
		return new CareInitInfo(json);
	}

	public static CareInitInfo getCareInfoList(String sYear, String sMonth,
			String type_item_id, int studentid, int sinceId, int maxId)
			throws BizFailure, ZYException, JSONException {

		String jaCareInfoList = CareWeb.GetCareInfoList(sYear, sMonth,
				type_item_id, studentid, sinceId, maxId);
		JSONObject json = new JSONObject(jaCareInfoList);
		return new CareInitInfo(json);
	}

	public static List<OrgStructNode> retrieveContacts(int classId)
			throws BizFailure, ZYException {
		String json = CareWeb.retrieveContacts(classId);
		List<OrgStructNode> orgNodes = new ArrayList<OrgStructNode>();
		try {
			// Departments are added before employees, so every department node precedes every
			// employee node. Both keys are required: a missing "emps" array fails the whole call
			// with ZYException even after the departments have been parsed. Example:
			// {"depts":[d1,bad],"emps":[e1]} gives [dept d1, emp e1].
			JSONObject ec = new JSONObject(json);
			JSONArray jaDepts = ec.getJSONArray("depts");
			for (int i = 0; i < jaDepts.length(); i++) {
				try {
					// true marks a department node and false an employee node. One unparsable
					// element is skipped without stopping the loop.
					orgNodes.add(new OrgStructNode(true, new Department(
							jaDepts.getJSONObject(i))));
				} catch (JSONException e) {
				}
			}
			JSONArray jaEmps = ec.getJSONArray("emps");
			for (int i = 0; i < jaEmps.length(); i++) {
				try {
					orgNodes.add(new OrgStructNode(false, new Employee(
							jaEmps.getJSONObject(i))));
				} catch (JSONException e) {
				}
			}
			return orgNodes;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}

	public static List<String> GetCareRemark() throws BizFailure, ZYException {
		// Needs a current user; the remark list is fetched by that user's id.
		User currentUser = App.getCurrentUser();
		String jaCareRemarks = CareWeb.GetCareRemark(currentUser.getId());
		List<String> listRemark = new ArrayList<String>();
		try {
			JSONArray ja = new JSONArray(jaCareRemarks);
			for (int i = 0; i < ja.length(); i++) {
				try {
					JSONObject jo = ja.getJSONObject(i);
					// An element without a "remark" key is skipped, so the list can be shorter
					// than the array.
					listRemark.add(jo.getString("remark"));
				} catch (JSONException e) {
				}
			}
			return listRemark;
		} catch (JSONException e) {
			throw new ZYException();
		}

	}

	public static List<BaseModel> GetCareInfoHisList(int mChooseGroup,
			int maxId) throws BizFailure, ZYException {

		// History is scoped to the current user's default org and paged by maxId with
		// DEFAULT_PAGE_COUNT, which is 20 items.
		int tid = App.getCurrentUser().getDefaultOrgId();

		String jaCareInfoList = CareWeb.GetCareInfoHisList(tid, mChooseGroup,
				maxId, DEFAULT_PAGE_COUNT);
		return constructCareList(jaCareInfoList);
	}

	private static List<BaseModel> constructCareList(String sjaCareInfoList)
			throws ZYException {
		try {
			List<BaseModel> cares = new ArrayList<BaseModel>();
			JSONArray ja = new JSONArray(sjaCareInfoList);
			for (int i = 0; i < ja.length(); i++) {
				// getJSONObject sits outside the inner try, so a non-object element fails the
				// whole call with ZYException, while a failing Care constructor only skips that
				// element.
				JSONObject jo = ja.getJSONObject(i);
				try {
					cares.add(new Care(jo));
				} catch (JSONException e) {

				}
			}
			return cares;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}

	public static List<BaseModel> GetCareRank(String orgId,
			long beginTime, long endTime) throws JSONException, BizFailure,
			ZYException {

		String jaCareRank = CareWeb.GetCareRank(orgId, beginTime, endTime);

		// A parse failure here is not wrapped and reaches the caller as JSONException.
		JSONArray jsonArray = new JSONArray(jaCareRank);
		List<BaseModel> listCareRank = new ArrayList<BaseModel>();

		for (int i = 0; i < jsonArray.length(); i++) {
			// A non-object element throws JSONException out of the method, while a failing
			// CareStudentInfo constructor only skips its element.
			JSONObject jo = jsonArray.getJSONObject(i);
			try {
				listCareRank.add(new CareStudentInfo(jo));
			} catch (JSONException e) {

			}
		}
		return listCareRank;
	}

	public static List<CareGroup> retrieveGroups(int classId, int uid)
			throws BizFailure, ZYException {
		String json = CareWeb.retrieveGroups(classId, uid);
		List<CareGroup> orgNodes = new ArrayList<CareGroup>();
		try {
			// The response must be a JSON array of groups. Otherwise the call fails with
			// ZYException.
			JSONArray jaEmps = new JSONArray(json);
			for (int i = 0; i < jaEmps.length(); i++) {
				try {
					orgNodes.add(new CareGroup(jaEmps.getJSONObject(i)));
				} catch (JSONException e) {
				}
			}
			return orgNodes;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}

	public static List<Student> getStudentsInGroup(int groupId)
			throws BizFailure, ZYException {
		String json = CareWeb.getStudentsInGroup(groupId);
		List<Student> students = new ArrayList<Student>();
		try {
			// Same pattern as retrieveGroups: a bad outer array becomes ZYException, and a bad
			// student element is skipped.
			JSONArray jaEmps = new JSONArray(json);
			for (int i = 0; i < jaEmps.length(); i++) {
				try {
					students.add(new Student(jaEmps.getJSONObject(i)));
				} catch (JSONException e) {
				}
			}
			return students;
		} catch (JSONException e) {
			throw new ZYException();
		}
	}

	public static void deleteCare(int cid, int pid, int studentid)
			throws BizFailure, ZYException {
		// Returns nothing, so failures show only as BizFailure or ZYException.
		CareWeb.deleteCare(cid, pid, studentid);
	}

}
