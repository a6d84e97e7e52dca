/*
 * Shows one weibo in full (author, text, attachments, forwarded weibo, audio and video) above a
 * tabbed section that lists its forwards, comments and likes. onCreate either takes a parcelled
 * Weibo from the intent and builds the screen at once, or fetches the weibo by id on a background
 * task and posts to mUIHandler, whose handleMessage runs the same initView, init and first
 * switchView sequence. initView must run before init, because init uses the tab and like views
 * that initView looks up. The scroll view reports scroll and bottom events, which toggle a pinned
 * copy of the tab bar and load more rows into whichever list switchView made current. Broadcasts,
 * activity results and like toggles edit the shared weibo object and the three list fields, then
 * rewrite the count labels.
 */
package cn.ixsario.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.widget.AudioPlayingImageView;
import cn.jalvodor.android.widget.BetterHorizontalScrollView;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.data.WeiboSqlHelper;
import cn.ixsario.model.AttachFile;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Comment;
import cn.ixsario.model.SharedSource;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.Weibo;
import cn.ixsario.model.WeiboVideo;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.find.ActivityDetailAct;
import cn.ixsario.ui.find.PolicyDetailAct;
import cn.ixsario.ui.find.RecruitmentDetailAct;
import cn.ixsario.ui.find.SupplyDemandDetailAct;
import cn.ixsario.ui.home.action.TranspondWeiboAdapter;
import cn.ixsario.ui.home.action.TranspondWeiboListView;
import cn.ixsario.ui.home.action.WeiboCommentAdapter;
import cn.ixsario.ui.home.action.WeiboCommentListView;
import cn.ixsario.ui.home.action.WeiboDetailScrollView;
import cn.ixsario.ui.home.action.WeiboDetailScrollView.OnScrollingListener;
import cn.ixsario.ui.home.action.WeiboDetailScrollView.onScrolledToBottomListener;
import cn.ixsario.ui.home.action.WeiboLikedUserAdapter;
import cn.ixsario.ui.home.action.WeiboLikedUserListView;
import cn.ixsario.ui.home.action.XXListView;
import cn.ixsario.ui.home.action.XXListView.onRefreshFailueListener;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.WeiboMoreOperationUtil;
import cn.ixsario.util.WeiboMoreOperationUtil.onWeiboChangedListener;
import cn.ixsario.util.audio.ZYAudio;
import cn.ixsario.util.audio.ZYAudioPlayer;
import cn.ixsario.util.audio.ZYAudioPlayer.OnAudioStatusChangeListener;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.WebAct;
import cn.ixsario.util.ui.WeiboContentUtil;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.util.ui.video.ShowVideoAct;
import cn.ixsario.util.ui.video.Video;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, scrolling and scrolled-to-bottom listener, so onClick dispatches
 * every registered view by id and the scroll view calls back into onScrolling and
 * onScrolledToBottom.
 */
