/*
 * A pull-to-refresh style list base that loads pages of BaseModel items in the background and
 * shows a loading image in a header or footer while it does. A subclass supplies doRefreshNew for
 * the first page and doRefreshFooter for the next one; refresh runs the matching one in a
 * BizDataAsyncTask and hands the result to onRefreshSuccess on completion. listData, taken from
 * the adapter in setAdapter, is the shared list that onRefreshSuccess edits before notifying the
 * adapter. setAdapter must be called before any refresh, since refresh and onRefreshSuccess use
 * listData and adapter.
 */
package cn.ixsario.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.ui.listview.RotatableImageView;

import java.util.List;

public abstract class XXListView extends ListView {

	public static enum State {
		REFRESHING, IDLE;
	}

	/**
	 * Operation codes passed from refresh through the task to onRefreshSuccess; they only need to
	 * differ from each other.
	 */
	public static final int REFRESH_NEW = 9292;
	public static final int REFRESH_FOOTER = 9393;

	/**
	 * Page size; a result shorter than this is taken as the last page.
	 */
	protected static final int PAGE_COUONT = 20;

	protected Context context;

	private RelativeLayout footerView;

	private RotatableImageView footerViewLoadingImage;
	protected TextView footerViewHintText;

	private RelativeLayout headerView;
	private RotatableImageView headerViewLoadingImage;
	/**
	 * Set by refresh and cleared in the task's onPostExecute, so at most one load is in flight.
	 */
	protected boolean isRefreshing;
	/**
	 * Turned on only when a load returns a full page; refreshFooter does nothing while it is
	 * false.
	 */
	protected boolean refreshFooterEnabled = false;

	public XXListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		setDivider(context.getResources().getDrawable(
				R.drawable.xx_list_view_common_divider));
		setSelector(R.drawable.topic_item_selector);
		setCacheColorHint(0);
		setVerticalScrollBarEnabled(false);
		setScrollingCacheEnabled(false);
		setFooterDividersEnabled(false);
		setHeaderDividersEnabled(false);
		setFocusable(false);

		// init must run before the header and footer are added, since it creates them.
		init();

