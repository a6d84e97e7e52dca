/*
 * Binds a list of Weibo posts, held as BaseModel, into rows of the home_list_item layout, and
 * reuses each row's ViewHolder through a view tag. getView fills the text, then shows or hides
 * each optional section: the detail button, the forwarded post, pictures, audio entries, mp4
 * entries and the attachment count. It also wires shared listeners, which read the bound Weibo
 * back from view tags. A negative post id keeps a row inert while it is still sending. Liking
 * changes the local model and SQL cache and refreshes the list before the server call runs in the
 * background.
 */
package cn.ixsario.ui.schoolletter;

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
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.widget.AudioPlayingImageView;
import cn.jalvodor.android.widget.BetterHorizontalScrollView;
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
import cn.ixsario.ui.home.AudioPlayingWeiboImageView;
import cn.ixsario.ui.home.CreateWeiboAct;
import cn.ixsario.ui.home.WeiboDetailAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.WeiboMoreOperationUtil;
import cn.ixsario.util.audio.ZYAudio;
import cn.ixsario.util.audio.ZYAudioPlayer;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.WebAct;
import cn.ixsario.util.ui.WeiboContentUtil;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.util.ui.image.ImageZoomUtil;
import cn.ixsario.util.ui.video.ShowVideoAct;
import cn.ixsario.util.ui.video.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * @description：校园通知
 */
public class SchoolLetterAdapter extends ZYAdapter {
	
	/**
	 * These keys are resource ids because View.setTag(int, Object) rejects keys that are not
	 * application resource ids; the equal pairs never clash, since holder and listener keys go on
	 * row or content views and picture keys only on the ImageViews built in setAttachPicView.
	 */
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	
	/**
	 * Caches the row's child views once per inflated row, so recycled rows skip findViewById.
	 */
	public class ViewHolder{
		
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
		
	}
	
