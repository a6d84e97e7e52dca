/*
 * Singleton that owns four job queues and the four worker threads that drain them, one thread per
 * queue, all built and started when the manager is first created. Callers hand a job to a submit
 * method, which appends it to the right queue under that thread's monitor and wakes the thread.
 * When a job finishes, its thread sends a Message to the shared Handler; the Handler runs on the
 * Looper of the thread that built the manager and passes the job to the listener's matching OK or
 * NG method. A listener must be set before any job finishes, since every handled code calls it
 * directly.
 */
package cn.ixsario.service.job;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.ui.care.CareBackgroundJob;
import cn.ixsario.ui.care.CareBackgroundJobTask;

import java.util.ArrayList;

/** 
 * 功能描述：后台任务（生成线程）工作类:管理任务对象，结果出来后，通过其它线程通知UI刷新
 */
@SuppressLint("HandlerLeak")
public class BackgroundJobTaskManager {

	
	/**
	 * Created lazily by getInstance and never reset, so the four worker threads are started once
	 * per process.
	 */
	public static BackgroundJobTaskManager instance;

	/**
	 * Shared by all four worker threads: msg.what picks the callback and msg.obj carries the
	 * finished job.
	 */
	private Handler handler;

	/**
	 * 监听后台任务执行状态
	 */
	private IBackgroundJobTaskListener listener;

	/**
	 * 微聊任务对象队列
	 */
	private ArrayList<BackgroundJob<BaseModel>> weiboJobQueue;
	
	/**
	 * 关爱任务对象队列
	 */
	private ArrayList<BackgroundJob<BaseModel>> careJobQueue;
	/**
	 * 私信任务队列
	 */
	private ArrayList<BackgroundJob<BaseModel>> personalLetterJobQueue;

	/**
	 * 私信组任务队列
	 */
	private ArrayList<BackgroundJob<BaseModel>> personalLetterGroupJobQueue;
	
	/**
	 * 发微聊任务执行线程
	 */
	private WeiboBackgroundJobTask<BaseModel> weiboJobTask;

	/**
	 * 关爱执行线程
	 */
	private CareBackgroundJobTask<BaseModel> careJobTask;
	
	/**
	 * 私信任务执行线程
	 */
	private PersonalLetterBackgroundJobTask<BaseModel> plJobTask;

	/**
	 * 私信组任务执行线程
	 */
	private PersonalLetterGroupBackgroundJobTask<BaseModel> plGroupJobTask;
	
	/**
	 * One OK/NG pair per queue. Each method is called on the Handler's thread, with the job whose
	 * result the worker stored before sending the message.
	 */
	public interface IBackgroundJobTaskListener {
		
		/**
		 * 功能描述: 微聊后台任务执行成功回调方法
		 * @param wbjob void
		 */
		void onWeiboJobOK(WeiboBackgroundJob<BaseModel> wbjob);

		/**
		 * 功能描述: 微聊后台任务执行失败回调方法
		 * @param wbjob void
		 */
		void onWeiboJobNG(WeiboBackgroundJob<BaseModel> wbjob);
		
		/**
		 * 功能描述: 关爱后台任务执行成功回调方法
		 * @param carejob void
		 */
		void onCareJobOK(CareBackgroundJob<BaseModel> carejob);

		/**
		 * 功能描述: 关爱后台任务执行失败回调方法
		 * @param carejob void
		 */
		void onCareJobNG(CareBackgroundJob<BaseModel> carejob);
		/**
		 * 功能描述: 私信后台任务执行成功回调方法
		 * @param pljob void
		 */
		void onPersonalLetterJobOK(PersonalLetterBackgroundJob<BaseModel> pljob);

		/**
		 * 功能描述: 私信后台任务执行失败回调方法
		 * @param pljob void
		 */
		void onPersonalLetterJobNG(PersonalLetterBackgroundJob<BaseModel> pljob);
	
		/**
		 * 功能描述: 私信组后台任务执行成功回调方法
		 * @param pljob void
		 */
		void onPersonalLetterGroupJobOK(PersonalLetterGroupBackgroundJob<BaseModel> pljob);
		
