/*
 * Holds the first, second, third and the caller's own ranking entries, each parsed from an
 * optional key of the same name. A missing key leaves that entry null, so callers have to check
 * each one before use. Parse errors inside an entry are logged here and rethrown.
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
 * 关怀排名信息
 */
@SuppressLint({ "UseSparseArrays", "ParcelCreator" })
public class CareRank extends BaseModel implements Parcelable {
	// Each of these four stays null when its JSON key is absent.
	private CareStudentInfo firstCareStudentInfo;
	private CareStudentInfo secondCareStudentInfo;
	private CareStudentInfo thirdCareStudentInfo;
	private CareStudentInfo selfCareStudentInfo;

	public CareRank() {
	}

	// A key that is present but does not hold a JSON object, or whose nested parse fails, throws;
	// this catch logs the whole ranking object before rethrowing.
	public CareRank(JSONObject careData) throws JSONException {
		super();
		try {
			if (careData.has("First"))
				this.setFirstCareStudentInfo(new CareStudentInfo(careData
						.getJSONObject("First")));
			if (careData.has("Second"))
				this.setSecondCareStudentInfo(new CareStudentInfo(careData
						.getJSONObject("Second")));
			if (careData.has("Third"))
				this.setThirdCareStudentInfo(new CareStudentInfo(careData
						.getJSONObject("Third")));
			if (careData.has("Self"))
				this.setSelfCareStudentInfo(new CareStudentInfo(careData
						.getJSONObject("Self")));

		} catch (JSONException e) {
			BuildModelDebugUtil.Debug(getClass(), careData, e);
			throw e;
		}

	}

	public CareStudentInfo getFirstCareStudentInfo() {
		return firstCareStudentInfo;
	}

	public void setFirstCareStudentInfo(CareStudentInfo firstCareStudentInfo) {
		this.firstCareStudentInfo = firstCareStudentInfo;
	}

	public CareStudentInfo getSecondCareStudentInfo() {
		return secondCareStudentInfo;
	}

	public void setSecondCareStudentInfo(CareStudentInfo secondCareStudentInfo) {
		this.secondCareStudentInfo = secondCareStudentInfo;
	}

	public CareStudentInfo getThirdCareStudentInfo() {
		return thirdCareStudentInfo;
	}

	public void setThirdCareStudentInfo(CareStudentInfo thirdCareStudentInfo) {
		this.thirdCareStudentInfo = thirdCareStudentInfo;
	}

	public CareStudentInfo getSelfCareStudentInfo() {
		return selfCareStudentInfo;
	}

	public void setSelfCareStudentInfo(CareStudentInfo selfCareStudentInfo) {
		this.selfCareStudentInfo = selfCareStudentInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
