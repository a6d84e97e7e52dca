/*
 * Uses the same receiver pattern as BaseReceiverAct, on top of BaseFragmentAct. onCreate registers
 * one receiver whose filter lists app actions, each match is passed to onFeedback, and onDestroy
 * unregisters the receiver. The action list differs from BaseReceiverAct's: it adds
 * ACTION_DETECT_VERSION, ACTION_PERSONAL_LETTER_SENDING, the message-window action and the group
 * new-count action. It leaves out others, such as SELECT_AREA_OK and the CTRESULT actions. Screens
 * are also reported to MobclickAgent on resume and pause.
 */
package cn.ixsario.ui;

import static cn.ixsario.ui.ExtraConfig.BaseReceiverAction.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

public class BaseReceiverFragmentAct extends BaseFragmentAct {

	protected BroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initReceiver();
	}
	
	private void initReceiver(){
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onFeedback(intent);
			}
		};
		// ACTION_TOKEN_EXCEPTION and ACTION_CREATE_ORG_OK are in this filter, but here they do not
		// close the screen by default; a subclass decides in onFeedback.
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
		filter.addAction(ACTION_DETECT_VERSION);
		filter.addAction(ACTION_TOKEN_EXCEPTION);
		filter.addAction(ACTION_SENDING_COMMON_WEIBO);
		filter.addAction(ACTION_CREATE_COMMON_WEIBO_OK);
		filter.addAction(ACTION_CREATE_COMMON_WEIBO_NG);
		filter.addAction(ACTION_CREATE_GROUP_WEIBO_OK);
		filter.addAction(ACTION_NEW_MESSAGE_COUNT_CHANGED);
		filter.addAction(ACTION_APPLY_ORG_WITHOUT_APPROVE_OK);
		filter.addAction(ACTION_CURRENT_USER_MODIFIED);
		
		filter.addAction(ACTION_EXIT_SOME_ORG);
		
		filter.addAction(ACTION_ADDED_MEMBER_TO_DUAL_PL_GROUP);
		filter.addAction(ACTION_ADDED_MEMBER_TO_MULTIPLE_PL_GROUP);
		filter.addAction(ACTION_KICKED_MEMBER_FROM_PL_GROUP);
		filter.addAction(ACTION_MODIFIED_PL_GROUP_TITLE);
		filter.addAction(ACTION_CLEAR_PLS_IN_SOME_PL_GROUP);
		filter.addAction(ACTION_EXIT_PL_GROUP);
		
		filter.addAction(ACTION_PERSONAL_LETTER_SENDING);
		filter.addAction(ACTION_PERSONAL_LETTER_SEND_OK);
		filter.addAction(ACTION_PERSONAL_LETTER_SEND_NG);
		filter.addAction(ACTION_PUSHED_ONE_PERSONAL_LETTER);
		filter.addAction(ACTION_PUSHED_ONE_GROUP_APPLY);
		filter.addAction(ACTION_PUSHED_ONE_ORG_APPLY);
		filter.addAction(ACTION_PL_GROUP_NOTIFY_ON_OFF);
		filter.addAction(ACTION_UPDATED_ONE_WEIBO);
		
		filter.addAction(ACTION_SENDING_COMMON_CARE);
		filter.addAction(ACTION_CREATE_COMMON_CARE_OK);
		filter.addAction(ACTION_CREATE_COMMON_CARE_NG);
		
		filter.addAction(ACTION_SHOW_MESSAGE_WINDOW);
		filter.addAction(ACTION_PL_GROUP_UPDATE_NEW_COUNT);
		
		// With no handler given, delivery is on the main thread.
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Only ACTION_LOGOUT finishes the screen here, and every other action falls through unless a
	 * subclass overrides this. Overriding methods should call super to keep the logout exit.
	 */
	protected void onFeedback(Intent intent){
		String action = intent.getAction();
		if(action.equals(ACTION_LOGOUT)){
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
		// Unregistering releases the receiver's hold on this activity, which would otherwise leak.
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
}
