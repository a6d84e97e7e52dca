/*
 * Wraps one Care record together with six optional teacher and parent score values that the server
 * sends under "CareValue". The Care is parsed from the same JSON object, and the scores are filled
 * in afterwards only when that key is present. Parceling writes and reads the whole object through
 * QuickSetParcelableUtil.
 */
package cn.ixsario.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.util.BuildModelDebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关怀发送最新消息与单元信息
 */
@SuppressLint({ "UseSparseArrays", "ParcelCreator" })
public class CareInfo extends BaseModel implements Parcelable {
	private Care care;
	// Kept separately from the cacheId of the wrapped Care; nothing here keeps the two in step.
	private int cacheId;
	private int TeacherValue;// 老师
	private int ParentsValue;// 家长
	private int CompareValue;// 差值
	private int MaxCompareValue;// 最大差值
	private int TeacherScaleValue;// 老师比例
	private int ParentsScaleValue;// 家长比例

	public CareInfo() {
	}

	// Any parse failure, including one raised inside the Care constructor, is logged with the
	// offending JSON and then rethrown. When "CareValue" is absent, all six scores stay at 0.
	public CareInfo(JSONObject careData) throws JSONException {
		super();
		try {
			this.care = new Care(careData);
			if (careData.has("CareValue"))
				constructCareValue(careData.getJSONObject("CareValue"));
		} catch (JSONException e) {
			BuildModelDebugUtil.Debug(getClass(), careData, e);
			throw e;
		}

	}

	// All six keys are required. They are read in order, so a missing key throws after the earlier
	// fields have already been overwritten, which leaves the object partly updated.
	public void constructCareValue(JSONObject careValue) throws JSONException {
		this.TeacherValue = careValue.getInt("TeacherValue");
		this.ParentsValue = careValue.getInt("ParentsValue");
		this.CompareValue = careValue.getInt("CompareValue");
		this.MaxCompareValue = careValue.getInt("MaxCompareValue");
		this.TeacherScaleValue = careValue.getInt("TeacherScaleValue");
		this.ParentsScaleValue = careValue.getInt("ParentsScaleValue");
	}

	/**
	 * 临时缓存Id
	 */
	public int getCacheId() {
		return cacheId;
	}

	/**
	 * 临时缓存Id
	 */
	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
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

	public Care getCare() {
		return care;
	}

	public void setCare(Care care) {
		this.care = care;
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
		QuickSetParcelableUtil.write(dest, this);
	}

	public static final Parcelable.Creator<CareInfo> CREATOR = new Parcelable.Creator<CareInfo>() {
		public CareInfo createFromParcel(Parcel in) {
			CareInfo weibo = (CareInfo) QuickSetParcelableUtil.read(in, CareInfo.class);
			return weibo;
		}

		public CareInfo[] newArray(int size) {
			return new CareInfo[size];
		}
	};
}
