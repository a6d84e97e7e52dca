/*
 * Represents one row in a member list: either a category header carrying only a name, or an entry
 * wrapping an Employee. The constructor used decides which kind it is, since the String form sets
 * isCategory and the Employee form leaves it false. Items are compared by header name or by
 * employee id, and they cross Android component boundaries through QuickSetParcelableUtil.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;

public class MemberItem implements Parcelable {
	private Employee employee;
	private boolean isCategory;
	private String categoryName;
	private boolean isSelected = false;

	public MemberItem() {
		super();
	}

	public MemberItem(Employee employee) {
		super();
		this.employee = employee;
	}

	public MemberItem(String categoryName) {
		super();
		this.categoryName = categoryName;
		this.isCategory = true;
	}

	public boolean isCategory() {
		return isCategory;
	}

	public void setCategory(boolean isCategory) {
		this.isCategory = isCategory;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}

	public static final Parcelable.Creator<MemberItem> CREATOR = new Parcelable.Creator<MemberItem>() {
		@Override
		public MemberItem createFromParcel(Parcel source) {
			return (MemberItem) QuickSetParcelableUtil
					.read(source, MemberItem.class);
		}

		@Override
		public MemberItem[] newArray(int size) {
			return new MemberItem[size];
		}
	};
	
	/**
	 * Headers equal headers with the same name, and employee rows equal rows whose Employee has
	 * the same uid; a header never equals an employee row. categoryName must be non-null on
	 * headers and employee non-null on rows, or the comparison throws NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof MemberItem) {
			MemberItem m = (MemberItem) o;
			if (isCategory && m.isCategory) {
				result = this.getCategoryName().equals(m.getCategoryName());
			} else if (!isCategory && !m.isCategory) {
				result = this.getEmployee().equals(m.getEmployee());
			}
		}
		return result;
	}
}
