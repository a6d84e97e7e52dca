/*
 * Feeds an expandable list in which each group is a month (a CareDate whose timestamp is shown as
 * MM/yyyy) and each child is a Care entry, shown with its date, author, text, attached pictures,
 * audio clips and MP4 clips. The groups and children lists run in parallel: children.get(n) holds
 * the entries under groups.get(n), so every insert has to keep the two in step, as fillOneData
 * does. Child rows are recycled through a ViewHolder kept under a tag key, while the picture,
 * audio and video sub-views are rebuilt on every bind. A delete goes through a confirmation
 * dialog, then a background server call, then hands the row's positions to NotifyDataSetListener.
 */
package cn.ixsario.ui.growup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.widget.AudioPlayingImageView;
import cn.jalvodor.android.widget.WaitingView;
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
import cn.ixsario.model.CareDate;
import cn.ixsario.model.WeiboVideo;
import cn.ixsario.ui.home.AudioPlayingWeiboImageView;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.audio.ZYAudio;
import cn.ixsario.util.audio.ZYAudioPlayer;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.WeiboContentUtil;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.util.ui.image.ImageZoomUtil;
import cn.ixsario.util.ui.video.ShowVideoAct;
import cn.ixsario.util.ui.video.Video;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CareAdapter extends BaseExpandableListAdapter{
	private Context context;
	private List<BaseModel> groups;
	private List<List<BaseModel>> children;
	/**
	 * Each group row that getGroupView inflates is appended here and never removed, so the list
	 * has one entry per inflated view, not one per group.
	 */
	private List<View> groupsView;

	/**
	 * These resource ids serve only as keys for View.setTag(int, Object), and their string
	 * contents are never read. Keys that share a value are set on different views.
	 */
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	private static final int TAG_AUDIO_OBJECT = R.string.about;
	private NotifyDataSetListener notifyDataSetListener;
	private WaitingView waitingView;
	
	/**
	 * Opens the profile of the Care held in the clicked view's plain tag.
	 */
	View.OnClickListener avatarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Care care = (Care) v.getTag();
			CommonOperation.showUserInfo(care.getUid(), care.getUsername(),
					context);
		}
	};

	/**
	 * setAttachVideoView attaches this to each audio image. It reads the ZYAudio stored under
	 * TAG_AUDIO_OBJECT and passes it to the shared player. The player reports status changes back,
	 * and the image calls show() while PLAYING and hide() at IDLE, while LOADING leaves it
	 * unchanged.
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
							if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
								ivPlaying.hide();
							} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
								ivPlaying.show();
							} else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {

							}
						}
					});
		}
	};

	/**
	 * Opens ImageAct with the entry's whole picture list and the tapped picture's position, both
	 * read from tags that setAttachPicView set, so the viewer starts at that picture.
	 */
	View.OnClickListener attachPicListener = new View.OnClickListener() {

		@SuppressWarnings("unchecked")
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
	 * Stores the caller's lists by reference, so the caller's later changes to them reach the
	 * adapter. A null children list is treated as having no children by the count and child
	 * getters.
	 */
	public CareAdapter(List<BaseModel> groups, List<List<BaseModel>> children,
			Context context) {
		this.context = context;
		this.groups = groups;
		this.children = children;
		groupsView = new ArrayList<View>();
	}

	public List<View> getGroupsView() {
		return groupsView;
	}

	public void setGroupsView(List<View> groupsView) {
		this.groupsView = groupsView;
	}

	/**
	 * Rebuilds a row's audio strip. For each WeiboVideo it adds an image carrying a ZYAudio built
	 * from the item's name and from the storage base URL joined to its relative url. The ZYAudio
	 * is stored under R.string.about, which is the same key, TAG_AUDIO_OBJECT, that
	 * onAudioClicklistener reads.
	 */
	private void setAttachVideoView(LinearLayout videoModule,
			ArrayList<WeiboVideo> videos) {
		// Rows are recycled, so the previous entry's items must be cleared before new ones are
		// added.
		videoModule.removeAllViews();
		for (int i = 0; i < videos.size(); i++) {
			AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(context, null);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.init(AudioPlayingImageView.LTR);
			WeiboVideo video = videos.get(i);
			final ZYAudio audio = new ZYAudio();
			audio.setFileName(video.getmName());
			audio.setAudioUrl(AppConfig.SERVER_STORAGE_UPLOAD_URL + video.getmUrl());
			audio.setStatus(ZYAudio.AudioStatus.PLAYING);
			imageView.setTag(R.string.about, audio);
			imageView.setOnClickListener(onAudioClicklistener);
			imageView.setPadding(10, 0, 0, 0);
			videoModule.addView(imageView);
		}
	}

	/**
	 * Expects the module's plain tag to already hold the Care, which getChildView sets just before
	 * this call. The Care's id controls clicks: with an id of 0 or less the pictures stay
	 * non-clickable.
	 */
	private void setAttachPicView(View attachPicModule, ArrayList<AttachPic> pics) {
		Care care = (Care) attachPicModule.getTag();
		int careId = care.getCareId();
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		// Each picture is a square of ATTACH_PIC_MAX_SIZE. Every picture except the first gets a
		// 10 dp top margin, and the first gets none.
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		imageLp.setMargins(0, DensityUtil.dip2px(context, 10), 0, 0);

		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			// Each image carries its own index and the full list, so attachPicListener can open
			// the viewer at this picture.
			imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
			imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);
			if (careId > 0) {
				imageView.setOnClickListener(attachPicListener);
			} else {
				imageView.setOnClickListener(null);
			}
			// This placeholder stays until ImageHolder loads the middle-size thumbnail into the
			// same view.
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
	 * Takes a Unix time in seconds and formats it with the given pattern in the default time zone.
	 * For example, 1,700,000,000 becomes 1,700,000,000,000 ms before it is formatted.
	 */
	@SuppressLint("SimpleDateFormat")
	protected String genSecondLineTextViewContent(long careTimestamp, String format) {
		// Converts seconds to milliseconds. The product is computed in long, so it cannot overflow
		// as an int would.
		long jTime = careTimestamp * 1000;
		DateFormat df = new SimpleDateFormat(format);
		return df.format(jTime);
	}

	/**
	 * Inserts a whole child list at groupPosition, first padding with empty lists when that
	 * position lies past the end. For example, with 2 lists and groupPosition 4, empty lists go in
	 * at 2 and 3 and data lands at 4. Because this inserts rather than replaces, any later lists
	 * shift down by one. Nothing happens when children is null.
	 */
	public void fillData(int groupPosition, List<BaseModel> data) {
		if (children != null) {
			int size = children.size();
			if (groupPosition > size) {
				for (int pos = size; pos < groupPosition; pos++) {
					children.add(pos, new ArrayList<BaseModel>());
				}
			}
			children.add(groupPosition, data);
		}
	}

	/**
	 * Adds one entry at index within the group's children. If the entry's MM/yyyy differs from the
	 * group's, a new month group and an empty child list are first inserted at groupPosition. That
	 * pushes the old group down one place, so the entry lands in the new group instead.
	 */
	public void fillOneData(int groupPosition, BaseModel data, int index) {
		Care care = (Care) data;
		CareDate careDate = (CareDate) groups.get(groupPosition);

		String strGroupDate = genSecondLineTextViewContent(
				careDate.getTimestamp(), "MM/yyyy");
		String strCareDate = genSecondLineTextViewContent(
				care.getTimestamp(), "MM/yyyy");

		if (strGroupDate != null && !strGroupDate.equals(strCareDate)) {
			CareDate careDateNew = new CareDate(care.getTimestamp(),
					strCareDate);
			groups.add(groupPosition, (BaseModel) careDateNew);
			children.add(groupPosition, new ArrayList<BaseModel>());
		}
		children.get(groupPosition).add(index, data);
	}

	/**
	 * Removes and then reinserts at the same index, so the group's size does not change. The index
	 * must already exist.
	 */
	public void replaceOneData(int groupPosition, BaseModel data, int index) {
		removeOneData(groupPosition, index);
		children.get(groupPosition).add(index, data);
	}

	/**
	 * Later entries in the group shift up by one. List.remove throws if the group or the index is
	 * out of range.
	 */
	public void removeOneData(int groupPosition, int index) {
			children.get(groupPosition).remove(index);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	/**
	 * A null children list, or any group past the end of children, reports zero children, so
	 * groups can outnumber child lists.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return (children != null && children.size() > groupPosition) ? children
				.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return (children != null && children.size() > groupPosition) ? children
				.get(groupPosition).get(childPosition) : null;
	}

	/**
	 * The group id is the month's timestamp in seconds.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return ((CareDate) groups.get(groupPosition)).getTimestamp();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;// 子节点是否可以选择
	}

	/**
	 * Inflates a new group row only when no recycled view is passed in, and records that row in
	 * groupsView. The MM/yyyy label is rebound on every call.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View v;
		if (convertView == null) {
			v = View.inflate(context, R.layout.care_group_list_item, null);
			groupsView.add(v);
			// Only the first row ever inflated, and only when it is for group 0, gets the expand25
			// background. Recycled rows keep whatever image they already had.
			if (groupsView.size() == 1 && groupPosition == 0) {
				ImageView groupImageAdd = (ImageView) v.findViewById(R.id.imageViewGroup);
				groupImageAdd.setBackgroundResource(R.drawable.expand25);
			}
		} else {
			v = convertView;
		}
		TextView textView = (TextView) v.findViewById(R.id.textViewGroup);
		CareDate careDate = (CareDate) getGroup(groupPosition);
		SetStyleText(textView, genSecondLineTextViewContent(careDate.getTimestamp(),
				"MM/yyyy"));
		return v;
	}

	/**
	 * Sets the trimmed text with its first three characters, the month digits and the slash of
	 * MM/yyyy, drawn at 26 dp converted to pixels.
	 */
	private void SetStyleText(TextView textView, String strText) {
		String s = strText.trim();
		if (s.length() == 0) {
			textView.setText("");
		}

		if (s.length() < 2) {
			textView.setText(s);
		}

		SpannableStringBuilder spanText = new SpannableStringBuilder(s);
		spanText.setSpan(
				new AbsoluteSizeSpan(DensityUtil.dip2px(context, 26)),
				0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spanText);

	}

	/**
	 * Binds one Care to a child row. A recycled row reuses the ViewHolder stored under
	 * CONVERT_VIEW_HOLDER_TAG, and a new row is inflated with its sub-views looked up once.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder vh = null;
		if (convertView == null) {
			convertView = (View) View.inflate(context,
					R.layout.care_child_list_item, null);
			vh = new ViewHolder();
			vh.tvWeiboTimeAndFrom = (TextView) convertView
					.findViewById(R.id.tv_time_and_frome);
			vh.tvHomeWorkContent = (TextView) convertView
					.findViewById(R.id.tv_weibo_content);
			vh.btnShowDetail = (Button) convertView
					.findViewById(R.id.btn_show_detail);
			vh.hsAttachPicModule = (HorizontalScrollView) convertView
					.findViewById(R.id.hs_attach_pic_module);
			vh.llVideo = (LinearLayout) convertView.findViewById(R.id.ll_video);

			vh.llVideoMp4 = (LinearLayout) convertView
					.findViewById(R.id.ll_videoMp4);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.llUserName = (LinearLayout) convertView.findViewById(R.id.ll_user_name);
			vh.ivActionDelete = (LinearLayout) convertView.findViewById(R.id.iv_delete);
			convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
		}

		Care care = (Care) children.get(groupPosition).get(childPosition);

		// Entries whose isEmpty flag is 1 keep their slot but draw nothing, because INVISIBLE
		// still takes up space where GONE would not.
		if (care.getIsEmpty() == 1) {
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}

		int careId = care.getCareId();
		// A negative id marks an entry that is still being sent, so it shows the sending text in
		// place of its MM月dd日 date.
		if (careId < 0) {
			vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);
		} else {
			vh.tvWeiboTimeAndFrom.setText(this.genSecondLineTextViewContent(
					care.getTimestamp(), "MM月dd日"));
		}
		// When the name is empty, INVISIBLE keeps the name row's space in the layout.
		if (care.getUsername().length() > 0) {
			vh.llUserName.setVisibility(View.VISIBLE);
			vh.tvName.setText(care.getUsername());
		} else {
			vh.llUserName.setVisibility(View.INVISIBLE);
		}
		vh.tvHomeWorkContent.setText(care.getContent());
		WeiboContentUtil.setHomeWorkDetailContent(context, care.getContent(),
				vh.tvHomeWorkContent, false);
		vh.tvHomeWorkContent.setTag(R.string.sending_weibo, care);

		// 图片
		ArrayList<AttachPic> pics = care.getAttachPics();
		if (pics.size() > 0) {
			vh.hsAttachPicModule.setVisibility(View.VISIBLE);
			// This tag must be set before setAttachPicView runs, because that method reads the
			// Care from it.
			vh.hsAttachPicModule.setTag(care);
			setAttachPicView(vh.hsAttachPicModule, pics);
		} else {
			vh.hsAttachPicModule.setVisibility(View.GONE);
		}

		// 视频
		ArrayList<WeiboVideo> videos = care.getVideos();
		// Both a null list and an empty list hide the strip.
		if (videos != null && videos.size() > 0) {
			vh.llVideo.setVisibility(View.VISIBLE);
			setAttachVideoView(vh.llVideo, videos);
		} else {
			vh.llVideo.setVisibility(View.GONE);
		}

		// 视频
		ArrayList<Video> videoMp4s = care.getVideoMp4s();
		if (videoMp4s != null && videoMp4s.size() > 0) {
			vh.llVideoMp4.setVisibility(View.VISIBLE);
			setAttachVideoMp4View(vh.llVideoMp4, videoMp4s);
		} else {
			vh.llVideoMp4.setVisibility(View.GONE);
		}

		convertView.setTag(CONVERT_VIEW_LISTENER_TAG, care);
		// The delete control is shown only when the entry's author id equals the signed-in user's
		// id.
		if (care.getUid() == App.getCurrentUser().getId()) {
			vh.ivActionDelete.setVisibility(View.VISIBLE);
		} else {
			vh.ivActionDelete.setVisibility(View.GONE);
		}

		// The positions are captured at bind time and passed unchanged to NotifyDataSetListener
		// once the delete succeeds.
		vh.ivActionDelete.setTag(new
				CareTempInfo(care, groupPosition, childPosition));
		vh.ivActionDelete.setOnClickListener(deleteListener);
		return convertView;
	}

	/**
	 * Holds the entry and its group and child positions. It travels on the delete button's tag
	 * from getChildView to deleteWeibo.
	 */
	class CareTempInfo {
		private Care care;
		private int groupPosition;
		private int childPosition;

		public CareTempInfo(Care cCare, int nGroupPosition, int nChildPosition) {
			this.care = cCare;
			this.groupPosition = nGroupPosition;
			this.childPosition = nChildPosition;
		}

		public Care getCare() {
			return care;
		}

		public void setCare(Care care) {
			this.care = care;
		}

		public int getGroupPosition() {
			return groupPosition;
		}

		public void setGroupPosition(int groupPosition) {
			this.groupPosition = groupPosition;
		}

		public int getChildPosition() {
			return childPosition;
		}

		public void setChildPosition(int childPosition) {
			this.childPosition = childPosition;
		}

	}

	/**
	 * Reads the CareTempInfo from the button's tag and deletes only after the user confirms in the
	 * OK/Cancel prompt.
	 */
	View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final CareTempInfo careTempInfo = (CareTempInfo) v.getTag();
			new PromptOkCancel(context) {

				@Override
				protected void onOk() {
					deleteWeibo(careTempInfo);
				}

			}.show(R.string.prompt, R.string.confirm_delete_this_care);
		}

	};

	/**
	 * Runs the server delete off the UI thread, with the waiting view shown from onPreExecute to
	 * onPostExecute. Both waitingView and notifyDataSetListener must be set before any delete
	 * starts.
	 */
	private void deleteWeibo(final CareTempInfo careTempInfo) {
		new BizDataAsyncTask<Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// Sends the entry's id, the current user's default organisation id and the entry's
				// receiver.
				CareBiz.deleteCare(careTempInfo.getCare().getCareId(), App.getCurrentUser().getDefaultOrgId(),careTempInfo.getCare().getReceiver());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Only a successful call reaches this point. The adapter's own lists are left
				// unchanged here, and what happens to the row is up to the listener.
				notifyDataSetListener.notifyDataSet(
						careTempInfo.getGroupPosition(),
						careTempInfo.getChildPosition());
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

		}.execute();
	}

	public NotifyDataSetListener getNotifyDataSetListener() {
		return notifyDataSetListener;
	}

	public void setNotifyDataSetListener(
			NotifyDataSetListener notifyDataSetListener) {
		this.notifyDataSetListener = notifyDataSetListener;
	}

	/**
	 * Receives the group and child positions of a deleted entry after the server call has
	 * succeeded.
	 */
	public interface NotifyDataSetListener {
		void notifyDataSet(int groupPosition, int childPosition);
	};

	/**
	 * The sub-views of one child row, looked up once at inflation and kept on the row under
	 * CONVERT_VIEW_HOLDER_TAG.
	 */
	public class ViewHolder {
		boolean IsEmpty;
		TextView tvWeiboTimeAndFrom;
		TextView tvHomeWorkContent;
		Button btnShowDetail;
		HorizontalScrollView hsAttachPicModule;
		LinearLayout llVideo;
		LinearLayout llVideoMp4;
		TextView tvName;
		LinearLayout llUserName;
		LinearLayout ivActionDelete;
	}

	/**
	 * Rebuilds the MP4 strip with one icon per Video. Tapping an icon opens ShowVideoAct with the
	 * storage base URL joined to that video's path, and each listener captures its own Video
	 * through the final local.
	 */
	private void setAttachVideoMp4View(LinearLayout videoModule,
			ArrayList<Video> videos) {
		videoModule.removeAllViews();
		for (int i = 0; i < videos.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);

			final Video video = videos.get(i);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShowVideoAct.class);
					intent.putExtra("url", AppConfig.SERVER_STORAGE_UPLOAD_URL
							+ video.getPath());
					context.startActivity(intent);
				}

			});

			imageView.setImageResource(R.drawable.msg_group2_icon_notification);
			imageView.setPadding(3, -10, 0, 0);
			videoModule.addView(imageView);
		}
	}

	public WaitingView getWaitingView() {
		return waitingView;
	}

	public void setWaitingView(WaitingView waitingView) {
		this.waitingView = waitingView;
	}
}
