/*
 * Renders a list of groups as rows with logo, name, member count, description and a state button,
 * and turns button taps into confirm-then-exit or apply-to-join background requests. getView reads
 * each Group's ctrlState to pick the button: 0 shows exit, 1 shows approving, anything else shows
 * join, and the current user's own group hides the button. Both request tasks change the Group
 * object's ctrlState in place, broadcast it, and call notifyDataSetChanged so getView redraws the
 * button from the new state. setWaitingView must be called before any button tap, since every task
 * shows and hides that view.
 */
package cn.ixsario.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.Group;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

public class GroupAdapter extends ZYAdapter {

	/**
	 * Reassigned on every getView call, so it only points at the holder of the row being bound at
	 * that moment.
	 */
	private Holder holder = null;
	private WaitingView waitingView ;
	/**
	 * The same list is passed to the superclass; getView casts each entry to Group, so every
	 * element must be a Group.
	 */
	private List<BaseModel> baseModels;
	private BaseAct baseAct;
	public GroupAdapter(List<BaseModel> baseModels,BaseAct baseAct) {
		super(baseModels, baseAct);
		this.baseAct=baseAct;
		this.baseModels=baseModels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up once per newly inflated row; recycled rows reuse the holder
		// stored in the view's tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.group_item, null);
			holder = new Holder();
			holder.mIvGroupLogo = (ImageView) convertView
					.findViewById(R.id.iv_group_item_logo);
			holder.mTvGroupName = (TextView) convertView
					.findViewById(R.id.tv_group_item_group_name);
			holder.mTvGroupPersonNum = (TextView) convertView
					.findViewById(R.id.tv_group_item_person_num);
			holder.mTvGroupContent = (TextView) convertView
					.findViewById(R.id.tv_group_item_group_content);
			holder.mBtnGroup=(Button) convertView.findViewById(R.id.btn_group_item_state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Group group = (Group) baseModels.get(position);
		// A null or empty logo uses the default image directly, with no load request.
		if (group.getLogo() != null && !"".equals(group.getLogo())) {
			ImageHolder.setAvatar(holder.mIvGroupLogo,
					group.getLogo(), R.drawable.default_group_logo);
		} else {
			holder.mIvGroupLogo.setImageResource(R.drawable.default_group_logo);
		}
		holder.mTvGroupName.setText(group.getName());
		holder.mTvGroupPersonNum.setText(group.getPersonCount() + "人");
		holder.mTvGroupContent.setText(group.getRemark());
		// The current user's own groups hide the button but keep its layout space, because
		// INVISIBLE is used rather than GONE.
		if (group.getCreator() == App.getCurrentUser().getId()) {
			holder.mBtnGroup.setVisibility(View.INVISIBLE);
		} else {
			holder.mBtnGroup.setVisibility(View.VISIBLE);
			// States 3 and 4, and any value other than 0 or 1, fall into the last branch and show
			// join.
			if (group.getCtrlState() == 0) {
				holder.mBtnGroup.setText(R.string.exit_group);
				holder.mBtnGroup.setBackgroundResource(R.drawable.btn_unsubscribe_selector);
			}else if(group.getCtrlState() ==1){
				holder.mBtnGroup.setText(R.string.approving);
				holder.mBtnGroup.setBackgroundResource(R.drawable.btn_unsubscribe_selector);
			} else {
				holder.mBtnGroup.setText(R.string.join_group);
				holder.mBtnGroup.setBackgroundResource(R.drawable.btn_subscribe_selector);
			} 
			// The listener reads ctrlState when tapped rather than when bound, so it follows
			// changes made by the tasks; state 1 and unlisted values do nothing.
			holder.mBtnGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (group.getCtrlState() == 0) {
						exit(group);
					} else if (group.getCtrlState() == 3 ) {
						add(group);
					} else if(group.getCtrlState() == 4) {
						App.Logger.t(baseAct, R.string.private_group_not_allow_join);
					}
				}
			});
		}

		// Set on every bind so a recycled row opens the group now at its position; members (state
		// 0) go to the message screen, all others to the detail screen under a different bundle
		// key.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (group.getCtrlState() == 0) {
					Intent intent = new Intent(baseAct, GroupMessageAct.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("GROUP_BUNDLE_KEY", group);
					intent.putExtras(bundle);
					ActivityUtil.startActivity(baseAct, intent);
				} else {
					// 没有入组的组跳转到详细界面
					Intent intent = new Intent(baseAct, GroupDetailAct.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("GROUP_BUNDLE_ITEM", group);
					intent.putExtras(bundle);
					ActivityUtil.startActivity(baseAct, intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class Holder {
		ImageView mIvGroupLogo = null;
		TextView mTvGroupName = null;
		TextView mTvGroupPersonNum = null;
		TextView mTvGroupContent = null;
		Button mBtnGroup = null;
	}

	/**
	 * 退出群组
	 * 
	 */
	private final void exit(final Group group) {
		// The exit request starts only after the user confirms in the OK/Cancel prompt.
		new PromptOkCancel(context) {
			@Override
			protected void onOk() {
				doExitGroup(group);
			}
		}.show(R.string.prompt, R.string.confirm_exit_group);
	}

	private void doExitGroup(final Group group) {
		new BizDataAsyncTask<Integer>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				return GroupBiz.exit(group.getId());
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Integer result) {
				// Result 0 moves the group to state 4 and result 1 to state 3, so a result of 1
				// makes the button read join on redraw; any other value leaves ctrlState at 0.
				if (result == 0)
					group.setCtrlState(4);
				else if (result == 1)
					group.setCtrlState(3);
				Intent i = new Intent();
				i.putExtra("group", group);
				i.setAction("ixsario.action.exit.group");
				// Receivers of this action get the updated group; notifyDataSetChanged then
				// redraws the rows from the changed object.
				baseAct.sendBroadcast(i);
				notifyDataSetChanged();
			}

		}.execute();
	}

	/**
	 * 申请加入小组
	 * 
	 */
	private final void add(final Group group) {
		new BizDataAsyncTask<Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				// The apply call's outcome is not kept; the task returns null and success alone
				// drives the update.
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
				// State 1 makes the redrawn button show approving, and the group is broadcast
				// under the apply action.
				group.setCtrlState(1);
				Intent i = new Intent();
				i.putExtra("group", group);
				i.setAction("ixsario.action.apply.group");
				baseAct.sendBroadcast(i);
				notifyDataSetChanged();
			}

		}.execute();
	}
	/**
	 * @return the waitingView
	 */
	public WaitingView getWaitingView() {
		return waitingView;
	}
	/**
	 * @param waitingView the waitingView to set
	 */
	public void setWaitingView(WaitingView waitingView) {
		this.waitingView = waitingView;
	}
	
	
}
