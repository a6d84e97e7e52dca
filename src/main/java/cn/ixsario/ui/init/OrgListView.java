/*
 * Paged organization search list. doRefreshNew fetches the first page for orgName with cursor 0,
 * and doRefreshFooter fetches the next page using the id of the last loaded organization as
 * cursor. The no-data layout is hidden at the start of each top refresh and shown only when the
 * list ends up empty.
 */
package cn.ixsario.ui.init;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.api.biz.OrganizationBiz;
import cn.ixsario.model.Organization;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class OrgListView extends BaseListView {

    private String orgName;

    private ViewGroup llNoDataPrompt;

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * Must be called before any refresh, since refresh and promptNoData use this layout directly.
     */
    public void setNoDataPromptLayout(ViewGroup llNoDataPrompt) {
        this.llNoDataPrompt = llNoDataPrompt;
    }

    @Override
    protected void promptNoData() {
        if (listData.size() == 0) {
            llNoDataPrompt.setVisibility(View.VISIBLE);
        }
    }

    public OrgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void refresh(int operateType) {
        // 1: refresh from the top
        if (operateType == 1) {
            llNoDataPrompt.setVisibility(View.GONE);
        }

        super.refresh(operateType);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return OrganizationBiz.searchOrganization(orgName, 0);
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {

        // Example: if the last loaded organization has id 57, the next page is requested with 57
        // as cursor.
        return OrganizationBiz.searchOrganization(orgName,
                ((Organization) listData.get(listData.size() - 1)).getId());
    }
}
