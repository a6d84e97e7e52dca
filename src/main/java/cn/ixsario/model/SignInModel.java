/*
 * Records one sign-in: its status code, time text, timestamp and the signer's work-number code. It
 * can be built from a server JSONObject, copied, or filled by Gson. Equality and hashing both rest
 * on the time text and user code together, and getSignInStatusName turns the status code into its
 * display label.
 */
package cn.ixsario.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class SignInModel extends BaseModel implements Parcelable {
	
	/**
	 * 签到状态
	 */
	@SerializedName("signinstatus")
	private int mSignInStatus;
	
	/**
	 * 签到时间
	 */
	@SerializedName("signintime")
	private String mSignInTime;
	
	/**
	 * 时间戳
	 */
	@SerializedName("timestamp")
	private int mSignInTimestamp;
	
	/**
	 * 签到个人的工号
	 */
	private String mSignInUserCode;
	
	public SignInModel() {
	}
	
	public SignInModel(SignInModel signInModel) {
		mSignInStatus = signInModel.getSignInStatus();
		mSignInTime = signInModel.getSignInTime();
		mSignInUserCode = signInModel.getSignInUserCode();
		mSignInTimestamp = signInModel.getSignInTimestamp();
	}
	
	public SignInModel(int signInStatus, String signInTime, String signInUserCode, int timestamp) {
		mSignInStatus = signInStatus;
		mSignInTime = signInTime;
		mSignInUserCode = signInUserCode;
		mSignInTimestamp = timestamp;
	}
	
	/**
	 * Only keys that are present get applied, so a missing key leaves 0 or null. The user code is
	 * never read from JSON and stays null until set, and a present key with a non-numeric value
	 * still throws from getInt.
	 */
	public SignInModel(JSONObject signInModelJson) throws JSONException {
		try {
			if(signInModelJson.has("signinstatus")) {
				setSignInStatus(signInModelJson.getInt("signinstatus"));
			}
			if(signInModelJson.has("signintime")) {
				setSignInTime(signInModelJson.getString("signintime"));
			}
			if(signInModelJson.has("timestamp")) {
				setSignInTimestamp(signInModelJson.getInt("timestamp"));
			}
		} catch (JSONException e) {
			throw e;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o == null || !(o instanceof SignInModel)) {
			return result;
		}
		
		SignInModel model = (SignInModel)o;
		// TextUtils.equals treats two nulls as equal. Status and timestamp are ignored, so records
		// with the same time and user but a different status match.
		if(TextUtils.equals(model.mSignInTime, this.mSignInTime) && TextUtils.equals(model.mSignInUserCode, this.mSignInUserCode)) {
			result = true;
		}

		return result;
	}
	
	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal records hash alike. With both null the
		// result is 0, and with only the time null it is the user code's hash.
		int result = mSignInTime == null ? 0 : mSignInTime.hashCode();
		result = 31 * result + (mSignInUserCode == null ? 0 : mSignInUserCode.hashCode());
		return result;
	}
	
	public int getSignInStatus() {
		return mSignInStatus;
	}
	
	public String getSignInStatusName() {
		String signInStatusName = "";
		// 1 gives the signed-in label, 2 the not-signed-in label, and any other code an empty
		// string.
		switch (mSignInStatus) {
		case 1:
			signInStatusName = "已签到";
			break;
		case 2:
			signInStatusName = "未签到";
			break;
		default:
			break;
		}
		
		return signInStatusName;
	}
	
	public void setSignInStatus(int signInStatus) {
		this.mSignInStatus = signInStatus;
	}
	
	public String getSignInTime() {
		return mSignInTime;
	}
	
	public void setSignInTime(String signInTime) {
		this.mSignInTime = signInTime;
	}
	
	public String getSignInUserCode() {
		return mSignInUserCode;
	}
	
	public void setSignInUserCode(String signInUserCode) {
		this.mSignInUserCode = signInUserCode;
	}
	
	public int getSignInTimestamp() {
		return mSignInTimestamp;
	}
	
	public void setSignInTimestamp(int signInTimeStamp) {
		this.mSignInTimestamp = signInTimeStamp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}
}
