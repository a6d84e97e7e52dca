/*
 * Lets the user pick organizations, plus a Sina Weibo entry, as sync targets and returns the picks
 * to the caller. The caller passes the current picks as the "org_list" parcelable list and can
 * ask, through the "need_filter_cur_org" extra, to hide the user's default organization.
 * SyncListSelectListView loads the entries, and after each fresh load its listener marks those
 * already in selectedOrgList. Taps in SyncListSelectAdapter toggle membership. Choosing Sina Weibo
 * without a valid token starts authorization instead, and onFeedback completes that choice when
 * the auth-ok action arrives.
 */
package cn.ixsario.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.Organization;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.auth.AuthUtil;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

public class SyncListAct extends BaseReceiverAct implements View.OnClickListener {

	private SyncListSelectListView lvSyncSelect;
	private List<BaseModel> syncList;
	/**
	 * Replaced in init by the caller's "org_list" extra. Toggling an item adds it here or removes
	 * it, and OK returns this list.
	 */
	private ArrayList<Organization> selectedOrgList = new ArrayList<Organization>();
	private ZYAdapter adapter;
	private boolean needFilterCurOrg;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_list_act);

		// Only the presence of the extra matters; its value is never read.
		if (getIntent().hasExtra("need_filter_cur_org")) {
			needFilterCurOrg = true;
		}

		init();
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		lvSyncSelect = (SyncListSelectListView) findViewById(R.id.lv_sync_select);
		selectedOrgList = getIntent().getParcelableArrayListExtra("org_list");
		syncList = new ArrayList<BaseModel>();
		adapter = new SyncListSelectAdapter(syncList, this);
		lvSyncSelect.setOnPostRefreshNewListener(new SyncListSelectListView.OnPostRefreshNewListener() {

			@Override
			public void onPostRefreshNew(final List<BaseModel> dataList) {
				for (final BaseModel baseModel : dataList) {
					// List.contains matches by Organization.equals, so freshly loaded instances
					// are marked selected when they equal an earlier pick.
					if (selectedOrgList.contains(baseModel)) {
						((Organization) baseModel).setSelected(true);
					}
				}
			}
		});
		lvSyncSelect.setNeedFilterCurOrg(needFilterCurOrg);
		lvSyncSelect.setAdapter(adapter);
	}

	@Override
	protected void onFeedback(final android.content.Intent i) {
		if ("ixsario.action.auth.sina.ok".equals(i.getAction())) {
			// setSina
			final Organization org = (Organization) syncList.get(0);
			org.setSelected(true);
			selectedOrgList.add(org);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finishWithAnim(R.anim.none, R.anim.top_to_bottom);
				break;
			case R.id.btn_ok:
				final Intent i = new Intent();
				i.putParcelableArrayListExtra("org_list", selectedOrgList);
				// The caller receives the picks under "org_list" with result code 47. Back
				// finishes without setting a result.
				setResult(47, i);
				finishWithAnim(R.anim.none, R.anim.top_to_bottom);
				break;
		}
	}

	@Override
	protected void finishWithAnim() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}

	private class SyncListSelectAdapter extends ZYAdapter {
		public SyncListSelectAdapter(final List<BaseModel> baseModels, final Context context) {
			super(baseModels, context);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder vh = null;
			// A row is inflated only when no recycled view is offered, and its child views are
			// cached in a ViewHolder kept as the tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.org_select_item, null);
				vh = new ViewHolder();
				vh.ivLogo = (ImageView) convertView.findViewById(R.id.iv_org_logo);
				vh.ivMarkSelected = (ImageView) convertView.findViewById(R.id.iv_mark_selected);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_org_name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final Organization org = (Organization) baseModelList.get(position);
			// A non-empty logo URL is loaded remotely. Otherwise the bundled icon resource is
			// used, which is how the Sina Weibo entry gets its icon.
			if (!StringUtil.isEmpty(org.getLogUrl())) {
				ImageHolder.setAvatar(vh.ivLogo, org.getLogUrl(), R.drawable.default_org_logo);
			} else {
				vh.ivLogo.setImageResource(org.getIconID());
			}
			vh.tvName.setText(org.getShortName());

			if (org.isSelected()) {
				vh.ivMarkSelected.setVisibility(View.VISIBLE);
			} else {
				vh.ivMarkSelected.setVisibility(View.INVISIBLE);
			}

			// A new listener is set on each bind, so a recycled row toggles the organization it
			// now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (org.isSelected()) {
						selectedOrgList.remove(org);
						org.setSelected(false);
					} else {
						// Selecting Sina Weibo with no stored token or an expired one starts
						// authorization and returns early, leaving it unselected. Deselecting
						// never checks the token.
						if (org.getId() == SyncListSelectListView.SINA_WEIBO_ORG_ID
								&& (AppLocalCache.getSinaToken() == null || AppLocalCache
										.isSinaAuthExpired())) {
							AuthUtil.authSina(SyncListAct.this);
							return;
						} else {
							selectedOrgList.add(org);
							org.setSelected(true);
						}
					}
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		private class ViewHolder {
			ImageView ivLogo;
			TextView tvName;
			ImageView ivMarkSelected;
		}
	}
}
