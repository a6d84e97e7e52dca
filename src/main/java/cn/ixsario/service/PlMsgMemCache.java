/*
 * Model holding a letter list id and whether that list is being fetched; equality and hash use
 * only the list id, so collections treat entries for one list as equal regardless of fetching
 * state.
 */
package cn.ixsario.service;

import cn.jalvodor.model.BaseModel;

public class PlMsgMemCache extends BaseModel {

	private int listId;
	private boolean isFetching;

	public PlMsgMemCache(int listId) {
		super();
		this.listId = listId;
		this.isFetching = false;
	}

	public PlMsgMemCache(int listId, boolean isFetching) {
		super();
		this.listId = listId;
		this.isFetching = isFetching;
	}

	public int getListId() {
		return listId;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public boolean isFetching() {
		return isFetching;
	}

	public void setFetching(boolean isFetching) {
		this.isFetching = isFetching;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PlMsgMemCache && ((PlMsgMemCache) o).listId == listId;
	}

	@Override
	public int hashCode() {
		return listId;
	}

}
