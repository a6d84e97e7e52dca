/*
 * Opens a list of weibos for one topic within one group. The topic and group id come from the
 * launching intent's extras, and the topic also becomes the header title. Both are handed to
 * TopicGroupWeiboListView for its loads, and a HomeAdapter over an initially empty list renders
 * the results.
 */
package cn.ixsario.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.home.HomeAdapter;

import java.util.ArrayList;
import java.util.List;

public class TopicGroupWeiboAct extends BaseReceiverAct {

	private TopicGroupWeiboListView lvWeibos;
	private ZYAdapter adapter;
	private List<BaseModel> weiboList;
	
	public static final String KEY_TOPIC = "topic";
	public static final String KEY_GROUP_ID = "group_id";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_group_weibo_act);
		init();
	}

	private void init() {
		String topic = getIntent().getStringExtra(KEY_TOPIC);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		TextView tvHeaderCenterText = (TextView)findViewById(R.id.tv_header_center_text);
		tvHeaderCenterText.setText(topic);
		// Falls back to -1 when the intent has no group id extra; the value reaches the list view
		// unchanged.
		int groupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);
		lvWeibos = (TopicGroupWeiboListView)findViewById(R.id.lv_topic_group_weibo);
		lvWeibos.setTopic(topic);
		lvWeibos.setGroupId(groupId);
		
		weiboList = new ArrayList<BaseModel>();
		adapter = new HomeAdapter(weiboList, this);
		lvWeibos.setAdapter(adapter);
	}
}
