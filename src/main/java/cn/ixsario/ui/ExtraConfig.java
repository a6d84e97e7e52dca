/*
 * Holds shared string and int constants: broadcast action names, intent extra keys, request codes
 * and numeric app-type ids. Senders build intents with these action strings, and BaseReceiverAct
 * and BaseReceiverFragmentAct register filters on them. A broadcast is therefore only seen when
 * both sides use the same constant. The extra keys name the Bundle slots that carry ids, names and
 * objects between screens.
 */
package cn.ixsario.ui;

import android.annotation.SuppressLint;

@SuppressLint("UseSparseArrays")
public class ExtraConfig {

	/**
	 * Receivers compare actions by exact string, so the suffix spelling is part of the contract,
	 * including mixed dots and underscores and odd spellings such as "create__group_care". Code
	 * should reference these constants rather than retype the values.
	 */
	public static class BaseReceiverAction{
		/**
		 * Every action is this prefix plus a suffix, e.g. ACTION_LOGOUT is
		 * "ixsario.action.logout".
		 */
		public static final String ACTION_PREFIX = "ixsario.action.";
		
		/**
		 * 初次登录激活请注册--提交注册信息(创建机构)--成功
		 */
		public static final String ACTION_CREATE_ORG_OK = ACTION_PREFIX + "create.org.ok";
		
		/**
		 * 初次登录激活请注册--提交注册信息(申请机构)--成功
		 */
		public static final String ACTION_APPLY_ORG_OK = ACTION_PREFIX + "apply.org.ok";
		
		/**
		 * 初次登录激活请注册--提交注册信息(不需要审核即可申请机构)--成功
		 */
		public static final String ACTION_APPLY_ORG_WITHOUT_APPROVE_OK = ACTION_PREFIX + "apply.org.without.approve.ok";
		
		/**
		 * 区域选择--成功
		 */
		public static final String ACTION_CHOOSE_AREA_OK = ACTION_PREFIX + "choose.area.ok";
		
		/**
		 * This is built from the prefix like the ACTION_ constants despite lacking that name
		 * prefix, so it shares their namespace.
		 */
		public static final String REFRESH_CARE_RANK_LIST = ACTION_PREFIX + "refresh.care.rank.list";
		
		/**
		 * 订阅--单个应用服务
		 */
		public static final String ACTION_SUBSCRIBE_ONE_SERVING = ACTION_PREFIX + "subscribe.one.serving";
		
		/**
		 * 取消订阅--单个应用服务
		 */
		public static final String ACTION_UNSUBSCRIBE_ONE_SERVING = ACTION_PREFIX + "unsubscribe.one.serving";
		
		/**
		 * 更新应用已关注/热度
		 */
		public static final String ACTION_UPDATE_ITEM_SIZE_ONE_SERVING = ACTION_PREFIX + "updateItemSize.one.serving";
		
		/**
		 * 消息发生改变
		 */
		public static final String ACTION_PLMESSAGE_HAS_CHANGED = ACTION_PREFIX + "plmessage.has.changed";
		
		/**
		 * 申请加入群
		 */
		public static final String ACTION_APPLY_GROUP = ACTION_PREFIX + "apply.group";
		
		/**
		 * 主动退出群
		 */
		public static final String ACTION_EXIT_GROUP = ACTION_PREFIX + "exit.group";
		
		/**
		 * Registered by BaseReceiverFragmentAct but not by BaseReceiverAct.
		 */
		public static final String ACTION_DETECT_VERSION = ACTION_PREFIX + "detect.version";
		
		/**
		 * 退出登录
		 */
		public static final String ACTION_LOGOUT = ACTION_PREFIX + "logout";
		
		/**
		 * 请求后台服务--发送"关于班级群"动态
		 */
		public static final String ACTION_SENDING_COMMON_WEIBO = ACTION_PREFIX + "sending.common.weibo";
		
		/**
		 * "关于班级群"--创建动态--成功
		 */
		public static final String ACTION_CREATE_COMMON_WEIBO_OK = ACTION_PREFIX + "create.common.weibo.ok";
		
		/**
		 * "关于班级群"--创建动态--失败
		 */
		public static final String ACTION_CREATE_COMMON_WEIBO_NG = ACTION_PREFIX + "create.common.weibo.ng";
		
		/**
		 * Both receiver bases register this, but neither base onFeedback acts on it, so only
		 * subclasses react.
		 */
		public static final String ACTION_NEW_MESSAGE_COUNT_CHANGED = ACTION_PREFIX + "new.message.count.changed";
		
		/**
		 * 请求后台服务--发送"工作小组"动态
		 */
		public static final String ACTION_SENDING_GROUP_WEIBO = ACTION_PREFIX + "sending.group.weibo";
		
		/**
		 * "工作小组"--创建动态--成功
		 */
		public static final String ACTION_CREATE_GROUP_WEIBO_OK = ACTION_PREFIX + "create.group.weibo.ok";
		
