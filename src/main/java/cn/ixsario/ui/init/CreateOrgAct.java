/*
 * A form screen where a signed-in user creates an organization from a full name and a short name.
 * onCreate takes the current User from the intent, prefills the name and email fields and wires
 * the back, create and mark buttons to onClick. The create button validates the form, then a
 * BizDataAsyncTask sends the names, the user name and the mark state to OrganizationBiz while a
 * WaitingView is shown. On success the cached user is replaced, a broadcast announces the new
 * organization, and the user moves to the main screen or the guide. The task is cancelled in
 * onDestroy.
 */
package cn.ixsario.ui.init;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.OrganizationBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.User;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.GuideAct;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.home.OrgAppsAct;

public class CreateOrgAct extends BaseReceiverAct implements OnClickListener {
	private EditText edtName;
	private EditText edtEmail;
	private EditText edtOrgName;
	private EditText edtOrgShortName;
	private LinearLayout llMark;
	private ImageView ivMark;
	private WaitingView waitView;
	/**
	 * Kept so onDestroy can cancel it.
	 */
	private BizDataAsyncTask<User> createTask;
	/**
	 * The user name sent with the request comes from the intent, not from the editable name field.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_org);
		User currentUser = getIntent().getParcelableExtra(OrgAppsAct.KEY_CURRENT_USER);
		userName = currentUser.getUserName();
		// A user whose inited value is 1 does not see the third step indicator.
		if(currentUser.getInited() == 1) {
			findViewById(R.id.iv_step_3).setVisibility(View.GONE);
		}
		waitView = (WaitingView) findViewById(R.id.waiting_view);
		edtName = (EditText) findViewById(R.id.edt_name);
		edtEmail = (EditText) findViewById(R.id.edt_email);
		edtOrgName = (EditText) findViewById(R.id.edt_org_name);
		edtOrgShortName = (EditText) findViewById(R.id.edt_org_short_name);
		if(currentUser != null) {
			edtName.setText(currentUser.getUserName());
			edtEmail.setText(currentUser.getEmail());
			edtOrgName.requestFocus();
		}
		ivMark = (ImageView) findViewById(R.id.iv_mark);
		llMark = (LinearLayout) findViewById(R.id.ll_mark);
		llMark.setOnClickListener(this);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		Button btnCreate = (Button) findViewById(R.id.btn_create);
		btnBack.setOnClickListener(this);
		btnCreate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.ll_mark:
			// The selected state of this image is the boolean sent as the last argument of
			// createOrganization.
			ivMark.setSelected(!ivMark.isSelected());
			break;
		case R.id.btn_create:
			SoftInputUtil.hideSoftKeyboard(edtName);
			// This case falls through to default, which does nothing.
			createOrg();
		default:
			break;
		}
	}

	/**
	 * Checks the full name before the short name, shows a message for the first empty one and
	 * focuses it; whitespace-only input counts as empty.
	 */
	private boolean checkForm() {
		boolean valid = false;

		String orgName = edtOrgName.getText().toString().trim();
		String orgShortName = edtOrgShortName.getText().toString().trim();

		if (StringUtil.isEmpty(orgName)) {
			App.Logger.t(this, R.string.msg_full_org_name_needed);
			edtOrgName.requestFocus();
		} else if (StringUtil.isEmpty(orgShortName)) {
			App.Logger.t(this, R.string.msg_short_org_name_needed);
			edtOrgShortName.requestFocus();
		} else {
			valid = true;
		}

		return valid;
	}

	private void createOrg() {
		if (checkForm()) {
			doCreateOrg();
		}
	}

	private void doCreateOrg() {
		createTask = new BizDataAsyncTask<User>() {
			@Override
			protected User doExecute() throws ZYException, BizFailure {
				String orgName = edtOrgName.getText().toString().trim();
				String orgShortName = edtOrgShortName.getText().toString().trim();

				return OrganizationBiz.createOrganization(orgName, orgShortName, userName,
						ivMark.isSelected());
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitView.show();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				waitView.hide();
			}

			@Override
			protected void onExecuteSucceeded(User result) {
				// The returned User replaces the cached one, so later screens see the new
				// organization.
				getAppSession().updateCacheUser(result);
				sendBroadcast(new Intent("ixsario.action.create.org.ok"));
				if (AppLocalCache.isGuideReaded()) {
					Intent intent = new Intent(CreateOrgAct.this, MainAct.class);
					// CLEAR_TOP returns to an existing main screen in the back stack instead of
					// stacking another one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ActivityUtil.startActivity(CreateOrgAct.this, intent);
				} else {
					ActivityUtil.startActivity(CreateOrgAct.this, new Intent(CreateOrgAct.this,
							GuideAct.class));
				}
				// Finishes this screen after starting the next one, so going back does not return
				// to the form.
				finish();
			}
		};
		createTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (createTask != null) {
			// Cancels any create task still pending once the screen is gone.
			createTask.cancel(true);
		}
	}
}
