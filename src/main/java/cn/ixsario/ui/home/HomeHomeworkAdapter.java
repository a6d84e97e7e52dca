/*
 * Binds a list of posts (each a Weibo model) to row views for a home feed, and sends each tap to
 * the screen or dialog that handles it. getView reuses or inflates a row, caches its child views
 * in a ViewHolder, then resets every section: header, text, detail button, forwarded post,
 * pictures, audio and video icons, counters, delete button and click listeners. Listeners are
 * shared fields that learn which post was tapped from the Weibo stored in the clicked view's tag,
 * so each bind must refresh those tags. Posts with a negative id are shown as still sending and
 * get no action listeners. Deleting and liking first change the list and local database, then call
 * the server on a BizDataAsyncTask.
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
import cn.ixsario.local.data.WeiboHomeworkSqlHelper;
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

/**
 * List adapter over baseModelList, which must hold only Weibo instances, because getView casts
 * each entry without checking.
 */
public class HomeHomeworkAdapter extends ZYAdapter {

    /**
     * Used from an Activity. The click handlers cast context to Activity, and deleteListener casts
     * it to BaseAct, so this context must be a BaseAct.
     */
    public HomeHomeworkAdapter(List<BaseModel> baseModels, Context context) {
        super(baseModels, context);
    }

    /**
     * Used from a fragment. deleteListener then takes its waiting view from baseFragment instead
     * of from the context.
     */
    public HomeHomeworkAdapter(List<BaseModel> baseModels,
            BaseFragment baseFragment) {
        super(baseModels, baseFragment);
    }

    /**
     * View.setTag(int, Object) accepts only application resource ids as keys, so string resource
     * ids are reused as unique keys here. ATTACH_PIC_INDEX_TAG and CONVERT_VIEW_HOLDER_TAG share
     * one id, and the two listener tags share another. They stay apart only because each pair is
     * set on different views: image views on one side, row and text views on the other.
     */
    public static final int ATTACH_PIC_INDEX_TAG        = R.string.app_name;
    
    /**
     * Key under which the row view keeps its ViewHolder between binds.
     */
    public static final int CONVERT_VIEW_HOLDER_TAG     = R.string.app_name;
    public static final int CONVERT_VIEW_LISTENER_TAG   = R.string.sending_weibo;
    public static final int ATTACH_PIC_LISTENER_TAG     = R.string.sending_weibo;

    /**
     * Key on each audio icon for the ZYAudio that onAudioClicklistener hands to the player.
     */
    private static final int TAG_AUDIO_OBJECT = R.string.about;
    
