/*
 * Runs the app's main tabbed screen. A row of tab views swaps cached fragments in and out of one
 * container, while notification intents, broadcast feedback and a 30-second message-count poll
 * decide which tab shows and what the badges read. onCreate starts the poll thread first, then
 * builds the tabs and switches through three of them so the home and message fragments exist
 * before updateUI or the feedback fan-out reach them. It then checks for a new version, starts two
 * services, shows a once-a-day server prompt and syncs sign-in records. onDestroy stops the poll
 * thread, cancels the update tasks and closes the shared database.
 */
package cn.ixsario.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DeviceUtil;
import cn.jalvodor.android.utils.HttpUtil;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.SquareBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.api.biz.task.EasyLocalTask;
import cn.ixsario.api.web.SignInWeb;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.local.data.SignInCurrMonthSqlHelper;
import cn.ixsario.local.data.SignInSqlHelper;
import cn.ixsario.local.data.SqlHelper;
import cn.ixsario.local.data.UserSqlHelper;
import cn.ixsario.model.NewMessageCount;
import cn.ixsario.model.SignInModel;
import cn.ixsario.model.VersionDescription;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.service.BackgroundJobService;
import cn.ixsario.service.IMService;
import cn.ixsario.ui.care.CareFragment;
import cn.ixsario.ui.fragment.BaseFragment;
import cn.ixsario.ui.fragment.BaseTabFragment;
import cn.ixsario.ui.home.HomeFragment;
import cn.ixsario.ui.home.WeiboDetailAct;
import cn.ixsario.ui.message.MyMessageFragment;
import cn.ixsario.ui.my.AboutAct;
import cn.ixsario.ui.my.MyFragment;
import cn.ixsario.ui.my.MySettingAct;
import cn.ixsario.ui.my.SigninAct;
import cn.ixsario.ui.schoolletter.SchoolLetterFragment;
import cn.ixsario.util.NetworkFileUtil;
import cn.ixsario.util.ui.NewVersionHelper;
import cn.ixsario.util.ui.PromptOk;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainAct extends BaseReceiverFragmentAct {
	/**
	 * Tab whose view is drawn as selected; clicks compare its name resource ID with the clicked
	 * tab's to tell a re-tap from a switch.
	 */
	private TabItem curTabItem;
	/**
	 * Fragment currently shown in the container; back presses, activity results and re-tap
	 * refreshes all go to it.
	 */
	private BaseFragment curFragment;
	private HomeFragment homeFragment;
	private SchoolLetterFragment schoolLetterFragment;
	private MyFragment myFragment;
	private MyMessageFragment msgFragment;
	private CareFragment careFragment;

	/**
	 * Fragments keyed by their tab's name string resource ID, so each tab normally keeps one
	 * instance that is hidden and shown again rather than rebuilt.
	 */
	private Map<Integer, BaseFragment> tabFragmentCache = new LinkedHashMap<Integer, BaseFragment>();
	private List<TabItem> tabItemList;
	/**
	 * Badge views captured from the home and letter tabs in initTabView; updateUI writes the poll
	 * counts into them.
	 */
	private TextView tvNewWeiboCount;
	private TextView tvNewSchoolLetterCount;
	/**
	 * Index into tabItemList chosen from notification extras, with -1 meaning no tab was
	 * requested; it is a field so the Runnable posted in initNotification reads it when it runs.
	 */
	private int switchFragment = -1;

	private static final int TAB_FRAGMENT_CONTAINER_ID = R.id.ll_tab_fragment_container;

	private BizDataAsyncTask<VersionDescription> versionDetectTask;
	private BizDataAsyncTask<File> apkDownloadTask;

	/**
	 * Static, so it is shared by every instance of this activity; set true in onResume and false
	 * in onDestroy.
	 */
	public static boolean isAlive;
	long lastBackKeyDownTime = 0;

	/**
	 * Raw sign-in response body, written by SignIn's background step and parsed in its
	 * onPostExecute.
	 */
	private String mElement;
	/**
	 * Sign-in request command: 2 by default, which stores the whole returned list; SignIn changes
	 * it to 1 when the current-month check returns 2, and then only the first entry is stored.
	 */
	private int mCommand = 2;
	public DrawerLayout drawerLayout;
	public FrameLayout rightDrawer;
	/**
	 * Today's date as an eight-digit year-month-day string once checkPrompt passes its once-a-day
	 * gate; it is persisted only after the prompt dialog has been shown.
	 */
	private String promptDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.Logger.e("MainAct_CREATED", "MainAct_CREATED");
		setContentView(R.layout.main);
		// The poll thread must be created before init, because updateUI and onDestroy fetch it
		// through the argument-less getInstance.
		initPollThread();
		init();
		// Silent check: on startup only a newer version produces UI, and failures stay quiet.
		detectVersion(true);
		startService(new Intent(this, BackgroundJobService.class));
		startService(new Intent(this, IMService.class));
		checkPrompt();
		SignIn();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent it = new Intent(this, MySettingAct.class);
			ActivityUtil.startActivity(this, it);
			break;
		case R.id.action_checkupdate:
			// Check-update goes out as the same broadcast that onFeedback answers with a
			// non-silent detectVersion.
			sendBroadcast(new Intent("ixsario.action.detect.version"));
			break;
		case R.id.action_about:
			ActivityUtil.startActivity(this, new Intent(this, AboutAct.class));
			break;
		case R.id.action_exit:
			// Finishes only this activity; the services started in onCreate are not stopped here.
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		App.Logger.e("MainAct", "onNewIntent");
		// Handled before super, using the new intent's extras rather than getIntent().
		receiveNewIntent(intent);
		super.onNewIntent(intent);
	}

	private void receiveNewIntent(Intent intent) {
		if (intent != null) {
			// Defaults to tab 0, so an intent with none of the extras still switches to tab 0.
			switchFragment = 0;

			// The three checks run in order and the last match wins; with both home and message
			// extras the index ends at 4.
			if (intent != null
					&& intent.hasExtra("show_school_letter_fragment")) {
				if (schoolLetterFragment != null) {
					schoolLetterFragment.autoRefresh();
				}
				switchFragment = 0;
			}
			if (intent.hasExtra("show_home_fragment")) {
				if (homeFragment != null) {
					homeFragment.autoRefresh();
				}
				switchFragment = 1;
			}
			if (intent != null
					&& intent.hasExtra("show_msg_fragment")) {
				if (msgFragment != null) {
					msgFragment.autoRefresh();
				}
				switchFragment = 4;
			}
			Intent intenttemp = null;
			// A like or comment notification opens the post's detail screen and also refreshes
			// home if it exists.
			if (intent != null
					&& (intent.hasExtra("show_like_page") || intent
							.hasExtra("show_comment_page"))) {
				intenttemp = new Intent(this, WeiboDetailAct.class);
				intenttemp.putExtra("weibo_id",
						intent.getStringExtra("weibo_id"));
				if (homeFragment != null) {
					homeFragment.autoRefresh();
				}
			}
			// The detail screen takes precedence; when it opens, no tab switch happens.
			if (intenttemp != null) {
				startActivity(intenttemp);
			} else {
				switchTab(tabItemList.get(switchFragment));
			}
			// Called for every non-null intent once routing is done.
			IMService.reset();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isAlive = true;
		setVisible(true);
	}

	/**
	 * Left empty without calling super, so no saved view or fragment state is restored; init
	 * rebuilds the tabs instead.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {

	}

	/**
	 * Also empty without super, so the activity puts nothing into the saved-state bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	private void init() {
		AppLocalCache.loadAppExtend();
		initScreenSize();
		initTabView();
		// Switching through indexes 1 and 4 before 0 creates those fragments up front; 1 and 4 are
		// the indexes the intent handlers use for home and messages, and updateUI dereferences
		// homeFragment and msgFragment without null checks. Tab 0 is left visible.
		switchTab(tabItemList.get(1));
		switchTab(tabItemList.get(4));
		switchTab(tabItemList.get(0));
		// 初始化通知弹窗
		Intent intentTemp = getIntent();
		// Routes the launching intent only after all tabs and fragments are in place.
		initNotification(intentTemp);

	}

	private void initNotification(Intent intent) {
		if (intent != null) {
			// Unlike receiveNewIntent, the letter extra is checked last, so it wins over home and
			// message extras.
			switchFragment = -1;
			if (intent.hasExtra("show_home_fragment")) {
				switchFragment = 1;
			}
			if (intent != null
					&& intent.hasExtra("show_msg_fragment")) {
				switchFragment = 4;
			}
			if (intent != null
					&& intent.hasExtra("show_school_letter_fragment")) {
				switchFragment = 0;
			}
			Intent intenttemp = null;
			if (intent.hasExtra("show_like_page")
					|| intent.hasExtra("show_comment_page")) {
				intenttemp = new Intent(this, WeiboDetailAct.class);
				intenttemp.putExtra("weibo_id",
						intent.getStringExtra("weibo_id"));
			}
			// Posted to the main thread's queue, so the switch runs after onCreate returns,
			// overriding the tab 0 that init left showing; the detail screen opens only when no
			// tab was requested.
			if (switchFragment != -1) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						switchTab(tabItemList.get(switchFragment));
					}
				});
			} else if (intenttemp != null) {
				startActivity(intenttemp);
			}
		}
	}

	private void initScreenSize() {
		WindowManager wm = getWindow().getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Display.getSize exists from API 13; older devices use the deprecated width and height
		// getters.
		if (Build.VERSION.SDK_INT >= 13) {
			Point outSize = new Point();
			display.getSize(outSize);
			App.screenWidth = outSize.x;
			App.screenHeight = outSize.y;
		} else {
			App.screenWidth = display.getWidth();
			App.screenHeight = display.getHeight();
		}

	}

	private void initTabView() {
		// Each tab view must contain iv_tab_icon, tv_tab_name and tv_tab_new_count, or the casts
		// and setters below fail.
		tabItemList = TabItem.genTabItems();
		for (TabItem tabItem : tabItemList) {
			FrameLayout flTab = (FrameLayout) findViewById(tabItem
					.getTabViewID());
			ImageView ivTabIcon = (ImageView) flTab
					.findViewById(R.id.iv_tab_icon);
			TextView tvTabName = (TextView) flTab
					.findViewById(R.id.tv_tab_name);
			TextView tvTabNewCount = (TextView) flTab
					.findViewById(R.id.tv_tab_new_count);
			ivTabIcon.setImageResource(tabItem.getTabIconID());
			tvTabName.setText(tabItem.getTabNameID());
			// The tag carries the TabItem, so the click listener reads it from the clicked view
			// instead of capturing the loop variable.
			flTab.setTag(tabItem);
			flTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TabItem tabItem = (TabItem) v.getTag();
					// A tap on the tab already showing refreshes its fragment instead of
					// switching; curFragment must then be a BaseTabFragment.
					if (curTabItem.getTabNameID() != tabItem.getTabNameID()) {
						switchTab(tabItem);
					}// 刷新tab 如首页
					else {
						((BaseTabFragment) curFragment).autoRefresh();
					}

				}
			});
			// Only the home and letter tabs get badge references; other tabs' count views are left
			// untouched here.
			if (tabItem.getTabNameID() == R.string.tab_home) {
				tvNewWeiboCount = tvTabNewCount;
			}
			if (tabItem.getTabNameID() == R.string.tab_letter) {
				tvNewSchoolLetterCount = tvTabNewCount;
			}
		}
	}

	private void setCurTabViewToNormalStatus() {
		// Null only before the first switch, when no tab has been drawn as selected yet.
		if (curTabItem != null) {
			View tabView = findViewById(curTabItem.getTabViewID());
			ImageView ivTabIcon = (ImageView) tabView
					.findViewById(R.id.iv_tab_icon);
			TextView tvTabName = (TextView) tabView
					.findViewById(R.id.tv_tab_name);
			ivTabIcon.setSelected(false);
			tvTabName.setSelected(false);
			tabView.setSelected(false);
		}
	}

	private void setTabViewToSelectedStatus(TabItem tabItem) {
		View tabView = findViewById(tabItem.getTabViewID());
		ImageView ivTabIcon = (ImageView) tabView
				.findViewById(R.id.iv_tab_icon);
		TextView tvTabName = (TextView) tabView.findViewById(R.id.tv_tab_name);
		ivTabIcon.setSelected(true);
		tvTabName.setSelected(true);
		tabView.setSelected(true);

		// Updated before any fragment work, so the tab bar shows the new tab even if the fragment
		// cannot be instantiated below.
		curTabItem = tabItem;
	}

	private void switchTab(TabItem tabItem) {
		setCurTabViewToNormalStatus();
		setTabViewToSelectedStatus(tabItem);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		try {
			// On the very first switch nothing needs hiding; the new fragment is added and cached.
			if (curFragment == null) {
				curFragment = (BaseFragment) tabItem.getTabFragmentClass().newInstance();

				// The cast requires the first tab switched to to produce a HomeFragment; init's
				// first switch is to index 1.
				homeFragment = (HomeFragment) curFragment;
				transaction.add(TAB_FRAGMENT_CONTAINER_ID, curFragment);
				tabFragmentCache.put(tabItem.getTabNameID(), curFragment);
			} else {
				// The outgoing fragment is hidden, not removed, so its views and state survive
				// until it is shown again.
				transaction.hide(curFragment);
				if (tabFragmentCache.containsKey(tabItem.getTabNameID())) {
					curFragment = tabFragmentCache.get(tabItem.getTabNameID());
					// grow_up is rebuilt on a repeat visit: the cached instance is replaced by a
					// new one and the cache entry dropped, so the next visit takes the
					// create-and-cache branch. Earlier instances stay hidden in the container.
					if (tabItem.getTabNameID() == R.string.grow_up) {// 每次重新创建
						curFragment = (BaseFragment) tabItem.getTabFragmentClass().newInstance();
						tabFragmentCache.remove(tabItem.getTabNameID());
						transaction.add(TAB_FRAGMENT_CONTAINER_ID,
								curFragment);
					}
					transaction.show(curFragment);
				} else {
					// First visit to this tab: create it, cache it and keep a typed reference for
					// the refresh and feedback calls elsewhere in the class.
					curFragment = (BaseFragment) tabItem.getTabFragmentClass().newInstance();
					tabFragmentCache.put(tabItem.getTabNameID(), curFragment);
					transaction.add(TAB_FRAGMENT_CONTAINER_ID, curFragment);
					// 根据tab缓存fragment，有利于Tab切换刷新
					switch (tabItem.getTabNameID()) {
					case R.string.tab_home:
						homeFragment = (HomeFragment) curFragment;
						break;
					case R.string.tab_letter:
						schoolLetterFragment = (SchoolLetterFragment) curFragment;
						break;
					case R.string.tab_msg:
						msgFragment = (MyMessageFragment) curFragment;
						break;
					case R.string.care:
						careFragment = (CareFragment) curFragment;
						break;
					case R.string.tab_my:
						myFragment = (MyFragment) curFragment;
						break;
					default:
						break;
					}
				}
			}
			// Allows committing after the state has been saved, which can happen when a switch
			// arrives through a posted Runnable or a broadcast.
			transaction.commitAllowingStateLoss();
		} catch (IllegalAccessException e) {
			// pass 理论上不可能出现
		} catch (InstantiationException e) {
			// pass 理论上不可能出现
		}
	}

	@Override
	public void onBackPressed() {
		// 如果是在顶级Tab上点击返回键，二次返回退出
		if (curFragment.isTabFragment()) {
			// Two presses within 2000 ms exit. With a press at 10000 ms and the next at 11500 ms,
			// the difference of 1500 finishes the activity; at 12500 ms the difference of 2500
			// shows the hint again and restarts the window. On non-tab fragments the press is
			// ignored.
			if (System.currentTimeMillis() - lastBackKeyDownTime > 2000) {
				App.Logger.t(this, R.string.click_again_to_exit);
				lastBackKeyDownTime = System.currentTimeMillis();
			} else {
				finish();
			}
		}
	}

	// 进行转发
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the visible fragment receives the result; hidden tab fragments do not.
		curFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		String action = intent.getAction();

		// The home header is rebuilt from the current user's default organization short name and
		// default category name, so the session must already hold both.
		if (action.equals("ixsario.action.create.org.ok")
				|| action.equals("ixsario.action.exit.some.org")) {
			// 当退出一个学校或者创建一个学校的时候，刷新本地数据和直接进行刷新。
			homeFragment.setHeaderCenter(getAppSession().getCurrentUser()
					.getDefaultOrganization().getShortName(),
					getAppSession().getCurrentUser().getDefaultCate().getName());
			homeFragment.autoRefresh();
			if (myFragment != null) {
				myFragment.onFeedback(intent);
			}
		} else if (action.equals("ixsario.action.subscribe.one.serving")
				|| action.equals("ixsario.action.unsubscribe.one.serving")
				|| action.equals("ixsario.action.exit.group")
				|| action.equals("ixsario.action.update_current_user")
				|| action.equals("ixsario.action.exit.pl.group")
				|| action.equals("ixsario.action.modified.pl.group.title")
				|| action.equals("ixsario.action.kicked.member.from.pl.group")
				|| action.equals("ixsario.action.clear.pls.in.some.pl.group")
				|| action.equals("ixsario.action.added.member.to.dual.pl.group")
				|| action.equals("ixsario.action.added.member.to.multiple.pl.group")
				|| action.equals("ixsario.action.apply.group")
				|| action.equals("ixsario.action.sending.common.weibo")
				|| action.equals("ixsario.action.create.common.weibo.ok")
				|| action.equals("ixsario.action.create.common.weibo.ng")
				|| action.equals("ixsario.action.personal_letter_sending")
				|| action.equals("ixsario.action.personal_letter_send_ok")
				|| action.equals("ixsario.action.personal_letter_send_ng")
				|| action.equals("ixsario.action.updated.one.weibo")
				|| action.equals("ixsario.action.pl.group.notify.on.off")
				|| action.equals("ixsario.action.pushed.one.personal.letter")
				|| action.equals("ixsario.action.sending.common.care")
				|| action.equals("ixsario.action.create.common.care.ok")
				|| action.equals("ixsario.action.create.common.care.ng")
				|| action
						.equals("ixsario.action.pl.group.update.new.count")) {
			// Shared broadcasts fan out to every tab fragment created so far; tabs not yet visited
			// get nothing and load fresh data when first created.
			if (homeFragment != null) {
				homeFragment.onFeedback(intent);// 刷新HOMEFRAGMENT
			}
			if (schoolLetterFragment != null) {
				schoolLetterFragment.onFeedback(intent);
			}
			if (myFragment != null) {
				myFragment.onFeedback(intent);
			}
			if (msgFragment != null) {
				msgFragment.onFeedback(intent);
			}
			if (careFragment != null) {
				careFragment.onFeedback(intent);
			}
		} else if (action.equals("ixsario.action.new.message.count.changed")) {
			// Badges update first; the message fragment then gets the same intent.
			updateUI();
			if (msgFragment != null) {
				msgFragment.onFeedback(intent);
			}
		} else if (action.equals("ixsario.action.detect.version")) {
			// User-requested check, so "already latest" and failures are toasted.
			detectVersion(false);
		} else if (action.equals("ixsario.action.token.exception")) {
			// As on logout: the stored user is cleared and the push service stops.
			UserSqlHelper.getInstance(this).clearUser();
			// Followed by starting the login screen and finishing, so this screen does not stay on
			// the back stack.
			stopService(new Intent(this, IMService.class));
			startActivity(new Intent(this, LoginAct.class));
			finish();
		} else if (action.equals("ixsario.action.show.message.window")) {
			// Index 4 is the tab that receiveNewIntent uses for the message extra.
			switchTab(tabItemList.get(4));
		}
	}

	// 初始化轮询线程
	private void initPollThread() {
		// 30 × 1000 = 30000 ms between polls.
		int interval = 30 * 1000;
		MessageCountPollThread.getInstance(this, interval).start();
	}

	// 更新新消息提示
	public void updateUI() {
		// Reads the counts the poll thread last stored; it relies on initPollThread having created
		// the instance.
		NewMessageCount newMessageCount = MessageCountPollThread.getInstance()
				.getNewMessageCount();
		// 新微博消息提示
		int count = newMessageCount.getWeiboCount();
		// A zero count hides the badge with INVISIBLE, which keeps its layout space; any other
		// count is shown formatted.
		if (count == 0) {
			tvNewWeiboCount.setVisibility(View.INVISIBLE);
		} else {
			tvNewWeiboCount.setVisibility(View.VISIBLE);
			tvNewWeiboCount.setText(StringUtil.genNewMsgCountString(count));
		}
		// 新公文提示
		count = newMessageCount.getSchoolLetter();
		if (count == 0) {
			tvNewSchoolLetterCount.setVisibility(View.INVISIBLE);
		} else {
			tvNewSchoolLetterCount.setVisibility(View.VISIBLE);
			tvNewSchoolLetterCount.setText(StringUtil.genNewMsgCountString(count));
		}
		// The private-letter count is read before setNoMessage resets the fragment, and the
		// broadcast carries it under "messagecount"; this action is in onFeedback's shared list,
		// so it returns to every created fragment.
		count = msgFragment.getNewPlCount();
		Intent intent = new Intent(
				"ixsario.action.pl.group.update.new.count");
		intent.putExtra("messagecount", count);
		msgFragment.setNoMessage();
		this.sendBroadcast(intent);

		// 家長通知提示
		count = newMessageCount.getInformation();
		// The four home-section counts are handed to homeFragment, which must already exist.
		homeFragment.updateInformationUI(count);
		// 公告提示
		count = newMessageCount.getNotice();
		homeFragment.updateNoticeUI(count);
		// 新作业提示
		count = newMessageCount.getHomework();
		homeFragment.updateHomeWorkUI(count);
		// 新活动提示
		count = newMessageCount.getActivity();
		homeFragment.updateActivityUI(count);

	}

	private void detectVersion(final boolean silent) {
		// Stored in a field so onDestroy can cancel a check still in flight.
		versionDetectTask = new BizDataAsyncTask<VersionDescription>() {

			@Override
			protected VersionDescription doExecute() throws ZYException,
					BizFailure {
				return SquareBiz.detectNewVersion();
			}

			@Override
			protected void onExecuteSucceeded(VersionDescription result) {
				String versionName = DeviceUtil.getVesionName(MainAct.this);
				// Plain string comparison: any difference from the server's version name prompts,
				// not only a newer one; "1.2" against "1.10" also prompts.
				if (!versionName.equals(result.getVersionName())) {
					new NewVersionHelper() {
						@Override
						protected void onDownloadApk() {
							downloadApk();
						}
					}.promptNewVersion(result.getVersionDescription());
				} else {
					if (!silent) {
						App.Logger.t(MainAct.this,
								R.string.already_new_version);
					}
				}
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				// Business failures and exceptions give the same toast, and both are suppressed on
				// the silent startup check.
				if (!silent) {
					App.Logger.t(MainAct.this, R.string.no_new_version);
				}
			}

			@Override
			protected void onExecuteException(ZYException exception) {
				if (!silent) {
					App.Logger.t(MainAct.this, R.string.no_new_version);
				}
			}
		};
		versionDetectTask.execute();
	}

	private void downloadApk() {
		// Stored so onDestroy can cancel a download still running.
		apkDownloadTask = new BizDataAsyncTask<File>() {
			@Override
			protected void onExecuteSucceeded(File result) {
				NetworkFileUtil.installApk(MainAct.this, result);
			}

			@Override
			protected void onExecuteException(ZYException exception) {
				App.Logger.t(MainAct.this,
						R.string.msg_new_version_detect_exception);
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				App.Logger.t(MainAct.this,
						R.string.msg_new_version_detect_exception);
			}

			@Override
			protected File doExecute() throws ZYException, BizFailure {
				// Downloaded to a fixed path under the external storage root, overwriting any
				// earlier download of the same name.
				File apkFile = new File(AppConfig.EXT_STORAGE_ROOT
						+ File.separator + "edumobileteacher",
						"EduMobileTeacher.apk");
				try {
					HttpUtil.downloadFile(AppConfig.NEW_VERSION_APK_URL,
							apkFile, new ApkDownloadCallback());
				} catch (IOException e) {
					// Any I/O error becomes a ZYException, which reaches onExecuteException and
					// its toast.
					throw new ZYException("download apk failure");
				}
				// A file whose package does not match this app is deleted before failing, so it
				// can never be installed.
				if (!isPackageOfThisApp(apkFile)) {
					apkFile.delete();
					throw new ZYException("download apk failure");
				}
				return apkFile;
			}
		};
		apkDownloadTask.execute();
	}

	// 校验下载的安装包与当前应用的包名和签名一致
	private boolean isPackageOfThisApp(File apkFile) {
		PackageManager pm = getPackageManager();
		// Reads the archive's manifest and signatures without installing it; null means the file
		// is not a readable package.
		PackageInfo archive = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		if (archive.signatures == null || archive.signatures.length == 0) {
			// 部分系统不返回安装包签名，由系统安装程序校验签名
			return true;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so the installed and downloaded signature
			// arrays must have the same length and order.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 显示下载进度
	private class ApkDownloadCallback implements HttpUtil.IDownloadCallback {

		/**
		 * These are overwritten on every progress call; nothing carries over between calls.
		 */
		private NotificationManager updateNotificationManager = null;
		private Notification updateNotification = null;
		private Intent updateIntent = null;
		private PendingIntent updatePendingIntent = null;

		@Override
		public void onProgress(long currentSize, long totalSize) {
			// Every call builds a fresh notification and posts it under id 0, replacing the
			// previous one in place.
			updateNotificationManager = (NotificationManager) MainAct.this
					.getSystemService(NOTIFICATION_SERVICE);
			updateNotification = new Notification();
			updateIntent = new Intent(Intent.ACTION_VIEW);
			updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			updateIntent.setType("application/vnd.android.package-archive");

			// The pending intent is attached only to the finished notification; progress updates
			// set no content intent.
			updatePendingIntent = PendingIntent.getActivity(MainAct.this, 0,
					updateIntent, PendingIntent.FLAG_IMMUTABLE);
			// 设置通知栏显示内容
			updateNotification.icon = R.drawable.about_icon;
			updateNotification.tickerText = "开始下载";
			// The percentage is computed in long before the int cast; 512000 of 2048000 bytes
			// gives 512000 × 100 / 2048000 = 25%.
			if (currentSize != totalSize) {
				// 设置通知栏显示内容
				updateNotification = Notification.Builder.recoverBuilder(MainAct.this, updateNotification).setContentTitle("正在下载")
						.setContentText((int) (currentSize * 100 / totalSize) + "%").setContentIntent(null).build();
			} else {
				// 下载完成后点击安装
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				// Reached when currentSize equals totalSize; this notification is auto-cancelled
				// on tap.
				updateNotification = Notification.Builder.recoverBuilder(MainAct.this, updateNotification).setContentTitle("下载完成")
						.setContentText("100%").setContentIntent(updatePendingIntent).build();
			}
			// 发出通知
			updateNotificationManager.notify(0, updateNotification);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.Logger.e("MainAct", "MainAct onDestroy");
		MessageCountPollThread pollThread = MessageCountPollThread
				.getInstance();
		// The poll thread is stopped before the tasks are cancelled and the shared database is
		// closed.
		pollThread.setCancelled(true);
		pollThread.destroy();
		isAlive = false;
		// Either task is null if it never started; cancel(true) may interrupt a running download.
		if (versionDetectTask != null) {
			versionDetectTask.cancel(true);
		}
		if (apkDownloadTask != null) {
			apkDownloadTask.cancel(true);
		}
		SqlHelper.closeDb();
	}

	@Override
	protected void onPause() {
		super.onPause();
		setVisible(false);
	}

	private void SignIn() {
		SignInCurrMonthSqlHelper mCurrMonthSqlHelper = SignInCurrMonthSqlHelper
				.getInstance(this);
		final SignInSqlHelper mSignInSqlHelper = SignInSqlHelper
				.getInstance(MainAct.this);

		// Any error while reading the local sign-in record skips the sync quietly.
		Boolean haveSignIn = false;
		try {
			haveSignIn = mSignInSqlHelper.isHaveSignIn();
		} catch (Exception e1) {
			return;
		}

		if (!haveSignIn) {
			// -1 aborts; 2 selects command 1. After a successful response, 1 updates the
			// current-month record and 0 adds one.
			final int isCurrMonth = mCurrMonthSqlHelper.isCurrMonth();
			if (isCurrMonth == -1)
				return;
			final String userCode = ((App) App.getAppContext()).getAppSession()
					.getCurrentUser().getUserCode();
			if (isCurrMonth == 2) {
				mCommand = 1;
			}
			final SignInCurrMonthSqlHelper currMonthSqlHelper = mCurrMonthSqlHelper;
			new EasyLocalTask<Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The request body is a JSON object holding "usercode" and "command".
					JSONObject jObject = new JSONObject();
					try {
						jObject.put("usercode", userCode);
						jObject.put("command", mCommand);
					} catch (JSONException e) {
						signInError();
						return null;
					}
					// The network call runs off the main thread; only the raw response body is
					// kept for parsing in onPostExecute.
					mElement = SignInWeb.signIn(
							AppConfig.SIGN_IN_URL,
							jObject.toString());
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					JSONObject jsonObject = null;
					Boolean bState = false;
					try {
						// An unparsable body sends the error notification and stops; nothing is
						// written locally.
						jsonObject = new JSONObject(mElement);
					} catch (JSONException e) {
						signInError();
						return;
					}
					// A missing or null "state" leaves bState false, which is treated as an error.
					if (jsonObject.has("state") && !jsonObject.isNull("state")) {
						try {
							bState = jsonObject.getBoolean("state");
						} catch (JSONException e1) {
							signInError();
							return;
						}
					}
					if (!bState) {
						signInError();
					} else {
						JSONArray jsonArray = null;
						try {
							jsonArray = jsonObject.getJSONArray("list");
						} catch (JSONException e1) {
							signInError();
							return;
						}
						// An empty or missing list ends quietly: no cache change, no month record
						// update and no success notification.
						if (jsonArray == null || jsonArray.length() == 0) {
							return;
						}
						// Command 1 stores only the first list entry as one new sign-in row.
						if (mCommand == 1) {
							SignInModel signInModel;
							try {
								signInModel = new SignInModel(
										jsonArray.getJSONObject(0));
								signInModel.setSignInUserCode(userCode);
							} catch (JSONException e) {
								signInError();
								return;
							}

							mSignInSqlHelper.addOneSignIn(signInModel);
						}
						// Command 2 replaces the cache with every entry; one malformed entry
						// aborts the whole batch before any write.
						if (mCommand == 2) {
							List<BaseModel> listSignIn = new ArrayList<BaseModel>();
							for (int i = 0; i < jsonArray.length(); i++) {
								SignInModel signInModel;
								try {
									signInModel = new SignInModel(
											jsonArray.getJSONObject(i));
									signInModel.setSignInUserCode(userCode);
								} catch (JSONException e) {
									signInError();
									return;
								}
								listSignIn.add(signInModel);
							}
							mSignInSqlHelper.updateSignInCache(listSignIn);
						}
						// The month record is touched only after the sign-in rows are stored, and
						// only for check results 1 and 0.
						if (isCurrMonth == 1) {
							currMonthSqlHelper.updateSignInCurrMonth();
						} else if (isCurrMonth == 0) {
							currMonthSqlHelper.addOneSignInCurrMonth();
						}
						signInSuccess();
					}
				}
			}.execute();
		}
	}

	private void signInError() {
		// The string resource ID doubles as the notification ID, so error and success
		// notifications each replace only their own earlier one.
		notify(R.string.sign_in_error, getString(R.string.sign_in_error));
	}

	private void signInSuccess() {
		notify(R.string.sign_in_success, getString(R.string.sign_in_success));
	}

	private void notify(int notificationId, String tickerText) {
		Notification notification = new Notification(R.drawable.ic_launcher,
				tickerText, System.currentTimeMillis());
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(getString(R.string.app_name))
				.setContentText(tickerText).setContentIntent(null).build();
		// 用户点击通知后自动把她取消
		Intent notificationIntent = new Intent(this, SigninAct.class);
		// Tapping either sign-in notification opens SigninAct.
		notification.contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 发动通知
		notificationManager.notify(notificationId, notification);
	}

	@SuppressLint("SimpleDateFormat")
	private void checkPrompt() {
		Calendar c = Calendar.getInstance();
		Date nowdate = c.getTime();
		// Dates are compared as eight-digit year-month-day strings, so the prompt is fetched at
		// most once per calendar day after it has been shown.
		SimpleDateFormat simpe = new SimpleDateFormat("yyyyMMdd");
		String strDate = simpe.format(nowdate);
		promptDate = AppConfig.getPromptDate();
		if (strDate.equals(promptDate)) {
			return;
		}

		// Only the in-memory copy changes here; if the request fails or "show" is not 1, nothing
		// is saved and the next launch that day fetches again.
		promptDate = strDate;
		// Show 提示信息Task
		new EasyLocalTask<Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String tempResult = "";
				// A fresh client per call; its connection manager is shut down in the finally
				// block whatever the outcome.
				HttpGet httpGet = new HttpGet(AppConfig.PROMPT_TEXT_URL);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpResponse httpResponses = httpClient
							.execute(httpGet);
					// A non-200 status leaves the result empty, which onPostExecute ignores.
					if (httpResponses.getStatusLine().getStatusCode() == 200) {
						InputStream is = httpResponses.getEntity().getContent();
						try {
							BufferedReader buReader = new BufferedReader(
									new InputStreamReader(is));
							String s = buReader.readLine();
							while (s != null) {
								Log.e("LoginAct java ", "the result is : " + s);
								// Lines are joined without separators, so the JSON body must not
								// rely on line breaks inside values.
								tempResult += s;
								s = buReader.readLine();
							}
						} finally {
							is.close();
						}
					}
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return tempResult;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				String msg;
				// Blank or empty results show nothing.
				if (result != null && !result.trim().equals("")) {
					try {
						JSONObject tempJSO = new JSONObject(result.toString());
						// The dialog appears only when "show" is 1 and "msg" is present; otherwise
						// the date stays unsaved.
						if (tempJSO.has("show")
								&& tempJSO.getInt("show") == 1) {// 有數據，並且show
							if (tempJSO.has("msg")) {
								msg = tempJSO.getString("msg");
							} else {
								return;
							}
							new PromptOk(MainAct.this) {

							}.show("提示", msg, "确定");
							AppConfig.savePromptDate(promptDate);// 显示过后再保存
						}

					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}

				}
			}
		}.execute();
	}
}
