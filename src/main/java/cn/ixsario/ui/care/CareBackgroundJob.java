/*
 * Background job that records which server action to run, where 1 means publishing a care post,
 * plus an integer cache id.
 */
package cn.ixsario.ui.care;

import cn.ixsario.service.job.BackgroundJob;

public class CareBackgroundJob<Result> extends BackgroundJob<Result> {

	public static final int JOB_TARGET_PUBLISH_CARE = 1;

	private int cacheId;

	public int getJobTarget() {
		return jobTarget;
	}

	public void setJobTarget(int jobTarget) {
		this.jobTarget = jobTarget;
	}

	private int jobTarget;

	public int getCacheId() {
		return cacheId;
	}

	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;
	}
}
