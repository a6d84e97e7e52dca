/*
 * Binds each row of a list of comments on the user's posts, showing the commenter, the comment
 * text and the post it replies to, including that post's pictures, attached files and detail link.
 * getView fills a recycled row through a cached ViewHolder and stores the row's MyWeiboComment
 * under LISTENER_TAG, so two shared listeners can read the model back when tapped. Tapping the
 * reply icon or choosing "reply" from the row menu opens CreateWeiboAct for a result; the menu can
 * also open the post or delete the comment. A deletion runs asynchronously and removes the item
 * from baseModelList before the list is redrawn. The context must be an Activity, and must be a
 * BaseAct for deletion to work.
 */
package cn.ixsario.ui.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Comment;
import cn.ixsario.model.MyWeiboComment;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.ui.find.ActivityDetailAct;
import cn.ixsario.ui.find.PolicyDetailAct;
import cn.ixsario.ui.find.RecruitmentDetailAct;
import cn.ixsario.ui.find.SupplyDemandDetailAct;
import cn.ixsario.ui.home.CreateWeiboAct;
import cn.ixsario.ui.home.WeiboDetailAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.WeiboContentUtil;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class WeiboCommentAdapter extends ZYAdapter {
    /**
     * View.setTag(int, Object) keys must be app resource IDs, so two unrelated string resource IDs
     * serve as distinct keys for the holder and for the bound model.
     */
    public static final int HOLDER_TAG = R.string.app_name;
    public static final int LISTENER_TAG = R.string.sending_weibo;

    public WeiboCommentAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view's text, visibility and listener is set again on each
        // bind, in both branches below, to avoid showing a previous row's state.
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.my_commented_list_item, null);
            vh = new ViewHolder();
            vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tvTimeAndForm = (TextView) convertView.findViewById(R.id.tv_time_and_frome);
            vh.ivReplyComment = (ImageView) convertView.findViewById(R.id.iv_reply_comment);
            vh.tvPromptContent = (TextView) convertView.findViewById(R.id.tv_prompt_content);
            vh.tvWeiboContent = (TextView) convertView.findViewById(R.id.tv_weibo_content);
            vh.btnShowDetail = (Button) convertView.findViewById(R.id.btn_show_detail);
            vh.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_attach_pic_module);
            vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_attach_file_count);
            // The holder is stored only when the row is first inflated; later binds read it back
            // by the same key.
            convertView.setTag(HOLDER_TAG, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(HOLDER_TAG);
        }

        MyWeiboComment weiboComment = (MyWeiboComment) baseModelList.get(position);
        final Comment comment = weiboComment.getComment();

        ImageHolder.setAvatar(vh.ivAvatar, comment.getUserface());
        vh.ivAvatar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonOperation.showUserInfo(comment.getUid(), comment.getUname(), context);
            }
        });
        vh.tvName.setText(comment.getUname());
        vh.tvPromptContent.setText(comment.getContent());

        final Weibo weibo = comment.getWeibo();
        // The shared reply listener reads the model from this tag, so the tag must be refreshed on
        // every bind, before the listener can fire.
        vh.ivReplyComment.setTag(LISTENER_TAG, weiboComment);
        vh.ivReplyComment.setOnClickListener(ivReplayCommentListener);

        // A null post means the commented post is gone: only the comment time is shown, and all
        // post-related views are hidden.
        if (weibo == null) {
            vh.tvTimeAndForm.setText(DatetimeUtil.convertDateTime(comment.getTimestamp()));
            vh.tvWeiboContent.setText(R.string.weibo_has_deleted_by_author);
            vh.btnShowDetail.setVisibility(View.GONE);
            vh.hsAttachPicModule.setVisibility(View.GONE);
            vh.tvAttachFileCount.setVisibility(View.GONE);

            // The listener is cleared here so a recycled row that once showed a live post no
            // longer opens the operation menu.
            convertView.setOnClickListener(null);
        } else {
            // For example, a timestamp string followed by two spaces, the "from" string and the
            // organisation name, all in one line.
            vh.tvTimeAndForm.setText(DatetimeUtil.convertDateTime(comment.getTimestamp())
                    + "  " + context.getString(R.string.from) + weibo.getOrgName());
            WeiboContentUtil.setWeiboContent(weibo.getContent(), vh.tvWeiboContent);

            // Only posts that are not common posts link to a related detail screen through
            // showDetail.
            if (weibo.isCommonWeibo()) {
                vh.btnShowDetail.setVisibility(View.GONE);
            } else {
                vh.btnShowDetail.setVisibility(View.VISIBLE);
                vh.btnShowDetail.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showDetail(weibo);
                    }
                });
            }

            if (weibo.getAttachPics().size() > 0) {
                vh.hsAttachPicModule.setVisibility(View.VISIBLE);
                setAttachPicView(vh.hsAttachPicModule, weibo.getAttachPics());
            } else {
                vh.hsAttachPicModule.setVisibility(View.GONE);
            }

            if (weibo.getAttacheFiles().size() > 0) {
                vh.tvAttachFileCount.setVisibility(View.VISIBLE);
                // The count is shown as plain text, so three attached files display "3".
                vh.tvAttachFileCount.setText(weibo.getAttacheFiles().size() + "");
            } else {
                vh.tvAttachFileCount.setVisibility(View.GONE);
            }
            // This listener is set even when the count view is hidden; it captures this row's
            // post, so it is rebound on every call.
            vh.tvAttachFileCount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showAttachFileDialog(weibo.getAttacheFiles());
                }
            });

            // The model is stored on the row so that the single convertViewListener can tell which
            // comment was tapped.
            convertView.setTag(LISTENER_TAG, weiboComment);
            convertView.setOnClickListener(convertViewListener);
        }
        return convertView;
    }

    /**
     * Builds a dialog listing file names in the same order as files, so the tapped index `which`
     * selects the matching file to download.
     */
    private void showAttachFileDialog(final List<AttachFile> files) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        final String[] fileNameArray = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            fileNameArray[i] = files.get(i).getName();
        }

        b.setItems(fileNameArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NetworkFileUtil.download(context, files.get(which));
            }
        });
        b.setTitle(R.string.attachfile_list);
        b.setCancelable(true);
        b.create().show();
    }

    /**
     * Opens the detail screen for the record linked to the post, passing its id as "id". Types 10
     * and 11 both go to SupplyDemandDetailAct, told apart by the "from" extra; any other type
     * starts nothing.
     */
    private void showDetail(Weibo weibo) {
        int relType = weibo.getRelType();
        int relevancy = weibo.getRevelancy();
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("id", relevancy);
        switch (relType) {
            case 13:
                intent.setClass(context, PolicyDetailAct.class);
                intent.putExtras(b);
                ActivityUtil.startActivity((Activity) context, intent);
                break;
            case 9:
                intent.setClass(context, RecruitmentDetailAct.class);
                intent.putExtras(b);
                ActivityUtil.startActivity((Activity) context, intent);
                break;
            case 10:
                intent.setClass(context, SupplyDemandDetailAct.class);
                b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());// 区别供需之间不同入口
                intent.putExtras(b);
                ActivityUtil.startActivity((Activity) context, intent);
                break;
            case 11:
                intent.setClass(context, SupplyDemandDetailAct.class);
                b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());// 区别供需之间不同入口
                intent.putExtras(b);
                ActivityUtil.startActivity((Activity) context, intent);
                break;
            case 12:
                intent.setClass(context, ActivityDetailAct.class);
                intent.putExtras(b);
                ActivityUtil.startActivity((Activity) context, intent);
                break;
        }
    }

    /**
     * Fills the scroll module's container with one thumbnail per picture. The container is emptied
     * first because the module belongs to a recycled row and may still hold another post's images.
     */
    private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
        LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
        llImageContainer.removeAllViews();

        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every image after the first gets a 10-pixel left gap; the first image uses the
        // zero-margin params so the row starts flush.
        imageLp.setMargins(10, 0, 0, 0);

        LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        firstImageLp.setMargins(0, 0, 0, 0);

        for (int i = 0; i < pics.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            // The tag holds the picture's index, so a tap opens ImageAct at that picture with the
            // whole list available for paging.
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(context, ImageAct.class);
                    i.putExtra("index", (Integer) v.getTag());
                    i.putParcelableArrayListExtra("pics", pics);
                    ActivityUtil.startActivity((Activity) context, i);
                }
            });
            // A default image shows until the thumbnail from getThumbUrl is applied.
            imageView.setImageResource(R.drawable.default_attach_image);
            if (i == 0) {
                llImageContainer.addView(imageView, firstImageLp);
            } else {
                llImageContainer.addView(imageView, imageLp);
            }
            ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
        }
    }

    /**
     * Caches the row's child views so a recycled row needs no findViewById lookups.
     */
    private class ViewHolder {
        TextView tvTimeAndForm;
        TextView tvName;
        TextView tvPromptContent;
        ImageView ivAvatar;
        ImageView ivReplyComment;

        TextView tvWeiboContent;
        Button btnShowDetail;
        HorizontalScrollView hsAttachPicModule;
        TextView tvAttachFileCount;
    }

    /**
     * One listener serves every row's reply icon; it reads the row's model from the LISTENER_TAG
     * tag set in getView and starts the same reply screen as menu item 0 below.
     */
    private View.OnClickListener ivReplayCommentListener = new View.OnClickListener() {
        public void onClick(View v) {
            MyWeiboComment weiboComment = (MyWeiboComment) v.getTag(LISTENER_TAG);
            Comment comment = weiboComment.getComment();
            Weibo weibo = comment.getWeibo();

            Intent i = new Intent(context, CreateWeiboAct.class);
            i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);// 代表着我们是来回复评论的
            i.putExtra("data", weibo);
            i.putExtra("commentId", comment.getCommentId());// 回复哪条评论
            i.putExtra("username", comment.getUname());// 评论的收件人
            ActivityUtil.startActivityForResult((Activity) context, i, 11);
        }
    };

    /**
     * Shared row listener that shows an operation menu from weibo_comment_operation: item 0
     * replies, item 1 opens the post in WeiboDetailAct, item 2 asks for confirmation, then deletes
     * the comment.
     */
    private View.OnClickListener convertViewListener = new View.OnClickListener() {
        public void onClick(View v) {
            final MyWeiboComment weiboComment = (MyWeiboComment) v.getTag(LISTENER_TAG);
            final Comment comment = weiboComment.getComment();
            final Weibo weibo = comment.getWeibo();

            AlertDialog.Builder b = new AlertDialog.Builder(context);
            b.setItems(R.array.weibo_comment_operation, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            Intent i = new Intent(context, CreateWeiboAct.class);
                            i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);// 代表着我们是来回复评论的
                            i.putExtra("data", weibo);
                            i.putExtra("commentId", comment.getCommentId());// 回复哪条评论
                            i.putExtra("username", comment.getUname());// 评论的收件人
                            ActivityUtil.startActivityForResult((Activity) context, i,
                                    11);
                            break;
                        case 1:
                            Intent intent = new Intent(context, WeiboDetailAct.class);
                            intent.putExtra("weibo", weibo);
                            ActivityUtil.startActivity((Activity) context, intent);
                            break;
                        case 2:
                            new PromptOkCancel(context) {
                                protected void onOk() {
                                    deleteComment(weiboComment);
                                }
                            }.show(R.string.prompt, R.string.confirm_delete_this_comment);
                            break;
                    }
                }
            });
            b.create().show();
        }
    };

    /**
     * Deletes the comment on the server in the background, showing the host BaseAct's waiting view
     * from start to finish.
     */
    private void deleteComment(final MyWeiboComment weiboComment) {
        final Comment comment = weiboComment.getComment();
        final WaitingView waitingView = ((BaseAct) context).getWaitingView();
        new BizDataAsyncTask<Void>() {
            protected void onPreExecute() {
                super.onPreExecute();
                waitingView.show();
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                waitingView.hide();
            }

            protected Void doExecute() throws ZYException, BizFailure {
                WeiboBiz.deleteComment(comment.getCommentId());
                return null;
            }

            // The local list changes only in this callback, so the row stays in place until the
            // deletion has gone through, and the adapter then redraws without it.
            protected void onExecuteSucceeded(Void result) {
                baseModelList.remove(weiboComment);
                notifyDataSetChanged();
            }
        }.execute();
    }
}
