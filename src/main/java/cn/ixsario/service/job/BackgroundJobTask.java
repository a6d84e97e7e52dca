package cn.ixsario.service.job;

import android.os.Handler;
import android.widget.Toast;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.NetWorkNotAvailableException;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.R;

import java.util.List;

/**
 * 功能描述：后台任务执行线程
 * @param <Result>
 */
public abstract class BackgroundJobTask<Result> extends Thread {

	/**
	 * 功能描述：工作线程与UI线程通讯handler
	 */
	private Handler handler;

	/**
	 * 
	 * @Fields jobQueue : 待执行的任务队列
	 */
	private List<BackgroundJob<Result>> jobQueue;

	/**
	 * 功能描述：后台任务构造函数
	 * @param handler
	 * @param jobQueue
	 */
	public BackgroundJobTask(Handler handler, List<BackgroundJob<Result>> jobQueue) {
		this.handler = handler;
		this.jobQueue = jobQueue;
	}

	/**
	 * Runs forever and handles one job at a time in queue order. The submit methods lock this
	 * thread object and call notify, so the wait below must use the same monitor.
	 */
	@Override
	public void run() {
		while (true) {
			BackgroundJob<Result> job = null;
			synchronized (this) {
				if (jobQueue.size() > 0) {
					job = jobQueue.get(0);
				}
			}
			//如果拿到第一个后台任务，则开始执行
			if (job != null) {

				// The job stays at the head of the queue while it runs, so a resubmission of the
				// same job is ignored until it is removed.
				Result result = null;
				try {
					//执行后台任务
					result = doExecute(job);

					// 任务执行结束
					// 必须将实行完的任务清除
					synchronized (this) {
						jobQueue.remove(job);
					}

					// 将执行线程的结果反馈给主线程
					job.setResult(result);
					onResult(job, handler);
				} catch (BizFailure e) {
					synchronized (this) {
						jobQueue.remove(job);
					}
					onFailure(job, handler);
				} catch (ZYException e1) {
					synchronized (this) {
						jobQueue.remove(job);
					}
					if (e1 instanceof NetWorkNotAvailableException) {
						onNetworkNotAvailable();
					}
					onFailure(job, handler);
				}
			}//如果没拿到则等待
			else {
				synchronized (this) {
					// The size is checked again under the lock so that a job added between the
					// outer check and wait() is not missed.
					if (jobQueue.size()==0) {
						try {
							wait();
							//在等待期间，如果生成了新的任务，则开始执行
						} catch (InterruptedException e) {
							// An interrupt does not stop the thread; the loop just checks the
							// queue again.
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * 功能描述：处理网络未连接的异常，子类可覆盖
	 */
	protected void onNetworkNotAvailable() {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(App.getAppContext(),
						R.string.network_not_available, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 功能描述：子类执行具体任务
	 * @param job
	 * @return 任务结果
	 */
	public abstract Result doExecute(BackgroundJob<Result> job)
			throws BizFailure, ZYException;

	/**
	 * 功能描述：执行成功
	 * @param job
	 * @param handler
	 */
	public abstract void onResult(BackgroundJob<Result> job, Handler handler);

	/**
	 * 功能描述：执行失败
	 * @param job
	 * @param handler
	 */
	public abstract void onFailure(BackgroundJob<Result> job, Handler handler);

}
