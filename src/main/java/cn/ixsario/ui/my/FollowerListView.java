/*
 * Pages through the followers of uid via FriendsBiz: a fresh load starts from cursor 0, while a
 * footer load passes the id of the last FollowerUser already held in listData.
 */
package cn.ixsario.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.api.biz.FriendsBiz;
import cn.ixsario.model.FollowerUser;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

/**
 * 关注我的人
 * 
 */
public class FollowerListView extends BaseListView {
	/**
	 * Stays 0 until setUid assigns the user whose followers are listed.
	 */
	private int uid;

	public FollowerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return FriendsBiz.retrieveFollowers(uid, 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Assumes listData is non-empty and holds FollowerUser items.
		return FriendsBiz.retrieveFollowers(uid, ((FollowerUser) listData.get(listData.size() - 1)).getId());
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
