/*
 * Loads organizations for selection from OrganizationBiz, leaving out the official organization
 * unless filterOfficialOrg is cleared. doRefreshNew applies two filters that callers set on this
 * view, and removes at most one entry for each. doRefreshFooter returns null and loads nothing
 * more.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.api.biz.OrganizationBiz;
import cn.ixsario.model.Organization;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

/**
 * 用于显示选择的组织机构(默认不包括OfficialOrg，公众团体)
 */
public class OrganizationSelectListView extends BaseListView {

	private boolean filterCurrentOrg;
	/**
	 * True by default, so the official organization is left out unless a caller clears this flag.
	 */
	private boolean filterOfficialOrg = true;

	public OrganizationSelectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isFilterCurrentOrg() {
		return filterCurrentOrg;
	}

	public void setFilterCurrentOrg(boolean filterCurrentOrg) {
		this.filterCurrentOrg = filterCurrentOrg;
	}

	public boolean isFilterOfficialOrg() {
		return filterOfficialOrg;
	}

	public void setFilterOfficialOrg(boolean filterOfficialOrg) {
		this.filterOfficialOrg = filterOfficialOrg;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		List<BaseModel> bms = OrganizationBiz.retrieveOrganizations();
		if (filterOfficialOrg) { // 过滤掉公众团体
			// List.remove(Object) drops only the first element equal to this probe built from the
			// id and an empty name, so it relies on Organization.equals matching such a probe.
			bms.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));
		}
		if (filterCurrentOrg) { // 过滤掉当前所在的团体
			// Uses the current user's default organization id as the one to leave out.
			bms.remove(new Organization(App.getCurrentUser().getDefaultOrgId(),
					""));
		}
		return bms;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		return null;
	}
}