		/**
		 * "工作小组"--创建动态--失败
		 */
		public static final String ACTION_CREATE_GROUP_WEIBO_NG = ACTION_PREFIX + "create.group.weibo.ng";
		
		/**
		 * Only BaseReceiverAct registers this action.
		 */
		public static final String ACTION_RESET_PASSWORD_OK = ACTION_PREFIX + "reset.password.ok";
		
		/**
		 * token已过期
		 */
		public static final String ACTION_TOKEN_EXCEPTION = ACTION_PREFIX + "token.exception";
		
		/**
		 * "当前用户"发生改变
		 */
		public static final String ACTION_CURRENT_USER_MODIFIED = ACTION_PREFIX + "update_current_user";
		
		/**
		 * Only BaseReceiverAct listens for this, so activities built on BaseReceiverFragmentAct
		 * never receive it.
		 */
		public static final String SELECT_AREA_OK = ACTION_PREFIX + "select.area.ok";
		
		/**
		 * 当前机构发生改变
		 */
		public static final String ACTION_CURRENT_ORG_MODIFIED = ACTION_PREFIX + "update_current_org";
		
		/**
		 * 请求后台服务--对关注进行抢答
		 */
		public static final String ACTION_CREATE_CARE = ACTION_PREFIX + "create_care";
		
		/**
		 * 请求后台服务--对关注小组进行抢答
		 */
		public static final String ACTION_CREATE_GROUP_CARE = ACTION_PREFIX + "create__group_care";
		
		/**
		 * 关注抢答--删除已选中项
		 */
		public static final String ACTION_CLEARE_CARE_SELECTED = ACTION_PREFIX + "cleare_care_selected";
		
		/**
		 * 关注小组抢答--删除已选中项
		 */
		public static final String ACTION_CLEARE_GROUP_CARE_SELECTED = ACTION_PREFIX + "cleare_group_care_selected";
		
		/**
		 * 关注抢答--更新抢答员
		 */
		public static final String ACTION_UPDATE_CARE_EMPLOYEE = ACTION_PREFIX + "update_care_employee";
		
		/**
		 * 关注小组抢答--更新抢答员
		 */
		public static final String ACTION_UPDATE_CARE_GROUP_EMPLOYEE = ACTION_PREFIX + "update_care_group_employee";
		
		/**
		 * 关注抢答--切换当前机构
		 */
		public static final String ACTION_CHANGE_CARE_ORG = ACTION_PREFIX + "change_care_org";
		
		/**
		 * 关注小组抢答--切换当前机构
		 */
		public static final String ACTION_CHANGE_CARE_GROUP_ORG = ACTION_PREFIX + "change_care_group_org";
		/**
		 * 创建群--成功
		 */
		public static final String ACTION_CREATE_GROUP_OK = ACTION_PREFIX + "create.group.ok";
		
		/**
		 * 授权新浪--成功
		 */
		public static final String ACTION_AUTH_SINA_OK = ACTION_PREFIX + "auth.sina.ok";
		
		/**
		 * Both receiver bases register this, and neither base onFeedback reacts to it.
		 */
		public static final String ACTION_EXIT_SOME_ORG = ACTION_PREFIX + "exit.some.org";
		/**
		 * 注册成功
		 */
		public static final String ACTION_REGISTER_OK = ACTION_PREFIX + "register.ok";
		
		/**
		 * Only BaseReceiverAct registers this action. The next five PL group actions are
		 * registered by both bases.
		 */
		public static final String ACTION_UNREAD_PLGROUPS_RETRIEVED = ACTION_PREFIX + "unread.plgroups.retrieved";
		public static final String ACTION_ADDED_MEMBER_TO_DUAL_PL_GROUP = ACTION_PREFIX + "added.member.to.dual.pl.group";
		public static final String ACTION_ADDED_MEMBER_TO_MULTIPLE_PL_GROUP = ACTION_PREFIX + "added.member.to.multiple.pl.group";
		public static final String ACTION_KICKED_MEMBER_FROM_PL_GROUP = ACTION_PREFIX + "kicked.member.from.pl.group";
		public static final String ACTION_MODIFIED_PL_GROUP_TITLE = ACTION_PREFIX + "modified.pl.group.title";
		public static final String ACTION_EXIT_PL_GROUP = ACTION_PREFIX + "exit.pl.group";
		
		/**
		 * Registered by both receiver bases.
		 */
		public static final String ACTION_CLEAR_PLS_IN_SOME_PL_GROUP = ACTION_PREFIX + "clear.pls.in.some.pl.group";
		
		/**
		 * SENDING is registered only by BaseReceiverFragmentAct, while SEND_OK and SEND_NG are
		 * registered by both. A BaseReceiverAct screen therefore sees only the outcome.
		 */
		public static final String ACTION_PERSONAL_LETTER_SENDING = ACTION_PREFIX + "personal_letter_sending";
		public static final String ACTION_PERSONAL_LETTER_SEND_OK = ACTION_PREFIX + "personal_letter_send_ok";
		public static final String ACTION_PERSONAL_LETTER_SEND_NG = ACTION_PREFIX + "personal_letter_send_ng";
		
