/*
 * Lists the members of the Group passed under GroupDetailAct.GROUP_BUNDLE_ITEM, with a back button
 * that closes the page. onCreate reads the group, looks up the views and gives the group to
 * GroupMemberListView before attaching a GroupMemberListAdapter. Setting the group first matters
 * because the list view's refresh methods read the group's id.
 */
package cn.ixsario.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.Group;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListAct extends BaseReceiverAct{
	private GroupMemberListView mLvMember;
	private Group group;
	
	private Button mBtnBack;
	
	private List<BaseModel> baseModel;
	private GroupMemberListAdapter baseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_members);
		
		Intent i = getIntent();
		group = (Group)i.getExtras().get(GroupDetailAct.GROUP_BUNDLE_ITEM);
		
		init();
		initListener();

        // The adapter is built over a list that starts empty; no members are added here.
        baseModel = new ArrayList<BaseModel>();
        baseAdapter = new GroupMemberListAdapter(baseModel, this);
        
        mLvMember.setGroup(group);
        mLvMember.setAdapter(baseAdapter);
	}
	
	private final void init(){
		mBtnBack = (Button)findViewById(R.id.btn_back);
		mLvMember = (GroupMemberListView) findViewById(R.id.lv_member_list);
	}
	
	private final void initListener(){
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
	}
	
	
}
