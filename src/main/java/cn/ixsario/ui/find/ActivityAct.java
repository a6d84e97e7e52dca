package cn.ixsario.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.Activity;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity list.
 */
public class ActivityAct extends BaseReceiverAct implements OnClickListener {

	/**
	 * Extra key under which an Activity is passed to the detail screen and returned from it.
	 */
	public static String KEY_ACTIVITY_INSTANCE = "activity_instance";
	private Button btnBack;
	private ActivityListView lvActivity;
	private ActivityAdapter activityAdapter;
	private List<BaseModel> activityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		btnBack = (Button) findViewById(R.id.btn_activity_list_back);
		lvActivity = (ActivityListView) findViewById(R.id.lv_activity_list);
		btnBack.setOnClickListener(this);

		// The list view fills this list through the adapter; empty, it loads the first page.
		activityList = new ArrayList<BaseModel>();
		activityAdapter = new ActivityAdapter(activityList, this);
		lvActivity.setAdapter(activityAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_activity_list_back:
			this.finishWithAnim();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 20: // commented from the list
			// Result 39 after commenting adds one to the comment count of the activity at the
			// returned position.
			if (resultCode == 39) {
				int position = data.getIntExtra(ActivityAdapter.ACTIVITY_POSITION, 0);
				Activity changedActivity = (Activity) activityList.get(position);
				changedActivity.setCommentCount(changedActivity.getCommentCount() + 1);
				activityList.set(position, changedActivity);
				activityAdapter.notifyDataSetChanged();
			}
			break;

		case 26: // back from the detail screen
			// The detail screen returns the instance it was given, with its comment count updated.
			if (data == null) {
				break;
			}
			Activity a = (Activity) data.getParcelableExtra(KEY_ACTIVITY_INSTANCE);
			int index = activityList.indexOf(a);
			activityList.set(index, a);
			activityAdapter.notifyDataSetChanged();
			break;
		}
	}
}
