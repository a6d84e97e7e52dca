/*
 * Activity base class that keeps three lists of background tasks registered by subclasses and
 * cancels every task that is not yet cancelled when the back button is pressed. Each list is
 * created on its first registration, and tasks are never removed, so a task stays listed after it
 * ends. It also finishes with a transition animation, running the onPreFinish hook before
 * finish().
 */
package cn.ixsario;

import android.app.Activity;
import android.os.Bundle;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.api.biz.task.BizDataAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类，包含一些参数、方法
 * 
 * 
 */
public class BaseActivity extends Activity {

	/**
	 * Each list stays null until a task of that kind is registered, and onBackPressed checks for
	 * null, so an activity that registered nothing skips cancellation.
	 */
	List<BizDataAsyncTask<List<BaseModel>>> bizTasksForModelList = null;
	List<BizDataAsyncTask<? extends BaseModel>> bizTasksForSingleModel = null;
	List<BizDataAsyncTask<Object>> bizTasks = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Cancels the tasks registered for model lists, for single models and for objects after the
	 * default back handling runs. Tasks that are already cancelled are skipped.
	 */
	@Override
	public void onBackPressed() {
		// The default back handling runs before any task is cancelled, and the cancellation still
		// runs afterwards.
		super.onBackPressed();
		if (null != bizTasksForModelList) {
			for (BizDataAsyncTask<List<BaseModel>> tmpTask : bizTasksForModelList) {
				// The same task registered twice is listed twice, and this check keeps the second
				// visit from cancelling it again.
				if (!tmpTask.isCancelled()) {
					tmpTask.cancel(true);
				}
			}
		}
		if (null != bizTasksForSingleModel) {
			for (BizDataAsyncTask<? extends BaseModel> tmpTask : bizTasksForSingleModel) {
				if (!tmpTask.isCancelled()) {
					tmpTask.cancel(true);
				}
			}
		}
		if (null != bizTasks) {
			for (BizDataAsyncTask<Object> tmpTask : bizTasks) {
				if (!tmpTask.isCancelled()) {
					tmpTask.cancel(true);
				}
			}
		}
	}

	protected void registerTaskForSingleModel(
			BizDataAsyncTask<? extends BaseModel> task) {
		// The list is created only when needed, so the null checks in onBackPressed stay valid.
		if (null == bizTasksForSingleModel) {
			bizTasksForSingleModel = new ArrayList<BizDataAsyncTask<? extends BaseModel>>();
		}
		bizTasksForSingleModel.add(task);
	}

	protected void registerTaskForModelList(
			BizDataAsyncTask<List<BaseModel>> task) {
		if (null == bizTasksForModelList) {
			bizTasksForModelList = new ArrayList<BizDataAsyncTask<List<BaseModel>>>();
		}
		bizTasksForModelList.add(task);
	}

	protected void registerTaskForObject(BizDataAsyncTask<Object> task) {
		if (null == bizTasks) {
			bizTasks = new ArrayList<BizDataAsyncTask<Object>>();
		}
		bizTasks.add(task);
	}

	/**
	 * 结束中前执行的操作，此方法一定在finish()之前执行
	 * 
	 */
	protected void onPreFinish() {
	}

	/**
	 * 
	 * 结束该Activity，结束时候使用默认的动画效果
	 * 
	 */
	protected void finishWithAnim() {
		// Passes R.anim.none as the enter animation and R.anim.left_to_right as the exit
		// animation.
		finishWithAnim(R.anim.none, R.anim.left_to_right);
	}

	/**
	 * 
	 * 结束该Activity，结束时候使用指定的动画效果
	 * 
	 */
	protected void finishWithAnim(int enterAnid, int exitAnim) {
		// The hook runs while the activity has not yet been asked to finish, so subclasses still
		// act on a live activity.
		onPreFinish();
		finish();
		// Android applies overridePendingTransition only when it is called right after finish(),
		// so this call must stay after finish().
		overridePendingTransition(enterAnid, exitAnim);
	}

}
