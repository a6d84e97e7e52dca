/*
 * Lists groups in a GroupListView through GroupAdapter and keeps entries current when apply or
 * exit broadcasts arrive.
 */
package cn.ixsario.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.Group;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class GroupAct extends BaseReceiverAct

{
	private GroupListView mGlv;
	private WaitingView waitingView;
	/**
	 * This same list instance is handed to the adapter, so element changes show after
	 * notifyDataSetChanged.
	 */
	private List<BaseModel> mBaseModels;
	private GroupAdapter mGroupAdapter;
	private Button mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group);
		init();
		initListener();
	}

	/**
	 * init
	 */
	private final void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		mBtnBack = (Button) findViewById(R.id.btn_group_back);
		mGlv = (GroupListView) findViewById(R.id.mlv_group);
		mBaseModels = new ArrayList<BaseModel>();
		mGroupAdapter = new GroupAdapter(mBaseModels, this);
		// The adapter receives the activity's waiting view.
		mGroupAdapter.setWaitingView(waitingView);
		mGlv.setAdapter(mGroupAdapter);
	}

	private final void initListener() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		// Finds the group with indexOf, using Group.equals, and copies its ctrl state; the cast
		// assumes the matched element is a Group.
		if (intent.getAction().equals("ixsario.action.apply.group")
				|| intent.getAction().equals("ixsario.action.exit.group")) {
			Group group = intent.getParcelableExtra("group");
			int index = mBaseModels.indexOf(group);
			if (index != -1) {
				Group g = (Group) mBaseModels.get(index);
				g.setCtrlState(group.getCtrlState());
				mGroupAdapter.notifyDataSetChanged();
			}
		}
	}
}
