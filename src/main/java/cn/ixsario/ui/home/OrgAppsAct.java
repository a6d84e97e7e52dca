/*
 * Shows the apps available to the current user's default organization and opens a chosen one in a
 * web view. init wires the back button and starts an async fetch. On success, constructAppsView
 * splits the apps into an organization section and a public section. Tapping an item goes through
 * open3rdApp, which may first set the server's current organization, and then doOpen3rdApp
 * launches WebAct. A single WaitingView is shown while either async task runs.
 */
package cn.ixsario.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.AppBiz;
import cn.ixsario.api.biz.OrganizationBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.OrgApp;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.ui.WebAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

public class OrgAppsAct extends BaseReceiverAct {
	public static String KEY_CURRENT_USER = "key_current_user";
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:
					finishWithAnim();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Fetch task for the app list, kept in a field so it lives beyond the retrieveAllApps call
	 * that creates it.
	 */
	BizDataAsyncTask<List<OrgApp>> task = null;
	private LinearLayout llOrgApps;
	private LinearLayout llPublicApps;
	private WaitingView waitingView;
	private BizDataAsyncTask<Void> setCurrentOrgIdTask;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_apps);
		init();
	}

	private void init() {
		final Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(listener);
		llOrgApps = (LinearLayout) findViewById(R.id.ll_org_apps);
		llPublicApps = (LinearLayout) findViewById(R.id.ll_public_apps);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		retrieveAllApps();
	}

	private void retrieveAllApps() {
		task = new BizDataAsyncTask<List<OrgApp>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected void onPostExecute(final Boolean result) {
				super.onPostExecute(result);
				waitingView.hide();
			}

			@Override
			protected List<OrgApp> doExecute() throws ZYException, BizFailure {
				// Uses the signed-in user's default organization id, so App.getCurrentUser() must
				// return a user when this runs.
				return AppBiz.retrieveAllApps(App.getCurrentUser().getDefaultOrgId());
			}

			@Override
			protected void onExecuteSucceeded(final java.util.List<OrgApp> result) {
				// An empty result adds no items and leaves both sections as the layout defines
				// them. Only llOrgApps is made visible here, even when every result goes to the
				// public section.
				if (result.size() != 0) {
					llOrgApps.setVisibility(View.VISIBLE);
					constructAppsView(result);
				}
			}
		};
		task.execute();
	}

	private void constructAppsView(final List<OrgApp> oas) {
		final int size = oas.size();
		for (int i = 0; i < size; i++) {
			final OrgApp oa = oas.get(i);
			final RelativeLayout llAppItem = (RelativeLayout) View.inflate(this,
					R.layout.app_item, null);
			final TextView tvAppName = (TextView) llAppItem.findViewById(R.id.tv_app_name);
			final ImageView ivAppLogo = (ImageView) llAppItem.findViewById(R.id.iv_app_logo);
			tvAppName.setText(oa.getAppName());
			// The icon URL is the server storage prefix joined to the app's large icon path, with
			// default_serving_logo as the fallback image.
			ImageHolder.setAvatar(ivAppLogo, AppConfig.SERVER_STORAGE_APP_URL
					+ oa.getLargeIconUrl(), R.drawable.default_serving_logo);
			// The tag carries the OrgApp, so the click handler reads it back from the tapped view
			// rather than from the loop.
			llAppItem.setTag(oa);
			llAppItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					final OrgApp oa = (OrgApp) v.getTag();
					open3rdApp(oa);
				}
			});
			final View div = new View(this);
			div.setBackgroundResource(R.drawable.common_divider_line);
			// Type 2 goes to the organization section and any other type, e.g. 0 or 1, to the
			// public section. Each item is followed by its own divider view, so a section with 3
			// apps gets 6 children.
			if (oa.getType() == 2) {
				llOrgApps.addView(llAppItem);
				llOrgApps.addView(div);
			} else {
				llPublicApps.addView(llAppItem);
				llPublicApps.addView(div);
			}
		}
	}

	/**
	 * Before the first launch, the server's current organization is set to the default org whose
	 * apps are listed. After one success the cached flag skips this step. If the call fails, the flag stays
	 * false, the app is not opened, and the next tap tries again.
	 */
	private void open3rdApp(final OrgApp oa) {
		if (AppLocalCache.isServerOrgIdModified()) {
			doOpen3rdApp(oa);
		} else {
			setCurrentOrgIdTask = new BizDataAsyncTask<Void>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					waitingView.show();
				}

				@Override
				protected void onPostExecute(final Boolean result) {
					super.onPostExecute(result);
					waitingView.hide();
				}

				@Override
				protected void onExecuteSucceeded(final Void result) {
					AppLocalCache.saveServerOrgIdModified(true);
					doOpen3rdApp(oa);
				}

				@Override
				protected Void doExecute() throws ZYException, BizFailure {
					OrganizationBiz.setCurrentOrgForMobile(App.getCurrentUser().getDefaultOrgId());
					return null;
				}
			};
			setCurrentOrgIdTask.execute();
		}
	}

	/**
	 * Passes the app's display name and entry URL as the "title" and "url" extras of WebAct.
	 */
	private void doOpen3rdApp(final OrgApp oa) {
		final Intent intent = new Intent(this, WebAct.class);
		intent.putExtra("title", oa.getAppName());
		intent.putExtra("url", oa.getAppEntry());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the org-id task is cancelled here. It stays null until a tap happens while the
		// server org flag is unset.
		if (setCurrentOrgIdTask != null) {
			setCurrentOrgIdTask.cancel(true);
		}
	}
}
