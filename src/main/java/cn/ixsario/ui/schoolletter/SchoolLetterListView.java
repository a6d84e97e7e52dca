/*
 * List view of school weibos for the current user's default school, fetched through WeiboBiz.
 * Refreshing the newest items downloads them and overwrites the local cache that
 * SchoolLetterFragment reads on startup. Footer loading asks for the items after the last weibo
 * shown. A successful refresh with operType 1 also updates the poll thread's school-letter count
 * and broadcasts that the message count changed.
 */
package cn.ixsario.ui.schoolletter;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.local.data.WeiboSqlHelper;
import cn.ixsario.model.Weibo;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

public class SchoolLetterListView extends BaseListView {

	public SchoolLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A transparent drawable as divider leaves no visible line between rows.
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	

	@Override
	protected void onRefreshSucceed(List<BaseModel> result, int operType) {
		super.onRefreshSucceed(result, operType);
		// Only operType 1 touches the message count; other refresh types get just the base
		// handling.
		if (operType == 1) {
			
			MessageCountPollThread pollThread = MessageCountPollThread
					.getInstance(getContext(), 30000);
			pollThread.getNewMessageCount().updateSchoolLetterCount();
			activity.sendBroadcast(new Intent("ixsario.action.new.message.count.changed"));
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		List<BaseModel> withoutCares = WeiboBiz.retrieveWeibos(App.getCurrentUser()
				.getDefaultOrganization().getSchoolId(), -1);
		// The cache is overwritten with the same school ID and -1 key the fragment reads, so the
		// next startup shows this result.
		WeiboSqlHelper.getInstance(activity).updateWeiboCache(
				App.getCurrentUser().getDefaultOrganization().getSchoolId(), -1, withoutCares);
		return withoutCares;

	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// With an empty list there is no last ID to page from, so an empty list is returned
		// without a server call; otherwise the last item is cast to Weibo, so every item must be
		// one.
		int listSize = listData.size();
		// 取得本屏最后一个记录的ID
		return listSize > 0 ? WeiboBiz.retrieveWeibos(App.getCurrentUser().getDefaultOrganization().getSchoolId(), ((Weibo) listData.get(listSize - 1)).getWeiboId(), -1) : new ArrayList<BaseModel>();
	}
	
	public void cancelRefreshTask() {
		// The null check covers the case where no refresh has been started yet.
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
	}

}
