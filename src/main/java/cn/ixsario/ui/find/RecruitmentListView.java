/*
 * A list view of recruitments that pages through RecruitmentBiz, filtered by organisation id and
 * post type id, both 0 unless set. A refresh loads the first page, and loading more passes the id
 * of the last loaded recruitment as the cursor.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.api.biz.RecruitmentBiz;
import cn.ixsario.model.PostType;
import cn.ixsario.model.Recruitment;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class RecruitmentListView extends BaseListView{
	private int postTypeId = 0;
	private int orgId = 0;
	

	public RecruitmentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	public void setPostTypeId(int id){
		postTypeId = id;
	}
	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return RecruitmentBiz.retrieveRecruitments(orgId, postTypeId);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Requires listData to be non-empty and to hold Recruitment items, since the last item's
        // id is passed as the paging cursor.
        return RecruitmentBiz.retrieveRecruitments(orgId, postTypeId, ((Recruitment)listData.get(listData.size() - 1)).getId());
	}

	public void setCurPostType(PostType type) {
	}

	/**
	 * The new organisation id takes effect on the next refresh; it does not filter data already
	 * loaded.
	 */
	public void setOrgId(int orgId) {
	   this.orgId = orgId;
	  }
}
