/*
 * Lists the user's received post comments, loading the newest page with 0 and older pages keyed by
 * the last loaded comment's id. After a refresh of the newest comments it updates the new-comment
 * count kept by the message poll thread and broadcasts an action so other parts of the app can
 * update their counts.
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
import cn.ixsario.model.MyWeiboComment;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class WeiboCommentListView extends BaseListView {

    public WeiboCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
    }

    protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
        super.onRefreshSucceed(baseModels, operateType);

        // 1: a refresh of the newest comments
        if (operateType == 1) {
            // The count is updated before the broadcast, so receivers that read it see the new
            // value.
            MessageCountPollThread.getInstance().getNewMessageCount().updateWeiboCommentCount();
            Intent i = new Intent();
            i.setAction("ixsario.action.new.message.count.changed");
            activity.sendBroadcast(i);
        }
    }

    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return WeiboBiz.retrieveMyWeiboComments(0);
    }

    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Uses the last loaded comment's id as the paging cursor, so listData must hold at least
        // one comment when the footer loads.
        return WeiboBiz.retrieveMyWeiboComments(
                ((MyWeiboComment) listData.get(listData.size() - 1)).getComment().getCommentId());
    }
}
