/*
 * Binds each Weibo in the adapter's list to a recycled home_notice_list_item row showing the
 * avatar, name, time line, rich content, optional reshared post, attachment pictures, audio and
 * video icons, attachment count and the reshare/comment/like counters. getView fills the row
 * through a ViewHolder kept on the row. It stores the Weibo as a view tag on every clickable
 * child, so the shared listener fields can read the post back on click instead of capturing the
 * position. Posts with a negative id count as still sending: their actions are disabled and row
 * clicks are removed. Like and delete change the shared model list and the local cache, call
 * notifyDataSetChanged and send the server request through BizDataAsyncTask.
 */
package cn.ixsario.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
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
import cn.ixsario.local.data.WeiboNoticeSqlHelper;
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
import cn.ixsario.util.audio.ZYAudio.AudioStatus;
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

/**
 * Description: 首页通知列表的 adapter
 */
public class HomeNoticeAdapter extends ZYAdapter {

    /**
     * 声音
     */
    private static final int TAG_AUDIO_OBJECT = R.string.about;

    /**
     * 附件大图的下标标记
     */
    public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
    /**
     * 附件图片列表的标记
     */
    public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;
    /**
     * convertView 上保存 ViewHolder 的标记
     */
    public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
    /**
     * Same resource id as ATTACH_PIC_LISTENER_TAG. The keys do not collide, because one is set on
     * row views and the other on the generated picture ImageViews.
     */
    public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;

    /**
     * Built with a plain Context, deleteListener later casts that context to BaseAct to get its
     * waiting view, and the detail screens are started with it cast to Activity.
     */
    public HomeNoticeAdapter(List<BaseModel> baseModels, Context ctx) {
        super(baseModels, ctx);
    }

