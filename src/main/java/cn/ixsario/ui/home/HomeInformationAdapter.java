/*
 * Renders each post of a feed list into a recycled row: author, time and source line, rich text, a
 * forwarded post, pictures, audio clips, MP4 videos, attachment count and the forward, comment,
 * like and more actions. getView caches child views in a ViewHolder and stores the post on each
 * clickable view as a tag, so the shared listener fields read the post back from the tapped view
 * rather than from the position. A post with a negative id is shown as still sending, and its
 * actions and row clicks are switched off. Likes and deletions update the in-memory post and the
 * local SQLite cache first or on success, then call notifyDataSetChanged, while the server call
 * runs in a BizDataAsyncTask.
 */
package cn.ixsario.ui.home;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.widget.AudioPlayingImageView;
import cn.jalvodor.android.widget.BetterHorizontalScrollView;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.data.WeiboInformationSqlHelper;
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.SharedSource;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.Weibo;
import cn.ixsario.model.WeiboVideo;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.ui.find.ActivityDetailAct;
import cn.ixsario.ui.find.PolicyDetailAct;
import cn.ixsario.ui.find.RecruitmentDetailAct;
import cn.ixsario.ui.find.SupplyDemandDetailAct;
import cn.ixsario.ui.fragment.BaseFragment;
import cn.ixsario.ui.share.ShareUtil;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.WeiboMoreOperationUtil;
import cn.ixsario.util.audio.ZYAudio;
import cn.ixsario.util.audio.ZYAudioPlayer;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.WebAct;
import cn.ixsario.util.ui.WeiboContentUtil;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.util.ui.image.ImageZoomUtil;
import cn.ixsario.util.ui.video.ShowVideoAct;
import cn.ixsario.util.ui.video.Video;

import java.util.ArrayList;
import java.util.List;

public class HomeInformationAdapter extends ZYAdapter {

