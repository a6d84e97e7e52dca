/*
 * Implements the screen for composing and publishing a care post: text of up to 200 characters,
 * images from the camera or gallery, held-to-record audio clips and at most one video. Every text
 * edit is written to a local draft, which is restored when the screen opens. Attachments live in
 * in-memory lists, each mirrored by a row of thumbnail views whose delete buttons remove the entry
 * from both. On send, an in-memory Care is broadcast so a placeholder can appear elsewhere, and
 * the job is handed to the bound BackgroundJobService. Feedback broadcasts then hide the waiting
 * view and, on success, close the screen.
 */
package cn.ixsario.ui.care;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.Compress;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.utils.NetworkDetector;
import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.jalvodor.model.ImageInFolder;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Care;
import cn.ixsario.model.Organization;
import cn.ixsario.model.User;
import cn.ixsario.service.BackgroundJobService;
import cn.ixsario.service.BackgroundJobService.BackgroundJobBinder;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.audio.ZYAudio;
import cn.ixsario.util.audio.ZYAudio.AudioStatus;
import cn.ixsario.util.audio.ZYAudioPlayer;
import cn.ixsario.util.audio.ZYAudioPlayer.OnAudioStatusChangeListener;
import cn.ixsario.util.audio.ZYAudioRecorder;
import cn.ixsario.util.audio.ZYAudioRecorder.ZYRecorderListener;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.image.ImageZoomUtil;
import cn.ixsario.util.ui.image.SelectPictureUtil;
import cn.ixsario.util.ui.video.AbstructProvider;
import cn.ixsario.util.ui.video.ShowVideoAct;
import cn.ixsario.util.ui.video.Video;
import cn.ixsario.util.ui.video.VideoProvider;
import cn.ixsario.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发布关爱。
 */
public class CreateCareAct extends BaseReceiverAct implements OnClickListener {

	/**
	 * Key for storing the ZYAudio on its thumbnail with View.setTag(int, Object). That method
	 * requires an app resource id as the key, so a string resource id is borrowed for it.
	 */
	private static final int TAG_AUDIO_OBJECT = R.string.about;

	/**
	 * Limit on the trimmed text length. The text watcher compares against it, and publish refuses
	 * to send while it is exceeded.
	 */
	private static final int TEXT_MAX_COUNT = 200;

	private EditText edtContent;
	private BackgroundJobService bgJobService;
	private LinearLayout llAddedImageContainer;
	private LinearLayout llAddedVideoContainer;
	/**
	 * Images chosen so far, in display order. It is replaced wholesale by a gallery result and
	 * appended to by a camera shot. No more are offered once it holds 9.
	 */
	private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();

	private LinearLayout tvCommentCategory;
	/**
	 * Set by the text watcher when the trimmed text is longer than TEXT_MAX_COUNT, and checked by
	 * publish before sending.
	 */
	private boolean textOutRange;

	/**
	 * Screen mode read from the intent, defaulting to 60. Only mode 60 configures the UI in init
	 * and builds a job in publish.
	 */
	private int action;
	private BizDataAsyncTask<BaseModel> createTask;

	private ImageView ivMark;

	private TextView tvMarkPromptInfo;
	private LinearLayout llMarkModule;

	private TextView tvTextLeftCount;

	private TextView tvTopic;
	private String strTitle;
	/**
	 * Care type from the intent extra "type", defaulting to 1. It is passed to the history screen
	 * and into the job parameters.
	 */
	private int m_nType;

	/**
	 * File the camera was asked to write to. It is kept in the saved state so it survives the
	 * activity being recreated while the camera app is in front.
	 */
	private File curCameraImage;
	private File curCameraVideo;

	// Video list
	private LinearLayout llAddedVideoMp4Container;
	/**
	 * Videos chosen so far. canAddedMoreVideos stops adding once it holds 1.
	 */
	private ArrayList<Video> addedTempVideolist = new ArrayList<Video>();

	private String m_receiverName;
	private String m_receiverId;
	private String m_orgId;

