/*
 * Binds a list of Care posts to rows showing avatar, name, time and source, text, a horizontal
 * strip of picture thumbnails and a row of playable media icons. getView reuses a ViewHolder
 * stored on each recycled row, then fills the picture strip and media row through the two
 * setAttach helpers. Per-view tags carry each row's data to the click listeners: the Care for
 * avatar clicks, the picture index and list for opening the image viewer, and a ZYAudio for
 * playback through the shared ZYAudioPlayer. The posts come from baseModelList in ZYAdapter, and
 * every item is cast to Care.
 */
package cn.ixsario.ui.care;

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
import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Care;
import cn.ixsario.model.WeiboVideo;
import cn.ixsario.ui.fragment.BaseFragment;
import cn.ixsario.ui.home.AudioPlayingWeiboImageView;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.audio.ZYAudio;
import cn.ixsario.util.audio.ZYAudioPlayer;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.util.ui.image.ImageZoomUtil;

import java.util.ArrayList;
import java.util.List;

public class CareAdapter extends ZYAdapter {

	public CareAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	public CareAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		// A null convertView means a new row, so views are looked up once and cached in the
		// holder; recycled rows reuse that holder, so every field must be reset below for the
		// current post.
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.care_list_item, null);
			vh = new ViewHolder();

			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvUsername = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tvWeiboTimeAndFrom = (TextView) convertView.findViewById(R.id.tv_time_and_frome);
			vh.tvCareContent = (TextView) convertView.findViewById(R.id.tv_weibo_content);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView.findViewById(R.id.hs_attach_pic_module);
			vh.llVideo = (LinearLayout) convertView.findViewById(R.id.ll_video);

			convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);

		} else {
			vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
		}

		Care care = (Care) baseModelList.get(position);

		int careId = care.getCareId();

		ImageHolder.setAvatar(vh.ivAvatar, care.getUserface());
		vh.ivAvatar.setTag(care);
		vh.ivAvatar.setOnClickListener(avatarListener);

		vh.tvUsername.setText(care.getUsername());

		// A negative id marks a post still being sent, so the sending text replaces the
		// time-and-source line.
		if (careId < 0) {
			vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);
		} else {
			vh.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(care));
		}

		vh.tvCareContent.setText(care.getContent());
		vh.tvCareContent.setTag(CONVERT_VIEW_LISTENER_TAG, care);

		// The picture list is read without a null check, so Care must always supply a list,
		// possibly empty.
		ArrayList<AttachPic> pics = care.getAttachPics();
		if (pics.size() > 0) {
			vh.hsAttachPicModule.setVisibility(View.VISIBLE);
			// The Care must be tagged before setAttachPicView, which reads it back from this tag
			// to find the post id.
			vh.hsAttachPicModule.setTag(care);
			setAttachPicView(vh.hsAttachPicModule, pics);
		} else {
			vh.hsAttachPicModule.setVisibility(View.GONE);
		}

		ArrayList<WeiboVideo> videos = care.getVideos();
		// Unlike pictures, the media list may be null, which hides the row just as an empty list
		// does.
		if (videos != null && videos.size() > 0) {
			vh.llVideo.setVisibility(View.VISIBLE);
			setAttachVideoView(vh.llVideo, videos);
		} else {
			vh.llVideo.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Keys for View.setTag(int, Object) must be resource ids, so existing string ids are reused as
	 * keys.
	 */
	private static final int TAG_AUDIO_OBJECT = R.string.about;

	/**
	 * Rebuilds the media row from scratch: one icon per entry, each tagged with a ZYAudio built
	 * from the entry's name and the server upload URL plus its relative path.
	 */
	private void setAttachVideoView(LinearLayout videoModule, ArrayList<WeiboVideo> videos) {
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
			audio.setStatus(ZYAudio.AudioStatus.PLAYING);
			imageView.setTag(TAG_AUDIO_OBJECT, audio);
			imageView.setOnClickListener(onAudioClicklistener);

			imageView.setPadding(10, 10, 0, 10);
			videoModule.addView(imageView);
		}
	}

	/**
	 * Hands the tapped icon's ZYAudio to the player singleton and turns the icon's animation on
	 * while PLAYING and off at IDLE.
	 */
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;
			ZYAudioPlayer.getInstance().manageAudio(audio, new ZYAudioPlayer.OnAudioStatusChangeListener() {
				@Override
				public void onAudioStatusChange(ZYAudio audio) {
					if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
						ivPlaying.hide();
					} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
						ivPlaying.show();
					} else {
						if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
						}
					}
				}
			});
		}
	};

	/**
	 * Clears and refills the thumbnail container inside the strip, one image per picture.
	 */
	private void setAttachPicView(View attachPicModule, ArrayList<AttachPic> pics) {
		Care care = (Care) attachPicModule.getTag();
		int careId = care.getCareId();

		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);

		// Every thumbnail after the first gets a 10 dp left margin, so the strip starts flush with
		// no leading gap.
		imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);

		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);

		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);

			// Each thumbnail carries its own index and the whole list, so the viewer can open at
			// the tapped picture.
			imageView.setTag(ATTACH_PIC_INDEX_TAG, Integer.valueOf(i));
			imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
			// Only posts with a positive id open the viewer; an unsent post (negative id) or id 0
			// gets no listener, which also clears one left from a recycled row.
			if (careId > 0) {
				imageView.setOnClickListener(attachPicListener);
			} else {
				imageView.setOnClickListener(null);
			}

			// The placeholder shows until ImageHolder loads the middle-size thumbnail.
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
	 * Builds the row's second line as formatted time, two spaces, then the source, for example
	 * "10:30  web".
	 */
	protected String genSecondLineTextViewContent(Care care) {
		StringBuilder sb = new StringBuilder();
		sb.append(DatetimeUtil.convertDateTime(care.getTimestamp()));
		sb.append("  ");
		sb.append(care.getFromString());
		return sb.toString();
	}

	/**
	 * Reads the Care from the avatar's tag, set in getView, to open that user's profile.
	 */
	View.OnClickListener avatarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Care care = (Care) v.getTag();
			CommonOperation.showUserInfo(care.getUid(), care.getUsername(), context);
		}
	};

	public class ViewHolder {

		ImageView ivAvatar;
		TextView tvUsername;
		TextView tvWeiboTimeAndFrom;
		TextView tvCareContent;

		/**
		 * 多图展示模块
		 */
		HorizontalScrollView hsAttachPicModule;

		LinearLayout llVideo;

		TextView tvQuestionState;
		TextView tvAnswerCount;

	}

	/**
	 * The index and holder keys share one id, as do the list and content-listener keys; each pair
	 * is set on different views, so the values do not collide.
	 */
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;

	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;

	/**
	 * Starts ImageAct with the tapped picture's index as "index" and the picture list as "pics",
	 * which must hold Parcelable items.
	 */
	View.OnClickListener attachPicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i = new Intent(context, ImageAct.class);
			i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putParcelableArrayListExtra("pics", (ArrayList<? extends Parcelable>) v.getTag(ATTACH_PIC_LISTENER_TAG));
			ActivityUtil.startActivity(context, i);
		}
	};
}
