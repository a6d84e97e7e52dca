/*
 * A mention list view that loads pages of Weibo through WeiboBiz.retrieveMentions and uses a
 * transparent drawable as its divider. After a successful refresh whose operateType is 1, it
 * updates the mention count in the shared MessageCountPollThread instance and broadcasts the
 * count-changed action.
 */
package cn.ixsario.ui.message;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.model.Weibo;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class AtMeListView extends BaseListView {

	public AtMeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		if (operateType == 1) {
			MessageCountPollThread.getInstance().getNewMessageCount()
					.updateAtMeCount();
			activity.sendBroadcast(new Intent(
					"ixsario.action.new.message.count.changed"));
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.retrieveMentions(0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The paging key is the weiboId of the last loaded Weibo. listData must not be empty here,
		// or get(size() - 1) throws.
		return WeiboBiz.retrieveMentions(((Weibo) listData
				.get(listData.size() - 1)).getWeiboId());
	}
}
