/*
 * Shows a group's message feed and keeps it in step with broadcasts and activity results. onCreate
 * reads the group under GROUP_BUNDLE_KEY, sets the header title to the group name, where a tap
 * opens GroupDetailAct, and gives the group to the list view and the adapter. The adapter wraps
 * mGroupWeibos. onFeedback and onActivityResult change that list and then tell the adapter to
 * redraw.
 */
package cn.ixsario.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.Group;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageAct  extends BaseReceiverAct {
	
	public static final String GROUP_BUNDLE_KEY = "GROUP_BUNDLE_KEY";
	
	private Button mBtnBack,mBtnSend;
	private TextView mTvHeaderCenter;
	private GroupMsgListView mLvGroup;
	private GroupMsgAdapter mGroupMsgAdapter;
	
	/**
	 * This list is the adapter's data; each change here is followed by notifyDataSetChanged.
	 */
	private List<BaseModel> mGroupWeibos;
	private Group group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.group_message);
		
		Intent intent = getIntent();
		group = (Group)intent.getExtras().get(GROUP_BUNDLE_KEY);
		
		init();
		initListener();
		
		mTvHeaderCenter.setText(group.getName());
		mTvHeaderCenter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到详细信息页面
				Bundle bundle = new Bundle();
				Intent intent = new Intent(GroupMessageAct.this,GroupDetailAct.class);
				bundle.putParcelable(GroupDetailAct.GROUP_BUNDLE_ITEM,group);
				intent.putExtras(bundle);
				ActivityUtil.startActivity(GroupMessageAct.this, intent);
			}
		});
		
		mGroupWeibos = new ArrayList<BaseModel>();
		mGroupMsgAdapter = new GroupMsgAdapter(mGroupWeibos, this);
        
		this.mLvGroup.setGroup(group);
		this.mGroupMsgAdapter.setGroup(group);
		this.mLvGroup.setAdapter(mGroupMsgAdapter);
	}
	
	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		String action = intent.getAction();
		if(action.equals("ixsario.action.exit.group")){
			// The page closes only when the broadcast group equals this page's group, so leaving
			// some other group has no effect here.
			if(group.equals(intent.getParcelableExtra("group"))){
				finishWithAnim();
			}
		} else if(action.equals("ixsario.action.sending.group.weibo")){
			Weibo result = (Weibo)intent.getParcelableExtra("model");
			// A weibo that is still being sent goes in at the top, and setSelection(0) scrolls to
			// show it.
			mGroupWeibos.add(0, result);
			mGroupMsgAdapter.notifyDataSetChanged();
			mLvGroup.setSelection(0);
		} else if(action.equals("ixsario.action.create.group.weibo.ok")){
			Weibo result = (Weibo)intent.getParcelableExtra("model");
			// The matching entry is found through Weibo equality. If the entry is gone (index -1),
			// the result is ignored.
			int index = mGroupWeibos.indexOf(result);
			if (index >= 0) {
				mGroupWeibos.set(index, result);
				mGroupMsgAdapter.notifyDataSetChanged();
			}
		} else if (action.equals("ixsario.action.create.group.weibo.ng")) {
			Weibo result = (Weibo) intent.getParcelableExtra("model");
			// When a send fails, the weibo added earlier is removed; remove does nothing if no
			// equal entry is present.
			mGroupWeibos.remove(result);
			mGroupMsgAdapter.notifyDataSetChanged();
		}
		
	}
	
	private final void init(){
		mBtnBack = (Button)findViewById(R.id.btn_group_msg_back);
		mTvHeaderCenter = (TextView)findViewById(R.id.tv_header_center);
		mBtnSend = (Button)findViewById(R.id.btn_group_msg_send);
		mLvGroup = (GroupMsgListView) findViewById(R.id.lv_group_message_home);
	}
	
	private final void initListener(){
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		mBtnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到发送微博的页面
				Intent intent = new Intent(GroupMessageAct.this,GroupCreateWeiboAct.class);
				Bundle bundle = new Bundle();
				// The group is passed under the same key that this page reads, for
				// GroupCreateWeiboAct.
				bundle.putParcelable(GROUP_BUNDLE_KEY,group);
				intent.putExtras(bundle);
				ActivityUtil.startActivity(GroupMessageAct.this,intent);
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 10 with result 30 is a like that succeeded, and request 11 with result 31 is a
		// like that was undone. In both cases the matching weibo is replaced in place, so its
		// position is kept.
		switch (requestCode) {
		case 10:
			// 赞成功
			if (resultCode == 30) {
				Weibo changedWeibo = (Weibo) data.getParcelableExtra("weibo");
				mGroupWeibos.set(mGroupWeibos.indexOf(changedWeibo), changedWeibo);
				mGroupMsgAdapter.notifyDataSetChanged();
			}
			break;
		case 11:
			// 取消赞成功
			if (resultCode == 31) {
				Weibo changedWeibo = (Weibo) data.getParcelableExtra("weibo");
				mGroupWeibos.set(mGroupWeibos.indexOf(changedWeibo), changedWeibo);
				mGroupMsgAdapter.notifyDataSetChanged();
			}
			break;
		case 30:
			// This acts only when an intent came back. A weibo flagged as deleted is removed;
			// otherwise the equal entry is replaced with the returned copy.
			if (data != null) {
				Weibo weibo = (Weibo) data.getParcelableExtra("weibo");
				if (weibo.isDel()) {
					mGroupWeibos.remove(weibo);
				} else {
					mGroupWeibos.set(mGroupWeibos.indexOf(weibo), weibo);
				}
				mGroupMsgAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
}
