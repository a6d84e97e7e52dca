/*
 * A list of groups tied to the current user, loaded through GroupBiz.retrieveGroups. doRefreshNew
 * asks for the first page with cursor 0, and doRefreshFooter passes the id of the last loaded
 * Group as the cursor. The user id is read once in the constructor, from the application session.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.model.Group;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class GroupListView extends BaseListView {

	private int userId;
	
	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return GroupBiz.retrieveGroups(userId, true, 0, "");
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		return GroupBiz.retrieveGroups(userId, true, ((Group)listData.get(listData.size() - 1)).getId(), "");
	}
	
	public GroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		userId = ((App) activity.getApplication()).getAppSession().getCurrentUser().getId();
		// A transparent drawable as the divider removes the visible line between rows.
		this.setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

}
