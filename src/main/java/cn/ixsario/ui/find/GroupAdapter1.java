/*
 * Shows a list of groups preceded by a fixed create-new-group row, with a state button on each
 * group row for exit, disband or join. getCount adds one to the list size and every group position
 * is shifted by one, so position 0 never maps to a Group. Button taps go through a confirm prompt
 * where the action is exit or disband, then a background request; exit and join change the Group's
 * ctrlState in place and broadcast it, while disband removes the group from the list. Each
 * finished task calls notifyDataSetChanged so getView redraws from the new data, and
 * setWaitingView must be called before any tap.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.Group;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

public class GroupAdapter1 extends BaseAdapter{

	/**
	 * Used for inflation, starting screens, prompts and sending broadcasts.
	 */
	private Context context;
	private int imageWidth;
	private List<BaseModel> groupList;
	private WaitingView waitingView;
	
	public GroupAdapter1(List<BaseModel> groups, Context context) {
		this.groupList = groups;
		this.context = context;
		// Three icons share the screen width left after 96dp of fixed spacing; with 96dp at 288px
		// on a 1080px screen, each icon is (1080 - 288) / 3 = 264px square.
		imageWidth = (App.screenWidth - 
				DensityUtil.dip2px(context, 32 + 42 + 10 + 12)) / 3;
		
	}

	@Override
	public int getCount() {
		// One extra row for the create entry; with 5 groups there are 6 rows, and position 5 maps
		// to list index 4.
		return groupList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the create row and has no item; other positions map to index position - 1.
		return position == 0 ? null : groupList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.group_item_1, null);
			vh = new ViewHolder();
			
			// The icon container is built in code so it can take the computed square size; it gets
			// LinearLayout params because it is added to the inflated LinearLayout.
			RelativeLayout rl = new RelativeLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
			rl.setLayoutParams(lp);
			
			vh.ivIcon = new ImageView(context);
			vh.ivIcon.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			vh.ivIcon.setLayoutParams(rlp);
			rl.addView(vh.ivIcon);
			
			// The frame view is added after the icon so it is drawn on top of it.
			View imageFrame = new View(context);
			imageFrame.setLayoutParams(rlp);
			imageFrame.setBackgroundResource(R.drawable.avatar_frame);
			rl.addView(imageFrame);
			// The container is then inserted as the first child of the inflated row, whose root
			// must be a LinearLayout for that cast to succeed.
			rl.setBackgroundResource(R.drawable.avatar_frame);
			((LinearLayout)convertView).addView(rl, 0);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_group_name);
			vh.tvMemberCount = (TextView) convertView.findViewById(R.id.tv_member_count);
			vh.btnState = (Button) convertView.findViewById(R.id.btn_group_item_state);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Recycled rows can move between the create row and group rows, so each branch resets the
		// button visibility, text and the row click listener.
		if(position == 0){
			vh.ivIcon.setImageResource(R.drawable.icon_create_group);
			vh.tvName.setText(R.string.create_new_group);
			vh.tvMemberCount.setText("");
			vh.btnState.setVisibility(View.INVISIBLE);
			vh.btnState.setVisibility(View.INVISIBLE);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, CreateGroupAct.class);
					ActivityUtil.startActivity(context, i);
				}
			});
		}else{
			vh.btnState.setVisibility(View.VISIBLE);
			vh.btnState.setVisibility(View.VISIBLE);
			// Shifted by one because position 0 is the create row.
			final Group group = (Group) groupList.get(position - 1);
			if(!StringUtil.isEmpty(group.getLogo()))
				ImageHolder.setAvatar(vh.ivIcon, group.getLogo(), R.drawable.default_group_logo);
			else
				vh.ivIcon.setImageResource(R.drawable.default_group_logo);
			vh.tvName.setText(group.getName());
			// The count is shown in color followed by the localized person suffix, so 12 members
			// shows a red 12 then that string.
			vh.tvMemberCount.setText(Html.fromHtml("<font color='#a91000'>" + group.getPersonCount()
					+ "</font>" + context.getString(R.string.person)));
			
			// 0 shows exit, or disband for the group's creator; 3 shows join; 1 shows approving
			// with a fixed background; any other value, including 4, hides the button.
			int state = group.getCtrlState();
			vh.btnState.setVisibility(View.VISIBLE);
			if (state == 0) {
				vh.btnState.setBackgroundResource(R.drawable.btn_unsubscribe_selector);
				if (group.getCreator() == App.getCurrentUser().getId()) {
					vh.btnState.setText(R.string.disband);
				} else {
					vh.btnState.setText(R.string.exit_group);
				}
			} else if (state == 3) {
				vh.btnState.setBackgroundResource(R.drawable.btn_subscribe_selector);
				vh.btnState.setText(R.string.join_group);
			} else if (state == 1) {
				vh.btnState.setBackgroundResource(R.drawable.btn_unsubscribe_nor);
				vh.btnState.setText(R.string.approving);
			} else {
				vh.btnState.setVisibility(View.INVISIBLE);
			}

			vh.btnState.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// State is read at tap time so changes from the tasks are followed; state 1
					// does nothing.
					int state = group.getCtrlState();
					if (state == 0) {
						if (group.getCreator() == App.getCurrentUser().getId()) {
							dispand(group);
						}else{
							exit(group);
						}
					} else if (state == 3) {
						add(group);
					} else if (state == 4) {
						App.Logger.t(context, R.string.private_group_not_allow_join);
					}
				}
		    });
			// Members (state 0) open the message screen under GROUP_BUNDLE_KEY; all others open
			// the detail screen under GROUP_BUNDLE_ITEM.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (group.getCtrlState() == 0) {
						Intent intent = new Intent(context, GroupMessageAct.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("GROUP_BUNDLE_KEY", group);
						intent.putExtras(bundle);
						ActivityUtil.startActivity(context, intent);
					} else {
						// 没有入组的组跳转到详细界面
						Intent intent = new Intent(context, GroupDetailAct.class);
						Bundle bundle = new Bundle();
						bundle.putParcelable("GROUP_BUNDLE_ITEM", group);
						intent.putExtras(bundle);
						ActivityUtil.startActivity(context, intent);
					}
				}
			});
		}
		
		return convertView;
	}


	private class ViewHolder{
		ImageView ivIcon;
		TextView tvName;
		TextView tvMemberCount;
		Button btnState;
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

	/**
	 * 退出群组
	 * 
	 */
	private final void exit(final Group group) {
		// The exit request starts only after the user confirms.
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
				// Result 0 sets state 4 and result 1 sets state 3; any other value leaves the
				// group at state 0.
				if (result == 0)
					group.setCtrlState(4);
				else if (result == 1)
					group.setCtrlState(3);
				Intent i = new Intent();
				i.putExtra("group", group);
				i.setAction("ixsario.action.exit.group");
				// Sent through the context given to the constructor, with the updated group as the
				// extra.
				context.sendBroadcast(i);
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
				// The apply call's outcome is not kept; success alone sets the approving state.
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
				// State 1 makes the redrawn button show approving.
				group.setCtrlState(1);
				Intent i = new Intent();
				i.putExtra("group", group);
				i.setAction("ixsario.action.apply.group");
				context.sendBroadcast(i);
				notifyDataSetChanged();
			}

		}.execute();
	}
	
	private void dispand(final Group group) {
		// Reached only for the creator of a group in state 0; the request runs after the user
		// confirms.
		new PromptOkCancel(context) {

			@Override
			protected void onOk() {
				doDispand(group);
			}
		}.show(R.string.prompt, R.string.confirm_dispand_group);
	}

	private void doDispand(final Group group) {
		new BizDataAsyncTask<Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				GroupBiz.dispand(group.getId());
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// Removes the group from the list passed to the constructor; unlike exit and join,
				// no broadcast is sent, and the redraw drops the row.
				groupList.remove(group);
				notifyDataSetChanged();
			}

		}.execute();
	}
	
}