		public static final String ACTION_PUSHED_ONE_PERSONAL_LETTER = ACTION_PREFIX + "pushed.one.personal.letter";
		public static final String ACTION_PUSHED_ONE_GROUP_APPLY = ACTION_PREFIX + "pushed.one.group.apply";
		public static final String ACTION_PUSHED_ONE_ORG_APPLY = ACTION_PREFIX + "pushed.one.org.apply";
		/**
		 * Neither receiver base registers this string. ACTION_PL_GROUP_UPDATE_NEW_COUNT is a
		 * different value, and it is the one BaseReceiverFragmentAct listens for.
		 */
		public static final String ACTION_PL_GROUP_UPDATE_NEW_COUNT_WEHEN_PUSHED_ONE_PL = ACTION_PREFIX + "pl.group.update.new.count.when.pushed.one.pl";
		public static final String ACTION_SHOW_MESSAGE_WINDOW = ACTION_PREFIX + "show.message.window";
		public static final String ACTION_PL_GROUP_UPDATE_NEW_COUNT = ACTION_PREFIX + "pl.group.update.new.count";
		public static final String ACTION_PL_GROUP_NOTIFY_ON_OFF = ACTION_PREFIX + "pl.group.notify.on.off";
		
		public static final String ACTION_UPDATED_ONE_WEIBO = ACTION_PREFIX + "updated.one.weibo";
		
		/**
		 * Care sending and its OK and NG outcomes are registered by both bases, in a different
		 * order, which makes no difference to an IntentFilter.
		 */
		public static final String ACTION_CREATE_COMMON_CARE_OK = ACTION_PREFIX + "create.common.care.ok";
		public static final String ACTION_CREATE_COMMON_CARE_NG = ACTION_PREFIX + "create.common.care.ng";
		public static final String ACTION_SENDING_COMMON_CARE = ACTION_PREFIX + "sending.common.care";
		
		public static final String ACTION_CREATE_COMMON_CARE_DEL = ACTION_PREFIX + "create.common.care.del";
		
		/**
		 * Only BaseReceiverAct registers this action.
		 */
		public static final String ACTION_TRANSPOND_OR_COMMENT_SUCCESS = ACTION_PREFIX + "transpond.or.comment.success";
		
		/**
		 * The CTRESULT add, update and remove actions are registered only by BaseReceiverAct.
		 */
		public static final String ACTION_ADD_CTRESULT = ACTION_PREFIX + "add.ctresult";
		public static final String ACTION_UPDATE_CTRESULT = ACTION_PREFIX + "update.ctresult";
		public static final String ACTION_REMOVE_CTRESULT = ACTION_PREFIX + "remove.ctresult";
		
		/**
		 * intent - key
		 */
    	public static final String KEY_ID = "id";
    	public static final String KEY_NAME = "name";
    	public static final String KEY_MODEL = "model";
    	/**
    	 * Senders and readers must both use this exact value, spelling included.
    	 */
    	public static final String KEY_MODEL_COLLENCTION = "model_collenction";
	}

	/**
	 * Extra keys for passing objects between screens. A reader must ask for the same key and the
	 * same type that the sender put.
	 */
	public static class IntentExtraKey{
		public static final String PERSONAL_LETTER_OBJ = "personal_letter";
		public static final String PERSONAL_LETTER_GROUP_OBJ = "pl_group";
		public static final String ORGANIZATION_OBJ = "organization";
	}

	/**
	 * Six distinct request codes, 1001 to 1006, one per editable profile field, so a result
	 * handler can tell which edit returned.
	 */
	public static class MyInfoRequestCode{
		public static final int EDIT_EMAIL = 1001;
	    public static final int EDIT_SIGNATURE = 1002;
	    public static final int EDIT_BIRTHDAY = 1003;
	    public static final int EDIT_LOCATION = 1004;
	    public static final int EDIT_SEX = 1005;
	    public static final int EDIT_NAME = 1006;
	}
	
	public static final String KEY_ORG_ID = "org_id";
	/**
	 * This has the same value, "id", as BaseReceiverAction.KEY_ID, so both address one extra slot.
	 * Putting both into one Intent keeps only the last value written.
	 */
	public static final String KEY_CHANCE_RELEVANCY = "id";
	public static final String KEY_CHANCE_FROM = "from";
	/**
	 * 招聘
	 */
	public static final int APP_RECRUIT = 1;
	/**
	 * 供应
	 */
	public static final int APP_SUPPLY = 2;
	/**
	 * 需求
	 */
	public static final int APP_DEMAND = 3;
	
	/**
	 * 活动
	 */
	public static final int APP_ACTIVITY = 4;
	
	/**
	 * 政策
	 */
	public static final int APP_POLICY = 5;
}
