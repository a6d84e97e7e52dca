/*
 * Loads one group's posts page by page for the list through GroupBiz; setGroup must be called
 * before any refresh, because both loads read the group id.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.model.Group;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

/**
 * 微博列表
 */
public class GroupMsgListView extends BaseListView{
	
	private Group group;

	public GroupMsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}


	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// A cursor of 0 requests the newest page.
		return GroupBiz.retrieveGroupWeibos(group.getId(), 0);
	}


	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The footer load passes the last loaded post's id as the cursor, so listData must be
		// non-empty and hold Weibo items.
		return GroupBiz.retrieveGroupWeibos(group.getId(), ((Weibo)listData.get(listData.size()-1)).getWeiboId());
	}


	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}


	
}
