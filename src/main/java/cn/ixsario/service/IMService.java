/*
 * Keeps a persistent MQTT connection to a push broker for the signed-in user and turns each pushed
 * JSON message into notifications, broadcasts or background jobs. MQTT callbacks run on the
 * client's thread and only post messages to the main handler, where the message type is parsed and
 * dispatched. Private-letter pushes are checked against an in-memory list of known letter groups;
 * unknown or changed groups go to BackgroundJobService, and its listener later decides whether to
 * notify, vibrate or ring. A broadcast receiver tracks connectivity, screen state and whether the
 * letter conversation screen is open, and it starts reconnects. Reconnects are gated by
 * isConnecting, isWaitingProxyAvailable and a failure counter that switches from immediate retries
 * to a delayed retry.
 */
package cn.ixsario.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import cn.jalvodor.android.utils.Installation;
import cn.jalvodor.android.utils.NetworkDetector;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.task.EasyLocalTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.local.data.PLMsgGroupSqlHelper;
import cn.ixsario.local.data.PLMsgSqlHelper;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.PersonalLetter;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.service.job.PersonalLetterGroupBackgroundJob;
import cn.ixsario.service.job.PersonalLetterGroupJobParam;
import cn.ixsario.ui.MainAct;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

public class IMService extends Service {

	/**
	 * Checked only in connectionLost: while it is false, every lost connection triggers an
	 * immediate reconnect attempt.
	 */
	private boolean iWantStopService;

	private static final String TAG = "IMService";

	// Private instance variables
	private MqttClient mqttClient;
	private MemoryPersistence mMemoryPersistence;
	/**
	 * Volatile because it is written on the connect thread and read from the main thread in
	 * timmingConnectHandler and connect.
	 */
	private volatile boolean isConnecting;
	private boolean isScreenOff;
	/**
	 * Set when the broker reports it is unavailable. Until waitProxyAvailableHandler clears it 45
	 * seconds later, every connect call returns at once.
	 */
	private boolean isWaitingProxyAvailable;

	/**
	 * State of the letter conversation screen, driven by the receiver's open, back, leave and
	 * close actions. openedPlAct and curPlmgListId decide whether a letter is shown in place;
	 * leavedPlAct decides whether that screen is in front.
	 */
	private boolean openedPlAct;
	private int curPlmgListId;
	private boolean leavedPlAct;

	/**
	 * Timestamp of the last vibration, used by vibrate to allow at most one vibration every 3
	 * seconds.
	 */
	private long lastVibrateTime;

	/**
	 * Timestamp of the last notification that had sound, used to allow sound at most once every 5
	 * seconds.
	 */
	private long lastShowSoundNotificationTime;

	/**
	 * Letter groups this service knows about. Lookups use indexOf, contains and remove, so they
	 * depend on PlMsgMemCache equality. Entries come from the database in onCreate, from incoming
	 * pushes, and from the add and remove broadcasts.
	 */
	private List<PlMsgMemCache> plMsgCache = new ArrayList<PlMsgMemCache>();

	/**
	 * MQTT client id, built in onCreate from the user's phone number and the installation id. With
	 * cleanSession false, the broker ties the stored session to this value.
	 */
	public String clientId = "";

	private MyReceiver receiver = new MyReceiver();

	/**
	 * Consecutive failures not caused by an unavailable broker. It resets to 0 on a successful
	 * connect and picks the retry policy in the connect thread.
	 */
	private int connectFailedTime;

	private Thread connectThread;

	/**
	 * MQTT服务器地址，格式为 tcp://[host]，不加端口号时默认使用1883端口
	 */
	public static String BROKER_URL;

	/**
	 * The Constant : the duration in seconds between keep alive pings.
	 */
	private static final int KEEP_ALIVE_INTERVAL_TIME = 30;

	/**
	 * The Constant : the duration time in second,that when we connect to a
	 * MQTT,this is the max time.
	 */
	private static final int TIME_OUT = 10;

	/**
	 * Fetched from the application context when the service instance is created and used by
	 * showNotification.
	 */
	NotificationManager notificationManager = (NotificationManager) App
			.getAppContext().getSystemService(
					Service.NOTIFICATION_SERVICE);

	/**
	 * Fixed notification ids: later notifications with the same id replace earlier ones. Each id
	 * is also the PendingIntent request code, so each id keeps its own click intent.
	 */
	public static final int MSG_NOTIFICATION_ID = 8798392;
	public static final int APPLY_NOTIFICATION_ID = 8798393;
	public static final int HOME_NOTIFICATION_ID = 8798394;
	public static final int SCHOOL_LETTER_NOTIFICATION_ID = 8798395;

	/**
	 * Boolean extra keys put on the MainAct intent when a notification is tapped. The like and
	 * comment pages can also carry a weibo_id extra.
	 */
	public static final String SHOW_HOME_FRAGMENT = "show_home_fragment";
	public static final String SHOW_SCHOOL_LETTER_FRAGMENT = "show_school_letter_fragment";
	public static final String SHOW_MSG_FRAGMENT = "show_msg_fragment";
	public static final String SHOW_LIKE_PAGE = "show_like_page";
	public static final String SHOW_COMMENT_PAGE = "show_comment_page";

