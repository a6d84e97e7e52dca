package cn.ixsario.ui.listview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.api.biz.task.BizDataAsyncTask;

import java.util.List;

/**
 * Paged list with pull-down refresh and load-more. Rows live in the ZYAdapter's model list;
 * subclasses fetch the first page (doRefreshNew) and the next one (doRefreshFooter).
 */
public abstract class BaseListView extends XListView {

	public static final int REFRESH_NEW = 1;
	public static final int REFRESH_FOOTER = 3;
	/**
	 * A full page keeps load-more enabled.
	 */
	public static final int PAGE_COUNT = 20;

	protected BaseAdapter adapter;
	protected List<BaseModel> listData;

	protected Activity activity;
	protected BizDataAsyncTask<List<BaseModel>> refreshTask;

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be an Activity, otherwise the cast throws.
		activity = (Activity) context;
		init();
	}

	private void init() {
		setScrollbarFadingEnabled(true);
		setCacheColorHint(0);
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);

		this.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				refresh(REFRESH_NEW);
			}

			@Override
			public void onLoadMore() {
				refresh(REFRESH_FOOTER);
			}

		});
		setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (mAutoLoadMoreEnable) {
					loadMore();
				}
			}

		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		// The adapter must be both a BaseAdapter and a ZYAdapter. Refresh results go into its list.
		this.adapter = (BaseAdapter) adapter;
		listData = ((ZYAdapter) adapter).getBaseModelList();

		if (isSupplyLoadMoreEnable()) {
			mAutoLoadMoreEnable = listData.size() >= PAGE_COUNT;
			mFooterView.setVisibility(mAutoLoadMoreEnable ? View.VISIBLE : View.GONE);
		}
		// An empty list starts a refresh at once.
		if (listData.size() == 0) {
			refreshNew();
		}
	}

	/**
	 * Stops the header or the footer once a load ends.
	 */
	protected void onPostRefresh(int operateType) {
		switch (operateType) {
		case REFRESH_NEW:
			stopRefresh();
			break;
		case REFRESH_FOOTER:
			stopLoadMore();
			break;
		}
	}

	protected void refresh(final int operateType) {
		refreshTask = new BizDataAsyncTask<List<BaseModel>>() {

			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				switch (operateType) {
				case REFRESH_NEW:
					return doRefreshNew();
				case REFRESH_FOOTER:
					return doRefreshFooter();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The header or footer stops in both the success and the failure case.
				onPostRefresh(operateType);
				if (!result) {
					onRefreshFailed(operateType);
				}
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				onRefreshSucceed(result, operateType);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// A refresh started after this one was cancelled keeps its header or footer.
				if (refreshTask == this) {
					onPostRefresh(operateType);
				}
			}
		};
		refreshTask.execute();
	}

	/**
	 * Whether no refresh or load-more is in progress; a cancelled one no longer counts.
	 */
	private boolean isIdle() {
		if (refreshTask != null && refreshTask.isCancelled()) {
			stopRefresh();
			stopLoadMore();
		}
		return !mPullRefreshing && !mPullLoading;
	}

	/**
	 * Reloads the first page, showing the header.
	 */
	public void refreshNew() {
		// Calls are ignored while a refresh or load-more is in progress.
		if (isIdle()) {
			setSelection(0);
			mPullRefreshing = true;
			mHeaderView.setVisiableHeight(getContext().getResources()
					.getDimensionPixelSize(R.dimen.xlistview_header_height));
			mHeaderView.setState(STATE_LOADING);
			refresh(REFRESH_NEW);
		}
	}

	/**
	 * Loads the next page, showing the footer's progress.
	 */
	public void loadMore() {
		if (isIdle()) {
			mPullLoading = true;
			mFooterView.setState(STATE_LOADING);
			refresh(REFRESH_FOOTER);
		}
	}

	/**
	 * Called after a first-page load: says so when there is nothing to show.
	 */
	protected void promptNoData() {
		if (listData.size() == 0) {
			App.Logger.t(activity, R.string.msg_no_data);
		}
	}

	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		updateListDataOnRefreshSucceed(baseModels, operateType);
		adapter.notifyDataSetChanged();
		if (operateType == REFRESH_NEW) {
			promptNoData();
		}
	}

	/**
	 * A new refresh replaces the rows and a footer load appends to them. A null result (lists
	 * without paging) adds nothing.
	 */
	private void updateListDataOnRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		if (isSupplyLoadMoreEnable()) {
			mAutoLoadMoreEnable = baseModels != null && baseModels.size() >= PAGE_COUNT;
			mFooterView.setVisibility(mAutoLoadMoreEnable ? View.VISIBLE : View.GONE);
		}
		if (operateType == REFRESH_NEW) {
			listData.clear();
		}
		if (baseModels != null) {
			listData.addAll(baseModels);
		}
	}

	/**
	 * Called when a load fails; subclasses may react.
	 */
	protected void onRefreshFailed(int operateType) {

	}

	protected abstract List<BaseModel> doRefreshNew() throws BizFailure, ZYException;

	protected abstract List<BaseModel> doRefreshFooter() throws BizFailure, ZYException;
}
