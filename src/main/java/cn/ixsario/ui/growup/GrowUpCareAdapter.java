/*
 * Backs an expandable list of care posts grouped by month, where each group is a CareDate and each
 * child is a Care that shows an avatar, a date, text, attached pictures, audio clips, MP4 videos
 * and, for the poster's own posts, a delete icon. The lists passed to the constructor are held
 * directly: fillData, fillOneData, replaceOneData and removeOneData change them in place, and
 * getGroupView and getChildView read them. Timestamps are seconds and go through
 * genSecondLineTextViewContent for every label and month comparison. A delete goes through a
 * confirm prompt, then a background server call, and then reports the group and child positions to
 * the NotifyDataSetListener. That listener must be set before any delete succeeds.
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
import cn.jalvodor.java.utils.StringUtil;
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
import cn.ixsario.util.WeiboMoreOperationUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GrowUpCareAdapter extends BaseExpandableListAdapter
{
	/**
	 * These constants are keys for View.setTag(int, Object), which needs app resource ids, so
	 * existing string ids are used only as unique keys. The listener and index keys repeat the
	 * same two ids, so they must not share a view with each other.
	 */
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	private Context context;
	
	/**
	 * Each entry is cast to CareDate in getGroupId, getGroupView and fillOneData, so only CareDate
	 * objects may go in here.
	 */
	private List<BaseModel> groups;

	/**
	 * children.get(i) holds the Care posts of groups.get(i), so both lists must keep the same
	 * indexes when either changes.
	 */
	private List<List<BaseModel>> children;
	private WaitingView waitingView;
	private List<View> groupsView ;

	/**
	 * Maps a group position to the last view built for it in getGroupView, so a reused view can
	 * appear under more than one position.
	 */
	private Map<Integer, View> groupsViewMap ;

	@SuppressLint("UseSparseArrays")
	public GrowUpCareAdapter(List<BaseModel> groups,List<List<BaseModel>> children,Context context)
	{
		super();

		this.context=context;
		this.groups = groups;
		this.children = children;
		groupsView = new ArrayList<View>();
		groupsViewMap=new HashMap<Integer, View>();
	}


	public List<View> getGroupsView() {
		return groupsView;
	}


	public void setGroupsView(List<View> groupsView) {
		this.groupsView = groupsView;
	}

	/**
	 * Reads a Care from the view's plain tag and opens that user's profile from its uid and
	 * username.
	 */
	View.OnClickListener avatarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			Care care = (Care) v.getTag();
			CommonOperation.showUserInfo(care.getUid(), care.getUsername(),
					context);

		}
	};

	/**
	 * Key under which each audio image view keeps its ZYAudio for onAudioClicklistener.
	 */
	private static final int TAG_AUDIO_OBJECT = R.string.about;

	/**
	 * Builds one audio image view per WeiboVideo, clearing old views first. Each view gets a
	 * ZYAudio with the full upload URL and is tagged for the click handler.
	 */
	private void setAttachVideoView(LinearLayout videoModule,
			ArrayList<WeiboVideo> videos)
	{
		videoModule.removeAllViews();
		for (int i = 0; i < videos.size(); i++)
		{

			AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(
					context, null);

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.init(AudioPlayingImageView.LTR);
			WeiboVideo video = videos.get(i);
			ZYAudio audio = new ZYAudio();
			audio.setFileName(video.getmName());
			audio.setAudioUrl(AppConfig.SERVER_STORAGE_UPLOAD_URL
					+ video.getmUrl());
			audio.setStatus(ZYAudio.AudioStatus.PLAYING);
			imageView.setTag(TAG_AUDIO_OBJECT, audio);
			imageView.setOnClickListener(onAudioClicklistener);
			imageView.setPadding(10, 0, 0, 0);
			videoModule.addView(imageView);
		}
	}

	/**
	 * Hands the tagged ZYAudio to the shared player, which reports status changes back. IDLE hides
	 * the playing animation, PLAYING shows it, and LOADING leaves it unchanged.
	 */
	private View.OnClickListener onAudioClicklistener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			final ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;
			ZYAudioPlayer.getInstance().manageAudio(audio,
					new ZYAudioPlayer.OnAudioStatusChangeListener()
					{

						@Override
						public void onAudioStatusChange(ZYAudio audio)
						{
							if (audio.getStatus() == ZYAudio.AudioStatus.IDLE)
							{
								ivPlaying.hide();
							} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING)
							{
								ivPlaying.show();
							}
							else if(audio.getStatus() == ZYAudio.AudioStatus.LOADING)
							{
								
							}
						}
					});

		}
	};

	/**
	 * Opens ImageAct on the tapped picture: "index" is its position and "pics" is the whole list,
	 * both read from the tags set in setAttachPicView.
	 */
	View.OnClickListener attachPicListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Intent i = new Intent(context, ImageAct.class);
			i.putExtra("index", (Integer) v.getTag(ATTACH_PIC_INDEX_TAG));
			i.putParcelableArrayListExtra("pics",
					(ArrayList<AttachPic>) v.getTag(ATTACH_PIC_LISTENER_TAG));
			ActivityUtil.startActivity(context, i);
		}
	};

	/**
	 * The module's tag must already hold the Care, because getChildView sets it before calling
	 * this method. Old images are cleared so a rebuilt row never shows stale pictures.
	 */
	private void setAttachPicView(View attachPicModule,
			ArrayList<AttachPic> pics)
	{
		final Care care = (Care) attachPicModule.getTag();
		int careId = care.getCareId();

		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);

		llImageContainer.removeAllViews();

		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		// Every picture after the first has a 10dp left gap, and the first has none, so the row
		// starts flush.
		imageLp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);

		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0); // 使图片排列紧凑
		for (int i = 0; i < pics.size(); i++)
		{
			ImageView imageView = new ImageView(context);

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.setTag(ATTACH_PIC_INDEX_TAG, i);

			imageView.setTag(ATTACH_PIC_LISTENER_TAG, pics);

			// A careId of zero or less leaves pictures without a click handler, so they cannot be
			// opened.
			if (careId > 0)
			{
				imageView.setOnClickListener(attachPicListener);
			} else
			{
				imageView.setOnClickListener(null);
			}

			// The placeholder shows until ImageHolder loads the thumbnail at the middle size.
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0)
			{
				llImageContainer.addView(imageView, firstImageLp);
			} else
			{
				llImageContainer.addView(imageView, imageLp);
			}
			// 设置imageView的内容
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbMiddleUrl());

		}
	}

	/**
	 * The timestamp is in seconds and is scaled to milliseconds for the formatter; for example,
	 * 1000 becomes 1,000,000 ms. A new formatter is built per call, in the default time zone and
	 * locale.
	 */
	@SuppressLint("SimpleDateFormat")
	protected String genSecondLineTextViewContent(long careTimestamp,String format)
	{
		long jTime = careTimestamp * 1000;

		DateFormat df = new SimpleDateFormat(format);  // 显示格式。
		
		return df.format(jTime);

	}

	/**
	 * Inserts data as the child list at groupPosition, first padding with empty lists when the
	 * list is too short. For example, with size 2 and groupPosition 4, empty lists go in at 2 and
	 * 3 and data goes in at 4. If groupPosition is below the size, the later lists shift up by
	 * one. When children is null, nothing happens.
	 */
	public void fillData(int groupPosition, List<BaseModel> data)
	{
		if (children != null)
		{
			int size = children.size();
			if (groupPosition > size)
			{
				for (int pos = size; pos < groupPosition; pos++)
				{
					children.add(pos, new ArrayList<BaseModel>());
				}
			}
			children.add(groupPosition, data);
		}
	}

	/**
	 * Inserts one Care at index in group groupPosition. If the Care's month and year ("MM/yyyy")
	 * differ from that group's, a new CareDate group and an empty child list are first inserted at
	 * groupPosition, shifting the old group down, and the Care becomes part of the new group.
	 */
	public void fillOneData(int groupPosition, BaseModel data, int index)
	{
		Care care=(Care) data;
		CareDate careDate=(CareDate) groups.get(groupPosition);
		String strGroupDate=genSecondLineTextViewContent(careDate.getTimestamp(),"MM/yyyy");
		String strCareDate=genSecondLineTextViewContent(care.getTimestamp(),"MM/yyyy");
		
		if(strGroupDate!=null&&!strGroupDate.equals(strCareDate))
		{
			CareDate careDateNew=new CareDate(care.getTimestamp(),strCareDate);
			groups.add(groupPosition, careDateNew);
			children.add(groupPosition, new ArrayList<BaseModel>());
		}
		children.get(groupPosition).add(index, data);

	}

	/**
	 * Replaces by removing and then inserting at the same index, so index must exist in that
	 * group.
	 */
	public void replaceOneData(int groupPosition, BaseModel data, int index)
	{
		removeOneData(groupPosition, index);
		children.get(groupPosition).add(index, data);
	}

	public void removeOneData(int groupPosition, int index)
	{
		List<BaseModel> strs = children.get(groupPosition);
		strs.remove(index);
	}

	@Override
	public int getGroupCount()
	{

		return groups.size();

	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Returns zero when children is shorter than groups, so a group with no child list yet
		// shows as empty.
		return ((children != null && children.size() > groupPosition) ? children
				.get(groupPosition).size() : 0);
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return ((children != null && children.size() > groupPosition) ? children
				.get(groupPosition).get(childPosition) : null);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		// The group id is the CareDate timestamp, which hasStableIds relies on. Two groups with
		// the same timestamp would share an id.
		return ((CareDate) groups.get(groupPosition)).getTimestamp();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Child ids are only positions, so they change when posts are inserted or removed above
		// them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
			View v;
			if (convertView == null) 
			{
				v = View.inflate(context, R.layout.growup_care_group_list_item, null);
			}else
			{
				v = convertView;
			}
			// Records this view as the current one for the position before it is filled.
			groupsViewMap.put(groupPosition, v);
			if(groupsViewMap.size()==1&&groupPosition==0)
			{
				ImageView imageView = (ImageView) v.findViewById(R.id.imageViewGroup);
				imageView.setBackgroundResource(R.drawable.growup_expe);
			}
			ImageView imageView = (ImageView) v.findViewById(R.id.imageViewGroup);
			// The expanded or collapsed state decides the final group icon on every call.
			if(isExpanded)
			{
				imageView.setBackgroundResource(R.drawable.growup_expe);
			}
			else
			{
				imageView.setBackgroundResource(R.drawable.growup_coll);
			}
			TextView textView = (TextView) v.findViewById(R.id.textViewGroup);
			CareDate careDate = (CareDate) getGroup(groupPosition);
			// The group label is the month and year, styled by SetStyleText.
			SetStyleText(textView,genSecondLineTextViewContent(careDate.getTimestamp(),"MM/yyyy"));
			return v;
	
	}

	/**
	 * Puts an absolute 26dp size span on characters 0 to 2. With the "MM/yyyy" label that covers
	 * the month and the slash, and the year keeps the TextView's own size.
	 */
	private void SetStyleText(TextView textView, String strText)
	{
		SpannableStringBuilder spanText;
		String s = strText.trim();
		if (s.length() == 0)
		{
			textView.setText("");
		}
		if (s.length() < 2)
		{
			textView.setText(s);
		}

		spanText = new SpannableStringBuilder(s);
		 
		spanText.setSpan(
				new AbsoluteSizeSpan(DensityUtil.dip2px(context, 26)), 0,
				3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 
		textView.setText(spanText);

	}
	/**
	 * Filled in getChildView and attached to each child view under CONVERT_VIEW_HOLDER_TAG.
	 */
	public class ViewHolder
	{

		ImageView imageViewHead;// 左出头像
		TextView tvWeiboTimeAndFrom;// 上出 微博时间和来源
		TextView tvHomeWorkContent;// 下面 微博内容
		TextView tvName;// 教师 家长姓名
		HorizontalScrollView hsAttachPicModule;

		LinearLayout llVideo;
		LinearLayout llVideoMp4;
		
		ImageView ivActionDelete;
		
		boolean IsEmpty;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{

		// A new layout is inflated on every call, so convertView is not used. The layout is the
		// teacher one when growupType equals "teacher", and the parent one for any other value.
		final Care care = (Care) children.get(groupPosition).get(childPosition);
		
		View view ;
		if(care.getGrowupType().equals("teacher"))
		{
			view=View.inflate(context, R.layout.growup_care_child_list_item_teacher, null);
		}
		else
		{
			view=View.inflate(context, R.layout.growup_care_child_list_item_parent, null);
		}

		ViewHolder vh = new ViewHolder();

		vh.tvWeiboTimeAndFrom = (TextView) view.findViewById(R.id.textViewDate);
		vh.tvHomeWorkContent = (TextView) view
				.findViewById(R.id.tv_weibo_content);

		vh.imageViewHead = (ImageView) view
				.findViewById(R.id.circleImageViewHeadImage);

		vh.hsAttachPicModule = (HorizontalScrollView) view
				.findViewById(R.id.hs_attach_pic_module);

		vh.llVideo = (LinearLayout) view
				.findViewById(R.id.ll_video);
		
		vh.llVideoMp4 = (LinearLayout) view
				.findViewById(R.id.ll_videoMp4);

		vh.tvName = (TextView) view.findViewById(R.id.textViewName);

		vh.ivActionDelete=(ImageView)view.findViewById(R.id.iv_delete);
		
		view.setTag(CONVERT_VIEW_HOLDER_TAG, vh);

		int careId = care.getCareId();

		String headUrl = care.getUserface();

		if (!StringUtil.isEmpty(headUrl))
		{
			ImageHolder.setAvatar(vh.imageViewHead, headUrl,
					R.drawable.default_avatar);
		} else
		{
			ImageHolder.setAvatar(vh.imageViewHead, "33/3/3//3//3/33333333",
					R.drawable.default_avatar);
		}

		// A negative careId shows the sending text instead of a date; other posts show month and
		// day.
		if (careId < 0)
		{
			vh.tvWeiboTimeAndFrom.setText(R.string.sending_weibo);

		} else
		{
			vh.tvWeiboTimeAndFrom.setText(genSecondLineTextViewContent(care.getTimestamp(),"MM月dd日"));
		}

		// When the username is empty, tvName keeps whatever the layout gives it.
		if (care.getUsername().length() > 0)
		{
			vh.tvName.setText(care.getUsername());
		}

		vh.tvHomeWorkContent.setText(care.getContent());
		// 将表情图片显示
		WeiboContentUtil.setHomeWorkDetailContent(context, care.getContent(),
				vh.tvHomeWorkContent, false);
		// The first setText shows the raw content, and WeiboContentUtil then sets the content with
		// emoticon images.
		vh.tvHomeWorkContent.setTag(CONVERT_VIEW_LISTENER_TAG, care);
		
		
		vh.tvHomeWorkContent.setOnLongClickListener(new View.OnLongClickListener()
		{
			
			@Override
			public boolean onLongClick(View v)
			{
				// Returning false leaves the long click unconsumed after the copy dialog opens.
				WeiboMoreOperationUtil.copyDialog(context, care.getContent());
				return false;
			}
		});
		

		ArrayList<AttachPic> pics = care.getAttachPics();
		if (pics.size() > 0)
		{
			vh.hsAttachPicModule.setVisibility(View.VISIBLE);
			// Tagging the module with the Care has to happen before setAttachPicView, which reads
			// the careId from that tag.
			vh.hsAttachPicModule.setTag(care);
			setAttachPicView(vh.hsAttachPicModule, pics);
		} else
		{
			vh.hsAttachPicModule.setVisibility(View.GONE);
		}
	
		ArrayList<WeiboVideo> videos = care.getVideos();
		if (videos!=null&&videos.size() > 0)
		{
			vh.llVideo.setVisibility(View.VISIBLE);		
			setAttachVideoView(vh.llVideo, videos);
		}

		else
		{
			vh.llVideo.setVisibility(View.GONE);
		}
		ArrayList<Video> videoMp4s = care.getVideoMp4s();
		if (videoMp4s!=null&&videoMp4s.size() > 0)
		{
			vh.llVideoMp4.setVisibility(View.VISIBLE);		
			setAttachVideoMp4View(vh.llVideoMp4, videoMp4s);
		}

		else
		{
			vh.llVideoMp4.setVisibility(View.GONE);
		}
		
		view.setTag(CONVERT_VIEW_LISTENER_TAG, care);

		// The delete icon is visible only when the post's uid equals the current user's id.
		if(care.getUid()==App.getCurrentUser().getId())
		{
			vh.ivActionDelete.setVisibility(View.VISIBLE);
		}
		else
		{
			vh.ivActionDelete.setVisibility(View.GONE);
		}
		// Positions are captured when the row is bound. If the lists change before the delete
		// finishes, the reported positions can refer to another post.
		vh.ivActionDelete.setTag(new CareTempInfo(care, groupPosition, childPosition));
		vh.ivActionDelete.setOnClickListener(deleteListener);
		
		return view;
	}
	
	/**
	 * Carries the Care and its group and child positions from the delete icon, through the confirm
	 * prompt, to the background delete.
	 */
	class CareTempInfo
	{
		private Care care;
		private int groupPosition;	
		private int childPosition;
		public CareTempInfo(Care care, int groupPosition, int childPosition)
		{
			super();
			this.care = care;
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}
		public Care getCare()
		{
			return care;
		}
		public void setCare(Care care)
		{
			this.care = care;
		}
		public int getGroupPosition()
		{
			return groupPosition;
		}
		public void setGroupPosition(int groupPosition)
		{
			this.groupPosition = groupPosition;
		}
		public int getChildPosition()
		{
			return childPosition;
		}
		public void setChildPosition(int childPosition)
		{
			this.childPosition = childPosition;
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		// Rows are not selectable; taps are handled by the listeners on their inner views.
		return false;
	}

	/**
	 * Reads the CareTempInfo from the icon's tag and asks for confirmation. Only OK starts
	 * deleteWeibo.
	 */
	View.OnClickListener deleteListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			final CareTempInfo careTempInfo = (CareTempInfo) v.getTag();

			new PromptOkCancel(context)
			{

				@Override
				protected void onOk()
				{
					deleteWeibo(careTempInfo);
				}

			}.show(R.string.prompt, R.string.confirm_delete_this_care);
		}

	};

	/**
	 * Runs the server delete off the UI thread with the careId, the user's default org id and the
	 * post's receiver. On success it reports only the stored positions, and the adapter's own
	 * lists are not changed here.
	 */
	private void deleteWeibo(final CareTempInfo careTempInfo)
	{

		new BizDataAsyncTask<Void>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure
			{

				CareBiz.deleteCare(
						careTempInfo.getCare().getCareId(),
						App.getCurrentUser().getDefaultOrgId(),
						careTempInfo.getCare().getReceiver());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result)
			{
				notifyDataSetListener.notifyDataSet(careTempInfo.getGroupPosition(),careTempInfo.getChildPosition());
				

			}
			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
			}

		}.execute();

	}
	private NotifyDataSetListener notifyDataSetListener;
	public NotifyDataSetListener getNotifyDataSetListener()
	{
		return notifyDataSetListener;
	}


	public void setNotifyDataSetListener(
			NotifyDataSetListener notifyDataSetListener)
	{
		this.notifyDataSetListener = notifyDataSetListener;
	}
	public interface NotifyDataSetListener
	{
		
		public void notifyDataSet( int groupPosition ,int childPosition);
	}

	/**
	 * Builds one icon per Video, clearing old views first. A tap opens ShowVideoAct with the
	 * upload base URL followed by the video path, captured per view by the final local.
	 */
	private void setAttachVideoMp4View(LinearLayout videoModule,
			ArrayList<Video> videos)
	{

		videoModule.removeAllViews();
		for (int i = 0; i < videos.size(); i++)
		{

			ImageView imageView = new ImageView(context);

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			final Video video = videos.get(i);

			imageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(context, ShowVideoAct.class);
					intent.putExtra("url", AppConfig.SERVER_STORAGE_UPLOAD_URL
							+ video.getPath());
					context.startActivity(intent);
				}
			});

			imageView
					.setImageResource(R.drawable.msg_group2_icon_notification);

			imageView.setPadding(3, -10, 0, 0);
			videoModule.addView(imageView);
		}
	}
	public WaitingView getWaitingView()
	{
		return waitingView;
	}


	public void setWaitingView(WaitingView view)
	{
		this.waitingView = view;
	}


	public Map<Integer, View> getGroupsViewMap()
	{
		return groupsViewMap;
	}


	public void setGroupsViewMap(Map<Integer, View> groupsViewMap)
	{
		this.groupsViewMap = groupsViewMap;
	}

	


}
