/*
 * Loads the posts of one topic in one organization page by page through WeiboBiz. setTopic and
 * setOrgID must be called before the first load.
 */
package cn.ixsario.ui.home;

import android.content.Context;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class TopicWeiboListView extends BaseListView {
	private String topic;
	private int orgID;

	public TopicWeiboListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.retrieveWeibosOfTopic(orgID, topic);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The weiboId of the last loaded item is the paging cursor, so listData must be non-empty
		// and hold Weibo objects when the footer loads.
		return WeiboBiz.retrieveWeibosOfTopic(orgID, topic, ((Weibo) listData.get(listData.size() - 1)).getWeiboId());
	}

	public void setTopic(final String topic) {
		this.topic = topic;
	}

	public void setOrgID(final int orgID) {
		this.orgID = orgID;
	}
}
