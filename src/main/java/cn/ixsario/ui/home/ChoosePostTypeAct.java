/*
 * Shows the job categories fetched from the server as one bordered list and returns the tapped
 * category to the caller. init registers getPostTypes as the pull-to-refresh handler, then calls
 * refresh on the scroll view. A successful fetch rebuilds the rows of llContainer through
 * setPostTypesView, and the task's onPostExecute ends the refresh state. Tapping a row puts its
 * PostType under "post_type" with result code 35 and closes the screen.
 */
package cn.ixsario.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.widget.scrollview.PullScrollView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.R;
import cn.ixsario.api.biz.RecruitmentBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.PostType;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.List;

/**
 * 选择职位类别页面
 * 
 */
public class ChoosePostTypeAct extends BaseReceiverAct {
	private PullScrollView scrollView;
	private LinearLayout llContainer;
	private BizDataAsyncTask<List<PostType>> postTypeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_post_type);

		init();
	}

	private void init() {
		scrollView = (PullScrollView) findViewById(R.id.scroll_view);
		// Only pull-to-refresh is used; loadMore is left empty.
		scrollView.setPullLoadMoreEnable(false);
		initContainerView();
		scrollView.addBodyView(llContainer);
		scrollView.setOnPullListener(new PullScrollView.OnPullListener() {
			@Override
			public void refresh() {
				getPostTypes();
			}

			@Override
			public void loadMore() {
			}
		});
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		scrollView.refresh();
	}

	private void getPostTypes() {
		postTypeTask = new BizDataAsyncTask<List<PostType>>() {
			@Override
			protected List<PostType> doExecute() throws ZYException,
					BizFailure {
				return RecruitmentBiz.retrieveJobCategories();
			}

			@Override
			protected void onExecuteSucceeded(List<PostType> result) {
				setPostTypesView(result);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Returns the scroll view to its normal state once the task finishes.
				scrollView.setStatusToNormal();
			}
		};
		postTypeTask.execute();
	}

	private void initContainerView() {
		llContainer = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		int veriticalMargin = DensityUtil.dip2px(this, 10);
		int horizontalMargin = DensityUtil.dip2px(this, 20);
		int paddingSize = DensityUtil.dip2px(this, 1);
		lp.setMargins(horizontalMargin, veriticalMargin, horizontalMargin,
				veriticalMargin);
		llContainer.setPadding(paddingSize, paddingSize, paddingSize,
				paddingSize);
		llContainer.setLayoutParams(lp);
		llContainer.setOrientation(LinearLayout.VERTICAL);
		llContainer.setBackgroundResource(R.drawable.form_bg);
		// Kept invisible until a fetch returns at least one type.
		llContainer.setVisibility(View.INVISIBLE);
	}

	private void setPostTypesView(List<PostType> types) {
		// An empty result hides the container but keeps any rows already in it.
		if (types.size() == 0) {
			llContainer.setVisibility(View.INVISIBLE);
		} else {
			llContainer.setVisibility(View.VISIBLE);
			llContainer.removeAllViews();
			View.OnClickListener lis = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PostType type = (PostType) v.getTag();
					Intent i = new Intent();
					i.putExtra("post_type", type);
					setResult(35, i);
					finishWithAnim();
				}
			};
			// Divider lines are 1dp tall and fill the width.
			LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					DensityUtil.dip2px(this, 1));
			for (int i = 0; i < types.size(); i++) {
				PostType type = types.get(i);
				TextView tvTypeViewItem = (TextView) View.inflate(this,
						R.layout.post_type_item, null);
				tvTypeViewItem.setText(type.getName());
				tvTypeViewItem.setTag(type);
				tvTypeViewItem.setOnClickListener(lis);
				// Background depends on position: a lone row gets the single-item background;
				// otherwise the first row gets the top one, the last the bottom one and the rest
				// the common one. With 3 types: top, common, bottom.
				if (types.size() == 1) {
					tvTypeViewItem
							.setBackgroundResource(R.drawable.form_only_one_item_bg_selector);
				} else if (i == 0) {
					tvTypeViewItem
							.setBackgroundResource(R.drawable.form_top_item_bg_selector);
				} else if (i == types.size() - 1) {
					tvTypeViewItem
							.setBackgroundResource(R.drawable.form_bottom_item_bg_selector);
				} else {
					tvTypeViewItem
							.setBackgroundResource(R.drawable.form_common_item_bg_selector);
				}
				llContainer.addView(tvTypeViewItem);
				// Dividers go only between rows, so n types give n - 1 lines.
				if (i != types.size() - 1) {
					llContainer.addView(
							View.inflate(this, R.layout.form_line, null),
							lineLp);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Asks any fetch still running to cancel, allowing interruption.
		if (postTypeTask != null) {
			postTypeTask.cancel(true);
		}
	}
}
