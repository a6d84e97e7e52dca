package cn.ixsario.service.job;

/** 
 * 功能描述：后台任务-私信组
 */
public class PersonalLetterGroupBackgroundJob<Result> extends BackgroundJob<Result> {
	
}