    /**
     * With a fragment, deleteListener takes the waiting view from the fragment instead of casting
     * the context to BaseAct.
     */
    public HomeNoticeAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
        super(baseModels, baseFragment);
    }


    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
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
        LinearLayout llVideo, llVideoMp4;
        TextView tvAttachFileCount;
        RelativeLayout ivActionDelete;
        TextView tvTransWeiboHasDedeted;// 转发类型的 转发的微博已被删除
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every field below is set again on each call, because a recycled row still shows the
        // previous post's visibility, text, tags and listeners.
        ViewHolder vh;

        // A null convertView means a fresh inflate, and the holder is built once here. Otherwise
        // the holder saved on the row is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.home_notice_list_item, null);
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
            vh.llVideo = (LinearLayout) convertView.findViewById(R.id.ll_video);// 音频
            vh.llVideoMp4 = (LinearLayout) convertView.findViewById(R.id.ll_videoMp4);//mp4
            vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_attach_file_count);
            vh.tvTransWeiboHasDedeted = (TextView) convertView.findViewById(R.id.tv_trans_wb_has_deleted_prompt);
            vh.ivActionDelete = (RelativeLayout) convertView.findViewById(R.id.iv_delete);
            // The holder is stored under the R.string.app_name key, while the bound Weibo goes
            // under R.string.sending_weibo further down, so the two tags live side by side on the
            // same row.
            convertView.setTag(R.string.app_name, vh);
        } else {
            // This relies on every convertView having come from the branch above with a holder
            // under this key.
            vh = (ViewHolder) convertView.getTag(R.string.app_name);
        }
        // Every entry in baseModelList must be a Weibo, or this cast throws ClassCastException.
        final Weibo weibo = (Weibo) baseModelList.get(position);
        int weiboId = weibo.getWeiboId();
        // 加载头像
        ImageHolder.setAvatar(vh.ivAvatar, weibo.getUserface());
        // avatarListener reads the post from this default tag to get the uid and username.
        vh.ivAvatar.setTag(weibo);
        vh.ivAvatar.setOnClickListener(avatarListener);
        // 设置用户名
        vh.tvUsername.setText(weibo.getUsername());
        // 加载微博发表时间与微博来源
        if (weiboId < 0) {
            // 微博正在上传
            vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);

            // A negative id marks a post that is still being sent, so comment, like, more and
            // reshare are disabled until it has a server id.
            vh.tvActionComment.setEnabled(false);
            vh.tvActionLike.setEnabled(false);
            vh.tvActionMore.setEnabled(false);
            vh.tvActionTranspond.setEnabled(false);
        } else {
            vh.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(weibo));

            // The buttons are re-enabled explicitly, because this row may last have shown a
            // sending post that disabled them.
            vh.tvActionComment.setEnabled(true);
            vh.tvActionLike.setEnabled(true);
            vh.tvActionMore.setEnabled(true);
            vh.tvActionTranspond.setEnabled(true);
        }

        // 构造微博正文
        WeiboContentUtil.setWeiboDetailContent(context, weibo, vh.tvWeiboContent, false);
        // convertViewListener reads the post from the R.string.sending_weibo key, so the content
        // text opens the same detail screen as the row itself.
        vh.tvWeiboContent.setTag(R.string.sending_weibo, weibo);
        // 长按正文弹出复制框
        vh.tvWeiboContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Returning true consumes the long press so it does not also fire the click
                // listener set next.
                WeiboMoreOperationUtil.copyDialog(context, weibo.getContent());
                return true;
            }
        });
        // Sending posts get no click listener, so tapping their text cannot open a detail screen
        // for a post with no server id.
        vh.tvWeiboContent.setOnClickListener(weiboId < 0 ? null : convertViewListener);

        // “查看详情”按钮
        final SharedSource ss = weibo.getSharedSource();
        // The button is hidden only for a common post that has no shared source; any other post
        // shows it.
        if (weibo.isCommonWeibo() && ss == null) {
            vh.btnShowDetail.setVisibility(View.GONE);
        } else {
            vh.btnShowDetail.setVisibility(View.VISIBLE);
            // A Sina post URL takes priority, and its button opens that URL in WebAct instead of
            // an in-app detail screen.
            if (weibo.getSinaWeiboUrl() != null) {
                vh.btnShowDetail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebAct.class);
                        i.putExtra("url", weibo.getSinaWeiboUrl());
                        ActivityUtil.startActivity((Activity) context, i);
                    }
                });
            } else {
                vh.btnShowDetail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A shared source's id and type win over the post's own revelancy and
                        // relType, and both pairs go through showDetail.
                        if (ss != null) {
                            showDetail(ss.getSourceId(), ss.getSourceType());
                        } else {
                            showDetail(weibo.getRevelancy(), weibo.getRelType());
                        }
                    }
                });
            }
        }

        // 构造转发微博
        Weibo transpond = weibo.getTranspond();
        // setTranspondWeibo fills the nested module with the reshared post's content, detail
        // button, pictures and file count.
        if (transpond != null) {
            vh.llTranspondModule.setVisibility(View.VISIBLE);
            setTranspondWeibo(weibo, transpond, vh.llTranspondModule);
        } else {
            vh.llTranspondModule.setVisibility(View.GONE);
        }
        //构造转发的微博已被删除提醒
        if (weibo.isTransWbHasDel()) {
            vh.tvTransWeiboHasDedeted.setVisibility(View.VISIBLE);
        } else {
            vh.tvTransWeiboHasDedeted.setVisibility(View.GONE);
        }
        // 加载附件图片
        ArrayList<AttachPic> pics = weibo.getAttachPics();
        // Outer pictures show only for a post that is not a reshare, whose reshared post is not
        // deleted, and that has at least one picture. getAttachPics must not return null, since
        // size() is called on it.
        if (transpond == null && !weibo.isTransWbHasDel() && pics.size() > 0) {
            vh.hsAttachPicModule.setVisibility(View.VISIBLE);
            vh.hsAttachPicModule.setTag(weibo);
            setAttachPicView(vh.hsAttachPicModule, pics);
        } else {
            vh.hsAttachPicModule.setVisibility(View.GONE);
        }

        // 加载底端的评论、转发、赞的数量
        int commentCount = weibo.getComment();
        // Each counter is capped for display: 100 or more shows "99+", while 42 shows "42". Each
        // value is prefixed with a full-width space.
        if (commentCount >= 100) {
            vh.tvActionComment.setText("　" + "99+");
        } else {
            vh.tvActionComment.setText("　" + commentCount);
        }
        int transpondCount = weibo.getTranspondCount();
        if (transpondCount >= 100) {
            vh.tvActionTranspond.setText("　" + "99+");
        } else {
            vh.tvActionTranspond.setText("　" + transpondCount);
        }
        int likeCount = weibo.getLikes();
        if (likeCount >= 100) {
            vh.tvActionLike.setText("　" + "99+");
        } else {
            vh.tvActionLike.setText("　" + likeCount);
        }
        // 加载音频
        ArrayList<WeiboVideo> videos = weibo.getVideos();
        // The audio strip is hidden when the list is null or empty. Otherwise setAttachVideoView
        // rebuilds one icon per clip.
        if (videos != null && videos.size() > 0) {
            vh.llVideo.setVisibility(View.VISIBLE);
            setAttachVideoView(vh.llVideo, videos);
        } else {
            vh.llVideo.setVisibility(View.GONE);
        }
        //加载视频
        ArrayList<Video> videoMp4s = weibo.getVideoMp4s();
        // MP4 videos get a separate strip with the same null-or-empty rule.
        if (videoMp4s != null && videoMp4s.size() > 0) {
            vh.llVideoMp4.setVisibility(View.VISIBLE);
            setAttachVideoMp4View(vh.llVideoMp4, videoMp4s);
        } else {
            vh.llVideoMp4.setVisibility(View.GONE);
        }
        // The delete button shows only when the post's uid equals the current user's id.
        if (weibo.getUid() == App.getCurrentUser().getId()) {
            vh.ivActionDelete.setVisibility(View.VISIBLE);
        } else {
            vh.ivActionDelete.setVisibility(View.GONE);
        }

        // 加载附件个数
        int fileCount = weibo.getAttacheFiles().size();
        // The count is shown as plain text, and tapping it opens showAttachFileDialog with the
        // file names.
        if (fileCount > 0) {
            vh.tvAttachFileCount.setVisibility(View.VISIBLE);
            vh.tvAttachFileCount.setText(fileCount + "");
        } else {
            vh.tvAttachFileCount.setVisibility(View.GONE);
        }
        // 设置喜欢按钮的点击状态
        vh.tvActionLike.setSelected(weibo.hasLike());

        // The comment button is tagged under the R.string.sending_weibo key because its click goes
        // to convertViewListener. The buttons below use the default tag read by
        // bottomOperationListener and deleteListener.
        vh.tvActionComment.setTag(R.string.sending_weibo, weibo);
        vh.tvActionTranspond.setTag(weibo);
        vh.tvActionLike.setTag(weibo);
        vh.tvActionMore.setTag(weibo);
        vh.tvAttachFileCount.setTag(weibo);
        vh.ivActionDelete.setTag(weibo);

        // Tapping comment opens the post's detail screen through convertViewListener, not the
        // comment branch of bottomOperationListener.
        vh.tvActionComment.setOnClickListener(convertViewListener);
        vh.tvActionTranspond.setOnClickListener(bottomOperationListener);
        vh.tvActionLike.setOnClickListener(bottomOperationListener);
        vh.tvActionMore.setOnClickListener(bottomOperationListener);
        vh.tvAttachFileCount.setOnClickListener(bottomOperationListener);
        vh.ivActionDelete.setOnClickListener(deleteListener);

        // 设置convertView
        convertView.setTag(R.string.sending_weibo, weibo);
        // Sending posts get a null row listener so the whole row is not clickable.
        if (weiboId < 0) {
            convertView.setOnClickListener(null);
        } else {
            convertView.setOnClickListener(convertViewListener);
        }
        // The same view is handed back so the ListView can recycle it on the next call.
        return convertView;
    }

    /**
     * 删除微博
     *
     * @param weibo
     * @param waitingView
     * @param context
     */
    private void deleteWeibo(final Weibo weibo, final WaitingView waitingView, final Context context) {
        // The waiting view is shown before the request and hidden after it, and the list and cache
        // are changed only in the success callback.
        new BizDataAsyncTask<Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The waiting view is shown in onPreExecute so it appears before the delete
                // request starts.
                waitingView.show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The server delete call takes the post id. A ZYException or BizFailure skips the
                // success callback below.
                WeiboBiz.deleteWeibo(weibo.getWeiboId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
                // The post is marked deleted, dropped from the local notice cache by id, then
                // removed from the shared list by object identity before the list is refreshed.
                weibo.setDel(true);
                // 删除本地缓存的微博
                WeiboNoticeSqlHelper.getInstance(context).deleteOneWeibo(weibo.getWeiboId());
                // 从列表中移除该微博
                baseModelList.remove(weibo);
                notifyDataSetChanged();

            }

            @Override
            protected void onPostExecute(Boolean result) {
                // onPostExecute hides the waiting view shown in onPreExecute.
                super.onPostExecute(result);
                waitingView.hide();
            }
        }.execute();
    }


    /**
     * 点击事件 listener
     */
    OnClickListener convertViewListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // When a clickable word span inside the content was tapped, isWordClicked is set and
            // the row click is ignored, so the span's own action is not followed by a jump to the
            // detail screen.
            if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
                // 跳转到微博明细
                // 这里可能点击的是转发微博的convertView
                Weibo weibo = (Weibo) v.getTag(R.string.sending_weibo);
                // Opens WeiboDetailAct with the post under "weibo", as a request for a result with
                // code 0x1e.
                Intent i = new Intent(context, WeiboDetailAct.class);
                i.putExtra("weibo", weibo);
                ActivityUtil.startActivityForResult((Activity) context, i, 0x1e);
            }
        }
    };

    /**
     * 点击头像查看用户信息
     */
    OnClickListener avatarListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The post comes from the default tag set in getView.
            Weibo weibo = (Weibo) v.getTag();
            CommonOperation.showUserInfo(weibo.getUid(), weibo.getUsername(), context);
        }
    };

    /**
     * 点击底端的 转发、评论、赞、更多、附件
     */
    OnClickListener bottomOperationListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // All five bottom views share this listener, and the view id picks the action. Each
            // view carries its post as the default tag.
            final Weibo weibo = (Weibo) v.getTag();
            switch (v.getId()) {
                case R.id.tv_wb_action_transpond:
                    Intent i = new Intent(context, CreateWeiboAct.class);
                    // Reshare and comment both open CreateWeiboAct with the post under "data".
                    // They differ only in the action code (51 or 52) and the request code (0xa or
                    // 0xb).
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
                    i.putExtra("data", weibo);
                    ActivityUtil.startActivityForResult((Activity) context, i, 0xa);
                    break;
                case R.id.tv_wb_action_comment:
                    Intent intent = new Intent(context, CreateWeiboAct.class);
                    intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
                    intent.putExtra("data", weibo);
                    ActivityUtil.startActivityForResult((Activity) context, intent, 0xb);
                    break;
                case R.id.tv_wb_action_like:
                    // changeLikeStatus updates the list, the cache and the server.
                    changeLikeStatus(weibo);
                    break;
                case R.id.tv_wb_action_more:
                    ShareUtil.ShareWeibo(context, weibo);
                    break;
                case R.id.tv_attach_file_count:
                    // Opens the file list for the outer post; the reshared post has its own count
                    // handler in setTranspondWeibo.
                    showAttachFileDialog(weibo.getAttacheFiles());
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 点击删除按钮，确认后删除微博
     */
    OnClickListener deleteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The waiting view comes from the fragment when one was given, and otherwise the
            // context must be a BaseAct.
            final Weibo weibo = (Weibo) v.getTag();
            final WaitingView view;
            if (baseFragment != null) {
                view = baseFragment.getWaitView();
            } else {
                view = ((BaseAct) context).getWaitingView();
            }
            // Deletion runs only after the user confirms in the prompt; cancel does nothing.
            new PromptOkCancel(context) {
                @Override
                protected void onOk() {
                    deleteWeibo(weibo, view, context);
                }

            }.show(R.string.prompt, R.string.confirm_delete_this_weibo);
        }
    };


    /**
     * 显示附件弹框
     *
     * @param files
     */
    private void showAttachFileDialog(
            final List<AttachFile> files) {
        // Builds a list dialog of file names, and tapping an entry downloads that file.
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        // The names are copied in list order, so the dialog index which maps straight to
        // files.get(which).
        String[] fileNameArray = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            fileNameArray[i] = files.get(i).getName();
        }
        b.setItems(fileNameArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NetworkFileUtil.download receives the chosen AttachFile.
                NetworkFileUtil.download(context, files.get(which));

            }
        });
        b.setTitle(R.string.attachfile_list);
        b.setCancelable(true);
        b.create().show();
    }

    /***
     *   动态添加语音view
     */
    private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The ZYAudio was attached under TAG_AUDIO_OBJECT by setAttachVideoView, and the
            // clicked view must be the AudioPlayingWeiboImageView created there.
            ZYAudio audio = (ZYAudio) view.getTag(TAG_AUDIO_OBJECT);
            final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) view;
            // The shared player singleton handles the click for this audio and reports status
            // changes through the callback.
            ZYAudioPlayer.getInstance().manageAudio(
                    audio,
                    new ZYAudioPlayer.OnAudioStatusChangeListener() {

                        @Override
                        public void onAudioStatusChange(ZYAudio audio) {
                            // IDLE hides the playing animation, PLAYING shows it, and LOADING
                            // leaves the icon as it is.
                            if (audio.getStatus() == AudioStatus.IDLE) {
                                ivPlaying.hide();
                            } else if (audio.getStatus() == AudioStatus.PLAYING) {
                                ivPlaying.show();
                            } else if (audio.getStatus() == AudioStatus.LOADING) {
                                // 加载中不做处理
                            }

                        }
                    });
        }
    };

    /**
     * 图片附件view的listener
     */
    OnClickListener attachPicListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //查看大图
            Intent i = new Intent(context, ImageAct.class);
            // The index and the full picture list, both tagged by setAttachPicView, let ImageAct
            // open on the tapped picture. The list must be Parcelable for the intent extra.
            i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
            i.putParcelableArrayListExtra("pics", (ArrayList<? extends Parcelable>) v.getTag(ATTACH_PIC_LISTENER_TAG));

            ActivityUtil.startActivity(context, i);

        }
    };

    /**
     * 显示微博content底部的 附件视频布局
     */
    private void setAttachVideoMp4View(LinearLayout llvideo, ArrayList<Video> videos) {
        // Clearing first stops a recycled row from keeping icons from an earlier post.
        llvideo.removeAllViews();
        for (int i = 0; i < videos.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            final Video video = videos.get(i);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, ShowVideoAct.class);
                    // The playback URL is the upload storage base plus the video's relative path.
                    intent.putExtra("url", AppConfig.SERVER_STORAGE_UPLOAD_URL
                            + video.getPath());
                    // The video screen is started with context.startActivity directly, not through
                    // ActivityUtil as the other screens are.
                    context.startActivity(intent);
                }
            });
            imageView.setImageResource(R.drawable.msg_group2_icon_notification);
            imageView.setPadding(10, 10, 0, 10);
            llvideo.addView(imageView);
        }

    }

    /***
     * 显示微博content底部的 附件音频布局
     */
    private void setAttachVideoView(LinearLayout llVideo, ArrayList<WeiboVideo> videos) {
        // One playing-animation icon is rebuilt per audio clip, and the clip's ZYAudio is attached
        // to it as a tag.
        llVideo.removeAllViews();
        for (int i = 0; i < videos.size(); i++) {
            final AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(
                    context, null);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            // The icon is initialized with the LTR direction from AudioPlayingImageView.
            imageView.init(AudioPlayingImageView.LTR);
            WeiboVideo video = videos.get(i);
            ZYAudio audio = new ZYAudio();
            audio.setFileName(video.getmName());
            // The audio URL is the upload storage base plus the clip's relative URL, and the file
            // name comes from the clip.
            audio.setAudioUrl(AppConfig.SERVER_STORAGE_UPLOAD_URL + video.getmUrl());
            audio.setStatus(AudioStatus.PLAYING);
            // onAudioClicklistener reads the audio back from this tag key.
            imageView.setTag(TAG_AUDIO_OBJECT, audio);
            imageView.setOnClickListener(onAudioClicklistener);
            imageView.setPadding(10, 10, 0, 10);
            llVideo.addView(imageView);
        }
    }


    /**
     * 设置附件图片
     */
    private void setAttachPicView(View attachPicModule, ArrayList<AttachPic> pics) {
        // The post is read from the module's default tag, so callers must set that tag before
        // calling, as getView and setTranspondWeibo do.
        Weibo weibo = (Weibo) attachPicModule.getTag();
        int weiboId = weibo.getWeiboId();
        LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
        // Clearing first stops a recycled row from keeping pictures from an earlier post.
        llImageContainer.removeAllViews();

        // 动态生成
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
                ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        // Every picture after the first gets a 10 dp left margin, turned into pixels for the
        // screen density. With three pictures the offsets are 0, 10 dp and 10 dp.
        imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);

        // 第一个有单独对间隔控制
        LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
                ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        // The first picture sits flush with the container's left edge.
        firstImageLp.setMargins(0, 0, 0, 0);
        for (int i = 0; i < pics.size(); i++) {
            final ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            // Each picture carries its index and the shared list, so attachPicListener can open
            // the viewer on the right picture.
            imageView.setTag(ATTACH_PIC_INDEX_TAG, Integer.valueOf(i));
            // Pictures are clickable only when the post id is positive, so sending posts (negative
            // ids) and a zero id get no viewer.
            imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
            // 添加点击事件
            if (weiboId > 0)
                imageView.setOnClickListener(attachPicListener);
            else
                imageView.setOnClickListener(null);
            // 设置默认显示
            imageView.setImageResource(R.drawable.default_attach_image);

            // 添加这个imageView
            if (i == 0) {
                // The default image is set before adding the view, and the middle-size thumbnail
                // is requested last through ImageHolder.
                llImageContainer.addView(imageView, firstImageLp);
            } else {
                llImageContainer.addView(imageView, imageLp);
            }
            ImageHolder.setThumbImage(imageView, pics.get(i).getThumbMiddleUrl());

        }


    }

    /**
     * 构造底端 tvWeiboTimeAndFrom 的显示内容
     *
     * @param weibo
     * @return
     */
    protected String genSecondLineTextViewContent(Weibo weibo) {
        // The result is the converted timestamp, two spaces, then the source string. As a
        // protected method, a subclass can change this line.
        String secondLine = DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + weibo.getFromString();
        return secondLine;
    }

    /**
     * Fills the nested reshare module. Clicks on its text open the outer post, while its detail
     * button, pictures and files refer to the reshared post.
     */
    private void setTranspondWeibo(Weibo originalWeibo, final Weibo transWeibo, LinearLayout llTransWeibo) {
        TextView tvContent = (TextView) llTransWeibo.findViewById(R.id.tv_trans_weibo_content);
        Button btnShowDetail = (Button) llTransWeibo.findViewById(R.id.btn_trans_show_detail);
        BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo.findViewById(R.id.hs_trans_attach_pic_module);
        TextView tvAttachFileCount = (TextView) llTransWeibo.findViewById(R.id.tv_trans_attach_file_count);


        // File downloads here come from the reshared post's attachments, not the outer post's.
        tvAttachFileCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachFileDialog(transWeibo.getAttacheFiles());
            }
        });

        // The content is built through WeiboContentUtil with its last argument set to true, where
        // getView's own content call passes false.
        tvContent.setText(transWeibo.getContent());
        // 构造微博正文
        WeiboContentUtil.setWeiboDetailContent(context, transWeibo, tvContent, true);
        // The tag is the outer post, so tapping the reshared text opens the outer post's detail
        // screen in convertViewListener.
        tvContent.setTag(R.string.sending_weibo, originalWeibo);
        tvContent.setOnClickListener(convertViewListener);

        // “查看详情”
        final SharedSource ss = transWeibo.getSharedSource();
        // The same detail-button rules as the outer post apply: hidden for a common post without a
        // shared source, a Sina URL first, and the shared source before revelancy and relType.
        if (transWeibo.isCommonWeibo() && ss == null) {
            btnShowDetail.setVisibility(View.GONE);
        } else {
            btnShowDetail.setVisibility(View.VISIBLE);
            if (transWeibo.getSinaWeiboUrl() != null) {
                btnShowDetail.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, WebAct.class);
                        i.putExtra("url", transWeibo.getSinaWeiboUrl());
                        ActivityUtil.startActivity((Activity) context, i);
                    }
                });
            } else {
                btnShowDetail.setOnClickListener(new OnClickListener() {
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

        // 附件图片
        if (transWeibo.getAttachPics().size() > 0) {
            // The reshared post's pictures reuse setAttachPicView, and the reshared post is its
            // tag, so clickability follows the reshared post's id.
            hsPics.setVisibility(View.VISIBLE);
            hsPics.setTag(transWeibo);
            setAttachPicView(hsPics, transWeibo.getAttachPics());
        } else {
            hsPics.setVisibility(View.GONE);
        }
        // 附件个数
        if (transWeibo.getAttacheFiles().size() > 0) {
            // The count is the reshared post's file count, and a count of zero hides the view.
            tvAttachFileCount.setVisibility(View.VISIBLE);
            tvAttachFileCount.setText(transWeibo.getAttacheFiles().size() + "");
        } else {
            tvAttachFileCount.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转到详情 param
     *
     * @param relevancy 某数据的id
     * @param relType   某数据的类型
     */
    private void showDetail(int relevancy, int relType) {
        // The detail screen receives the id under "id", and the two supply/demand cases also add
        // "from".
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("id", relevancy);
        // Only types 9 to 13 start a screen. For example, relType 10 opens SupplyDemandDetailAct
        // with from set to the SUPPLY value, and any other type starts nothing.
        switch (relType) {
            case 9:/*招聘*/
                intent.setClass(context, RecruitmentDetailAct.class);
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
            case 10:/*供应*/
                intent.setClass(context, SupplyDemandDetailAct.class);
                b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
            case 11:/*需求*/
                intent.setClass(context, SupplyDemandDetailAct.class);
                b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
            case 12:/*活动*/
                intent.setClass(context, ActivityDetailAct.class);
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
            case 13:/*政策*/
                intent.setClass(context, PolicyDetailAct.class);
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
        }
    }

    /**
     * 修改点击赞的状态
     */
    private void changeLikeStatus(final Weibo weibo) {
        // The old state is captured before toggling, so the background request knows whether to
        // unlike or like.
        final boolean tag = weibo.hasLike();
        // The flag and the count change together. A post with 5 likes that is not liked becomes
        // liked with 6, and tapping again goes back to 5.
        if (weibo.hasLike()) {
            weibo.setHasLike(false);
            weibo.setLikes(weibo.getLikes() - 1);
        } else {
            weibo.setHasLike(true);
            weibo.setLikes(weibo.getLikes() + 1);
        }
        // The cache and the list are updated before the server replies, so the button and the
        // count change at once.
        WeiboNoticeSqlHelper.getInstance(context).updateOneWeibo(weibo);
        notifyDataSetChanged();
        new BizDataAsyncTask<Void>() {

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // A post that was liked before the tap sends unlike; otherwise it sends like.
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

}
