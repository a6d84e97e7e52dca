/*
 * Activity base that registers one broadcast receiver in onCreate for a fixed list of app action
 * strings, forwards each matching intent to onFeedback, and unregisters the receiver in onDestroy.
 * Subclasses override onFeedback to react to these actions. The base version finishes the screen
 * on logout, org creation or a token error. onResume and onPause also report the screen to the
 * MobclickAgent analytics agent.
 */
package cn.ixsario.ui;

import static cn.ixsario.ui.ExtraConfig.BaseReceiverAction.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseReceiverAct extends BaseAct {

	protected BroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering after super.onCreate means broadcasts keep arriving for the whole created
		// lifetime, even while the screen is paused or stopped, until onDestroy.
		initReceiver();
	}
	
	private void initReceiver(){
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onFeedback(intent);
			}
		};
		// Only actions added to this filter ever reach onFeedback, so a new action broadcast
		// elsewhere must also be added here before any screen on this base can see it.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CREATE_ORG_OK);
		filter.addAction(ACTION_APPLY_ORG_OK);
		filter.addAction(ACTION_CHOOSE_AREA_OK);
		filter.addAction(ACTION_SUBSCRIBE_ONE_SERVING);
		filter.addAction(ACTION_UNSUBSCRIBE_ONE_SERVING);
		filter.addAction(ACTION_PLMESSAGE_HAS_CHANGED);
		filter.addAction(ACTION_APPLY_GROUP);
		filter.addAction(ACTION_EXIT_GROUP);
		filter.addAction(ACTION_LOGOUT);
		
		filter.addAction(ACTION_CREATE_COMMON_WEIBO_OK);
		filter.addAction(ACTION_CREATE_COMMON_WEIBO_NG);
		filter.addAction(ACTION_SENDING_COMMON_WEIBO);
		
		filter.addAction(ACTION_NEW_MESSAGE_COUNT_CHANGED);
		filter.addAction(ACTION_SENDING_GROUP_WEIBO);
		filter.addAction(ACTION_CREATE_GROUP_WEIBO_OK);
		filter.addAction(ACTION_CREATE_GROUP_WEIBO_NG);
		filter.addAction(ACTION_RESET_PASSWORD_OK);
		filter.addAction(ACTION_APPLY_ORG_WITHOUT_APPROVE_OK);
		filter.addAction(ACTION_TOKEN_EXCEPTION);
		filter.addAction(ACTION_CURRENT_USER_MODIFIED);
		filter.addAction(ACTION_AUTH_SINA_OK);
		filter.addAction(ACTION_EXIT_SOME_ORG);
		filter.addAction(ACTION_REGISTER_OK);
		
		filter.addAction(ACTION_UNREAD_PLGROUPS_RETRIEVED);
		filter.addAction(ACTION_ADDED_MEMBER_TO_DUAL_PL_GROUP);
		filter.addAction(ACTION_ADDED_MEMBER_TO_MULTIPLE_PL_GROUP);
		filter.addAction(ACTION_KICKED_MEMBER_FROM_PL_GROUP);
		filter.addAction(ACTION_MODIFIED_PL_GROUP_TITLE);
		filter.addAction(ACTION_EXIT_PL_GROUP);
		filter.addAction(ACTION_CLEAR_PLS_IN_SOME_PL_GROUP);
		filter.addAction(ACTION_PERSONAL_LETTER_SEND_OK);
		filter.addAction(ACTION_PERSONAL_LETTER_SEND_NG);
		filter.addAction(ACTION_PUSHED_ONE_PERSONAL_LETTER);
		filter.addAction(ACTION_PUSHED_ONE_GROUP_APPLY);
		filter.addAction(ACTION_PUSHED_ONE_ORG_APPLY);
		filter.addAction(ACTION_PL_GROUP_NOTIFY_ON_OFF);
		filter.addAction(ACTION_UPDATED_ONE_WEIBO);
		filter.addAction(ACTION_TRANSPOND_OR_COMMENT_SUCCESS);
		filter.addAction(ACTION_ADD_CTRESULT);
		filter.addAction(ACTION_UPDATE_CTRESULT);
		filter.addAction(ACTION_REMOVE_CTRESULT);
		
		filter.addAction(ACTION_CREATE_COMMON_CARE_OK);
		filter.addAction(ACTION_CREATE_COMMON_CARE_NG);
		filter.addAction(ACTION_SENDING_COMMON_CARE);
		
		filter.addAction(SELECT_AREA_OK);
		
		// Registered without a permission or handler, so onReceive and therefore onFeedback run on
		// the main thread and may touch views directly.
		registerReceiver(receiver, filter);
	}
	
	/**
	 * A subclass that overrides this should call super to keep the finish-on-logout and
	 * token-error behaviour. Intents arrive only through the filter, so the action is never null
	 * and is matched by exact string.
	 */
	protected void onFeedback(Intent intent){
		String action = intent.getAction();
		if(action.equals(ACTION_LOGOUT) 
				   || action.equals(ACTION_CREATE_ORG_OK) 
				   || action.equals(ACTION_TOKEN_EXCEPTION)){
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause are paired per screen so the agent counts the time spent between
		// them.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering is required because the anonymous receiver holds this activity, and
		// leaving it registered would leak the activity.
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
}
