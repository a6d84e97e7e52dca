/*
 * Shows the message thread with one serving inside a pull-to-refresh scroll view. The user can
 * send text or pictures, and can open the serving's details, attachments and links. init wires the
 * clicks and the refresh listener, then schedules a refresh from the bottom edge.
 * getServingMessages fetches a page through ServingBiz on a background task and hands it to
 * setPlListView, which rebuilds or prepends views made by genOneSmView and its helpers.
 * servingMsgList mirrors the container's order and supplies the cursor for older pages. Pictures
 * from the camera or the file picker queue in addedTempImagelist, and send() uploads them,
 * publishes, and redraws the whole thread from the returned list.
 */
package cn.ixsario.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.utils.SoftInputUtil;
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
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.ServingBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.PublicServiceMessage;
import cn.ixsario.model.Serving;
import cn.ixsario.model.ServingMessage;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.find.OrganizationAct;
import cn.ixsario.ui.find.ServingDetailAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.WebAct;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.util.ui.image.SelectPictureUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the click listener for its own header, picture and send buttons, and closes itself
 * when told this serving was unsubscribed.
 */
public class ServingMessageAct extends BaseReceiverAct implements OnClickListener {

	/**
	 * Typed text equal to either key makes send() skip uploading and publishing, and return
	 * genDemoList after a two-second pause.
	 */
	private static final String KEY_1 = "办公";
	private static final String KEY_2 = "资讯";

	// 服务基本信息
	private Serving serving;
	private PullToRefreshScrollView pullToRefreshScrollView;
	/**
	 * Refreshable child of pullToRefreshScrollView, used to jump to the bottom after a refresh and
	 * to hold position after older messages are inserted.
	 */
	private ScrollView scrollView;
	/**
	 * Holds message views and time labels alternately, each message directly followed by its time
	 * label.
	 */
	private LinearLayout llContainer;
	private EditText edtContent;

	private WaitingView waitingView;

	/**
	 * Models in the same order as the message views in llContainer; index 0 is the top-most
	 * message, and its id is the cursor when loading more.
	 */
	private List<BaseModel> servingMsgList = new ArrayList<BaseModel>();

	// 待上传的图片及已上传的图片附件
	private ArrayList<ImageInFolder> addedTempImagelist = new ArrayList<ImageInFolder>();
	/**
	 * Results of uploading addedTempImagelist, rebuilt at the start of each send and cleared on
	 * success; genPicJosnStr serializes it.
	 */
	private List<AddedAttachment> addedImageList = new ArrayList<AddedAttachment>();

