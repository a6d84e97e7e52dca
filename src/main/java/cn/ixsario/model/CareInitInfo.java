/*
 * Parses the combined initial payload for a care screen: lists of teacher and parent care records,
 * a list of care dates, and six score values. Each of the three top-level keys is optional and
 * handled by its own construct method, so the parts missing from the payload stay null or 0.
 * Teacher and parent entries that fail to parse are dropped one by one, while a bad date entry or
 * score block fails the whole parse.
 */
package cn.ixsario.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.util.BuildModelDebugUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关怀班级最新消息与单元信息
 */
@SuppressLint({ "UseSparseArrays", "ParcelCreator" })
public class CareInitInfo extends BaseModel implements Parcelable {
	// Declared as BaseModel but filled only with Care objects by constructCareList; both lists
	// stay null when "CareInfo" is absent.
	private List<BaseModel> careTeachers;
	private List<BaseModel> careParents;
	private List<CareDate> careDates;
	private int TeacherValue;// 老师
	private int ParentsValue;// 家长
	private int CompareValue;// 差值
	private int MaxCompareValue;// 最大差值
	private int TeacherScaleValue;// 老师比例
	private int ParentsScaleValue;// 家长比例

	public CareInitInfo() {
	}

	// The three sections are independent and can arrive in any combination; a JSONException from
	// any of them is logged with the input and rethrown.
	public CareInitInfo(JSONObject careData) throws JSONException {
		super();
		try {
			if (careData.has("CareInfo"))
				constructCareList(careData.getJSONObject("CareInfo"));
			if (careData.has("CareDate"))
				constructCareDate(careData.getJSONArray("CareDate"));
			if (careData.has("CareValue"))
				constructCareValue(careData.getJSONObject("CareValue"));
		} catch (JSONException e) {
			BuildModelDebugUtil.Debug(getClass(), careData, e);
			throw e;
		}

	}

	// Each list is created even when its key is missing, so once "CareInfo" is present both are
	// non-null and possibly empty. A Care that fails to parse is skipped, but an array element
	// that is not a JSON object still throws from getJSONObject and aborts the parse.
	private void constructCareList(JSONObject careInfo) throws JSONException {
		this.careTeachers = new ArrayList<BaseModel>();
		if (careInfo.has("CareTeacher")) {
			JSONArray ja = careInfo.getJSONArray("CareTeacher");
			int i = 0;
			while (i < ja.length()) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					this.careTeachers.add(new Care(jo));
				} catch (JSONException e) {
				}
				i++;
			}
		}
		this.careParents = new ArrayList<BaseModel>();
		if (careInfo.has("CareParents")) {
			JSONArray ja = careInfo.getJSONArray("CareParents");
			int i = 0;
			while (i < ja.length()) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					this.careParents.add(new Care(jo));
				} catch (JSONException e) {
				}
				i++;
			}
		}
	}

	// Each entry needs an integer "ctime" and a string "care_date". A bad entry throws and ends
	// the loop, leaving the earlier dates in the list.
	public void constructCareDate(JSONArray date) throws JSONException {
		this.careDates = new ArrayList<CareDate>();
		int i = 0;
		while (i < date.length()) {
			JSONObject jo = date.getJSONObject(i);
			this.careDates.add(new CareDate(jo.getInt("ctime"), jo
					.getString("care_date")));
			i++;
		}

	}

	// Same six required keys as in CareInfo; a missing key throws after the earlier fields are
	// set.
	public void constructCareValue(JSONObject careValue) throws JSONException {
		this.TeacherValue = careValue.getInt("TeacherValue");
		this.ParentsValue = careValue.getInt("ParentsValue");
		this.CompareValue = careValue.getInt("CompareValue");
		this.MaxCompareValue = careValue.getInt("MaxCompareValue");
		this.TeacherScaleValue = careValue.getInt("TeacherScaleValue");
		this.ParentsScaleValue = careValue.getInt("ParentsScaleValue");
	}

	public List<BaseModel> getCareTeachers() {
		return careTeachers;
	}

	public void setCareTeachers(List<BaseModel> careTeachers) {
		this.careTeachers = careTeachers;
	}

	public List<BaseModel> getCareParents() {
		return careParents;
	}

	public void setCareParents(List<BaseModel> careParents) {
		this.careParents = careParents;
	}

	public List<CareDate> getCareDates() {
		return careDates;
	}

	public void setCareDates(List<CareDate> careDates) {
		this.careDates = careDates;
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

	public int getMaxCompareValue() {
		return MaxCompareValue;
	}

	public void setMaxCompareValue(int maxCompareValue) {
		MaxCompareValue = maxCompareValue;
	}

	public int getTeacherScaleValue() {
		return TeacherScaleValue;
	}

	public void setTeacherScaleValue(int teacherScaleValue) {
		TeacherScaleValue = teacherScaleValue;
	}

	public int getParentsScaleValue() {
		return ParentsScaleValue;
	}

	public void setParentsScaleValue(int parentsScaleValue) {
		ParentsScaleValue = parentsScaleValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
