/*
 * Supplies the rows for a list of weibos in one topic of one group, fetching each page through
 * GroupBiz with the topic and group id set by the hosting screen.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class TopicGroupWeiboListView extends BaseListView {

	private String topic;
	private int groupId;
	
	public TopicGroupWeiboListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return GroupBiz.retrieveWeibosOfTopic(topic, groupId, 0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Pages on from the weibo id of the last item already in listData, where a fresh load
		// passes 0; the cast expects every entry to be a Weibo.
		return GroupBiz.retrieveWeibosOfTopic(topic, groupId, ((Weibo)listData.get(listData.size() - 1)).getWeiboId());
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}