	/**
	 * Static counters and texts shared across service instances, so repeated notifications can be
	 * summarised. They are cleared only by reset, resetApplyNotification and
	 * resetPlMsgNotification.
	 */
	private static String plContent;
	private static String orgContent;
	private static String groupContent;
	private static int plNum;
	private static int orgNum;
	private static int groupNum;

	public static final String TOPIC_SCHOOL_TEACHER = "topic_school_teacher";

	private static final String TYPE_MSG = "message";

	private static final String TYPE_GROUP = "group";

	private static final String TYPE_ORG = "org";

	private static final String TYPE_HOME = "home";

	private static final String TYPE_SCHOOL_LETTER = "schoolletter";

	private static final String TYPE_LIKE = "like";

	private static final String TYPE_COMMENT = "comment";

	/**
	 * Handler message codes. WHAT_CONNECT_ERROR is not handled by any handler in this class.
	 */
	private static final int WHAT_CONNECT_ERROR = 0x7B;

	/**
	 * 处理消息达到
	 */
	private static final int WHAT_MESSAGE_ARRIVED = 0x7C;

	/**
	 * 处理连接丢失
	 */
	private static final int WHAT_CONNECT_LOST = 0x7D;

	/**
	 * 间隔多长时间重新连接一次（30分钟）
	 */
	private static final int TIMED_CONNECT_TIME = 30 * 60 * 1000;

	/**
	 * 处理如果连接失败时 ，定时N分钟之后再次尝试
	 */
	private static final int WHAT_TIMEING_CONNECT = 0x10;

	/**
	 * 处理在进入再次执行连接时，如果SDK提示需要在45秒之后才能去连接服务器，则等待45秒之后再次执行连接操作
	 */
	private static final int WHAT_WAIT_PROXY_AVAILABLE = 0x15;

	/**
	 * Actions the conversation screen broadcasts so this service can track whether it is open, in
	 * front, and which list id it shows.
	 */
	public static final String ACTION_ON_OPEN_PL_ACT = "action.on.open.pl.act";

	public static final String ACTION_ON_LEAVE_PL_ACT = "action.on.leave.pl.act";

	/**
	 * topic ＝ TOPIC1: startcity.android
	 */
	public static final String TOPIC1 = "startcity.android";

	public static final String ACTION_ON_BACK_TO_PL_ACT = "action.on.back.to.pl.act";

	public static final String ACTION_ON_CLOSE_PL_ACT = "action.on.close.pl.act";
	/**
	 * <p>
	 * Title: PushCallback
	 * </p>
	 * <p>
	 * Description: : the callback provided by "MqttClient", it will be
	 * triggered if some methods are called.
	 * </p>
	 * 
	 */
	public class PushCallback implements MqttCallback {

		public PushCallback(ContextWrapper context) {
		}

		@Override
		public void connectionLost(Throwable cause) {
			printLog("XXX connectionLost");
			Message msg = Message.obtain();
			msg.what = WHAT_CONNECT_LOST;
			handler.sendMessage(msg);
			if (!iWantStopService) {
				connect("收到connectionLost的回调后，调用重新连接");
			}
		}