	private List<Map<String, String>> mCommentCategoryList;
	/**
	 * Upper bound for the category popup's height: half the screen height plus 100 dp. It is
	 * computed once, when the class is initialised, from App.screenHeight as it stands at that
	 * moment.
	 */
	private static final int windowMaxHeight = App.screenHeight / 2
			+ DensityUtil.dip2px(App.getAppContext(), 100);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera file before anything else, so a camera result that arrives
		// after recreation still knows its path.
		if (savedInstanceState != null) {
			curCameraImage = (File) savedInstanceState.getSerializable("cur_camera_image");
		}
		setContentView(R.layout.create_care);
		init();
		// The service reference is set asynchronously in bgJobServiceConn. publish needs it to be
		// connected before it can submit the job.
		bindService(new Intent(this, BackgroundJobService.class),
				bgJobServiceConn, Context.BIND_AUTO_CREATE);
	}

	private void init() {
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);

		edtContent = (EditText) findViewById(R.id.edt_weibo_content);
		llAddedImageContainer = (LinearLayout) findViewById(R.id.ll_added_pic_container);
		llAddedVideoContainer = (LinearLayout) findViewById(R.id.ll_added_video_container);

		llAddedVideoMp4Container = (LinearLayout) findViewById(R.id.ll_added_video_mp4_container);
		llMarkModule = (LinearLayout) findViewById(R.id.ll_mark_module);
		ivMark = (ImageView) findViewById(R.id.iv_mark);
		tvMarkPromptInfo = (TextView) findViewById(R.id.tv_mark_prompt_info);
		// The mark row starts hidden in mode 60, but tapping its prompt text still toggles the
		// mark icon through onClick.
		tvMarkPromptInfo.setOnClickListener(this);

		tvTextLeftCount = (TextView) findViewById(R.id.tv_text_left_count);
		tvTopic = (TextView) findViewById(R.id.tv_topic);

		tvCommentCategory = (LinearLayout) findViewById(R.id.tv_comment_category);
		// Opens the category chooser directly, with no category preselected. Its result comes back
		// under SELECT_COMMENT_CATEGORY_REQUEST and is inserted at the cursor.
		tvCommentCategory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateCareAct.this,
						ChooseCommentCategoryAct.class);
				intent.setAction("selectcommentcategory");
				ActivityUtil.startActivityForResult(CreateCareAct.this, intent,
						SELECT_COMMENT_CATEGORY_REQUEST, false);
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		LinearLayout llAddPic = (LinearLayout) findViewById(R.id.ll_add_pic);
		llAddPic.setOnClickListener(this);
		LinearLayout llSyncTo = (LinearLayout) findViewById(R.id.ll_sync_to);
		llSyncTo.setOnClickListener(this);
		LinearLayout llAddVideo = (LinearLayout) findViewById(R.id.ll_add_video);
		llAddVideo.setOnClickListener(this);
		Button buttonHistory = (Button) findViewById(R.id.btn_history);
		findViewById(R.id.ll_add_mention).setOnClickListener(this);
		LinearLayout llMore = (LinearLayout) findViewById(R.id.ll_more);
		// The "more" entry stays hidden even though it is given a click listener.
		llMore.setVisibility(View.GONE);
		llMore.setOnClickListener(this);

		initRecord();

		Intent i = getIntent();
		// If ACTION_KEY is missing, the mode falls back to 60, the only mode handled below.
		action = i.getIntExtra(AppConfig.ActionCode.ACTION_KEY, 60);
		strTitle = i.getStringExtra("title");

		m_receiverId = i.getStringExtra("receiver");
		m_receiverName = i.getStringExtra("receivername");
		m_orgId = i.getStringExtra("orgid");
		m_nType = i.getIntExtra("type", 1);

		buttonHistory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the history for the same receiver, type and title that this screen
				// received. strTitle is read at click time, so the "关爱" fallback applied below is
				// what gets passed.
				Intent i = new Intent(CreateCareAct.this, CareHistoryAct.class);
				i.putExtra("receiver", m_receiverId);
				i.putExtra("type", m_nType);
				i.putExtra("title", strTitle);
				ActivityUtil.startActivity(CreateCareAct.this, i);

			}
		});

		if (strTitle == null || strTitle.length() == 0) {
			strTitle = "关爱";
		}

		edtContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Saves the whole untrimmed text as the draft on every change, so an interrupted
				// session can be restored the next time the screen opens.
				String strCareContent = s.toString();
				AppLocalCache.saveCareDraft(strCareContent);

				// Uses the trimmed length, so leading and trailing spaces do not count. With 195
				// characters the counter turns grey and shows 5. With 205 characters it turns red,
				// shows -5, and blocks sending.
				int textCount = strCareContent.trim().length();

				if (textCount > TEXT_MAX_COUNT) {
					tvTextLeftCount.setVisibility(View.VISIBLE);
					tvTextLeftCount.setTextColor(Color.RED);
					tvTextLeftCount.setText(Integer.toString(TEXT_MAX_COUNT
							- textCount));
					textOutRange = true;
				} else if (TEXT_MAX_COUNT - textCount <= 10) {
					tvTextLeftCount.setVisibility(View.VISIBLE);
					tvTextLeftCount.setTextColor(Color.GRAY);
					tvTextLeftCount.setText(Integer.toString(TEXT_MAX_COUNT
							- textCount));
					textOutRange = false;
				} else {
					tvTextLeftCount.setVisibility(View.INVISIBLE);
					textOutRange = false;
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		String strCareDraft;
		switch (action) {
		case 60:
			tvTopic.setText(strTitle);
			// The hint names the receiver when one was passed; otherwise a generic prompt is
			// shown.
			if (m_receiverName.length() > 0) {
				edtContent.setHint("对" + m_receiverName + "进行关爱");
			} else {
				edtContent.setHint("快来发布关爱吧……");
			}
			llMarkModule.setVisibility(View.GONE);
			// The draft is restored here, after the watcher is attached. Setting the text
			// therefore fires the watcher, which re-saves the same draft and updates the counter.
			strCareDraft = AppLocalCache.getCareDraft();
			if (strCareDraft != null && strCareDraft.trim().length() > 0) {
				edtContent.setText(strCareDraft);
				// Places the cursor at the end of the restored text.
				edtContent.setSelection(strCareDraft.length());
			}
			break;

		}

		// Loads the category list in advance. showCommentCategoryListWindow reloads it each time
		// it opens.
		mCommentCategoryList = CommentCategoryList.GetCommentCategoryList();

	}

	@Override
	public void onClick(View v) {
		// Mark taps only toggle the selection. Every other click first hides the soft keyboard and
		// is then dispatched by view id.
		if (v.getId() == R.id.iv_mark || v.getId() == R.id.tv_mark_prompt_info) {
			ivMark.setSelected(!ivMark.isSelected());
		} else {
			SoftInputUtil.hideSoftKeyboard(edtContent);
			switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			case R.id.btn_send:
				publish();
				break;
			case R.id.ll_add_video:
				showAddVideoDialog();
				break;
			case R.id.ll_add_pic:
				showAddPicDialog();
				break;
			case R.id.tv_comment_category:
				showCommentCategoryListWindow(tvCommentCategory);
				break;

			}
		}
	}

	/**
	 * 判断是否可以继续添加图片。
	 */
	private boolean canAddedMoreImages() {
		// Refuses once 9 images are already held, showing a toast. The camera and gallery options
		// both check this before launching.
		if (addedTempImagelist.size() >= 9) {
			App.Logger.t(this, R.string.pic_max_count_is_five);
			return false;
		} else {
			return true;
		}
	}

	private void showAddPicDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.select_picture,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Only the camera branch remembers a file. Its result handler reads
							// curCameraImage to add the photo.
							if (canAddedMoreImages()) {
								curCameraImage = SelectPictureUtil
										.selectPicFromCamera(CreateCareAct.this);
							}
							break;
						case 1:
							if (canAddedMoreImages()) {
								// Passes the current list to the gallery picker. The chosen list
								// later replaces addedTempImagelist entirely.
								SelectPictureUtil.selectPicFromSdCard(
										CreateCareAct.this, addedTempImagelist);
							}
							break;
						}
					}
				});
		builder.create().show();
	}

	/**
	 * 获取备用的附加图片集合。
	 */
	private ArrayList<AttachPic> genMemAttachPics() {
		ArrayList<AttachPic> pics = new ArrayList<AttachPic>();
		AttachPic pic;
		String path;
		for (ImageInFolder image : addedTempImagelist) {
			path = "file://" + image.getPath();
			pic = new AttachPic(path, path, path);
			pics.add(pic);
		}
		return pics;
	}

	/**
	 * Appends one image as a 98 dp tile with a 74 dp preview and adds it to addedTempImagelist.
	 * The tile and its list entry are removed together by the delete button.
	 */
	private void setOneSelectedImage(final ImageInFolder image) {
		final View view = View.inflate(this, R.layout.added_image_item, null);
		RoundImageView ivImage = (RoundImageView) view
				.findViewById(R.id.iv_image);
		final ImageView ivDelete = (ImageView) view
				.findViewById(R.id.iv_delete);
		ivImage.setCorner(2);
		ivImage.setImageSize(DensityUtil.dip2px(this, 74));
		ivImage.setImageBitmap(Compress.compressPicToBitmap(new File(image
				.getPath())));
		ivDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				llAddedImageContainer.removeView(view);
				addedTempImagelist.remove(image);
				// Hides the image row only when no images and no recordings remain, even though
				// recordings have their own row.
				if (addedTempImagelist.size() == 0
						&& recordFiles.size() == 0) {
					llAddedImageContainer.setVisibility(View.GONE);
				}
			}
		});
		llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 98), DensityUtil.dip2px(this, 98)));
		addedTempImagelist.add(image);
		llAddedImageContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds every image tile from addedTempImagelist after a gallery result. Unlike
	 * setOneSelectedImage, it does not add to the list and it clips each preview.
	 */
	private void setSelectedImageList() {
		// Clears the old tiles first, so tiles are not duplicated when the list is replaced.
		llAddedImageContainer.removeAllViews();
		if (addedTempImagelist.size() != 0) {
			for (final ImageInFolder imageInFolder : addedTempImagelist) {
				View view = View.inflate(this, R.layout.added_image_item, null);
				RoundImageView ivImage = (RoundImageView) view
						.findViewById(R.id.iv_image);
				final ImageView ivDelete = (ImageView) view
						.findViewById(R.id.iv_delete);
				ivImage.setCorner(2);
				ivImage.setImageSize(DensityUtil.dip2px(this, 74));
				ivImage.setImageBitmap(ImageZoomUtil
						.clipImage(Compress
								.compressPicToBitmap(new File(imageInFolder
										.getPath()))));
				final View finalView = view;
				ivDelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						llAddedImageContainer.removeView(finalView);
						addedTempImagelist.remove(imageInFolder);
						if (addedTempImagelist.size() == 0
								&& recordFiles.size() == 0) {
							llAddedImageContainer.setVisibility(View.GONE);
						}
					}
				});
				llAddedImageContainer.addView(view, new LinearLayout.LayoutParams(
						DensityUtil.dip2px(this, 98), DensityUtil.dip2px(this,
								98)));
			}

			if (addedTempImagelist.size() > 0) {
				llAddedImageContainer.setVisibility(View.VISIBLE);
			} else {
				llAddedImageContainer.setVisibility(View.GONE);
			}
		} else {
			llAddedImageContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks network, non-empty trimmed text and the length limit, in that order, and shows a
	 * toast for the first one that fails. On success it shows the waiting view; onFeedback hides
	 * it again.
	 */
	private void publish() {
		if (!NetworkDetector.isNetworkAvailable(this)) {
			App.Logger.t(this, R.string.network_not_available);
		} else {
			String content = edtContent.getText().toString().trim();

			if (content.length() == 0) {
				App.Logger.t(this, R.string.please_input_content);
			} else if (textOutRange) {
				App.Logger.t(this, R.string.text_count_out_200);
			} else {
				waitingView.show();
				CareBackgroundJob<BaseModel> careBgJob = new CareBackgroundJob<BaseModel>();
				CareJobParam param = new CareJobParam();
				careBgJob.setParam(param);
				careBgJob.setJobTimeMillis(System.currentTimeMillis());
				User user = App.getCurrentUser();
				// A single id ties the job, its parameters and the placeholder Care together. The
				// same value is used as both the care id and the cache id of the in-memory Care.
				int cacheId = StringUtil.genMinusUniqueId();
				param.setCacheId(cacheId);
				switch (action) {
				case 60:
					param.setContent(content);
					// The job receives references to the current attachment lists, not fresh
					// copies.
					param.setAddedPicList(addedTempImagelist);
					param.setAddedAudioList(recordFiles);
					param.setAddedAudioMp4List(addedTempVideolist);
					param.setType(m_nType);

					careBgJob.setCacheId(cacheId);

					// The placeholder Care carries the current user's id, face and name, along
					// with the text and the local image paths, so it can be shown before the
					// server replies.
					Care memCare = new Care();
					memCare.setCareId(cacheId);
					memCare.setCacheId(cacheId);
					memCare.setUid(user.getId());
					memCare.setUserface(user.getFace());
					memCare.setUsername(user.getUserName());
					memCare.setContent(content);
					memCare.setAttachPics(genMemAttachPics());

					param.setReceiver(m_receiverId);
					param.setOperatedCare(memCare);

					param.setOrgId(m_orgId);

					careBgJob.setJobTarget(1);

					// 通知最新动态刷新，产生一个草稿项
					Intent i = new Intent();
					i.putExtra("model", memCare);

					// Broadcast before the job is submitted, so listeners can add the draft item
					// first.
					i.setAction("ixsario.action.sending.common.care");
					sendBroadcast(i);

					// Requires bgJobService to be connected by this point. Completion is reported
					// back through the create ok/ng broadcasts handled in onFeedback.
					bgJobService.submitCareJob(careBgJob);
					break;
				}
			}
		}
	}

	/**
	 * 发动作反馈。
	 */
	@Override
	public void onFeedback(Intent intent) {
		String action = intent.getAction();
		// The sending broadcast from publish reaches this screen too and is deliberately ignored.
		// Only ok and ng change the UI here.
		if (action.equals("ixsario.action.sending.common.care")) {

		} else if (action.equals("ixsario.action.create.common.care.ok")) {
			waitingView.hide();
			finishWithAnim();
		} else if (action.equals("ixsario.action.create.common.care.ng")) {
			waitingView.hide();
		}
	}

	private static final int SELECT_CAMERA_PIC_REQUEST = 4765;

	private static final int SELECT_LOCAL_PIC_REQUEST = 4767;

	private static final int SELECT_COMMENT_CATEGORY_REQUEST = 33;

	private static final int SELECT_CAMERA_VIDEO_REQUEST = 5765;
	private static final int SELECT_LOCAL_VIDEO_REQUEST = 5767;

	private static final int RESULT_CODE_COMMMEN_CATEGORY_OK = 48;
	private static final int RESULT_CODE_SELECT_IMAGE_OK = 83921;
	/**
	 * Shares the value 83921 with RESULT_CODE_SELECT_IMAGE_OK, so the two result codes cannot be
	 * told apart by value.
	 */
	private static final int RESULT_CODE_SELECT_VIDEO_OK = 83921;

	/**
	 * The organization list to sync to.
	 */
	private ArrayList<Organization> syncToOrgList = new ArrayList<Organization>();

	/**
	 * Dispatches on the request code. Each branch acts only when the picker returned its own
	 * success code, so a cancelled pick changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_CAMERA_PIC_REQUEST:
			if (resultCode == RESULT_OK) {
				// Asks the system to scan the new photo before it is shown, so it also appears in
				// the gallery.
				SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
				setOneSelectedImage(new ImageInFolder(curCameraImage
						.getAbsolutePath()));
			}
			break;
		case SELECT_COMMENT_CATEGORY_REQUEST:
			if (resultCode == RESULT_CODE_COMMMEN_CATEGORY_OK) {
				// Inserts the chosen category text at the cursor position rather than appending it
				// at the end.
				int curIndex = edtContent.getSelectionStart();
				String topic = data.getStringExtra("commentcategory");
				edtContent.getText().insert(curIndex, topic);
			}
			break;
		case SELECT_CAMERA_VIDEO_REQUEST:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// The file path is built from the URI's string form, and a VideoProvider lookup is
				// tried with it. If no Video is found, one is created from the file's absolute
				// path and length.
				String path = uri.toString();
				curCameraVideo = new File(path);
				SelectPictureUtil.notifySystemScanOneFile(this, curCameraVideo);
				try {
					AbstructProvider provider = new VideoProvider(this);
					Video video = provider
							.getVideo(curCameraVideo.getPath());
					if (video == null) {
						video = new Video();
						video.setPath(curCameraVideo.getAbsolutePath());
						video.setSize(curCameraVideo.length());
					}
					setOneSelectedVideo(video);
				} catch (Exception e) {
					App.Logger.e("video", "add video failed: " + e);
					App.Logger.t(this, "视频添加失败");
				}
			}
			break;
		case SELECT_LOCAL_PIC_REQUEST:
			if (resultCode == RESULT_CODE_SELECT_IMAGE_OK) {
				// Replaces the whole list with the one returned by the picker, then redraws every
				// tile.
				addedTempImagelist = data
						.getParcelableArrayListExtra("selected_image_list");
				setSelectedImageList();
			}
			break;
		case SELECT_LOCAL_VIDEO_REQUEST:

			if (resultCode == RESULT_CODE_SELECT_VIDEO_OK) {
				// Replaces the video list with the picker's list and rebuilds its row.
				addedTempVideolist = data
						.getParcelableArrayListExtra("selected_video_list");
				setSelectedVideoList();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes at once only when there is no text, no sync organisation and no image. Otherwise
		// it asks first, and confirming also clears the saved draft.
		if (StringUtil.isEmpty(edtContent.getText().toString())
				&& syncToOrgList.size() <= 0 && addedTempImagelist.size() <= 0) {
			finishWithAnim();
		} else {
			new PromptOkCancel(this) {

				@Override
				protected void onOk() {
					AppLocalCache.saveCareDraft("");
					finishWithAnim();
				}
			}.show(R.string.prompt, R.string.confirm_abort_edit);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the soft keyboard showing each time the screen comes to the front.
		SoftInputUtil.setSoftInputAlwaysVisiable(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("cur_camera_image", curCameraImage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (createTask != null) {
			// createTask is cancelled only if it was ever assigned. The background service is then
			// unbound, matching the bind done in onCreate.
			createTask.cancel(true);
		}
		unbindService(bgJobServiceConn);
	}

	/**
	 * 后台任务服务绑定对象。 务必绑定后台服务
	 */
	ServiceConnection bgJobServiceConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to BackgroundJobBinder, so this connection only works with the
			// local BackgroundJobService.
			BackgroundJobBinder binder = (BackgroundJobBinder) service;
			bgJobService = binder.getBackgroundJobService();
		}
	};

	// ==============Recording===============
	private ZYAudioRecorder recorder;
	/**
	 * Screen position of the record button, filled by getLocationOnScreen. Index 1 is its top
	 * edge, which is the cancel line for a recording.
	 */
	private int[] recordBtnRange = new int[2];
	private boolean rangeHasInited = false;
	private Button btnRecord;
	private ImageView ivMike;
	private RelativeLayout rlRecordModule;
	private LinearLayout llMikeView;
	private LinearLayout llCancelView;
	private ProgressBar pbPrepareRecord;
	/**
	 * Set when the finger lifts before the delayed start has run. The delayed runnable then skips
	 * recording and warns that the recording was too short.
	 */
	private boolean cancelRecord;
	/**
	 * Recorded audio files, in recording order. publish passes this list as the audio list.
	 */
	private ArrayList<File> recordFiles = new ArrayList<File>();

	private void initRecord() {
		btnRecord = (Button) findViewById(R.id.btn_record);
		ivMike = (ImageView) findViewById(R.id.iv_mike);
		rlRecordModule = (RelativeLayout) findViewById(R.id.rl_record_module);
		llMikeView = (LinearLayout) findViewById(R.id.ll_record_mike_view);
		llCancelView = (LinearLayout) findViewById(R.id.ll_record_cancel_view);
		pbPrepareRecord = (ProgressBar) findViewById(R.id.pb_prepare_record);

		recorder = new ZYAudioRecorder();
		btnRecord.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The button's location is read lazily on the first touch, because it is only
				// known after layout.
				if (!rangeHasInited) {
					initRecordBtnRange();
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if (!recorder.isRecording()) {
						cancelRecord = false;
						btnRecord.setText(R.string.up_finish_record);
						rlRecordModule.setVisibility(View.VISIBLE);

						pbPrepareRecord.setVisibility(View.VISIBLE);
						llMikeView.setVisibility(View.GONE);
						llCancelView.setVisibility(View.GONE);

						// 停止播放。
						ZYAudioPlayer.getInstance().resetPlayer();
						// Recording starts 500 ms after the press. A release before then sets
						// cancelRecord, so the tap never starts the recorder.
						btnRecord.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (cancelRecord) {
									App.Logger
											.t(App.getAppContext(),
													R.string.record_duration_too_sort);
								} else {
									recorder.startRecord();
									// Switches the prepare spinner to the microphone view once
									// recording has started.
									new Handler().post(new Runnable() {

										@Override
										public void run() {
											pbPrepareRecord
													.setVisibility(View.GONE);
											llMikeView
													.setVisibility(View.VISIBLE);
										}
									});
								}
							}
						}, 500);
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					rlRecordModule.setVisibility(View.GONE);
					btnRecord.setText(R.string.down_start_record);
					if (recorder.isRecording()) {
						// 手指移到录音按钮上方时松开则取消录音。
						if (event.getRawY() < recordBtnRange[1]) {
							recorder.cancelRecord();
						} else {
							recorder.stopRecord();
						}
					} else {
						// A release during the 500 ms wait means nothing is recording yet.
						// Flagging it here tells the pending start to abort.
						if (!cancelRecord) {
							cancelRecord = true;
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (recorder.isRecording()) {
						// While recording, the view switches between the microphone and the cancel
						// hint depending on where the finger is. The same top-edge rule as on
						// release is used.
						if (event.getRawY() < recordBtnRange[1]) {
							llMikeView.setVisibility(View.GONE);
							llCancelView.setVisibility(View.VISIBLE);
						} else {
							llMikeView.setVisibility(View.VISIBLE);
							llCancelView.setVisibility(View.GONE);
						}
					}
					break;
				}
				// Consuming every event keeps this listener receiving the move and up events of
				// the gesture.
				return true;
			}
		});

		recorder.setRecorderListener(new ZYRecorderListener() {

			@Override
			public void onUpdateMike(int voiceAmplitude) {
				updateMikeImage(voiceAmplitude);
			}

			@Override
			public void onRemindLeftTime(int leftTime) {

			}

			@Override
			public void onRecordFinished(int recordTime, final File audioFile) {
				// 录制完成应该显示一条录音记录。
				rlRecordModule.setVisibility(View.GONE);
				// Each finished clip gets a 58 dp tile in llAddedVideoContainer, not in the image
				// row. Tapping the tile plays the clip through onAudioClicklistener.
				recordFiles.add(audioFile);
				final View view = View.inflate(CreateCareAct.this,
						R.layout.added_image_item, null);
				RoundImageView ivImage = (RoundImageView) view
						.findViewById(R.id.iv_image);
				final ImageView ivDelete = (ImageView) view
						.findViewById(R.id.iv_delete);
				ivImage.setCorner(2);
				ivImage.setImageSize(DensityUtil.dip2px(CreateCareAct.this, 74));
				ivImage.setImageResource(R.drawable.msg_group_icon_notification);
				ivImage.setOnClickListener(onAudioClicklistener);
				ivImage.init(RoundImageView.LTR);

				ZYAudio audio = new ZYAudio();
				audio.setFileName(audioFile.getName());
				audio.setAudioUrl("file://" + audioFile.getAbsolutePath());
				audio.setStatus(AudioStatus.PLAYING);
				// The ZYAudio built here is stored under TAG_AUDIO_OBJECT; onAudioClicklistener
				// reads it back from the clicked view.
				ivImage.setTag(TAG_AUDIO_OBJECT, audio);

				ivDelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						llAddedVideoContainer.removeView(view);
						recordFiles.remove(audioFile);
						// The row is hidden once the last clip is deleted.
						if (recordFiles.size() == 0) {
							llAddedVideoContainer.setVisibility(View.GONE);
						}
					}
				});
				llAddedVideoContainer.addView(view,
						new LinearLayout.LayoutParams(DensityUtil.dip2px(
								CreateCareAct.this, 58), DensityUtil.dip2px(
								CreateCareAct.this, 58)));
				llAddedVideoContainer.setVisibility(View.VISIBLE);

			}
		});
	}

	private void initRecordBtnRange() {
		btnRecord.getLocationOnScreen(recordBtnRange);
		rangeHasInited = true;
	}

	/**
	 * Maps an amplitude to one of seven icons, two ranges per icon after the first. Below 200,
	 * including 0 and any negative value, gives mike_1; 200 to 799 gives mike_2; 800 to 3199 gives
	 * mike_3; 3200 to 6999 gives mike_4; 7000 to 13999 gives mike_5; 14000 to 19999 gives mike_6;
	 * 20000 and up gives mike_7. For example, 5000 shows mike_4.
	 */
	private void updateMikeImage(int volume) {
		if (volume == 0) {
			ivMike.setImageResource(R.drawable.mike_1);
		} else if (volume < 200) {
			ivMike.setImageResource(R.drawable.mike_1);
		} else if (volume >= 200 && volume < 400) {
			ivMike.setImageResource(R.drawable.mike_2);
		} else if (volume >= 400 && volume < 800) {
			ivMike.setImageResource(R.drawable.mike_2);
		} else if (volume >= 800 && volume < 1600) {
			ivMike.setImageResource(R.drawable.mike_3);
		} else if (volume >= 1600 && volume < 3200) {
			ivMike.setImageResource(R.drawable.mike_3);
		} else if (volume >= 3200 && volume < 5000) {
			ivMike.setImageResource(R.drawable.mike_4);
		} else if (volume >= 5000 && volume < 7000) {
			ivMike.setImageResource(R.drawable.mike_4);
		} else if (volume >= 7000 && volume < 10000) {
			ivMike.setImageResource(R.drawable.mike_5);
		} else if (volume >= 10000 && volume < 14000) {
			ivMike.setImageResource(R.drawable.mike_5);
		} else if (volume >= 14000 && volume < 17000) {
			ivMike.setImageResource(R.drawable.mike_6);
		} else if (volume >= 17000 && volume < 20000) {
			ivMike.setImageResource(R.drawable.mike_6);
		} else if (volume >= 20000 && volume < 24000) {
			ivMike.setImageResource(R.drawable.mike_7);
		} else if (volume >= 24000 && volume < 28000) {
			ivMike.setImageResource(R.drawable.mike_7);
		} else if (volume >= 28000) {
			ivMike.setImageResource(R.drawable.mike_7);
		}
	}

	private OnClickListener onAudioClicklistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked view must be the RoundImageView that carries the ZYAudio tag set in
			// onRecordFinished.
			ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final RoundImageView ivPlaying = (RoundImageView) v;
			ZYAudioPlayer.getInstance().manageAudio(audio,
					new OnAudioStatusChangeListener() {

						@Override
						public void onAudioStatusChange(ZYAudio audio) {
							// The shared player reports status changes. The tile's playing
							// indicator is hidden when the clip is idle and shown while it plays;
							// loading changes nothing.
							if (audio.getStatus() == AudioStatus.IDLE) {
								ivPlaying.hide();
							} else if (audio.getStatus() == AudioStatus.PLAYING) {
								ivPlaying.show();
							} else if (audio.getStatus() == AudioStatus.LOADING) {

							}
						}
					});
		}
	};

	// ==============added video===============

	/**
	 * 显示选择视频弹窗。
	 */
	private void showAddVideoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.select_video,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Both options are refused while a video is already held. The limit is
							// enforced before the recorder or picker is launched.
							if (canAddedMoreVideos()) {
								SelectPictureUtil
										.selectVideoFromCameraBySurfaceView(CreateCareAct.this);
							}
							break;
						case 1:
							if (canAddedMoreVideos()) {
								SelectPictureUtil.selectVideoFromSdCard(
										CreateCareAct.this, addedTempVideolist);
							}

							break;
						}
					}
				});
		builder.create().show();
	}

	/**
	 * 判断是否可以继续添加视频。
	 */
	private boolean canAddedMoreVideos() {
		// Allows at most one video. With one already added, a toast is shown and false is
		// returned.
		if (addedTempVideolist.size() >= 1) {
			App.Logger.t(this, R.string.video_max_count_is_five);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Appends one video tile and adds the video to addedTempVideolist. Tapping the preview opens
	 * ShowVideoAct with the video's path.
	 */
	private void setOneSelectedVideo(final Video video) {
		final View view = View.inflate(this, R.layout.added_image_item, null);
		RoundImageView ivImage = (RoundImageView) view
				.findViewById(R.id.iv_image);
		final ImageView ivDelete = (ImageView) view
				.findViewById(R.id.iv_delete);
		ivImage.setCorner(2);
		ivImage.setImageSize(DensityUtil.dip2px(this, 74));
		ivImage.setImageResource(R.drawable.msg_group2_icon_notification);
		ivDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				llAddedVideoMp4Container.removeView(view);
				addedTempVideolist.remove(video);
				// The row is hidden only when no videos and no recordings remain.
				if (addedTempVideolist.size() == 0
						&& recordFiles.size() == 0) {
					llAddedVideoMp4Container.setVisibility(View.GONE);
				}
			}
		});
		ivImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateCareAct.this,
						ShowVideoAct.class);
				intent.putExtra("url", video.getPath());
				startActivity(intent);
			}
		});
		llAddedVideoMp4Container.addView(view,
				new LinearLayout.LayoutParams(
						DensityUtil.dip2px(this, 58), DensityUtil.dip2px(this,
								58)));
		addedTempVideolist.add(video);
		llAddedVideoMp4Container.setVisibility(View.VISIBLE);
	}

	private void setSelectedVideoList() {
		// Rebuilds the video row from the list returned by the picker, clearing old tiles first.
		// An empty list leaves the row's visibility as it was.
		llAddedVideoMp4Container.removeAllViews();
		if (addedTempVideolist.size() != 0) {

			for (final Video video : addedTempVideolist) {
				final View view = View.inflate(this, R.layout.added_image_item, null);
				RoundImageView ivImage = (RoundImageView) view
						.findViewById(R.id.iv_image);
				final ImageView ivDelete = (ImageView) view
						.findViewById(R.id.iv_delete);
				ivImage.setCorner(2);
				ivImage.setImageSize(DensityUtil.dip2px(this, 74));
				ivImage.setImageResource(R.drawable.msg_group2_icon_notification);
				ivDelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						llAddedVideoMp4Container.removeView(view);
						addedTempVideolist.remove(video);
						// Here only the video list is checked before hiding the row, unlike the
						// single-video delete handler.
						if (addedTempVideolist.size() == 0) {
							llAddedVideoMp4Container.setVisibility(View.GONE);
						}
					}
				});
				ivImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CreateCareAct.this,
								ShowVideoAct.class);
						intent.putExtra("url", video.getPath());
						startActivity(intent);
					}
				});
				llAddedVideoMp4Container.addView(view,
						new LinearLayout.LayoutParams(DensityUtil.dip2px(this,
								58), DensityUtil.dip2px(this, 58)));
			}

			if (addedTempVideolist.size() > 0) {
				llAddedVideoMp4Container.setVisibility(View.VISIBLE);
			} else {
				llAddedVideoMp4Container.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示评语类别列表。
	 */
	private void showCommentCategoryListWindow(View view) {
		// Reloads the categories and gives the adapter a copy. The copy is what item clicks index
		// into.
		mCommentCategoryList = CommentCategoryList.GetCommentCategoryList();
		final PopupWindow popupOrgsWindow = new PopupWindow(this);
		LinearLayout windowView = (LinearLayout) View.inflate(this,
				R.layout.comment_category_list_window, null);

		ListView lvMobuleList = (ListView) windowView
				.findViewById(R.id.lv_module_category_list);

		final List<Map<String, String>> commentCategoryList = new ArrayList<Map<String, String>>();
		commentCategoryList.addAll(mCommentCategoryList);
		lvMobuleList.setAdapter(new CommentCategoryAdapter(commentCategoryList));

		popupOrgsWindow.setContentView(windowView);
		lvMobuleList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupOrgsWindow.dismiss();
				// The position indexes the same copied list that the adapter shows, so the clicked
				// row and the looked-up map always match.
				Map<String, String> selectedCommentCategory = (Map<String, String>) commentCategoryList
						.get(position);

				Intent intent = new Intent(CreateCareAct.this,
						ChooseCommentCategoryAct.class);
				intent.setAction("selectcommentcategory");
				// The map's "id" is parsed with Integer.valueOf, which throws
				// NumberFormatException if the id is not numeric.
				intent.putExtra("comment_category",
						Integer.valueOf(selectedCommentCategory.get("id")));
				ActivityUtil.startActivityForResult(CreateCareAct.this, intent,
						SELECT_COMMENT_CATEGORY_REQUEST, false);

				CreateCareAct.this.overridePendingTransition(R.anim.bottom_to_top, R.anim.none);
			}
		});
		// The width is 9/16 of the screen; on a 1080-pixel-wide screen that is 607 pixels.
		int windowWidth = App.screenWidth * 9 / 16;
		// Estimated content height in dp: 28 per category beyond the first two, plus 45 + 22 + 56.
		// With 5 categories that is 3 × 28 + 123 = 207 dp, converted to pixels.
		int windwoHeight = DensityUtil.dip2px(CreateCareAct.this, (mCommentCategoryList.size() - 2) * 28
				+ 45 + 22 + 56);
		App.Logger.e("window", "height=" + windwoHeight + " maxHeight=" + windowMaxHeight);
		// 高度不超过最大高度时适应内容大小
		if (windwoHeight <= windowMaxHeight) {
			// When the estimate fits under windowMaxHeight, the popup wraps its content. Otherwise
			// it is clamped to the maximum and the list scrolls.
			windwoHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else {
			windwoHeight = windowMaxHeight;
		}
		popupOrgsWindow.setHeight(windwoHeight);
		popupOrgsWindow.setWidth(windowWidth);
		popupOrgsWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent_image));
		// Focusable, together with a background drawable, lets the popup take touches and be
		// dismissed by tapping outside it.
		popupOrgsWindow.setFocusable(true);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int xPos = App.screenWidth / 2 - windowWidth / 2;
		// Centres the popup on screen. When the height is WRAP_CONTENT (-2), yPos works out to
		// screenHeight / 2 + 1.
		int yPos = App.screenHeight / 2 - windwoHeight / 2;
		popupOrgsWindow.showAtLocation(view, Gravity.NO_GRAVITY,
				xPos, yPos);
	}

	/**
	 * Lists category maps by their "name" value. The item id is simply the position.
	 */
	private class CommentCategoryAdapter extends BaseAdapter {

		private List<Map<String, String>> mCommentCategoryList;

		public CommentCategoryAdapter(
				List<Map<String, String>> moduleCategoryList) {
			this.mCommentCategoryList = moduleCategoryList;
		}

		@Override
		public int getCount() {
			return mCommentCategoryList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCommentCategoryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentCategoryViewHolder holder;
			// Reuses recycled rows. Only a new row is inflated and given a holder, which is kept
			// as the view's tag so later rows skip findViewById.
			if (convertView == null) {
				holder = new CommentCategoryViewHolder();
				convertView = View.inflate(CreateCareAct.this,
						R.layout.comment_category_item_in_window, null);
				holder.tvCommentCategoryName = (TextView) convertView
						.findViewById(R.id.tv_module_category_name);
				convertView.setTag(holder);
			} else {
				holder = (CommentCategoryViewHolder) convertView.getTag();
			}
			Map<String, String> moduleCategory = mCommentCategoryList
					.get(position);
			holder.tvCommentCategoryName.setText(moduleCategory.get("name"));
			return convertView;
		}
	}

	/**
	 * Caches the name TextView of one category row.
	 */
	private class CommentCategoryViewHolder {
		private TextView tvCommentCategoryName;
	}

}
