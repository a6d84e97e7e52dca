/*
 * Lets the user pick a topic from a list fetched through WeiboBiz, or take the text they typed,
 * and returns it wrapped as "#name#" in the extra "topic" with result code 32. onCreate wires the
 * search box and starts the load. Each keystroke and the finished load both pass the current key
 * through searchTopic and put the result in a new TopicAdapter. topicListAll holds the full loaded
 * list and curTopicList the filtered view. The load task is cancelled in onDestroy.
 */
package cn.ixsario.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 *      创建话题
 * 
 */
public class ChooseTopicAct extends Activity {
	
	private EditText edtSearchTopicKey;
	private TextView tvInputTopic;
	private ListView lvTopils;
	private TopicAdapter adapter;
	
	private List<Topic> curTopicList;
	/**
	 * Stays null until the load succeeds, which is why searchTopic and the adapter both allow for
	 * null.
	 */
	private List<Topic> topicListAll;
	private WaitingView waitingView;
	private BizDataAsyncTask<List<Topic>> topicTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_topic);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		
		edtSearchTopicKey = (EditText) findViewById(R.id.edt_search_topic_key);
		tvInputTopic = (TextView) findViewById(R.id.tv_input_topic);
		lvTopils = (ListView) findViewById(R.id.lv_topics);
		
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
			}
		});
		
		edtSearchTopicKey.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A fresh adapter is built on every change, not a filter on the old one.
				curTopicList = searchTopic(s.toString());
				adapter = new TopicAdapter(ChooseTopicAct.this, curTopicList);
				lvTopils.setAdapter(adapter);
				// The typed-text row appears only for a non-empty key; for "tea" it reads "#tea#",
				// and tapping it returns that text unchanged.
				if (s.toString().equals("")) {
					tvInputTopic.setVisibility(View.GONE);
				} else {
					tvInputTopic.setVisibility(View.VISIBLE);
					tvInputTopic.setText("#" + s.toString() + "#");
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {}
		});
		
		tvInputTopic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("topic", tvInputTopic.getText().toString());
				setResult(32, i);
				finish();
				overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
			}
		});
		
		getTopics();
	}
	
	/**
	 * An empty key returns topicListAll itself, category headers included, and may be null. Any
	 * other key returns a new list of non-category topics whose names contain the key as a
	 * case-sensitive substring; for example, "ab" matches "cab" but not "AB".
	 */
	private List<Topic> searchTopic(String searchKey) {
		List<Topic> topicList = null;
		if (searchKey.equals("")) {
			topicList = topicListAll;
		} else {
			topicList = new ArrayList<Topic>();
			// topics may not be loaded yet
			if (topicListAll != null) {
				for (Topic topic : topicListAll) {
					if (!topic.isCategory() && topic.getName().contains(searchKey)) {
						topicList.add(topic);
					}
				}
			}
		}
		
		return topicList;
	}
	
	private void getTopics() {
		topicTask = new BizDataAsyncTask<List<Topic>>() {
			
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			};
			
			// The waiting view is hidden whatever the result, so a failed load does not leave it
			// showing.
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			};
			
			@Override
			protected List<Topic> doExecute() throws ZYException, BizFailure {
				return WeiboBiz.retrieveTopics();
			}
			
			@Override
			protected void onExecuteSucceeded(List<Topic> result) {
				// The loaded list is filtered by whatever key the user typed before loading
				// finished.
				topicListAll = result;
				// Filtering with the current box text keeps the list consistent with a key typed
				// while loading.
				curTopicList = searchTopic(edtSearchTopicKey.getText().toString());
				
				adapter = new TopicAdapter(ChooseTopicAct.this, curTopicList);
				lvTopils.setAdapter(adapter);
			}
		};
		topicTask.execute();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A task started in onCreate is cancelled here when the activity is destroyed.
		if (topicTask != null) {
			topicTask.cancel(true);
		}
	}
	
	protected void onResume() {
		super.onResume();
		
		// Opens the keyboard on the search box each time the screen resumes.
		SoftInputUtil.showSoftKeyboard(edtSearchTopicKey);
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
			// Counting a null list as empty lets the adapter be set before any topics have loaded.
			return topics == null ? 0 : topics.size();
		}

		@Override
		public Object getItem(int position) {
			// Callers must stay within getCount, so this is never reached with a null list.
			return topics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView name = null;
			// The recycled row's tag holds its name TextView, so later calls skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.topic_list_item,
						null);
				name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(name);
			} else {
				name = (TextView) convertView.getTag();
			}
			
			final Topic topic = topics.get(position);
			// Both branches reset padding, background, size, enabled state and listener, because a
			// recycled view may come from a row of the other kind. Category headers use 5dp left
			// padding and a null listener. Topics use 15dp left and 10dp top and bottom padding.
			if (topic.isCategory()) {
				name.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
				name.setBackgroundResource(R.drawable.topic_category_bg);
				name.setTextSize(16);
				name.setEnabled(false);
				name.setText(topic.getName());
				name.setOnClickListener(null);
			} else {
				name.setBackgroundResource(R.drawable.topic_item_selector);
				name.setPadding(DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10));
				name.setTextSize(18);
				name.setText("#" + topic.getName() + "#");
				name.setEnabled(true);
				name.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						// Uses the same "#name#" form as the typed-text row, so callers get one
						// format either way.
						i.putExtra("topic", "#" + topic.getName() + "#");
						setResult(32, i);
						finish();
						overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
					}
				});
			}
			return convertView;
		}
	}

	
}
