/*
 * Bound service that passes background jobs (weibo posts, comments, transponds, personal letters,
 * letter groups and care posts) to the shared BackgroundJobTaskManager. It turns the manager's
 * completion callbacks into in-app broadcasts and short-lived status-bar notifications. onCreate
 * registers a BackgroundJobTaskCallback with the manager, and that callback branches on each job's
 * numeric target code to choose the broadcast action, the extras and the notification. Clients
 * bind, get the service through BackgroundJobBinder and call the submit methods. Letter-group
 * outcomes go to a single optional listener instead of broadcasts.
 */
package cn.ixsario.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.model.CTResult;
import cn.ixsario.model.Comment;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.PersonalLetter;
import cn.ixsario.model.PersonalLetterStruct;
import cn.ixsario.model.Weibo;
import cn.ixsario.service.job.BackgroundJobTaskManager;
import cn.ixsario.service.job.PersonalLetterBackgroundJob;
import cn.ixsario.service.job.PersonalLetterGroupBackgroundJob;
import cn.ixsario.service.job.PersonalLetterJobParam;
import cn.ixsario.service.job.WeiboBackgroundJob;
import cn.ixsario.service.job.WeiboJobParam;
import cn.ixsario.ui.care.CareBackgroundJob;

public class BackgroundJobService extends Service {

	private static final String TAG = "-------------BackgroundJobService------------";

	/**
	 * Single listener slot for letter-group outcomes, set by a client; while it is null, those
	 * outcomes are dropped.
	 */
	private OnPersonalLetterGroupJobListener onPersonalLetterGroupJobListener;
	
	private BackgroundJobBinder binder = new BackgroundJobBinder();
	private BackgroundJobTaskManager backgroundJobTaskManager;
	/**
	 * Set by a client through the setter; when true, a successful target-1 letter job also
	 * broadcasts an open-list action carrying the group id.
	 */
	private boolean isPersonalLetterListActAlive;

	/**
	 * Obtained in onCreate; notifyBgJobStatus and the canceller handler both use it, so neither
	 * works before the service is created.
	 */
	private NotificationManager notificationManager;
	/**
	 * Notification ids are string resource ids, so each id also names its ticker text; repeated
	 * jobs of the same kind reuse the id, and a later notification replaces the earlier one
	 * instead of stacking.
	 */
	public static final int NOTIFICATION_WEIBO_TRANSPOND_OK = R.string.notification_weibo_transpond_ok;
	public static final int NOTIFICATION_WEIBO_TRANSPOND_NG = R.string.notification_weibo_transpond_ng;
	public static final int NOTIFICATION_WEIBO_COMMENT_OK = R.string.notification_weibo_comment_ok;
	public static final int NOTIFICATION_WEIBO_COMMENT_NG = R.string.notification_weibo_comment_ng;
	public static final int NOTIFICATION_WEIBO_PUBLISH_OK = R.string.notification_weibo_send_ok;
	public static final int NOTIFICATION_WEIBO_PUBLISH_NG = R.string.notification_weibo_send_ng;

