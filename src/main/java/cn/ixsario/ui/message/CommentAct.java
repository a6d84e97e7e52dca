/*
 * A comment screen with two tabs, one for WeiboCommentListView and one for AppCommentListView,
 * each with a badge for its new count. init binds the views, draws the badges from the shared
 * NewMessageCount and opens the first tab. switchTab creates a tab's list and adapter the first
 * time that tab is shown; after that it only swaps selection and visibility. When the
 * count-changed broadcast arrives, onFeedback redraws the badges, so counts the list views update
 * after a refresh show at once.
 */
package cn.ixsario.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.NewMessageCount;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class CommentAct extends BaseReceiverAct implements View.OnClickListener {

	private LinearLayout llTabWeibo;
	private LinearLayout llTabApp;

	private WeiboCommentListView lvWbComment;
	private List<BaseModel> wbCommentList;
	private WeiboCommentAdapter wbCommentAdapter;

	private AppCommentListView lvAppComment;
	private List<BaseModel> appCommentList;
	private AppCommentAdapter appCommentAdapter;

	private TextView tvWeiboCommentCount, tvAppCommentCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_act);
		init();
	}

	/**
	 * Only the count-changed action redraws the badges; any other action is ignored.
	 */
	@Override
	protected void onFeedback(Intent intent) {
		if (intent.getAction().equals(
				"ixsario.action.new.message.count.changed")) {
			setCommentCountView();
		}
	}

	private void init() {
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		llTabWeibo = (LinearLayout) findViewById(R.id.ll_tab_weibo_comment);
		llTabApp = (LinearLayout) findViewById(R.id.ll_tab_app_comment);
		lvWbComment = (WeiboCommentListView) findViewById(R.id.lv_wb_comment);
		lvAppComment = (AppCommentListView) findViewById(R.id.lv_app_comment);
		tvWeiboCommentCount = (TextView) findViewById(R.id.tv_weibo_comment_count);
		tvAppCommentCount = (TextView) findViewById(R.id.tv_app_comment_count);

		llTabWeibo.setOnClickListener(this);
		llTabApp.setOnClickListener(this);

		// This call must follow the lookups above, because it writes to both count views.
		setCommentCountView();
		
		// The screen opens on the first tab, which also creates that tab's adapter.
		switchTab(R.id.ll_tab_weibo_comment);
	}

	/**
	 * Reads both counts from the singleton's NewMessageCount. A count above zero shows its badge
	 * with text from genNewMsgCountString, and a count of zero or less hides the badge.
	 */
	private void setCommentCountView() {
		NewMessageCount newMsgCount = MessageCountPollThread.getInstance()
				.getNewMessageCount();
		if (newMsgCount.getWeiboCommentCount() > 0) {
			tvWeiboCommentCount.setVisibility(View.VISIBLE);
			tvWeiboCommentCount.setText(StringUtil
					.genNewMsgCountString(newMsgCount.getWeiboCommentCount()));
		} else {
			tvWeiboCommentCount.setVisibility(View.GONE);
		}

		if (newMsgCount.getAppCommentCount() > 0) {
			tvAppCommentCount.setVisibility(View.VISIBLE);
			tvAppCommentCount.setText(StringUtil
					.genNewMsgCountString(newMsgCount.getAppCommentCount()));
		} else {
			tvAppCommentCount.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.ll_tab_weibo_comment:
		case R.id.ll_tab_app_comment:
			switchTab(v.getId());
			break;
		}
	}

	/**
	 * The null check means each tab's list and adapter are created only once, so switching back
	 * keeps the loaded rows. The other tab's list stays null until that tab is first opened.
	 */
	private void switchTab(int tabID) {
		switch (tabID) {
		case R.id.ll_tab_weibo_comment:
			if (wbCommentList == null) {
				wbCommentList = new ArrayList<BaseModel>();
				wbCommentAdapter = new WeiboCommentAdapter(wbCommentList, this);
				lvWbComment.setAdapter(wbCommentAdapter);
			}

			llTabWeibo.setSelected(true);
			llTabApp.setSelected(false);
			lvWbComment.setVisibility(View.VISIBLE);
			lvAppComment.setVisibility(View.GONE);
			break;
		case R.id.ll_tab_app_comment:
			if (appCommentList == null) {
				appCommentList = new ArrayList<BaseModel>();
				appCommentAdapter = new AppCommentAdapter(appCommentList, this);
				lvAppComment.setAdapter(appCommentAdapter);
			}

			llTabWeibo.setSelected(false);
			llTabApp.setSelected(true);
			lvWbComment.setVisibility(View.GONE);
			lvAppComment.setVisibility(View.VISIBLE);
			break;
		}
	}
}