		/**
		 * 功能描述: 私信组后台任务执行失败回调方法
		 * @param pljob void
		 */
		void onPersonalLetterGroupJobNG(PersonalLetterGroupBackgroundJob<BaseModel> pljob);

	}

	/**
	 * 微聊任务：成功
	 */
	public static final int WHAT_WEIBO_JOB_OK = 1;
	
	/**
	 * 微聊任务：失败
	 */
	public static final int WHAT_WEIBO_JOB_NG = 2;
	
	/**
	 * 微聊任务：异常
	 */
	public static final int WHAT_WEIBO_JOB_EXCEPTION = 3;
	
	/**
	 * 私信任务：成功
	 */
	public static final int WHAT_PERSONAL_LETTER_JOB_OK = 4;

	/**
	 * 私信任务：失败
	 */
	public static final int WHAT_PERSONAL_LETTER_JOB_NG = 5;

	/**
	 * 私信组任务：成功
	 */
	public static final int WHAT_PERSONAL_LETTER_GROUP_JOB_OK = 6;
	
	/**
	 * 私信组任务：失败
	 */
	public static final int WHAT_PERSONAL_LETTER_GROUP_JOB_NG = 7;
	
	/**
	 * 任务：异常
	 */
	public static final int WHAT_JOB_EXCEPTION = 6;

	/**
	 * 关爱任务：成功
	 */
	public static final int WHAT_CARE_JOB_OK = 8;
	
	/**
	 * 关爱任务：失败
	 */
	public static final int WHAT_CARE_JOB_NG = 9;
	
	/**
	 * 关爱任务：异常
	 */
	public static final int WHAT_CARE_JOB_EXCEPTION = 16;
	
	
	/**
	 * Synchronized so two first calls racing each other cannot build two managers, which would
	 * start eight threads over two sets of queues.
	 */
	public static synchronized BackgroundJobTaskManager getInstance(){
		if(instance==null){
			instance = new BackgroundJobTaskManager();
		}
		
		return instance;
	}

