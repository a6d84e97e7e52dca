/*
 * Builds the "more actions" dialog for a Weibo and carries out the chosen action: sharing to
 * external apps or in-app screens, email, favoriting, copying or deleting. showMoreOperationDialog
 * picks one of eight item arrays by ownership, favorite state and whether a group id was given,
 * and all of them share one index-based switch. changeFavoriteStatus and deleteWeibo run their
 * network calls in a BizDataAsyncTask and keep the local WeiboSqlHelper copy in step. deleteWeibo
 * also reports a successful delete through onWeiboChangedListener.
 */
package cn.ixsario.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.FavoriteBiz;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.data.WeiboSqlHelper;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.find.GroupSelectAct;
import cn.ixsario.ui.find.OrganizationSelectAct;
import cn.ixsario.ui.message.ChooseMemberCanChangeOrgAct;
import cn.ixsario.ui.share.ShareUtil;
import cn.ixsario.util.ui.PromptOkCancel;

public class WeiboMoreOperationUtil {

    public static void showMoreOperationDialog(final Context context, final WaitingView waitingView, final Weibo weibo, final onWeiboChangedListener callback) {
        // -1 marks an ordinary, non-group weibo, and the five-argument overload tests for exactly
        // this value.
        showMoreOperationDialog(context, waitingView, weibo, callback, -1);
    }

