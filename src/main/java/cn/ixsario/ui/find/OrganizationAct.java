/*
 * Shows an organization's page: logo, name, counts of supplies, demands and recruitments, and one
 * row per spokesman. onCreate reads the organization id and a "from" value, then init finds the
 * views and attaches a pull-to-refresh listener. A delayed call starts refreshing, which loads
 * OrganizationInfo in the background and fills the views through updateOrgView. Until a load
 * succeeds, org is null and every tap except back is ignored. After that, taps open the detail,
 * supply, demand or recruitment screens for that organization.
 */
package cn.ixsario.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.ixsario.R;
import cn.ixsario.api.biz.OrganizationBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.Organization;
import cn.ixsario.model.OrganizationInfo;
import cn.ixsario.model.User;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.widget.RoundImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.List;

/**
 * 功能 : 组织详情
 */
public class OrganizationAct extends BaseReceiverAct implements
		View.OnClickListener {

	public static final String KEY_ORGANIZATION_ID = "ORGANIZATION_ID";

	// 实体
	private Organization org;
	private List<User> speackerList;


	// 数据
	private int orgId;

	// UI
	private PullToRefreshScrollView pullToRefreshScrollView;
	private LinearLayout llOrgInfo;
	private ImageView ivOrgLogo;
	private TextView tvOrgName;
	private LinearLayout llSpeackers;
	private RelativeLayout rlLableSupply;
	private TextView tvSupplyCount;
	private RelativeLayout rlLableDemand;
	private TextView tvDemandCount;
	private RelativeLayout rlLablerecruitment;
	private TextView tvRecruitmentCount;
	private int from = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organization1);

		Intent intent = getIntent();

		// A missing id falls back to 0 and is still sent to the server. "from" defaults to -1 and
		// is only forwarded to the detail screen.
		orgId = intent.getIntExtra(KEY_ORGANIZATION_ID, 0);
		from = intent.getIntExtra("from", -1);

		init();

		// Refreshing starts 200 ms later through the view's message queue, after init has attached
		// the listener that calls loadOrganizationInfo.
		pullToRefreshScrollView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pullToRefreshScrollView.setRefreshingFromStart();
			}
		}, 200);

	}

	// 初始化界面
	private void init() {
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		ivOrgLogo = (ImageView) findViewById(R.id.iv_org_logo);
		tvOrgName = (TextView) findViewById(R.id.tv_org_name);
		llOrgInfo = (LinearLayout) findViewById(R.id.ll_org_info);
		llSpeackers = (LinearLayout) findViewById(R.id.ll_speackers);

		rlLableSupply = (RelativeLayout) findViewById(R.id.rl_label_supply);
		tvSupplyCount = (TextView) findViewById(R.id.tv_supply_count);
		rlLableDemand = (RelativeLayout) findViewById(R.id.rl_label_demand);
		tvDemandCount = (TextView) findViewById(R.id.tv_demand_count);
		rlLablerecruitment = (RelativeLayout) findViewById(R.id.rl_label_recruitment);
		tvRecruitmentCount = (TextView) findViewById(R.id.tv_recruitment_count);

		findViewById(R.id.btn_back).setOnClickListener(this);
		llOrgInfo.setOnClickListener(this);
		rlLableSupply.setOnClickListener(this);
		rlLableDemand.setOnClickListener(this);
		rlLablerecruitment.setOnClickListener(this);

		pullToRefreshScrollView.setLoadingDrawable(getResources().getDrawable(R.drawable.ic_progress_one));
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadOrganizationInfo();
					}
				});
	}

	// 更新UI界面
	private void updateOrgView(OrganizationInfo orgInfo) {
		// Storing org here enables the click handlers, which return early while it is null.
		org = orgInfo.getOrganization();

		TextView tvTitle = (TextView) findViewById(R.id.tv_title_text);
		tvTitle.setText(org.getShortName());

		if (!StringUtil.isEmpty(org.getLogUrl())) {
			ImageHolder.setThumbImage(ivOrgLogo, org.getLogUrl());
		}

		// 一些View的显示
		llOrgInfo.setVisibility(View.VISIBLE);
		tvOrgName.setText(org.getName());
		// Each count string resource contains "@", and every "@" is replaced by the number, so a
		// supply count of 5 shows as "5" in that spot.
		tvSupplyCount.setText(getString(R.string.count_supply).replace("@",
				orgInfo.getSupplyCount() + ""));

		tvDemandCount.setText(getString(R.string.count_demand).replace("@",
				orgInfo.getDemandCount() + ""));
		tvRecruitmentCount.setText(getString(R.string.count_recruitment)
				.replace("@", orgInfo.getLookpersonCount() + ""));

		// The three count labels are made visible only once data has arrived.
		rlLableSupply.setVisibility(View.VISIBLE);
		rlLableDemand.setVisibility(View.VISIBLE);
		rlLablerecruitment.setVisibility(View.VISIBLE);

		setSpokesman(orgInfo.getSpokesmen());
	}

	/**
	 * 设置代言人
	 *
	 * @param spokesmen
	 */
	private final void setSpokesman(List<User> spokesmen) {
		// Old rows are removed first, so a repeated refresh does not duplicate the spokesmen.
		llSpeackers.removeAllViews();
		speackerList = spokesmen;
		int size = speackerList.size();
		for (int i = 0; i < size; i++) {
			final User spokesman = speackerList.get(i);

			View v = View.inflate(this, R.layout.org_spokesman_item, null);
			RoundImageView ivSpokesmanLogo = (RoundImageView) v
					.findViewById(R.id.iv_spokesman_logo);
			TextView tvSpokesmanName = (TextView) v
					.findViewById(R.id.tv_spokesman_name);

			// 28 dp is converted to pixels for the current screen density before it is used as the
			// avatar size.
			ivSpokesmanLogo.setImageSize(DensityUtil.dip2px(this, 28));
			ivSpokesmanLogo.setCorner(2);
			ImageHolder.setAvatar(ivSpokesmanLogo, spokesman.getFace());
			tvSpokesmanName.setText(spokesman.getUserName());

			// spokesman is a fresh final variable on each loop pass, so each row opens its own
			// user's profile.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonOperation.showUserInfo(spokesman.getId(), spokesman.getUserName(), OrganizationAct.this);
				}
			});

			llSpeackers.addView(v);
		}
	}

	// Logic：加载 OrganizationInfo
	private final void loadOrganizationInfo() {
		new BizDataAsyncTask<OrganizationInfo>() {

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				pullToRefreshScrollView.onRefreshComplete();
			}

			@Override
			protected cn.ixsario.model.OrganizationInfo doExecute()
					throws ZYException, BizFailure {
				return OrganizationBiz.retrieveOrganizationDetail(orgId);
			}

			@Override
			protected void onExecuteSucceeded(OrganizationInfo result) {
				updateOrgView(result);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finishWithAnim();
		} else {
			if (org == null) {
				return;
			}
			Intent intent;
			Bundle bundle;
			// Supply and demand open the same activity and are told apart by a "from" of 2 or 3.
			// Each target receives the loaded org's id rather than orgId.
			switch (v.getId()) {
			case R.id.ll_org_info:

				intent = new Intent(this, OrganizationDetailAct.class);
				bundle = new Bundle();

				// The detail screen receives the whole Organization parcel plus the "from" value
				// this activity was started with.
				bundle.putParcelable("ORGANIZATIONDETAILACT_KEY",
						org);
				bundle.putInt("from", from);
				intent.putExtras(bundle);
				ActivityUtil.startActivity(this, intent);
				break;
			case R.id.rl_label_supply:
				intent = new Intent(this, SupplyDemandAct.class);
				intent.putExtra("from", 2);
				intent.putExtra("org_id", org.getId());
				ActivityUtil.startActivity(this, intent);
				break;
			case R.id.rl_label_demand:
				intent = new Intent(this, SupplyDemandAct.class);
				intent.putExtra("from", 3);
				intent.putExtra("org_id", org.getId());
				ActivityUtil.startActivity(this, intent);
				break;
			case R.id.rl_label_recruitment:
				intent = new Intent(this, RecruitmentAct.class);
				intent.putExtra("org_id", org.getId());
				ActivityUtil.startActivity(this, intent);
				break;
			}
		}
	}
}
