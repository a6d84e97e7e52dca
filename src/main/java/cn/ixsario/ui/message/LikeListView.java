/*
 * Pages liked-weibo records from WeiboBiz.retrieveLikedWeibos into a BaseListView with transparent
 * dividers. A fresh load passes 0, a footer load passes the id of the last loaded item, and a
 * successful refresh with operateType 1 also updates the like count in the polling thread and
 * broadcasts a count-changed action.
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
import cn.ixsario.model.LikedWeibo;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

/**
 * 点赞列表
 */
public class LikeListView extends BaseListView {
	public LikeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		if (operateType == 1) {
			MessageCountPollThread.getInstance().getNewMessageCount().updateLikeCount();
			activity.sendBroadcast(new Intent("ixsario.action.new.message.count.changed"));
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.retrieveLikedWeibos(0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Expects listData to be non-empty and to hold LikedWeibo entries; the last item's id is
		// the cursor for the next page.
		return WeiboBiz.retrieveLikedWeibos(((LikedWeibo) listData.get(listData.size() - 1)).getId());
	}
}