	/**
	 * 功能描述：后台任务构造函数->实例化，并启动任务队列线程
	 */
	private BackgroundJobTaskManager() {
		super();
		//初始化任务列表
		weiboJobQueue = new ArrayList<BackgroundJob<BaseModel>>();
		careJobQueue = new ArrayList<BackgroundJob<BaseModel>>();
		personalLetterJobQueue = new ArrayList<BackgroundJob<BaseModel>>();
		personalLetterGroupJobQueue = new ArrayList<BackgroundJob<BaseModel>>();

		// The no-argument Handler binds to the Looper of the current thread, so the first
		// getInstance call must run on a thread that has one, usually the UI thread, and every
		// listener callback then runs there.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Codes with no case here, such as WHAT_WEIBO_JOB_EXCEPTION and
				// WHAT_CARE_JOB_EXCEPTION, reach default and are dropped without telling the
				// listener.
				switch (msg.what) {
				case WHAT_WEIBO_JOB_OK:
					// The cast depends on the sender: only the weibo thread is meant to use this
					// code, and its jobs are WeiboBackgroundJob instances.
					listener.onWeiboJobOK((WeiboBackgroundJob<BaseModel>) msg.obj);
					break;
				case WHAT_WEIBO_JOB_NG:
					listener.onWeiboJobNG((WeiboBackgroundJob<BaseModel>) msg.obj);
					break;
				
				case WHAT_CARE_JOB_OK:
					listener.onCareJobOK((CareBackgroundJob<BaseModel>) msg.obj);
					break;
				case WHAT_CARE_JOB_NG:
					listener.onCareJobNG((CareBackgroundJob<BaseModel>) msg.obj);
					break;
					
				case WHAT_PERSONAL_LETTER_JOB_OK:
					listener.onPersonalLetterJobOK((PersonalLetterBackgroundJob<BaseModel>) msg.obj);
					break;
				case WHAT_PERSONAL_LETTER_JOB_NG:
					listener.onPersonalLetterJobNG((PersonalLetterBackgroundJob<BaseModel>) msg.obj);
					break;

				case WHAT_PERSONAL_LETTER_GROUP_JOB_OK:
					listener.onPersonalLetterGroupJobOK((PersonalLetterGroupBackgroundJob<BaseModel>) msg.obj);
					break;
				case WHAT_PERSONAL_LETTER_GROUP_JOB_NG:
					listener.onPersonalLetterGroupJobNG((PersonalLetterGroupBackgroundJob<BaseModel>) msg.obj);
					break;
				default:
					break;
				}
			}
		};
		
		// 启动微聊任务执行线程
		weiboJobTask = new WeiboBackgroundJobTask<BaseModel>(handler, weiboJobQueue);
		// Each thread starts looping on its own queue right away. Jobs may finish before a
		// listener is set, so the listener should be registered right after getInstance.
		weiboJobTask.start();
		
		//启动关爱任务执行线程
		careJobTask = new CareBackgroundJobTask<BaseModel>(handler, careJobQueue);
		careJobTask.start();
		
		// 启动私信任务执行线程
		plJobTask = new PersonalLetterBackgroundJobTask<BaseModel>(handler, personalLetterJobQueue);
		plJobTask.start();

		// 启动私信组任务执行线程
		plGroupJobTask = new PersonalLetterGroupBackgroundJobTask<BaseModel>(handler, personalLetterGroupJobQueue);
		plGroupJobTask.start();
		
	}

	/**
	 * Only one listener is kept, and a new one replaces the old. The Handler reads the field each
	 * time it handles a message, so messages handled after this call go to the new listener.
	 */
	public void setBackgroundJobTaskListener(
			IBackgroundJobTaskListener _listener) {
		this.listener = _listener;
	}

	/**
	 * 功能描述：发微聊后台任务提交
	 * @param job void
	 */
	public void submitWeiboJob(WeiboBackgroundJob<BaseModel> job) {
		// Locks the task object because its run loop waits on itself, and notify() is only legal
		// while holding that monitor. A job already queued (the same job object) is not added
		// again.
		synchronized (weiboJobTask) {
			int index = -1;
			index = weiboJobQueue.indexOf(job);
			if (index < 0) {
				weiboJobQueue.add(job);
				weiboJobTask.notify();
			}
		}
		
	}

	
	/**
	 * 功能描述：发私信任务提交
	 * @param job void
	 */
	public void submitPersonalLetterJob(
			PersonalLetterBackgroundJob<BaseModel> job) {
		// Same lock as the thread's synchronized(this) blocks, so this add cannot interleave with
		// the run loop's get or remove on the unsynchronized ArrayList.
		synchronized (plJobTask) {
			int index = -1;
			// indexOf uses equals, which PersonalLetterBackgroundJob does not override, so only
			// the very same job object still in the queue counts as a duplicate; an equal-looking
			// new job is queued.
			index = personalLetterJobQueue.indexOf(job);
			if (index < 0) {
				personalLetterJobQueue.add(job);
				// If the thread is busy rather than waiting, this notify has no effect, but the
				// thread still finds the job on its next pass because the queue is no longer
				// empty.
				plJobTask.notify();
			}
		}
	}
	
	/**
	 * 功能描述：发私信组任务提交
	 * @param job void
	 */
	public void submitPersonalLetterGroupJob(PersonalLetterGroupBackgroundJob<BaseModel> job) {
		// Same pattern as the other submit methods: lock the thread object, skip a job that is
		// already queued, append, and wake the thread.
		synchronized (plGroupJobTask) {
			int index = -1;
			index = personalLetterGroupJobQueue.indexOf(job);
			if (index < 0) {
				personalLetterGroupJobQueue.add(job);
				plGroupJobTask.notify();
			}
		}
	}
	
	/**
	 * 功能描述：发关爱任务提交
	 * @param job void
	 */

	public void submitCareJob(CareBackgroundJob<BaseModel> job) {
		// Locks careJobTask because that thread waits on itself; notify is only legal while
		// holding that monitor.
		synchronized (careJobTask) {
			int index = -1;
			index = careJobQueue.indexOf(job);
			if (index < 0) {
				careJobQueue.add(job);
				careJobTask.notify();
			}
		}
	}
}
