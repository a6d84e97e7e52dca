/*
 * Shows the members and settings of one personal-letter group passed in as the "pl_group" extra,
 * and lets the user toggle new-message alerts, rename the group, clear its local letters, leave
 * it, add members or remove them. The grid adapter puts the members first, then an add cell at
 * index size, a kick-toggle cell at size + 1, then transparent fillers that pad the count to a
 * multiple of four. The item click listener dispatches on the same index ranges, so the two must
 * change together. Removing, clearing and leaving run as BizDataAsyncTask jobs that update the
 * shared plGroup field in doExecute and broadcast an action on success. onFeedback takes incoming
 * intents, including the title-change action sent by PlMessageTitleModifyAct, and refreshes
 * plGroup, the member list or the title.
 */
package cn.ixsario.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.view.SwitchButton;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.PersonalLetterBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.local.data.PLMsgGroupSqlHelper;
import cn.ixsario.local.data.PLMsgSqlHelper;
import cn.ixsario.model.Organization;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.PersonalLetterStruct;
import cn.ixsario.model.User;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.my.UserDetailInfoAct;
import cn.ixsario.util.ui.PromptOkCancel;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;

public class PlMessageMembersAct extends BaseReceiverAct implements View.OnClickListener {
	private MsgMemberAdapter adapter;
	private Organization org;
	private GridView gvMembers;
	/**
	 * Copy of the group's member list, shown in the first members.size() grid cells; kicks remove
	 * entries here and feedback refills it from plGroup.
	 */
	private ArrayList<User> members;
	/**
	 * True only for the creator of a group with a non-negative id whose type is not 1; it adds the
	 * kick-toggle cell to the grid.
	 */
	private boolean allowKickMember = false;
	/**
	 * While true, member cells show a delete badge and tapping a member kicks that member instead
	 * of opening their profile.
	 */
	private boolean isDeleteMode;
	private PLMessage plGroup;
	private TextView tvTitle;
	private WaitingView waitingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pl_msg_members_act);
		
		Intent intent = getIntent();
		org = intent.getParcelableExtra("organization");
		plGroup = intent.getParcelableExtra("pl_group");
		
		LinearLayout llOperation = (LinearLayout) findViewById(R.id.ll_operation);
		LinearLayout llChatRoomName = (LinearLayout) findViewById(R.id.ll_chatroom_name);
		SwitchButton swNoticeNewPl = (SwitchButton) findViewById(R.id.switch_new_pl_notice);
		// The alert flag is stored per group id, so each group keeps its own switch state.
		boolean noticeSwitch = AppLocalCache.getPlMessageIfNotify(plGroup.getGroupId());
		swNoticeNewPl.setChecked(noticeSwitch);
		swNoticeNewPl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppLocalCache.savePlMessageIfNotify(plGroup.getGroupId(), isChecked);
				
				// Broadcast after saving so other screens can re-read the flag for this group.
				Intent intent = new Intent("ixsario.action.pl.group.notify.on.off");
				sendBroadcast(intent);
			}
		});
		Button btnDelAndExit = (Button) findViewById(R.id.btn_del_and_exit);
		// A negative group id hides the whole ll_operation block; the same test later also
		// disables kicking.
		if (plGroup.getGroupId() < 0) {
			llOperation.setVisibility(View.GONE);
		} else {
			// For type 1 groups the rename row, exit button and their divider are hidden and get
			// no click listener, so those onClick cases can only fire for other types.
			if (plGroup.getType() == 1) {
				llChatRoomName.setVisibility(View.GONE);
				btnDelAndExit.setVisibility(View.GONE);
				findViewById(R.id.v_divider_2).setVisibility(View.GONE);
			} else {
				llChatRoomName.setOnClickListener(this);
				btnDelAndExit.setOnClickListener(this);
			}
		}
		findViewById(R.id.tv_clean_chat_log).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.tv_chatroom_name);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		gvMembers = (GridView) findViewById(R.id.gv_members);
		String title = plGroup.getTitle();
		// The literal string "null" is treated like a missing title.
		if (title == null || title.equals("null")) {
			tvTitle.setText(R.string.unnaming);
		} else {
			tvTitle.setText(title);
		}
		
		if (plGroup.getGroupId() < 0) {
			allowKickMember = false;
		} else {
			if (plGroup.getCreatorUid() == App.getCurrentUser().getId() && plGroup.getType() != 1) {
				allowKickMember = true;
			} else {
				allowKickMember = false;
			}
		}
		
		// A new list, so clearing and refilling it in onFeedback leaves plGroup's own member list
		// untouched.
		members = new ArrayList<User>(plGroup.getMemberList());
		adapter = new MsgMemberAdapter();
		gvMembers.setAdapter(adapter);
		gvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: with 3 members and kicking allowed, positions 0–2 are members, 3 is
				// add, 4 is the kick toggle and 5–7 are fillers.
				int size = members.size();
				if (position == size) {
					// In delete mode the add cell is drawn transparent, and a tap on it only
					// leaves delete mode instead of opening the member chooser.
					if (!isDeleteMode) {
						Intent i = new Intent(PlMessageMembersAct.this, ChooseMemberCanChangeOrgAct.class);
						i.putExtra("organization", org);
						i.putExtra("pl_group", plGroup);
						i.putExtra(AppConfig.ActionCode.ACTION_KEY, 58);
						ActivityUtil.startActivity(PlMessageMembersAct.this,i);
					} else {
						isDeleteMode = false;
						adapter.notifyDataSetChanged();
					}
					return;
				} else if (position == size + 1) {
					// Without kick rights this position is a filler, or lies past the end of the
					// grid, so the tap does nothing.
					if (allowKickMember) {
						isDeleteMode = !isDeleteMode;
						adapter.notifyDataSetChanged();
					}
					return;
				} else if(position > size + 1) {
					if (isDeleteMode) {
						isDeleteMode = false;
						adapter.notifyDataSetChanged();
					}
					return;
				} else {
					if (isDeleteMode) {
						// kickMember refuses the current user, so a tap on one's own cell only
						// shows a message.
						kickMember(members.get(position));
					} else {
						Intent intent = new Intent(PlMessageMembersAct.this, UserDetailInfoAct.class);
						intent.putExtra("key_user_id", members.get(position).getId());
						intent.putExtra("key_user_name", members.get(position).getUserName());
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		
		String action = intent.getAction();
		PLMessage temp = intent.getParcelableExtra("pl_group");
		// Only a group with the same id replaces plGroup, so updates for other groups never change
		// this screen's data.
		if (temp != null && temp.getGroupId() == plGroup.getGroupId()) {
			plGroup = temp;
		}

		if (action.equals("ixsario.action.added.member.to.multiple.pl.group")) {
			members.clear();
			// Reads from plGroup, which the id check above has just swapped for the incoming copy.
			members.addAll(plGroup.getMemberList());
			adapter.notifyDataSetChanged();
		} else if (action.equals("ixsario.action.added.member.to.dual.pl.group")) {
			finish();
		} else if (action.equals("ixsario.action.modified.pl.group.title")) {
			tvTitle.setText(plGroup.getTitle());
		} else if (action.equals("ixsario.action.pushed.one.personal.letter")) {
			PLMessage group = intent.getParcelableExtra("pl_group");
			// Reads the extra a second time and refreshes only when it belongs to the group shown
			// here.
			if (plGroup.getGroupId() == group.getGroupId()) {
				members.clear();
				members.addAll(plGroup.getMemberList());
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.ll_chatroom_name:
			modifyTitle();
			break;
		case R.id.tv_clean_chat_log:
			clearPls();
			break;
		case R.id.btn_del_and_exit:
			exit();
			break;
		}
	}


	BizDataAsyncTask<PersonalLetterStruct> kickTask = null;
	private void kickMember(final User user) {
		// Kicking oneself is refused with a message and no server call.
		if (user.getId() == App.getCurrentUser().getId()) {
			App.Logger.t(this, R.string.can_not_kick_yourself);
		} else {
				kickTask = new BizDataAsyncTask<PersonalLetterStruct>(waitingView) {
				@Override
				protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {
					// Runs off the UI thread: the server returns the updated group and the
					// resulting letter, and both are saved locally before plGroup is replaced.
					PersonalLetterStruct result = 
						PersonalLetterBiz.kickMemberForPush(plGroup.getGroupId(), user.getId());
					 plGroup = result.getPLMessage();
					 PLMsgSqlHelper.getInstance(PlMessageMembersAct.this).insertOrUpdatePersonlLetter(result.getPersonalLetter());
					 PLMsgGroupSqlHelper.getInstance(PlMessageMembersAct.this).insertOrUpdateOnePlMsgGroup(plGroup);
					 
					return result;
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					
				}
				@Override
				protected void onExecuteSucceeded(PersonalLetterStruct result) {
					// Delete mode stays on after a kick, so several members can be removed in a
					// row.
					members.remove(user);
					adapter.notifyDataSetChanged();
					
					// Carries the updated group and the new letter so other screens can update
					// without a reload.
					Intent i = new Intent("ixsario.action.kicked.member.from.pl.group");
					i.putExtra("pl_group", plGroup);
					i.putExtra("personal_letter", result.getPersonalLetter());
					sendBroadcast(i);
				}
			};
			kickTask.execute();
		}
	}
	
	private void modifyTitle() {
		Intent intent = new Intent(this, PlMessageTitleModifyAct.class);
			intent.putExtra("pl_group", plGroup);
		startActivity(intent);
	}
	
	private void clearPls() {
		// Asks for confirmation; the letters are deleted only when the user presses OK.
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				doClearPls();
			}
		}.show(R.string.prompt, R.string.confirm_clear_pls_in_plgroup);
	}

	BizDataAsyncTask<Void> clearTask;
	private void doClearPls() {
		clearTask = new BizDataAsyncTask<Void>(waitingView) {
			
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				 // Clearing is local only: no server call is made, only this group's stored
				 // letters are deleted.
				 PLMsgSqlHelper.getInstance(
						 PlMessageMembersAct.this).deletePersonalLetters(plGroup.getGroupId());
				 
				 plGroup.setUnreadCount(0);
				 plGroup.getLastMessage().setContent("");
				 // Modify time is stored in whole seconds, cast from milliseconds divided by 1000.
				 plGroup.setModifyTime((int) (System.currentTimeMillis() / 1000));
				 
				 // Saves the reset group row so lists show zero unread and an empty last message.
				 PLMsgGroupSqlHelper.getInstance(PlMessageMembersAct.this).
				 	insertOrUpdateOnePlMsgGroup(plGroup);
				 
				 return null;
			}
			
			@Override
			protected void onExecuteSucceeded(Void result) {
				Intent i = new Intent("ixsario.action.clear.pls.in.some.pl.group");
				i.putExtra("pl_group", plGroup);
				sendBroadcast(i);
			}
		};
		clearTask.execute();
	}

	private void exit() {
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				doExit();
			}
		}.show(R.string.prompt, R.string.confirm_exit_plgroup);
	}

	BizDataAsyncTask<Void> exitTask;
	private void doExit() {
		exitTask = new BizDataAsyncTask<Void>(waitingView) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				int plGroupId = plGroup.getGroupId();
				// The server exit comes first; if it throws, the local letters and the group row
				// are kept.
				PersonalLetterBiz.exitPLGroupForPush(plGroupId);
				PLMsgSqlHelper.getInstance(PlMessageMembersAct.this).deletePersonalLetters(plGroupId);
				PLMsgGroupSqlHelper.getInstance(PlMessageMembersAct.this).deletePlGroup(plGroupId);
				return null;
			}
			
			@Override
			protected void onExecuteSucceeded(Void result) {
				// The exit broadcast carries the whole group; a second broadcast after finish()
				// carries only its id under "id".
				Intent intent = new Intent("ixsario.action.exit.pl.group");
				intent.putExtra("pl_group", plGroup);
				sendBroadcast(intent);
				finish();
				Intent removeIntent=new Intent("action.remove.one.plmem.from.chche");
				removeIntent.putExtra("id", plGroup.getGroupId());
				sendBroadcast(removeIntent);
			}
		};
		exitTask.execute();
	}

	private class MsgMemberAdapter extends BaseAdapter {
		/**
		 * Four square cells per row: e.g. on a 1080px screen where 64dp is 192px, each cell is
		 * (1080 − 192) / 4 = 222px.
		 */
		private int imageWidth = (App.screenWidth - DensityUtil.dip2px(PlMessageMembersAct.this, 64)) / 4;

		@Override
		public int getCount() {
			int size = members.size();
			// Example: 5 members with kicking gives 7, padded to 8; 3 members without kicking
			// gives 4, which is left as is.
			int count = (allowKickMember)? size + 2: size + 1;
			if (count % 4 != 0) {
				count = count + (4 - count % 4);
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Valid only for member positions; control and filler positions are at or past
			// members.size().
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			MsgMemberViewHolder vh;
			// The avatar frame is built in code at the computed square size and inserted at index
			// 0 of the inflated item, which must have a LinearLayout root; the holder is then kept
			// as the view's tag for reuse.
			if (v == null) {
				vh = new MsgMemberViewHolder();
				v = View.inflate(PlMessageMembersAct.this, R.layout.msg_member_window_item, null);
				
				RelativeLayout rl = new RelativeLayout(PlMessageMembersAct.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageWidth);
				int margin = DensityUtil.dip2px(PlMessageMembersAct.this, 7);
				lp.setMargins(margin, margin, margin, margin);
				rl.setLayoutParams(lp);
				vh.ivAvatar = new ImageView(PlMessageMembersAct.this);
				vh.ivAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
				vh.ivAvatar.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				rl.addView(vh.ivAvatar);

				vh.ivDel = new ImageView(PlMessageMembersAct.this);
				vh.ivDel.setImageResource(R.drawable.delete_pic_click);
				rl.addView(vh.ivDel);
				
				((LinearLayout)v).addView(rl, 0);
				
				vh.tvName = (TextView) v.findViewById(R.id.tv_name);
				v.setTag(vh);
			} else {
				vh = (MsgMemberViewHolder) v.getTag();
			}
			
			// The badge is set here for every cell, then the control and filler branches hide it
			// again, so only member cells ever show it.
			if (isDeleteMode) {
			vh.ivDel.setVisibility(View.VISIBLE);
			} else {
			vh.ivDel.setVisibility(View.GONE);
			}
			
			int size = members.size();
			if (position == size) { // 显示修改邀请按钮
				vh.tvName.setText("");
				vh.ivDel.setVisibility(View.GONE);
				
				// The add cell turns transparent in delete mode but stays tappable; the click
				// listener treats that tap as leaving delete mode.
				if (isDeleteMode) {
					vh.ivAvatar.setImageResource(R.drawable.transparent_image);
				} else {
					vh.ivAvatar.setImageResource(R.drawable.icon_add_msg_member);
				}
			} else if (position == size + 1) { // 显示踢人交互按钮
				vh.tvName.setText("");
				vh.ivDel.setVisibility(View.GONE);
				
				if (isDeleteMode) {
					vh.ivAvatar.setImageResource(R.drawable.transparent_image);
				} else {
					if (allowKickMember) {
						vh.ivAvatar.setImageResource(R.drawable.icon_del_msg_member);
					} else {
						vh.ivAvatar.setImageResource(R.drawable.transparent_image);
					}
				}
			} else if(position > size + 1) {  // 显示透明的背景
				vh.tvName.setText("");
				vh.ivDel.setVisibility(View.GONE);
				vh.ivAvatar.setImageResource(R.drawable.transparent_image);
			} else {
				// Member cell: avatar loaded from the user's face value, and the user name shown
				// below.
				final User user = members.get(position);
				ImageHolder.setAvatar(vh.ivAvatar, user.getFace());
				vh.tvName.setText(user.getUserName());
			}
			return v;
		}

		// 避免ListView的重复findViewById的性能问题
		private class MsgMemberViewHolder {
			ImageView ivAvatar;
			TextView tvName;
			ImageView ivDel;
		}
	}
}
