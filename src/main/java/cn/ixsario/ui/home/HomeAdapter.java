/*
 * Binds a list of Weibo posts to row views and sends each tap on a row to the matching screen or
 * background call. getView reuses a cached ViewHolder and fills in the author, time, content,
 * counters, a nested forwarded post, a picture strip, audio and mp4 entries and a file count. It
 * stores the Weibo on each clickable view as a tag, so the shared listener fields can read it
 * back. Like and delete run through BizDataAsyncTask, update the WeiboSqlHelper store and the
 * shared baseModelList, then call notifyDataSetChanged. Posts with a negative id are still being
 * sent, so their action buttons and detail clicks are turned off.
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
import cn.ixsario.local.data.WeiboSqlHelper;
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

public class HomeAdapter extends ZYAdapter
{

    /**
     * View.setTag(int, Object) needs an app resource id as key, so string ids serve as keys. This
     * key and CONVERT_VIEW_LISTENER_TAG differ, so a row view can hold its ViewHolder and its
     * Weibo at the same time.
     */
    public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;

    public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;

    /**
     * Has the same value as CONVERT_VIEW_HOLDER_TAG, and the next key matches
     * CONVERT_VIEW_LISTENER_TAG. These two are only set on the picture ImageViews made in
     * setAttachPicView, never on a row view, so the values do not meet on one view.
     */
    public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;

    public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;

    // 播放音频的标示符
    private static final int TAG_AUDIO_OBJECT = R.string.about;

    /**
     * Caches the child views of one home_list_item row so a recycled row is rebound without
     * calling findViewById again. getView stores it on the row under CONVERT_VIEW_HOLDER_TAG.
     */
    public class ViewHolder
    {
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

        /**
         * Delete control, shown only when the post's uid equals the current user's id;
         * deleteListener handles its clicks.
         */
        RelativeLayout ivActionDelete;

        TextView tvAttachFileCount;

        LinearLayout llVideo;

        LinearLayout llVideoMp4;

        /**
         * Prompt made visible when weibo.isTransWbHasDel() is true.
         */
        TextView tvTransWeiboHasDedeted;
    }

    /**
     * Built this way, baseFragment stays unset in the parent, so the listeners cast context to
     * BaseAct to get a WaitingView.
     */
    public HomeAdapter(List<BaseModel> baseModels, Context context)
    {
        super(baseModels, context);
    }

    /**
     * Built with a fragment, the "more" and delete actions take their WaitingView from
     * baseFragment.getWaitView().
     */
    public HomeAdapter(List<BaseModel> baseModels, BaseFragment fragment)
    {
        super(baseModels, fragment);
    }

    /**
     * Rebinds every part of the row on each call, including setting visibilities back to GONE. A
     * recycled row may still show pictures, videos or a forwarded post from the item it showed
     * before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        ViewHolder vh;

        // A new row is inflated and its holder built once; a reused row brings its holder back
        // from the tag set here.
        if (convertView == null)
        {
            convertView = View.inflate(context, R.layout.home_list_item, null);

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

            // 缓存
            convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
        }
        else
        {
            vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
        }

        // Every item in baseModelList must be a Weibo, or this cast throws ClassCastException.
        final Weibo weibo = (Weibo) baseModelList.get(position);

        int weiboId = weibo.getWeiboId();

        ImageHolder.setAvatar(vh.ivAvatar, weibo.getUserface());
        vh.ivAvatar.setTag(weibo);
        vh.ivAvatar.setOnClickListener(avatarListener);
        vh.tvUsername.setText(weibo.getUsername());

        // A negative id marks a post still being sent: the second line shows the sending_weibo
        // text instead of time and source, and all four action buttons are disabled.
        if (weiboId < 0)
        {
            vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);

            // 禁用所有按钮的点击
            vh.tvActionComment.setEnabled(false);
            vh.tvActionLike.setEnabled(false);
            vh.tvActionMore.setEnabled(false);
            vh.tvActionTranspond.setEnabled(false);
        }
        else
        {
            vh.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(weibo));

            vh.tvActionComment.setEnabled(true);
            vh.tvActionLike.setEnabled(true);
            vh.tvActionMore.setEnabled(true);
            vh.tvActionTranspond.setEnabled(true);
        }

        WeiboContentUtil.setWeiboDetailContent(context, weibo, vh.tvWeiboContent, false);
        // The Weibo goes under CONVERT_VIEW_LISTENER_TAG because convertViewListener reads that
        // key. With a negative id the listener is cleared, so the content cannot open a detail
        // screen for a post still being sent.
        vh.tvWeiboContent.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
        vh.tvWeiboContent.setOnClickListener(weiboId < 0 ? null : convertViewListener);

        SharedSource ss = weibo.getSharedSource();
        // The detail button is hidden only for a common post with no shared source. Otherwise a
        // Sina Weibo URL opens in WebAct, and without one showDetail is given the shared source's
        // id and type, or else the post's own relevancy and type.
        if (weibo.isCommonWeibo() && ss == null)
        {
            vh.btnShowDetail.setVisibility(View.GONE);
        }
        else
        {

            vh.btnShowDetail.setVisibility(View.VISIBLE);
            if (weibo.getSinaWeiboUrl() != null)
            {
                vh.btnShowDetail.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(context, WebAct.class);
                        i.putExtra("url", weibo.getSinaWeiboUrl());
                        ActivityUtil.startActivity((Activity) context, i);
                    }
                });

            }
            else
            {
                vh.btnShowDetail.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // ss is captured when the row is bound, so a click uses the shared source
                        // the post had at bind time.
                        if (ss != null)
                        {
                            showDetail(ss.getSourceId(), ss.getSourceType());
                        }
                        else
                        {
                            showDetail(weibo.getRevelancy(), weibo.getRelType());
                        }
                    }
                });
            }
        }

        // 是否有嵌套的微博
        Weibo transpond = weibo.getTranspond();
        // When a forwarded post exists, the nested block is filled by setTranspondWeibo. Its
        // content click still opens this outer post.
        if (transpond != null)
        {
            vh.llTranspondModule.setVisibility(View.VISIBLE);
            setTranspondWeibo(weibo, transpond, vh.llTranspondModule);
        }
        else
        {
            vh.llTranspondModule.setVisibility(View.GONE);
        }

        // 是否有转发的微博被删除过
        if (weibo.isTransWbHasDel())
        {
            vh.tvTransWeiboHasDedeted.setVisibility(View.VISIBLE);
        }
        else
        {
            vh.tvTransWeiboHasDedeted.setVisibility(View.GONE);
        }

        // 如果有转发模块，则不显示附件图片的模块，否则显示
        ArrayList<AttachPic> pics = weibo.getAttachPics();
        // The picture strip shows only when there is no forwarded post, no deleted-forward prompt
        // and at least one picture. getAttachPics() must not return null here, since size() is
        // called on it.
        if (transpond != null || weibo.isTransWbHasDel() || pics.size() <= 0)
        {
            vh.hsAttachPicModule.setVisibility(View.GONE);
        }
        else
        {
            vh.hsAttachPicModule.setVisibility(View.VISIBLE);
            vh.hsAttachPicModule.setTag(weibo);
            setAttachPicView(vh.hsAttachPicModule, pics);
        }

        int commentCount = weibo.getComment();
        // Counts of 100 or more show as "99+". For example 100 gives "99+" and 42 gives "42", each
        // after a full-width space that keeps it apart from the icon.
        if (commentCount >= 100)
        {
            vh.tvActionComment.setText("　99+");
        }
        else
        {
            vh.tvActionComment.setText("　" + commentCount);
        }

        int transpondCount = weibo.getTranspondCount();
        if (transpondCount >= 100)
        {
            vh.tvActionTranspond.setText("　99+");
        }
        else
        {
            vh.tvActionTranspond.setText("　" + transpondCount);
        }

        int likeCount = weibo.getLikes();
        if (likeCount >= 100)
        {
            vh.tvActionLike.setText("　99+");
        }
        else
        {
            vh.tvActionLike.setText("　" + likeCount);
        }

        ArrayList<WeiboVideo> videos = weibo.getVideos();
        // getVideos() may be null; null or empty hides the block. Each entry becomes a playable
        // audio item in setAttachVideoView.
        if (videos != null && videos.size() > 0)
        {
            vh.llVideo.setVisibility(View.VISIBLE);
            setAttachVideoView(vh.llVideo, videos);
        }
        else
        {
            vh.llVideo.setVisibility(View.GONE);
        }

        // mp4 items are handled apart from the audio items above. Each becomes an icon that opens
        // ShowVideoAct.
        ArrayList<Video> videoMp4s = weibo.getVideoMp4s();
        if (videoMp4s != null && videoMp4s.size() > 0)
        {
            vh.llVideoMp4.setVisibility(View.VISIBLE);
            setAttachVideoMp4View(vh.llVideoMp4, videoMp4s);
        }
        else
        {
            vh.llVideoMp4.setVisibility(View.GONE);
        }

        // Only the count is shown here; tapping it goes through bottomOperationListener to
        // showAttachFileDialog, which lists the file names.
        int fileCount = weibo.getAttacheFiles().size();
        if (fileCount > 0)
        {
            vh.tvAttachFileCount.setVisibility(View.VISIBLE);
            vh.tvAttachFileCount.setText(fileCount + "");
        }
        else
        {
            vh.tvAttachFileCount.setVisibility(View.GONE);
        }

        // Compares the post's uid with App.getCurrentUser().getId(), so a current user must be set
        // before rows are bound.
        if (weibo.getUid() == App.getCurrentUser().getId())
        {

            vh.ivActionDelete.setVisibility(View.VISIBLE);
        }
        else
        {

            vh.ivActionDelete.setVisibility(View.GONE);
        }

        // The selected state drives the like icon and mirrors hasLike, which changeLikeStatus
        // flips.
        vh.tvActionLike.setSelected(weibo.hasLike());

        // The comment button uses the keyed tag because it shares convertViewListener with the row
        // and content. The other buttons use the plain tag read by bottomOperationListener and
        // deleteListener.
        vh.tvActionComment.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
        vh.tvActionTranspond.setTag(weibo);
        vh.tvActionLike.setTag(weibo);
        vh.tvActionMore.setTag(weibo);
        vh.tvAttachFileCount.setTag(weibo);
        vh.ivActionDelete.setTag(weibo);

        vh.tvActionComment.setOnClickListener(convertViewListener);
        vh.tvActionTranspond.setOnClickListener(bottomOperationListener);
        vh.tvActionLike.setOnClickListener(bottomOperationListener);
        vh.tvActionMore.setOnClickListener(bottomOperationListener);
        vh.tvAttachFileCount.setOnClickListener(bottomOperationListener);
        vh.ivActionDelete.setOnClickListener(deleteListener);

        // The row keeps the Weibo under the listener key, next to the holder under the holder key,
        // so a click on the row opens detail without another lookup.
        convertView.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);// 为点击事件准备数据
        // 还在上传状态中的条目，不需要点击显示详情
        if (weiboId < 0)
        {
            convertView.setOnClickListener(null);
        }
        else
        {
            convertView.setOnClickListener(convertViewListener);
        }

        return convertView;
    }

    /**
     * Shared by the row, its content text, the comment button and the forwarded-content text. Each
     * of these has a Weibo under CONVERT_VIEW_LISTENER_TAG.
     */
    View.OnClickListener convertViewListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // 点击的是单词区域，不响应
            if (!WeiboContentUtil.MyClickableSpan.isWordClicked)
            {
                // Reached only when the static isWordClicked flag is false. A tap on a clickable
                // word span inside the content sets it, so the word's own action runs and detail
                // does not open.
                Weibo weibo = (Weibo) v.getTag(CONVERT_VIEW_LISTENER_TAG);

                Intent i = new Intent(context, WeiboDetailAct.class);
                i.putExtra("weibo", weibo);
                // The Weibo goes as extra "weibo", and the activity is started for a result with
                // request code 30.
                ActivityUtil.startActivityForResult((Activity) context, i, 30);
            }
        }
    };

    /**
     * Reads the plain tag that getView set on the avatar and opens that author's user info.
     */
    View.OnClickListener avatarListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            Weibo weibo = (Weibo) v.getTag();

            CommonOperation.showUserInfo(weibo.getUid(), weibo.getUsername(), context);
        }
    };

    /**
     * One listener serves forward, comment, like, more and file count; v.getId() picks the action
     * and the plain tag supplies the Weibo.
     */
    View.OnClickListener bottomOperationListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            final Weibo weibo = (Weibo) v.getTag();

            switch (v.getId())
            {

                case R.id.tv_wb_action_transpond:
                    Intent i = new Intent(context, CreateWeiboAct.class);
                    // Forward and comment both open CreateWeiboAct with the post as "data". Only
                    // the action code (51 or 52) and the request code (10 or 11) differ.
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
                    i.putExtra("data", weibo);
                    ActivityUtil.startActivityForResult((Activity) context, i, 10);
                    break;
                case R.id.tv_wb_action_comment:
                    i = new Intent(context, CreateWeiboAct.class);
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
                    i.putExtra("data", weibo);
                    ActivityUtil.startActivityForResult((Activity) context, i, 11);
                    break;
                case R.id.tv_wb_action_like:
                    changeLikeStatus(weibo);
                    break;
                case R.id.tv_wb_action_more:
                    WaitingView waitingView;
                    // A fragment-backed adapter uses the fragment's waiting view; otherwise
                    // context must be a BaseAct or the cast throws.
                    if (baseFragment != null)
                    {
                        waitingView = baseFragment.getWaitView();
                    }
                    else
                    {
                        waitingView = ((BaseAct) context).getWaitingView();
                    }
                    WeiboMoreOperationUtil.showMoreOperationDialog(context, waitingView, weibo, new WeiboMoreOperationUtil.onWeiboChangedListener()
                    {

                        @Override
                        public void onWeiboChanged(Weibo weibo)
                        {

                            // The callback removes the post from the list only when it was marked
                            // deleted, but refreshes in every case so other edits show.
                            if (weibo.isDel())
                            {

                                baseModelList.remove(weibo);
                            }
                            notifyDataSetChanged();
                        }
                    });
                    break;

                case R.id.tv_attach_file_count:
                    showAttachFileDialog(weibo.getAttacheFiles());
                    break;

                default:
                    break;
            }

        }
    };
    /**
     * Asks for confirmation with PromptOkCancel first; deleteWeibo runs only from onOk.
     */
    View.OnClickListener deleteListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            final Weibo weibo = (Weibo) v.getTag();
            WaitingView waitingView;
            if (baseFragment != null)
            {
                waitingView = baseFragment.getWaitView();
            }
            else
            {
                waitingView = ((BaseAct) context).getWaitingView();
            }
            // A final copy of the chosen WaitingView, so the anonymous PromptOkCancel subclass can
            // use it.
            final WaitingView view = waitingView;
            new PromptOkCancel(context)
            {
                @Override
                protected void onOk()
                {
                    deleteWeibo(weibo, view, HomeAdapter.this.context);
                }
            }.show(R.string.prompt, R.string.confirm_delete_this_weibo);
        }
    };

    /**
     * Shows the waiting view before the server call and hides it in onPostExecute. Local removal
     * happens only in onExecuteSucceeded, so a failed server delete leaves the post in the
     * database and list.
     */
    private void deleteWeibo(final Weibo weibo, final WaitingView waitingView, final Context context)
    {
        new BizDataAsyncTask<Void>()
        {

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                waitingView.show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure
            {
                WeiboBiz.deleteWeibo(weibo.getWeiboId());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result)
            {
                // Deletes the row from WeiboSqlHelper first, then drops the object from the list
                // and redraws, so the local store and screen agree.
                WeiboSqlHelper.getInstance(context).deleteOneWeibo(weibo.getWeiboId());

                baseModelList.remove(weibo);
                notifyDataSetChanged();
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                waitingView.hide();
            }
        }.execute();
    }

    /**
     * Each item in the dialog is a file name in list order, so which indexes straight back into
     * files; picking one downloads it through NetworkFileUtil.
     */
    private void showAttachFileDialog(final List<AttachFile> files)
    {//展示文件列表
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        // 将list<AttachFile> 转换成字符串[]
        String[] fileNameArray = new String[files.size()];
        for (int i = 0; i < files.size(); i++)
        {
            fileNameArray[i] = files.get(i).getName();
        }

        b.setItems(fileNameArray, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                NetworkFileUtil.download(context, files.get(which));
            }
        });

        b.setTitle(R.string.attachfile_list);
        b.setCancelable(true);
        b.create().show();
    }

    // 加载视频缩略图(mp4格式)
    private void setAttachVideoMp4View(LinearLayout videoModule, ArrayList<Video> videos)
    {
        // Old icons are cleared first because a recycled row's container still holds the views of
        // the item it last showed.
        videoModule.removeAllViews();
        for (int i = 0; i < videos.size(); i++)
        {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            final Video video = videos.get(i);
            imageView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, ShowVideoAct.class);
                    // The stored path is relative; it is prefixed with SERVER_STORAGE_UPLOAD_URL
                    // to form the address ShowVideoAct plays.
                    intent.putExtra("url", AppConfig.SERVER_STORAGE_UPLOAD_URL + video.getPath());
                    context.startActivity(intent);
                }
            });
            imageView.setImageResource(R.drawable.msg_group2_icon_notification);
            imageView.setPadding(10, 10, 0, 10);
            videoModule.addView(imageView);
        }
    }

    // 设置视频
    private void setAttachVideoView(LinearLayout videoModule, ArrayList<WeiboVideo> videos)
    {

        // Turns each WeiboVideo into a ZYAudio with its name and a full URL
        // (SERVER_STORAGE_UPLOAD_URL plus its relative URL). Each is shown as an
        // AudioPlayingWeiboImageView that plays it on click.
        videoModule.removeAllViews();

        for (int i = 0; i < videos.size(); i++)
        {

            AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(context, null);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            imageView.init(AudioPlayingImageView.LTR);
            final WeiboVideo video = videos.get(i);
            ZYAudio audio = new ZYAudio();
            audio.setFileName(video.getmName());
            audio.setAudioUrl(AppConfig.SERVER_STORAGE_UPLOAD_URL + video.getmUrl());
            audio.setStatus(ZYAudio.AudioStatus.PLAYING);
            // The ZYAudio is kept on the view under TAG_AUDIO_OBJECT so onAudioClicklistener can
            // hand the same object to ZYAudioPlayer.
            imageView.setTag(TAG_AUDIO_OBJECT, audio);
            imageView.setOnClickListener(onAudioClicklistener);
            imageView.setPadding(10, 10, 0, 10);
            videoModule.addView(imageView);
        }
    }

    /**
     * Expects attachPicModule to carry its Weibo as a plain tag, set by the caller just before.
     * getView and setTranspondWeibo both set it, so the id checked here is the post that owns the
     * pictures.
     */
    private void setAttachPicView(View attachPicModule, ArrayList<AttachPic> pics)
    {
        Weibo weibo = (Weibo) attachPicModule.getTag();

        int weiboId = weibo.getWeiboId();

        LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);

        llImageContainer.removeAllViews();

        // Every thumbnail is a square of ATTACH_PIC_MAX_SIZE. All but the first get a 10dp left
        // margin, so the strip starts flush with no leading gap.
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
        LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        firstImageLp.setMargins(0, 0, 0, 0);

        for (int i = 0; i < pics.size(); i++)
        {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            // Each image keeps its index and the whole list, so ImageAct can page through all
            // pictures starting at the one tapped.
            imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
            imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);

            // Only a positive id makes pictures clickable; a zero or negative id, as with a post
            // still being sent, clears any listener left from a recycled view.
            if (weiboId > 0)
            {
                imageView.setOnClickListener(attachPicListener);
            }
            else
            {
                imageView.setOnClickListener(null);
            }

            // The default picture shows until ImageHolder loads the middle-size thumbnail set
            // below.
            imageView.setImageResource(R.drawable.default_attach_image);

            if (i == 0)
            {
                llImageContainer.addView(imageView, firstImageLp);
            }
            else
            {
                llImageContainer.addView(imageView, imageLp);
            }

            ImageHolder.setThumbImage(imageView, pics.get(i).getThumbMiddleUrl());
        }
    }

    /**
     * For example, tapping the third of three pictures sends index 2 and the full list as
     * parcelable "pics".
     */
    View.OnClickListener attachPicListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            Intent i = new Intent(context, ImageAct.class);
            i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
            i.putParcelableArrayListExtra("pics", (ArrayList<AttachPic>) v.getTag(ATTACH_PIC_LISTENER_TAG));
            ActivityUtil.startActivity(context, i);
        }
    };

    /**
     * Joins the converted timestamp and the source text with two spaces.
     */
    protected String genSecondLineTextViewContent(Weibo weibo)
    {
        return DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + weibo.getFromString();
    }

    // 设置转发微博
    private void setTranspondWeibo(Weibo originalWeibo, final Weibo transWeibo, LinearLayout llTransWeibo)
    {

        // Fills the nested forwarded-post block found inside llTransWeibo; each child is looked up
        // by id on every call instead of through the ViewHolder.
        TextView tvContent = (TextView) llTransWeibo.findViewById(R.id.tv_trans_weibo_content);
        Button btnShowDetail = (Button) llTransWeibo.findViewById(R.id.btn_trans_show_detail);
        BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo
                .findViewById(R.id.hs_trans_attach_pic_module);

        LinearLayout layout = (LinearLayout) llTransWeibo.findViewById(R.id.ll_video2);
        LinearLayout layout1 = (LinearLayout) llTransWeibo.findViewById(R.id.ll_videoMp42);
        final TextView tvAttachFileCount = (TextView) llTransWeibo.findViewById(R.id.tv_trans_attach_file_count);

        tvAttachFileCount.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                showAttachFileDialog(transWeibo.getAttacheFiles());
            }
        });

        // setWeiboDetailContent is called right after with true as its last argument, which
        // getView passes as false for the outer post.
        tvContent.setText(transWeibo.getContent());

        WeiboContentUtil.setWeiboDetailContent(context, transWeibo, tvContent, true);

        // The tag is the outer post, not transWeibo, so tapping the forwarded text opens the
        // detail screen of the post that did the forwarding.
        tvContent.setTag(CONVERT_VIEW_LISTENER_TAG, originalWeibo);

        tvContent.setOnClickListener(convertViewListener);

        SharedSource ss = transWeibo.getSharedSource();
        // 如果转发的微博属于简单的原创微博且没有分享来源，不显示详情按钮
        if (transWeibo.isCommonWeibo() && ss == null)
        {
            btnShowDetail.setVisibility(View.GONE);
        }
        else
        {
            // Follows the same rules as the outer detail button in getView, but reads URL, shared
            // source and relevancy from the forwarded post.
            btnShowDetail.setVisibility(View.VISIBLE);
            if (transWeibo.getSinaWeiboUrl() != null)
            {
                btnShowDetail.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(context, WebAct.class);
                        i.putExtra("url", transWeibo.getSinaWeiboUrl());
                        ActivityUtil.startActivity((Activity) context, i);
                    }
                });
            }
            else
            {
                btnShowDetail.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (ss != null)
                        {
                            showDetail(ss.getSourceId(), ss.getSourceType());
                        }
                        else
                        {
                            showDetail(transWeibo.getRevelancy(), transWeibo.getRelType());
                        }
                    }
                });
            }
        }

        // The pictures here come from the forwarded post; getView hides the outer strip whenever a
        // forwarded post is present.
        if (transWeibo.getAttachPics().size() > 0)
        {
            hsPics.setVisibility(View.VISIBLE);
            // Tagged with transWeibo so setAttachPicView decides clickability from the forwarded
            // post's id.
            hsPics.setTag(transWeibo);
            setAttachPicView(hsPics, transWeibo.getAttachPics());
        }
        else
        {
            hsPics.setVisibility(View.GONE);
        }

        if (transWeibo.getAttacheFiles().size() > 0)
        {
            tvAttachFileCount.setVisibility(View.VISIBLE);
            tvAttachFileCount.setText(transWeibo.getAttacheFiles().size() + "");
        }
        else
        {
            tvAttachFileCount.setVisibility(View.GONE);
        }
    }

    /**
     * Relation types 9 to 13 map to the detail screens below; any other value falls through the
     * switch and nothing opens. The target id is always passed as "id".
     */
    private void showDetail(int relevancy, int relType)
    { // 跳转到指向的详情处

        Intent intent = new Intent();
        Bundle b = new Bundle();

        b.putInt("id", relevancy);
        switch (relType)
        {
            case 9:
            { // 招聘
                intent.setClass(context, RecruitmentDetailAct.class);
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
            }
            case 10:
            { // 供应
                intent.setClass(context, SupplyDemandDetailAct.class);
                // Types 10 and 11 open the same SupplyDemandDetailAct; only the "from" value,
                // SUPPLY or DEMAND, tells them apart.
                b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
            }
            case 11:
            { // 求购
                intent.setClass(context, SupplyDemandDetailAct.class);
                b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
            }
            case 12:
            { // 活动
                intent.setClass(context, ActivityDetailAct.class);
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
            }
            case 13:
            { // 政策
                intent.setClass(context, PolicyDetailAct.class);
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
            }
        }
    }

    /**
     * Updates the post on screen and in WeiboSqlHelper before the server call. onExecuteSucceeded
     * is empty, so nothing further changes once the call returns.
     */
    private void changeLikeStatus(final Weibo weibo)
    {

        // The state before the flip is kept so the background call goes the right way. For example
        // hasLike true with 5 likes becomes false with 4, and unlikeWeibo is sent.
        final boolean tag = weibo.hasLike();

        if (weibo.hasLike())
        {
            weibo.setHasLike(false);
            weibo.setLikes(weibo.getLikes() - 1);// 数量减一
        }
        else
        {
            weibo.setHasLike(true);
            weibo.setLikes(weibo.getLikes() + 1);// 数量加一
        }

        WeiboSqlHelper.getInstance(context).updateOneWeibo(weibo);
        notifyDataSetChanged();

        new BizDataAsyncTask<Void>()
        {
            @Override
            protected Void doExecute() throws ZYException, BizFailure
            {
                if (tag)
                {
                    WeiboBiz.unlikeWeibo(weibo.getWeiboId());
                }
                else
                {
                    WeiboBiz.likeWeibo(weibo.getWeiboId());
                }
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result)
            {
            }
        }.execute();
    }

    /**
     * Gets the clicked view's ZYAudio and lets the ZYAudioPlayer singleton manage it. The callback
     * shows the playing animation on PLAYING, hides it on IDLE, and does nothing on LOADING.
     */
    private View.OnClickListener onAudioClicklistener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
            // The cast holds because this listener is only set on the AudioPlayingWeiboImageView
            // instances made in setAttachVideoView.
            final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;
            ZYAudioPlayer.getInstance().manageAudio(audio, new ZYAudioPlayer.OnAudioStatusChangeListener()
            {

                @Override
                public void onAudioStatusChange(ZYAudio audio)
                {
                    if (audio.getStatus() == ZYAudio.AudioStatus.IDLE)
                    {
                        ivPlaying.hide();
                    }
                    else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING)
                    {
                        ivPlaying.show();
                    }
                    else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING)
                    {

                    }
                }
            });
        }
    };
}
