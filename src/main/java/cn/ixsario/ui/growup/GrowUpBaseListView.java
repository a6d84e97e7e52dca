/*
 * Abstract XListView base that loads teacher and parent care records for pull-down refresh and
 * load-more. refresh runs a BizDataAsyncTask that calls the doRefreshNew or doRefreshFooter hook
 * and keeps the returned CareInitInfo in careInfo. On success updateListDataOnRefreshSucceedNew
 * flattens its ctime runs and prepends or appends them to listT and listP, the adapter's own lists
 * taken in setAdapter, then the adapter is notified. refreshNew and loadMore start nothing while
 * mPullRefreshing or mPullLoading is set, and the footer shows or hides against a page size of 20.
 */
package cn.ixsario.ui.growup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.Care;
import cn.ixsario.model.CareInitInfo;
import cn.ixsario.ui.fragment.BaseFragment;
import cn.ixsario.ui.listview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装ListView的headFooter处理（上下拉刷新）
 */
@SuppressLint("HandlerLeak")
public abstract class GrowUpBaseListView extends XListView {

	/**
	 * The two refresh codes select both the hook that runs and the stop call in onPostRefresh;
	 * PAGE_COUNT is the list size that keeps the load-more footer visible.
	 */
	public static final int REFRESH_NEW = 1;
	public static final int REFRESH_FOOTER = 3;
	public static final int PAGE_COUNT = 20;

	protected CareInitInfo careInfo;//跟新后的返回的信息对象

	protected BaseAdapter adapter;

	/**
	 * These hold the adapter's own lists, so adding to them changes what the adapter shows once it
	 * is notified.
	 */
	protected List<BaseModel> listT;
	protected List<BaseModel> listP;

	protected Activity activity;
	protected BaseFragment fragment;
	protected BizDataAsyncTask<List<BaseModel>> refreshTask;

	public GrowUpBaseListView(Context context) {
		super(context);
		// The context must be an Activity, or the cast throws during construction.
		activity = (Activity) context;
		init();
	}

