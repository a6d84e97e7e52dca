/*
 * Shows one group passed in the launching intent and lets the user open its member list or message
 * page, leave it, or apply to join. onCreate reads the Group, init looks up the views and hides
 * the action button for a group the current user created, and initListener sends every click to
 * onClick. setData draws the page from the group's ctrl state. Leaving and applying each run in a
 * BizDataAsyncTask whose success handler changes that same group's ctrl state, broadcasts the
 * changed group and calls setData again. onDestroy cancels whichever task was started.
 */
package cn.ixsario.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.Group;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.image.ImageHolder;

public class GroupDetailAct extends BaseReceiverAct implements View.OnClickListener {
	/**
	 * Extras key for the Parcelable Group; GroupMemberListAct and GroupMessageAct also use this
	 * key when they open or read this page.
	 */
	public static final String GROUP_BUNDLE_ITEM = "GROUP_BUNDLE_ITEM";

	private WaitingView waitingView;

	private Button mBtnBack;
	private ImageView mIvGroupPeople;
	private ImageView mIvLogo;
	
	private TextView mTvGroupName;
	private TextView mTvGroupMaster;
	private TextView mTvGroupContent;
	
	private LinearLayout mLlMsg;
	private Button mBtnCtrl;
	
	/**
	 * Shared by the click handlers and both tasks; the tasks change its ctrl state in place, so
	 * the next setData call shows the new state.
	 */
	private Group group;

