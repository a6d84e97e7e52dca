/*
 * Shows one organization handed over in the launching intent and lets the current user join or
 * leave it. onCreate reads the Organization and an optional "from" int. init binds the views and
 * labels the action button from the organization's state, initListener wires the back and action
 * buttons, and setData fills the text fields. Joining and leaving each run on a BizDataAsyncTask
 * that shows the waiting view while running. On success they change the shared org state, save the
 * current user through the app session and send a broadcast action; leaving asks for confirmation
 * first.
 */
package cn.ixsario.ui.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.OrganizationBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.Organization;
import cn.ixsario.model.User;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.ui.PromptOkCancel;

/**
 * 组织机构详情
 */
public class OrganizationDetailAct extends BaseReceiverAct {

	/**
	 * Extra key under which the caller must put the Organization; onCreate casts that value and
	 * every later step dereferences it.
	 */
	public static final String ORGANIZATIONDETAILACT_KEY = "ORGANIZATIONDETAILACT_KEY";
	private Button mBtnBack;
	private TextView mTvName;
	private TextView mTvShortName;
	private TextView mTvType;
	private TextView mTvAddress;
	private TextView mTvPhone;
	private TextView mTvEmail;
	private TextView mTvChuanZhen;
	private TextView mTvWeb;
	private TextView mTvQQ;
	private Button mBtnExitOrJoin;
	private BizDataAsyncTask<Integer> joinTask;
	private Organization org;
	private WaitingView waitingView;
	private BizDataAsyncTask<Integer> exitTask;
	/**
	 * Stays -1 when the launcher passes no "from" extra, which hides the button for an
	 * organization the user already belongs to.
	 */
	private int from = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.organization_detail);

		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras, since bundle is used without a null check.
		org = (Organization) bundle.get(ORGANIZATIONDETAILACT_KEY);
		from = bundle.getInt("from", -1);
		// init reads both org and from, and setData needs the views bound by init, so this order
		// matters.
		init();
		initListener();
		setData();
	}

	private final void init() {
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mTvName = (TextView) findViewById(R.id.tv_org_detail_name);
		mTvShortName = (TextView) findViewById(R.id.tv_org_detail_short_name);
		mTvType = (TextView) findViewById(R.id.tv_org_detail_type);
		mTvAddress = (TextView) findViewById(R.id.tv_org_detail_address);
		mTvPhone = (TextView) findViewById(R.id.tv_org_detail_phone);
		mTvEmail = (TextView) findViewById(R.id.tv_org_detail_email);
		mTvChuanZhen = (TextView) findViewById(R.id.tv_org_detail_chuanzhen);
		mTvWeb = (TextView) findViewById(R.id.tv_org_detail_web);
		mTvQQ = (TextView) findViewById(R.id.tv_org_detail_qq);
		mBtnExitOrJoin = (Button) findViewById(R.id.btn_exit_or_join);

		// State 0 labels the button for joining, 1 for leaving and 2 with the approval text; any
		// other value leaves the layout's own label.
		int state = org.getState();
		switch (state) {
		case 0:
			mBtnExitOrJoin.setText(R.string.org_detail_join_org);
			break;
		case 1:
			// Opened without a "from" extra, a member sees no button, so leaving is only offered
			// when the caller passed one.
			if (from == -1) {
				mBtnExitOrJoin.setVisibility(View.GONE);
			} else {
				mBtnExitOrJoin.setText(R.string.org_detail_exit_org);
			}
			break;
		case 2:
			mBtnExitOrJoin.setText(R.string.org_detail_org_approve);
			break;

		default:
			break;
		}
	}

	private final void initListener() {
		mBtnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		mBtnExitOrJoin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The state is read at click time, not at init, so after a join sets it to 1 the
				// same button leads to exit, and after an exit it leads back to join; state 2 and
				// others do nothing.
				switch (org.getState()) {
				case 0:
					doJoinOrganization();
					break;
				case 1:
					exitOrganization();
					break;
				default:
					break;
				}
			}

		});
	}

	private final void setData() {
		mTvName.setText(org.getName());
		mTvShortName.setText(org.getShortName());
		mTvType.setText(org.getType());
		mTvAddress.setText(org.getLocation());
		mTvPhone.setText(org.getContactTel());
		mTvEmail.setText(org.getEmail());
		mTvChuanZhen.setText(org.getFax());
		mTvWeb.setText(org.getWebsite());
		mTvQQ.setText(org.getQQ());
	}

	private void doJoinOrganization() {
		joinTask = new BizDataAsyncTask<Integer>() {

			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				// Runs off the UI thread; the returned code picks the message in
				// onExecuteSucceeded.
				return OrganizationBiz.joinOrganization(org.getId(),
						App.getCurrentUser().getUserName());
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			// Hides the waiting view that onPreExecute showed.
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			protected void onExecuteSucceeded(Integer result) {
				// Code 1 only reports that the application awaits verification; state and label
				// stay unchanged, so the button still offers joining.
				if (result == 1) { // 要经过验证
					App.Logger
							.t(OrganizationDetailAct.this,
									R.string.msg_apply_org_need_verify_success,
									Toast.LENGTH_LONG);
				} else if (result == 2) { // 不需要验证
					App.Logger
							.t(OrganizationDetailAct.this,
									R.string.msg_apply_org_no_need_verify_success_2,
									Toast.LENGTH_SHORT);
					mBtnExitOrJoin.setText(R.string.org_detail_exit_org);
					org.setState(1);

					User user = App.getCurrentUser();
					// Inserts at index 1, leaving index 0 in place; the list must already hold at
					// least one element or add throws IndexOutOfBoundsException.
					user.getOrganizations().add(1, org);
					getAppSession().updateCacheUser(user);
				}
				// Sent for every successful result, including codes other than 1 and 2.
				sendBroadcast(new Intent("ixsario.action.apply.org.ok"));
			};
		};

		joinTask.execute();
	}

	private void exitOrganization() {
		new PromptOkCancel(this) {
			@Override
			protected void onOk() {
				doExitOrganization();
			}
		}.show(R.string.prompt, R.string.confirm_exit_org);
	}

	private void doExitOrganization() {
		exitTask = new BizDataAsyncTask<Integer>() {

			@Override
			protected Integer doExecute() throws ZYException, BizFailure {
				OrganizationBiz.exitOrganization(org.getId());
				// The server call yields nothing to return, and onExecuteSucceeded ignores its
				// argument.
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			protected void onExecuteSucceeded(Integer result) {
				User user = App.getCurrentUser();
				// List.remove matches by equals, so the list entry need not be the same instance
				// as org.
				user.getOrganizations().remove(org);
				// When the left organization was the user's default, loadData is called with the
				// official organization id before the cache update, so the saved user reflects
				// that change.
				if (org.getId() == user.getDefaultOrgId()) {
					user.loadData(AppConfig.OFFICIAL_ORG_ID);
				}
				getAppSession().updateCacheUser(user);
				mBtnExitOrJoin.setText(R.string.org_detail_join_org);
				// Resetting to 0 makes the next tap on the button start a join.
				org.setState(0);

				sendBroadcast(new Intent("ixsario.action.exit.some.org"));
			};
		};
		exitTask.execute();
	}

}
