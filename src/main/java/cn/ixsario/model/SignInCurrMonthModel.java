/*
 * Holds the month being viewed and the work-number code of the person whose sign-ins are shown.
 * The copy constructor copies both fields one by one, and QuickSetParcelableUtil writes them to a
 * Parcel.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

public class SignInCurrMonthModel extends BaseModel implements Parcelable {
	
	/**
	 * 当前月份
	 */
	private int mCurrMonth;
	
	/**
	 * 签到个人的工号
	 */
	private String mSignInUserCode;
	
	public SignInCurrMonthModel() {
	}
	
	/**
	 * The fields are an int and an immutable String, so the copy shares nothing changeable with
	 * its source.
	 */
	public SignInCurrMonthModel(SignInCurrMonthModel signInModel) {
		mCurrMonth = signInModel.getCurrMonth();
		mSignInUserCode = signInModel.getSignInUserCode();
	}
	
	public SignInCurrMonthModel(int currMonth, String signInUserCode) {
		mCurrMonth = currMonth;
		mSignInUserCode = signInUserCode;
	}
	
	public int getCurrMonth() {
		return mCurrMonth;
	}
	
	public void setCurrMonth(int currMonth) {
		this.mCurrMonth = currMonth;
	}
	
	public String getSignInUserCode() {
		return mSignInUserCode;
	}
	
	public void setSignInUserCode(String signInUserCode) {
		this.mSignInUserCode = signInUserCode;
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
