/*
 * Screen that lists care remark topics loaded from CareBiz.GetCareRemark and returns the one the
 * user picks to its caller. Tapping a listed topic finishes with result code 48 and the extra
 * "commentcategory". Tapping the input text finishes with result code 32 and the extra "topic"
 * holding that text. Every way out plays the none/top_to_bottom transition. The load runs in a
 * BizDataAsyncTask with the waiting view shown, and onDestroy cancels it.
 */
package cn.ixsario.ui.care;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.R;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;

import java.util.List;

/**
 * 
 * 选择留言话题界面
 *
 */
public class ChooseCommentCategoryAct extends Activity{
	private ListView lvTopils;
	private TextView tvInputTopic; 
	private RemarkAdapter adapter;
	private WaitingView waitingView;
	
	/**
	 * Both topic fields point to the same list; curTopicList is the one given to the adapter.
	 */
	private List<String> topicListAll;
	private List<String> curTopicList;
	private BizDataAsyncTask<List<String>> remarkTask; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_commentcategory);
		
		// The waiting view is found by WaitingView.WAITING_VIEW_ID, not by an id from this layout.
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		
		tvInputTopic = (TextView) findViewById(R.id.tv_input_topic);
		lvTopils = (ListView) findViewById(R.id.lv_topics);
		
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ChooseCommentCategoryAct.this.finish();
				ChooseCommentCategoryAct.this.overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
			}
			
		});
		
		tvInputTopic.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("topic", tvInputTopic.getText().toString());
				// Code 32 tells the caller the typed text came back under "topic", not a listed
				// category.
				ChooseCommentCategoryAct.this.setResult(32, i);
				ChooseCommentCategoryAct.this.finish();
				ChooseCommentCategoryAct.this.overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
			}
			
		});
		
		// Started after all views are wired, so onExecuteSucceeded always finds lvTopils set.
		getTopics();
	}
	
	private void getTopics(){
		remarkTask = new BizDataAsyncTask<List<String>>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}
			
			@Override
			protected List<String> doExecute() throws ZYException, BizFailure {
				return CareBiz.GetCareRemark();
			}
			
			@Override
			protected void onExecuteSucceeded(List<String> result) {
				topicListAll = result;
				curTopicList = topicListAll;
				adapter = new RemarkAdapter(ChooseCommentCategoryAct.this, curTopicList);
				lvTopils.setAdapter(adapter);
			}
		};
		remarkTask.execute();
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt a load still running when the activity is destroyed.
		if(remarkTask != null){
			remarkTask.cancel(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Holds the caller's list by reference.
	 */
	public class RemarkAdapter extends BaseAdapter{
		private Context context;

		private List<String> remarks;
		
		public RemarkAdapter(Context context, List<String> remarks){
			this.context = context;
			this.remarks = remarks;
		}

		@Override
		public int getCount() {
			return remarks.size();
		}

		@Override
		public Object getItem(int position) {
			return remarks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,	ViewGroup parent) {
			TextView name;
			if(convertView == null){
				convertView = View.inflate(context, R.layout.topic_list_item, null);
				name = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(name);
			}else{
				name = (TextView) convertView.getTag();
			}
			
			final String remark = remarks.get(position);
			
			// Background, padding (15 dp left, 10 dp top and bottom) and an 18 sp text size are
			// set again on every bind.
			name.setBackgroundResource(R.drawable.topic_item_selector);
			name.setPadding(DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 10), 0, DensityUtil.dip2px(context, 10));
			name.setTextSize(18);
			
			name.setText(remark);
			name.setEnabled(true);
			
			// A new listener is made on each bind and captures this row's remark, so a recycled
			// row returns its current topic.
			name.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("commentcategory", remark);
					// Code 48 tells the caller the chosen topic is under "commentcategory".
					ChooseCommentCategoryAct.this.setResult(48, i);
					ChooseCommentCategoryAct.this.finish();
					ChooseCommentCategoryAct.this.overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
				}
				
			});
			
			return convertView;
		}
		
	}
}