	/**
	 * With this constructor the "more" action casts context to BaseAct to get a WaitingView, so
	 * context must be a BaseAct.
	 */
	public SchoolLetterAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	/**
	 * With a fragment, the "more" action takes its WaitingView from the fragment instead of the
	 * activity.
	 */
	public SchoolLetterAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
        // Inflate and look up children only for a new row; a recycled row brings its holder back
        // under CONVERT_VIEW_HOLDER_TAG.
        if(convertView==null){
            convertView = View.inflate(context, R.layout.home_list_item, null);
        	vh=new ViewHolder();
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
    		convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
        }else{
            vh=(ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
        }
        
        // Every list item is cast to Weibo, so any other BaseModel here throws ClassCastException.
        final Weibo weibo = (Weibo) baseModelList.get(position);
        int weiboId = weibo.getWeiboId();
        
		ImageHolder.setAvatar(vh.ivAvatar, weibo.getUserface());
		
		vh.ivAvatar.setTag(weibo);
		vh.ivAvatar.setOnClickListener(avatarListener);
		
		vh.tvUsername.setText(weibo.getUsername());
		
		// A negative id shows the sending string and disables all four actions; both branches set
		// the enabled state because a recycled row keeps whatever the previous post left.
		if(weiboId < 0) {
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
		
		WeiboContentUtil.setWeiboDetailContent(context,weibo, vh.tvWeiboContent, false);

		vh.tvWeiboContent.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
		// The null listener clears one left by a recycled row, so taps on a sending post's text do
		// nothing.
		vh.tvWeiboContent.setOnClickListener(weiboId < 0 ? null : convertViewListener);
		
		//取出头条文本内容
		final String content = vh.tvWeiboContent.getText().toString();
		if(content != null) {
			vh.tvWeiboContent.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					WeiboMoreOperationUtil.copyDialog(context, content);
					return true;
				}
			});
		}
		
		final SharedSource ss = weibo.getSharedSource();
		
		// The button hides only for a common post with no shared source. Otherwise, a Sina URL
		// opens a web page. Without a URL, the shared source's id and type are passed to
		// showDetail, or the post's own relevancy and type when no source exists.
		if(weibo.isCommonWeibo() && ss == null) {
			vh.btnShowDetail.setVisibility(View.GONE);
		} else {
			vh.btnShowDetail.setVisibility(View.VISIBLE);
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
						if(ss != null) {
							showDetail(ss.getSourceId(), ss.getSourceType());
						} else {
							showDetail(weibo.getRevelancy(), weibo.getRelType());
						}
					}
				});
			}
		}
		
		
		final Weibo transpond = weibo.getTranspond();
		
		// The visibility is set in both branches because a recycled row may still show the
		// previous post's forwarded module.
		if(transpond != null) {
			vh.llTranspondModule.setVisibility(View.VISIBLE);
			setTranspondWeibo(weibo, transpond, vh.llTranspondModule);
		} else {
			vh.llTranspondModule.setVisibility(View.GONE);
		}
		
		if(weibo.isTransWbHasDel()) { //转发原文已删除
			vh.tvTransWeiboHasDedeted.setVisibility(View.VISIBLE);
		} else {
			vh.tvTransWeiboHasDedeted.setVisibility(View.GONE);
		}
		
		ArrayList<AttachPic> pics = weibo.getAttachPics();
		// The post's own pictures appear only when it forwards nothing and the forwarded original
		// is not deleted; pics is assumed non-null. The tag must be set before setAttachPicView,
		// which reads the Weibo from it.
		if(transpond == null && !weibo.isTransWbHasDel() && pics.size() > 0) {
			vh.hsAttachPicModule.setVisibility(View.VISIBLE);
			vh.hsAttachPicModule.setTag(weibo);
			setAttachPicView(vh.hsAttachPicModule, pics);
		} else {
			vh.hsAttachPicModule.setVisibility(View.GONE);
		}
		
		int commentCount = weibo.getComment();
		if(commentCount >= 100) {
			vh.tvActionComment.setText("　99+");
		} else {
			vh.tvActionComment.setText("　" + commentCount);
		}
		
		int transpondCount = weibo.getTranspondCount();
		if(transpondCount >= 100) {
			vh.tvActionTranspond.setText("　99+");
		} else {
			vh.tvActionTranspond.setText("　" + transpondCount);
		}

		int likeCount = weibo.getLikes();
		if(likeCount >= 100) {
			vh.tvActionLike.setText("　99+");
		} else {
			vh.tvActionLike.setText("　" + likeCount);
		}
		// WeiboVideo entries are rendered as audio players by setAttachVideoView, not as video.
		ArrayList<WeiboVideo> videos = weibo.getVideos();
		if(videos != null && videos.size() > 0) {
			vh.llVideo.setVisibility(View.VISIBLE);
			setAttachVideoView(vh.llVideo, videos);
		} else {
			vh.llVideo.setVisibility(View.GONE);
		}
		
		ArrayList<Video> videoMp4s = weibo.getVideoMp4s();
		if(videoMp4s != null && videoMp4s.size() > 0) {
			vh.llVideoMp4.setVisibility(View.VISIBLE);
			setAttachVideoMp4View(vh.llVideoMp4, videoMp4s);
		} else {
			vh.llVideoMp4.setVisibility(View.GONE);
		}
		// getAttacheFiles is assumed non-null; three files show "3", and a tap lists them through
		// bottomOperationListener.
		int fileCount = weibo.getAttacheFiles().size();
		if(fileCount > 0) {
			vh.tvAttachFileCount.setVisibility(View.VISIBLE);
			vh.tvAttachFileCount.setText(fileCount+"");
		} else {
			vh.tvAttachFileCount.setVisibility(View.GONE);
		}
		
        
        vh.tvActionLike.setSelected(weibo.hasLike()); 
        
        // The shared bottomOperationListener finds its post only through these plain tags, so each
        // must be refreshed on every bind.
        vh.tvActionComment.setTag(weibo);
        vh.tvActionTranspond.setTag(weibo);
        vh.tvActionLike.setTag(weibo);
        vh.tvActionMore.setTag(weibo);
        vh.tvAttachFileCount.setTag(weibo);
        
        vh.tvActionComment.setOnClickListener(bottomOperationListener);
        vh.tvActionTranspond.setOnClickListener(bottomOperationListener);
        vh.tvActionLike.setOnClickListener(bottomOperationListener);
        vh.tvActionMore.setOnClickListener(bottomOperationListener);
        vh.tvAttachFileCount.setOnClickListener(bottomOperationListener);
        
        // The row keeps the post under the listener key so convertViewListener can open its detail
        // page.
        convertView.setTag(CONVERT_VIEW_LISTENER_TAG, weibo); //方便点击后操作
        if(weiboId < 0) {
        	convertView.setOnClickListener(null);
        } else {
        	convertView.setOnClickListener(convertViewListener);
        }
        return convertView;
	}
	
	View.OnClickListener convertViewListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// When a clickable span inside the text has just handled the tap, the row click is
			// skipped so both actions do not fire; request code 30 identifies the detail page's
			// result.
			if(!WeiboContentUtil.MyClickableSpan.isWordClicked) {
				Weibo weibo = (Weibo) v.getTag(CONVERT_VIEW_LISTENER_TAG);
				Intent i = new Intent(context, WeiboDetailAct.class);
				i.putExtra("weibo", weibo);
				ActivityUtil.startActivityForResult((Activity) context, i, 30);
			}
		}
	};
	
	View.OnClickListener avatarListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The avatar's plain tag, set in getView, holds the post whose author is shown.
			Weibo weibo = (Weibo) v.getTag();
			CommonOperation.showUserInfo(weibo.getUid(), weibo.getUsername(), context);
		}
	};
	
	View.OnClickListener bottomOperationListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Weibo weibo = (Weibo) v.getTag();
			// Forward and comment both open CreateWeiboAct with the post as "data"; action codes
			// 51 and 52 with request codes 10 and 11 tell the two apart there and in the result
			// handler.
			switch (v.getId()) {
			case R.id.tv_wb_action_transpond: {
				Intent i = new Intent(context, CreateWeiboAct.class);
				i.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
				i.putExtra("data", weibo);
				ActivityUtil.startActivityForResult((Activity) context, i, 10);
				break;
			}
			case R.id.tv_wb_action_comment: {
				Intent i = new Intent(context, CreateWeiboAct.class);
				i.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
				i.putExtra("data", weibo);
				ActivityUtil.startActivityForResult((Activity) context, i, 11);
				break;
			}
			case R.id.tv_wb_action_like:
				changeLikeStatus(weibo);
				break;
			case R.id.tv_wb_action_more: {
				WaitingView waitingView;
				// The WaitingView comes from the fragment when one was given, otherwise from the
				// hosting BaseAct.
				if(baseFragment != null){
					waitingView = baseFragment.getWaitView();
				} else {
					waitingView = ((BaseAct)context).getWaitingView();
				}
				WeiboMoreOperationUtil.showMoreOperationDialog(context, 
						waitingView, weibo, new WeiboMoreOperationUtil.onWeiboChangedListener() {
					
					@Override
					public void onWeiboChanged(Weibo weibo) {
						// A post reported deleted is removed with List.remove, which matches by
						// equals, and the list is then redrawn.
						if(weibo.isDel()) {
							baseModelList.remove(weibo);
						}
						notifyDataSetChanged();
					}
				});
				break;
			}
			case R.id.tv_attach_file_count: {
				showAttachFileDialog(weibo.getAttacheFiles());
				break;
			}
			default:
				break;
			}
		}

	};
	
	/**
	 * Lists the file names in a dialog; tapping entry "which" downloads the file at that same
	 * index, since the names array follows list order.
	 */
	private void showAttachFileDialog(final List<AttachFile> files) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		String[] fileNameArray = new String[files.size()];
		for(int i = 0; i < files.size(); i++) {
			fileNameArray[i] = files.get(i).getName();
		}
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
	 * Key under which each audio ImageView stores its ZYAudio for onAudioClicklistener.
	 */
	private static final int TAG_AUDIO_OBJECT = R.string.about;
	
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view must be an AudioPlayingWeiboImageView carrying a ZYAudio; the
			// shared player decides whether to start or stop it.
			final ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView)v;
			
			ZYAudioPlayer.getInstance().manageAudio(audio,new ZYAudioPlayer.OnAudioStatusChangeListener() {
				@Override
				public void onAudioStatusChange(ZYAudio audio) {
					// IDLE hides the playing animation and PLAYING shows it; LOADING leaves the
					// view unchanged.
					if(audio.getStatus() == ZYAudio.AudioStatus.IDLE){
						ivPlaying.hide();
					}else if(audio.getStatus() == ZYAudio.AudioStatus.PLAYING){
						ivPlaying.show();
					}else if(audio.getStatus() == ZYAudio.AudioStatus.LOADING){
						
					}
				}
			});
		}
	};
	
	private void setAttachVideoMp4View(LinearLayout videoModule,
			ArrayList<Video> videos) {
		// The module is cleared first because a recycled row would otherwise keep the previous
		// post's icons.
		videoModule.removeAllViews();
		for(int i = 0; i < videos.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			final Video video = videos.get(i);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, ShowVideoAct.class);
					// The full address joins the storage base URL and the video's relative path;
					// it is started with context.startActivity, not ActivityUtil.
					intent.putExtra("url", AppConfig.SERVER_STORAGE_UPLOAD_URL + video.getPath());
					context.startActivity(intent);
				}
			});
			imageView.setImageResource(R.drawable.msg_group2_icon_notification);
			imageView.setPadding(10, 10, 0, 10);
			videoModule.addView(imageView);
		}
		
	}

	private void setAttachVideoView(LinearLayout videoModule,
			ArrayList<WeiboVideo> videos) {
		// Cleared first, as with mp4 entries; one animated icon is added per WeiboVideo.
		videoModule.removeAllViews();
		for(int i = 0; i < videos.size(); i++) {
			AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(context, null);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			
			imageView.init(AudioPlayingImageView.LTR);
			
			final WeiboVideo video = videos.get(i);
			ZYAudio audio = new ZYAudio();
			audio.setFileName(video.getmName());
			// Each entry gets a fresh ZYAudio built from the video's name and full URL, with
			// status PLAYING, then stored on its view for the click handler.
			audio.setAudioUrl(AppConfig.SERVER_STORAGE_UPLOAD_URL+video.getmUrl());
			audio.setStatus(ZYAudio.AudioStatus.PLAYING);
			
			imageView.setTag(TAG_AUDIO_OBJECT, audio);
			
			imageView.setOnClickListener(onAudioClicklistener);
			imageView.setPadding(10, 10, 0, 10);
			videoModule.addView(imageView);
		}
	}

	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
		// Callers must tag the module with its Weibo before calling; for a forwarded post this is
		// the forwarded Weibo, so its id decides clickability.
		final Weibo weibo = (Weibo) attachPicModule.getTag();
		int weiboId = weibo.getWeiboId();
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, 
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		// Every image after the first gets a 10 dp left gap, and the first gets none, so three
		// pictures leave two gaps.
		imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, 
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);
		
 		for(int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			
			// Each image stores its index and the whole list, so the viewer can open at the tapped
			// picture and page through the rest.
			imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
			imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics); 
			// Only positive ids enable the viewer; a sending post's negative id, or zero, leaves
			// the pictures inert.
			if(weiboId > 0) {
				imageView.setOnClickListener(attachPicListener);
			} else {
				imageView.setOnClickListener(null);
			}
			
			// The placeholder shows until ImageHolder loads the middle-size thumbnail.
			imageView.setImageResource(R.drawable.default_attach_image);
			
			if(i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}
			
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbMiddleUrl());
		}
	}
	
	View.OnClickListener attachPicListener = new View.OnClickListener() {
		
		@SuppressWarnings("unchecked")
		public void onClick(View v) {
			// Index 2 of five pictures opens ImageAct at the third picture with all five passed as
			// parcelables.
			Intent i = new Intent(context, ImageAct.class);
			i.putExtra("index", (Integer)v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putParcelableArrayListExtra("pics", (ArrayList<AttachPic>)v.getTag(ATTACH_PIC_LISTENER_TAG));
			ActivityUtil.startActivity(context, i);
		}
	};
	
	protected String genSecondLineTextViewContent(Weibo weibo) {
		// Formats the timestamp, then two spaces, then the post's source text.
		return DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  "+ weibo.getFromString();
	}
	
	private void setTranspondWeibo(Weibo originalWeibo, final Weibo transWeibo, LinearLayout llTransWeibo) {
		// All views are found inside the forwarded module, and each bind rewires them because the
		// module is recycled along with its row.
		TextView tvContent = (TextView) llTransWeibo.findViewById(R.id.tv_trans_weibo_content);
		Button btnShowDetail = (Button) llTransWeibo.findViewById(R.id.btn_trans_show_detail);
		BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo.findViewById(R.id.hs_trans_attach_pic_module);
		TextView tvAttachFileCount = (TextView) llTransWeibo.findViewById(R.id.tv_trans_attach_file_count);
		tvAttachFileCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAttachFileDialog(transWeibo.getAttacheFiles());
			}
		});
		
		// The text is set raw, then setWeiboDetailContent renders it with its true flag.
		tvContent.setText(transWeibo.getContent());
		WeiboContentUtil.setWeiboDetailContent(context, transWeibo, tvContent, true);
		// Tapping the forwarded text opens the outer post's detail page, not the forwarded post's,
		// because the tag holds originalWeibo.
		tvContent.setTag(CONVERT_VIEW_LISTENER_TAG, originalWeibo);
		tvContent.setOnClickListener(convertViewListener);
		
		final SharedSource ss = transWeibo.getSharedSource();
		
		// The detail button follows the same rules as the outer post's button, using the forwarded
		// post's URL, shared source or relevancy.
		if(transWeibo.isCommonWeibo() && ss == null) {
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
						if(ss != null) {
							showDetail(ss.getSourceId(), ss.getSourceType());
						} else {
							showDetail(transWeibo.getRevelancy(),
									transWeibo.getRelType());
						}
					}
				});
			}
		}
		
		// The forwarded post shows pictures and an attachment count, but no audio or mp4 entries.
		if(transWeibo.getAttachPics().size() > 0) {
			hsPics.setVisibility(View.VISIBLE);
			hsPics.setTag(transWeibo);
			setAttachPicView(hsPics, transWeibo.getAttachPics());
		} else {
			hsPics.setVisibility(View.GONE);
		}
		
		if(transWeibo.getAttacheFiles().size() > 0) {
			tvAttachFileCount.setVisibility(View.VISIBLE);
			tvAttachFileCount.setText(transWeibo.getAttacheFiles().size()+"");
		} else {
			tvAttachFileCount.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Maps relType 9 to 13 to a detail screen and passes the id as "id"; any other type does
	 * nothing. For example, relType 10 opens SupplyDemandDetailAct with "from" set to the SUPPLY
	 * value, and 11 with DEMAND.
	 */
	private void showDetail(int relevancy, int relType) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("id", relevancy);
		switch (relType) {
		case 9: 
			intent.setClass(context, RecruitmentDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 10: 
			intent.setClass(context, SupplyDemandDetailAct.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 11: 
			intent.setClass(context, SupplyDemandDetailAct.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 12: 
			intent.setClass(context, ActivityDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;
		case 13: 
			intent.setClass(context, PolicyDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(context, intent);
			break;

		default:
			break;
		}
	}
	
	private void changeLikeStatus(final Weibo weibo) {
		// The prior like state is captured before the toggle, so the background call knows which
		// request to send.
		final boolean tag = weibo.hasLike();
		// A liked post with 5 likes becomes unliked with 4, and an unliked one with 5 becomes
		// liked with 6; the cache and list update at once.
		if(weibo.hasLike()) {
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes()-1);
		} else {
			weibo.setHasLike(true);
			weibo.setLikes(weibo.getLikes()+1);
		}
		WeiboSqlHelper.getInstance(context).updateOneWeibo(weibo);
		notifyDataSetChanged();
		new BizDataAsyncTask<Void>() {

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Runs off the UI thread: a post liked before the tap is unliked on the server,
				// otherwise it is liked.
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
	
}
