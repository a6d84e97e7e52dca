/*
 * Tab fragment with six fixed entry tiles that open other screens and two grids showing servings
 * and groups fetched together by SquareBiz.retrieveSG. Loading goes through the pull-to-refresh
 * scroll view: a pull, autoRefresh or the call posted 100 ms after init runs
 * retrieveServingsAndGroups, which replaces both lists and rebuilds both grids. onFeedback patches
 * the in-memory lists from subscription, group-membership and user-update broadcasts without
 * refetching. The last refresh task is cancelled when the fragment is destroyed.
 */
package cn.ixsario.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.SquareBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.Group;
import cn.ixsario.model.Serving;
import cn.ixsario.ui.fragment.BaseTabFragment;
import cn.ixsario.ui.my.MyGridView;
import cn.ixsario.ui.my.MyGroupGridAdapter;
import cn.ixsario.ui.my.MyServiceGridAdapter;
import cn.ixsario.util.ui.WebAct;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现
 */
public class FindFragment extends BaseTabFragment implements
		View.OnClickListener {

	// headerview
	private TextView tvHeaderCenter;
	private PullToRefreshScrollView pullToRefreshScrollView;
	// 招聘 招聘view
	private RelativeLayout mRlZhaoPin;
	private RelativeLayout mRlGongYing;
	private RelativeLayout mRlXuQiu;
	private RelativeLayout mRlZhengCe;
	private RelativeLayout mRlHuoDong;
	private RelativeLayout mRlQiShiEr;

	private TextView mTvServingMore;
	private TextView mTvGroupMore;
	private MyGridView gvMyServices;
	private MyGridView gvMyGroup;
	/**
	 * Start empty, so a broadcast arriving before the first load finds no match and changes
	 * nothing.
	 */
	private List<Serving> mServings = new ArrayList<Serving>();
	private List<Group> mGroups = new ArrayList<Group>();
	/**
	 * Holds only the most recent refresh task; each pull overwrites it, and onDestroy cancels it.
	 */
	private BizDataAsyncTask<SquareBiz.SG> sgTask;
	private MyServiceGridAdapter servingAdapter;
	private MyGroupGridAdapter groupAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init must run first because initListener attaches to views that init looks up.
		init();
		initListener();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.find_fragment;
	}

	@Override
	public void onFeedback(Intent intent) {
		String action = intent.getAction();

		// 服务变更
		if (action
				.equals("ixsario.action.subscribe.one.serving")
				|| action
						.equals("ixsario.action.unsubscribe.one.serving")) {
			// The entry is found with indexOf, so matching relies on Serving.equals; the stored
			// object is updated in place with the subscribed flag as 1 or 0, then the grid is
			// rebuilt.
			Serving backServing = (Serving) intent
					.getParcelableExtra("serving");
			int index = mServings.indexOf(backServing);
			if (index != -1) {
				mServings.get(index).setSubscribed(
						backServing.isSubscribed() ? 1 : 0);
				initServings();
			}
		} else if (action.equals("ixsario.action.exit.group")
				|| action.equals("ixsario.action.apply.group")) {

			// Same pattern for groups: the matched list element takes the broadcast group's ctrl
			// state and the grid is rebuilt; unmatched groups are ignored.
			Group group = intent.getParcelableExtra("group");
			int index = mGroups.indexOf(group);
			if (index != -1) {
				Group g = mGroups.get(index);
				g.setCtrlState(group.getCtrlState());
				initGroups();
			}

		}

		// 更新当前用户
		else if (action.equals("ixsario.action.update_current_user")) {
			// Reads the name through App.getCurrentUser, while init reads it through
			// getAppSession().
			tvHeaderCenter.setText(App.getCurrentUser().getUserName());
		}
	}

	@Override
	public void autoRefresh() {
		pullToRefreshScrollView.setRefreshingFromStart();
	}

	private final void init() {
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		pullToRefreshScrollView.getLoadingLayoutProxy().setLoadingDrawable(
				getResources().getDrawable(R.drawable.ic_progress_one));
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Every pull starts a new task and overwrites sgTask; an earlier task is
						// not cancelled here.
						retrieveServingsAndGroups();
					}
				});

		// 招聘
		mRlZhaoPin = (RelativeLayout) findViewById(R.id.rl_zhaopin);
		mRlGongYing = (RelativeLayout) findViewById(R.id.rl_gongying);
		mRlXuQiu = (RelativeLayout) findViewById(R.id.rl_xuqiu);
		mRlZhengCe = (RelativeLayout) findViewById(R.id.rl_zhengce);
		mRlHuoDong = (RelativeLayout) findViewById(R.id.rl_huodong);
		mRlQiShiEr = (RelativeLayout) findViewById(R.id.rl_qishierbian);

		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		tvHeaderCenter.setText(getAppSession().getCurrentUser().getUserName());

		// 我的圈子,我的服务
		mTvGroupMore = (TextView) findViewById(R.id.tv_find_fragment_group_more);
		mTvServingMore = (TextView) findViewById(R.id.tv_find_fragment_service_more);
		gvMyServices = (MyGridView) findViewById(R.id.gv_my_service);
		gvMyGroup = (MyGridView) findViewById(R.id.gv_my_group);
		// The first load is requested through the same refresh entry point that autoRefresh uses,
		// 100 ms after init.
		pullToRefreshScrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pullToRefreshScrollView.setRefreshingFromStart();
			}
		}, 100);
	}

	private final void initListener() {
		// 招聘
		mRlZhaoPin.setOnClickListener(this);
		mRlGongYing.setOnClickListener(this);
		mRlXuQiu.setOnClickListener(this);
		mRlZhengCe.setOnClickListener(this);
		mRlHuoDong.setOnClickListener(this);
		mRlQiShiEr.setOnClickListener(this);

		mTvServingMore.setOnClickListener(this);
		mTvGroupMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		int id = v.getId();
		// The supply and demand tiles open the same screen, told apart by the from extra: 2 for
		// supply, 3 for demand.
		switch (id) {
		case R.id.rl_zhaopin:
			intent = new Intent(mainAct, RecruitmentAct.class);
			ActivityUtil.startActivity(mainAct, intent);
			break;
		case R.id.rl_xuqiu:
			intent = new Intent(mainAct, SupplyDemandAct.class);
			intent.putExtra("from", 3);
			ActivityUtil.startActivity(mainAct, intent);
			break;
		case R.id.rl_gongying:
			intent = new Intent(mainAct, SupplyDemandAct.class);
			intent.putExtra("from", 2);
			ActivityUtil.startActivity(mainAct, intent);
			break;
		case R.id.rl_zhengce:
			intent = new Intent(mainAct, PolicyAct.class);
			ActivityUtil.startActivity(mainAct, intent);
			break;
		case R.id.rl_huodong:
			intent = new Intent(mainAct, ActivityAct.class);
			ActivityUtil.startActivity(mainAct, intent);
			break;
		case R.id.rl_qishierbian:
			// This tile opens WebAct on a fixed URL passed as the url extra.
			intent = new Intent(mainAct, WebAct.class);
			intent.putExtra("url", "http://www.education-portal.example/");
			ActivityUtil.startActivity(mainAct, intent);
			break;

		// The more links open the full serving and group screens.
		case R.id.tv_find_fragment_service_more:
			intent = new Intent(mainAct, ServingAct.class);
			ActivityUtil.startActivity(mainAct, intent);

			break;
		case R.id.tv_find_fragment_group_more:
			intent = new Intent(mainAct, GroupAct.class);
			ActivityUtil.startActivity(mainAct, intent);

			break;
		}
	}

	@Override
	public void onFragmentResult(Bundle bundle) {
		super.onFragmentResult(bundle);
	}

	/**
	 * 检索服务和圈子
	 */
	private final void retrieveServingsAndGroups() {
		sgTask = new BizDataAsyncTask<SquareBiz.SG>() {
			@Override
			protected SquareBiz.SG doExecute() throws ZYException, BizFailure {
				return SquareBiz.retrieveSG();
			}

			// The refresh indicator is stopped after the task completes, whether it succeeded or
			// failed.
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				pullToRefreshScrollView.onRefreshComplete();
			}

			protected void onExecuteSucceeded(SquareBiz.SG result) {
				// The lists are replaced by the result's own lists, so later onFeedback edits act
				// on those objects.
				mServings = result.getServings();
				mGroups = result.getGroups();
				initServings();
				initGroups();
			}
		};
		sgTask.execute();
	}

	private void initServings() {
		// A new adapter is built on each call instead of notifying the old one.
		servingAdapter = new MyServiceGridAdapter(mainAct, mServings);
		gvMyServices.setAdapter(servingAdapter);
		// The more link shows only at exactly four entries: 4 shows it, while 3 or 5 hide it.
		// initGroups applies the same rule.
		if (mServings.size() == 4) {
			mTvServingMore.setVisibility(View.VISIBLE);
		} else {
			mTvServingMore.setVisibility(View.GONE);
		}
	}

	private void initGroups() {
		groupAdapter = new MyGroupGridAdapter(getActivity(), mGroups);
		gvMyGroup.setAdapter(groupAdapter);
		if (mGroups.size() == 4) {
			mTvGroupMore.setVisibility(View.VISIBLE);
		} else {
			mTvGroupMore.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Asks the last started refresh task to stop so its callbacks do not touch views of a
		// destroyed fragment.
		if (sgTask != null) {
			sgTask.cancel(true);
		}
	}
}
