/*
 * Brings one conversation group up to date for a letter: it first saves the letter locally, then
 * builds the group record in one of four ways, chosen in order. If a server fetch is needed, it
 * uses the server copy with an unread count taken from the letter type; if an update is needed, it
 * uses the server copy with the local unread count; for a type-3 letter it removes the current
 * user from the members; otherwise it updates the group locally. The group record becomes the
 * job's result, and the task posts it to the manager's Handler.
 */
package cn.ixsario.service.job;

import android.os.Handler;
import android.os.Message;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.api.biz.PersonalLetterBiz;
import cn.ixsario.local.data.PLMsgGroupSqlHelper;
import cn.ixsario.local.data.PLMsgSqlHelper;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.PersonalLetter;
import cn.ixsario.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** 
 * 功能描述：后台任务-私信组
 */
public class PersonalLetterGroupBackgroundJobTask<Result> extends BackgroundJobTask<Result> {

	public PersonalLetterGroupBackgroundJobTask(Handler handler,
			List<BackgroundJob<Result>> jobQueue) {
		super(handler, jobQueue);
	}

	/**
	 * 功能描述：子类执行具体任务
	 * @param _job
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Result doExecute(BackgroundJob<Result> _job) throws BizFailure,
			ZYException {
		Result result = null;

		PersonalLetterGroupBackgroundJob<Result> plGroupJob = (PersonalLetterGroupBackgroundJob<Result>) _job;
		PersonalLetterGroupJobParam param = (PersonalLetterGroupJobParam) plGroupJob.getParam();
		//更新私信表
		PersonalLetter pl =  param.getPl();
		//保存记录到数据库私信记录表
		PLMsgSqlHelper.getInstance(App.getAppContext()).insertOrUpdatePersonlLetter(pl);
		
		//服务器返回plMessage
		PLMessage pm = null;
		
		//需要从服务器获取plMessage(除了登录情况的)
		if(param.isNeedFetchPlMsgGroup()){
			pm = PersonalLetterBiz.getPlMessageById(pl.getListId());
			// A letter of type 1 sets the unread count to 1; any other type sets it to 0.
			if(pl.getType()==1){
				pm.setUnreadCount(1);
			}else{
				pm.setUnreadCount(0);
			}
			//保存记录到数据库私信组
			PLMsgGroupSqlHelper.getInstance(App.getAppContext()).insertOrUpdateOnePlMsgGroup(pm);
			
		}
		//需要更新plMessage，未读数取自本地
		else if(param.isNeedUpdatePlMsgGroup()){
			//服务器获取plMessage
			pm = PersonalLetterBiz.getPlMessageById(pl.getListId());
			// The server copy replaces the unread count with the one already stored locally, so
			// the local count is kept.
			int unReadCount = PLMsgGroupSqlHelper.getInstance(App.getAppContext()).getUnreadCount(pl.getListId());
			pm.setUnreadCount(unReadCount);
			
			//保存记录到数据库私信组
			PLMsgGroupSqlHelper.getInstance(App.getAppContext()).insertOrUpdateOnePlMsgGroup(pm);
		}
		//表明自行离开群
		else if(pl.getType()==3){
			//从数据库获取当前群信息
			pm = PLMsgGroupSqlHelper.getInstance(App.getAppContext()).getPlMsgByGroupId(pl.getListId());
			//更该List<User>,membersIds
			ArrayList<User> memberList = pm.getMemberList();
			User self = App.getCurrentUser();
			int indexSelf= memberList.indexOf(self);
			// Removes only the first member equal to the current user; if none is found, the list
			// is saved unchanged.
			if(indexSelf >= 0){
				memberList.remove(indexSelf);
			}
			String memberIds = genMemberIdsByUnderline(memberList);
			pm.setMemberIds(memberIds);
			pm.setMemberList(memberList);
			PLMsgGroupSqlHelper.getInstance(App.getAppContext()).insertOrUpdateOnePlMsgGroup(pm);
		}
		//本地更新plMessage
		else{
			pm = PLMsgGroupSqlHelper.getInstance(App.getAppContext()).updateOnePlMsgGroup(pl, true);
		}
		
		result = (Result) pm;
		
		return result;
	}
	
	private String genMemberIdsByUnderline(List<User> members) {
		
		// Sorts the given list in place by ascending id, so the stored member list keeps this
		// order. For example, ids 12, 3, 7 give "3_7_12". An empty list gives "".
		Collections.sort(members, new Comparator<User>() {

			@Override
			public int compare(User u1, User u2) {
				
				// Comparing Integer values cannot overflow, unlike subtracting two ids that are
				// far apart.
				return Integer.valueOf(u1.getId()).compareTo(Integer.valueOf(u2.getId()));
			}
		});
		
		String idsByUnderline = "";
		for(User member : members){
			idsByUnderline += "_"+member.getId();
		}
		
		// Strips the leading underscore: "_3_7_12" becomes "3_7_12".
		return idsByUnderline.isEmpty() ? idsByUnderline : idsByUnderline.substring(1);
	}
	
	/**
	 * 功能描述：执行成功
	 * @param _job
	 * @param handler 
	 */
	@Override
	public void onResult(BackgroundJob<Result> _job,
			Handler handler) {
		// The base run loop stores the group record on the job before calling this, so listeners
		// read it with getResult.
		Message msg = Message.obtain();
		msg.what = BackgroundJobTaskManager.WHAT_PERSONAL_LETTER_GROUP_JOB_OK;
		msg.obj = _job;
		handler.sendMessage(msg);
	}

	/**
	 * 功能描述：执行异常
	 * @param _job
	 * @param handler 
	 */
	@Override
	public void onFailure(BackgroundJob<Result> _job,
			Handler handler) {
		// Reached after BizFailure or ZYException from doExecute, such as a failed server fetch;
		// the job's result stays unset.
		Message msg = Message.obtain();
		msg.what = BackgroundJobTaskManager.WHAT_PERSONAL_LETTER_GROUP_JOB_NG;
		msg.obj = _job;
		handler.sendMessage(msg);
	}

}
