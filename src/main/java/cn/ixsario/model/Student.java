/*
 * Holds a person record parsed from a JSON object, with a "|"-separated name string used for
 * search and grouping, and carries it through Android parcels. The JSON constructor reads each key
 * only if it is present, except "sex", which it always reads. isMatched and getCategoryString both
 * split unamePy on "|", and getCategoryString repairs it first. Equality and hash code depend only
 * on uid, so list lookups match records by id alone.
 */
package cn.ixsario.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Student extends BaseModel implements Parcelable {
	private int uid;
	private String uname;
	private String unamePy;
	private String face;
	private String email;
	/**
	 * Holds -1 when the JSON sex is null; otherwise it is the raw integer from the "sex" key.
	 */
	private int sex;
	private String mobile;
	private int dept_id;
	private String dept_name;
	private int companyId;
	private String userType;
	private String strExtraAttr;
	/**
	 * Never read from JSON; it is set only through setSelected and is not part of equality.
	 */
	private boolean isSelected;

	public Student() {
	}

	public Student(int uid) {
		this.uid = uid;
	}

	public Student(JSONObject jsonData) throws JSONException {
		if (jsonData.has("studid"))
			this.uid = jsonData.getInt("studid");
		if (jsonData.has("username"))
			this.uname = jsonData.getString("username");
		if (jsonData.has("email"))
			this.email = jsonData.getString("email");
		// An absent "sex" key makes getString throw, and that exception leaves the constructor; a
		// JSON null reads back as the text "null" and becomes -1.
		if (jsonData.getString("sex") == null
				|| jsonData.getString("sex").equals("null"))
			this.sex = -1;
		else
			this.sex = jsonData.getInt("sex");

		if (jsonData.has("py")) {
			this.unamePy = jsonData.getString("py");
			// An empty or "||" value is replaced by the name three times, so uname "Li" gives
			// "Li|Li|Li"; when "py" is absent, unamePy stays null.
			if (unamePy == null || unamePy.equals("") || unamePy.equals("||"))
				unamePy = this.uname + "|" + this.uname + "|" + this.uname;
		}
		if (jsonData.has("mobile"))
			this.mobile = jsonData.getString("mobile");
		if (jsonData.has("face"))
			this.face = jsonData.getString("face");
		if (jsonData.has("company_id"))
			this.companyId = jsonData.getInt("company_id");
		if (jsonData.has("dept_id"))
			this.dept_id = jsonData.getInt("dept_id");
		if (jsonData.has("dept_name"))
			this.dept_name = jsonData.getString("dept_name");
		if (jsonData.has("extra_attr"))
			this.strExtraAttr = jsonData.getString("extra_attr");
		if (jsonData.has("usertype"))
			this.userType = jsonData.getString("usertype");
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

	public String getUserface() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public int getId() {
		return uid;
	}

	public void setId(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return uname;
	}

	public void setName(String uname) {
		this.uname = uname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getDeptId() {
		return dept_id;
	}

	public void setDeptId(int dept_id) {
		this.dept_id = dept_id;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getDeptName() {
		return dept_name;
	}

	public void setDeptName(String deptName) {
		this.dept_name = deptName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}

	public static final Parcelable.Creator<Student> CREATOR = new Parcelable.Creator<Student>() {

		@Override
		public Student createFromParcel(Parcel source) {
			Student stu = (Student) QuickSetParcelableUtil.read(source,
					Student.class);
			return stu;
		}

		@Override
		public Student[] newArray(int size) {
			return new Student[size];
		}

	};

	/**
	 * Returns true when key is a substring of any of the first three "|"-separated parts; for
	 * example, "zhang|zs|zhangsan" with key "zs" matches through the second part.
	 */
	public boolean isMatched(String key) {
		String[] pys = unamePy.split("\\|");
		return pys[0].indexOf(key) != -1 || pys[1].indexOf(key) != -1
				|| pys[2].indexOf(key) != -1;
	}

	/**
	 * This repairs unamePy in place, the same way as the constructor, before using it. It returns
	 * the first character of the second part in upper case, e.g. "x|bcd|y" gives "B". It returns
	 * null when the first part is the literal "null", or when the second part is missing or empty.
	 */
	@SuppressLint("DefaultLocale")
	public String getCategoryString() {
		if (unamePy == null || unamePy.equals("") || unamePy.equals("||"))
			unamePy = this.uname + "|" + this.uname + "|" + this.uname;
		Log.i("py", "uid = " + uid + " name = " + uname + " namePy = "
				+ unamePy);
		// String.split drops trailing empty strings, so "a||" yields one element and the method
		// returns null. A null uname in the repair above gives "null|null|null", whose first part
		// also forces null.
		String[] listCategory = unamePy.split("\\|");
		return listCategory == null || listCategory.length < 2
				|| listCategory[0].equals("null") || listCategory[1].length() == 0 ? null : unamePy
				.split("\\|")[1].substring(0, 1).toUpperCase();
	}
	
	@Override
	public boolean equals(Object o) {
		// Two records with the same uid are equal even if every other field differs, which is
		// consistent with hashCode below.
		boolean ret = false;
		if (o instanceof Student) {
			Student compared = (Student) o;
			if (compared.uid == uid) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public int hashCode() {
		return uid;
	}
	
	@Override
	public String toString() {
		// Returns uname, which may be null when the JSON had no "username".
		return uname;
	}
}