	public GrowUpBaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
				// Auto load only runs once updateListDataOnRefreshSucceedNew has set
				// mAutoLoadMoreEnable after a full page.
				if (mFooterView != null && mAutoLoadMoreEnable) {
					loadMore();
				}
			}

		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {

		super.setAdapter(adapter);

		
		// The adapter must be both a BaseAdapter and a GrowUPAdapterBase, or these casts throw.
		this.adapter = (BaseAdapter) adapter;

		listT = ((GrowUPAdapterBase)adapter).getBaseModelList();
		listP = ((GrowUPAdapterBase)adapter).getBaseModelList1();

		if (isSupplyLoadMoreEnable()) {
		// The footer shows only when both lists hold exactly 20 items: 20 and 20 shows it, while
		// 20 and 19 hides it.
		if(listT.size()>0 &&listP.size() > 0 && listT.size() == listP.size() && listP.size() == PAGE_COUNT && listT.size() == PAGE_COUNT){
			mFooterView.setVisibility(View.VISIBLE);
		} else {
				mFooterView.setVisibility(View.GONE);
			}
		}
		// An empty teacher or parent list starts a refresh at once.
		if (listT.size() == 0 || listP.size() == 0) {
			refreshNew();
		}

	}

	/***
	 * 刷新完毕后的处理
	 * 
	 * @param operateType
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
		// The footer is hidden while a new refresh runs and shown during load-more.
		if (isSupplyLoadMoreEnable() && operateType == REFRESH_NEW) {
			mFooterView.setVisibility(View.GONE);
		} else if (isSupplyLoadMoreEnable() && operateType == REFRESH_FOOTER) {
			mFooterView.setVisibility(View.VISIBLE);
		}
		refreshTask = new BizDataAsyncTask<List<BaseModel>>() {

			@Override
			protected List<BaseModel> doExecute() throws ZYException,
					BizFailure {
				// Both known types give an empty result list, because the records travel through
				// the careInfo field instead.
				List<BaseModel> result = null;
				switch (operateType) {
				case REFRESH_NEW:
					careInfo = doRefreshNew();
					result = new ArrayList<BaseModel>();
					break;
				case REFRESH_FOOTER:
					careInfo = doRefreshFooter();
					result = new ArrayList<BaseModel>();
					break;
				}

				return result;
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The header or footer animation is stopped before any failure handling, and
				// onCancelled stops it as well.
				onPostRefresh(operateType);
				if (!result) {
					onRefreshFailed(operateType);
				}
			};

			protected void onExecuteSucceeded(List<BaseModel> result) {
				onRefreshSucceed(result, operateType,careInfo);
			};

			protected void onCancelled() {
				super.onCancelled();
				onPostRefresh(operateType);
			};
		};
		refreshTask.execute();
	}

	/*
	 * 刷新列表最新内容
	 */
	public void refreshNew() {
		// Scrolls to the top and opens the header at its full height in state 2 before the fetch,
		// matching what a manual pull shows.
		if (!mPullRefreshing && !mPullLoading) {
			setSelection(0);
			mPullRefreshing = true;
			mHeaderView
					.setVisiableHeight(getContext().getResources()
							.getDimensionPixelSize(R.dimen.xlistview_header_height));
			mHeaderView.setState(2);// 刷新中
			refresh(REFRESH_NEW);
		}
	}

	/***
	 * 加载更多数据
	 */
	public void loadMore() {
		if (!mPullRefreshing && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setState(2);// 加载中
			refresh(REFRESH_FOOTER);
		}
	}

	/***
	 * 没有下拉刷新数据时提示
	 */
	protected void promptNoData() {

		if (listT.size() == 0) {
			App.Logger.t(activity,
					R.string.msg_no_data);
		}
	}

	protected void onRefreshSucceed(List<BaseModel> baseModels,
			int operateType,CareInitInfo CareInitInfoModel) {
		updateListDataOnRefreshSucceedNew(baseModels, operateType);
		adapter.notifyDataSetChanged();
	}

	protected void updateNewMsgCountOnRefreshSucceed(int operateType,
			List<BaseModel> baseModels) {

	}

	/**
	 * The default hooks return null, which sends updateListDataOnRefreshSucceedNew to its failure
	 * toast, so subclasses must override them.
	 */
	protected CareInitInfo doRefreshNew() throws BizFailure, ZYException {
		return null;
	}

	protected CareInitInfo doRefreshFooter() throws BizFailure, ZYException {
		return null;
	}

	/**
	 * 刷新成功后将获取到的老师和家长数据加入列表
	 * 
	 * @param baseModels
	 * @param operateType
	 */
	protected void updateListDataOnRefreshSucceedNew(List<BaseModel> baseModels,
			int operateType) {

		// Joins all non-null runs in order, one per ctime group: runs [[A,A],[B]] give [A,A,B].
		List<BaseModel> tempT = new ArrayList<BaseModel>();
		List<BaseModel> tempP = new ArrayList<BaseModel>();
		if(careInfo != null){
			ArrayList<List<BaseModel>> teacher = getTeacherData();
			for(int i =0 ; i<teacher.size();i++){
				List<BaseModel> item  =teacher.get(i);
				if(item!=null){
					tempT.addAll(item);
				}
			}
			
			ArrayList<List<BaseModel>> parents = getParentsData();
			
			for(int i =0 ; i<parents.size();i++){
				List<BaseModel> item  =parents.get(i);
				if(item!=null){
					tempP.addAll(item);
				}
			}
			
			
			
			//根据数据条数决定是否显示加载更多
			if (isSupplyLoadMoreEnable()) {
				// The footer hides only when both sides are under 20: 20 teachers and 5 parents
				// keep it shown.
				if (tempP.size() < PAGE_COUNT && tempT.size()<PAGE_COUNT) {
					mFooterView.setVisibility(View.GONE);
					this.mAutoLoadMoreEnable = false;
				} else {
					mFooterView.setVisibility(View.VISIBLE);
					this.mAutoLoadMoreEnable = true;

				}
			}
				switch (operateType) {
				case REFRESH_NEW:
					// A new refresh that brings no records leaves both lists unchanged.
					if(tempT.size() == tempP.size() && tempT.size()==0){
						Log.e("======= GROWUPBASELISTVIEW =======", "SIZE is  0!!!!");
						return;
					} else {
						// Prepending at index 0 puts the fetched block ahead of existing rows in
						// its own order; load-more appends instead.
						listT.addAll(0, tempT);
						listP.addAll(0, tempP);
					}
					
					break;
				case REFRESH_FOOTER:
					listT.addAll(tempT);
					listP.addAll(tempP);
					break;
				}
		} else {
			Toast.makeText(App.getAppContext(), "加载数据失败！",Toast.LENGTH_LONG).show();
			Log.e("======= GROWUPBASELISTVIEW =======", "数据源出问题！！！");
		}

	}

	/**
	 * 刷新失败时的回调，由子类视情况处理
	 * 
	 * @param operateType
	 */
	protected void onRefreshFailed(int operateType) {

	}

	public void setFragment(BaseFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Cuts careInfo's parent records into runs of equal consecutive ctime, with no type tag, and
	 * returns one empty run when there are none.
	 */
	protected ArrayList<List<BaseModel>> getParentsData() {
		List<BaseModel> parents = careInfo.getCareParents();
		ArrayList<List<BaseModel>> list = new ArrayList<List<BaseModel>>();
		
		ArrayList<BaseModel> item = null;
		String strDate = "";
		for(int i=0;i<parents.size();i++){
			Care care = (Care) parents.get(i);
			
			if(!strDate.equals(care.getCtime())){
				if(item!=null){
					list.add(item);
				}

				item = new ArrayList<BaseModel>();
			}
			strDate = care.getCtime();
			item.add(care);
		}

		if(item == null){
			item = new ArrayList<BaseModel>();
		}

		list.add(item);
		return list;

	}
	

	/**
	 * Same run splitting for careInfo's teacher records, also untagged.
	 */
	protected ArrayList<List<BaseModel>> getTeacherData() {
		List<BaseModel> teacher = new ArrayList<BaseModel>();
		teacher = careInfo.getCareTeachers();
		ArrayList<List<BaseModel>> list = new ArrayList<List<BaseModel>>();
		
		ArrayList<BaseModel> item = null;
		//日期需要判断有多少个日期需要拼成多少个数组
		String strDate = "";
		for(int i=0;i<teacher.size();i++){
			Care care = (Care) teacher.get(i);

			if(!strDate.equals(care.getCtime())){
				if(item!=null){
					list.add(item);
				}

				item = new ArrayList<BaseModel>();
			}
			strDate = care.getCtime();
			item.add(care);
		}
		if(item== null){
			item = new ArrayList<BaseModel>();
		}
		list.add(item);
		return list;
	}

}
