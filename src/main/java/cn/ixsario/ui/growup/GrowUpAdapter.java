/*
 * Builds the two-column rows of a growth list: each row pairs the teacher care and the parent care
 * at the same position in two parallel lists. getView inflates a fresh row each time, fills each
 * side with name, date, rich text, picture thumbnails, audio icons and video icons, and hides a
 * side whose care is marked empty. Delete and share buttons on the teacher side carry a
 * CareTempInfo tag that the click listeners read. After a confirmed delete, a background task
 * calls CareBiz, and on success the adapter edits both lists and refreshes. Media views store
 * their data in view tags, which click listeners read back to start players or viewer screens.
 */
package cn.ixsario.ui.growup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.widget.AudioPlayingImageView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Care;
import cn.ixsario.model.Weibo;
import cn.ixsario.model.WeiboVideo;
import cn.ixsario.ui.fragment.BaseFragment;
import cn.ixsario.ui.home.AudioPlayingWeiboImageView;
import cn.ixsario.ui.home.WeiboDetailAct;
import cn.ixsario.ui.share.ShareUtil;
import cn.ixsario.util.audio.ZYAudio;
import cn.ixsario.util.audio.ZYAudioPlayer;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.WeiboContentUtil;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.util.ui.image.ImageZoomUtil;
import cn.ixsario.util.ui.video.ShowVideoAct;
import cn.ixsario.util.ui.video.Video;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GrowUpAdapter extends GrowUPAdapterBase {

	/**
	 * Resource ids used as keys for View.setTag(int, Object), which only accepts ids that come
	 * from the app's resources; each key's value is only ever read back with the same key.
	 */
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	
	/**
	 * Kept here as well as in the base class so that a successful delete can remove entries.
	 * getView indexes both lists with the same position, so every position must exist in both
	 * lists.
	 */
	private List<BaseModel> teachers;
	private List<BaseModel> parents;

	/**
	 * Both constructors hand the lists to the base class and keep their own references; one takes
	 * a Context, the other a fragment.
	 */
	public GrowUpAdapter(List<BaseModel> teachers ,List<BaseModel> parents, Context context) {
		super(teachers,parents,context);
		this.teachers = teachers;
		this.parents= parents;
	}
	
	public GrowUpAdapter(List<BaseModel> teachers ,List<BaseModel> parents,BaseFragment baseFragment) {
		super(teachers,parents,baseFragment);
		this.teachers= teachers;
		this.parents= parents;
	}

	@SuppressLint("SimpleDateFormat")
	protected String genSecondLineTextViewContent(long timestamp, String format) {
		// The stored timestamp is in seconds and SimpleDateFormat needs milliseconds, so 1,000
		// seconds becomes 1,000,000 ms before formatting.
		timestamp *= 1000;
		
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(timestamp);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Care careT =(Care)teachers.get(position);
		Care careP =(Care)parents.get(position);
		// convertView is never reused, so each call inflates a new row and builds a new holder.
		// That way no state from an earlier position can leak into this one.
		View view = View.inflate(context, R.layout.growup_list_item, null);
		ViewHolder vh = new ViewHolder();
		vh.tvWeiboTimeAndFrom = (TextView) view
				.findViewById(R.id.tv_time_and_frome);

		vh.tvHomeWorkContent = (TextView) view
				.findViewById(R.id.tv_weibo_content);
		vh.hsAttachPicModule = (HorizontalScrollView) view
				.findViewById(R.id.hs_attach_pic_module);
		vh.llVideo = (LinearLayout) view.findViewById(R.id.ll_video);
		vh.llVideoMp4 = (LinearLayout) view.findViewById(R.id.ll_videoMp4);

		vh.tvName = (TextView) view.findViewById(R.id.tv_name);
		vh.ivActionDelete = (ImageView) view.findViewById(R.id.iv_delete);
		vh.ivActionShare = (ImageView) view.findViewById(R.id.iv_share);
		vh.op_linearLayout = (LinearLayout) view.findViewById(R.id.op_linearLayout);
		
		vh.tvWeiboTimeAndFrom1 = (TextView) view
				.findViewById(R.id.tv_time_and_frome1);

		vh.tvHomeWorkContent1 = (TextView) view
				.findViewById(R.id.tv_weibo_content1);
		vh.hsAttachPicModule1 = (HorizontalScrollView) view
				.findViewById(R.id.hs_attach_pic_module1);
		vh.llVideo1 = (LinearLayout) view.findViewById(R.id.ll_video1);
		vh.llVideoMp41 = (LinearLayout) view.findViewById(R.id.ll_videoMp41);

		vh.tvName1 = (TextView) view.findViewById(R.id.tv_name1);
		
		
		// The holder is stored on the row, but getView never reads it back, because each row is
		// rebuilt.
		view.setTag(CONVERT_VIEW_HOLDER_TAG, vh);

		if(careT.getIsEmpty()==1){
			// INVISIBLE rather than GONE keeps the empty card's space, so the other column stays
			// in place.
			view.findViewById(R.id.linearLayoutTeacher).setVisibility(View.INVISIBLE);
		}else{
		    view.findViewById(R.id.linearLayoutTeacher).setVisibility(View.VISIBLE);
			int careTId = careT.getCareId();
			// A negative care id marks a care that is still being sent, so the "sending" text
			// replaces the date.
			if (careTId < 0) {
				vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);
			} else {
				vh.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(
						careT.getTimestamp(), "MM月dd日"));
			}

			// An empty username leaves the layout's default text in place.
			if(careT.getUsername().length()>0){
				vh.tvName.setText(careT.getUsername());
			}			


			vh.tvHomeWorkContent.setText(careT.getContent());
			WeiboContentUtil.setHomeWorkDetailContent(context,
					careT.getContent(), vh.tvHomeWorkContent, false);
			vh.tvHomeWorkContent.setTag(ATTACH_PIC_LISTENER_TAG, careT);

			ArrayList<AttachPic> pics = careT.getAttachPics();
			if (pics.size() > 0) {
				vh.hsAttachPicModule.setVisibility(View.VISIBLE);
				// The care must be tagged before setAttachPicView, which reads it back from this
				// tag to decide whether thumbnails are clickable.
				vh.hsAttachPicModule.setTag(careT);
				setAttachPicView(vh.hsAttachPicModule, pics);
			} else {
				vh.hsAttachPicModule.setVisibility(View.GONE);
			}
			
			// 音频
			ArrayList<WeiboVideo> videos = careT.getVideos();
			if (videos != null && videos.size() > 0) {
				vh.llVideo.setVisibility(View.VISIBLE);
				setAttachVideoView(vh.llVideo, videos);
			} else {
				vh.llVideo.setVisibility(View.GONE);
			}
			
			// 视频
			ArrayList<Video> videoMp4s = careT.getVideoMp4s();
			if  (videoMp4s != null && videoMp4s.size() > 0) {
				vh.llVideoMp4.setVisibility(View.VISIBLE);
				setAttachVideoMp4View(vh.llVideoMp4, videoMp4s);
			} else {
				vh.llVideoMp4.setVisibility(View.GONE);
			}
			
			view.setTag(CONVERT_VIEW_LISTENER_TAG, careT);
			// delete/share actions only for the current user's own cares
			if(careT.getUid()==App.getCurrentUser().getId()){
				vh.op_linearLayout.setVisibility(View.VISIBLE);
			}else{
				vh.op_linearLayout.setVisibility(View.GONE);
			}
			// Each button gets its own CareTempInfo that captures the care and row position at
			// bind time; the delete and share listeners read only this tag.
			vh.ivActionDelete.setTag(new CareTempInfo(careT,position));
			vh.ivActionDelete.setOnClickListener(deleteListener);
			vh.ivActionShare.setTag(new CareTempInfo(careT,position));
			vh.ivActionShare.setOnClickListener(shareListener);
		}
		
		
		// The parent card is filled the same way as the teacher card, but gets no delete or share
		// wiring.
		if(careP.getIsEmpty()==1){
			view.findViewById(R.id.linearLayoutParent).setVisibility(View.INVISIBLE);
		}else{
		    view.findViewById(R.id.linearLayoutParent).setVisibility(View.VISIBLE);
			int carePId = careP.getCareId();
			if (carePId < 0) {
				vh.tvWeiboTimeAndFrom1.setText(R.string.sending_weibo);
			} else {
				vh.tvWeiboTimeAndFrom1.setText(genSecondLineTextViewContent(
						careP.getTimestamp(), "MM月dd日"));
			}

			if(careP.getUsername().length()>0){
				vh.tvName1.setText(careP.getUsername());
			}

			vh.tvHomeWorkContent1.setText(careP.getContent());
			WeiboContentUtil.setHomeWorkDetailContent(context,
					careP.getContent(), vh.tvHomeWorkContent1, false);
			vh.tvHomeWorkContent1.setTag(ATTACH_PIC_LISTENER_TAG, careP);

			ArrayList<AttachPic> pics = careP.getAttachPics();
			if (pics.size() > 0) {
				vh.hsAttachPicModule1.setVisibility(View.VISIBLE);
				vh.hsAttachPicModule1.setTag(careP);
				setAttachPicView(vh.hsAttachPicModule1, pics);
			} else {
				vh.hsAttachPicModule1.setVisibility(View.GONE);
			}
			
			// 音频
			ArrayList<WeiboVideo> videos = careP.getVideos();
			if (videos != null && videos.size() > 0) {
				vh.llVideo1.setVisibility(View.VISIBLE);
				setAttachVideoView(vh.llVideo1, videos);
			} else {
				vh.llVideo1.setVisibility(View.GONE);
			}
			
			// 视频
			ArrayList<Video> videoMp4s = careP.getVideoMp4s();
			if  (videoMp4s != null && videoMp4s.size() > 0) {
				vh.llVideoMp41.setVisibility(View.VISIBLE);
				setAttachVideoMp4View(vh.llVideoMp41, videoMp4s);
			} else {
				vh.llVideoMp41.setVisibility(View.GONE);
			}
		}
		
		
		return view;
	}
	View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A confirmation dialog runs first; deleteWeibo is only called from the OK button, so
			// cancelling leaves the lists untouched.
			final CareTempInfo careTempInfo = (CareTempInfo)v.getTag();
	        new PromptOkCancel(context) {
	                @Override
	                protected void onOk() {
	                   deleteWeibo(careTempInfo);
	                }
	            }.show(R.string.prompt, R.string.confirm_delete_this_care);
		}
	};
	/**
	 * Value pair tagged onto the delete and share buttons, so one shared listener can tell which
	 * care and row was tapped.
	 */
	class CareTempInfo{
		private Care care;
		private int position;
		
		
		public CareTempInfo(Care cCare ,int nPosition) {
			this.care= cCare;
			this.position=nPosition;
		}
		public Care getCare() {
			return care;
		}
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position = position;
		}
		public void setCare(Care care) {
			this.care = care;
		}
	}
	View.OnClickListener shareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CareTempInfo careTempInfo = (CareTempInfo)v.getTag();
			// Sharing needs no confirmation and uses only the care, not the position.
			ShareUtil.ShareCare(context, careTempInfo.getCare());
		}
	};

	View.OnClickListener convertViewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// ignore clicks that were consumed by a clickable span in the text
			if (!WeiboContentUtil.MyClickableSpan.isWordClicked) {
				// The row's care is read from the listener tag key and sent to WeiboDetailAct with
				// request code 30. The context must be an Activity, or the cast throws.
				Weibo weibo = (Weibo) v.getTag(CONVERT_VIEW_LISTENER_TAG);
				Intent i = new Intent(context, WeiboDetailAct.class);
				i.putExtra("weibo", weibo);
				ActivityUtil.startActivityForResult((Activity) context, i, 30);
			}
		}
	};
	
	/**
	 * The care is copied into a final local so that the anonymous task can use it after this
	 * method returns.
	 */
	private void deleteWeibo(CareTempInfo careTempInfo) {
		final CareTempInfo ce= careTempInfo;
		new BizDataAsyncTask<Void>() {
			
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // Runs off the UI thread: the care id, the current user's default org id and the
                // care's receiver go to the server delete call.
                CareBiz.deleteCare(ce.getCare().getCareId(),App.getCurrentUser().getDefaultOrgId(),ce.getCare().getReceiver());
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
            	
                // The care is removed from the teachers list and its row's partner from the parents
                // list, then notifyDataSetChanged redraws the rows.
                teachers.remove(ce.getCare());
                parents.remove(ce.getPosition());
                notifyDataSetChanged();
           
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        }.execute();
	}

	private void setAttachVideoMp4View(
			LinearLayout videoModule, ArrayList<Video> videos) {
		// The container is cleared first, so calling this again rebuilds the icons instead of
		// appending to them.
		videoModule.removeAllViews();
		for (int i = 0; i < videos.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// The video is captured as final for the click listener. The playback URL is the
			// upload base URL followed by the video's path, handed to ShowVideoAct as "url".
			final Video video = videos.get(i);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ShowVideoAct.class);
					intent.putExtra("url",  new StringBuilder()
					.append(AppConfig.SERVER_STORAGE_UPLOAD_URL)
					.append(video.getPath()).toString());
					context.startActivity(intent);
				}
			});
			// Every video shows the same fixed icon, one per entry and in list order, with padding
			// on all sides except the right.
			imageView.setImageResource(R.drawable.msg_group2_icon_notification);
			imageView.setPadding(10, 10, 0, 10);

			videoModule.addView(imageView);

		}
		
	}
	
	private void setAttachVideoView(
			LinearLayout videoModule, ArrayList<WeiboVideo> videos) {
		videoModule.removeAllViews();
		for (int i = 0; i < videos.size(); i++) {
			// One audio icon per entry. Its ZYAudio object is built here with a file name and a
			// URL made of the upload base plus the entry's path.
			AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(context, null);

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.init(AudioPlayingImageView.LTR);
			WeiboVideo video = videos.get(i);
			ZYAudio audio = new ZYAudio();
			audio.setFileName(video.getmName());
			audio.setAudioUrl(new StringBuilder()
					.append(AppConfig.SERVER_STORAGE_UPLOAD_URL)
					.append(video.getmUrl()).toString());
			audio.setStatus(ZYAudio.AudioStatus.PLAYING);
			// The click listener gets no parameters, so it finds this item's ZYAudio through this
			// tag.
			imageView.setTag(TAG_AUDIO_OBJECT, audio);
			imageView.setOnClickListener(onAudioClicklistener);
			imageView.setPadding(10, 10, 0, 10);

			videoModule.addView(imageView);

		}
		
	}
	

	/**
	 * Tag key for the ZYAudio object on each audio icon; like the other keys, it is a resource id
	 * so setTag(int, Object) accepts it.
	 */
	private static final int TAG_AUDIO_OBJECT = R.string.about;
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;
					// ZYAudioPlayer decides what to do with the clip and reports each status
					// change back. IDLE hides the playing indicator and PLAYING shows it; other
					// statuses change nothing.
					ZYAudioPlayer.getInstance().manageAudio(audio,
									new ZYAudioPlayer.OnAudioStatusChangeListener() {
										@Override
										public void onAudioStatusChange(
												ZYAudio audio) {
											// update UI status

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
	 * Reads the tapped picture's index and the whole picture list from the tags set in
	 * setAttachPicView, so ImageAct opens the full list at that picture.
	 */
	View.OnClickListener attachPicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(context, ImageAct.class);
			i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putParcelableArrayListExtra("pics",
					(ArrayList<? extends Parcelable>) v
							.getTag(ATTACH_PIC_LISTENER_TAG));
			ActivityUtil.startActivity(context, i);
		}
	};

	private void setAttachPicView(View attachPicModule,
			ArrayList<AttachPic> pics) {
		Care care = (Care)attachPicModule.getTag();
		// Only cares with a positive id get clickable thumbnails; a care still being sent
		// (negative id) gets a null listener.
		int weiboId = care.getCareId();
		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();

		android.widget.LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		// Every thumbnail after the first gets a 10dp left margin and the first gets none; three
		// pictures are laid out with margins of 0, 10 and 10dp.
		imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);

		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);

		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// Each thumbnail stores its own index and the shared list, which attachPicListener
			// reads on click.
			imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
			imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);

			if (weiboId > 0) {
				imageView.setOnClickListener(attachPicListener);
			} else {
				imageView.setOnClickListener(null);
			}
			// A placeholder is shown first; ImageHolder then loads the middle-size thumbnail URL
			// into the same view.
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbMiddleUrl());
		}
	}

	/**
	 * Fields without a suffix belong to the teacher card and fields ending in 1 belong to the
	 * parent card. getView fills only the views it finds by id; the head images and IsEmpty flags
	 * are never assigned here.
	 */
	public class ViewHolder {
		ImageView imageViewHead;
		TextView tvWeiboTimeAndFrom;
		TextView tvName;
		TextView tvHomeWorkContent;
		HorizontalScrollView hsAttachPicModule;
		LinearLayout llVideo;
		LinearLayout llVideoMp4;
		boolean IsEmpty;
		LinearLayout op_linearLayout;
		ImageView ivActionDelete;
		ImageView ivActionShare;
		ImageView imageViewHead1;
		TextView tvWeiboTimeAndFrom1;
		TextView tvName1;
		TextView tvHomeWorkContent1;
		HorizontalScrollView hsAttachPicModule1;
		LinearLayout llVideo1;
		LinearLayout llVideoMp41;
		boolean IsEmpty1;
		
	}

}