	@SuppressLint("HandlerLeak")
	private Handler bgJobNotificationCanceller = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int notificationId = msg.what;
			notificationManager.cancel(notificationId);
		}
	};
	public static final int NOTIFICATION_WEIBO_TRANSPONDING = R.string.notification_weibo_transponding;

	public static final int NOTIFICATION_WEIBO_COMMENTING = R.string.notification_weibo_commenting;

	@Override
	public IBinder onBind(Intent intent) {
		App.Logger.e(TAG, "onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		App.Logger.e(TAG, "onCreate");
		// The manager is a shared singleton, and this call installs the service's callback as its
		// listener, so job outcomes reported by the manager arrive in BackgroundJobTaskCallback.
		backgroundJobTaskManager = BackgroundJobTaskManager.getInstance();
		backgroundJobTaskManager.setBackgroundJobTaskListener(new BackgroundJobTaskCallback());

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		App.Logger.e(TAG, "onUnbind");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onRebind(Intent intent) {
		App.Logger.e(TAG, "onRebind");
		super.onRebind(intent);
	}
	
	/**
	 * Receives job outcomes from the task manager and branches on each job's target code; a target
	 * with no matching case produces no broadcast or notification.
	 */
	public class BackgroundJobTaskCallback implements BackgroundJobTaskManager.IBackgroundJobTaskListener {

		@Override
		public void onPersonalLetterJobOK(PersonalLetterBackgroundJob<BaseModel> job) {
			PersonalLetterJobParam param = (PersonalLetterJobParam)job.getParam();
			PersonalLetter pl = null;
			PLMessage plGroup = null;
			switch(job.getJobTarget()) {
			case 1 : 
				PersonalLetterStruct struct = (PersonalLetterStruct)job.getResult();
				pl = struct.getPersonalLetter();
				plGroup = struct.getPLMessage();
				
				// In this branch the group id comes from the server result, not from the
				// parameters.
				Intent intent1 = new Intent("action.add.one.plmem.to.chche");
				intent1.putExtra("id", plGroup.getGroupId());
				sendAppBroadcast(intent1);
				if (isPersonalLetterListActAlive) {
					Intent i = new Intent("action.on.open.pl.act");
					i.putExtra("list_id", plGroup.getGroupId());
					sendAppBroadcast(i);
				}
				break;
			case 2 :
				pl = (PersonalLetter)job.getResult();
				plGroup = param.getPlGroup();
				break;
			}
			
			
			Intent intent = new Intent("ixsario.action.personal_letter_send_ok");
			intent.putExtra("personal_letter", pl);
			intent.putExtra("pl_group", plGroup);
			sendAppBroadcast(intent);
		}

		@Override
		public void onPersonalLetterJobNG(PersonalLetterBackgroundJob<BaseModel> job) {
			PersonalLetterJobParam param = (PersonalLetterJobParam)job.getParam();
			PersonalLetter pl = param.getPl();
			PLMessage plGroup = param.getPlGroup();
			Intent intent = new Intent("ixsario.action.personal_letter_send_ng");
			intent.putExtra("personal_letter", pl);
			intent.putExtra("pl_group", plGroup);
			sendAppBroadcast(intent);
		}

		@Override
		public void onWeiboJobOK(WeiboBackgroundJob<BaseModel> job) {
			WeiboJobParam param = (WeiboJobParam)job.getParam();
			// Cache id from the parameters, stamped below onto the returned comment or transponded
			// weibo so receivers can pair them with their locally cached counterparts.
			int cacheId = param.getCacheId();
			switch(job.getJobTarget()) {
			// common weibo
			case 1 :
			case 2 :
			case 5:
			case 6:
				// Targets 1, 2, 5 and 6 all report as a common weibo publish; the returned Weibo
				// gets the job's own cache id, not the parameter's, before the broadcast.
				notifyBgJobStatus(NOTIFICATION_WEIBO_PUBLISH_OK, getString(NOTIFICATION_WEIBO_PUBLISH_OK), true);
				Weibo weibo = (Weibo)job.getResult();
				weibo.setCacheId(job.getCacheId());
				Intent intent = new Intent("ixsario.action.create.common.weibo.ok");
				intent.putExtra("model", weibo);
				sendAppBroadcast(intent);
				break;
			// group weibo
			case 7 :
			case 8 :
				// Group targets 7 and 8 share the publish notification id with common posts, so a
				// group notification replaces a showing common one.
				notifyBgJobStatus(NOTIFICATION_WEIBO_PUBLISH_OK, getString(NOTIFICATION_WEIBO_PUBLISH_OK), true);
				Weibo w = (Weibo)job.getResult();
				w.setCacheId(job.getCacheId());
				Intent i = new Intent("ixsario.action.create.group.weibo.ok");
				i.putExtra("model", w);
				sendAppBroadcast(i);
				break;
			// comment
			case 4:
				// The CTResult holds both a comment and a weibo, but each is attached only when
				// the parameters hold the matching cached placeholder.
				CTResult ctresult1 = (CTResult)job.getResult();
				Comment comment1 = ctresult1.getComment();
				Weibo transWeibo1 = ctresult1.getWeibo();
				Weibo operatedWeibo1 = param.getOperatedWeibo();
				
				Intent i1 = new Intent("ixsario.action.update.ctresult");
				i1.putExtra("operated_weibo_id", operatedWeibo1.getWeiboId());
				if (param.getCacheComment() != null) {
					comment1.setCacheId(cacheId);
					i1.putExtra("comment", comment1);
				}
				if (param.getCacheTransWeibo() != null) {
					transWeibo1.setCacheId(cacheId);
					i1.putExtra("weibo", transWeibo1);
				}

				sendAppBroadcast(i1);
				// Posted after the broadcast, and cancelled about 3.5 seconds later through the
				// delayed handler message.
				notifyBgJobStatus(NOTIFICATION_WEIBO_COMMENT_OK, getString(NOTIFICATION_WEIBO_COMMENT_OK), true);
				break;
			// transpond
			case 3:
				// Mirrors the comment branch and differs only in the notification id.
				CTResult ctresult2 = (CTResult)job.getResult();
				Comment comment2 = ctresult2.getComment();
				Weibo transWeibo2 = ctresult2.getWeibo();
				Weibo operatedWeibo2 = param.getOperatedWeibo();
				
				Intent i2 = new Intent("ixsario.action.update.ctresult");
				i2.putExtra("operated_weibo_id", operatedWeibo2.getWeiboId());
				if (param.getCacheComment() != null) {
					comment2.setCacheId(cacheId);
					i2.putExtra("comment", comment2);
				}
				if (param.getCacheTransWeibo() != null) {
					transWeibo2.setCacheId(cacheId);
					i2.putExtra("weibo", transWeibo2);
				}
				sendAppBroadcast(i2);
				notifyBgJobStatus(NOTIFICATION_WEIBO_TRANSPOND_OK, getString(NOTIFICATION_WEIBO_TRANSPOND_OK), true);
				break;
			}
		}

		@Override
		public void onWeiboJobNG(WeiboBackgroundJob<BaseModel> job) {
			// No server result exists on failure, so each branch rebuilds what receivers need from
			// the job and its parameters.
			WeiboJobParam param;
			switch(job.getJobTarget()) {
			// common weibo
			case 1 :
			case 2 :
			case 5:
			case 6:
				notifyBgJobStatus(NOTIFICATION_WEIBO_PUBLISH_NG, getString(NOTIFICATION_WEIBO_PUBLISH_NG), true);
				// An empty Weibo carrying only the job's cache id tells receivers which cached
				// post failed.
				Weibo weibo = new Weibo();
				weibo.setCacheId(job.getCacheId());
				
				Intent intent = new Intent("ixsario.action.create.common.weibo.ng");
				intent.putExtra("model", weibo);
				sendAppBroadcast(intent);
				break;
			// group weibo
			case 7 :
			case 8 :
				notifyBgJobStatus(NOTIFICATION_WEIBO_PUBLISH_NG, getString(NOTIFICATION_WEIBO_PUBLISH_NG), true);
				Weibo w = new Weibo();
				w.setCacheId(job.getCacheId());
				
				Intent i = new Intent("ixsario.action.create.group.weibo.ng");
				i.putExtra("model", w);
				sendAppBroadcast(i);
				break;
			// comment
			case 4:
				// Each cached placeholder lowers its counter on the operated weibo; for example,
				// 10 comments with a cached comment becomes 9. The updated weibo is broadcast
				// before the remove broadcast.
				Intent i1 = new Intent("ixsario.action.updated.one.weibo");
				Intent i2 = new Intent("ixsario.action.remove.ctresult");
				param = (WeiboJobParam) job.getParam();
				Comment comment1 = param.getCacheComment();
				Weibo transWeibo1 = param.getCacheTransWeibo();
				Weibo operatedWeibo1 = param.getOperatedWeibo();
				i2.putExtra("operated_weibo_id", operatedWeibo1.getWeiboId());
				if (comment1 != null) {
					i2.putExtra("comment", comment1);
					operatedWeibo1.setComment(operatedWeibo1.getComment() - 1);
				}
				if (transWeibo1 != null) {
					i2.putExtra("weibo", transWeibo1);
					operatedWeibo1.setTranspondCount(operatedWeibo1.getTranspondCount() - 1);
				}
				
				i1.putExtra("model", operatedWeibo1);
				
				sendAppBroadcast(i1);
				sendAppBroadcast(i2);
				notifyBgJobStatus(NOTIFICATION_WEIBO_COMMENT_NG, getString(NOTIFICATION_WEIBO_COMMENT_NG), true);
				break;
			// transpond
			case 3:
				// Removes the cached placeholders of a failed transpond and rebroadcasts the
				// operated weibo; unlike the comment branch, no counter is changed here.
				Intent i3 = new Intent("ixsario.action.updated.one.weibo");
				Intent i4 = new Intent("ixsario.action.remove.ctresult");
				param = (WeiboJobParam) job.getParam();
				comment1 = param.getCacheComment();
				transWeibo1 = param.getCacheTransWeibo();
				operatedWeibo1 = param.getOperatedWeibo();
				i4.putExtra("operated_weibo_id", operatedWeibo1.getWeiboId());
				i4.putExtra("weibo", transWeibo1);
				if (comment1 != null) {
					i4.putExtra("comment", comment1);
				}
				if (transWeibo1 != null) {
					i4.putExtra("weibo", transWeibo1);
				}
				
				i3.putExtra("model", operatedWeibo1);
				
				sendAppBroadcast(i3);
				sendAppBroadcast(i4);
				notifyBgJobStatus(NOTIFICATION_WEIBO_TRANSPOND_NG, getString(NOTIFICATION_WEIBO_TRANSPOND_NG), true);
				break;
			}
			
		}

		@Override
		public void onPersonalLetterGroupJobOK(PersonalLetterGroupBackgroundJob<BaseModel> job) {
			// Letter-group outcomes are forwarded only to the registered listener and are never
			// broadcast.
			if (onPersonalLetterGroupJobListener != null) {
				onPersonalLetterGroupJobListener.onPersonalLetterGroupJobOK(job);
			}
		}
		
		@Override
		public void onPersonalLetterGroupJobNG(PersonalLetterGroupBackgroundJob<BaseModel> job) {
			if (onPersonalLetterGroupJobListener != null) {
				onPersonalLetterGroupJobListener.onPersonalLetterGroupJobNG(job);
			}
		}
		
		@Override
		public void onCareJobOK(CareBackgroundJob<BaseModel> job) {
			// Only care target 1 is handled, and it reuses the weibo publish notification id and
			// text; other targets produce nothing.
			switch(job.getJobTarget()) {
			case 1 :
				notifyBgJobStatus(NOTIFICATION_WEIBO_PUBLISH_OK, getString(NOTIFICATION_WEIBO_PUBLISH_OK), true);
				Intent intent = new Intent("ixsario.action.create.common.care.ok");
				sendAppBroadcast(intent);
				break;
			}
		}

		@Override
		public void onCareJobNG(CareBackgroundJob<BaseModel> job) {
			switch(job.getJobTarget()) {
			case 1 :
				notifyBgJobStatus(NOTIFICATION_WEIBO_PUBLISH_NG, getString(NOTIFICATION_WEIBO_PUBLISH_NG), true);
				Intent intent = new Intent("ixsario.action.create.common.care.ng");
				sendAppBroadcast(intent);
				break;
			}
		}
		
	}
	
	public class BackgroundJobBinder extends Binder {
		public BackgroundJobService getBackgroundJobService() {
			return BackgroundJobService.this;
		}
	}
	
	@Override
	public void onDestroy() {
		App.Logger.e(TAG, "onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Rejects a null job with an unchecked exception, then hands the job to the manager, which is
	 * assigned in onCreate; the other submit methods follow the same pattern.
	 */
	public void submitWeiboJob(WeiboBackgroundJob<BaseModel> job) {
		if (job == null) {
			throw new RuntimeException("You have to specify a real backgound job");
		}
		
		backgroundJobTaskManager.submitWeiboJob(job);
	}

	public void submitPersonalLetterJob(
			PersonalLetterBackgroundJob<BaseModel> job) {
		if (job == null) {
			throw new RuntimeException("You have to specify a real backgound job");
		}

		backgroundJobTaskManager.submitPersonalLetterJob(job);
	}

	public void submitPersonalLetterGroupJob(
			PersonalLetterGroupBackgroundJob<BaseModel> job) {
		if (job == null) {
			throw new RuntimeException("You have to specify a real backgound job");
		}

		backgroundJobTaskManager.submitPersonalLetterGroupJob(job);
	}
	
	public void submitCareJob(CareBackgroundJob<BaseModel> job) {
		if (job == null) {
			throw new RuntimeException("You have to specify a real backgound job");
		}

		backgroundJobTaskManager.submitCareJob(job);
	}

	private void sendAppBroadcast(Intent intent) {
		// Restricting the intent to this app's package limits delivery to receivers inside the
		// app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	public boolean isPersonalLetterListActAlive() {
		return isPersonalLetterListActAlive;
	}

	public void setPersonalLetterListActAlive(boolean isPersonalLetterListActAlive) {
		this.isPersonalLetterListActAlive = isPersonalLetterListActAlive;
	}

	/**
	 * 通知状态栏，后台任务的状态变化
	 *
	 * @param notificationId
	 * @param tickerText
	 * @param cancelDelayed
	 *            状态栏显示后是否延迟几秒钟取消
	 */
	//让状态栏上出现提示
	public void notifyBgJobStatus(int notificationId, String tickerText, boolean cancelDelayed) {
		//任务完成或任务失败的标题
		Notification notification = new Notification(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());
		//拉开状态栏所显示的文字信息

		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(getString(R.string.app_name)).setContentText(tickerText).setContentIntent(null).build();
		// The message's what field equals the notification id, which tells the handler which
		// notification to cancel; it runs no sooner than 3500 ms later, after the notify below has
		// posted.
		if (cancelDelayed) {
			bgJobNotificationCanceller.sendEmptyMessageDelayed(notificationId, 3500);
		}
		// Replaces the null content intent set through the builder with an immutable PendingIntent
		// for a bare ACTION_VIEW intent.
		PendingIntent intentBack = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE);
		notification.contentIntent = intentBack;

		// Posting with an id that is already showing replaces that notification.
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Without the flag, the notification stays until clearBgJobStatusNotification is called or the
	 * user dismisses it.
	 */
	public void notifyBgJobStatus(int notificationId, String tickerText) {
		notifyBgJobStatus(notificationId, tickerText, false);
	}

	public void notifyBgJobStatus(int notificationId, int tickerTextResId, boolean cancelDelayed) {
		notifyBgJobStatus(notificationId, getString(tickerTextResId), cancelDelayed);
	}

	public void notifyBgJobStatus(int notificationId, int tickerTextResId) {
		notifyBgJobStatus(notificationId, getString(tickerTextResId), false);
	}

	/**
	 * Cancellation goes through the same handler, so it runs on the handler's thread rather than
	 * the caller's.
	 */
	public void clearBgJobStatusNotification(int notificationId) {
		bgJobNotificationCanceller.sendEmptyMessage(notificationId);
	}

	public void clearBgJobStatusNotification(int notificationId, long delayMillis) {
		bgJobNotificationCanceller.sendEmptyMessageDelayed(notificationId, delayMillis);
	}

	public void setOnPersonalLetterGroupJobListener(
			OnPersonalLetterGroupJobListener onPersonalLetterGroupJobListener) {
		this.onPersonalLetterGroupJobListener = onPersonalLetterGroupJobListener;
	}

	/**
	 * One implementation is registered through setOnPersonalLetterGroupJobListener, and
	 * BackgroundJobTaskCallback calls it with the job as the manager reported it.
	 */
	public static interface OnPersonalLetterGroupJobListener {
		void onPersonalLetterGroupJobOK(PersonalLetterGroupBackgroundJob<BaseModel> job);
		void onPersonalLetterGroupJobNG(PersonalLetterGroupBackgroundJob<BaseModel> job);
	}
}
