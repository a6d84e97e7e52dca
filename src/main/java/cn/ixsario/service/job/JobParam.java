package cn.ixsario.service.job;

import cn.jalvodor.model.BaseModel;

/** 
 * 功能描述：后台任务参数
 */
public class JobParam extends BaseModel {

	/**
	 * 子类自行添加后台任务所需参数
	 */
}
