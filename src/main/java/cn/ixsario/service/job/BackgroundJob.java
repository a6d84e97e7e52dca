/*
 * Holds one background job's state: the parameter set before submission, the result that a task
 * thread stores after doExecute returns, and an execution-time field that the shown task classes
 * never set.
 */
package cn.ixsario.service.job;

/** 
 * 功能描述：后台任务
 */
public abstract class BackgroundJob<Result> {

	/** 
	* @Fields param : 任务参数（以JobParam为父类形成对不同任务都通用的参数） ;
	*/
	protected JobParam param;
	
	/** 
	* @Fields result : 任务结果值 ;
	*/
	protected Result result;
	
	/** 
	* @Fields jobTimeMillis : 任务执行时间ms;
	*/
	protected Long jobTimeMillis;
	
	public JobParam getParam() {
		return param;
	}

	public void setParam(JobParam param) {
		this.param = param;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}
	public Long getJobTimeMillis() {
		return jobTimeMillis;
	}
	public void setJobTimeMillis(Long jobTimeMillis) {
		this.jobTimeMillis = jobTimeMillis;
	}
	
}
