/*
 * Shows the posts of one topic within an organization. The topic and org id come from the
 * KEY_TOPIC and KEY_ORG_ID extras, and the topic also becomes the header title. Both values are
 * set on TopicWeiboListView before its adapter is attached.
 */
package cn.ixsario.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class TopicWeiboAct extends BaseReceiverAct {
	public static final String KEY_TOPIC = "topic";
	public static final String KEY_ORG_ID = "org_id";

	private TopicWeiboListView lvWeibos;
	private List<BaseModel> weiboList;
	private ZYAdapter adapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_weibo_act);
		init();
	}

	private void init() {
		final String topic = getIntent().getStringExtra(KEY_TOPIC);
		// Defaults to -1 when the caller passes no org id.
		final int orgId = getIntent().getIntExtra(KEY_ORG_ID, -1);
		final TextView tvHeaderCenterText = (TextView) findViewById(R.id.tv_header_center_text);
		tvHeaderCenterText.setText(topic);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				TopicWeiboAct.this.finishWithAnim();
			}
		});

		lvWeibos = (TopicWeiboListView) findViewById(R.id.lv_topic_weibo);
		lvWeibos.setTopic(topic);
		lvWeibos.setOrgID(orgId);
		weiboList = new ArrayList<BaseModel>();
		// Reuses HomeAdapter for the rows, backed by the initially empty weiboList.
		adapter = new HomeAdapter(weiboList, this);
		lvWeibos.setAdapter(adapter);
	}

}
