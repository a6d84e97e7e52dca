/*
 * Models a company contact built from a JSONObject or field by field, compared and hashed by uid
 * alone, and passed between Android components through QuickSetParcelableUtil. unamePy holds
 * '|'-separated name forms: isMatched searches the first three parts and getCategoryString takes
 * an index letter from the second. Both the JSON constructor and getCategoryString replace a blank
 * unamePy with the name repeated three times. isMatched does not do this, so it relies on one of
 * those having run or on a setter supplying three parts.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Employee extends BaseModel implements Parcelable {
	private int uid;
	private String uname;
	private String email;
	private int sex;
	private String mobile;
	private String face;
	private int dept_id;
	private String dept_name;
	private String unamePy;
	private String strExtraAttr;
	private int companyId;
	private String userType;
	private boolean isSelected;
	/**
	 * Stays 0 from the JSON constructor when "care_count" is missing or null.
	 */
	private int CareCount;
	/**
	 * Boxed, so employees made by the other constructors hold null until setShowPhone runs.
	 */
	private Boolean showPhone; // 在企业通讯录里，是否显示手机号

	public Employee() {
		super();
	}

	/**
	 * Carries only the id, which is enough for equals and hashCode, e.g. for list lookups.
	 */
	public Employee(int id) {
		super();
		this.uid = id;
	}

	/**
	 * Every key except care_count and showphone is read with getInt or getString, so a missing key
	 * throws JSONException.
	 */
	public Employee(JSONObject jsonData) throws JSONException {
		this.uid = jsonData.getInt("id");
		this.uname = jsonData.getString("username");
		this.email = jsonData.getString("email");
		// A "sex" value whose text is "null" maps to -1 instead of reaching getInt.
		if (jsonData.getString("sex") != null
				&& !jsonData.getString("sex").equals("null"))
			this.sex = jsonData.getInt("sex");
		else
			this.sex = -1;
		this.unamePy = jsonData.getString("py");
		// Blank pinyin, including the bare separators "||", becomes the name three times, e.g.
		// "Ann" gives "Ann|Ann|Ann".
		if (this.unamePy == null || this.unamePy.equals("")
				|| this.unamePy.equals("||"))
			this.unamePy = this.uname + "|" + this.uname + "|" + this.uname;
		if (!jsonData.isNull("care_count") && jsonData.has("care_count")) {
			this.CareCount = jsonData.getInt("care_count");
		}
		this.mobile = jsonData.getString("mobile");
		this.face = jsonData.getString("face");
		this.companyId = jsonData.getInt("company_id");
		this.dept_id = jsonData.getInt("dept_id");
		this.dept_name = jsonData.getString("dept_name");
		this.strExtraAttr = jsonData.getString("extra_attr");
		this.userType = jsonData.getString("usertype");
		// A showphone value of 0 gives false and any other number gives true; an absent or null
		// value also gives true.
		if (jsonData.has("showphone") && !jsonData.isNull("showphone"))
			this.showPhone = (jsonData.getInt("showphone") == 0) ? false : true;
		else
			this.showPhone = true;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUnamePy() {
		return unamePy;
	}

	public void setUnamePy(String unamePy) {
		this.unamePy = unamePy;
	}

	public String getExtraAttr() {
		return strExtraAttr;
	}

	public void setExtraAttr(String strExtraAttr) {
		this.strExtraAttr = strExtraAttr;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setFace(String face) {
		this.face = face;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return uid;
	}

	/**
	 * @param userId
	 *            the id to set
	 */
	public void setId(int userId) {
		this.uid = userId;
	}

	/**
	 * @return the userName
	 */
	public String getName() {
		return uname;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setName(String userName) {
		this.uname = userName;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the sex
	 */
	public int getSex() {
		return sex;
	}

	/**
	 * @param sex
	 *            the sex to set
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @param mobile
	 *            the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getDeptId() {
		return this.dept_id;
	}

	public void setDeptId(int deptId) {
		this.dept_id = deptId;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getDeptName() {
		return this.dept_name;
	}

	public void setDeptName(String deptName) {
		this.dept_name = deptName;
	}

	public int getCareCount() {
		return CareCount;
	}

	public void setCareCount(int careCount) {
		CareCount = careCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written by QuickSetParcelableUtil and read back by the same utility in CREATOR,
	 * so both sides stay paired through Employee.class.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}

	/**
	 * Case-sensitive substring test; an empty key matches everyone, and key "Li" finds "li|Li|L"
	 * through the second part. unamePy must be non-null and must split into at least three parts,
	 * or the indexing throws.
	 */
	public boolean isMatched(String key) {
		String[] pys = this.unamePy.split("\\|");
		return pys[0].indexOf(key) != -1 || pys[1].indexOf(key) != -1
				|| pys[2].indexOf(key) != -1;
	}

	/**
	 * Returns the upper-cased first letter of the second pinyin part, so "li|Li|L" gives "L".
	 * Returns null when the first part is empty or "null", or when the second part is missing or
	 * empty. This call rewrites unamePy when it is blank.
	 */
	public String getCategoryString() {
		if (this.unamePy == null || this.unamePy.equals("")
				|| this.unamePy.equals("||"))
			this.unamePy = this.uname + "|" + this.uname + "|" + this.uname;
		// Logs every call at info level under the tag "py", including the name and the pinyin.
		Log.i("py", "uid = " + uid + " name = " + uname + " namePy = "
				+ unamePy);
		String[] listCategory = unamePy.split("\\|");
		if (listCategory == null
				|| (listCategory.length < 2 || listCategory[0].equals("null") || listCategory[0].length() == 0
						|| listCategory[1].length() == 0))
			return null;
		String firstLetter = unamePy.split("\\|")[1].substring(0, 1)
				.toUpperCase();
		return firstLetter;
	}

	/**
	 * Only uid counts, matching hashCode, so two objects with the same id but different names or
	 * selection states are equal in sets and in indexOf.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof Employee) {
			Employee e = (Employee) o;
			if (e.uid == this.uid) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return this.uid;
	}

	@Override
	public String toString() {
		// Returns the display name, which is null for objects made without one.
		return this.uname;
	}

	public String getUserface() {
		return face;
	}

	public static final Parcelable.Creator<Employee> CREATOR = new Parcelable.Creator<Employee>() {
		@Override
		public Employee createFromParcel(Parcel source) {
			return (Employee) QuickSetParcelableUtil
					.read(source, Employee.class);
		}

		@Override
		public Employee[] newArray(int size) {
			return new Employee[size];
		}

	};

	public Boolean getShowPhone() {
		return showPhone;
	}

	public void setShowPhone(Boolean showPhone) {
		this.showPhone = showPhone;
	}
}
