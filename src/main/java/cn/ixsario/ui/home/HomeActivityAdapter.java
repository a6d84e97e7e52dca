/*
 * Binds a list of Weibo posts to recycled row views for a feed and routes each tap on a row to the
 * matching screen or server call. getView fills a ViewHolder cached on each row. Because rows are
 * reused, it resets every visibility, enabled state, tag and listener on each bind, and the shared
 * listener fields read the bound Weibo back from view tags. A forwarded post is drawn by
 * setTranspondWeibo inside the same row, and pictures, audio-style videos and MP4 videos are
 * rebuilt as child views on every bind. Deleting and liking change the local cache and the
 * adapter's list and send the server call through BizDataAsyncTask.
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
import cn.ixsario.local.data.WeiboActivitySqlHelper;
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

//微博列表二
public class HomeActivityAdapter extends ZYAdapter{

	
	/**
	 * The keys are string resource ids because View.setTag(int, Object) only accepts ids defined
	 * in resources; the convertView carries its holder and its Weibo under two different keys.
	 */
	public final static int CONVERT_VIEW_HOLDER_TAG = R.string.app_name; //用convertView保存整个ViewHolderd的tag
	public final static int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo; //存在convertView上Weibo数据的tag
	
	/**
	 * These reuse the same two resource ids as the convertView keys, which does not clash because
	 * they are only set on image views created fresh in setAttachPicView.
	 */
	public final static int ATTACH_PIC_INDEX_TAG = R.string.app_name; //微博的图片位于pics中得index
	public final static int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;//存在图片上的pics数据
	/**
	 * Key under which each audio view built by setAttachVideoView holds its ZYAudio for
	 * onAudioClicklistener.
	 */
	private static final int TAG_AUDIO_OBJECT = R.string.about;
	
	public HomeActivityAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
		
		
	}
	/**
	 * Keeps the fragment so deleteListener can take the waiting view from it instead of casting
	 * context to BaseAct.
	 */
	public HomeActivityAdapter(List<BaseModel> baseModels, BaseFragment baseFragment){
		super(baseModels,baseFragment);
		
	}
	
	/**
	 * 整个convertView的监听器（大部分为跳转，留言时例外）
	 */
	View.OnClickListener convertViewListener = new View.OnClickListener() {
		// Reads the Weibo stored under CONVERT_VIEW_LISTENER_TAG, so the row, the content text and
		// the comment button all work the same way. The cast of context to Activity means the
		// adapter must be built with an Activity context, and request code 30 identifies the
		// detail screen's result to that Activity. When the static flag on MyClickableSpan is set,
		// the row does nothing.
		@Override
		public void onClick(View v) {
			//如果在microblog_item中设置了链接和话题，则点击链接或话题时，不往下执行
			if (WeiboContentUtil.MyClickableSpan.isWordClicked) return;
			
			Weibo weibo = (Weibo) v.getTag(CONVERT_VIEW_LISTENER_TAG);
			Intent i = new Intent(context, WeiboDetailAct.class);
			i.putExtra("weibo", weibo);
			ActivityUtil.startActivityForResult((Activity)context, i, 30);
		}
	};

	
	/**
	 * 用户头像的监听器
	 */
	View.OnClickListener avatarListener = new View.OnClickListener() {
		// The avatar's plain tag is set to the row's Weibo in getView, so the uid and username
		// come from whichever post is currently bound.
		@Override
		public void onClick(View v) {
			Weibo weibo = (Weibo) v.getTag();
			CommonOperation.showUserInfo(weibo.getUid(), weibo.getUsername(), context);
		}
	};

	
	/**
	 * 底部操作栏的监听器(附件、转发、评论、点赞、分享）
	 */
	View.OnClickListener bottomOperationListener = new View.OnClickListener() {
		// Dispatches on the view id, and each button's plain tag holds the Weibo set in getView.
		// Forward and comment both open CreateWeiboAct with the Weibo as "data" and differ only in
		// the action code (51 or 52) and the request code (10 or 11), which the hosting Activity
		// receives with the result.
		@Override
		public void onClick(View v) {
			final Weibo weibo = (Weibo) v.getTag();
			switch(v.getId()){
			case R.id.tv_attach_file_count:
				//显示附件
				showAttachFileDialog(weibo.getAttacheFiles());
				break;
			case R.id.tv_wb_action_transpond: //转发微博，请求码为10
				Intent intent1 = new Intent(context, CreateWeiboAct.class);
				intent1.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
				intent1.putExtra("data", weibo);
				ActivityUtil.startActivityForResult((Activity) context, intent1, 10);
				break;
			case R.id.tv_wb_action_comment: //创建留言，请求码为11
				Intent intent2 = new Intent(context, CreateWeiboAct.class);
				intent2.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
				intent2.putExtra("data", weibo);
				ActivityUtil.startActivityForResult((Activity) context, intent2, 11);
				break;
			case R.id.tv_wb_action_like:
				changeLikeStatus(weibo);
				break;
			case R.id.tv_wb_action_more:
				ShareUtil.ShareWeibo(context, weibo); //分享微博
				break;
			}
		}
		
	};

	/**
	 * Takes the waiting view from the fragment when one was given, otherwise from the hosting
	 * BaseAct, then asks for confirmation; deleteWeibo runs only from onOk.
	 */
	View.OnClickListener deleteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final Weibo weibo = (Weibo) v.getTag();
			WaitingView waitingView;
			if(baseFragment != null){
				waitingView = baseFragment.getWaitView();
			}else{
				waitingView = ((BaseAct)context).getWaitingView();
			}
			final WaitingView view = waitingView;
			new PromptOkCancel(context) {
				
				@Override
				protected void onOk() {
					deleteWeibo(weibo,view,context);
				}
			}.show(R.string.prompt, R.string.confirm_delete_this_weibo);
		}
	};
	/**
	 * Only views made by setAttachVideoView carry this listener, which is why the view can be cast
	 * to AudioPlayingWeiboImageView. ZYAudioPlayer handles the audio and reports status changes
	 * back: IDLE hides the playing animation, PLAYING shows it, and LOADING leaves it as it is.
	 */
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;
			ZYAudioPlayer.getInstance().manageAudio(audio,
					new ZYAudioPlayer.OnAudioStatusChangeListener() {
						@Override
						public void onAudioStatusChange(ZYAudio audio) {
							if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) { // 空闲
								ivPlaying.hide();
							} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) { // 播放中
								ivPlaying.show();
							} else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) { // 正在缓冲
							}
						}
					});
		}
	};
	/**
	 * Shows the waiting view before the server call and hides it again in onPostExecute. The post
	 * is marked deleted, removed from the WeiboActivitySqlHelper cache and from baseModelList, and
	 * the list is redrawn only in the success hook. Removal goes through List.remove(Object), so
	 * it matches by equals against the Weibo taken from the list.
	 */
	private void deleteWeibo(final Weibo weibo, final WaitingView waitingView, final Context context) {
		new BizDataAsyncTask<Void>(){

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

			@Override
			protected void onExecuteSucceeded(Void result) {
				weibo.setDel(true);
				WeiboActivitySqlHelper.getInstance(context).deleteOneWeibo(weibo.getWeiboId());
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
	 * Names are copied in list order, so the index the dialog reports as which maps straight back
	 * to files.get(which), and that file is then downloaded. getView only makes the file count
	 * visible when the list is non-empty.
	 */
	private void showAttachFileDialog(final List<AttachFile> files) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		String[] fileNameArray = new String[files.size()];
		for(int i=0;i<files.size();i++){
			fileNameArray[i] = files.get(i).getName();
		}
		
		b.setItems(fileNameArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				NetworkFileUtil.download(context, files.get(which));
			}
		});
		b.setTitle(R.string.attachfile_list);
		b.setCancelable(true);
		AlertDialog ad = b.create();	
		ad.show();		
	}	
	
	// 设置显示微博附带的MP4视频
	private void setAttachVideoMp4View(LinearLayout videoModule, final ArrayList<Video> videos) {
			// Rows are recycled, so old children are removed before one placeholder icon is added
			// for each video. Tapping an icon opens ShowVideoAct with the server upload base URL
			// joined to the video's path. Padding is in raw pixels: 10 on the left, top and
			// bottom.
			videoModule.removeAllViews();
			for (int i = 0; i < videos.size(); i++) {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setFocusable(false);
				final Video video =  videos.get(i);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new  Intent();
						intent.setClass(context, ShowVideoAct.class);
						intent.putExtra("url", AppConfig.SERVER_STORAGE_UPLOAD_URL+video.getPath());
						context.startActivity(intent);
					}
				});
				imageView.setImageResource(R.drawable.msg_group2_icon_notification);
				
				imageView.setPadding(10, 10, 0, 10);
				videoModule.addView(imageView);
			}
		}
	
	// 设置在第二行显示微博附带的视频
		private void setAttachVideoView(LinearLayout videoModule, final ArrayList<WeiboVideo> videos) {
			// Each WeiboVideo becomes a ZYAudio with its name and with the upload base URL plus
			// its url. The audio is stored on the view under TAG_AUDIO_OBJECT, so the one shared
			// onAudioClicklistener can serve every view. The status starts as PLAYING, and a new
			// ZYAudio is made on every bind.
			videoModule.removeAllViews();
			for (int i = 0; i < videos.size(); i++) {
				AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(context, null);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setFocusable(false);
				imageView.init(AudioPlayingImageView.LTR);
				final WeiboVideo video = videos.get(i);
				ZYAudio audio = new ZYAudio();
				audio.setFileName(video.getmName());
				audio.setAudioUrl(AppConfig.SERVER_STORAGE_UPLOAD_URL + video.getmUrl());
				audio.setStatus(ZYAudio.AudioStatus.PLAYING);
				imageView.setTag(TAG_AUDIO_OBJECT, audio);
				imageView.setOnClickListener(onAudioClicklistener);
				imageView.setPadding(10, 10, 0, 10);
				videoModule.addView(imageView);
			}
		}
	
	// 设置在第二行显示微博附带的图片
	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
		// Callers must set the module's plain tag to the owning Weibo first. A weiboId of zero or
		// below, as for a post still sending, leaves the pictures untappable.
		Weibo weibo = (Weibo) attachPicModule.getTag();
		int weiboId = weibo.getWeiboId();
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		LinearLayout.LayoutParams imageLp =  new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		// The 10dp left margin goes only on the second and later images, so the first sits flush
		// and gaps appear only between images; both width and height are ATTACH_PIC_MAX_SIZE.
		imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
		
		LinearLayout.LayoutParams firstImageLp =  new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// Every image carries its own index and the whole list, so attachPicListener can open
			// ImageAct at that picture with all of them; for example, the third of four pictures
			// opens at index 2.
			imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
			imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
			if(weiboId > 0){
				imageView.setOnClickListener(attachPicListener);
			}else{
				imageView.setOnClickListener(null);
			}
			// The default drawable shows until ImageHolder loads the getThumbMiddleUrl image into
			// the same view.
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbMiddleUrl());
		}
	}

	View.OnClickListener attachPicListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, ImageAct.class);
			i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putParcelableArrayListExtra("pics", (ArrayList<AttachPic>) v.getTag(ATTACH_PIC_LISTENER_TAG));
			ActivityUtil.startActivity(context,i);
		}
	};

	
	/**
	 * 生成微博时间和来源
	 * 
	 * @param weibo
	 *            微博
	 * @return
	 */
	protected String genSecondLineTextViewContent(final Weibo weibo) {
		// Example: the converted timestamp, two spaces, then the source text. Being protected, it
		// can be overridden by a subclass.
		return DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + weibo.getFromString();
	}

	/**
	 * 设置转发的微博
	 * 
	 * @param llTransWeibo
	 */
	private void setTranspondWeibo(final Weibo originalWeibo, final Weibo transWeibo, LinearLayout llTransWeibo) {
		// All views are looked up inside the forward module, so this works on whichever recycled
		// row it is given.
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
		
		tvContent.setText(transWeibo.getContent());
		WeiboContentUtil.setWeiboDetailContent(context, transWeibo,tvContent, true);
		// Tapping the forwarded text opens the outer post (originalWeibo), not the forwarded one,
		// through the same keyed tag that convertViewListener reads.
		tvContent.setTag(CONVERT_VIEW_LISTENER_TAG,originalWeibo);
		tvContent.setOnClickListener(convertViewListener);
		
		
		final SharedSource ss = transWeibo.getSharedSource();
		// Follows the same rule as getView. The detail button is hidden only for a common post
		// with no shared source. Otherwise a non-null external URL opens WebAct, and when there is
		// no URL, showDetail uses the shared source's id and type, or the post's own relevancy and
		// type.
		if(transWeibo.isCommonWeibo() && ss == null){
			btnShowDetail.setVisibility(View.GONE);
		}else{
			btnShowDetail.setVisibility(View.VISIBLE);
			if(transWeibo.getSinaWeiboUrl() != null){
				btnShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, WebAct.class);
						i.putExtra("url", transWeibo.getSinaWeiboUrl());
						ActivityUtil.startActivity((Activity) context, i);
					}
				});
			}else{
				btnShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ss != null) {
							showDetail(ss.getSourceId(), ss.getSourceType());  //从微博的SharedResource属性中获得源数据
						} else {
							showDetail(transWeibo.getRevelancy(), transWeibo.getRelType()); //从微博自身的属性中获得源数据
						}
					}
				});
			}
		}
		
		
		// getAttachPics and getAttacheFiles are dereferenced without a null check, so they must
		// return lists, possibly empty. The module's tag is set before setAttachPicView because
		// that method reads the Weibo from it.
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
	 * Holds the row's child views once they are found, so recycled rows skip findViewById; it
	 * lives on the convertView under CONVERT_VIEW_HOLDER_TAG.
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

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A null convertView means a new row is inflated; otherwise the holder from the row's
		// earlier bind is reused.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.home_activity_list_item, null);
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
			vh.llVideoMp4  = (LinearLayout) convertView.findViewById(R.id.ll_videoMp4);
			vh.tvAttachFileCount = (TextView) convertView.findViewById(R.id.tv_attach_file_count);
			vh.tvTransWeiboHasDedeted = (TextView) convertView.findViewById(R.id.tv_trans_wb_has_deleted_prompt);
			vh.ivActionDelete = (RelativeLayout) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG); //每个convertView内保存的数据为一个Viewholder
		}

		final Weibo weibo = (Weibo) baseModelList.get(position);
		// A negative id marks a post still being sent. Such a post shows the sending text on the
		// second line, its four action buttons are disabled, and the row and content text get no
		// click listener. Every branch sets state both ways because the row may still carry values
		// from another post.
		final int weiboId = weibo.getWeiboId();
		
		// 头像
		ImageHolder.setAvatar(vh.ivAvatar,weibo.getUserface());
		vh.ivAvatar.setTag(weibo);
		vh.ivAvatar.setOnClickListener(avatarListener);
		
		// 用户名
		vh.tvUsername.setText(weibo.getUsername());

		// 时间 来源
		if (weiboId < 0) {  //正在发送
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

		// 微博格式化
		WeiboContentUtil.setWeiboDetailContent(context, weibo,vh.tvWeiboContent, false);
		vh.tvWeiboContent.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
		// A long press offers the raw content for copying, and returning true stops the press from
		// also firing a click.
		vh.tvWeiboContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				WeiboMoreOperationUtil.copyDialog(context, weibo.getContent());
				return true;
			}
		});
		vh.tvWeiboContent.setOnClickListener(weiboId < 0 ? null : convertViewListener);

		//更多信息
		final SharedSource ss = weibo.getSharedSource();
		if(weibo.isCommonWeibo() && ss == null){
			vh.btnShowDetail.setVisibility(View.GONE);
		}else{
			vh.btnShowDetail.setVisibility(View.VISIBLE);
			if(weibo.getSinaWeiboUrl() != null){
				vh.btnShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, WebAct.class);
						i.putExtra("url", weibo.getSinaWeiboUrl());
						ActivityUtil.startActivity((Activity) context, i);
					}
				});
			}else{
				vh.btnShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ss != null) {
							showDetail(ss.getSourceId(), ss.getSourceType());  //从微博的SharedResource属性中获得源数据
						} else {
							showDetail(weibo.getRevelancy(), weibo.getRelType()); //从微博自身的属性中获得源数据
						}
					}
				});
			}
		}

		// 转发的微博
		Weibo transpond = weibo.getTranspond();
		// A forwarded post is drawn inside the forward module, and the outer post is passed along
		// for its text click.
		if (transpond != null) {
			vh.llTranspondModule.setVisibility(View.VISIBLE);
			setTranspondWeibo(weibo, transpond, vh.llTranspondModule);
		} else {
			vh.llTranspondModule.setVisibility(View.GONE);
		}

		// 微博显示已删除
		if(weibo.isTransWbHasDel()){ //转发微博显示已删除
			vh.tvTransWeiboHasDedeted.setVisibility(View.VISIBLE);
		}else{
			vh.tvTransWeiboHasDedeted.setVisibility(View.GONE);
		}
		
		
		// 微博的图片
		ArrayList<AttachPic> pics = weibo.getAttachPics();
		// The outer post's own pictures show only when it forwards nothing and the forwarded post
		// isn't marked deleted. A forwarded post's pictures go in the forward module instead.
		if (transpond == null && !weibo.isTransWbHasDel() && pics.size() > 0) {
			vh.hsAttachPicModule.setVisibility(View.VISIBLE);
			vh.hsAttachPicModule.setTag(weibo);
			setAttachPicView(vh.hsAttachPicModule, pics);  //设置微博的图片
		} else {
			vh.hsAttachPicModule.setVisibility(View.GONE);
		}

		// 评论
		int commentCount = weibo.getComment();
		if(commentCount >= 100){
			vh.tvActionComment.setText("　99+");
		}else{
			vh.tvActionComment.setText("　"+commentCount);
		}
		
		//转发
		int transpondCount = weibo.getTranspondCount();
		if(transpondCount >= 100){
			vh.tvActionTranspond.setText("　99+");
		}else{
			vh.tvActionTranspond.setText("　"+transpondCount);
		}
		
		// 点赞
		int likeCount = weibo.getLikes();
		if(likeCount >= 100 ){
			vh.tvActionLike.setText("　99+");
		}else{
			vh.tvActionLike.setText("　"+likeCount);
		}
		
		//删除
		if(weibo.getUid() == App.getCurrentUser().getId()){
			vh.ivActionDelete.setVisibility(View.VISIBLE);
		}else{
			vh.ivActionDelete.setVisibility(View.GONE);
		}

		//视频
		ArrayList<WeiboVideo> videos = weibo.getVideos();
		// Videos and MP4s are checked for null, unlike pictures and files, before their views are
		// rebuilt.
		if (videos != null && videos.size() > 0) {
			vh.llVideo.setVisibility(View.VISIBLE);
			setAttachVideoView(vh.llVideo, videos);
		} else {
			vh.llVideo.setVisibility(View.GONE);
		}
		//视频Mp4
		ArrayList<Video> videoMp4s = weibo.getVideoMp4s();
		if(videoMp4s !=null && videoMp4s.size() > 0) {
			vh.llVideoMp4.setVisibility(View.VISIBLE);
			setAttachVideoMp4View(vh.llVideoMp4, videoMp4s);
		} else {
			vh.llVideoMp4.setVisibility(View.GONE);
		}
		
		//附件
		int fileCount = weibo.getAttacheFiles().size();
		if(fileCount > 0){
			vh.tvAttachFileCount.setVisibility(View.VISIBLE);
			vh.tvAttachFileCount.setText(fileCount + "");
		}else{
			vh.tvAttachFileCount.setVisibility(View.GONE);
		}
		
		//缓存
		vh.tvActionLike.setSelected(weibo.hasLike());
		vh.tvActionComment.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
		vh.tvActionTranspond.setTag(weibo);
		vh.tvActionLike.setTag(weibo);
		vh.tvActionMore.setTag(weibo);
		vh.tvAttachFileCount.setTag(weibo);
		vh.ivActionDelete.setTag(weibo);
		// The comment button uses convertViewListener and the keyed tag, so tapping it opens the
		// post's detail screen.
		vh.tvActionComment.setOnClickListener(convertViewListener);
		vh.tvActionTranspond.setOnClickListener(bottomOperationListener);
		vh.tvActionLike.setOnClickListener(bottomOperationListener);
		vh.tvActionMore.setOnClickListener(bottomOperationListener);
		vh.tvAttachFileCount.setOnClickListener(bottomOperationListener);
		vh.ivActionDelete.setOnClickListener(deleteListener);
		
		// The row keeps its Weibo under the keyed tag for convertViewListener, and a post that is
		// still sending gets no row click.
		convertView.setTag(CONVERT_VIEW_LISTENER_TAG, weibo);
		if(weiboId < 0 ){
			convertView.setOnClickListener(null);
		}else{
			convertView.setOnClickListener(convertViewListener);
		}

		return convertView;
	}

	/**
	 * 判断从哪类资源跳入该微博，如果没有跳入资源则不会跳入任何页面
	 * 
	 * @param relevancy
	 * @param relType
	 */
	private void showDetail(int relevancy, int relType) {
		// The id goes into every bundle, and relType picks the screen: 12 opens activity detail,
		// 13 policy, 9 recruitment. Both 10 and 11 open SupplyDemandDetailAct, with "from" set to
		// the SUPPLY or DEMAND value. Any other type starts nothing.
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("id", relevancy);
		switch (relType) {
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
		}
	}
	
	//点赞与取消点赞
	private void changeLikeStatus(final Weibo weibo){
		// The state before the tap is saved in tag. The post is then flipped locally and its count
		// moved by one (for example, 5 liked becomes 4 unliked), saved to the local cache and
		// redrawn, all before the request is sent. The request unlikes when the post was liked
		// before and likes otherwise. The success hook is empty, because the screen already shows
		// the new state.
		final boolean tag = weibo.hasLike();
		if(weibo.hasLike()){
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes() - 1);
		}else{
			weibo.setHasLike(true);
			weibo.setLikes(weibo.getLikes() + 1);
		}
		WeiboActivitySqlHelper.getInstance(context).updateOneWeibo(weibo);
		notifyDataSetChanged();
		new BizDataAsyncTask<Void>(){

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				if(tag){
					WeiboBiz.unlikeWeibo(weibo.getWeiboId());
				}else{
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
