/*
 * Lists policies and keeps them in step with results from screens opened from the list. onCreate
 * binds the views and attaches a PolicyAdapter over policyList. onActivityResult handles request
 * 24 by raising the comment count of the returned position and request 26 by replacing the
 * returned Policy in place, then redraws the list.
 */
package cn.ixsario.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.Policy;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 政策法规列表页面
 */
public class PolicyAct extends BaseReceiverAct implements OnClickListener {

	/**
	 * Extra key under which the result intent for request 26 carries the updated Policy.
	 */
	public static String KEY_POLICY_INSTANCE = "policy_instance";
	private Button btnBack;
	private PolicyListView lvPolicy;
	private PolicyAdapter policyAdapter;
	private List<BaseModel> policyList;
	private WaitingView waitingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_list);

		findViewById();
		setOnClickListener();

		policyList = new ArrayList<BaseModel>();
		policyAdapter = new PolicyAdapter(policyList, this);
		lvPolicy.setAdapter(policyAdapter);
	}

	private void findViewById() {
		btnBack = (Button) findViewById(R.id.btn_policy_back);
		lvPolicy = (PolicyListView) findViewById(R.id.lv_policy_list);
		// Looks the waiting view up by WaitingView's own id constant rather than a layout id.
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
	}

	private void setOnClickListener() {
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_policy_back:
			this.finishWithAnim();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 24: // 评论政策法规
			// Only result code 43 counts as a new comment; a missing position extra falls back to
			// 0. Example: a count of 5 becomes 6.
			if (resultCode == 43) {
				int position = data.getIntExtra(PolicyAdapter.POLICY_POSITION,
						0);
				Policy changedPolicy = (Policy) policyList.get(position);
				changedPolicy.setCommentCount(changedPolicy.getCommentCount()+1);
				// set stores the same object back; notifyDataSetChanged is what makes the list
				// show the new count.
				policyList.set(position, changedPolicy);
				policyAdapter.notifyDataSetChanged();
			}
			
			break;

		case 26: // 查看政策法规
			// A result without data leaves the list untouched.
			if (data == null) {
				break;
			}
			Policy p = (Policy) data.getParcelableExtra(KEY_POLICY_INSTANCE);

			// indexOf matches by equals; the returned policy must equal one in the list, since -1
			// would make set throw IndexOutOfBoundsException.
			int index = policyList.indexOf(p);

			policyList.set(index, p);

			policyAdapter.notifyDataSetChanged();
			break;
		}
	}
}
