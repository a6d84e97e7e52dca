/*
 * Names a group and holds its list of Document objects.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

import java.util.List;

public class DocGroup extends BaseModel {

	private String mGroupName;

	private List<Document> mDocs;

	public DocGroup() {

	}

	/**
	 * Stores the given list reference itself, so later changes made through it show up in this
	 * group.
	 */
	public DocGroup(String name, List<Document> docs) {
		mGroupName = name;
		mDocs = docs;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public void setGroupName(String groupName) {
		this.mGroupName = groupName;
	}

	public List<Document> getDocs() {
		return mDocs;
	}

	public void setDocs(List<Document> docs) {
		this.mDocs = docs;
	}

}
