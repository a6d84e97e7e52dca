/*
 * Sets up the notifications screen: a back button that finishes with the animation, and a
 * NotificationListView bound to a NotificationAdapter over a new list.
 */
package cn.ixsario.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the notifications list (freshman and group applications, invitations, system notices).
 * NotificationAdapter needs a BaseAct with a waiting view.
 */
public class NotificationAct extends BaseReceiverAct {

	private List<BaseModel> noticeList;
	private NotificationListView lvNotification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_act);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		lvNotification = (NotificationListView) findViewById(R.id.lv_notification);
		// The list starts empty; this activity puts nothing into it and passes itself to the
		// adapter.
		noticeList = new ArrayList<BaseModel>();
		lvNotification.setAdapter(new NotificationAdapter(noticeList, this));
	}
}