	/**
	 * Both tasks are kept in fields only so that onDestroy can cancel them; each stays null until
	 * its action is first used.
	 */
	private BizDataAsyncTask<Integer> exitTask;
	private BizDataAsyncTask<Boolean> applyTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail);
		
		Intent i = getIntent();
		group = (Group) i.getExtras().get(GroupDetailAct.GROUP_BUNDLE_ITEM);
		// init must run before setData because setData writes into the views that init looks up.
		init();
		initListener();
		if(group != null){
			setData();
		}
	}

	private final void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		
		mBtnBack = (Button) findViewById(R.id.btn_group_detail_back);
		mIvGroupPeople = (ImageView) findViewById(R.id.iv_group_detail_perple);
		mIvLogo = (ImageView)findViewById(R.id.iv_group_detail_logo);
		
		mTvGroupName = (TextView) findViewById(R.id.tv_group_detail_name);
		mTvGroupMaster = (TextView) findViewById(R.id.tv_group_detail_master);
		mTvGroupContent = (TextView) findViewById(R.id.tv_group_detail_content);
		
		mLlMsg = (LinearLayout) findViewById(R.id.ll_group_detail_msg);
		mBtnCtrl = (Button) findViewById(R.id.btn_group_detail_add);
		
		// 自己创建的群 无操作按钮
		if (group != null && group.getCreator() == App.getCurrentUser().getId()) {
			mBtnCtrl.setVisibility(View.INVISIBLE);
		}
		
	}

	private final void initListener() {
		mBtnBack.setOnClickListener(this);
		mIvGroupPeople.setOnClickListener(this);
		mLlMsg.setOnClickListener(this);
		mBtnCtrl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.btn_group_detail_back:
			// A non-null group is passed on as a Parcelable extra, so the next page gets its own
			// copy.
			finishWithAnim();
			break;
		case R.id.iv_group_detail_perple:
			// 跳转到成员列表页面
			
			Intent intent = new Intent(this, GroupMemberListAct.class);
			Bundle bundle = new Bundle();
			// 传递群详细信息过去
			bundle.putParcelable(GROUP_BUNDLE_ITEM, group);
			intent.putExtras(bundle);
			ActivityUtil.startActivity(this, intent);
			break;
		case R.id.ll_group_detail_msg:
			// 跳转到群首页
			Intent intentMsg = new Intent(this,GroupMessageAct.class);
			Bundle bundleMsg = new Bundle();
			bundleMsg.putParcelable(GroupMessageAct.GROUP_BUNDLE_KEY, group);
			intentMsg.putExtras(bundleMsg);
			ActivityUtil.startActivity(this, intentMsg);
			// The details page finishes after opening the message page, so Back from messages
			// skips it; the message header can open a fresh details page.
			finish();
			break;
		case R.id.btn_group_detail_add:
			// Ctrl state 0 means leave, 3 means apply and 4 shows a notice that a private group
			// cannot be joined. Any other state, such as 1, which setData shows as a disabled
			// button, does nothing.
			if(group.getCtrlState() == 0){
				// 可以退出
				exitGroup();
			} else if(group.getCtrlState() == 3){
				// 可申请加入
				applyGroup();
			} else if(group.getCtrlState() == 4){
				// 不可加入到私有群
				App.Logger.t(this, R.string.private_group_not_allow_join);
			}
			break;
		}
	}

	/**
	 * State 0 shows the member icon and the message row and labels the button exit. Every other
	 * state hides both, and the button reads approving and is disabled for state 1, or add
	 * otherwise. For example, after a successful apply the state becomes 1, so a second call shows
	 * a disabled approving button.
	 */
	private final void setData(){
		if(group.getCtrlState() == 0){
			mIvGroupPeople.setVisibility(View.VISIBLE);
			mLlMsg.setVisibility(View.VISIBLE);
			mBtnCtrl.setText(R.string.exit);
			mBtnCtrl.setEnabled(true);
		} else {
			mBtnCtrl.setEnabled(true);
			mIvGroupPeople.setVisibility(View.GONE);
			mLlMsg.setVisibility(View.GONE);
			if(group.getCtrlState() == 1){
				// 已经申请了
				mBtnCtrl.setText(R.string.approving);
				mBtnCtrl.setEnabled(false);
			} else {
				// 没申请
				mBtnCtrl.setText(R.string.add);
			}
		}
		
		// A null or empty logo leaves the image set by the layout; any other value is loaded with
		// default_group_logo as the fallback.
		if(group.getLogo() == null || "".equals(group.getLogo())){
			// 使用默认图片
		} else {
			ImageHolder.setAvatar(mIvLogo, group.getLogo(), R.drawable.default_group_logo);
		}
		mTvGroupName.setText(group.getName());
		mTvGroupMaster.setText(group.getCreatorName());
		mTvGroupContent.setText(group.getRemark());
	}
	
	/**
	 * 确认退出群
	 */
	private final void exitGroup(){
		// Only onOk is overridden, so cancelling the dialog leaves the group unchanged.
		new PromptOkCancel(this){

			@Override
			protected void onOk() {
				doExitGroup();
				
			}
			
		}.show(R.string.prompt, R.string.confirm_exit_group);
	}
	
	/**
	 * 加入群
	 */
	private final void applyGroup(){
		applyTask = new BizDataAsyncTask<Boolean>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				// The server's reply is not read; the task returns null, and the success handler
				// does not use the result.
				GroupBiz.apply(group.getId(), group.getRemark());
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Boolean result) {
				// 更新信息页面
				group.setCtrlState(1);
				Intent i = new Intent();
				i.putExtra("group", group);
				i.setAction("ixsario.action.apply.group");
				sendBroadcast(i);
				setData();
			}
			
		};
		applyTask.execute();
	}
	
	/**
	 * 退出群
	 */
	private void doExitGroup() {
		
		exitTask = new BizDataAsyncTask<Integer>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				// The integer that the exit call returns decides the group's new state in
				// onExecuteSucceeded.
				return GroupBiz.exit(group.getId());
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Integer result) {
				// Result 0 sets state 4, so setData shows add and a tap gives the private-group
				// notice. Result 1 sets state 3, where a tap applies again. Any other value leaves
				// state 0, so the exit button stays.
				if(result == 0){
					group.setCtrlState(4);;
				} else if(result == 1){
					group.setCtrlState(3);;
				}
				//广播离开群
				Intent i = new Intent();
				i.putExtra("group", group);
				i.setAction("ixsario.action.exit.group");
				sendBroadcast(i);
				
				// 刷新界面
				setData();
			}
			
		};
		exitTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt a call still in progress, so no success handler runs against
		// a destroyed page.
		if(exitTask != null){
			exitTask.cancel(true);
		}
		if(applyTask != null){
			applyTask.cancel(true);
		}
	}

}