		@Override
		public void messageArrived(String topic, MqttMessage message)
				throws Exception {
			// Runs on the MQTT client's thread, so the payload is handed to the main handler and
			// all parsing and UI work happens there.
			printLog("XXX messageArrived: TOPIC "+topic +" MESSAGE " + message.toString());
			Message msg = Message.obtain();
			msg.what = WHAT_MESSAGE_ARRIVED;
			msg.obj = message;
			handler.sendMessage(msg);
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the looper of the thread that created the service. Every field it touches is
		// also used by the receiver and the job listener, which run on that thread as well.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_MESSAGE_ARRIVED: {
				MqttMessage message = (MqttMessage) msg.obj;
				try {
					// The payload must be a JSON object with a string "type". A missing key or bad
					// JSON ends in the JSONException branch and the message is dropped. An unknown
					// type is ignored without a log.
					JSONObject jo = new JSONObject(message.toString());
					String type = jo.getString("type");
					if (type.equals(TYPE_MSG)) {

						PersonalLetter pl = new PersonalLetter(
								jo.getJSONObject("data"), true);

						PlMsgMemCache cache = new PlMsgMemCache(
								pl.getListId(), true);
						// A new entry is built only to find a group with the same list id in
						// plMsgCache.
						int index = plMsgCache.indexOf(cache);

						// First letter for an unknown group: the group is registered in the cache
						// before the fetch job is submitted. Letters arriving while that job runs
						// then take the store-locally branch instead of starting a second fetch.
						if (index == -1) {
							// 组不存在_则添加到列表中
							plMsgCache.add(cache);

							// 开始获取
							processPushedPlMsg(pl, true, false);
							printLog("私信组不存在_开始获取私信组 list_id="
									+ pl.getListId());
						} else {
							// 组存在
							if (pl.getType() == 2) {

								processPushedPlMsg(pl, false, true);
								printLog("收到了通知类的私信_需要重后台更新私信组 content="
										+ pl.getContent());

							} else if (pl.getType() == 3) {

								processPushedPlMsg(pl, false, false);
								printLog("收到了通知类的私信中的踢人类私信 content="
										+ pl.getContent());

							} else {
								PlMsgMemCache cacheTmp = plMsgCache.get(index);
								// While a fetch for this group is still running, the letter is
								// only saved to the database and no job or broadcast follows for
								// it.
								if (cacheTmp.isFetching()) {
									printLog("正在获取私信组 list_id="
											+ pl.getListId() + " 先将私信存储到本地");
									PLMsgSqlHelper.getInstance(IMService.this)
											.insertOrUpdatePersonlLetter(pl);
								} else { // 私信组存在_并且没有在获取 则通知页面更新私信UI
									processPushedPlMsg(pl, false, false);
								}
							}
						}

					}
					else if (type.equals(TYPE_GROUP) || type.equals(TYPE_ORG)) {
						String pushContent = jo.getJSONObject("data")
								.getString("message");
						// 收到学生申请通知
						if (type.equals(TYPE_ORG)) {
							MessageCountPollThread.getInstance()
									.getNewMessageCount()
									.increaseFreshmanCount();
						}
						// 收到圈子申请通知
						if (type.equals(TYPE_GROUP)) {
							MessageCountPollThread.getInstance()
									.getNewMessageCount()
									.increaseGroupApplyMsgCount();
						}
						// 通知页面更新消息数量
						Intent i = new Intent(
								"ixsario.action.new.message.count.changed");
						sendBroadcast(i);
						showNotification(APPLY_NOTIFICATION_ID,
								genApplyNotificationContent(type, pushContent),
								SHOW_MSG_FRAGMENT);
					} else if (type.equals(TYPE_HOME)) {
						Intent i = new Intent(
								"ixsario.action.new.message.count.changed");
						sendBroadcast(i);
						// Home and school-letter pushes carry no content used here. The fixed
						// resource text and the target page are all that go into the notification.
						showNotification(HOME_NOTIFICATION_ID, getResources()
								.getString(R.string.home_have_new),
								SHOW_HOME_FRAGMENT);
					}else if(type.equals(TYPE_SCHOOL_LETTER)){
						Intent i = new Intent(
								"ixsario.action.new.message.count.changed");
						sendBroadcast(i);
						showNotification(SCHOOL_LETTER_NOTIFICATION_ID, getResources()
								.getString(R.string.school_news_have_new),
								SHOW_SCHOOL_LETTER_FRAGMENT);
					} else if (type.equals(TYPE_LIKE) || type.equals(TYPE_COMMENT)) {
						// For like and comment the "data" field is read as a string id. If it is
						// null, nothing happens.
						if (!jo.isNull("data")) {
							String weibo_id = jo.getString("data");
							String notifyMsg = "";
							String showPage = "";
							if (type.equals(TYPE_LIKE)) {
								notifyMsg = getResources().getString(R.string.home_have_new_like);
								showPage = SHOW_LIKE_PAGE;
							}
							if (type.equals(TYPE_COMMENT)) {
								notifyMsg = getResources().getString(R.string.home_have_new_comment);
								showPage = SHOW_COMMENT_PAGE;
							}
							// Both strings are always set for like or comment. The check only
							// guards the combined page key from being built empty.
							if (!notifyMsg.equals("") && !showPage.equals("")) {
								// The page key and id are joined with ";" and split again in
								// showNotification. For example "show_like_page;42" opens the like
								// page with weibo_id "42".
								showPage = showPage + ";" + weibo_id;
								showNotification(HOME_NOTIFICATION_ID, notifyMsg,
										showPage);
							}else {
								printLog("msg is wrong !!! the notifyMsg is ‘’ or showPage is ‘’ ");
							}
						}
					}
				} catch (JSONException e) {
					// Also reached when a required key is missing, because getString and
					// getJSONObject throw for absent keys.
					printLog("构造推送消息返回值时发生异常!! "
							+ "MESSAGE:" + message.toString());
				}
				break;
			}
				case WHAT_CONNECT_LOST: {
					break;
				}