public class WeiboDetailAct extends BaseReceiverAct implements OnClickListener, OnScrollingListener,
		onScrolledToBottomListener {
	private WeiboDetailScrollView scrollView;
	// 转发tab后跟着的加载更多
	private TranspondWeiboListView lvTranspond;
	// 评论tab后跟着的加载更多
	private WeiboCommentListView lvComment;
	// 点赞tab后跟着的加载更多
	private WeiboLikedUserListView lvLike;
	/**
	 * Screen Y of the scroll view's top edge, captured once after the first layout. When the
	 * in-content tab row reaches or passes this Y, onScrolling shows the sticky copy.
	 */
	private int stickyTabHeaderIndex;
	/**
	 * Tab row inside the scrolling content. llSticky holds a second row with the same ids, and
	 * every selection change and label update is applied to both copies.
	 */
	private LinearLayout llTabContainer;
	private TextView tvTranspondTabInSticky;
	private TextView tvCommentTabInSticky;
	private TextView tvLikeTabInSticky;
	private LinearLayout llTranspondContent;
	private LinearLayout llCommentContent;
	private LinearLayout llLikeContent;
	private LinearLayout llSticky;
	/**
	 * The three adapters wrap the list fields below. onFeedback and onActivityResult change those
	 * lists directly and then call notifyDataSetChanged.
	 */
	private TranspondWeiboAdapter transpondAdapter;
	private WeiboCommentAdapter commentAdapter;
	private WeiboLikedUserAdapter likeAdapter;
	// 当前选中TAB的id和view对象
	private int curSelectedTabViewId;
	/**
	 * The fields from here to curAdapter are replaced as one group by switchView and always
	 * describe the same tab. A curSelectedTabViewId of 0 means no tab has been chosen yet.
	 */
	private TextView curSelectedTabView;
	private TextView curSelectedTabViewInSticky;
	private LinearLayout curDisplayedContentView;
	private XXListView curDisplayedListView;
	private BaseAdapter curAdapter;
	private TextView tvTranspondTab;
	private TextView tvCommentTab;
	private TextView tvLikeTab;
	/**
	 * Like action button. Its selected state mirrors weibo.hasLike() and is flipped by
	 * changeLikeStatus.
	 */
	private TextView tvActionLike;
	/**
	 * The weibo on screen. It is set from the intent or from the fetch, and onFeedback replaces it
	 * when a broadcast carries an equal weibo.
	 */
	private Weibo weibo;
	/**
	 * Reused buffer for getLocationOnScreen so scroll callbacks allocate nothing.
	 */
	private int[] tabLocation = new int[2];
	/**
	 * Backing lists for the three adapters. Inserting at index 0 puts newly created forwards and
	 * comments at the top.
	 */
	private List<BaseModel> transpondWeiboList = new ArrayList<BaseModel>();
	private List<BaseModel> commentList = new ArrayList<BaseModel>();
	private List<BaseModel> likeUserList = new ArrayList<BaseModel>();
	/**
	 * Holds only the most recent like or unlike request.
	 */
	private BizDataAsyncTask<Void> likeTask;
	/**
	 * -1 unless the intent supplies group_id. It is passed to the more-operations dialog.
	 */
	private int groupId=-1;
	/**
	 * Created only on the weibo_id path, so it stays null when a parcelled weibo was passed.
	 */
	private Handler mUIHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_detail_fragment);
		// There are two entry modes. A "weibo" extra builds the screen synchronously. A "weibo_id"
		// extra shows the waiting view while the weibo is fetched. With neither extra, only the
		// bare layout is shown.
		Intent i = getIntent();
		if(i.hasExtra("weibo")){
			weibo = i.getParcelableExtra("weibo");
			groupId = i.getIntExtra("group_id", -1);
			initView();
			init();
			findViewById(R.id.btn_back).setOnClickListener(this);
			findViewById(R.id.btn_more).setOnClickListener(this);
			// Posting defers this until after the first layout pass, so getLocationOnScreen
			// returns real coordinates. The Y it records becomes the sticky threshold, and then
			// the comment tab is selected, which attaches its adapter and loads its first page.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					int[] l = new int[2];
					scrollView.getLocationOnScreen(l);
					stickyTabHeaderIndex = l[1];
					switchView(R.id.tv_comment_tab);
				}
			});
		}else if(i.hasExtra("weibo_id")){
			// The handler must exist before doGetWeibo runs, because the task checks mUIHandler
			// and finishes the activity when it is null.
			initHandler();
			waitingView = (WaitingView)findViewById(WaitingView.WAITING_VIEW_ID);
			waitingView.show();
			doGetWeibo(i.getStringExtra("weibo_id"));
		}
	}

	/**
	 * Created on the main thread in onCreate, so handleMessage runs where view work is allowed.
	 * Any message triggers the build, and the message contents are ignored. groupId is reset to -1
	 * because this path receives no group.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mUIHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				waitingView.hide();
				groupId = -1;
				initView();
				init();
				findViewById(R.id.btn_back).setOnClickListener(WeiboDetailAct.this);
				findViewById(R.id.btn_more).setOnClickListener(WeiboDetailAct.this);
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						int[] l = new int[2];
						scrollView.getLocationOnScreen(l);
						stickyTabHeaderIndex = l[1];
						switchView(R.id.tv_comment_tab);
					}
				});
			}
		};
	}
	/**
	 * Fetches the weibo on a background task. weibo_id must be a decimal integer string, because
	 * Integer.parseInt throws otherwise.
	 */
	private void doGetWeibo(final String weibo_id) {
		new BizDataAsyncTask<Void>(){

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				// The Gson element is turned back into text and reparsed as an org.json
				// JSONObject, because the Weibo constructor takes that type.
				JsonElement tempJE = WeiboBiz.getWeibo(Integer.parseInt(weibo_id));
				JSONObject weiboJO;
				try {
					weiboJO = new JSONObject(tempJE.toString());
					weibo= new Weibo(weiboJO);
				} catch (JSONException e) {
					e.printStackTrace();
					WeiboDetailAct.this.finish();
					return null;
				} 
				// The screen is built through the handler rather than here, because this method
				// runs off the main thread. handleMessage never reads the message's what value.
				if(weibo!=null&&mUIHandler!=null){
					mUIHandler.sendEmptyMessage(1778); 
				}else{
					WeiboDetailAct.this.finish();
				}
				return null;
			}

			// Left empty because all UI work for this task happens in mUIHandler.
			@Override
			protected void onExecuteSucceeded(Void result) {
			}}.execute();
		
	}
	/**
	 * Looks up every view and builds the adapters. waitingView is looked up here only when the
	 * weibo_id path has not already set it.
	 */
	private void initView() {
		if(waitingView==null){
			waitingView = (WaitingView)findViewById(WaitingView.WAITING_VIEW_ID);
		}
		llTabContainer = (LinearLayout) findViewById(R.id.ll_tab_container);
		scrollView = (WeiboDetailScrollView) findViewById(R.id.scroll_view);
		scrollView.setOnScrollingListener(this);
		scrollView.setOnScrolledToBottomListener(this);


		// Both tab rows reuse the same ids, so each lookup is scoped to its own container to get
		// the right copy.
		tvTranspondTab = (TextView) llTabContainer.findViewById(R.id.tv_transpond_tab);
		tvCommentTab = (TextView) llTabContainer.findViewById(R.id.tv_comment_tab);
		tvLikeTab = (TextView) llTabContainer.findViewById(R.id.tv_like_tab);
		llSticky = (LinearLayout) findViewById(R.id.ll_sticky);
		tvTranspondTabInSticky = (TextView) llSticky.findViewById(R.id.tv_transpond_tab);
		tvCommentTabInSticky = (TextView) llSticky.findViewById(R.id.tv_comment_tab);
		tvLikeTabInSticky = (TextView) llSticky.findViewById(R.id.tv_like_tab);
		llTranspondContent = (LinearLayout) findViewById(R.id.ll_transpond);
		llCommentContent = (LinearLayout) findViewById(R.id.ll_comment);
		llLikeContent = (LinearLayout) findViewById(R.id.ll_like);
		lvTranspond = (TranspondWeiboListView) findViewById(R.id.lv_transpond);
		lvTranspond.setWeibo(weibo);
		lvComment = (WeiboCommentListView) findViewById(R.id.lv_comment);
		lvComment.setWeibo(weibo);
		// A comment refresh failure with code "00022" marks the weibo deleted, broadcasts it on
		// the updated-one-weibo action and closes the screen. Any other failure code is ignored
		// here.
		lvComment.setRefreshFailueListener(new onRefreshFailueListener() {
			@Override
			public void onRefreshFailue(BizFailure failure) {
				if("00022".equals(failure.getCode())){
					weibo.setDel(true);
					Intent intent = new Intent("ixsario.action.updated.one.weibo");
					intent.putExtra("model", weibo);
					sendBroadcast(intent);
					finishWithAnim();
				}
			}
		});
		lvLike = (WeiboLikedUserListView) findViewById(R.id.lv_like);
		lvLike.setWeibo(weibo);
		tvActionLike = (TextView) findViewById(R.id.tv_action_like);

		// The adapters are created but not attached. switchView attaches each one the first time
		// its tab is chosen.
		transpondAdapter = new TranspondWeiboAdapter(transpondWeiboList, this);
		transpondAdapter.setWeibo(weibo);
		commentAdapter = new WeiboCommentAdapter(commentList, this);
		commentAdapter.setWeibo(weibo);
		likeAdapter = new WeiboLikedUserAdapter(likeUserList, this);
		likeAdapter.setWeibo(weibo);
	}

	/**
	 * Fills the header, content, attachment blocks and action counts from weibo, and registers
	 * this activity on the action buttons and both tab rows.
	 */
	private void init() {
		ImageView ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
		ImageHolder.setAvatar(ivAvatar, weibo.getUserface());
		ivAvatar.setOnClickListener(this);
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(weibo.getUsername());

		TextView tvTimeAndFrom = (TextView) findViewById(R.id.tv_time_and_frome);
		// Formats as the converted timestamp, two spaces, then the source string.
		tvTimeAndFrom.setText(DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + weibo.getFromString());

		TextView tvWeiboContent = (TextView) findViewById(R.id.tv_weibo_content);
		WeiboContentUtil.setWeiboDetailContent(this, weibo, tvWeiboContent, false);
		// The text is read back after setWeiboDetailContent has formatted it, so a long press
		// copies the displayed plain text.
		final String content= tvWeiboContent.getText().toString();
		if(content!=null){
			tvWeiboContent.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					WeiboMoreOperationUtil.copyDialog(WeiboDetailAct.this, content);
					// Returning false leaves the long click unconsumed.
					return false;
				}
			});
		}
		LinearLayout llVideo = (LinearLayout) findViewById(R.id.ll_video);
		LinearLayout llVideoMp4 = (LinearLayout) findViewById(R.id.ll_videoMp4);
		final Button btnShowDetail = (Button) findViewById(R.id.btn_show_detail);
		final SharedSource ss = weibo.getSharedSource();
		// The show-detail button is hidden only for a common weibo with no shared source.
		// Otherwise it opens the Sina URL in WebAct when one is set. If not, it opens the shared
		// source's id and type, or the weibo's own relevancy and type, through showDetail.
		if(weibo.isCommonWeibo()&&ss==null){
			btnShowDetail.setVisibility(View.GONE);
		}else{
			btnShowDetail.setVisibility(View.VISIBLE);
			if (weibo.getSinaWeiboUrl() != null) {
				btnShowDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(WeiboDetailAct.this, WebAct.class);
						i.putExtra("url", weibo.getSinaWeiboUrl());
						ActivityUtil.startActivity(WeiboDetailAct.this, i);
					}
				});
			} else {
				btnShowDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(ss!=null){
							showDetail(ss.getSourceId(), ss.getSourceType());
						}else{
							showDetail(weibo.getRevelancy(), weibo.getRelType());
						}
					}
				});
			}
		}
		BetterHorizontalScrollView hsAttachPicModule = (BetterHorizontalScrollView) findViewById(R.id.hs_attach_pic_module);
		// Pictures and files are shown here only when this weibo is not a forward and its
		// forwarded original was not deleted. A forward's attachments are drawn inside the
		// forwarded block by setTranspondWeibo.
		if (weibo.getTranspond() == null && !weibo.isTransWbHasDel() && weibo.getAttachPics().size() > 0) {
			hsAttachPicModule.setVisibility(View.VISIBLE);
			setAttachPicView(hsAttachPicModule, weibo.getAttachPics());
		} else {
			hsAttachPicModule.setVisibility(View.GONE);
		}
		LinearLayout llAttachFileModule = (LinearLayout) findViewById(R.id.ll_attach_file_module);
		if (weibo.getTranspond() == null && !weibo.isTransWbHasDel() && weibo.getAttacheFiles().size() > 0) {
			llAttachFileModule.setVisibility(View.VISIBLE);
			setAttachFileView(llAttachFileModule, weibo.getAttacheFiles());
		} else {
			llAttachFileModule.setVisibility(View.GONE);
		}
		LinearLayout llTranspondWeiboModule = (LinearLayout) findViewById(R.id.ll_trans_weibo_module);
		if (weibo.getTranspond() != null) {
			llTranspondWeiboModule.setVisibility(View.VISIBLE);
			setTranspondWeibo(weibo.getTranspond(), llTranspondWeiboModule);
		} else {
			llTranspondWeiboModule.setVisibility(View.GONE);
		}
		// The deleted-original prompt appears exactly when isTransWbHasDel is true.
		TextView tvTransWbDelPromptView = (TextView) findViewById(R.id.tv_trans_wb_has_deleted_prompt);
		if (weibo.isTransWbHasDel()) {
			tvTransWbDelPromptView.setVisibility(View.VISIBLE);
		} else {
			tvTransWbDelPromptView.setVisibility(View.GONE);
		}
		TextView tvActionTranspond = (TextView) findViewById(R.id.tv_action_transpond);
		tvActionTranspond.setOnClickListener(this);
		TextView tvActionComment = (TextView) findViewById(R.id.tv_action_comment);
		tvActionComment.setOnClickListener(this);
		tvActionLike.setOnClickListener(this);
		tvActionLike.setSelected(weibo.hasLike());
		// Writes the tab labels. This depends on initView having found both tab rows.
		updateWeiboActionCountViews();
		// Both copies of each tab share an id, so onClick sends either copy to the same switchView
		// case.
		tvTranspondTab.setOnClickListener(this);
		tvTranspondTabInSticky.setOnClickListener(this);
		tvCommentTab.setOnClickListener(this);
		tvCommentTabInSticky.setOnClickListener(this);
		tvLikeTab.setOnClickListener(this);
		tvLikeTabInSticky.setOnClickListener(this);
		// WeiboVideo entries are drawn as audio play icons, and Video entries below as icons that
		// open a player.
		ArrayList<WeiboVideo> videos = weibo.getVideos();
		if (videos != null && videos.size() > 0) {
			llVideo.setVisibility(View.VISIBLE);
			setAttachVideoView(llVideo, videos);
		} else {
			llVideo.setVisibility(View.GONE);
		}
		ArrayList<Video> videoMp4s =weibo.getVideoMp4s();
		if (videoMp4s!= null && videoMp4s.size() > 0) {
			llVideoMp4.setVisibility(View.VISIBLE);
			setAttachVideoMp4View(llVideoMp4, videoMp4s);
		} else {
			llVideoMp4.setVisibility(View.GONE);
		}
	}
	/**
	 * Clears the container and adds one fixed icon per Video. A tap opens ShowVideoAct with the
	 * server upload base URL followed by the video's path, for example SERVER_STORAGE_UPLOAD_URL +
	 * "x/y.mp4".
	 */
	private void setAttachVideoMp4View(final LinearLayout videoModule, ArrayList<Video> videos) {
		videoModule.removeAllViews();
		for (int i = 0; i < videos.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);
			final Video video = videos.get(i);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WeiboDetailAct.this,ShowVideoAct.class);
					intent.putExtra("url",AppConfig.SERVER_STORAGE_UPLOAD_URL + video.getPath());
					startActivity(intent);
				}
			});
			imageView.setImageResource(R.drawable.msg_group2_icon_notification);
			// Padding is 10 on the left, top and bottom and 0 on the right, so icons in a row are
			// spaced by their left padding.
			imageView.setPadding(10, 10, 0, 10);
			videoModule.addView(imageView);
		}
	}

	/**
	 * Each WeiboVideo becomes an AudioPlayingWeiboImageView. The view carries a ZYAudio, built
	 * from the entry's name and server URL, in its tag under R.string.about. The shared
	 * onAudioClicklistener reads that tag back, so the tag key must match there.
	 */
	private void setAttachVideoView(final LinearLayout videoModule, ArrayList<WeiboVideo> videos) {
		videoModule.removeAllViews();
		for (int i = 0; i < videos.size(); i++) {
			AudioPlayingWeiboImageView imageView = new AudioPlayingWeiboImageView(this, null);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.init(AudioPlayingImageView.LTR);
			final WeiboVideo video = videos.get(i);
			final ZYAudio audio = new ZYAudio();
			audio.setFileName(video.getmName());
			audio.setAudioUrl(AppConfig.SERVER_STORAGE_UPLOAD_URL + video.getmUrl());
			audio.setStatus(ZYAudio.AudioStatus.PLAYING);
			imageView.setTag(R.string.about, audio);
			imageView.setOnClickListener(onAudioClicklistener);
			imageView.setPadding(10, 10, 0, 10);
			videoModule.addView(imageView);

		}
	}

	/**
	 * Passes the tapped view's ZYAudio to the ZYAudioPlayer singleton. The status callback shows
	 * the view's playing animation on PLAYING and hides it on IDLE; any other status leaves the
	 * view unchanged.
	 */
	private OnClickListener onAudioClicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final ZYAudio audio = (ZYAudio) v.getTag(R.string.about);
			final AudioPlayingWeiboImageView ivPlaying = (AudioPlayingWeiboImageView) v;
			ZYAudioPlayer.getInstance().manageAudio(audio, new OnAudioStatusChangeListener() {
				@Override
				public void onAudioStatusChange(ZYAudio audio) {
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
	 * Selects a tab. clickedViewId must be one of the three tab ids. Clicking the tab that is
	 * already selected changes no state; if the sticky bar is showing, it brings the real tab row
	 * back into view via requestChildFocus, then reloads the first page. Otherwise the old tab
	 * pair is deselected, its content hidden, and the new group of cur fields chosen.
	 */
	private void switchView(int clickedViewId) {
		// On the first call the id is still 0, so there is no previous tab to clear.
		if (curSelectedTabViewId != 0) {
			if (curSelectedTabViewId == clickedViewId) {
				// 如果当前选中的就是被指点击的
				if (llSticky.getVisibility() == View.VISIBLE) {
					scrollView.requestChildFocus(scrollView.getChildAt(0), llTabContainer);
				}
				curDisplayedListView.refreshNew();
				return;
			} else {
				curSelectedTabView.setSelected(false);
				curSelectedTabViewInSticky.setSelected(false);
				curDisplayedContentView.setVisibility(View.GONE);
			}
		}

		curSelectedTabViewId = clickedViewId;
		switch (curSelectedTabViewId) {
		case R.id.tv_transpond_tab:
			curSelectedTabView = tvTranspondTab;
			curSelectedTabViewInSticky = tvTranspondTabInSticky;
			curDisplayedContentView = llTranspondContent;
			curDisplayedListView = lvTranspond;
			curAdapter = transpondAdapter;
			break;
		case R.id.tv_comment_tab:
			curSelectedTabView = tvCommentTab;
			curSelectedTabViewInSticky = tvCommentTabInSticky;
			curDisplayedContentView = llCommentContent;
			curDisplayedListView = lvComment;
			curAdapter = commentAdapter;
			break;
		case R.id.tv_like_tab:
			curSelectedTabView = tvLikeTab;
			curSelectedTabViewInSticky = tvLikeTabInSticky;
			curDisplayedContentView = llLikeContent;
			curDisplayedListView = lvLike;
			curAdapter = likeAdapter;
			break;
		}

		curSelectedTabView.setSelected(true);
		curSelectedTabViewInSticky.setSelected(true);
		curDisplayedContentView.setVisibility(View.VISIBLE);
		// Each list gets its adapter once, on its first selection, and keeps it for later
		// switches.
		if (curDisplayedListView.getAdapter() == null) {
			curDisplayedListView.setAdapter(curAdapter);
		}
		// Every switch, including the first, reloads the list from its first page.
		curDisplayedListView.refreshNew();
	}

	/**
	 * Reacts to app broadcasts. An updated weibo replaces the field only when it equals the shown
	 * one. Add, update and remove results change the forward and comment lists, but only for the
	 * weibo whose id matches operated_weibo_id.
	 */
	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		String action = intent.getAction();
		if (action.equals("ixsario.action.updated.one.weibo")) {
			Weibo tempWeibo = (Weibo) intent.getParcelableExtra("model");
			// Swapping in the broadcast object keeps later count edits and the result returned in
			// onPreFinish on the newest data.
			if (weibo != null && weibo.equals(tempWeibo)) {
				weibo = tempWeibo;
				// tvTranspondTab is null until initView has run, which on the weibo_id path
				// happens only after the fetch.
				if (tvTranspondTab != null) {
					updateWeiboActionCountViews();
				}
			}
		} else if (action.equals("ixsario.action.add.ctresult")) {
			int weiboId = intent.getIntExtra("operated_weibo_id", -1);
			// transpondAdapter is non-null only after initView, which needs weibo set. Checking it
			// first keeps weibo from being dereferenced too early, and it also ensures
			// commentAdapter exists, since both are created together.
			if (transpondAdapter != null && weibo.getWeiboId() == weiboId) {

				Weibo transWeibo = (Weibo) intent.getParcelableExtra("weibo");
				Comment comment = (Comment) intent.getParcelableExtra("comment");
				if (transWeibo != null) {
					transpondWeiboList.add(0, transWeibo);
					transpondAdapter.notifyDataSetChanged();
				}
				if (comment != null) {
					commentList.add(0, comment);
					commentAdapter.notifyDataSetChanged();
				}
			}
		} else if (action.equals("ixsario.action.update.ctresult")) {
			int weiboId = intent.getIntExtra("operated_weibo_id", -1);
			if (transpondAdapter != null && weibo.getWeiboId() == weiboId) {

				Weibo transWeibo = (Weibo) intent.getParcelableExtra("weibo");
				Comment comment = (Comment) intent.getParcelableExtra("comment");
				if (transWeibo != null) {
					// indexOf and set rely on the models' equals, so an edited item replaces its
					// old copy in place. Items not in the list are ignored.
					int index = transpondWeiboList.indexOf(transWeibo);
					if (index != -1) {
						transpondWeiboList.set(index, transWeibo);
						transpondAdapter.notifyDataSetChanged();
					}
				}
				if (comment != null) {
					int index = commentList.indexOf(comment);
					if (index != -1) {
						commentList.set(index, comment);
						commentAdapter.notifyDataSetChanged();
					}
				}
			}
		} else if (action.equals("ixsario.action.remove.ctresult")) {
			int weiboId = intent.getIntExtra("operated_weibo_id", -1);
			if (transpondAdapter != null && weibo.getWeiboId() == weiboId) {
				Weibo transWeibo = (Weibo) intent.getParcelableExtra("weibo");
				Comment comment = (Comment) intent.getParcelableExtra("comment");
				if (transWeibo != null) {
					// Removal also goes by equals. The adapter is notified even when nothing was
					// removed.
					transpondWeiboList.remove(transWeibo);
					transpondAdapter.notifyDataSetChanged();
				}
				if (comment != null) {
					commentList.remove(comment);
					commentAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens CreateWeiboAct with action code 52 and request code 11. onActivityResult's case 11
		// accepts only result code 31.
		case R.id.tv_action_comment:
			Intent intentComment = new Intent(WeiboDetailAct.this, CreateWeiboAct.class);
			intentComment.putExtra(AppConfig.ActionCode.ACTION_KEY, 52);
			intentComment.putExtra("data", weibo);
			ActivityUtil.startActivityForResult(WeiboDetailAct.this, intentComment, 11);
			break;
		case R.id.iv_avatar:
			// 头像
			CommonOperation.showUserInfo(weibo.getUid(), weibo.getUsername(), this);
			break;
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_more:
			// The dialog callback acts only on deletion. It flags the shown weibo deleted, so
			// onPreFinish returns it with that flag, and then closes the screen.
			onWeiboChangedListener listener = new onWeiboChangedListener(){

				@Override
				public void onWeiboChanged(Weibo weibo) {
					if(weibo.isDel()){
						WeiboDetailAct.this.weibo.setDel(true);
						finishWithAnim();
					}
				}
				
			};
			WeiboMoreOperationUtil.showMoreOperationDialog(this, getWaitingView(), weibo,listener,groupId);
			break;
		// Both the in-content and the sticky copy of each tab reach here, because they share ids.
		case R.id.tv_transpond_tab:
		case R.id.tv_comment_tab:
		case R.id.tv_like_tab:
			switchView(v.getId());
			break;
		// Forward uses action code 51 and request code 10, and is matched in onActivityResult by
		// result code 30.
		case R.id.tv_action_transpond:
			Intent intentTranspond = new Intent(WeiboDetailAct.this, CreateWeiboAct.class);
			intentTranspond.putExtra(AppConfig.ActionCode.ACTION_KEY, 51);
			intentTranspond.putExtra("data", weibo);
			ActivityUtil.startActivityForResult(WeiboDetailAct.this, intentTranspond, 10);
			break;
		case R.id.tv_action_like:
			changeLikeStatus();
			break;
		}
	}

	/**
	 * Opens a detail screen with the related id under "id", chosen by relType: 12 activity, 9
	 * recruitment, 13 policy, 10 supply and 11 demand. Supply and demand both open
	 * SupplyDemandDetailAct and differ only in the "from" value. Any other relType opens nothing.
	 */
	private void showDetail(int relevancy, int relType) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("id", relevancy);
		switch (relType) {
		case 12:
			intent.setClass(this, ActivityDetailAct.class);
			intent.putExtras(bundle);
			ActivityUtil.startActivity(this, intent);
			break;
		case 9:
			intent.setClass(this, RecruitmentDetailAct.class);
			intent.putExtras(bundle);
			ActivityUtil.startActivity(this, intent);
			break;
		case 13:
			intent.setClass(this, PolicyDetailAct.class);
			intent.putExtras(bundle);
			ActivityUtil.startActivity(this, intent);
			break;
		case 10:
			intent.setClass(this, SupplyDemandDetailAct.class);
			bundle.putInt("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal());
			intent.putExtras(bundle);
			ActivityUtil.startActivity(this, intent);
			break;
		case 11:
			intent.setClass(this, SupplyDemandDetailAct.class);
			bundle.putInt("from", SupplyDemand.SupplyDemandType.DEMAND.getVal());
			intent.putExtras(bundle);
			ActivityUtil.startActivity(this, intent);
			break;
		}

	}

	/**
	 * Rebuilds the thumbnail row. The first image has no margin and each later one has a 10-pixel
	 * left margin. Each image's tag is its position, so tapping the third thumbnail opens ImageAct
	 * with index 2 and the whole pics list.
	 */
	private void setAttachPicView(final View attachPicModule, final ArrayList<AttachPic> pics) {
		LinearLayout llImageContainer = (LinearLayout) attachPicModule.findViewById(R.id.ll_attach_pic_cotainer);
		llImageContainer.removeAllViews();
		final LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageLp.setMargins(10, 0, 0, 0);
		final LinearLayout.LayoutParams firstImageLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		firstImageLp.setMargins(0, 0, 0, 0);
		for (int i = 0; i < pics.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setFocusable(false);
			imageView.setTag(Integer.valueOf(i));
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(WeiboDetailAct.this, ImageAct.class);
					i.putExtra("index", (Integer) v.getTag());
					i.putParcelableArrayListExtra("pics", pics);
					ActivityUtil.startActivity(WeiboDetailAct.this, i);
				}
			});
			// A placeholder shows until setThumbImage loads the thumbnail from its URL.
			imageView.setImageResource(R.drawable.default_attach_image);
			if (i == 0) {
				llImageContainer.addView(imageView, firstImageLp);
			} else {
				llImageContainer.addView(imageView, imageLp);
			}
			ImageHolder.setThumbImage(imageView, pics.get(i).getThumbUrl());
		}
	}

	/**
	 * Appends one inflated item per file without clearing the container first. A tap downloads
	 * through NetworkFileUtil, with the variant chosen by whether the shown weibo's company id is
	 * 1.
	 */
	private void setAttachFileView(LinearLayout llAttachFileModule, List<AttachFile> fileList) {
		for (final AttachFile attachFile : fileList) {
			TextView tvAttachFileItem = (TextView) View.inflate(this, R.layout.attach_file_item, null);
			tvAttachFileItem.setText(attachFile.getName());
			tvAttachFileItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (weibo.getCompanyId() == 1) {
						NetworkFileUtil.download(false, WeiboDetailAct.this, attachFile);
					} else {
						NetworkFileUtil.download(WeiboDetailAct.this, attachFile);
					}
				}
			});
			llAttachFileModule.addView(tvAttachFileItem);
		}
	}

	/**
	 * Fills the forwarded-weibo block. Taps on the text, pictures or the block open a new
	 * WeiboDetailAct for the forwarded weibo, unless MyClickableSpan.isWordClicked reports that a
	 * link span inside the text took the tap. The show-detail button follows the same rules as in
	 * init, but reads the forwarded weibo.
	 */
	private void setTranspondWeibo(final Weibo transWeibo, LinearLayout llTransWeibo) {
		OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (WeiboContentUtil.MyClickableSpan.isWordClicked == false){
					Intent i = new Intent(WeiboDetailAct.this, WeiboDetailAct.class);
					i.putExtra("weibo", transWeibo);
					ActivityUtil.startActivity(WeiboDetailAct.this, i);
				}
			}
		};
		TextView tvContent = (TextView) llTransWeibo.findViewById(R.id.tv_trans_weibo_content);
		BetterHorizontalScrollView hsPics = (BetterHorizontalScrollView) llTransWeibo
				.findViewById(R.id.hs_trans_attach_pic_module);
		// The file module and show-detail button are looked up on the whole activity, not inside
		// llTransWeibo.
		LinearLayout llTransAttachFileModule = (LinearLayout) findViewById(R.id.ll_trans_attach_file_module);
		tvContent.setText(transWeibo.getContent());
		// The raw content is set first, then replaced by setWeiboDetailContent, whose true flag
		// marks forwarded content.
		WeiboContentUtil.setWeiboDetailContent(this, transWeibo, tvContent, true);
		tvContent.setOnClickListener(l);
		Button btnShowDetail = (Button) findViewById(R.id.btn_trans_show_detail);
		final SharedSource ss = transWeibo.getSharedSource();
		if(transWeibo.isCommonWeibo()&&ss==null){
			btnShowDetail.setVisibility(View.GONE);
		}else{
			btnShowDetail.setVisibility(View.VISIBLE);
			if (transWeibo.getSinaWeiboUrl() != null) {
				btnShowDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(WeiboDetailAct.this, WebAct.class);
						i.putExtra("url", transWeibo.getSinaWeiboUrl());
						ActivityUtil.startActivity(WeiboDetailAct.this, i);
					}
				});
			} else {
				btnShowDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(ss!=null){
							showDetail(ss.getSourceId(), ss.getSourceType());
						}else{
							showDetail(transWeibo.getRevelancy(), transWeibo.getRelType());
						}
					}
				});
			}
		}
		if (transWeibo.getAttachPics().size() > 0) {
			hsPics.setVisibility(View.VISIBLE);
			setAttachPicView(hsPics, transWeibo.getAttachPics());
			hsPics.setOnClickListener(l);
		} else {
			hsPics.setVisibility(View.GONE);
		}
		if (transWeibo.getAttacheFiles().size() > 0) {
			llTransAttachFileModule.setVisibility(View.VISIBLE);
			setAttachFileView(llTransAttachFileModule, transWeibo.getAttacheFiles());
		} else {
			llTransAttachFileModule.setVisibility(View.GONE);
		}
		llTransWeibo.setOnClickListener(l);
	}

	private void changeLikeStatus() {
		// The previous like state is captured before flipping, so the request matches the user's
		// action. For example, liked with 5 likes becomes unliked with 4 shown, stored locally,
		// and then unlikeWeibo is sent.
		final boolean tag = weibo.hasLike();
		if (weibo.hasLike()) {
			weibo.setHasLike(false);
			weibo.setLikes(weibo.getLikes() - 1);
		} else {
			weibo.setHasLike(true);
			weibo.setLikes(weibo.getLikes() + 1);
		}
		// The local database copy is updated before the server call, so the change shows
		// immediately.
		WeiboSqlHelper.getInstance(this).updateOneWeibo(weibo);
		tvActionLike.setSelected(weibo.hasLike());
		// The button reads the like_with_space string followed by the count in parentheses, for
		// example "(4)".
		tvActionLike.setText(getString(R.string.like_with_space) + "(" + weibo.getLikes() + ")");
		updateWeiboActionCountViews();

		likeTask = new BizDataAsyncTask<Void>() {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				if (tag) {
					WeiboBiz.unlikeWeibo(weibo.getWeiboId());
				} else {
					WeiboBiz.likeWeibo(weibo.getWeiboId());
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// After the server accepts, only the like list is reloaded, and only when the like
				// tab is showing.
				if (curSelectedTabViewId == R.id.tv_like_tab) {
					// 点赞的哪里刷新
					lvLike.refreshNew();
				}
			}
		};
		likeTask.execute();
	}

	/**
	 * For a forward (request 10, result 30) or a comment (request 11, result 31), copies the
	 * returned weibo's forward and comment counts onto the shown weibo and saves it. The comment
	 * path also puts the returned comment at the top of the comment list. Other codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 10: // 如果是转发那么返回
			if (resultCode == 30) {
				Weibo changedWeibo = (Weibo) data.getParcelableExtra("weibo");

				weibo.setTranspondCount(changedWeibo.getTranspondCount());
				weibo.setComment(changedWeibo.getComment());

				WeiboSqlHelper.getInstance(this).updateOneWeibo(weibo);
				updateWeiboActionCountViews();
			}
			break;
		case 11: // 如果是评论，那么返回
			if (resultCode == 31) {
				Weibo changedWeibo = (Weibo) data.getParcelableExtra("weibo");

				weibo.setTranspondCount(changedWeibo.getTranspondCount());
				weibo.setComment(changedWeibo.getComment());

				WeiboSqlHelper.getInstance(this).updateOneWeibo(weibo);
				
				Comment comment = (Comment) data.getParcelableExtra("comment");
				commentList.add(0, comment);
				commentAdapter.notifyDataSetChanged();
				
				updateWeiboActionCountViews();
			}
			break;
		}
	}
	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		// Returns the current weibo, with changed counts, like state or deletion flag, to the
		// caller as RESULT_OK. When no weibo was loaded, no result is set.
		if(weibo!=null){
			Intent i = new Intent();
			i.putExtra("weibo", weibo);
			setResult(RESULT_OK, i);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Writes each count as the number, a space and the label string into both tab copies. For
	 * example, 7 comments gives "7 " followed by the comment string.
	 */
	private void updateWeiboActionCountViews() {
		String transpondTabStr = weibo.getTranspondCount() + " " + getString(R.string.foward);
		tvTranspondTab.setText(transpondTabStr);
		tvTranspondTabInSticky.setText(transpondTabStr);

		String commentTabStr = weibo.getComment() + " " + getString(R.string.comment);
		tvCommentTab.setText(commentTabStr);
		tvCommentTabInSticky.setText(commentTabStr);

		String likeTabStr = weibo.getLikes() + " " + getString(R.string.like);
		tvLikeTab.setText(likeTabStr);
		tvLikeTabInSticky.setText(likeTabStr);
	}

	/**
	 * The scroll offsets are unused; only the tab row's current screen Y matters. With a threshold
	 * of 200, a row at Y 150 shows the sticky bar and a row at Y 260 hides it.
	 */
	@Override
	public void onScrolling(int newh, int newv, int oldh, int oldv) {
		// 第一：tab的Y值小于屏幕的Y值那么就显示sticky
		llTabContainer.getLocationOnScreen(tabLocation);

		if (tabLocation[1] <= stickyTabHeaderIndex) {
			llSticky.setVisibility(View.VISIBLE);
		} else {
			llSticky.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the current list to load its next page. curDisplayedListView is null until the first
	 * switchView. Exceptions are printed and swallowed, so scrolling continues.
	 */
	@Override
	public void onScrolledToBottom() {
		// 第二，滚动到底部判断是否需要加载更多
		try {
			if (curDisplayedListView != null) {
				curDisplayedListView.refreshFooter();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