    public HomeInformationAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    public HomeInformationAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
        super(baseModels, baseFragment);
    }

    /**
     * View tag keys must be resource ids, so string ids are reused as keys. The picture keys share
     * values with the row keys, which works because picture tags are set on the image views built
     * in setAttachPicView and never on the row view.
     */
    public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
    public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;
    /**
     * Holder and post tags live on the same row view under these two different keys (app_name and
     * sending_weibo), so one does not overwrite the other.
     */
    public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
    public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
    /**
     * Key under which each audio thumbnail keeps its ZYAudio object for onAudioClicklistener.
     */
    private static final int TAG_AUDIO_OBJECT = R.string.about;

    /**
     * Uses the ViewHolder pattern: a new row is inflated only when there is no recycled view, and
     * every visibility, text, tag and listener is set again on each call so nothing carries over
     * from the post the view showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // The holder is stored on the row under CONVERT_VIEW_HOLDER_TAG and read back from it when
        // the row is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.home_information_list_item, null);
            vh = new ViewHolder();
            vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.tvUsername = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tvWeiboTimeAndFrom = (TextView) convertView.findViewById(R.id.tv_time_and_frome);
            vh.tvWeiboContent = (TextView) convertView.findViewById(R.id.tv_weibo_content);
            vh.btnShowDetail = (Button) convertView.findViewById(R.id.btn_show_detail);
            vh.llTranspondModule = (LinearLayout) convertView.findViewById(R.id.ll_trans_weibo_module);
            vh.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_attach_pic_module);
            vh.tvActionTranspond = (TextView) convertView.findViewById(R.id.tv_wb_action_transpond);
            vh.tvActionComment = (TextView) convertView.findViewById(R.id.tv_wb_action_comment);
            vh.tvActionLike = (TextView) convertView.findViewById(R.id.tv_wb_action_like);
            vh.tvActionMore = (TextView) convertView.findViewById(R.id.tv_wb_action_more);
            vh.llVideo = (LinearLayout) convertView.findViewById(R.id.ll_video);
            vh.llVideoMp4 = (LinearLayout) convertView.findViewById(R.id.ll_videoMp4);
            vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_attach_file_count);
            vh.tvTransWeiboHasDedeted = (TextView) convertView.findViewById(R.id.tv_trans_wb_has_deleted_prompt);
            vh.ivActionDelete = (RelativeLayout) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
        }
        // The list is assumed to hold only Weibo models; any other BaseModel would fail this cast.
        final Weibo weibo = (Weibo) baseModelList.get(position);
        int weiboId = weibo.getWeiboId();

        // 用户头像
        ImageHolder.setAvatar(vh.ivAvatar,weibo.getUserface());
        vh.ivAvatar.setTag(weibo);
        vh.ivAvatar.setOnClickListener(avatarListener);

        vh.tvUsername.setText(weibo.getUsername());
        // A negative id marks a post that is still being sent, so the second line shows the
        // sending text and all four actions are disabled until a real id arrives.
        if (weiboId < 0) {
            vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);
            vh.tvActionComment.setEnabled(false);
            vh.tvActionLike.setEnabled(false);
            vh.tvActionMore.setEnabled(false);
            vh.tvActionTranspond.setEnabled(false);
        } else {
            vh.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(weibo));
            vh.tvActionComment.setEnabled(true);
            vh.tvActionLike.setEnabled(true);
            vh.tvActionMore.setEnabled(true);
            vh.tvActionTranspond.setEnabled(true);
        }

        WeiboContentUtil.setWeiboDetailContent(context, weibo, vh.tvWeiboContent, false);
        // 点击微博条目跳到详情
        vh.tvWeiboContent.setTag(R.string.sending_weibo, weibo);
        vh.tvWeiboContent.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                WeiboMoreOperationUtil.copyDialog(context, weibo.getContent());
                // Returning true consumes the long press, so the click does not fire after the
                // copy dialog opens.
                return true;
            }
        });
        vh.tvWeiboContent.setOnClickListener(convertViewListener);
        // 微博内容结束
        final SharedSource ss = weibo.getSharedSource();
        // The delete button is only shown when the post's uid matches the signed-in user's id.
        if (weibo.getUid() == App.getCurrentUser().getId()) {
            vh.ivActionDelete.setVisibility(View.VISIBLE);
        } else {
            vh.ivActionDelete.setVisibility(View.GONE);
        }
        // The detail button is hidden only for a common post with no shared source. Otherwise a
        // synced post with a Sina URL opens it in WebAct, and any other post opens showDetail with
        // the shared source's id and type or, without one, the post's own relevancy and type.
        if (weibo.isCommonWeibo() && ss == null) {
            vh.btnShowDetail.setVisibility(View.GONE);
        } else {
            vh.btnShowDetail.setVisibility(View.VISIBLE);
            if (weibo.getSinaWeiboUrl() != null) {// 表示这是一条同步微博
                vh.btnShowDetail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebAct.class);
                        i.putExtra("url", weibo.getSinaWeiboUrl());
                        ActivityUtil.startActivity((Activity) context, i);

                    }
                });
            } else {
                vh.btnShowDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ss != null) {
                            showDetail(ss.getSourceId(), ss.getSourceType());
                        } else {
                            showDetail(weibo.getRevelancy(), weibo.getRelType());
                        }
                    }
                });
            }
        }

        // 转发的微博
        Weibo transpond = weibo.getTranspond();
        // setTranspondWeibo fills the forwarded post's sub-layout, which is only made visible when
        // there is a forwarded post.
        if (transpond != null) {
            vh.llTranspondModule.setVisibility(View.VISIBLE);
            setTranspondWeibo(weibo, transpond, vh.llTranspondModule);
        } else {
            vh.llTranspondModule.setVisibility(View.GONE);
        }

        // 转发的微博被删除了
        if (weibo.isTransWbHasDel()) {
            // Shows the notice that the forwarded post has been deleted.
            vh.tvTransWeiboHasDedeted.setVisibility(View.VISIBLE);
        } else {
            vh.tvTransWeiboHasDedeted.setVisibility(View.GONE);
        }

        // 微博图片组件
        ArrayList<AttachPic> pics = weibo.getAttachPics();
        // The post's own pictures only appear when it neither forwards a post nor forwards a
        // deleted one. The post is tagged on the scroll view first because setAttachPicView reads
        // its id from that tag.
        if ((transpond == null) && (!weibo.isTransWbHasDel()) && pics.size() > 0) {
            vh.hsAttachPicModule.setVisibility(View.VISIBLE);
            vh.hsAttachPicModule.setTag(weibo);
            setAttachPicView(vh.hsAttachPicModule, pics);
        } else {
            vh.hsAttachPicModule.setVisibility(View.GONE);
        }

        int commentCount = weibo.getComment();
        // Counts from 100 up are capped at "99+"; for example 100 and 250 both show "99+", while
        // 42 shows as 42 after a leading space.
        if (commentCount >= 100) {
            vh.tvActionComment.setText("　99+");
        } else {
            vh.tvActionComment.setText("　" + commentCount);
        }

        int transpondCount = weibo.getTranspondCount();
        if (transpondCount >= 100) {
            vh.tvActionTranspond.setText("　99+");
        } else {
            vh.tvActionTranspond.setText("　" + transpondCount);
        }

        int likeCount = weibo.getLikes();
        if (likeCount >= 100) {
            vh.tvActionLike.setText("　99+");
        } else {
            vh.tvActionLike.setText("　" + likeCount);
        }

        ArrayList<WeiboVideo> videos = weibo.getVideos();
        // Video and MP4 lists are null-checked, but the picture and attachment lists are used
        // directly and must not be null.
        if (videos != null && videos.size() > 0) {
            vh.llVideo.setVisibility(View.VISIBLE);
            setAttachVideoView(vh.llVideo, videos);
        } else {
            vh.llVideo.setVisibility(View.GONE);
        }

        ArrayList<Video> videoMp4s = weibo.getVideoMp4s();
        if (videoMp4s != null && videoMp4s.size() > 0) {
            vh.llVideoMp4.setVisibility(View.VISIBLE);
            setAttachVideoMp4View(vh.llVideoMp4, videoMp4s);
        } else {
            vh.llVideoMp4.setVisibility(View.GONE);
        }

        // The attachment count label doubles as the button that opens the file list.
        int fileCount = weibo.getAttacheFiles().size();
        if (fileCount > 0) {
            vh.tvAttachFileCount.setVisibility(View.VISIBLE);
            vh.tvAttachFileCount.setText(fileCount + "");
        } else {
            vh.tvAttachFileCount.setVisibility(View.GONE);
        }

        // 如果用户已经赞了当前微博，则将赞的图标设为选中状态
        vh.tvActionLike.setSelected(weibo.hasLike());
        // 为各操作暂存数据
        vh.tvActionComment.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
        // Each action view carries the post under the default tag so bottomOperationListener and
        // deleteListener can read it with getTag().
        vh.tvActionTranspond.setTag(weibo);
        vh.tvActionLike.setTag(weibo);
        vh.tvActionMore.setTag(weibo);
        vh.tvAttachFileCount.setTag(weibo);
        vh.ivActionDelete.setTag(weibo);
        // 为微博 设置监听事件
        vh.tvActionComment.setOnClickListener(convertViewListener);
        // The comment view is wired to convertViewListener, so a tap on it opens the post's detail
        // screen rather than the comment editor.
        vh.tvActionTranspond.setOnClickListener(bottomOperationListener);
        vh.tvActionLike.setOnClickListener(bottomOperationListener);
        vh.tvActionMore.setOnClickListener(bottomOperationListener);
        vh.tvAttachFileCount.setOnClickListener(bottomOperationListener);
        vh.ivActionDelete.setOnClickListener(deleteListener);
        // The row keeps its post under the same key as the content and comment views, so one
        // listener serves row, content and comment taps.
        convertView.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
        // 发布微博成功前，不允许点击任何事件
        if (weiboId < 0) {
            // Clearing the listener stops a still-sending post from opening a detail screen that
            // has no server id to load.
            convertView.setOnClickListener(null);
        } else {
            convertView.setOnClickListener(convertViewListener);
        }
        return convertView;
    }


    /**
     * Deletes on the server, and only after that succeeds does it remove the post from the local
     * cache and the adapter list. The waiting view is shown before the call and hidden when the
     * task ends.
     */
    private void deleteWeibo(final Weibo weibo, final WaitingView waitingView, final Context context) {
        new BizDataAsyncTask<Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitingView.show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Runs off the UI thread; a ZYException or BizFailure here means the success
                // callback does not remove the post.
                WeiboBiz.deleteWeibo(weibo.getWeiboId());
                return null;
            }

            // Marks the post deleted, removes its row from the local weibo table and from the
            // list, then redraws. Removal is by object, so the same post instance that was tapped
            // must still be in the list.
            protected void onExecuteSucceeded(Void result) {
                weibo.setDel(true);
                WeiboInformationSqlHelper.getInstance(context).deleteOneWeibo(weibo.getWeiboId());
                baseModelList.remove(weibo);
                notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                waitingView.hide();
            }

        }.execute();
    }

    /**
     * 点击微博、点击评论的监听事件
     */
    View.OnClickListener convertViewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 点击微博条目跳到详情,如果是点击的文本，则不响应该事件
            if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
                // Opens the detail screen with request code 30 so the hosting activity can handle
                // its result. The check above skips this when a clickable word span inside the
                // text consumed the tap.
                Weibo weibo = (Weibo) v.getTag(CONVERT_VIEW_LISTENER_TAG);
                Intent i = new Intent(context, WeiboDetailAct.class);
                i.putExtra("weibo", weibo);
                ActivityUtil.startActivityForResult((Activity) context, i, 30);
            }
        }
    };

    /**
     * 点击头像跳到个人资料页面
     */
    View.OnClickListener avatarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the post stored on the avatar in getView and opens its author's profile.
            Weibo weibo = (Weibo) v.getTag();
            CommonOperation.showUserInfo(weibo.getUid(), weibo.getUsername(),
                    context);
        }
    };

    /**
     * 转发，评论，点赞，更多，附件的监听事件
     */
    View.OnClickListener bottomOperationListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every view using this listener must carry its Weibo under the default tag; the view
            // id picks the action.
            final Weibo weibo = (Weibo) v.getTag();
            switch (v.getId()) {
                case R.id.tv_wb_action_transpond:// 转发微博
                    Intent i = new Intent(context, CreateWeiboAct.class);
                    // Forwarding and commenting open the same compose screen, told apart by the
                    // action code extra, with request codes 10 and 11 returned to the host.
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
                    i.putExtra("data", weibo);
                    ActivityUtil.startActivityForResult((Activity) context, i, 10);
                    break;
                case R.id.tv_wb_action_comment:// 评论微博
                    i = new Intent(context, CreateWeiboAct.class);
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
                    i.putExtra("data", weibo);
                    ActivityUtil.startActivityForResult((Activity) context, i, 11);
                    break;
                case R.id.tv_wb_action_like:// 给微博点赞
                    // Like toggling is handled locally first; see changeLikeStatus.
                    changeLikeStatus(weibo);
                    break;
                case R.id.tv_wb_action_more:// 微博更多操作
                    ShareUtil.ShareWeibo(context, weibo);
                    break;
                case R.id.tv_attach_file_count:// 点击附件个数，弹出对话框
                    showAttachFileDialog(weibo.getAttacheFiles());
                    break;
            }
        }
    };

    /**
     * 删除一条微博
     */
    View.OnClickListener deleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The waiting view comes from the fragment when the adapter was built with one,
            // otherwise the context is cast to BaseAct, so the Context constructor needs a BaseAct
            // for deletion to work.
            final Weibo weibo = (Weibo) v.getTag();
            WaitingView waitingView = null;
            if (baseFragment != null) {
                waitingView = baseFragment.getWaitView();
            } else {
                waitingView = ((BaseAct)context).getWaitingView();
            }
            final WaitingView view = waitingView;
            // Deletion only starts after the user confirms in the OK/Cancel prompt.
            new PromptOkCancel(context) {

                @Override
                protected void onOk() {
                    deleteWeibo(weibo, view, context);
                }
            }.show(R.string.prompt, R.string.confirm_delete_this_weibo);
        }
    };

    /**
     * 点击附件名弹出对话框
     */
    private void showAttachFileDialog(final List<AttachFile> files) {
        // Builds a list dialog of file names in the same order as the list, so the tapped index
        // maps straight back to the AttachFile to download. Callers only expose this when the list
        // has at least one file.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] fileNameArray = new String[files.size()];

        for (int i = 0; i < files.size(); i++) {
            fileNameArray[i] = files.get(i).getName();
        }

        builder.setItems(fileNameArray, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 下载点击的第which个文件
                NetworkFileUtil.download(context, files.get(which));
            }

        });
        builder.setTitle(R.string.attachfile_list);
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * 获取对应微博设置副标题文本 title = f(发布微博时间或者评论时间, 来源)
     */
    protected String genSecondLineTextViewContent(Weibo weibo) {
        // Formatted time, two spaces, then the source text; it is protected so a subclass can
        // change this line.
        return DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + weibo.getFromString();
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        ImageView ivAvatar;
        TextView tvUsername;
        TextView tvWeiboTimeAndFrom;
        TextView tvWeiboContent;
        Button btnShowDetail;
        LinearLayout llTranspondModule;
        HorizontalScrollView hsAttachPicModule;
        TextView tvActionTranspond;
        TextView tvActionComment;
        TextView tvActionLike;
        TextView tvActionMore;
        LinearLayout llVideo;
        LinearLayout llVideoMp4;
        TextView tvAttachFileCount;
        TextView tvTransWeiboHasDedeted;
        RelativeLayout ivActionDelete;
    }

    /**
     * 设置转发微博的视图
     */
    private void setTranspondWeibo(Weibo originalWeibo, final Weibo transWeibo, LinearLayout llTransWeibo) {
        // Views are looked up inside the forwarded-post layout each time, since they are not held
        // in the ViewHolder.
        TextView tvContent = (TextView) llTransWeibo.findViewById(R.id.tv_trans_weibo_content);
        Button btnShowDetail = (Button) llTransWeibo.findViewById(R.id.btn_trans_show_detail);
        BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo.findViewById(R.id.hs_trans_attach_pic_module);
        final TextView tvAttachFileCount = (TextView) llTransWeibo.findViewById(R.id.tv_trans_attach_file_count);
        // The attachment count here opens the forwarded post's files, not the outer post's.
        tvAttachFileCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAttachFileDialog(transWeibo.getAttacheFiles());
            }
        });

        // The plain text is set first, then replaced by the formatted content; the true flag marks
        // it as forwarded content.
        tvContent.setText(transWeibo.getContent());
        WeiboContentUtil.setWeiboDetailContent(context, transWeibo, tvContent, true);

        // 设置微博内容属性
        tvContent.setTag(CONVERT_VIEW_LISTENER_TAG, originalWeibo);
        // Tapping the forwarded text is tagged with the outer post, so it opens the outer post's
        // detail screen rather than the forwarded one's.
        tvContent.setOnClickListener(convertViewListener);
        final SharedSource ss = transWeibo.getSharedSource();
        // Same detail button rules as the outer post in getView, applied to the forwarded post.
        if (transWeibo.isCommonWeibo() && ss == null) {
            btnShowDetail.setVisibility(View.GONE);
        } else {
            btnShowDetail.setVisibility(View.VISIBLE);
            if (transWeibo.getSinaWeiboUrl() != null) {// 表示这是一条同步微博
                btnShowDetail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebAct.class);
                        i.putExtra("url", transWeibo.getSinaWeiboUrl());
                        ActivityUtil.startActivity((Activity) context, i);

                    }
                });
            } else {
                btnShowDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ss != null) {
                            showDetail(ss.getSourceId(), ss.getSourceType());
                        } else {
                            showDetail(transWeibo.getRevelancy(), transWeibo.getRelType());
                        }
                    }
                });
            }
        }

        // 微博图片组件
        if (transWeibo.getAttachPics().size() > 0) {
            // The tag must be set before setAttachPicView, which reads the post id from it to
            // decide whether pictures are clickable.
            hsPics.setVisibility(View.VISIBLE);
            hsPics.setTag(transWeibo);
            setAttachPicView(hsPics, transWeibo.getAttachPics());
        } else {
            hsPics.setVisibility(View.GONE);
        }
        if (transWeibo.getAttacheFiles().size() > 0) {
            tvAttachFileCount.setVisibility(View.VISIBLE);
            tvAttachFileCount.setText(transWeibo.getAttacheFiles().size() + "");
        } else {
            tvAttachFileCount.setVisibility(View.GONE);
        }

    }

    /**
     * 显示招聘、供求、活动、政策等详情
     */
    private void showDetail(int relevancy, int relType) {
        // relType picks the detail screen and relevancy is passed as the "id" extra. Types 10 and
        // 11 open the same supply/demand screen with a different "from" value, and any type other
        // than 9 to 13 does nothing.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("id", relevancy);
        switch (relType) {
            case 9:// 招聘信息
                intent.setClass(context, RecruitmentDetailAct.class);
                intent.putExtras(bundle);
                ActivityUtil.startActivity(context, intent);
                break;
            case 10:// 供求信息
                intent.setClass(context, SupplyDemandDetailAct.class);
                bundle.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
                intent.putExtras(bundle);
                ActivityUtil.startActivity(context, intent);
                break;
            case 11:// 需求信息
                intent.setClass(context, SupplyDemandDetailAct.class);
                bundle.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
                intent.putExtras(bundle);
                ActivityUtil.startActivity(context, intent);
                break;
            case 12:// 活动
                intent.setClass(context, ActivityDetailAct.class);
                intent.putExtras(bundle);
                ActivityUtil.startActivity(context, intent);
                break;
            case 13:// 政策
                intent.setClass(context, PolicyDetailAct.class);
                intent.putExtras(bundle);
                ActivityUtil.startActivity(context, intent);
                break;
        }
    }

    /**
     * 给微博点赞
     */
    private void changeLikeStatus(final Weibo weibo) {
        // Optimistic toggle: the old state is captured before flipping. For example, liked with 5
        // likes becomes unliked with 4, the table row and the list update at once, and then the
        // server is told to unlike.
        final boolean tag = weibo.hasLike();
        if (weibo.hasLike()) {
            weibo.setHasLike(false);
            weibo.setLikes(weibo.getLikes() - 1);
        } else {
            weibo.setHasLike(true);
            weibo.setLikes(weibo.getLikes() + 1);
        }

        // 更新weibo表
        WeiboInformationSqlHelper.getInstance(context).updateOneWeibo(weibo);
        // 刷新listview
        notifyDataSetChanged();

        // The server call uses the captured old state, so it sends the opposite of what the post
        // was before the tap. The empty success handler leaves the local state as already set.
        new BizDataAsyncTask<Void>() {
            @Override
            protected Void doExecute() throws ZYException,
                    BizFailure {
                if (tag) {
                    WeiboBiz.unlikeWeibo(weibo.getWeiboId());
                } else {
                    WeiboBiz.likeWeibo(weibo.getWeiboId());
                }
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
            }
        }.execute();
    }


    /**
     * 设置微博图片
     *
     * @param attachPicModule 将数据暂存到hs里，以后要使用
     */
    private void setAttachPicView(View attachPicModule, ArrayList<AttachPic> pics) {
        // Relies on the caller having tagged the module with its Weibo; ids of zero or below leave
        // the pictures without a click listener.
        Weibo weibo = (Weibo) attachPicModule.getTag();
        final int weiboId = weibo.getWeiboId();

        LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
        // Clears thumbnails left from the post this recycled row showed before.
        llImageContainer.removeAllViews();
        // Every thumbnail is a square of ATTACH_PIC_MAX_SIZE pixels; all but the first get a 10dp
        // left margin so the strip starts flush with its edge.
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
                ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
        LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
                ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        firstImageLp.setMargins(0, 0, 0, 0);

        for (int i = 0; i < pics.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            // Each image stores its index and the whole list so attachPicListener can open the
            // viewer at that picture.
            imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
            imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
            if (weiboId > 0) {
                imageView.setOnClickListener(attachPicListener);
            } else {
                imageView.setOnClickListener(null);
            }
            imageView.setImageResource(R.drawable.default_attach_image);

            if (i == 0) {
                llImageContainer.addView(imageView, firstImageLp);
            } else {
                llImageContainer.addView(imageView, imageLp);
            }
            // The placeholder is set before the thumbnail is requested so a recycled image never
            // shows an old picture while it loads.
            ImageHolder.setThumbImage(imageView,pics.get(i).getThumbMiddleUrl());

        }
    }

    /**
     * Opens the full-size viewer with the full picture list and the index that was tapped.
     */
    View.OnClickListener attachPicListener = new View.OnClickListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            // 查看微博图片大图
            Intent i = new Intent(context, ImageAct.class);
            i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
            i.putParcelableArrayListExtra("pics", (ArrayList<AttachPic>) v.getTag(ATTACH_PIC_LISTENER_TAG));
            ActivityUtil.startActivity(context, i);
        }
    };

    /**
     * 设置微博视频
     */
    private void setAttachVideoView(LinearLayout llContainer, ArrayList<WeiboVideo> pics) {
        // Despite the video types, each entry becomes an audio item: a playing-animation view
        // backed by a ZYAudio built from the entry's name and its URL joined to the server storage
        // URL.
        llContainer.removeAllViews();
        for (int i = 0; i < pics.size(); i++) {
            // The animation runs left to right, set by init with LTR.
            final AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(context, null);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            imageView.init(AudioPlayingImageView.LTR);
            WeiboVideo weiboVideo = pics.get(i);
            final ZYAudio audio = new ZYAudio();
            audio.setFileName(weiboVideo.getmName());
            audio.setAudioUrl(AppConfig.SERVER_STORAGE_UPLOAD_URL + weiboVideo.getmUrl());
            // The status starts as PLAYING before any playback; ZYAudioPlayer's callback drives
            // the animation afterwards.
            audio.setStatus(ZYAudio.AudioStatus.PLAYING);
            imageView.setTag(TAG_AUDIO_OBJECT, audio);
            imageView.setOnClickListener(onAudioClicklistener);
            imageView.setPadding(10, 10, 0, 10);
            llContainer.addView(imageView);
        }
    }

    /**
     * Hands the tapped item's ZYAudio to the shared player, whose status callback hides the
     * animation when the clip turns IDLE and shows it when it turns PLAYING.
     */
    private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
            final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;
            ZYAudioPlayer.getInstance().manageAudio(audio,
                    new ZYAudioPlayer.OnAudioStatusChangeListener() {
                        @Override
                        public void onAudioStatusChange(ZYAudio audio) {
                            if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
                                ivPlaying.hide();
                            } else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
                                ivPlaying.show();
                            }
                        }
                    });
        }
    };

    /**
     * 设置微博视频Mp4
     */
    private void setAttachVideoMp4View(LinearLayout llContainer, ArrayList<Video> videos) {
        // Each MP4 gets a fixed icon, and tapping it opens ShowVideoAct with the storage base URL
        // joined to the video's path. Old icons are cleared first because the container belongs to
        // a recycled row.
        llContainer.removeAllViews();
        for (int i = 0; i < videos.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            final Video video = videos.get(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowVideoAct.class);
                    intent.putExtra("url", AppConfig.SERVER_STORAGE_UPLOAD_URL + video.getPath());
                    context.startActivity(intent);
                }
            });
            imageView.setImageResource(R.drawable.msg_group2_icon_notification);
            imageView.setPadding(10, 10, 0, 10);
            llContainer.addView(imageView);
        }
    }
}