	/**
	 * Only the latest fetch task is kept, so onDestroy cancels just that one if several were
	 * started.
	 */
	private BizDataAsyncTask<List<BaseModel>> servingMsgsTask;
	private BizDataAsyncTask<List<BaseModel>> sendTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serving_message_act);
		init();
		// Restores the camera output file, so a capture result that arrives after the activity was
		// recreated still finds its file.
		if (savedInstanceState != null)
			curCameraImage = (File) savedInstanceState.getSerializable("curCameraImage");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("curCameraImage", curCameraImage);
	}

	@Override
	protected void onFeedback(Intent feedback) {
		super.onFeedback(feedback);
		// Finishes only when the unsubscribe broadcast names this same serving; broadcasts for
		// other servings are ignored.
		if (feedback.getAction().equals("ixsario.action.unsubscribe.one.serving")) {
			if (serving.equals(feedback.getParcelableExtra("serving")))
				finish();
		}
	}

	private void init() {
		// 初始化基本数据
		serving = getIntent().getParcelableExtra("serving");
		TextView tvHeaderCenterText = (TextView) findViewById(R.id.tv_header_center_text);
		// The launching intent must carry a serving extra, because the title, the fetches and
		// publishing all read it.
		tvHeaderCenterText.setText(serving.getName());
		edtContent = (EditText) findViewById(R.id.edt_content);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);

		// 设置各个元素的可点击事件
		findViewById(R.id.ll_add_pic_from_camare).setOnClickListener(this);
		findViewById(R.id.ll_add_pic_from_filesys).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_show_serving_detail).setOnClickListener(this);

		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Pulling down at the top fetches older messages (LOAD_MORE), and pulling up at the bottom
		// reloads the newest page (REFRESH).
		pullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getServingMessages(LOAD_MORE);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getServingMessages(REFRESH);
			}
		});
		pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.ic_progress_one));
		pullToRefreshScrollView.setScrollingWhileRefreshingEnabled(true);

		scrollView = pullToRefreshScrollView.getRefreshableView();
		llContainer = (LinearLayout) findViewById(R.id.ll_container);

		// 延迟触发从底部刷新，以便默认显示加载控件
		pullToRefreshScrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pullToRefreshScrollView.setRefreshingFromEnd();
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard on every click before dispatching by view id.
		SoftInputUtil.hideSoftKeyboard(edtContent);
		switch (v.getId()) {

		case R.id.ll_add_pic_from_camare:
			// Keeps the file the camera is asked to write into; the 4765 branch of
			// onActivityResult reads it back.
			curCameraImage = SelectPictureUtil.selectPicFromCamera(ServingMessageAct.this);
			break;
		case R.id.ll_add_pic_from_filesys:
			SelectPictureUtil.selectPicFromSdCard(ServingMessageAct.this, null);
			break;
		case R.id.btn_send:
			// Blank text is rejected here, but picture sends started from onActivityResult call
			// send() without this check.
			if (StringUtil.isEmpty(edtContent.getText().toString()))
				App.Logger.t(ServingMessageAct.this, R.string.please_input_content);
			else
				send();
			break;
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_show_serving_detail:
			Intent intent = new Intent(ServingMessageAct.this, ServingDetailAct.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("SERVING_ITEM", serving);
			intent.putExtras(bundle);
			ActivityUtil.startActivity(ServingMessageAct.this, intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		Intent i = new Intent();
		// Every finish reports RESULT_OK with an empty intent to the caller.
		setResult(RESULT_OK, i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks any pending fetch or send task to cancel when the activity goes away.
		if (servingMsgsTask != null)
			servingMsgsTask.cancel(true);
		if (sendTask != null)
			sendTask.cancel(true);
	}

	/**
	 * Modes for getServingMessages and setPlListView; any other value makes doExecute throw a
	 * RuntimeException.
	 */
	private static final int REFRESH = 1;
	private static final int LOAD_MORE = 2;

	/**
	 * Fetches one page off the UI thread. REFRESH asks ServingBiz for cursor 0, and LOAD_MORE asks
	 * for cursor -1 when nothing is loaded or otherwise for the id of the top-most loaded message.
	 * On success the page goes to setPlListView, and onPostExecute stops the refresh indicator.
	 */
	private void getServingMessages(int operate) {

		servingMsgsTask = new BizDataAsyncTask<List<BaseModel>>() {

			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				List<BaseModel> list;
				if (operate == REFRESH)
				    list = ServingBiz.retrieveMessages(serving.getId(), 0);
				else if (operate == LOAD_MORE) {
					list = (servingMsgList.size() < 1) ? 
					ServingBiz.retrieveMessages(serving.getId(), -1)
							: ServingBiz.retrieveMessages(serving.getId(), ((ServingMessage) servingMsgList.get(0)).getId());
				} else
					throw new RuntimeException("you invoke this method with a invalid value of operate!"); // 属于开发错误，所以抛出非检查异常
				return list;
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				// Only a REFRESH clears the unread count: it is reported to the poll thread's
				// counter, zeroed on the serving, and broadcast with the serving id.
				if (serving.getNewMsgCount() > 0 && operate == REFRESH) {
					MessageCountPollThread.getInstance().getNewMessageCount().updateServiceCount(serving.getNewMsgCount());
					serving.setNewMsgCount(0);

					Intent i = new Intent();
					 i.putExtra("id", serving.getId());
					 i.setAction("ixsario.action.new.message.count.changed");
					 sendBroadcast(i);
				}
				setPlListView(operate, result);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				pullToRefreshScrollView.onRefreshComplete();
			}
		};
		servingMsgsTask.execute();
	}

	/**
	 * REFRESH replaces the model list, rebuilds every view and scrolls to the bottom; LOAD_MORE
	 * prepends the page to both the list and the container.
	 */
	private void setPlListView(int operate, List<BaseModel> sMsgList) {
		if (operate == REFRESH) {

			servingMsgList.clear();
			servingMsgList.addAll(sMsgList);

			llContainer.removeAllViews();
			for (BaseModel baseModel : servingMsgList) {
				llContainer.addView(genOneSmView((ServingMessage) baseModel));
				View view = View.inflate(this, R.layout.pl_msg_time_view, null);
				TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
				tvTime.setText(DatetimeUtil.convertDateTime(((ServingMessage) baseModel).getMakeDate()));
				llContainer.addView(view);
			}
			// Posted so the scroll runs after the new children are laid out; scrolling at once
			// would still use the old content height.
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});

		} else if (operate == LOAD_MORE) {
			View lastView = null;
			// Child 1 is the time label of the current top message; remembering it lets the view
			// return there after rows are inserted above. With fewer than two children nothing is
			// remembered and no scroll happens.
			if (llContainer.getChildCount() > 1) {
				lastView = llContainer.getChildAt(1);
			}
			servingMsgList.addAll(0, sMsgList);

			// Walking the page backwards and inserting the time and then the message at index 0
			// keeps page order and pairing: existing [mA, tA] with page [m1, m2] becomes [m2, t2,
			// mA, tA], then [m1, t1, m2, t2, mA, tA].
			for (int i = sMsgList.size() - 1; i >= 0; i--) {
				View view = View.inflate(this, R.layout.pl_msg_time_view, null);
				TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
				tvTime.setText(DatetimeUtil.convertDateTime(((ServingMessage) sMsgList.get(i)).getMakeDate()));
				llContainer.addView(view, 0);
				llContainer.addView(genOneSmView((ServingMessage) sMsgList.get(i)), 0);
			}
			if (lastView != null)
				scrollView.requestChildFocus(llContainer, lastView);
		}
	}

	@SuppressWarnings("deprecation")
	private View genOneSmView(final ServingMessage sm) {
		// A non-null public-service list wins over type; otherwise type 0 is drawn as a right
		// bubble and any other type as a left bubble.
		return sm.getPublicServiceMsgList() != null ? genPublicServiceMsgView(sm) : 
			(sm.getType() == 0) ? genOneRightSmView(sm) : genOneLeftSmView(sm);
	}

	// 一种特殊的消息模块，展示服务发送的消息
	private View genPublicServiceMsgView(final ServingMessage sm) {
		// The card has one highlighted slot and three rows, filled from entries 0 to 3, so a list
		// with fewer than four entries makes get throw IndexOutOfBoundsException.
		LinearLayout item = (LinearLayout) View.inflate(this, R.layout.public_service_item, null);
		FrameLayout flHighlight = (FrameLayout) item.findViewById(R.id.fl_highlight);
		ImageView ivHighlight = (ImageView) item.findViewById(R.id.iv_highlight);
		TextView tvHightlisht = (TextView) item.findViewById(R.id.tv_highlight);
		LinearLayout ll1 = (LinearLayout) item.findViewById(R.id.ll1);
		ImageView iv1 = (ImageView) item.findViewById(R.id.iv1);
		TextView tv1 = (TextView) item.findViewById(R.id.tv1);
		LinearLayout ll2 = (LinearLayout) item.findViewById(R.id.ll2);
		ImageView iv2 = (ImageView) item.findViewById(R.id.iv2);
		TextView tv2 = (TextView) item.findViewById(R.id.tv2);
		LinearLayout ll3 = (LinearLayout) item.findViewById(R.id.ll3);
		ImageView iv3 = (ImageView) item.findViewById(R.id.iv3);
		TextView tv3 = (TextView) item.findViewById(R.id.tv3);

		final List<PublicServiceMessage> psmList = sm.getPublicServiceMsgList();

		// One listener serves all four slots and picks the entry by the clicked view's id; every
		// view it is set on has a matching case, and the chosen URL opens in WebAct.
		OnClickListener clickLis = new OnClickListener() {

			@Override
			public void onClick(View v) {

				String url = "";
				switch (v.getId()) {
				case R.id.fl_highlight:
					url = psmList.get(0).getUrl();
					break;
				case R.id.ll1:
					url = psmList.get(1).getUrl();
					break;
				case R.id.ll2:
					url = psmList.get(2).getUrl();
					break;
				case R.id.ll3:
					url = psmList.get(3).getUrl();
					break;
				default:
					break;
				}
				Intent i = new Intent(ServingMessageAct.this, WebAct.class);
				i.putExtra("url", url);
				ActivityUtil.startActivity(ServingMessageAct.this, i);
			}
		};

		PublicServiceMessage psm = psmList.get(0);
		tvHightlisht.setText(psm.getContent());
		ivHighlight.setImageResource(psm.getIconId());
		flHighlight.setOnClickListener(clickLis);

		PublicServiceMessage psm1 = psmList.get(1);
		tv1.setText(psm1.getContent());
		iv1.setImageResource(psm1.getIconId());
		ll1.setOnClickListener(clickLis);

		PublicServiceMessage psm2 = psmList.get(2);
		tv2.setText(psm2.getContent());
		iv2.setImageResource(psm2.getIconId());
		ll2.setOnClickListener(clickLis);

		PublicServiceMessage psm3 = psmList.get(3);
		tv3.setText(psm3.getContent());
		iv3.setImageResource(psm3.getIconId());
		ll3.setOnClickListener(clickLis);

		return item;
	}

	@SuppressWarnings("deprecation")
	private View genOneLeftSmView(final ServingMessage sm) {
		// Builds an incoming bubble: the avatar loads from the server upload URL plus the maker's
		// face path, and a click on it opens OrganizationAct with the maker id.
		LinearLayout item = (LinearLayout) View.inflate(this, R.layout.pl_list_item_left, null);
		ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) item.findViewById(R.id.tv_name);
		tvName.setTextColor(getResources().getColor(R.color.chat_name_text));
		LinearLayout llSmLeft = (LinearLayout) item.findViewById(R.id.ll_pl_left);

		LinearLayout llContentContainer = (LinearLayout) View.inflate(this, R.layout.pl_left_content_container, null);
		TextView tvContent = (TextView) llContentContainer.findViewById(R.id.tv_content);

		BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer.findViewById(R.id.hs_attach_pic_container);

		LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer.findViewById(R.id.ll_attach_file_container);

		ImageHolder.setAvatar(ivAvatar, AppConfig.SERVER_STORAGE_UPLOAD_URL + sm.getMakerFace());
		ivAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServingMessageAct.this, OrganizationAct.class);
				intent.putExtra("ORGANIZATION_ID", sm.getMaker());
				ActivityUtil.startActivity(ServingMessageAct.this, intent);
			}
		});
		tvName.setText(sm.getMakerName());
		tvContent.setText(sm.getContent());

		// Plain text keeps WRAP_CONTENT; pictures set an explicit width, and files, checked
		// afterwards, override either with MATCH_PARENT.
		int contentContainerWidth = LayoutParams.WRAP_CONTENT;
		// 创建图片附件
		if (sm.getAttachPics().size() > 0) {
			hsAttachPicContainer.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicContainer, sm.getAttachPics());

			int imageSize = getResources().getDimensionPixelSize(R.dimen.attach_pic_size);
			// 10 表示两图片间隔大小， 40 表示左右padding的大小
			int imageWidth = (sm.getAttachPics().size() - 1) * (DensityUtil.dip2px(this, 10) + imageSize) + imageSize + DensityUtil.dip2px(this, 40);
			// 14 表示字符的字体大小， 26 表示左右padding的大小
			int textWidth = DensityUtil.dip2px(this, sm.getContent().trim().length() * 14 + 26);
			// Example: three 100 px pictures where dip2px gives 20 px for 10 and 80 px for 40
			// yield 2 * (20 + 100) + 100 + 80 = 420, and the larger of this and the text estimate
			// wins. Content must be non-null here because it is trimmed.
			int width = (imageWidth > textWidth) ? imageWidth : textWidth;

			// 内容容器的最大宽度：屏幕宽度减去 113dp 的边距
			int contentContainerMaxWidth = App.screenWidth - DensityUtil.dip2px(this, 113);
			contentContainerWidth = (width > contentContainerMaxWidth) ? LayoutParams.MATCH_PARENT : width;

		} else {
			hsAttachPicContainer.setVisibility(View.GONE);
		}

		// 创建文件附件
		if (sm.getAttachFiles().size() > 0) {
			llAttachFileContainer.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileContainer, sm.getAttachFiles());
			contentContainerWidth = LayoutParams.MATCH_PARENT;
		} else {
			llAttachFileContainer.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentContainerWidth, LayoutParams.WRAP_CONTENT);
		llContentContainer.setLayoutParams(lp);
		llSmLeft.addView(llContentContainer);
		return item;
	}

	private View genOneRightSmView(final ServingMessage sm) {
		// Builds an outgoing bubble with the same sizing as the left one, except that the avatar
		// loads from getMakerFace as given and a click shows the maker's user info through
		// CommonOperation.
		LinearLayout item = (LinearLayout) View.inflate(this, R.layout.pl_list_item_right, null);
		ImageView ivAvatar = (ImageView) item.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) item.findViewById(R.id.tv_name);
		tvName.setTextColor(getResources().getColor(R.color.chat_name_text));
		tvName.setVisibility(View.GONE); // 右侧消息不显示名称
		LinearLayout llSmRight = (LinearLayout) item.findViewById(R.id.ll_pl_right);

		LinearLayout llContentContainer = (LinearLayout) View.inflate(this, R.layout.pl_right_content_container, null);
		TextView tvContent = (TextView) llContentContainer.findViewById(R.id.tv_content);
		BetterHorizontalScrollView hsAttachPicContainer = (BetterHorizontalScrollView) llContentContainer.findViewById(R.id.hs_attach_pic_container);
		LinearLayout llAttachFileContainer = (LinearLayout) llContentContainer.findViewById(R.id.ll_attach_file_container);

		ImageHolder.setAvatar(ivAvatar, sm.getMakerFace());
		ivAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonOperation.showUserInfo(sm.getMaker(), sm.getMakerName(), ServingMessageAct.this);
			}
		});
		tvName.setText(sm.getMakerName());
		tvContent.setText(sm.getContent());

		int contentContainerWidth = LayoutParams.WRAP_CONTENT;
		// Same width rule as the left bubble: the wider of the picture-row and text estimates,
		// replaced by MATCH_PARENT past the maximum width.
		if (sm.getAttachPics().size() > 0) {
			hsAttachPicContainer.setVisibility(View.VISIBLE);

			setAttachPicView(hsAttachPicContainer, sm.getAttachPics());
			int imageSize = getResources().getDimensionPixelSize(R.dimen.attach_pic_size);
			// 10 表示两图片间隔大小， 40 表示左右padding的大小
			int imageWidth = (sm.getAttachPics().size() - 1) * (DensityUtil.dip2px(this, 10) + imageSize) + imageSize + DensityUtil.dip2px(this, 40);
			// 14 表示字符的字体大小， 26 表示左右padding的大小
			int textWidth = DensityUtil.dip2px(this, sm.getContent().trim().length() * 14 + 26);
			int width = (imageWidth > textWidth) ? imageWidth : textWidth;

			// 内容容器的最大宽度：屏幕宽度减去 113dp 的边距
			int contentContainerMaxWidth = App.screenWidth - DensityUtil.dip2px(this, 113);
			contentContainerWidth = (width > contentContainerMaxWidth) ? LayoutParams.MATCH_PARENT : width;
		} else {
			hsAttachPicContainer.setVisibility(View.GONE);
		}
		// 创建文件附件
		if (sm.getAttachFiles().size() > 0) {
			llAttachFileContainer.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileContainer, sm.getAttachFiles());
			contentContainerWidth = LayoutParams.MATCH_PARENT;
		} else {
			llAttachFileContainer.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentContainerWidth, LayoutParams.WRAP_CONTENT);
		llContentContainer.setLayoutParams(lp);
		llSmRight.addView(llContentContainer);
		return item;
	}

	/**
	 * Refills the picture row. Each thumbnail shows a placeholder until ImageHolder loads its
	 * thumb URL, carries its index as tag, and on click opens ImageAct at that index with the
	 * whole list.
	 */
	private void setAttachPicView(View attachPicModule, final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		LayoutParams imageLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Margins are in pixels, and the first picture gets none so the row starts flush.
		imageLp.setMargins(10, 0, 0, 0);
		LayoutParams firstImageLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);

			imageView.setTag(i);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(ServingMessageAct.this, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(ServingMessageAct.this, i);
				}
			});
			
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0)
				llImageContainer.addView(imageView, firstImageLp);
			else
				llImageContainer.addView(imageView, imageLp);
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}

	/**
	 * Appends one row per file without clearing the container first; each row's tag is its
	 * AttachFile, which the shared listener passes to NetworkFileUtil.download.
	 */
	private void setAttachFileView(LinearLayout container, List<AttachFile> files) {
		View.OnClickListener lis = new OnClickListener() {

			@Override
			public void onClick(View v) {
				NetworkFileUtil.download(false, ServingMessageAct.this, (AttachFile) v.getTag());
			}
		};
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		for (AttachFile attachFile : files) {
			View item = View.inflate(this, R.layout.attach_file_item_in_message, null);
			TextView tvName = (TextView) item.findViewById(R.id.tv_file_name);
			TextView tvSize = (TextView) item.findViewById(R.id.tv_file_size);
			tvName.setText(attachFile.getName());
			tvSize.setText(attachFile.getSize());
			item.setTag(attachFile);
			item.setOnClickListener(lis);

			container.addView(item, lp);
		}
	}

	/**
	 * Joins each uploaded attachment's JSON with a trailing comma, then drops the last character:
	 * items {a} and {b} give [{a},{b}, and then [{a},{b}]. A null or empty list gives [].
	 */
	private String genPicJosnStr() {
		if (addedImageList == null || addedImageList.size() == 0) {
			return "[]";
		} else {
			String picStr = "[";
			for (AddedAttachment item : addedImageList) {
				picStr += item.getJsonString() + ",";
			}
			return picStr.subSequence(0, picStr.length() - 1) + "]";
		}
	}

	/**
	 * Camera output file: set when a capture starts, saved across recreation, and read when
	 * request 4765 returns.
	 */
	private File curCameraImage;

	/**
	 * Publishes on a background task while the waiting view is shown. It first uploads every
	 * queued picture, then publishes either the picture string with the upload JSON or the trimmed
	 * text with an empty array, and the returned list redraws the whole thread through REFRESH.
	 */
	private void send() {
		sendTask = new BizDataAsyncTask<List<BaseModel>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				String content = edtContent.getText().toString().trim();
				// Either key returns a local list after two seconds without any network call; if
				// the sleep is interrupted, the normal upload and publish path runs instead.
				if (content.equals(KEY_1) || content.equals(KEY_2)) {
					try {
						Thread.sleep(2000);
						return genDemoList(content);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Cleared first so a repeated send does not carry results from an earlier upload.
				addedImageList.clear();
				for (ImageInFolder image : addedTempImagelist)
					addedImageList.add(ServingBiz.uploadPic(new File(image.getPath())));

				// Any uploaded picture turns this into a picture message, and the typed text is
				// not sent with it.
				if (addedImageList.size() > 0)
					return ServingBiz.publish(serving.getId(), serving.getOrgId(), getString(R.string.pic), genPicJosnStr());
				else
					return ServingBiz.publish(serving.getId(), serving.getOrgId(), StringUtil.trim(edtContent.getText().toString()), "[]");
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				setPlListView(REFRESH, result);
				// Text is cleared only after a text send, so words typed before picking a picture
				// stay in the field.
				if (addedImageList.isEmpty())
					edtContent.setText("");
				// Both queues are emptied so the next send starts with no pictures.
				addedImageList.clear();
				addedTempImagelist.clear();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}
		};
		sendTask.execute();
	}

	/**
	 * Returns a copy of the loaded messages plus a text message from the current user and a
	 * four-slot public-service card, both stamped with the current time in seconds.
	 */
	private List<BaseModel> genDemoList(String key) {
		List<BaseModel> demoList = new ArrayList<BaseModel>();
		demoList.addAll(servingMsgList);

		ServingMessage sm = new ServingMessage();
		sm.setMaker(App.getCurrentUser().getId());
		sm.setMakerFace(App.getCurrentUser().getFace());
		sm.setContent(key);
		sm.setMakerName(App.getCurrentUser().getUserName());
		sm.setMakeDate((int) (System.currentTimeMillis() / 1000));
		// Empty attachment lists are needed because the bubble builders call size() on both.
		sm.setAttachPics(new ArrayList<AttachPic>());
		sm.setAttachFiles(new ArrayList<AttachFile>());
		demoList.add(sm);

		// The card view reads four entries; this local card has no content for them.
		List<PublicServiceMessage> psmList = Collections.nCopies(4, new PublicServiceMessage());
		ServingMessage sm1 = new ServingMessage(psmList);
		sm1.setMakeDate((int) (System.currentTimeMillis() / 1000));
		demoList.add(sm1);
		return demoList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 4765 follows a camera capture into curCameraImage: on RESULT_OK the file is announced to
		// the media scanner, queued and sent. 4767 with result code 83921 replaces the queue with
		// the picked images and sends them.
		switch (requestCode) {
		case 4765:
			if (resultCode == RESULT_OK) {
				SelectPictureUtil.notifySystemScanOneFile(this, curCameraImage);
				addedTempImagelist.add(new ImageInFolder(curCameraImage.getAbsolutePath()));
				send();
			}
			break;
		case 4767:
			if (resultCode == 83921) {
				addedTempImagelist = data.getParcelableArrayListExtra("selected_image_list");
				send();
			}
			break;
		default:
			break;
		}
	}

}
