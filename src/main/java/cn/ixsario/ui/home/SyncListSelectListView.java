/*
 * Loads the organization list for the sync picker, puts a Sina Weibo entry first and, when asked,
 * drops the user's default organization. It then passes the list to the registered listener before
 * returning it to the base list view. The footer load returns null, so there is only one page.
 */
package cn.ixsario.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.OrganizationBiz;
import cn.ixsario.model.Organization;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class SyncListSelectListView extends BaseListView {
	/**
	 * Negative id of the Sina Weibo entry. SyncListAct checks it to decide whether picking the
	 * entry needs authorization.
	 */
	public static final int SINA_WEIBO_ORG_ID = -11;

	private boolean needFilterCurOrg;

	private OnPostRefreshNewListener onPostRefreshNewListener;

	public SyncListSelectListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		final List<BaseModel> bms = OrganizationBiz.retrieveOrganizations();
		bms.add(0, new Organization(SINA_WEIBO_ORG_ID, R.drawable.icon_sina, activity
				.getString(R.string.sina_weibo)));

		if (needFilterCurOrg) {
			// Removes the first entry equal to an Organization built from the default org id;
			// which entry matches depends on Organization.equals.
			bms.remove(new Organization(App.getCurrentUser().getDefaultOrgId(), ""));
		}

		// A listener must be set before the first refresh. It sees the final list, so SyncListAct
		// can mark earlier picks before the list is returned.
		onPostRefreshNewListener.onPostRefreshNew(bms);
		return bms;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		return null;
	}

	public void setNeedFilterCurOrg(final boolean needFilterCurOrg) {
		this.needFilterCurOrg = needFilterCurOrg;
	}

	public void setOnPostRefreshNewListener(final OnPostRefreshNewListener onPostRefreshNewListener) {
		this.onPostRefreshNewListener = onPostRefreshNewListener;
	}

	public static interface OnPostRefreshNewListener {
		void onPostRefreshNew(List<BaseModel> dataList);
	}
}
