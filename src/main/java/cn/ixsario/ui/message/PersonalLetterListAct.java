/*
 * Shows one personal-letter conversation, described by a PLMessage group, as a scrolling stack of
 * inflated message views, and lets the user send text, pictures or recorded voice into it. Letters
 * come from the local SQL helpers: loadLatestHistory fills the list at start, pulling down pages
 * in older ones through loadMoreHistory, and broadcasts delivered to onFeedback append pushed
 * letters or redraw ones whose send finished. send builds an outgoing letter, shows it at once
 * with a sending status and hands a job to BackgroundJobService; jobs wait in pendingJobs until
 * the service binding completes. plList and the children of llContainer are kept in step, each
 * letter view followed by its time view. Voice playback moves between speaker and earpiece streams
 * as the proximity sensor changes.
 */
package cn.ixsario.ui.message;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.AudioPlayingImageView;
import cn.jalvodor.android.widget.BetterHorizontalScrollView;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.AddedAttachment;
import cn.jalvodor.model.BaseModel;
import cn.jalvodor.model.ImageInFolder;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.api.biz.task.EasyLocalTask;
import cn.ixsario.local.data.PLMsgGroupSqlHelper;
import cn.ixsario.local.data.PLMsgSqlHelper;
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Organization;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.PersonalLetter;
import cn.ixsario.model.SharedSource;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.User;
import cn.ixsario.service.BackgroundJobService;
import cn.ixsario.service.IMService;
import cn.ixsario.service.job.PersonalLetterBackgroundJob;
import cn.ixsario.service.job.PersonalLetterJobParam;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.find.ActivityDetailAct;
import cn.ixsario.ui.find.PolicyDetailAct;
import cn.ixsario.ui.find.RecruitmentDetailAct;
import cn.ixsario.ui.find.SupplyDemandDetailAct;
import cn.ixsario.ui.listview.RotatableImageView;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.WeiboMoreOperationUtil;
import cn.ixsario.util.audio.ZYAudio;
import cn.ixsario.util.audio.ZYAudioPlayer;
import cn.ixsario.util.audio.ZYAudioRecorder;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.WebAct;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.util.ui.image.ImageZoomUtil;
import cn.ixsario.util.ui.image.SelectPictureUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is its own click listener for the fixed controls wired in init, and its own
 * proximity SensorEventListener, registered in onResume and unregistered in onPause.
 */
