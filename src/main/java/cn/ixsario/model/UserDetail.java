/*
 * UserDetail is a Gson-mapped holder for a user with its group and service lists; it stores and
 * returns them with no checks.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("serial")
public class UserDetail extends BaseModel {

	/**
	 * A User filled here by Gson keeps its default organization and category unresolved until the
	 * setDefault methods run.
	 */
	@SerializedName("user")
	private User mUser;

	@SerializedName("group")
	private List<Group> mGroups;

	@SerializedName("service")
	private List<Serving> mServings;

	public User getUser() {
		return mUser;
	}

	public void setUser(User user) {
		this.mUser = user;
	}

	public List<Group> getGroups() {
		return mGroups;
	}

	public void setGroups(List<Group> group) {
		this.mGroups = group;
	}

	public List<Serving> getServings() {
		return mServings;
	}

	public void setServings(List<Serving> serving) {
		this.mServings = serving;
	}

}
