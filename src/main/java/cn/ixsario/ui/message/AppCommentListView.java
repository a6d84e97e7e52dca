/*
 * A comment list view that loads pages of MyAppComment through WeiboBiz.retrieveMyAppComments and
 * uses a transparent drawable as its divider. After a successful refresh whose operateType is 1,
 * it updates the app comment count in the shared MessageCountPollThread instance. It then
 * broadcasts the count-changed action, which CommentAct's onFeedback handles by redrawing its
 * badges.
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
import cn.ixsario.model.MyAppComment;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class AppCommentListView extends BaseListView {

	public AppCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		if (operateType == 1) {
			MessageCountPollThread.getInstance().getNewMessageCount()
					.updateAppCommentCount();
			Intent i = new Intent();
			i.setAction("ixsario.action.new.message.count.changed");
			activity.sendBroadcast(i);
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.retrieveMyAppComments(0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Pages from the id of the last loaded comment. listData must not be empty here, or
		// get(size() - 1) throws.
		return WeiboBiz.retrieveMyAppComments(((MyAppComment) listData
				.get(listData.size() - 1)).getAppComment().getId());
	}
}
