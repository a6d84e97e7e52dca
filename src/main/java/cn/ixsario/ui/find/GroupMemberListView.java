/*
 * A list of the members of the group given through setGroup, loaded through
 * GroupBiz.retrieveGroupMembers. doRefreshNew starts at cursor 0, and doRefreshFooter uses the
 * user id of the last loaded member as the cursor. Both methods read the group, so setGroup has to
 * be called before any refresh. Load-more is reported as disabled.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.model.Group;
import cn.ixsario.model.GroupMember;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class GroupMemberListView extends BaseListView {
	private Group group;

	public GroupMemberListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isSupplyLoadMoreEnable() {
		// Returning false turns off the load-more option that BaseListView checks.
		return false;
	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return GroupBiz.retrieveGroupMembers(group.getId(), 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The cursor is a member's user id, unlike GroupListView, which uses a group id.
		return GroupBiz.retrieveGroupMembers(group.getId(), ((GroupMember) listData.get(listData.size() - 1)).getUserId());
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}
	
}
