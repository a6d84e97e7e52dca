/*
 * Lists notices fetched through WeiboBiz in the base list view. After a refresh whose flag equals
 * 1, it resyncs the common-group and follow counters in the poll thread's shared message count and
 * broadcasts the count-changed action so receivers can update.
 */
package cn.ixsario.ui.message;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.model.NewMessageCount;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

/** 通知列表 */
public class NotificationListView extends BaseListView {

	public NotificationListView(Context activity, AttributeSet attrs) {
		super(activity, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> data, int pullDownOrRefresh) {
		// Base handling runs first, so the list is updated before the counters are resynced; other
		// flag values leave the counts untouched.
		super.onRefreshSucceed(data, pullDownOrRefresh);
		// 刷新后更新未读消息计数并广播
		if (pullDownOrRefresh == 1) {
			NewMessageCount newMessageCount = MessageCountPollThread.getInstance().getNewMessageCount();
			newMessageCount.updateCommonGroupMsgCount();
			newMessageCount.updateFollowMsgCount();
			activity.sendBroadcast(new Intent("ixsario.action.new.message.count.changed"));
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		List<BaseModel> dataList = WeiboBiz.retrieveNotices();
		return dataList;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Footer loads supply no list; notices come only from doRefreshNew.
		return null;
	}

}