    /**
     * Every branch below sets both states (visibility, enabled, listener), because a recycled row
     * still holds the values of the post it showed before. Leaving a branch out would show the old
     * post's data.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflates with a null parent, so the item layout's own root layout params are not
        // applied. The child lookups happen only once per row, and later binds read them back from
        // the holder tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.home_homework_list_item, null);
            vh = new ViewHolder();
            vh.ivAvatar                = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.tvUsername              = (TextView) convertView.findViewById(R.id.tv_name);
            vh.tvWeiboTimeAndFrom      = (TextView) convertView.findViewById(R.id.tv_time_and_frome);
            vh.tvWeiboContent          = (TextView) convertView.findViewById(R.id.tv_weibo_content);
            vh.btnShowDetail           = (Button) convertView.findViewById(R.id.btn_show_detail);
            vh.llTranspondModule       = (LinearLayout) convertView.findViewById(R.id.ll_trans_weibo_module);
            vh.hsAttachPicModule       = (HorizontalScrollView) convertView.findViewById(R.id.hs_attach_pic_module);
            vh.tvActionTranspond       = (TextView) convertView.findViewById(R.id.tv_wb_action_transpond);
            vh.tvActionComment         = (TextView) convertView.findViewById(R.id.tv_wb_action_comment);
            vh.tvActionLike            = (TextView) convertView.findViewById(R.id.tv_wb_action_like);
            vh.tvActionMore            = (TextView) convertView.findViewById(R.id.tv_wb_action_more);
            vh.llVideo                 = (LinearLayout) convertView.findViewById(R.id.ll_video);
            vh.llVideoMp4              = (LinearLayout) convertView.findViewById(R.id.ll_videoMp4);
            vh.tvAttachFileCount       = (TextView) convertView.findViewById(R.id.tv_attach_file_count);
            vh.tvTransWeiboHasDedeted  = (TextView) convertView.findViewById(R.id.tv_trans_wb_has_deleted_prompt);
            vh.ivActionDelete          = (RelativeLayout) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
        } else {
            vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
        }
        // The avatar's plain tag holds the post, so avatarListener can find the user without the
        // holder.
        final Weibo weibo = (Weibo) baseModelList.get(position);
        int weiboId = weibo.getWeiboId();
        ImageHolder.setAvatar(vh.ivAvatar, weibo.getUserface());
        vh.ivAvatar.setTag(weibo);
        vh.ivAvatar.setOnClickListener(avatarListener);

        vh.tvUsername.setText(weibo.getUsername());
        // A negative id marks a post that is still being sent. Its time line shows the sending
        // text, and all four action buttons are disabled until the server assigns a real id and
        // the row is bound again.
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
        vh.tvWeiboContent.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
        // Returning true consumes the long press, so on release the regular click listener does
        // not run.
        vh.tvWeiboContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				WeiboMoreOperationUtil.copyDialog(context, weibo.getContent());
				return true;
			}
		});
        // Pending posts get a null click listener, so tapping their text opens nothing. The
        // listener reads the post from CONVERT_VIEW_LISTENER_TAG, which is set just above.
        vh.tvWeiboContent.setOnClickListener(weiboId < 0 ? null : convertViewListener);

        // The detail button is hidden only for a common post with no shared source. Any post that
        // links elsewhere shows it, even if both link targets are empty.
        final SharedSource ss = weibo.getSharedSource();
        if (weibo.isCommonWeibo() && ss == null) {
            vh.btnShowDetail.setVisibility(View.GONE);
        } else {
            vh.btnShowDetail.setVisibility(View.VISIBLE);
            // A Sina url takes priority and opens in the in-app web screen. Otherwise the button
            // opens a local detail screen.
            if(weibo.getSinaWeiboUrl() != null) {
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
                        // A shared source wins over the post's own relevancy fields. For example,
                        // with source id 7 and type 12, showDetail opens ActivityDetailAct with id
                        // 7.
                        if (ss != null) {
                            HomeHomeworkAdapter.this.showDetail(ss.getSourceId(), ss.getSourceType());
                        } else {
                            HomeHomeworkAdapter.this.showDetail(weibo.getRevelancy(), weibo.getRelType());
                        }
                    }
                });
            }
        }

        // The forwarded block is filled only while visible. A recycled row keeps its old forwarded
        // content but hides it.
        Weibo transpond = weibo.getTranspond();
        if (transpond != null) {
            vh.llTranspondModule.setVisibility(View.VISIBLE);
            setTranspondWeibo(weibo, transpond, vh.llTranspondModule);
        } else {
            vh.llTranspondModule.setVisibility(View.GONE);
        }

        if (weibo.isTransWbHasDel()) {// 转发的微博已经被删除了
            vh.tvTransWeiboHasDedeted.setVisibility(View.VISIBLE);
        } else {
            vh.tvTransWeiboHasDedeted.setVisibility(View.GONE);
        }
        
        // Pictures of the outer post show only when it neither forwards a post nor refers to a
        // deleted one. A forward shows its pictures inside the forwarded block instead.
        // getAttachPics must not return null here, since size() is called directly. The module's
        // tag must be set before setAttachPicView, which reads the post from it.
        ArrayList<AttachPic> pics = weibo.getAttachPics();
        if (transpond == null && !weibo.isTransWbHasDel()
                && pics.size() > 0) {
            vh.hsAttachPicModule.setVisibility(View.VISIBLE);
            vh.hsAttachPicModule.setTag(weibo);
            setAttachPicView(vh.hsAttachPicModule, pics);
        } else {
            vh.hsAttachPicModule.setVisibility(View.GONE);
        }

        int commentCount = weibo.getComment();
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

        int likeCount = weibo.getNoLikes();
        if (likeCount >= 100) {
            vh.tvActionLike.setText("　99+");
        } else {
            vh.tvActionLike.setText("　" + likeCount);
        }

        // Videos and MP4s may be null, and both cases collapse the container. Each helper clears
        // its container first, so recycled rows never pile up icons.
        ArrayList<WeiboVideo> videos = weibo.getVideos();
        // 设置视频附件相关
        if (videos != null && videos.size() > 0) {
            vh.llVideo.setVisibility(View.VISIBLE);

            setAttachVideoView(vh.llVideo, videos);
        } else {
            vh.llVideo.setVisibility(View.GONE);
        }
        
        ArrayList<Video> videoMp4s = weibo.getVideoMp4s();
        if(videoMp4s != null && videoMp4s.size() > 0 ){
        	vh.llVideoMp4.setVisibility(View.VISIBLE);
        	setAttachVideoMp4View(vh.llVideoMp4, videoMp4s);
        }else{
        	vh.llVideoMp4.setVisibility(View.GONE);
        }

        // The delete control shows only on the signed-in user's own posts, matched by uid.
        // App.getCurrentUser() must be non-null while the feed is bound.
        if (weibo.getUid() == App.getCurrentUser().getId()) {
            vh.ivActionDelete.setVisibility(View.VISIBLE);
        } else {
            vh.ivActionDelete.setVisibility(View.GONE);
        }

        // getAttacheFiles() must not return null. The count badge shows the number of files and
        // opens the file dialog through bottomOperationListener.
        int fileCount = weibo.getAttacheFiles().size();
        if (fileCount > 0) {
            vh.tvAttachFileCount.setVisibility(View.VISIBLE);
            vh.tvAttachFileCount.setText(fileCount + "");
        } else {
            vh.tvAttachFileCount.setVisibility(View.GONE);
        }

        // Clears any selected state left from the previous post so the like label starts
        // unhighlighted.
        vh.tvActionLike.setSelected(false);

        // The comment button is read through the keyed tag because it shares convertViewListener.
        // The other buttons use the plain tag that bottomOperationListener and deleteListener
        // read.
        vh.tvActionComment.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
        vh.tvActionTranspond.setTag(weibo);
        vh.tvActionLike.setTag(weibo);
        vh.tvActionMore.setTag(weibo);
        vh.tvAttachFileCount.setTag(weibo);
        vh.ivActionDelete.setTag(weibo);

        vh.tvActionComment.setOnClickListener(convertViewListener);
        vh.tvActionTranspond.setOnClickListener(bottomOperationListener);
        // Tapping the like count opens WeiboDetaillinkAct with the same action code and request
        // code 11 as a comment, rather than toggling the like here.
        vh.tvActionLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, WeiboDetaillinkAct.class);
		        i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
				i.putExtra("weibo", weibo);
				ActivityUtil.startActivityForResult((Activity) context, i, 11);
			}
		});
        vh.tvActionMore.setOnClickListener(bottomOperationListener);
        vh.tvAttachFileCount.setOnClickListener(bottomOperationListener);
        vh.ivActionDelete.setOnClickListener(deleteListener);
        convertView.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
        // The whole row opens the detail screen the same way the text does, except for pending
        // posts, which get no listener.
        if (weiboId < 0) {
            convertView.setOnClickListener(null);
        } else {
            convertView.setOnClickListener(convertViewListener);
        }
        return convertView;
    }
    
    /**
     * Shows the waiting view, deletes the post on the server, and only in onExecuteSucceeded marks
     * it deleted, removes its cached row by id, and drops it from baseModelList. This way the list
     * changes only after the server call returns. The waiting view is hidden in onPostExecute,
     * whichever path ran before it.
     */
    private void deleteWeibo(final Weibo weibo, final WaitingView waitingView,
            final Context context) {
        new BizDataAsyncTask<Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitingView.show();
            }

            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                WeiboBiz.deleteWeibo(weibo.getWeiboId());
                return null;
            }

            // Both deletion steps use the same weiboId, so the server delete and the cache delete
            // affect one record. remove() matches the post by equals against the list entries.
            @Override
            protected void onExecuteSucceeded(Void result) {
                // 设置删除标志
                weibo.setDel(true);
                WeiboHomeworkSqlHelper.getInstance(context).deleteOneWeibo(
                        weibo.getWeiboId());
                baseModelList.remove(weibo);
                notifyDataSetChanged();
            }

            // Calls super first so the base task finishes its own post-execute work before the
            // spinner goes away.
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                waitingView.hide();
            }

        }.execute();
    }

    /**
     * Builds the name array in the same order as the list, so the tapped index which maps straight
     * back to files.get(which). With three files, tapping the second downloads files.get(1). An
     * empty list shows a titled dialog with no items.
     */
    private void showAttachFileDialog(List<AttachFile> attachFiles) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        final List<AttachFile> files = attachFiles;
        CharSequence[] fileNameArray = new CharSequence[files.size()];
        for (int i = 0; i < files.size(); i++) {
            fileNameArray[i] = files.get(i).getName();
        }
        // Each tap starts one download and closes the dialog, with no confirmation.
        b.setItems(fileNameArray, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                NetworkFileUtil.download(context, files.get(which));
            }
        });
        b.setTitle(R.string.attachfile_list);
        b.setCancelable(true);
        b.create().show();
    }
    
    /**
     * One fixed icon per MP4 entry. A tap opens ShowVideoAct with the full url, formed by adding
     * the entry's path to the server storage prefix, so paths are expected to be relative.
     */
    private void setAttachVideoMp4View(LinearLayout videoModule,ArrayList<Video> videos){
    	videoModule.removeAllViews();
        for (int i = 0; i < videos.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            final Video video = videos.get(i);
            imageView.setOnClickListener(new View.OnClickListener(){
            	@Override
            	public void onClick(View view){
            		Intent intent = new Intent(HomeHomeworkAdapter.this.context,ShowVideoAct.class);
            		// Starts through the plain context, unlike the other clicks, so no result
            		// comes back to the host.
            		intent.putExtra("url", AppConfig.SERVER_STORAGE_UPLOAD_URL+video.getPath());
            		HomeHomeworkAdapter.this.context.startActivity(intent);
            	}
            });
            imageView.setImageResource(R.drawable.msg_group2_icon_notification);
            imageView.setPadding(10, 10, 0, 10);
            videoModule.addView(imageView);
        }
    }
    
    //解析视频
    private void setAttachVideoView(LinearLayout videoModule,
            ArrayList<WeiboVideo> videos) {
        // Clears the container, then adds one animated icon per entry. Each entry is wrapped in a
        // fresh ZYAudio whose url is the storage prefix plus the entry's url. Because the objects
        // are rebuilt on every bind, player state is not kept on the row.
        videoModule.removeAllViews();
        for (int i = 0; i < videos.size(); i++) {
            AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(context, null);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            imageView.init(AudioPlayingImageView.LTR);
            WeiboVideo video = videos.get(i);

            ZYAudio audio = new ZYAudio();
            audio.setFileName(video.getmName());
            audio.setAudioUrl(AppConfig.SERVER_STORAGE_UPLOAD_URL + video.getmUrl());
            // The status is preset to PLAYING before the player has seen this object. manageAudio
            // receives it in that state on the first tap.
            audio.setStatus(ZYAudio.AudioStatus.PLAYING);
            
            imageView.setTag(TAG_AUDIO_OBJECT,audio);
            imageView.setOnClickListener(onAudioClicklistener);

            imageView.setPadding(10, 10, 0, 10);
            videoModule.addView(imageView);
        }
    }
    
    /**
     * Hands the icon's audio to the shared player, which reports state changes back through the
     * callback so the icon animates only while playing.
     */
    private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
            final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;
            // The callback holds the specific icon that was tapped. If the row has since been
            // recycled, the animation still targets that view object.
            ZYAudioPlayer.getInstance().manageAudio(audio, new ZYAudioPlayer.OnAudioStatusChangeListener() {

                @Override
                public void onAudioStatusChange(ZYAudio audio) {
                    // IDLE stops the animation and PLAYING starts it. LOADING leaves the icon as
                    // it is.
                    if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
                    	ivPlaying.hide();
                    } else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
                    	ivPlaying.show();
                    } else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
                        
                    }
                }});
        }
    };
    
    //解析图片
    private void setAttachPicView(View attachPicModule,
            ArrayList<AttachPic> pics) {
        // The caller must have set the post as the module's plain tag. Both callers do so just
        // before the call, and the id decides whether the pictures can be tapped.
        Weibo weibo = (Weibo) attachPicModule.getTag();
        int weiboId = weibo.getWeiboId();
        // it's LinearLayout.
        LinearLayout llImageContainer = (LinearLayout) attachPicModule
                .findViewById(R.id.ll_attach_pic_cotainer);
        llImageContainer.removeAllViews();
        // Every thumbnail is a fixed ATTACH_PIC_MAX_SIZE square. Only the gap between them
        // changes.
        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
                ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        imageLp.setMargins(DensityUtil.dip2px(context, 10f), 0, 0, 0);

        // The first image has no left margin and the rest get 10dp. So three pictures are laid out
        // with left margins of 0, 10dp and 10dp, and no gap before the first.
        LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
                ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
        firstImageLp.setMargins(0, 0, 0, 0);

        for (int i = 0; i < pics.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setFocusable(false);
            // Each image stores its own index and the whole list, so attachPicListener can open
            // the viewer at the tapped picture with its neighbours.
            imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
            imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
            // Only a positive id enables tapping. This excludes both pending negative ids and an
            // id of zero.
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
            // The placeholder is set first, so the view shows the default image until the mid-size
            // thumbnail loads from its url.
            ImageHolder.setThumbImage(imageView, pics.get(i)
                            .getThumbMiddleUrl());
        }
    }

    /**
     * Fills the forwarded block inside the outer post's row. It finds its own child views each
     * call instead of using the holder, so the lookups repeat on every bind.
     */
    private void setTranspondWeibo(final Weibo originalWeibo, final Weibo transWeibo,
            LinearLayout llTransWeibo) {
        TextView tvContent = (TextView) llTransWeibo.findViewById(R.id.tv_trans_weibo_content);
        Button btnShowDetail = (Button) llTransWeibo.findViewById(R.id.btn_trans_show_detail);
        BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo
                .findViewById(R.id.hs_trans_attach_pic_module);
        TextView tvAttachFileCount = (TextView) llTransWeibo
                .findViewById(R.id.tv_trans_attach_file_count);
        // The file badge opens the forwarded post's files, not the outer post's.
        tvAttachFileCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HomeHomeworkAdapter.this.showAttachFileDialog(transWeibo.getAttacheFiles());
            }
        });
        tvContent.setText(transWeibo.getContent());
        WeiboContentUtil.setWeiboDetailContent(context, transWeibo, tvContent, true);
        // The keyed tag holds the outer post, so tapping forwarded text opens the outer post's
        // detail screen through convertViewListener.
        tvContent.setTag(CONVERT_VIEW_LISTENER_TAG, originalWeibo);
        tvContent.setOnClickListener(convertViewListener);
        final SharedSource ss = transWeibo.getSharedSource();
        // Uses the same detail-button rules as the outer post, applied to the forwarded post's
        // source, Sina url and relevancy fields.
        if (transWeibo.isCommonWeibo() && ss == null) {
            btnShowDetail.setVisibility(View.GONE);
        } else {
            btnShowDetail.setVisibility(View.VISIBLE);
            if(transWeibo.getSinaWeiboUrl() != null) {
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
        // getAttachPics is called without a null check here too. The scroll view's tag is set
        // first because setAttachPicView reads it.
        if (transWeibo.getAttachPics().size() > 0) {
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
     * Opens the detail screen for a related item, passing its id as "id". Types 9 to 13 each pick
     * a screen, and any other type falls through the switch and does nothing.
     */
    private void showDetail(int relevancy, int relType) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putInt("id", relevancy);
        // Types 10 and 11 both open SupplyDemandDetailAct and differ only in the "from" extra. For
        // example, type 11 with id 5 sends id 5 and the DEMAND value.
        switch (relType) {
            case 9: {
                intent.setClass(context, RecruitmentDetailAct.class);
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
            }
            case 10: {
                intent.setClass(context, SupplyDemandDetailAct.class);
                b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
            }
            case 11: {
                intent.setClass(context, SupplyDemandDetailAct.class);
                b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
            }
            case 12: {
                intent.setClass(context, ActivityDetailAct.class);
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
            }
            case 13: {
                intent.setClass(context, PolicyDetailAct.class);
                intent.putExtras(b);
                ActivityUtil.startActivity(context, intent);
                break;
            }
        }
    }

    /**
     * Builds the time line as the converted timestamp, two spaces, then the source label.
     * Subclasses can override it to change that line.
     */
    protected String genSecondLineTextViewContent(Weibo weibo) {
        return new StringBuilder()
                .append(DatetimeUtil.convertDateTime(weibo.getTimestamp()))
                .append("  ").append(weibo.getFromString()).toString();
    }
    
    /**
     * Flips the like state and count in memory, saves the post to the local database, and
     * refreshes the list before the server call. The row therefore changes at once.
     */
    private void changeLikeStatus(final Weibo weibo) {
        // Captures the state from before the flip, so the background call sends unlike for a post
        // that was liked and like for one that was not.
        final boolean tag = weibo.hasLike() ? true : false;
        if (weibo.hasLike()) {
            weibo.setHasLike(false);
            weibo.setLikes(weibo.getLikes() - 1);
        } else {
            weibo.setHasLike(true);
            weibo.setLikes(weibo.getLikes() + 1);
        }
        WeiboSqlHelper.getInstance(context).updateOneWeibo(
                weibo);
        notifyDataSetChanged();
        // The success hook is empty, so the row keeps the value it was set to before the request.
        new BizDataAsyncTask<Void>() {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                if(tag) {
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
     * Shared by the row, its text, the comment button and forwarded text. It reads the post from
     * CONVERT_VIEW_LISTENER_TAG and opens WeiboDetailAct with request code 30. The check on
     * MyClickableSpan.isWordClicked stops a tap on a link inside the text from also opening the
     * detail screen.
     */
    View.OnClickListener convertViewListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // To judge If it is the MyClickableSpan listener?
            if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
                Weibo weibo = (Weibo) v.getTag(CONVERT_VIEW_LISTENER_TAG);
                Intent i = new Intent(context, WeiboDetailAct.class);
                i.putExtra("weibo", weibo);
                ActivityUtil.startActivityForResult((Activity) context, i, 30);
            }
        }
    };
    
    /**
     * Reads the post from the avatar's plain tag and opens that author's profile by uid and name.
     */
    View.OnClickListener avatarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Weibo weibo = (Weibo) v.getTag();
            CommonOperation.showUserInfo(weibo.getUid(),
                    weibo.getUsername(), context);
        }
    };
    
    /**
     * Each button's plain tag carries its post, and the switch on view id picks the action.
     * Transpond and comment open CreateWeiboAct with action codes 51 and 52 and request codes 10
     * and 11. More opens sharing, and the file badge opens the attachment dialog.
     */
    View.OnClickListener bottomOperationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Weibo weibo = (Weibo) v.getTag();
            // Any other view id falls through and does nothing.
            switch (v.getId()) {
                case R.id.tv_wb_action_transpond: {
                    Intent i = new Intent(context, CreateWeiboAct.class);
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
                    i.putExtra("data", weibo);
                    ActivityUtil.startActivityForResult((Activity) context,
                            i, 10);
                    break;
                }
                case R.id.tv_wb_action_comment: {
                    Intent i = new Intent(context, CreateWeiboAct.class);
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
                    i.putExtra("data", weibo);
                    ActivityUtil.startActivityForResult((Activity) context,
                            i, 11);
                    break;
                }
                case R.id.tv_wb_action_like:{
                    Intent i = new Intent(context, WeiboDetaillinkAct.class);
                    i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
                    i.putExtra("weibo", weibo);
                    ActivityUtil.startActivityForResult((Activity) context,
                            i, 11);
                	break;
                }
                case R.id.tv_wb_action_more: {
                    ShareUtil.ShareWeibo(context, weibo);
                    break;
                }
                case R.id.tv_attach_file_count: {
                    showAttachFileDialog(weibo.getAttacheFiles());
                    break;
                }
            }
        }
    };
    
    /**
     * Asks for confirmation before deleting. The waiting view is taken when the button is tapped,
     * not when the delete finishes.
     */
    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Weibo weibo = (Weibo) v.getTag();
            final WaitingView view;
            // An adapter built with a fragment uses the fragment's waiting view. Otherwise the
            // context must be a BaseAct, or the cast fails.
            if (baseFragment != null) {
                view = baseFragment.getWaitView();
            } else {
            	view = ((BaseAct) context)
            			.getWaitingView();
            }
            new PromptOkCancel(context) {
                @Override
                protected void onOk() {
                    HomeHomeworkAdapter.this.deleteWeibo(weibo, view, HomeHomeworkAdapter.this.context);
                }
            }.show(R.string.prompt, R.string.confirm_delete_this_weibo);
        }
    };
    
    /**
     * Opens ImageAct at the tapped index with the full picture list as a parcelable extra. The two
     * tag values set in setAttachPicView must both be present on the view.
     */
    View.OnClickListener attachPicListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, ImageAct.class);
            i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
            i.putParcelableArrayListExtra("pics",
                    (ArrayList<AttachPic>) v.getTag(ATTACH_PIC_LISTENER_TAG));
            ActivityUtil.startActivity(context, i);
        }
    };
    
    /**
     * Child views of one row, found once at inflation and then kept on the row under
     * CONVERT_VIEW_HOLDER_TAG, so a rebind skips the findViewById lookups.
     */
    public class ViewHolder {
        ImageView               ivAvatar;
        TextView                tvUsername;
        TextView                tvWeiboTimeAndFrom;
        TextView                tvWeiboContent;
        Button                  btnShowDetail;
        LinearLayout            llTranspondModule;// 转发整块布局
        HorizontalScrollView    hsAttachPicModule;
        TextView                tvActionTranspond;
        TextView                tvActionComment;
        TextView                tvActionLike;
        TextView                tvActionMore;
        LinearLayout            llVideo;
        LinearLayout            llVideoMp4;
        TextView                tvAttachFileCount;
        RelativeLayout          ivActionDelete;
        TextView                tvTransWeiboHasDedeted;
    }
}