				default:
					break;
			}
		};
	};

	/**
	 * 通知页面收到了一条私信
	 * 
	 * @param pl
	 * @param plGroup
	 */
	private void notifyPushedOnePl(PersonalLetter pl, PLMessage plGroup) {
		// 刷新回话列表
		Intent i = new Intent(
				"ixsario.action.pushed.one.personal.letter");
		// Letter-list screens receive both the letter and its group in one broadcast, so the model
		// classes must be serialisable or parcelable as Intent extras.
		i.putExtra("personal_letter", pl);
		i.putExtra("pl_group", plGroup);
		sendBroadcast(i);
	}

	/**
	 * 处理推送回来的私信消息
	 */
	private void processPushedPlMsg(PersonalLetter pl,
			boolean isNeedFetchPlMsgGroup, boolean isNeedUpdatePlMsgGroup) {

		// 将此私信放到服务中
		PersonalLetterGroupBackgroundJob<BaseModel> plGroupBgJob = new PersonalLetterGroupBackgroundJob<BaseModel>();
		// The two flags pick the job's work: fetch the group, update it, or neither. The job's
		// result reaches jobListener as a PLMessage.
		PersonalLetterGroupJobParam param = new PersonalLetterGroupJobParam();
		param.setPl(pl);
		param.setNeedFetchPlMsgGroup(isNeedFetchPlMsgGroup);
		param.setNeedUpdatePlMsgGroup(isNeedUpdatePlMsgGroup);
		plGroupBgJob.setParam(param);
		plGroupBgJob.setJobTimeMillis(System.currentTimeMillis());
		// bgJobService is set only once the bind started in onCreate has connected. Until then the
		// job is not submitted and the pushed letter is not processed further.
		if (bgJobService != null) {
			// 提交给后台服务执行
			bgJobService.submitPersonalLetterGroupJob(plGroupBgJob);
		}
	}

	ServiceConnection bgJobServiceConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to BackgroundJobService's own binder, so this works only for the
			// in-process service bound in onCreate. The listener is registered here, so job
			// results come back to this class.
			BackgroundJobService.BackgroundJobBinder binder = (BackgroundJobService.BackgroundJobBinder) service;
			bgJobService = binder.getBackgroundJobService();
			bgJobService.setOnPersonalLetterGroupJobListener(jobListener);
		}
	};
	/**
	 * 后台服务
	 */
	private BackgroundJobService bgJobService;

	/**
	 * Receives the result of each submitted letter-group job.
	 */
	private BackgroundJobService.OnPersonalLetterGroupJobListener jobListener = new BackgroundJobService.OnPersonalLetterGroupJobListener() {

		@Override
		public void onPersonalLetterGroupJobOK(
				PersonalLetterGroupBackgroundJob<BaseModel> job) {

			// On success the job's result is the letter group, either fetched or read back for the
			// letter.
			PLMessage plMsgGroup = (PLMessage) job.getResult();
			printLog("获取私信组成功" + plMsgGroup.getMemberIds());

			PersonalLetterGroupJobParam param = (PersonalLetterGroupJobParam) job
					.getParam();
			PersonalLetter pl = param.getPl();

			// Fetch path: the group was unknown. Its fetching flag is cleared, screens are told,
			// and only type 1 letters raise a notification, even when the conversation screen
			// shows this group.
			if (param.isNeedFetchPlMsgGroup()) {
				// 需要获取私信组
				PlMsgMemCache cache = new PlMsgMemCache(
						plMsgGroup.getGroupId());
				// The cache entry is found by the fetched group's id.
				int index = plMsgCache.indexOf(cache);
				if (index != -1) {
					PlMsgMemCache cacheTmp = plMsgCache.get(index);
					// 修改正在获取的标志
					cacheTmp.setFetching(false);
				}
				// 通知消息已到达
				notifyPushedOnePl(pl, plMsgGroup);
				// 需要弹出通知
				if (pl.getType() == 1) {
					showNotification(MSG_NOTIFICATION_ID, pl);
				}
			} else {
				// 不需要获取私信组 需要增加一条私信
				if (openedPlAct) {
					// Only when the open conversation shows this letter's list is the letter shown
					// in place. In that case the unread count is set to 0 in memory and in the
					// database before the broadcast goes out.
					if (pl.getListId() == curPlmgListId) {
						// 私信内容将被显示到当前视图上
						// 1 更新数据库 私信未读数量
						plMsgGroup.setUnreadCount(0);
						PLMsgGroupSqlHelper.getInstance(IMService.this)
								.resetUnreadCount(curPlmgListId);
						// 2 确认私信的页面是否在最顶端
						if (!leavedPlAct) {
							// 不弹出通知,只是震动或声音提示
							if (isScreenOff) { // 只是声音
								printLog("不弹出通知,只是声音提示");
								playNotificationRing();
							} else {
								printLog("不弹出通知,只是震动");
								vibrate();
							}
						} else { // 弹出通知 私信内容将不被显示
							// Conversation open but in the background, so a type 1 letter gets a
							// regular notification.
							if (pl.getType() == 1) {
								showNotification(MSG_NOTIFICATION_ID, pl);
							}
						}
					} else {
						// 弹出通知 私信内容将不被显示
						if (pl.getType() == 1) {
							showNotification(MSG_NOTIFICATION_ID, pl);
						}
					}
				} else { // 弹出通知_并且更新视图
					// No conversation screen open: type 1 letters always notify, and the broadcast
					// below updates any list screen.
					if (pl.getType() == 1) {
						showNotification(MSG_NOTIFICATION_ID, pl);
					}
				}

				// 通知页面刷新
				notifyPushedOnePl(pl, plMsgGroup);

			}
		}

		@Override
		public void onPersonalLetterGroupJobNG(
				PersonalLetterGroupBackgroundJob<BaseModel> job) {
			// Removing the group from the cache means the next push for this list id takes the
			// unknown-group path and fetches it again.
			printLog("获取私信组失败");
			// 如果线程出现失败 则需要从cache移除这个私信组，这样再次收到服务器推送时会重新获取，确保版本统一
			PersonalLetterGroupJobParam param = (PersonalLetterGroupJobParam) job
					.getParam();
			PersonalLetter pl = param.getPl();
			PlMsgMemCache cache = new PlMsgMemCache(pl.getListId());
			plMsgCache.remove(cache);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler timmingConnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message here is a reconnect request. It is skipped when a connect is running or
			// the network is down, and the failure counter only shows up in the log text.
			if (!isConnecting) { // 不在的连接时 才会去连接

				if (NetworkDetector.isNetworkAvailable(IMService.this)) {
					// 手机网络可用 则去重新连接
					connect("由于建立连接失败，定时建立连接的HANDLER请求再次建立连接，当前连接失败次数"
							+ connectFailedTime);
				}

			}
		}
	};

	/**
	 * 在进入再次执行连接时，如果SDK提示需要在45秒之后才能去连接服务器，则等待45秒之后再次执行连接操作
	 */
	@SuppressLint("HandlerLeak")
	private Handler waitProxyAvailableHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The flag is cleared before connect because connect refuses to run while it is set.
			isWaitingProxyAvailable = false;
			connect("等待服务器可用时间已到，请求重新连接");
		}
	};

	/**
	 * 播放音频 声音通知
	 */
	private MediaPlayer mp = new MediaPlayer(); // 产生一个媒体对象

	public static final String ACTION_ADD_ONE_PLMEM_TO_CACHE = "action.add.one.plmem.to.chche";

	public static final String ACTION_REMOVE_ONE_PLMEM_FROM_CACHE = "action.remove.one.plmem.from.chche";

	@Override
	public void onCreate() {
		// Sets up the client id, the receiver, the cached groups and the job-service binding. No
		// connection is opened here; connects start from the receiver, the handlers or
		// connectionLost.
		printLog( "onCreate");

		// 获得Android设备唯一标示和用户的拼接做为该设备唯一标示客户端ID
		clientId = App.getCurrentUser().getPhoneNumber() + Installation.id(App.getAppContext());

		// 初始化广播接收对象 注册意图过滤器
		IntentFilter filter = new IntentFilter();
		// Connectivity and screen-on events trigger reconnects. The custom actions track the
		// conversation screen and the group cache.
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(ACTION_ON_OPEN_PL_ACT);
		filter.addAction(ACTION_ON_CLOSE_PL_ACT);
		filter.addAction(ACTION_ON_BACK_TO_PL_ACT);
		filter.addAction(ACTION_ON_LEAVE_PL_ACT);
		filter.addAction(ACTION_ADD_ONE_PLMEM_TO_CACHE);
		filter.addAction(ACTION_REMOVE_ONE_PLMEM_FROM_CACHE);

		// 注册广播接收器 接收网络变化消息
		registerReceiver(receiver, filter);

		// 获取本地数据库私信组列表项
		final List<PlMsgMemCache> loadedCache = new ArrayList<PlMsgMemCache>();
		// The database read runs off the main thread. The merge runs in onPostExecute on the main
		// thread and skips groups already added by pushes that arrived in the meantime.
		new EasyLocalTask<Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				loadedCache.addAll(PLMsgGroupSqlHelper.getInstance(
						IMService.this).getAllPlMsgMemCache());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				for (PlMsgMemCache c : loadedCache) {
					if (!plMsgCache.contains(c)) {
						plMsgCache.add(c);
					}
				}
			}

		}.execute();

		// 绑定后台服务
		bindService(new Intent(this, BackgroundJobService.class),
				bgJobServiceConn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		printLog("onDestroy");
		// 关闭MQTT连接
		if (mqttClient != null) {
			// disconnect(0) blocks until the client disconnects, so it runs in a background task
			// instead of in onDestroy on the main thread.
			new EasyLocalTask<Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// 关闭MQTT连接，同步关闭
						mqttClient.disconnect(0);
					} catch (MqttException e) {
						printLog("Something went wrong on disconnect()! "
								+ "REASON_"
								+ "\t"
								+ "CODE: "
								+ e.getReasonCode()
								+ " MESSAGE "
								+ e.getMessage());

					}
					return null;
				}
			}.execute();

		}

		// Pending retry and wait messages are removed so no reconnect starts after the service is
		// destroyed.
		if (timmingConnectHandler != null) {
			timmingConnectHandler.removeMessages(WHAT_TIMEING_CONNECT);
		}

		if (waitProxyAvailableHandler != null) {
			waitProxyAvailableHandler.removeMessages(WHAT_WAIT_PROXY_AVAILABLE);
		}
		if (receiver != null) {
			// 注销广播接收器
			unregisterReceiver(receiver);
		}

		if (bgJobServiceConn != null) {
			unbindService(bgJobServiceConn);
		}
		// Frees the player used by playNotificationRing; playback after this point is not
		// possible.
		mp.release();
	}

	/**
	 * 获取第一个主题为：
	 * 
	 * uid_[uid]
	 * 
	 * @return
	 */
	private String genTopic() {
		// Per-user topic, e.g. user id 15 gives "uid_15".
		String topic = "uid_" + App.getCurrentUser().getId();
		return topic;
	}

	/**
	 * 获取第二个主题：
	 * 
	 * topic_school_teacher_[school_id]
	 * 
	 * @return
	 */
	private String genTopicSchoolTeacher() {
		// Per-school topic, e.g. school id 7 gives "topic_school_teacher_7". It needs the current
		// user's default organization.
		String topicSchoolTeacher = TOPIC_SCHOOL_TEACHER + "_"
				+ App.getCurrentUser().getDefaultOrganization().getSchoolId();
		return topicSchoolTeacher;
	}

	/**
	 * 重新连接
	 * 
	 * @param operator
	 *            操作类型
	 */
	private synchronized void connect(final String operator) {

		// Synchronized, and a connect only starts when the network is up, no attempt is running or
		// waiting on the broker, and the client is not already connected.
		printLog(operator);
		if (!NetworkDetector.isNetworkAvailable(this)) {
			printLog("当前网络不可用,不能建立连接");
			return;
		}

		if (isConnecting) {
			printLog("正在建立连接 ，不可再次执行连接操作！");
			return;
		}

		if (isWaitingProxyAvailable) {
			printLog("正在等待服务器可用,不可执行连接操作");
			return;
		}
		// Verify that we are connected to the Server
		if (mqttClient != null && mqttClient.isConnected() == true) {
			printLog("连接状态良好，无需重新连接");
			return;
		}

		// The blocking connect and subscribe calls run on a separate thread. Each attempt builds a
		// new MqttClient with the same persistence object.
		connectThread = new Thread() {
			@Override
			public void run() {
				boolean retryNow = false;
				try {
					// Also set before start(), so a second connect call made before this thread
					// runs is already rejected.
					isConnecting = true;

					if (BROKER_URL == null || BROKER_URL.equals("")
							|| !BROKER_URL.startsWith("tcp://")) {
						// 定义MQTT服务器地址，协议，域名/IP地址，端口
						BROKER_URL = "tcp://"+AppConfig.getMqtt();
					}
					// create a new MqttClient, MemoryPersistence设置clientid的保存形式，默认为以内存保存
					if (mMemoryPersistence == null) {
						mMemoryPersistence = new MemoryPersistence();
					}
					
					if(BROKER_URL == null){
						printLog("BROKER_URL is null !!!! ======= 23333 =======");
					}
					if(clientId == null){
						printLog("clientId is null !!!!! ======= 34444 =======");
					}

					mqttClient = new MqttClient(BROKER_URL, clientId,
							mMemoryPersistence);

					// Create MQTT callback
					mqttClient.setCallback(new PushCallback(IMService.this));

					// create MqttConnectOptions
					MqttConnectOptions mco = new MqttConnectOptions();
					// With cleanSession false the broker keeps this client id's subscriptions and
					// queued QoS 2 messages between connections. The keep-alive and timeout values
					// are in seconds.
					mco.setCleanSession(false);
					mco.setKeepAliveInterval(KEEP_ALIVE_INTERVAL_TIME);
					mco.setConnectionTimeout(TIME_OUT);
					printLog("连接中...");
					// Subscriptions are made after connect returns. If any subscribe throws, the
					// attempt counts as a failure even though the connect itself worked.
					mqttClient.connect(mco);

					// 订阅第一个主题
					mqttClient.subscribe(genTopic(), 2);

					// Shared topic subscribed by every client, alongside the user topic and the
					// school topic.
					mqttClient.subscribe(TOPIC1, 2);

					mqttClient.subscribe(genTopicSchoolTeacher(), 2);

					// After a full success any delayed retry is cancelled and the failure count
					// starts again.
					timmingConnectHandler.removeMessages(WHAT_TIMEING_CONNECT);
					connectFailedTime = 0;

					printLog("连接成功");
				} catch (MqttException e) {
					// An unavailable broker is not counted as a failure. connect is blocked for 45
					// seconds, then waitProxyAvailableHandler tries again.
					if (e.getReasonCode() == MqttException.REASON_CODE_BROKER_UNAVAILABLE) {
						printLog("连接失败_当前服务器不可以重新连接,请等待45.0秒"
								+ " CODE:" + e.getReasonCode());
						isWaitingProxyAvailable = true;
						waitProxyAvailableHandler.sendEmptyMessageDelayed(
								WHAT_WAIT_PROXY_AVAILABLE,
								45000L);
					} else {
						if (e.getCause() != null) {
							printLog("连接失败" + " CODE:" + e.getReasonCode()
									+ "REASON:" + e.getCause().toString());
						} else {
							printLog("连接失败" + " CODE:" + e.getReasonCode());
						}
						connectFailedTime++;
						// The first three failures retry at once; from the fourth on, one retry is
						// scheduled in 30 minutes. For example the count reaches 4 and a retry
						// follows after 1,800,000 ms.
						if (connectFailedTime <= 3) {
							retryNow = true;
						} else {
							timmingConnectHandler.sendEmptyMessageDelayed(
									WHAT_TIMEING_CONNECT, TIMED_CONNECT_TIME);
						}
					}
				} finally {
					// Cleared even when the attempt fails, so any later connect can proceed.
					isConnecting = false;
				}
				// Sent only after the finally block, so timmingConnectHandler sees isConnecting as
				// false and actually calls connect.
				if (retryNow) {
					timmingConnectHandler.sendEmptyMessage(WHAT_TIMEING_CONNECT);
				}
			}
		};
		// Set on the calling thread before start, so the flag is true as soon as this synchronized
		// method returns.
		isConnecting = true;
		connectThread.start();
	}

	/**
	 * 震动200毫秒
	 */
	private void vibrate() {
		// Rate limit: a second letter within 3 seconds of the last vibration does not vibrate.
		if ((System.currentTimeMillis() - lastVibrateTime) > 3000) { // 3秒最多震动一次
			Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			vibrator.vibrate(200);
			lastVibrateTime = System.currentTimeMillis();
		}

	}

	/**
	 * 
	 * 功能描述：播放通知声音的铃声
	 */
	private void playNotificationRing() {
		try {
			Uri alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// One MediaPlayer is reused. reset returns it to the idle state so setDataSource and
			// prepare can run again. Any exception means no sound is played and nothing is logged.
			mp.reset();
			mp.setDataSource(this, alert);
			mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION); // 设置音频流的类型
			mp.prepare();
			mp.start();
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}

	}

	/**
	 * @param id
	 *            通知ID
	 * @param message
	 *            通知内容
	 * @param strShowWitchFragment
	 *            点击通知后要显示的页面，可带 ";weibo_id"
	 */

	private void showNotification(int id, String message,
			String strShowWitchFragment) {

		// Nothing is shown unless the global notify setting is on. Sound also needs its own
		// setting and at least 5 seconds since the last notification with sound.
		if (AppLocalCache.getGlobalMessageIfNotify()) {

			boolean playSound = false;
			if (AppLocalCache.getGlobalMessageIfNotifySound()) {
				long diff = System.currentTimeMillis()
						- lastShowSoundNotificationTime;
				if (diff > 5000) {//5秒最多响一次
					//播放声音
					playSound= true;
				}
			}
			// Built with the old Notification constructor, then turned into a builder through
			// recoverBuilder to set the title, text and click intent.
			Notification notification = new Notification(R.drawable.ic_launcher,
					getString(R.string.app_name), System.currentTimeMillis());

			notification.flags = notification.flags
					| Notification.FLAG_AUTO_CANCEL; // 点击后自动清除该通知

			if(playSound){
				notification.defaults |= Notification.DEFAULT_SOUND;
				lastShowSoundNotificationTime = System.currentTimeMillis();
			}

			// Create an Intent and set the class which will execute when
			// Notification is clicked

			CharSequence contentTitle = getString(R.string.app_name); // 通知栏标题
			Intent notificationIntent = new Intent(this, MainAct.class);
			// A page key like "show_comment_page;99" is split into the page key and weibo_id "99".
			// Only the first two parts are used.
			if(strShowWitchFragment.indexOf(";") > -1){
				String showPage = strShowWitchFragment.split(";")[0];
				String weibo_id = strShowWitchFragment.split(";")[1];
				notificationIntent.putExtra("weibo_id", weibo_id);
				strShowWitchFragment = showPage;
			}
			notificationIntent.putExtra(strShowWitchFragment, true);

			// FLAG_UPDATE_CURRENT with the notification id as request code replaces the extras of
			// any earlier intent for the same id.
			PendingIntent contentItent = PendingIntent.getActivity(this, id,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); // 点击后发送的intent

			notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(contentTitle)
					.setContentText(message).setContentIntent(contentItent).build();

			notificationManager.notify(id, notification);
		}
	}

	/**
	 * 显示私信提示
	 * 
	 * @param pl
	 */
	private void showNotification(int id, PersonalLetter pl) {
		// Letter notifications can also be muted per letter group through AppLocalCache.
		int plGroupId = pl.getListId();
		if (AppLocalCache.getPlMessageIfNotify(plGroupId)) {
			showNotification(id, genMsgNotificationContent(pl),
					SHOW_MSG_FRAGMENT);
		}
	}

	/**
	 * Summarises applications across pushes using the static counters. The first one shows the
	 * pushed message text; later ones show the count plus a fixed resource string.
	 */
	private String genApplyNotificationContent(String type, String pushContent) {
		String content = "";
		// For example, two org pushes give orgNum 2 and text "2" followed by the org resource
		// string. A group push before reset adds its own line.
		if (type.equals(TYPE_ORG)) {
			if (orgNum == 0) {
				orgContent = pushContent + ";";
				orgNum++;
			} else {
				orgNum++;
				orgContent = orgNum
						+ App.getAppContext().getString(
								R.string.notification_info_org);
			}
		} else if (type.equals(TYPE_GROUP)) {
			if (groupNum == 0) {
				groupContent = pushContent + ";";
				groupNum++;
			} else {
				groupNum++;
				groupContent = groupNum
						+ App.getAppContext().getString(
								R.string.notification_info_group);
			}

		}
		// When both kinds exist, the org text comes first and the group text follows on a new line
		// after "\r\n".
		if (orgContent != null) {
			content += orgContent;
		}
		if (groupContent != null) {
			if (orgContent == null) {
				content += groupContent;
			} else {
				content = content + "\r\n" + groupContent;
			}
		}
		return content;
	}

	private String genMsgNotificationContent(PersonalLetter pl) {
		// First letter since the last reset: the sender's name and a fixed phrase. After that only
		// the count, e.g. the third letter gives "3" plus the plmsg resource string, whoever sent
		// it.
		if (plNum == 0) {
			plContent = pl.getFromUname()
					+ getString(R.string.notification_info_someone_send_one_msg);
			plNum++;
		} else {
			plNum++;
			plContent = plNum
					+ getString(R.string.notification_info_plmsg);
		}
		return plContent;
	}

	/**
	 * 广播接收器 接收网络状态、屏幕状态和私信界面状态的改变
	 * 
	 * 
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Any connectivity change with an active network starts a connect, which itself
			// returns if already connected or connecting.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // 网络状态改变时，如果有可用网络则重新建立连接
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				if (activeNetInfo != null) {
					connect("监听到网络状态变化，重新建立连接");
				}
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				isScreenOff = true;
				printLog("屏幕进入待机");
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				isScreenOff = false;
				connect("屏幕唤醒_重新建立连接");
			} else if (action.equals(ACTION_ON_OPEN_PL_ACT)) {// 打开了私信会话界面
				openedPlAct = true;
				// A missing "list_id" extra gives -1, so no letter's list id matches until a real
				// id arrives.
				curPlmgListId = intent.getIntExtra("list_id", -1);
				printLog("curPlmgListId=" + curPlmgListId);
				connect("打开了私信会话界面_重新建立连接");
			} else if (action.equals(ACTION_ON_BACK_TO_PL_ACT)) { // 回到了了私信会话界面
				// connect runs before curPlmgListId takes the new extra. The id update still
				// happens on this same thread before any pushed letter is handled.
				leavedPlAct = false;
				printLog("curPlmgListId=" + curPlmgListId);
				connect("回到了了私信会话界面_onResume");
				curPlmgListId = intent.getIntExtra("list_id", -1);
			} else if (action.equals(ACTION_ON_LEAVE_PL_ACT)) { // 离开了私信会话界面
				printLog("离开了私信会话界面");
				leavedPlAct = true;
			} else if (action.equals(ACTION_ON_CLOSE_PL_ACT)) { // 关闭了私信会话界面
				openedPlAct = false;
			} else if (action.equals(ACTION_ADD_ONE_PLMEM_TO_CACHE)) { // 增加一个缓存到内存
				// The group id comes from the "id" extra, with -1 when it is absent. Adding does
				// not check for duplicates, unlike the merge in onCreate.
				plMsgCache
						.add(new PlMsgMemCache(intent.getIntExtra("id", -1)));
			} else if (action.equals(ACTION_REMOVE_ONE_PLMEM_FROM_CACHE)) {// 从内存移除一个缓存
				plMsgCache.remove(new PlMsgMemCache(intent.getIntExtra("id",
						-1)));
			}
		}
	}

	protected void debugCondition(int listID) {
		if (isScreenOff) {
			printLog("屏幕待机");
		} else {
			printLog("屏幕唤醒");
		}
		if (openedPlAct) {
			printLog("私信会话界面是打开的");
		} else {
			printLog("私信会话界面是关闭的");
		}
		if (curPlmgListId == listID) {
			printLog("listID相同");
		} else {
			printLog("listID不同 cur=" + curPlmgListId + " listID" + listID);
		}
	}

	/**
	 * Logging goes to standard output with a fixed prefix.
	 */
	private void printLog(String message) {
		System.out.println("IMService : " + message);
	}

	/**
	 * Clears every notification summary, so the next letter or application notification shows its
	 * content again instead of a count.
	 */
	public static void reset() {
		plNum = 0;
		orgNum = 0;
		groupNum = 0;
		plContent = null;
		orgContent = null;
		groupContent = null;

	}
	/**
	 * Clears only the application summary and leaves the letter counter alone.
	 */
	public static void resetApplyNotification(){
		orgNum = 0;
		groupNum = 0;
		orgContent = null;
		groupContent = null;
	}

	/**
	 * Clears only the letter summary.
	 */
	public static void resetPlMsgNotification(){
		plNum = 0;
		plContent = null;		
	}

	public static String getBROKER_URL() {
		return BROKER_URL;
	}

	public static void setBROKER_URL(String bROKER_URL) {
		BROKER_URL = "tcp://"+bROKER_URL;
	}
	
}
