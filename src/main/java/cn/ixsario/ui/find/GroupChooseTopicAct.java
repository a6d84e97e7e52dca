/*
 * Lets the user pick a topic for a group and hands it back to the caller wrapped in '#', either
 * one from the group's topic list or the text typed into the search box. The group comes from the
 * launching intent, and its topics are loaded once by an async task while a waiting view is shown.
 * Every keystroke filters the loaded list and binds a freshly built adapter, so topicListAll holds
 * the full list and curTopicList the list on screen. Every way of leaving uses the same exit
 * animation, and both picking paths return result code 32 with a "topic" extra.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.R;
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.Group;
import cn.ixsario.model.Topic;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class GroupChooseTopicAct extends BaseReceiverAct {

	private Group group;
	private ListView lvTopils;
	private EditText edtSearchTopicKey;
	private TopicAdapter adapter;
	private List<Topic> curTopicList;
	/**
	 * Starts empty rather than null, so typing before loading finishes filters an empty list
	 * instead of failing.
	 */
	private List<Topic> topicListAll = new ArrayList<Topic>();
	private BizDataAsyncTask<List<Topic>> topicTask;
	private TextView tvInputTopic;
	private WaitingView waitingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_topic);

		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		edtSearchTopicKey = (EditText) findViewById(R.id.edt_search_topic_key);
		tvInputTopic = (TextView) findViewById(R.id.tv_input_topic);
		lvTopils = (ListView) findViewById(R.id.lv_topics);
		// The Group must be stored under this key by the caller; its id is what getTopics later
		// uses to fetch the topics.
		group = (Group) this.getIntent().getExtras().get("GROUP_BUNDLE_KEY");

		// 返回
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				GroupChooseTopicAct.this.overridePendingTransition(R.anim.none,
						R.anim.top_to_bottom);
			}
		});
		// A new adapter is built on each change instead of updating the old one, so the list
		// always mirrors searchTopic's latest result.
		edtSearchTopicKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// 搜索话题
				curTopicList = searchTopic(s.toString());
				adapter = new TopicAdapter(GroupChooseTopicAct.this,
						curTopicList);
				lvTopils.setAdapter(adapter);
				// The typed-topic row appears only for a non-empty key, e.g. typing run shows
				// #run#, which can then be sent back as-is.
				if (s.toString().equals("")) {
					tvInputTopic.setVisibility(View.GONE);
				} else {
					tvInputTopic.setVisibility(View.VISIBLE);
					tvInputTopic.setText("#" + s.toString() + "#");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 输入话题按钮
		tvInputTopic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				i.putExtra("topic", tvInputTopic.getText().toString());
				// The typed text already carries the '#' marks from onTextChanged, so the caller
				// gets the same format as a tapped list item.
				setResult(32, i);
				finish();
				GroupChooseTopicAct.this.overridePendingTransition(R.anim.none,
						R.anim.top_to_bottom);
			}
		});

		getTopics();
	}

	/**
	 * An empty key returns topicListAll itself, category rows included; any other key builds a new
	 * list of non-category topics whose name contains the key, case-sensitively, e.g. key ball
	 * over [Sports(category), football, Ballet] gives [football].
	 */
	private List<Topic> searchTopic(String searchKey) {
		List<Topic> topicList;
		if (searchKey.equals("")) {
			topicList = topicListAll;
		} else {
			topicList = new ArrayList<Topic>();
			for (Topic topic : topicListAll) {
				if (!topic.isCategory() && topic.getName().contains(searchKey)) {
					topicList.add(topic);
				}
			}
		}
		return topicList;
	}

	public class TopicAdapter extends BaseAdapter {
		private Context context;
		private List<Topic> topics;

		public TopicAdapter(Context context, List<Topic> topics) {

			this.context = context;
			this.topics = topics;
		}

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Object getItem(int position) {
			return topics.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {

			TextView name;
			// The row's TextView is kept as the view's tag so recycled rows skip the findViewById
			// lookup.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.topic_list_item, null);
				name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(name);
			} else {
				name = (TextView) convertView.getTag();
			}

			final Topic topic = topics.get(position);

			// Rows are recycled between categories and topics, so each branch sets padding,
			// background, size, enabled state and listener; dropping one would leave the other
			// kind's style or click action on the row.
			if (topic.isCategory()) {
				name.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
				name.setBackgroundResource(R.drawable.topic_category_bg);
				name.setTextSize(16);
				name.setEnabled(false);
				name.setText(topic.getName());
				// Clearing the listener stops a recycled topic row from returning a result when it
				// is reused as a category header.
				name.setOnClickListener(null);
			}else{
				name.setBackgroundResource(R.drawable.topic_item_selector);
				name.setPadding(DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10));
				name.setTextSize(18);
				name.setText("#" + topic.getName() + "#");
				name.setEnabled(true);
				name.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						Intent i = new Intent();
						i.putExtra("topic", "#" + topic.getName() + "#");
						setResult(32, i);
						finish();
						GroupChooseTopicAct.this.overridePendingTransition(R.anim.none,
								R.anim.top_to_bottom);
					}
				});
			}

			return convertView;
		}

	}

	private void getTopics() {

		topicTask = new BizDataAsyncTask<List<Topic>>() {
			@Override
			protected void onPreExecute() {

				super.onPreExecute();
				// Shown before the fetch starts and hidden in onPostExecute.
				waitingView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {

				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected List<Topic> doExecute() throws ZYException, BizFailure {

				// The topics come back in display order, with category entries acting as headers.
				List<Topic> topics = GroupBiz.retrieveGroupTopics(group.getId());
				return topics;
			}

			@Override
			protected void onExecuteSucceeded(List<Topic> result) {

				// The full list is kept for searchTopic; the shown list is filtered by any key
				// typed before loading finished.
				topicListAll = result;
				curTopicList = searchTopic(edtSearchTopicKey.getText().toString());
				adapter = new TopicAdapter(GroupChooseTopicAct.this, curTopicList);
				lvTopils.setAdapter(adapter);
			}

		};

		topicTask.execute();
	}

	/**
	 * Uses the same exit animation as the back button and the pick paths.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		GroupChooseTopicAct.this.overridePendingTransition(R.anim.none,
				R.anim.top_to_bottom);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// A fetch still running when the activity is destroyed is cancelled, so it is not left
		// working for a closed screen.
		if (topicTask != null) {
			topicTask.cancel(true);
		}
	}

}