    public static void showMoreOperationDialog(final Context context, final WaitingView waitingView, final Weibo weibo, final onWeiboChangedListener callback, final int groupId) {
        android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(context);
        b.setTitle(R.string.more_actions);
        // One listener serves all eight arrays, so each array must keep its items at the same
        // indexes as these cases. If an entry is left out in the middle, every later item shifts
        // down and triggers the action of the case before it.
        DialogInterface.OnClickListener lis = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // 新浪微博分享
                        ShareUtil.shareToSina(context, weibo.getWeiboId(), null, weibo.getContent());
                        break;
                    case 1:// 微信好友
                        ShareUtil.shareToWeixin(context, weibo.getWeiboId(), null, weibo.getContent(), false);
                        break;
                    case 2:// 微信朋友圈
                        // This passes the content in the third argument as well, where the friend
                        // share above passes null, and the final flag is true instead of false.
                        ShareUtil.shareToWeixin(context, weibo.getWeiboId(), weibo.getContent(), weibo.getContent(), true);
                        break;
                    case 3:// 分享到机构
                        Intent intent = new Intent(context, OrganizationSelectAct.class);
                        intent.putExtra("share_action_key", 13);
                        intent.putExtra("weibo", weibo);
                        // The filter flag is true only for ordinary weibos (groupId -1); a group
                        // weibo is shared with the flag set to false.
                        if (groupId == -1) {
                            intent.putExtra("filter_current_org", true); // 过滤当前机构
                        } else {
                            intent.putExtra("filter_current_org", false);
                        }
                        ActivityUtil.startActivity((Activity) context, intent);
                        break;
                    case 4:// 分享到站内通知
                        Intent intent2 = new Intent(context, ChooseMemberCanChangeOrgAct.class);
                        intent2.putExtra(AppConfig.ActionCode.ACTION_KEY, 59);
                        intent2.putExtra("weibo", weibo);
                        ActivityUtil.startActivity((Activity) context, intent2);
                        break;
                    case 5:// 分享到站内小组
                        Intent intent3 = new Intent(context, GroupSelectAct.class);
                        intent3.putExtra("share_action_key", 13);
                        intent3.putExtra("weibo", weibo);
                        // The group id is forwarded unchanged, so an ordinary weibo sends -1.
                        intent3.putExtra("group_id", groupId);
                        ActivityUtil.startActivity((Activity) context, intent3);
                        break;
                    case 6: // 邮件
                        SendMailUtil.sendMailByIntent(context,
                                weibo.getContent() + AppConfig.SHARE_URL + weibo.getWeiboId());
                        break;
                    case 7:  // 收藏
                        changeFavoriteStatus(context, weibo);
                        break;
                    case 8: // 复制
                        doCopy(context, weibo);
                        break;
                    case 9: // 删除
                        // Deletion waits for confirmation in PromptOkCancel, and only onOk starts
                        // the request.
                        new PromptOkCancel(context) {
                            @Override
                            protected void onOk() {
                                deleteWeibo(context, weibo, waitingView, callback);
                            }
                        }.show(R.string.prompt, R.string.confirm_delete_this_weibo);
                        break;
                    default:
                        break;
                }
            }
        };
        // Ownership compares the weibo's author id with the current user's id; together with
        // isFavorited and groupId, this chooses one of eight item arrays.
        if (weibo.getUid() == App.getCurrentUser().getId()) { // 是自己发布的微博
            if (weibo.isFavorited()) { // 是否收藏 已经收藏
                if (groupId == -1) { // 普通微博
                    b.setItems(R.array.weibo_operation_more_unfav, lis);
                } else { // 小组微博
                    b.setItems(R.array.group_weibo_operation_more_unfav, lis);
                }
            } else { // 未收藏
                if (groupId == -1) {
                    b.setItems(R.array.weibo_operation_more_fav, lis);
                } else {
                    b.setItems(R.array.group_weibo_operation_more_fav, lis);
                }
            }
        } else { // 不是自己发布的微博
            if (weibo.isFavorited()) { // 是否收藏 已经收藏
                if (groupId == -1) { // 普通微博
                    b.setItems(R.array.weibo_operation_more_unfav_no_del, lis);
                } else { // 小组微博
                    b.setItems(R.array.group_weibo_operation_more_unfav_no_del, lis);
                }
            } else { // 未收藏
                if (groupId == -1) {
                    b.setItems(R.array.weibo_operation_more_fav_no_del, lis);
                } else {
                    b.setItems(R.array.group_weibo_operation_more_fav_no_del, lis);
                }
            }
        }
        b.create().show();
    }

    /**
     * 更改收藏状态
     */
    static void changeFavoriteStatus(final Context context, final Weibo weibo) {
        // tag holds the state before the toggle and decides both which API call runs and what is
        // restored on failure. For example, a favorited weibo becomes unfavorited locally at once,
        // then unFavorite is called, and true is written back if the call does not succeed.
        final boolean tag = weibo.isFavorited();
        weibo.setFavorited(!weibo.isFavorited());
        // The stored row is updated before the request is sent, so the local copy shows the new
        // state while the call is in flight.
        WeiboSqlHelper.getInstance(context).updateOneWeibo(weibo);
        new BizDataAsyncTask<Void>() {
            @Override
            protected Void doExecute() throws ZYException,
                    BizFailure {
                if (tag) {
                    FavoriteBiz.unFavorite(weibo.getWeiboId());
                } else {
                    FavoriteBiz.favorite(weibo.getWeiboId());
                }
                return null;
            }

            // Set only in onExecuteSucceeded; onPostExecute reads it after super.onPostExecute to
            // decide whether to roll back.
            private boolean succeeded;

            @Override
            protected void onExecuteSucceeded(Void arg0) {
                succeeded = true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Restores both the in-memory weibo and its stored row to the value they had
                // before the toggle.
                if (!succeeded) {
                    weibo.setFavorited(tag);
                    WeiboSqlHelper.getInstance(context).updateOneWeibo(weibo);
                }
            }
        }.execute();
    }

    static void deleteWeibo(final Context context, final Weibo weibo, final WaitingView waitingView, final onWeiboChangedListener callback) {
        new BizDataAsyncTask<Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The waiting view is shown before the request and hidden in onPostExecute rather
                // than in the success handler, so hiding it does not depend on the success path.
                waitingView.show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                WeiboBiz.deleteWeibo(weibo.getWeiboId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                App.Logger.t(context, R.string.delete_success);
                // The weibo is marked deleted and passed to the callback before its row is removed
                // from WeiboSqlHelper, so callback must be non-null whenever a delete can be
                // confirmed.
                weibo.setDel(true);
                callback.onWeiboChanged(weibo);
                WeiboSqlHelper.getInstance(context).deleteOneWeibo(
                        weibo.getWeiboId());
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                waitingView.hide();
            }
        }.execute();
    }

    /**
     * 复制微博操作
     */
    private static void doCopy(Context context, Weibo weibo) {
        // This uses the android.text ClipboardManager, whose setText replaces the clipboard
        // contents with plain text.
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(weibo.getContent());
        App.Logger.t(context, R.string.copy_success);
    }

    /**
     * 复制操作
     */
    private static void doCopy(Context context, String content) {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(content);
        App.Logger.t(context, R.string.copy_success);
    }

    /**
     * 显示复制（长按可以复制）
     *
     * @param context
     */
    public static void copyDialog(final Context context, final String content) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        // Every item in R.array.copy triggers the copy, because which is ignored.
        alertBuilder.setItems(R.array.copy,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doCopy(context, content);
                    }
                });
        alertBuilder.create().show();
    }

    /**
     * Implemented by screens that react when a weibo changes; deleteWeibo calls it with the weibo
     * already marked deleted.
     */
    public interface onWeiboChangedListener {
        public void onWeiboChanged(Weibo weibo);
    }
}
