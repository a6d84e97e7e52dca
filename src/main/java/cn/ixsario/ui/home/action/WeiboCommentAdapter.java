/*
 * Shows the comments on a weibo and drives replying to them and deleting them. getView binds each
 * row and stores the comment as a tag on the row, the avatar and the reply icon; three listeners
 * shared by all rows read those tags back. Tapping the current user's own comment opens a
 * reply/delete dialog, while any other comment goes straight to the reply screen. A delete runs a
 * background request. On success it removes the row, lowers the weibo's comment count, saves the
 * weibo locally and broadcasts it. The weibo must be set through setWeibo before replies or
 * deletes.
 */
package cn.ixsario.ui.home.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.data.WeiboSqlHelper;
import cn.ixsario.model.Comment;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.ui.home.CreateWeiboAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.WeiboMoreOperationUtil;
import cn.ixsario.util.ui.WeiboContentUtil;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

/**
 * 评论适配器
 */
public class WeiboCommentAdapter extends WeiboActionContentAdapter
{
    public WeiboCommentAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    /**
     * Holds only the latest delete task, since each delete replaces it with a new one.
     */
    private BizDataAsyncTask<Void> deleteCommentTask;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh = null;
        // Inflation and view lookup happen only when no row is being recycled; a recycled row
        // brings its holder under the holder key.
        if (convertView == null)
        {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.comment_list_item, null);
            vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tvContent = (TextView) convertView.findViewById(R.id.tv_comment_content);
            vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            vh.ivReply = (ImageView) convertView.findViewById(R.id.iv_reply_comment);
            convertView.setTag(R.string.convertview_viewholder_tag, vh);
        }
        else
        {
            vh = (ViewHolder) convertView.getTag(R.string.convertview_viewholder_tag);
        }
        // List items are cast to Comment, so only comments may sit in the list.
        Comment comment = (Comment) baseModelList.get(position);
        ImageHolder.setAvatar(vh.ivAvatar, comment.getUserface());
        // Reset on each bind so the shared avatar listener sees the comment now shown in this
        // possibly recycled row.
        vh.ivAvatar.setTag(comment);
        vh.ivAvatar.setOnClickListener(avatarClickListener);
        vh.tvName.setText(comment.getUname());
        WeiboContentUtil.setCommentContent(context, comment, vh.tvContent);
        vh.tvContent.setOnLongClickListener(new View.OnLongClickListener()
        {

            @Override
            public boolean onLongClick(View v)
            {
                // 复制弹出的对话框
                Comment comment = (Comment) v.getTag(R.string.sending_weibo);
                WeiboMoreOperationUtil.copyDialog(context, comment.getContent());
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        vh.tvTime.setText(DatetimeUtil.convertDateTime(comment.getTimestamp()));

        // 回复评论图标的显示和事件
        if (comment.getUid() == App.getCurrentUser().getId())
        {
            // Own comments hide the reply icon; they are replied to or deleted through the row tap
            // dialog instead.
            vh.ivReply.setVisibility(View.GONE);
        }
        else
        {
            // Visibility, tag and listener are set in this branch as well, because a recycled row
            // may still carry the state of its previous comment.
            vh.ivReply.setVisibility(View.VISIBLE);
            vh.ivReply.setTag(comment);
            vh.ivReply.setOnClickListener(replyCommentListener);
        }
        convertView.setTag(R.string.convertview_clicklistener_tag, comment);
        convertView.setOnClickListener(convertViewListener);
        return convertView;
    }

    private class ViewHolder
    {
        ImageView ivAvatar;
        TextView  tvName;
        TextView  tvContent;
        TextView  tvTime;
        ImageView ivReply;
    }

    /**
     * Shared by every row; it takes the comment from the row's click-listener tag set in getView.
     */
    private View.OnClickListener convertViewListener = new View.OnClickListener()
                                                {

                                                    @Override
                                                    public void onClick(View view)
                                                    {
                                                        final Comment currComment = (Comment) view
                                                                .getTag(R.string.convertview_clicklistener_tag);
                                                        // A comment with a negative id ignores the tap
                                                        // entirely.
                                                        if (currComment.getCommentId() >= 0)
                                                        {
                                                            // For the current user's own comment this opens the
                                                            // dialog that offers reply and delete; for anyone
                                                            // else's comment it opens the reply screen directly.
                                                            if (currComment.getUid() == App.getCurrentUser().getId())
                                                            {
                                                                showCommentOperationDialog(currComment);
                                                            }
                                                            else
                                                            {
                                                                replyComment(currComment);
                                                            }
                                                        }
                                                    }

                                                };

    /** 点击回复评论图标的监听 */
    private View.OnClickListener replyCommentListener = new View.OnClickListener()
                                                 {

                                                     @Override
                                                     public void onClick(View v)
                                                     {
                                                         Comment currComment = (Comment) v.getTag();
                                                         // Applies the same non-negative id check as the row
                                                         // tap before the reply screen opens.
                                                         if (currComment.getCommentId() >= 0)
                                                         {
                                                             replyComment(currComment);
                                                         }
                                                     }

                                                 };

    private View.OnClickListener avatarClickListener = new View.OnClickListener()
                                                {

                                                    @Override
                                                    public void onClick(View view)
                                                    {
                                                        // Reads the comment tagged on the avatar in getView
                                                        // and opens that commenter's profile.
                                                        Comment comment = (Comment) view.getTag();
                                                        CommonOperation.showUserInfo(comment.getUid(),
                                                                comment.getUname(),
                                                                context);
                                                    }
                                                };

    /** 跳到发布界面，回复评论 */
    private void replyComment(final Comment comment)
    {
        // Starts the compose screen with action code 52 under ActionCode.ACTION_KEY. The context
        // must be an Activity because the result comes back to it with request code 11.
        Intent replyComment = new Intent(context, CreateWeiboAct.class);
        replyComment.putExtra(AppConfig.ActionCode.ACTION_KEY,
                52);
        // 当回复评论的时候，需要传入微博、评论的id和被回复人的名字
        replyComment.putExtra("data", weibo);
        replyComment.putExtra("commentId", comment.getCommentId());
        replyComment.putExtra("username", comment.getUname());
        ActivityUtil.startActivityForResult((Activity) context,
                replyComment,
                11);
    }

    /**
     * 评论操作对话框，显示"回复" 和"删除"
     *
     * @param comment 当前评论项
     */
    private void showCommentOperationDialog(final Comment comment)
    {
        // The dialog items come from R.array.comment_operation, so which is an index into that
        // array. Index 0 is handled as reply and 1 as delete, and any other index does nothing.
        // Because the dialog is cancelable, back or an outside tap closes it with no action.
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setItems(R.array.comment_operation, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case 0:
                                // 跳到发布界面进行回复
                                replyComment(comment);
                                break;
                            case 1:
                                // 执行删除评论
                                deleteComment(comment);
                                break;

                            default:
                                break;
                        }
                    }
                });
        b.setCancelable(true);
        b.create().show();
    }

    /**
     * 删除一条评论
     *
     * @param comment 当前评论项
     */
    private void deleteComment(final Comment comment)
    {
        // The task callbacks cast the context to BaseAct to show a waiting view before the request
        // and hide it afterwards, so the adapter needs a BaseAct context.
        deleteCommentTask = new BizDataAsyncTask<Void>()
        {

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                ((BaseAct) context).getWaitingView().show();
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                ((BaseAct) context).getWaitingView().hide();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure
            {
                // Only the server deletion runs here; every change to the list, the count and
                // local storage waits for onExecuteSucceeded.
                WeiboBiz.deleteComment(comment.getCommentId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result)
            {
                // 删除显示的评论
                baseModelList.remove(comment);

                // 更新微博的评论数
                int cCount = weibo.getComment() - 1;
                // Clamps the count at zero. A count of 5 becomes 4, while a count already at 0
                // gives -1, which is stored as 0.
                if (cCount < 0)
                {
                    cCount = 0;
                }
                weibo.setComment(cCount);
                // Writes the new count to the local weibo store, then broadcasts the whole weibo
                // on the updated-one-weibo action so that receivers of that action can refresh
                // their counts.
                WeiboSqlHelper.getInstance(context).updateOneWeibo(weibo);

                // 发广播更新统计值
                Intent intent = new Intent("ixsario.action.updated.one.weibo");
                intent.putExtra("model", weibo);
                context.sendBroadcast(intent);
                // Redraws the list now that the comment has left baseModelList.
                notifyDataSetChanged();
            }
        };
        deleteCommentTask.execute();
    }

}