		addHeaderView(headerView);
		addFooterView(footerView);
	}

	private void init() {
		// footer
		footerView = (RelativeLayout) View.inflate(context,
				R.layout.xx_listview_footer_view, null);
		footerViewLoadingImage = (RotatableImageView) footerView
				.findViewById(R.id.iv_footer_loading_image);
		footerViewHintText = (TextView) footerView
				.findViewById(R.id.tv_footer_hint_text);
		// header
		headerView = (RelativeLayout) View.inflate(context,
				R.layout.xx_listview_header, null);
		headerViewLoadingImage = (RotatableImageView) headerView
				.findViewById(R.id.iv_header_loading_image);
	}

	public void hiddenFooter() {
		if (footerView != null) {
			footerView.setVisibility(View.GONE);
		}
	}

	protected BaseAdapter adapter;
	protected List<BaseModel> listData;

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		// The adapter must be both a BaseAdapter and a ZYAdapter, or these casts throw
		// ClassCastException.
		this.adapter = (BaseAdapter) adapter;

		listData = ((ZYAdapter) adapter).getBaseModelList();

		// A full preset page shows the load-more hint, but refreshFooterEnabled stays false until
		// a load returns a full page.
		if (listData.size() == PAGE_COUONT) {
			footerViewHintText.setVisibility(View.VISIBLE);
		}
		
		// load the first page when the list starts out empty
		if (listData.size()==0) {
			refreshNew();
		}
		
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height limit is replaced by AT_MOST a very large size, so the list measures to the
		// height of all its rows instead of the height it was offered.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public void setEmptyView(View emptyView) {
		// The empty view is added to this list's parent, so this must be called after the list is
		// in a ViewGroup; otherwise it throws, and a non-ViewGroup parent fails the cast.
		View parent = (View) getParent();
		if (parent == null) {
			throw new RuntimeException(
					"a listView can setEmptyView,must be in one ViewGroup!!!");
		}
		ViewGroup vParent = (ViewGroup) parent;
		vParent.addView(emptyView);

		super.setEmptyView(emptyView);
	}

	/**
	 * Default has no empty view; a subclass returns one to have onRefreshSuccess attach it.
	 */
	protected View genEmptyView() {
		return null;
	}

	protected abstract List<BaseModel> doRefreshNew() throws BizFailure,
			ZYException;

	protected abstract List<BaseModel> doRefreshFooter() throws BizFailure,
			ZYException;

	private BizDataAsyncTask<List<BaseModel>> loadTask;

	protected void refresh(final int operateType) {
		// Only one load runs at a time, and calls made while one is running are dropped. The flag
		// is set here before the task starts and cleared in onPostExecute.
		if (isRefreshing) {
			return;
		}
		isRefreshing = true;

		if (operateType == REFRESH_NEW) {
			updateHeaderViewByState(State.REFRESHING);
			// With an empty view set, the list hides itself while empty; making it visible keeps
			// the header's loading image on screen during the first load.
			if (getEmptyView() != null) {
				if (listData.size() == 0) {
					setVisibility(View.VISIBLE);
				}
			}
		} else if (operateType == REFRESH_FOOTER) {
			updateFooterViewByState(State.REFRESHING);
		}

		loadTask = new BizDataAsyncTask<List<BaseModel>>() {

			@Override
			protected List<BaseModel> doExecute() throws ZYException,
					BizFailure {
				if (operateType == REFRESH_NEW) {
					return doRefreshNew();
				}

				if (operateType == REFRESH_FOOTER) {
					return doRefreshFooter();
				}

				// Any other code yields a null result.
				return null;
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				onRefreshSuccess(operateType, result);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Clears the busy flag and stops the header or footer animation that refresh
				// started for the same operateType.
				isRefreshing = false;

				if (operateType == REFRESH_NEW) {
					updateHeaderViewByState(State.IDLE);
				} else if (operateType == REFRESH_FOOTER) {
					updateFooterViewByState(State.IDLE);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				// Failures are passed on only if a listener has been set.
				if (refreshFailueListener != null) {
					refreshFailueListener.onRefreshFailue(failure);
				}
			}

		};
		loadTask.execute();
	}

	private onRefreshFailueListener refreshFailueListener;

	public onRefreshFailueListener getRefreshFailueListener() {
		return refreshFailueListener;
	}

	public void setRefreshFailueListener(
			onRefreshFailueListener refreshFailueListener) {
		this.refreshFailueListener = refreshFailueListener;
	}

	public interface onRefreshFailueListener {

		public void onRefreshFailue(BizFailure failue);
	}

	/**
	 * Replaces the list on REFRESH_NEW and appends on REFRESH_FOOTER, then decides from the page
	 * size whether more can be loaded.
	 */
	protected void onRefreshSuccess(int operateType, List<BaseModel> result) {
		// attach the empty view once, if none has been set yet
		if (getEmptyView() == null) {
			View emptyView = genEmptyView();
			if (emptyView != null) {
				setEmptyView(emptyView);
			}
		}
		switch (operateType) {
		case REFRESH_NEW:
			listData.clear();
			listData.addAll(result);
			break;
		case REFRESH_FOOTER:
			listData.addAll(result);
			break;
		default:
			break;
		}

		// With PAGE_COUONT 20, a page of 20 enables the footer load and shows its hint; a page of
		// 7 disables it and hides the hint.
		if (result.size() < PAGE_COUONT) {
			refreshFooterEnabled = false;
			footerViewHintText.setVisibility(View.GONE);
		} else {
			refreshFooterEnabled = true;
			footerViewHintText.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}

	public void updateFooterViewByState(final State state) {
		footerViewLoadingImage.show();
		// The hint is hidden first and shown again only on IDLE, so it never shows beside the
		// spinning image.
		footerViewHintText.setVisibility(View.GONE);
		if (state == State.REFRESHING) {
			// The start animation is posted to run on a later UI-thread pass, after the image has
			// been shown, instead of at once.
			footerViewLoadingImage.post(new Runnable() {
				@Override
				public void run() {
					footerViewLoadingImage.showStartAnim();
				}
			});
		} else if (state == State.IDLE) {
			footerViewLoadingImage.hideFinishAnim();
			footerViewHintText.setVisibility(View.VISIBLE);
		}
	}

	public void updateHeaderViewByState(State state) {
		if (state == State.REFRESHING) {
			headerViewLoadingImage.showStartAnim();
		} else if (state == State.IDLE) {
			headerViewLoadingImage.hideFinishAnim();
		}
	}

	public void refreshNew() {
		refresh(REFRESH_NEW);
	}

	public void refreshFooter() {
		// Dropped while the last page was short or before any full page arrived.
		if (refreshFooterEnabled) {
			refresh(REFRESH_FOOTER);
		}
	}
}