@SuppressLint("InlinedApi")
public class PersonalLetterListAct extends BaseReceiverAct implements
		OnClickListener, SensorEventListener {
	/**
	 * 30 * 1000 gives 30000 milliseconds, thirty seconds.
	 */
	public static final int DEFAULT_POLLING_INTERVAL = 30 * 1000;
	/**
	 * View.setTag(int, Object) accepts only application resource ids as keys, so existing string
	 * resource ids are borrowed here purely as unique tag keys; their text is never read.
	 */
	private final static int TAG_AUDIO_OBJECT = R.string.about;
	private final static int TAG_PLAYING_IMAGE_VIEW = R.string.all;
	private final static int TAG_AUDIO_LOADING_IMAGE_IVEW = R.string.agree;
	private final static int TAG_START_PLAY_IMAGE_VIEW = R.string.address;
	private final static int TAG_PERSONAL_LETTER_OBJECT = R.string.send;
	private final static int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	private final static int ATTACH_PIC_LIST_TAG = R.string.action_settings;
	private final static int ATTACH_PIC_LISTENER_TAG = R.string.about;
	/**
	 * These static widths are computed once, when the class is initialised, from App.screenWidth
	 * at that moment. They bound the width of an outgoing voice bubble.
	 */
	private static final float MIN_AUDIO_VIEW_WIDTH = DensityUtil.dip2px(
			App.getAppContext(), 93);
	private static final float MAX_AUDIO_VIEW_WIDTH = (float) App.screenWidth
			- DensityUtil.dip2px(App.getAppContext(), 66);
	/**
	 * Width added per second of audio, so a 60-second clip reaches MAX_AUDIO_VIEW_WIDTH. For
	 * example, with MIN at 279 px and MAX at 882 px the step is (882 - 279) / 60 = 10.05 px, and a
	 * 10-second clip gets 279 + 100.5, truncated to 379 px.
	 */
	private static final float audioViewWidthStep = (MAX_AUDIO_VIEW_WIDTH - MIN_AUDIO_VIEW_WIDTH) / 60;
	private static final float LEFT_MIN_AUDIO_VIEW_WIDTH = DensityUtil.dip2px(
			App.getAppContext(), 65);
	private static final float LEFT_MAX_AUDIO_VIEW_WIDTH = (float) App.screenWidth
			- DensityUtil.dip2px(App.getAppContext(), 94);
	/**
	 * Same scheme for incoming (left-hand) voice bubbles, with their own minimum and maximum
	 * widths.
	 */
	private static final float leftAudioViewWidthStep = (LEFT_MAX_AUDIO_VIEW_WIDTH - LEFT_MIN_AUDIO_VIEW_WIDTH) / 60;
	private TextView tvCenterText;
	private ImageView ivOperationModeSwitcher;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private ScrollView scrollView;
	private LinearLayout llInputModeManager, llKeyboardModule, llContainer;
	private Button btnRecord, btnSend;
	private EditText edtContent;
	private ProgressBar pbPrepareRecord;
	private RelativeLayout rlRecordModule;
	private ImageButton btnSendPlus;
	private LinearLayout llMikeView, llCancelView;
	private ImageView ivMike;
	private LinearLayout llPlus;
	private View activityRootView;
	private LinearLayout llFocusIntercepter;
	private PLMessage plMessage;
	private BackgroundJobService bgJobService;
	/**
	 * Jobs created before onServiceConnected has set bgJobService; they are submitted and cleared
	 * once the binding arrives.
	 */
	private List<PersonalLetterBackgroundJob<BaseModel>> pendingJobs = new ArrayList<PersonalLetterBackgroundJob<BaseModel>>();
	private ZYAudioRecorder recorder;
	/**
	 * Filled by getLocationOnScreen with the record button's screen x and y. Index 1, its top
	 * edge, is the line above which a release cancels the recording.
	 */
	private int[] recordBtnRange = new int[2];
	private BizDataAsyncTask<List<BaseModel>> getPersonalLettersTask;
	private BizDataAsyncTask<List<BaseModel>> sendTask;
	/**
	 * cancelRecord is set when the finger lifts before the delayed recording start runs, so that
	 * start is skipped.
	 */
	private boolean rangeHasInited = false, cancelRecord;
	WaitingView waitingView;
	/**
	 * Modes passed to setPlListView. LOAD_INIT replaces everything, LOAD_HISTORY prepends older
	 * letters, and LOAD_UNREAD appends newer ones.
	 */
	private final static int LOAD_INIT = 0;
	private final static int LOAD_UNREAD = 1;
	private final static int LOAD_HISTORY = 2;
	/**
	 * Letters in display order. loadMoreHistory treats element 0 as the oldest one shown, and the
	 * picture viewer flattens attachments in this order.
	 */
	private List<BaseModel> plList = new ArrayList<BaseModel>();
	/**
	 * The file the camera is asked to write to. It is saved and restored across activity
	 * recreation so the camera result can still find it.
	 */
	private File curCameraImage;
	/**
	 * Set when a plain text letter is sent; the next updateItemToPlListView reopens the keyboard
	 * and clears it.
	 */
	private boolean ifText = false;
	/**
	 * Pictures chosen for the next send. send turns them into AttachPic entries and empties the
	 * list afterwards.
	 */
	private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
	private List<AddedAttachment> addedImageList = new ArrayList<AddedAttachment>();
	private SensorManager mSensorManager;
	private Sensor mSensor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera file path stored by onSaveInstanceState, so a camera result
		// delivered after recreation still has its file.
		if (savedInstanceState != null
				&& savedInstanceState.getString("cur_camera_image") != null) {
			curCameraImage = new File(
					savedInstanceState.getString("cur_camera_image"));
		}
		setContentView(R.layout.personal_letter_list_act1);
		// Clears this feature's status-bar notification and resets IMService's letter notification
		// state as soon as the conversation opens.
		resetNotification();
		waitingView = (WaitingView) this.findViewById(R.id.waiting_view);
		// init reads plMessage from the intent, so it must run before the broadcast below reads
		// the group id.
		init();
		initRecordModule();
		// Announces which group is now open; a matching close broadcast is sent from onDestroy.
		Intent i = new Intent("action.on.open.pl.act");
		i.putExtra("list_id", plMessage.getGroupId());
		sendBroadcast(i);
		// Binding completes asynchronously; until bgJobServiceConn receives the binder, sends are
		// queued in pendingJobs.
		bindService(new Intent(this, BackgroundJobService.class),
				bgJobServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Cancels the notification by its fixed id and resets the IMService counter for letter
	 * notifications.
	 */
	private void resetNotification() {
		((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE))
				.cancel(8798392);
		IMService.resetPlMsgNotification();
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		String action = intent.getAction();
		PersonalLetter pl = intent
				.getParcelableExtra("personal_letter");
		if (action
				.equals("ixsario.action.added.member.to.multiple.pl.group")
				|| action
						.equals("ixsario.action.kicked.member.from.pl.group")) {
			PLMessage temp = intent
					.getParcelableExtra("pl_group");
			if (temp != null) {
				plMessage = temp;
			}
			setCenterTitle();
			addItemToPlListView(pl);
		} else if (action.equals("ixsario.action.clear.pls.in.some.pl.group")) {
			plList.clear();
			llContainer.removeAllViews();
		} else if (action.equals("ixsario.action.exit.pl.group")) {
			finish();
		} else if (action.equals("ixsario.action.modified.pl.group.title")) {
			PLMessage temp = intent
					.getParcelableExtra("pl_group");
			if (temp != null) {
				plMessage = temp;
			}
			String title = plMessage.getTitle();
			tvCenterText.setText(title);
			addItemToPlListView(pl);
		} else if (action.equals("ixsario.action.personal_letter_send_ok")
				|| action.equals("ixsario.action.personal_letter_send_ng")) {
			// Send results only affect this screen when the group in the broadcast equals the open
			// one. The finished letter's view is redrawn in place, and plMessage takes the
			// broadcast copy.
			PLMessage tt = (PLMessage) intent
					.getParcelableExtra("pl_group");
			if (tt.equals(plMessage)) {
				if (pl != null) {
					updateItemToPlListView(pl);
				}
				plMessage = tt;
			}
		} else if (action.equals("ixsario.action.pushed.one.personal.letter")) {
			PLMessage plTemp = (PLMessage) intent
					.getParcelableExtra("pl_group");
			// A pushed letter is appended only when its group id matches; the title is refreshed
			// because the pushed group copy may carry new members or a new title.
			if (plTemp.getGroupId() == plMessage.getGroupId()) {
				addItemToPlListView(pl);
				plMessage = plTemp;
				setCenterTitle();
			}
		}
	}

	/**
	 * Looks up and wires every control, installs the focus, text, pull-to-refresh and
	 * keyboard-detection listeners, then starts loading the latest letters from the database.
	 */
	private void init() {
		plMessage = (PLMessage) getIntent().getParcelableExtra(
				"pl_group");
		edtContent = ((EditText) findViewById(R.id.edt_content));
		llInputModeManager = (LinearLayout) findViewById(R.id.ll_change_mode);
		llInputModeManager.setOnClickListener(this);
		ivOperationModeSwitcher = (ImageView) findViewById(R.id.iv_opreation_mode_switcher);
		llKeyboardModule = (LinearLayout) findViewById(R.id.ll_mode_keyboard);
		activityRootView = findViewById(R.id.root_view);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_add_pic_from_camare).setOnClickListener(this);
		findViewById(R.id.tv_add_pic_from_filesys).setOnClickListener(this);
		btnSendPlus = (ImageButton) findViewById(R.id.btn_send_plus);
		btnSendPlus.setOnClickListener(this);
		llPlus = (LinearLayout) findViewById(R.id.ll_plus);
		llFocusIntercepter = (LinearLayout) findViewById(R.id.ll_focus_intercepter);
		// Focusing the text box hides the attachment panel; losing focus hides the soft keyboard.
		edtContent.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					llPlus.setVisibility(View.GONE);
				} else {
					SoftInputUtil.hideSoftKeyboard(edtContent);
				}
			}
		});
		// Swaps the plus button for the send button whenever the box holds at least one character,
		// including whitespace.
		edtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					btnSendPlus.setVisibility(View.GONE);
					btnSend.setVisibility(View.VISIBLE);
				} else {
					btnSendPlus.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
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
		LinearLayout llShowMembers = (LinearLayout) findViewById(R.id.ll_show_members);
		tvCenterText = (TextView) findViewById(R.id.tv_header_center_text);
		setCenterTitle();
		llShowMembers.setOnClickListener(this);
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Only pulling down is used: it loads older letters above the current ones. Pulling up
		// does nothing.
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadMoreHistory(plMessage.getGroupId());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
		pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.ic_progress_one));
		pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);
		scrollView = pullToRefreshScrollView.getRefreshableView();
		llContainer = ((LinearLayout) findViewById(R.id.ll_container));
		// Detects the soft keyboard by comparing the root view height with the visible window
		// frame. For example, a 1920 px root showing a 1100 px frame gives a difference of 820,
		// and with screenHeight 1920 that exceeds 1920 / 4 = 480, so the keyboard counts as shown.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						activityRootView.getWindowVisibleDisplayFrame(r);
						int heightDiff = activityRootView.getRootView()
								.getHeight() - (r.bottom - r.top);
						if (heightDiff > App.screenHeight / 4) {
							if (edtContent.getText().toString().trim()
									.length() > 0) {
								btnSend.setVisibility(View.VISIBLE);
								btnSendPlus.setVisibility(View.GONE);
							}
							// While the keyboard is up, scrolls so the bottom of the content stays
							// visible. The scroll happens only when the content is taller than the
							// viewport.
							int svHeight = scrollView.getHeight();
							int cHeight = scrollView.getChildAt(0).getHeight();
							if (svHeight < cHeight) {
								scrollView.scrollTo(0, cHeight - svHeight);
							}
						} else {
							// With the keyboard hidden, non-blank text still shows the plus button
							// rather than send.
							if (edtContent.getText().toString().trim()
									.length() > 0) {
								btnSend.setVisibility(View.GONE);
								btnSendPlus.setVisibility(View.VISIBLE);
							}
						}
					}
				});
		loadLatestHistory();
	}

	/**
	 * Runs the database work off the UI thread with the waiting view shown, then renders the
	 * result with LOAD_INIT.
	 */
	private void loadLatestHistory() {
		new EasyLocalTask<Void, List<BaseModel>>() {
			private PLMessage foundGroup;

			@Override
			protected void onPreExecute() {
				waitingView.show();
			}

			@Override
			protected List<BaseModel> doInBackground(Void... params) {
				int plGroupId = plMessage.getGroupId();
				// A type-1 group with a negative id is looked up locally by its sorted member-id
				// key; if a stored group matches, its id is used for reading letters.
				if (plGroupId < 0 && plMessage.getType() == 1) {
					PLMessage plm = PLMsgGroupSqlHelper
							.getInstance(PersonalLetterListAct.this)
							.getDualPlByMembers(
									genMemberIdsByUnderlineForDualGroup(plMessage
											.getMemberList()));
					if (plm != null) {
						foundGroup = plm;
						plGroupId = plm.getGroupId();
					}
				}
				// Opening the conversation zeroes the unread count both on the in-memory group and
				// in the group table.
				plMessage.setUnreadCount(0);
				PLMsgGroupSqlHelper.getInstance(PersonalLetterListAct.this)
						.resetUnreadCount(plGroupId);
				// Reads at most 20 letters for the resolved group id.
				List<BaseModel> bms = PLMsgSqlHelper.getInstance(
						PersonalLetterListAct.this).getPersonalLetters(
						plGroupId, 20);
				return bms;
			}

			@Override
			protected void onPostExecute(List<BaseModel> result) {
				super.onPostExecute(result);
				// The stored group replaces plMessage only if plMessage still has a negative id
				// when the task finishes, so the title then reflects the stored group.
				if (foundGroup != null && plMessage.getGroupId() < 0) {
					foundGroup.setUnreadCount(0);
					plMessage = foundGroup;
					setCenterTitle();
				}
				setPlListView(LOAD_INIT, result);
				waitingView.hide();
			}
		}.execute();
	}

	/**
	 * Type 1 shows a fixed chat label while its id is negative, otherwise the first member's name.
	 * Other types show the title, or the member names when the title is the literal string "null".
	 */
	private void setCenterTitle() {
		if (plMessage.getType() == 1) {
			if (plMessage.getGroupId() < 0) {
				tvCenterText.setText(R.string.normal_chat);
			} else {
				tvCenterText
						.setText(plMessage.getMemberList().get(0).getUserName());
			}
		} else {
			String title = plMessage.getTitle();
			if (title.equals("null")) {
				tvCenterText.setText(plMessage.getMembersNameString());
			} else {
				tvCenterText.setText(title);
			}

		}

	}

	/**
	 * Keyboard mode: shows the text input row and hides the hold-to-record button; clearing the
	 * selected state lets the mode toggle in onClick switch back.
	 */
	private void changeModeToKeyboard() {
		llInputModeManager.setSelected(false);
		ivOperationModeSwitcher
				.setImageResource(R.drawable.btn_chat_mode_voice_selector);
		llKeyboardModule.setVisibility(View.VISIBLE);
		btnRecord.setVisibility(View.GONE);
	}

	/**
	 * Voice mode: the reverse of changeModeToKeyboard, marking the toggle as selected.
	 */
	private void changeModeToMike() {
		llInputModeManager.setSelected(true);
		ivOperationModeSwitcher
				.setImageResource(R.drawable.btn_chat_mode_keyboard_selector);
		llKeyboardModule.setVisibility(View.GONE);
		btnRecord.setVisibility(View.VISIBLE);
	}

	/**
	 * Wires the record button and its overlay. Pressing shows the overlay and starts recording
	 * after a delay; sliding above the button switches to the cancel hint; lifting either cancels
	 * or finishes, and a finished recording is sent.
	 */
	private void initRecordModule() {
		// 录音按钮及录音提示界面
		btnRecord = (Button) findViewById(R.id.btn_record);
		rlRecordModule = (RelativeLayout) findViewById(R.id.rl_record_module);
		llMikeView = (LinearLayout) findViewById(R.id.ll_record_mike_view);
		llCancelView = (LinearLayout) findViewById(R.id.ll_record_cancel_view);
		pbPrepareRecord = (ProgressBar) findViewById(R.id.pb_prepare_record);
		ivMike = (ImageView) findViewById(R.id.iv_mike);
		recorder = new ZYAudioRecorder();
		// An empty click listener makes the overlay clickable, so taps on it are consumed instead
		// of reaching the views beneath.
		rlRecordModule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		recorder.setRecorderListener(new ZYAudioRecorder.ZYRecorderListener() {
			@Override
			public void onUpdateMike(int voiceAmplitude) {
				PersonalLetterListAct.this.updateMikeImage(voiceAmplitude);
			}

			@Override
			public void onRemindLeftTime(int leftTime) {
			}

			// Called with the clip's duration and file once stopRecord completes; the duration
			// feeds the bubble width and the label shown in the list.
			@Override
			public void onRecordFinished(int recordTime, File audioFile) {
				rlRecordModule.setVisibility(View.GONE);
				btnRecord.setBackgroundResource(R.drawable.btn_chat_send_nor);
				send(recordTime, audioFile);
			}
		});
		btnRecord.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The button's screen position is measured lazily on the first touch, when layout
				// has already placed it.
				if (!rangeHasInited) {
					initRecordBtnRange();
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A new press while a recording is already running is ignored.
					if (!recorder.isRecording()) {
						cancelRecord = false;
						btnRecord.setText(R.string.up_finish_record);
						btnRecord
								.setBackgroundResource(R.drawable.btn_chat_send_pre);
						rlRecordModule.setVisibility(View.VISIBLE);
						pbPrepareRecord.setVisibility(View.VISIBLE);
						llMikeView.setVisibility(View.GONE);
						llCancelView.setVisibility(View.GONE);
						ZYAudioPlayer.getInstance().resetPlayer();
						// Recording starts 500 ms after the press. If the finger lifted first,
						// cancelRecord is already true and a "too short" message appears instead.
						btnRecord.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (cancelRecord) {
									App.Logger.t(
											App.getAppContext(),
											R.string.record_duration_too_sort);
								} else {
									recorder.startRecord();
									// Posting the UI change runs it on the next main-loop pass,
									// after startRecord returns; the mike view then replaces the
									// progress spinner.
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
				case MotionEvent.ACTION_MOVE:
					if (recorder.isRecording()) {
						// Raw y above the button's top edge means the finger has slid up, so the
						// cancel hint replaces the mike view.
						if (event.getRawY() < recordBtnRange[1]) {
							llMikeView.setVisibility(View.GONE);
							llCancelView.setVisibility(View.VISIBLE);
						} else {
							llMikeView.setVisibility(View.VISIBLE);
							llCancelView.setVisibility(View.GONE);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					rlRecordModule.setVisibility(View.GONE);
					btnRecord.setBackgroundResource(R.drawable.btn_chat_send_nor);
					btnRecord.setText(R.string.down_start_record);
					// Releasing above the button discards the recording; releasing on or below it
					// stops and keeps it, which triggers onRecordFinished and send.
					if (recorder.isRecording()) {
						if (event.getRawY() < recordBtnRange[1]) {
							recorder.cancelRecord();
						} else {
							recorder.stopRecord();
						}
					} else {
						// Released before recording began, so the delayed start sees cancelRecord
						// and skips recording.
						if (!cancelRecord) {
							cancelRecord = true;
						}
					}
					break;
				default:
					break;
				}
				// Consuming every event keeps the button receiving MOVE and UP for the whole
				// gesture.
				return true;
			}
		});
	}

	/**
	 * Shared by every voice bubble. The clip and its three indicator views are read from the tags
	 * set in genOneLeftPlView and genOneRightPlView, and the player's status callback toggles
	 * them: idle shows the play icon, playing shows the animation, loading shows the spinner.
	 */
	private final OnClickListener onAudioClicklistener = new OnClickListener() {
		public void onClick(View v) {
			ZYAudio audio = (ZYAudio) v.getTag(TAG_AUDIO_OBJECT);
			final ImageView ivStartPlay = ((ImageView) v
					.getTag(TAG_START_PLAY_IMAGE_VIEW));
			final AudioPlayingImageView ivPlaying = ((AudioPlayingImageView) v
					.getTag(TAG_PLAYING_IMAGE_VIEW));
			final RotatableImageView ivLoading = ((RotatableImageView) v
					.getTag(TAG_AUDIO_LOADING_IMAGE_IVEW));
			ZYAudioPlayer.getInstance().manageAudio(audio,
					new ZYAudioPlayer.OnAudioStatusChangeListener() {
						@Override
						public void onAudioStatusChange(ZYAudio audio) {
							if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
								ivStartPlay.setVisibility(View.VISIBLE);
								ivPlaying.hide();
								ivLoading.hideFinishAnim();
							} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
								ivStartPlay.setVisibility(View.GONE);
								ivPlaying.show();
								ivLoading.hideFinishAnim();
							} else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
								ivStartPlay.setVisibility(View.GONE);
								ivPlaying.hide();
								ivLoading.showStartAnim();
							}
						}
					});
		}
	};

	/**
	 * getLocationOnScreen writes x into index 0 and y into index 1.
	 */
	private void initRecordBtnRange() {
		btnRecord.getLocationOnScreen(recordBtnRange);
		rangeHasInited = true;
	}

	/**
	 * Handles clicks from the controls wired in init. Sending empty text shows a prompt instead;
	 * the mode toggle switches between keyboard and voice input.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_send:
			// The text is not trimmed in this check, so whitespace passes it; send then stores the
			// trimmed text.
			if (StringUtil.isEmpty(edtContent.getText().toString())) {
				App.Logger.t(this, R.string.please_input_content);
			} else {
				send(0, null);
			}
			break;
		// Opens the member list, passing the group and an Organization built from the group's org
		// id and name.
		case R.id.ll_show_members:
			Intent i = new Intent(this, PlMessageMembersAct.class);
			i.putExtra("pl_group", plMessage);
			Organization org = new Organization(plMessage.getOrgId(),
					plMessage.getOrgName());
			i.putExtra("organization", org);
			ActivityUtil.startActivity(this, i);
			break;
		// The selected state marks voice mode. Leaving voice mode also focuses the box and shows
		// the keyboard; entering it hides the attachment panel.
		case R.id.ll_change_mode:
			if (v.isSelected()) {
				changeModeToKeyboard();
				edtContent.requestFocus();
				SoftInputUtil.showSoftKeyboard(edtContent);
			} else {
				changeModeToMike();
				if (llPlus.getVisibility() == View.VISIBLE) {
					llPlus.setVisibility(View.GONE);
				}
			}
			break;
		// In voice mode with the panel closed, the plus button first switches back to keyboard
		// mode. When the text box is not focused it toggles the panel; focus then goes to an
		// interceptor so the keyboard does not cover the panel. When the box is focused it always
		// opens the panel.
		case R.id.btn_send_plus:
			if (btnRecord.getVisibility() == View.VISIBLE
					&& llPlus.getVisibility() == View.GONE) {
				changeModeToKeyboard();
			}
			if (!edtContent.isFocused()) {
				if (llPlus.getVisibility() == View.GONE) {
					llPlus.setVisibility(View.VISIBLE);
					llFocusIntercepter.requestFocus();
				} else {
					llPlus.setVisibility(View.GONE);
					edtContent.requestFocus();
					SoftInputUtil.showSoftKeyboard(edtContent);
				}
			} else {
				llPlus.setVisibility(View.VISIBLE);
				llFocusIntercepter.requestFocus();
			}
			break;
		// Keeps the file returned by the camera helper, so onActivityResult can add it to the
		// picture list and send it.
		case R.id.tv_add_pic_from_camare:
			curCameraImage = SelectPictureUtil
					.selectPicFromCamera(PersonalLetterListAct.this);
			llPlus.setVisibility(View.GONE);
			break;
		case R.id.tv_add_pic_from_filesys:
			SelectPictureUtil.selectPicFromSdCard(this, null);
			llPlus.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (llPlus.getVisibility() == View.VISIBLE) {
			llPlus.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		Intent i = new Intent();
		i.putExtra("pl_group", plMessage);
		setResult(RESULT_OK, i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sendBroadcast(new Intent("action.on.close.pl.act"));
		if (getPersonalLettersTask != null) {
			getPersonalLettersTask.cancel(true);
		}
		if (sendTask != null) {
			sendTask.cancel(true);
		}
		if (bgJobService != null) {
			bgJobService.setPersonalLetterListActAlive(false);
		}
		this.unbindService(bgJobServiceConn);
	}

	/**
	 * Fetches up to 20 letters older than the first one in plList, or the latest 20 when plList is
	 * empty, and prepends them with LOAD_HISTORY.
	 */
	private void loadMoreHistory(final int plGroupId) {
		getPersonalLettersTask = new BizDataAsyncTask<List<BaseModel>>() {
			@Override
			protected List<BaseModel> doExecute() throws ZYException,
					BizFailure {
				PLMsgSqlHelper helper = PLMsgSqlHelper
						.getInstance(PersonalLetterListAct.this);
				List<BaseModel> bms = null;
				int size = plList.size();
				if (size == 0) {
					bms = helper.getPersonalLetters(plGroupId,
							20);
				} else {
					// Paging uses the mtime of the oldest letter currently shown as the upper
					// bound for the next page.
					PersonalLetter pl = (PersonalLetter) plList.get(0);
					bms = helper.getPersonalLetters(plGroupId, pl.getMtime(),
							20);
				}
				if (bms.size() > 0) {
				}
				return bms;
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				setPlListView(LOAD_HISTORY, result);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Runs whether the task succeeded or failed, so the pull-to-refresh indicator is
				// always dismissed.
				pullToRefreshScrollView.onRefreshComplete();
			}
		};
		getPersonalLettersTask.execute();
	}

	/**
	 * 设置短信列表
	 * 
	 * @param operate
	 *            操作(LOAD_INIT, LOAD_UNREAD or LOAD_HISTORY)
	 * @param pls
	 *            短信列表数据
	 */
	private void setPlListView(int operate, List<BaseModel> pls) {
		// Rebuilds everything from pls. Each letter becomes a content view, or a tip view for type
		// 2, followed by its time view.
		if (operate == LOAD_INIT) {
			plList.clear();
			plList.addAll(pls);
			llContainer.removeAllViews();
			for (BaseModel baseModel : plList) {
				final PersonalLetter pl = (PersonalLetter) baseModel;
				View timeView = View.inflate(PersonalLetterListAct.this,
						R.layout.pl_msg_time_view, null);
				TextView tvTime = (TextView) timeView.findViewById(R.id.tv_time);
				tvTime.setText(DatetimeUtil.convertDateTime(pl.getMtime()));
				if (pl.getType() == 2) {
					View tipView = View.inflate(PersonalLetterListAct.this,
							R.layout.pl_msg_tip_view, null);
					TextView tvTip = (TextView) tipView
							.findViewById(R.id.tv_tip_content);
					tvTip.setText(pl.getContent());
					llContainer.addView(tipView);
				} else {
					llContainer.addView(genOnePLView(pl));
				}
				llContainer.addView(timeView);
			}
			// Scrolling is posted so it runs after the new children have been laid out; otherwise
			// fullScroll would use the old content height.
			activityRootView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(View.FOCUS_DOWN);
				}
			});
		} else if (operate == LOAD_HISTORY) {
			// Child 1 is the time view of the oldest letter shown before the insert. It is
			// remembered so the viewport can stay on it instead of jumping to the new top.
			View lastView = null;
			if (llContainer.getChildCount() > 1) {
				lastView = llContainer.getChildAt(1);
			}
			plList.addAll(0, pls);
			// Iterates from the last letter to the first, inserting the time view and then the
			// content view at index 0, so the final order matches pls with each content view
			// before its time.
			for (int i = pls.size() - 1; i >= 0; i--) {
				PersonalLetter pl = (PersonalLetter) pls.get(i);
				View view = View.inflate(PersonalLetterListAct.this,
						R.layout.pl_msg_time_view, null);
				TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
				tvTime.setText(DatetimeUtil.convertDateTime(pl.getMtime()));
				llContainer.addView(view, 0);
				if (pl.getType() == 2) {
					View tipView = View.inflate(PersonalLetterListAct.this,
							R.layout.pl_msg_tip_view, null);
					TextView tvTip = (TextView) tipView
							.findViewById(R.id.tv_tip_content);
					tvTip.setText(pl.getContent());
					llContainer.addView(tipView, 0);
				} else {
					llContainer.addView(genOnePLView(pl), 0);
				}
			}
			if (lastView != null) {
				scrollView.requestChildFocus(llContainer, lastView);
			}
		} else {
			// LOAD_UNREAD appends at the bottom. oldHeight is captured before adding views, so the
			// delayed check can tell whether the user was already at the bottom.
			final int oldHeight = llContainer.getMeasuredHeight();
			plList.addAll(pls);
			for (BaseModel baseModel : pls) {
				final PersonalLetter pl = (PersonalLetter) baseModel;
				View view = View.inflate(PersonalLetterListAct.this,
						R.layout.pl_msg_time_view, null);
				TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
				tvTime.setText(DatetimeUtil.convertDateTime(pl.getMtime()));
				if (pl.getType() == 2) {
					View tipView = View.inflate(PersonalLetterListAct.this,
							R.layout.pl_msg_tip_view, null);

					TextView tvTip = (TextView) tipView
							.findViewById(R.id.tv_tip_content);
					tvTip.setText(pl.getContent());
					llContainer.addView(tipView);
				} else {
					llContainer.addView(genOnePLView(pl));
				}
				llContainer.addView(view);
			}
			// After 200 ms, scrolls to the bottom only if the old content fitted within the
			// viewport plus scroll offset, or the view sits at the very top.
			activityRootView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (operate == LOAD_UNREAD) {
						int height = scrollView.getHeight();
						int scrollY = scrollView.getScrollY();
						if (oldHeight <= (height + scrollY) || scrollY == 0) {
							scrollView.fullScroll(View.FOCUS_DOWN);
						}
					}
				}
			}, 200);
		}
	}

	/**
	 * Letters from the current user go on the right, others on the left. The letter is tagged on
	 * the view so updateItemToPlListView can find and replace it later.
	 */
	private View genOnePLView(final PersonalLetter pl) {
		View plView;
		if (pl.getFromUid() == App.getCurrentUser().getId()) {
			plView = genOneRightPlView(pl);
		} else {
			plView = genOneLeftPlView(pl);
		}
		plView.setTag(TAG_PERSONAL_LETTER_OBJECT, pl);
		return plView;
	}

	@SuppressLint("InlinedApi")
	private View genOneLeftPlView(final PersonalLetter pl) {
		LinearLayout item = (LinearLayout) View.inflate(
				PersonalLetterListAct.this, R.layout.pl_list_item_left, null);
		ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) item.findViewById(R.id.tv_name);
		LinearLayout llPlLeft = (LinearLayout) item.findViewById(R.id.ll_pl_left);
		LinearLayout llContentContainer = (LinearLayout) View.inflate(this,
				R.layout.pl_left_content_container, null);
		TextView tvContent = (TextView) llContentContainer
				.findViewById(R.id.tv_content);
		Button btnShowDetail = (Button) llContentContainer
				.findViewById(R.id.btn_show_detail);
		final SharedSource ss = pl.getSharedSource();
		// A Weibo URL takes priority and opens in WebAct; otherwise the shared source opens its
		// detail screen through showDetail.
		if (ss != null || pl.getSinaWeiboUrl() != null) {
			// 显示分享信息
			btnShowDetail.setVisibility(View.VISIBLE);
			if (pl.getSinaWeiboUrl() != null) {
				btnShowDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(PersonalLetterListAct.this,
								WebAct.class);
						i.putExtra("url", pl.getSinaWeiboUrl());
						ActivityUtil.startActivity(PersonalLetterListAct.this,
								i);
					}
				});
			} else {
				btnShowDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetail(ss.getSourceId(), ss.getSourceType());
					}
				});
			}
		} else {
			btnShowDetail.setVisibility(View.GONE);
		}
		BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer
				.findViewById(R.id.hs_attach_pic_container);
		LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer
				.findViewById(R.id.ll_attach_file_container);
		// 设置头像
		ImageHolder.setAvatar(ivAvatar, pl.getFromFace());
		ivAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(pl.getFromUid(), pl.getFromUname(),
						PersonalLetterListAct.this);
			}
		});
		tvName.setText(pl.getFromUname());
		String content = pl.getContent();
		int width, imageWidth, textWidth;
		// WRAP_CONTENT is kept for plain text; later branches may replace it with a fixed pixel
		// width or MATCH_PARENT.
		int contentContainerWidth = LayoutParams.WRAP_CONTENT;
		ZYAudio audio = pl.getAudio();
		if (audio != null) {
			tvContent.setVisibility(View.GONE);
			RelativeLayout rlAudioModule = (RelativeLayout) llContentContainer
					.findViewById(R.id.rl_audio_module);
			ImageView ivStartPlay = (ImageView) llContentContainer
					.findViewById(R.id.iv_start_play);
			RotatableImageView ivLoading = (RotatableImageView) llContentContainer
					.findViewById(R.id.iv_loading);
			AudioPlayingImageView ivPlaying = (AudioPlayingImageView) llContentContainer
					.findViewById(R.id.iv_audio_playing);
			ivPlaying.init(AudioPlayingImageView.LTR);
			TextView tvAudioDuration = (TextView) llContentContainer
					.findViewById(R.id.tv_audio_durantion);
			rlAudioModule.setVisibility(View.VISIBLE);
			tvAudioDuration.setText(new StringBuilder(String.valueOf(audio
					.getDuration())).append("\"").toString());
			// TAG_AUDIO_OBJECT is set twice with the same clip; onAudioClicklistener reads these
			// four tags.
			rlAudioModule.setTag(TAG_AUDIO_OBJECT, audio);
			rlAudioModule.setTag(TAG_START_PLAY_IMAGE_VIEW, ivStartPlay);
			rlAudioModule.setTag(TAG_PLAYING_IMAGE_VIEW, ivPlaying);
			rlAudioModule.setTag(TAG_AUDIO_LOADING_IMAGE_IVEW, ivLoading);
			rlAudioModule.setTag(TAG_AUDIO_OBJECT, audio);
			rlAudioModule.setOnClickListener(onAudioClicklistener);
			// Incoming voice width: LEFT_MIN plus one leftAudioViewWidthStep per second of
			// duration.
			contentContainerWidth = (int) (LEFT_MIN_AUDIO_VIEW_WIDTH
					+ leftAudioViewWidthStep * audio.getDuration());
		} else if (StringUtil.isEmpty(content)
				|| content.equals(getString(R.string.pic))) {
			// Empty content, or the placeholder that send gives picture letters, hides the text
			// view. The text is blanked so it adds no width to the picture calculation below.
			tvContent.setVisibility(View.GONE);
			content = "";
		} else {
			tvContent.setText(content);
			tvContent.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					WeiboMoreOperationUtil.copyDialog(
							PersonalLetterListAct.this, pl.getContent());
					return false;
				}
			});
		}
		int size = pl.getAttachPictures().size();
		if (size > 0) {
			hsAttachPicContainer.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicContainer, pl);
			int imageSize = getResources().getDimensionPixelSize(
					R.dimen.attach_pic_size);
			// For example, three pictures of size S give 2 × (S + 10dp) + S + 26dp. With text
			// "hi", textWidth is dip2px(2 × 14 + 26) = dip2px(54), and the larger of the two is
			// used.
			imageWidth = (size - 1) * (imageSize + DensityUtil.dip2px(this, 10))
					+ imageSize + DensityUtil.dip2px(this, 26);
			textWidth = DensityUtil.dip2px(this, content.trim().length() * 14
					+ 26);
			width = imageWidth > textWidth ? imageWidth : textWidth;
			// Widths beyond the screen width minus 113dp fall back to MATCH_PARENT.
			int contentContainerMaxWidth = App.screenWidth
					- DensityUtil.dip2px(this, 113);
			if (width > contentContainerMaxWidth) {
				contentContainerWidth = LayoutParams.MATCH_PARENT;
			} else {
				contentContainerWidth = width;
			}
		} else {
			hsAttachPicContainer.setVisibility(View.GONE);
		}
		// File attachments always force the bubble to full width, overriding the audio or picture
		// width.
		if (pl.getAttachFiles().size() > 0) {
			llAttachFileContainer.setVisibility(View.VISIBLE);
			llAttachFileContainer.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileContainer, pl.getAttachFiles());
			contentContainerWidth = LayoutParams.MATCH_PARENT;
		} else {
			llAttachFileContainer.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				contentContainerWidth, LayoutParams.WRAP_CONTENT);
		llContentContainer.setLayoutParams(lp);
		llPlLeft.addView(llContentContainer);
		return item;
	}

	@SuppressLint("InlinedApi")
	private View genOneRightPlView(final PersonalLetter pl) {
		LinearLayout item = (LinearLayout) View.inflate(
				PersonalLetterListAct.this, R.layout.pl_list_item_right, null);
		ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) item.findViewById(R.id.tv_name);
		tvName.setVisibility(View.GONE);
		LinearLayout llPlRight = (LinearLayout) item.findViewById(R.id.ll_pl_right);
		LinearLayout llContentContainer = (LinearLayout) View.inflate(this,
				R.layout.pl_right_content_container, null);
		ProgressBar prgSendingPl = (ProgressBar) llContentContainer
				.findViewById(R.id.prg_sending_pl);
		ImageView ivSendFailure = (ImageView) llContentContainer
				.findViewById(R.id.iv_send_failuer);
		// Status 2 shows a progress bar (send builds letters with 2); status 1 shows a failure
		// icon that triggers resend; status 0 hides both but keeps their space with INVISIBLE.
		int sendStatus = pl.getSendStatus();
		if (sendStatus == 2) {
			prgSendingPl.setVisibility(View.VISIBLE);
			ivSendFailure.setVisibility(View.GONE);
		} else if (sendStatus == 1) {
			prgSendingPl.setVisibility(View.GONE);
			ivSendFailure.setVisibility(View.VISIBLE);
			ivSendFailure.setTag(pl);
			ivSendFailure.setOnClickListener(onSendingNGListener);
		} else if (sendStatus == 0) {
			prgSendingPl.setVisibility(View.INVISIBLE);
			ivSendFailure.setVisibility(View.INVISIBLE);
		}
		TextView tvContent = (TextView) llContentContainer
				.findViewById(R.id.tv_content);
		Button btnShowDetail = (Button) llContentContainer
				.findViewById(R.id.btn_show_detail);
		final SharedSource ss = pl.getSharedSource();
		if (ss != null || pl.getSinaWeiboUrl() != null) {
			// 显示分享信息
			btnShowDetail.setVisibility(View.VISIBLE);
			if (pl.getSinaWeiboUrl() != null) {
				btnShowDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(PersonalLetterListAct.this,
								WebAct.class);
						i.putExtra("url", pl.getSinaWeiboUrl());
						ActivityUtil.startActivity(PersonalLetterListAct.this,
								i);
					}
				});
			} else {
				btnShowDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDetail(ss.getSourceId(), ss.getSourceType());
					}
				});
			}
		} else {
			btnShowDetail.setVisibility(View.GONE);
		}
		BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer
				.findViewById(R.id.hs_attach_pic_container);
		LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer
				.findViewById(R.id.ll_attach_file_container);
		// 设置头像
		ImageHolder.setAvatar(ivAvatar, pl.getFromFace());
		ivAvatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(pl.getFromUid(), pl.getFromUname(),
						PersonalLetterListAct.this);
			}
		});
		tvName.setText(pl.getFromUname());
		String content = pl.getContent();
		int width, imageWidth, textWidth;
		int contentContainerWidth = LayoutParams.WRAP_CONTENT;
		ZYAudio audio = pl.getAudio();
		if (audio != null) {
			tvContent.setVisibility(View.GONE);
			RelativeLayout rlAudioModule = (RelativeLayout) llContentContainer
					.findViewById(R.id.rl_audio_module);
			ImageView ivStartPlay = (ImageView) llContentContainer
					.findViewById(R.id.iv_start_play);
			RotatableImageView ivLoading = (RotatableImageView) llContentContainer
					.findViewById(R.id.iv_loading);
			AudioPlayingImageView ivPlaying = (AudioPlayingImageView) llContentContainer
					.findViewById(R.id.iv_audio_playing);
			ivPlaying.init(AudioPlayingImageView.RTL);
			TextView tvAudioDuration = (TextView) llContentContainer
					.findViewById(R.id.tv_audio_durantion);
			rlAudioModule.setVisibility(View.VISIBLE);
			tvAudioDuration.setText(new StringBuilder(String.valueOf(audio
					.getDuration())).append("\"").toString());
			rlAudioModule.setTag(TAG_AUDIO_OBJECT, audio);
			rlAudioModule.setTag(TAG_START_PLAY_IMAGE_VIEW, ivStartPlay);
			rlAudioModule.setTag(TAG_PLAYING_IMAGE_VIEW, ivPlaying);
			rlAudioModule.setTag(TAG_AUDIO_LOADING_IMAGE_IVEW, ivLoading);
			rlAudioModule.setTag(TAG_AUDIO_OBJECT, audio);
			// While the letter is still sending, its voice bubble does not respond to taps.
			if (sendStatus == 2) {
				rlAudioModule.setOnClickListener(null);
			} else {
				rlAudioModule.setOnClickListener(onAudioClicklistener);
			}
			// Outgoing voice width: MIN_AUDIO_VIEW_WIDTH plus audioViewWidthStep per second,
			// reaching MAX at 60 seconds.
			contentContainerWidth = (int) (MIN_AUDIO_VIEW_WIDTH + audioViewWidthStep
					* audio.getDuration());
		} else if (StringUtil.isEmpty(content)
				|| content.equals(getString(R.string.pic))) {
			tvContent.setVisibility(View.GONE);
			content = "";
		} else {
			tvContent.setText(content);
			tvContent.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					WeiboMoreOperationUtil.copyDialog(
							PersonalLetterListAct.this, pl.getContent());
					return false;
				}
			});
		}
		int size = pl.getAttachPictures().size();
		if (size > 0) {
			hsAttachPicContainer.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicContainer, pl);
			int imageSize = getResources().getDimensionPixelSize(
					R.dimen.attach_pic_size);
			// Uses 54dp of padding instead of the left bubble's 26dp, and adds 28dp to the text
			// estimate.
			imageWidth = (size - 1) * (imageSize + DensityUtil.dip2px(this, 10))
					+ imageSize + DensityUtil.dip2px(this, 54);
			textWidth = DensityUtil.dip2px(this, content.trim().length() * 14
					+ 26 + 28);
			width = imageWidth > textWidth ? imageWidth : textWidth;
			// Wide picture bubbles are capped at MAX_AUDIO_VIEW_WIDTH pixels, whereas the left
			// side falls back to MATCH_PARENT.
			int contentContainerMaxWidth = (int) MAX_AUDIO_VIEW_WIDTH;
			if (width > contentContainerMaxWidth) {
				contentContainerWidth = contentContainerMaxWidth;
			} else {
				contentContainerWidth = width;
			}
		} else {
			hsAttachPicContainer.setVisibility(View.GONE);
		}
		if (pl.getAttachFiles().size() > 0) {
			llAttachFileContainer.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileContainer, pl.getAttachFiles());
			contentContainerWidth = LayoutParams.MATCH_PARENT;
		} else {
			llAttachFileContainer.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				contentContainerWidth, LayoutParams.WRAP_CONTENT);
		llContentContainer.setLayoutParams(lp);
		llPlRight.addView(llContentContainer);
		return item;
	}

	/**
	 * Chooses the detail screen from the shared source type and passes the id as "id". Types 10
	 * and 11 open the same supply/demand screen with a different "from" value; any other type does
	 * nothing.
	 */
	private void showDetail(int relevancy, int relType) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("id", relevancy);
		switch (relType) {
		case 9:
			intent.setClass(this, RecruitmentDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(this, intent);
			break;
		case 10:
			intent.setClass(this, SupplyDemandDetailAct.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity(this, intent);
			break;
		case 11:
			intent.setClass(this, SupplyDemandDetailAct.class);
			b.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
			intent.putExtras(b);
			ActivityUtil.startActivity(this, intent);
			break;
		case 12:
			intent.setClass(this, ActivityDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(this, intent);
			break;
		case 13:
			intent.setClass(this, PolicyDetailAct.class);
			intent.putExtras(b);
			ActivityUtil.startActivity(this, intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Adds one full-width row per file, showing its name and size; tapping a row downloads the
	 * file through the AttachFile stored as its tag.
	 */
	private void setAttachFileView(LinearLayout container,
			List<AttachFile> files) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		for (AttachFile attachFile : files) {
			View item = View.inflate(this, R.layout.attach_file_item_in_message,
					null);
			TextView tvName = (TextView) item.findViewById(R.id.tv_file_name);
			TextView tvSize = (TextView) item.findViewById(R.id.tv_file_size);
			tvName.setText(attachFile.getName());
			tvSize.setText(attachFile.getSize());
			item.setTag(attachFile);
			item.setOnClickListener(onAttachFileClickListener);
			container.addView(item, lp);
		}
	}

	/**
	 * Fills the picture strip with one fixed-size ImageView per picture, showing a default image
	 * until the thumbnail loads. Each view carries its index and the letter's message id for the
	 * full-screen viewer.
	 */
	private void setAttachPicView(final View attachPicModule,
			final PersonalLetter pl) {
		final ArrayList<AttachPic> pics = pl.getAttachPictures();
		LinearLayout llImageContainer = (LinearLayout) attachPicModule
				.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		imageLp.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);
		LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
		firstImageLp.setMargins(0, 0, 0, 0);
		// The first picture gets no left margin and the rest 10dp, matching the (size - 1) ×
		// (imageSize + 10dp) term in the bubble width.
		for (int i = 0, size = pics.size(); i < size; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.setTag(ATTACH_PIC_INDEX_TAG, i);
			imageView.setTag(TAG_AUDIO_OBJECT, pics);
			imageView.setTag(ATTACH_PIC_LIST_TAG, pl.getMessageId());
			// Pictures open full screen only for letters with status 0; sending or failed letters
			// leave them untappable.
			if (pl.getSendStatus() == 0) {
				imageView.setOnClickListener(onAttachPicClickListener);
			} else {
				imageView.setOnClickListener(null);
			}
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}

	private final OnClickListener onAttachFileClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NetworkFileUtil.download(PersonalLetterListAct.this,
					(AttachFile) v.getTag());
		}
	};

	/**
	 * Disables the failure icon at once so repeated taps cannot start several resends; resend
	 * re-enables it if the user is rejected or cancels.
	 */
	private final OnClickListener onSendingNGListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setEnabled(false);
			final PersonalLetter pl = (PersonalLetter) v.getTag();
			resend(pl, v);
		}
	};
	/**
	 * Opens the viewer over every picture in plList, not just this letter's. The tapped index is
	 * shifted by the number of pictures in earlier letters.
	 */
	private final OnClickListener onAttachPicClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(PersonalLetterListAct.this, ImageAct.class);
			int messageID = (Integer) v.getTag(ATTACH_PIC_LIST_TAG);
			ArrayList<AttachPic> listPics = new ArrayList<AttachPic>();
			int index = (Integer) v.getTag(ATTACH_PIC_INDEX_TAG);
			int count = 0;
			// Letters without pictures are skipped before counting. For example, letters with 2
			// and 3 pictures, where the second letter's picture 1 is tapped, give count 2 at the
			// match and a start index of 1 + 2 = 3 among 5 pictures.
			for (int j = 0; j < plList.size(); j++) {
				PersonalLetter dLetter = (PersonalLetter) plList.get(j);
				ArrayList<AttachPic> tempArrayList = dLetter
						.getAttachPictures();
				if ((tempArrayList == null) || (tempArrayList.size() == 0)) {
					continue;
				}
				if (dLetter.getMessageId() == messageID) {
					index = index + count;
				}
				count += tempArrayList.size();
				listPics.addAll(tempArrayList);
			}
			i.putExtra("index", index);
			i.putParcelableArrayListExtra("pics", listPics);
			ActivityUtil.startActivity(PersonalLetterListAct.this, i);
		}
	};

	private ArrayList<AttachPic> genAttachPics() {
		ArrayList<AttachPic> pictures = new ArrayList<AttachPic>();
		for (ImageInFolder image : addedTempImagelist) {
			String imagePath = "file://" + image.getPath();
			pictures.add(new AttachPic(imagePath, imagePath, imagePath));
		}
		return pictures;
	}

	/**
	 * Builds and sends one letter: a voice clip when audioFile is set, otherwise pictures when
	 * some are chosen, otherwise the trimmed text.
	 */
	private void send(int audioDuration, File audioFile) {
		ArrayList<User> members = plMessage.getMemberList();
		// A type-2 group the current user is no longer in, or a group with no members, only shows
		// a message; nothing is queued.
		if (plMessage.getType() == 2
				&& members.indexOf(App.getCurrentUser()) == -1) {
			SoftInputUtil.hideSoftKeyboard(edtContent);
			App.Logger.t(this, R.string.you_are_not_in_this_pl_group);
		} else if (members.size() < 1) {
			SoftInputUtil.hideSoftKeyboard(edtContent);
			App.Logger.t(this, R.string.please_choose_dialog_members);
		} else {
			int plGroupId = plMessage.getGroupId();
			// A type-1 group without a server id is identified by its sorted member-id key, the
			// same key loadLatestHistory looks up.
			if (plGroupId < 0 && plMessage.getType() == 1) {
				plMessage.setMemberIds(genMemberIdsByUnderlineForDualGroup(members));
			}
			PersonalLetter pl = new PersonalLetter();
			PersonalLetterBackgroundJob<BaseModel> plBgJob = new PersonalLetterBackgroundJob<BaseModel>();
			PersonalLetterJobParam param = new PersonalLetterJobParam();
			param.setOrgId(plMessage.getOrgId());
			param.setToUids(genSelectedUidsString());
			param.setPl(pl);
			param.setPlGroup(plMessage);
			plBgJob.setParam(param);
			plBgJob.setJobTimeMillis((System.currentTimeMillis()));
			// Groups with a negative id use job target 1 and get a fresh modify time; existing
			// groups use target 2.
			if (plGroupId < 0) {
				plMessage.setModifyTime((int) (System.currentTimeMillis()
						 / 1000));
				plBgJob.setJobTarget(1);
			} else {
				plBgJob.setJobTarget(2);
			}
			// A negative unique id serves as both message id and cache id until the server result
			// replaces it, so the send broadcasts can match the letter. mtime is in seconds.
			int plId = StringUtil.genMinusUniqueId();
			pl.setListId(plGroupId);
			pl.setMessageId(plId);
			pl.setCacheMessageId(plId);
			User user = App.getCurrentUser();
			pl.setFromUid(user.getId());
			pl.setFromFace(user.getFace());
			pl.setFromUname(user.getUserName());
			pl.setType(1);
			pl.setMtime((int) (System.currentTimeMillis() / 1000));
			pl.setSendStatus(2);
			// The voice or picture placeholder text becomes the letter's content, so lists that
			// show only text still have a label; genOne*PlView hides the picture placeholder.
			if (audioFile != null) {
				ZYAudio audio = new ZYAudio();
				audio.setDuration(audioDuration);
				audio.setAudioUrl("file://"
						+ audioFile.getAbsolutePath());
				audio.setFileName(audioFile.getName());
				pl.setAudio(audio);
				pl.setContent(getString(R.string.voice));
			} else {
				if (addedTempImagelist.size() > 0) {// 带图片
					pl.setAttachPictures(genAttachPics());
					pl.setContent(getString(R.string.pic));
				} else {
					pl.setContent(edtContent.getText().toString().trim());
					ifText = true;
				}
			}
			plMessage.setLastMessage(pl);
			Intent intent = new Intent("ixsario.action.personal_letter_sending");
			intent.putExtra("pl_group", plMessage);
			sendBroadcast(intent);
			// Submits now if the service is bound, otherwise queues the job for
			// onServiceConnected.
			if (bgJobService != null) {
				bgJobService.submitPersonalLetterJob(plBgJob);
			} else {
				pendingJobs.add(plBgJob);
			}
			// Typed text is kept when pictures were sent, because picture letters do not include
			// it; the picture lists are always cleared.
			if (addedTempImagelist.isEmpty()) {
				edtContent.setText("");
			}
			addedImageList.clear();
			addedTempImagelist.clear();
			addItemToPlListView(pl);
		}
	}

	/**
	 * A type-2 group the user has left only shows a message and re-enables the icon; otherwise a
	 * confirmation dialog runs doResend on OK and re-enables the icon on cancel.
	 */
	private void resend(final PersonalLetter pl, final View v) {
		ArrayList<User> members = plMessage.getMemberList();
		if (plMessage.getType() == 2
				&& members.indexOf(App.getCurrentUser()) == -1) {
			SoftInputUtil.hideSoftKeyboard(edtContent);
			App.Logger.t(this, R.string.you_are_not_in_this_pl_group);
			v.setEnabled(true);
			return;
		}
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				doResend(pl);
			}

			@Override
			protected void onCancel() {
				v.setEnabled(true);
			}
		}.show(R.string.prompt, R.string.confirm_resend_message);
	}

	/**
	 * Reuses the failed letter object with a new mtime and status 2 and submits a new job. Unlike
	 * send, it passes the job straight to bgJobService.
	 */
	private void doResend(final PersonalLetter pl) {
		PersonalLetterBackgroundJob<BaseModel> plBgJob = new PersonalLetterBackgroundJob<BaseModel>();
		PersonalLetterJobParam param = new PersonalLetterJobParam();
		int plGroupId = plMessage.getGroupId();
		pl.setListId(plGroupId);
		param.setOrgId(plMessage.getOrgId());
		param.setToUids(genSelectedUidsString());
		param.setPl(pl);
		param.setPlGroup(plMessage);
		plBgJob.setParam(param);
		plBgJob.setJobTimeMillis((System.currentTimeMillis()));
		if (plGroupId < 0) {
			plMessage.setModifyTime((int) (System.currentTimeMillis() / 1000));
			plBgJob.setJobTarget(1);
		} else {
			plBgJob.setJobTarget(2);
		}
		pl.setMtime((int) (System.currentTimeMillis() / 1000));
		pl.setSendStatus(2);
		plMessage.setLastMessage(pl);
		Intent intent = new Intent("ixsario.action.personal_letter_sending");
		intent.putExtra("pl_group", plMessage);
		sendBroadcast(intent);
		bgJobService.submitPersonalLetterJob(plBgJob);
		updateItemToPlListView(pl);
	}

	/**
	 * Joins the members plus the current user, sorted by id, with underscores. For example,
	 * members 7 and 3 with current user 5 sort to 3, 5, 7 and build "_3_5_7", trimmed to "3_5_7".
	 * Duplicate ids are kept.
	 */
	private String genMemberIdsByUnderlineForDualGroup(List<User> members) {
		List<User> toUsers = new ArrayList<User>();
		toUsers.addAll(members);
		toUsers.add(App.getCurrentUser());
		Collections.sort(toUsers, new Comparator<User>() {
			@Override
			public int compare(User u1, User u2) {
				return ((Integer) u1.getId()).compareTo(u2.getId());
			}
		});
		String memberIdsByUnderline = "";
		for (User user : toUsers) {
			memberIdsByUnderline += "_" + user.getId();
		}
		return memberIdsByUnderline.substring(1);
	}

	/**
	 * Appends one letter to plList and the container, followed by its time view, then after 200 ms
	 * scrolls to the bottom if the user was already there. For example, old height 2000 with a
	 * viewport of 800 at scroll 1200 satisfies 2000 ≤ 2000.
	 */
	private void addItemToPlListView(final PersonalLetter pl) {
		final int oldHeight = llContainer.getMeasuredHeight();
		plList.add(pl);
		View timeView = View.inflate(PersonalLetterListAct.this,
				R.layout.pl_msg_time_view, null);
		TextView tvTime = (TextView) timeView.findViewById(R.id.tv_time);
		tvTime.setText(DatetimeUtil.convertDateTime(pl.getMtime()));
		if (pl.getType() == 2) {
			View tipView = View.inflate(PersonalLetterListAct.this,
					R.layout.pl_msg_tip_view, null);
			TextView tvTip = (TextView) tipView
					.findViewById(R.id.tv_tip_content);
			tvTip.setText(pl.getContent());
			llContainer.addView(tipView);
		} else {
			llContainer.addView(genOnePLView(pl));
		}
		llContainer.addView(timeView);
		activityRootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int height = scrollView.getHeight();
				int scrollY = scrollView.getScrollY();
				if (oldHeight <= (height + scrollY) || scrollY == 0) {
					scrollView.fullScroll(View.FOCUS_DOWN);
				}
			}
		}, 200);
	}

	/**
	 * Locates the letter through equals on plList and on each child's letter tag, and swaps in a
	 * freshly built view at the same index. Letters not in plList are ignored.
	 */
	private void updateItemToPlListView(PersonalLetter pl) {
		if (plList.size() == 0) {
			return;
		}
		if (plList.indexOf(pl) < 0) {
			return;
		}
		plList.set(plList.indexOf(pl), pl);
		View plView;
		int count = llContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			PersonalLetter tagPl = (PersonalLetter) llContainer
					.getChildAt(i)
					.getTag(TAG_PERSONAL_LETTER_OBJECT);
			if (pl.equals(tagPl)) {
				llContainer.removeViewAt(i);
				plView = genOnePLView(pl);
				llContainer.addView(plView, i);
				break;
			}
		}
		// Only the update that follows a text send reopens the keyboard, so the user can keep
		// typing.
		if (ifText) {
			llPlus.setVisibility(View.GONE);
			edtContent.requestFocus();
			SoftInputUtil.showSoftKeyboard(edtContent);
			ifText = false;
		}
	}

	/**
	 * Comma-joins member ids, such as members 3 and 7 becoming "3,7," and then "3,7" once the
	 * trailing comma is cut.
	 */
	private String genSelectedUidsString() {
		String uidsStr = "";
		for (User user : plMessage.getMemberList()) {
			uidsStr += user.getId() + ",";
		}
		return uidsStr.substring(0, uidsStr.length() - 1);
	}

	/**
	 * On connect, stores the service, marks this screen alive, and submits every job queued before
	 * the binding existed.
	 */
	ServiceConnection bgJobServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BackgroundJobService.BackgroundJobBinder binder = (BackgroundJobService.BackgroundJobBinder) service;
			bgJobService = binder.getBackgroundJobService();
			bgJobService.setPersonalLetterListActAlive(true);
			for (PersonalLetterBackgroundJob<BaseModel> job : pendingJobs) {
				bgJobService.submitPersonalLetterJob(job);
			}
			pendingJobs.clear();
		}
	};

	/**
	 * Keeps the camera target path, which onCreate reads back if the activity is recreated while
	 * the camera is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (curCameraImage != null) {
			outState.putString("cur_camera_image",
					curCameraImage.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// This request code pairs with curCameraImage. On success the file is registered with the
		// media scanner, added as the only chosen picture and sent.
		case 4765:
			if (resultCode == RESULT_OK) {
				SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
				this.addedTempImagelist.add(new ImageInFolder(curCameraImage
						.getAbsolutePath()));
				send(0, null);
			}
			break;
		// Picture selection returns a custom result code; the returned list replaces
		// addedTempImagelist and is sent at once.
		case 4767:
			if (resultCode == 83921) {
				this.addedTempImagelist = data
						.getParcelableArrayListExtra("selected_image_list");
				send(0, null);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Maps amplitude to seven mike images: below 200 gives 1, below 800 gives 2, below 3200 gives
	 * 3, below 7000 gives 4, below 14000 gives 5, below 20000 gives 6, and anything higher gives
	 * 7. For example, 5000 shows mike_4.
	 */
	private void updateMikeImage(int volume) {
		if (volume == 0) {
			ivMike.setImageResource(R.drawable.mike_1);
		} else if ((volume) < 200.0) {
			ivMike.setImageResource(R.drawable.mike_1);
		} else if ((volume - 0) >= 200.0 && (volume - 0) < 400) {
			ivMike.setImageResource(R.drawable.mike_2);
		} else if ((volume - 00) >= 400 && (volume - 0) < 800) {
			ivMike.setImageResource(R.drawable.mike_2);
		} else if ((volume - 000) >= 800 && (volume - 00) < 1600) {
			ivMike.setImageResource(R.drawable.mike_3);
		} else if ((volume - 0) >= 1600 && (volume - 00) < 3200.0) {
			ivMike.setImageResource(R.drawable.mike_3);
		} else if ((volume - 00) >= 3200.0 && (volume - 0) < 5000) {
			ivMike.setImageResource(R.drawable.mike_4);
		} else if ((volume - 000) >= 5000 && (volume - 00) < 7000) {
			ivMike.setImageResource(R.drawable.mike_4);
		} else if ((volume - 0) >= 7000 && (volume - 00) < 10000.0) {
			ivMike.setImageResource(R.drawable.mike_5);
		} else if ((volume - 000) >= 10000.0 && (volume - 000) < 14000.0) {
			ivMike.setImageResource(R.drawable.mike_5);
		} else if ((volume - 000) >= 14000.0 && (volume - 000) < 17000.0) {
			ivMike.setImageResource(R.drawable.mike_6);
		} else if ((volume - 000) >= 17000.0 && (volume - 000) < 20000.0) {
			ivMike.setImageResource(R.drawable.mike_6);
		} else if ((volume - 000) >= 20000.0 && (volume - 000) < 24000.0) {
			ivMike.setImageResource(R.drawable.mike_7);
		} else if ((volume - 000) >= 24000.0 && (volume - 000) < 28000.0) {
			ivMike.setImageResource(R.drawable.mike_7);
		} else if ((volume - 000) >= 28000.0) {
			ivMike.setImageResource(R.drawable.mike_7);
		}
	}

	@Override
	protected void onPause() {
		// The sensor is released when the screen leaves the foreground and any playback is reset.
		mSensorManager.unregisterListener(this);
		super.onPause();
		ZYAudioPlayer.getInstance().resetPlayer();
	}

	@Override
	protected void onResume() {
		mSensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		Intent i = new Intent("action.on.back.to.pl.act");
		i.putExtra("list_id", plMessage.getGroupId());
		sendBroadcast(i);
		super.onResume();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Only acts while audio is playing. A reading at the sensor's maximum range counts as nothing
	 * near, moving voice-call playback to the music stream; a closer reading moves music playback
	 * to the voice-call stream.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (ZYAudioPlayer.isPlaying()) {
			final float range = event.values[0];
			// Playback is stopped and restarted so the new stream type takes effect.
			if (range >= mSensor.getMaximumRange()
					&& ZYAudioPlayer.getStreamType() == AudioManager.STREAM_VOICE_CALL) {
				App.Logger.d("onSensorChanged", "正常模式");
				ZYAudioPlayer.getInstance().stopPlay();
				ZYAudioPlayer.setStreamType(AudioManager.STREAM_MUSIC);
				ZYAudioPlayer.getInstance().startPlay();
			} else if (range < mSensor.getMaximumRange()
					&& ZYAudioPlayer.getStreamType() == AudioManager.STREAM_MUSIC) {
				App.Logger.d("onSensorChanged", "听筒模式");
				ZYAudioPlayer.getInstance().stopPlay();
				ZYAudioPlayer.setStreamType(AudioManager.STREAM_VOICE_CALL);
				ZYAudioPlayer.getInstance().startPlay();
			}
		}
	}

	// 在PL界面中当在startActivity或startActivityForResult时需要执行的操作
	@Override
	public void startActivity(Intent intent, Bundle options) {
		sendBroadcast(new Intent("action.on.leave.pl.act"));
		super.startActivity(intent, options);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		// Same notice for launches that expect a result, such as the camera and picture picker.
		sendBroadcast(new Intent("action.on.leave.pl.act"));
		super.startActivityForResult(intent, requestCode, options);
	}
}
