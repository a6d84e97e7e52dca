/*
 * Private-letter job whose jobTarget tells the task to create a new conversation or reply to an
 * existing one.
 */
package cn.ixsario.service.job;

/** 
 * 功能描述：后台任务-私信
 * 区分不同任务的参数(任务目标)
 */
public class PersonalLetterBackgroundJob<Result> extends BackgroundJob<Result> {

	/**
	 * 功能描述：任务目标-创建
	 */
	public final static int JOB_TARGET_CREATE = 1;
	
	/**
	 * 功能描述：任务目标-回复
	 */
	public final static int JOB_TARGET_REPLY = 2;
	
	/**
	 * Defaults to 0, which matches neither constant, so doExecute's switch sends nothing and
	 * returns null.
	 */
	private int jobTarget;

	public int getJobTarget() {
		return jobTarget;
	}
	
	public void setJobTarget(int jobTarget) {
		this.jobTarget = jobTarget;
	}

}
