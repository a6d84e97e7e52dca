/*
 * Supplies BaseListView with pages of supply or demand posts filtered by organization id, category
 * and type. A refresh loads the first page, and the footer loads the posts after the id of the
 * last loaded item. The setters only take effect on the next load, so they should be called before
 * refreshing.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.api.biz.SupplyDemandBiz;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.SupplyDemand.SupplyDemandCategory;
import cn.ixsario.model.SupplyDemand.SupplyDemandType;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class SupplyDemandListView extends BaseListView {
	private SupplyDemandCategory category;
	private SupplyDemandType type;
	private int orgId;

	public SupplyDemandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Until the setters are called, a list shows the DEFAULT category of supply posts, with
		// orgId left at 0.
		this.category = SupplyDemandCategory.DEFAULT;
		this.type = SupplyDemandType.SUPPLY;
		
		this.setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}
	
	public void setCategory(SupplyDemandCategory category) {
		this.category = category;
	}
	
	public void setType(SupplyDemandType type) {
		this.type = type;
	}

	public SupplyDemandType getType() {
		return this.type;
	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return SupplyDemandBiz.retrieveSupplyDemands(
				orgId, category, type);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The last item in listData serves as the paging cursor, so this method relies on at least
		// one item having been loaded.
		return SupplyDemandBiz.retrieveSupplyDemands(
				orgId, category, type, ((SupplyDemand) listData.get(listData.size() - 1)).getId());
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}
}
