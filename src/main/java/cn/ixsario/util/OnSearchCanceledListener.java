/*
 * Callback interface with one method, invoked when a search is cancelled.
 */
package cn.ixsario.util;

public interface OnSearchCanceledListener {
	/**
	 * 搜索按钮退出事件
	 * 
	 */
	public void onSearchCanceled();
}
