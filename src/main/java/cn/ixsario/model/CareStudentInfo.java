/*
 * Holds one student's ranking figures: teacher, parent and difference values plus the student's
 * id, name and avatar. Every key is optional, so a missing one leaves its field at 0 or null.
 */
package cn.ixsario.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.util.BuildModelDebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关怀排名学生信息
 */
@SuppressLint({ "UseSparseArrays", "ParcelCreator" })
public class CareStudentInfo extends BaseModel implements Parcelable {
	private int TeacherValue;// 老师
	private int ParentsValue;// 家长
	private int CompareValue;// 差值
	private int StudentId;
	private String StudentName;
	private String StudentFace;

	public CareStudentInfo() {
	}

	// Keys are checked with has() first, but a key that is present with the wrong type still
	// throws from getInt or getString; the exception is logged with the input and rethrown.
	public CareStudentInfo(JSONObject careData) throws JSONException {
		super();
		try {
			if (careData.has("TeacherValue"))
				this.setTeacherValue(careData.getInt("TeacherValue"));
			if (careData.has("ParentsValue"))
				this.setParentsValue(careData.getInt("ParentsValue"));
			if (careData.has("CompareValue"))
				this.setCompareValue(careData.getInt("CompareValue"));
			if (careData.has("StudentId"))// 学生ID
				this.setStudentId(careData.getInt("StudentId"));
			if (careData.has("StudentName"))// 学生姓名
				this.setStudentName(careData.getString("StudentName"));
			if (careData.has("StudentFace"))// 头像
				this.setStudentFace(careData.getString("StudentFace"));
		} catch (JSONException e) {
			BuildModelDebugUtil.Debug(getClass(), careData, e);
			throw e;
		}

	}

	public int getTeacherValue() {
		return TeacherValue;
	}

	public void setTeacherValue(int teacherValue) {
		TeacherValue = teacherValue;
	}

	public int getParentsValue() {
		return ParentsValue;
	}

	public void setParentsValue(int parentsValue) {
		ParentsValue = parentsValue;
	}

	public int getCompareValue() {
		return CompareValue;
	}

	public void setCompareValue(int compareValue) {
		CompareValue = compareValue;
	}

	public int getStudentId() {
		return StudentId;
	}

	public void setStudentId(int studentId) {
		StudentId = studentId;
	}

	public String getStudentName() {
		return StudentName;
	}

	public void setStudentName(String studentName) {
		StudentName = studentName;
	}

	public String getStudentFace() {
		return StudentFace;
	}

	public void setStudentFace(String studentFace) {
		StudentFace = studentFace;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
