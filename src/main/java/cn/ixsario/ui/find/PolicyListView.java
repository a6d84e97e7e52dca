/*
 * Supplies policy pages to a generic paging list base. A fresh load asks for policies with cursor
 * 0, and a footer load passes the id of the last Policy already in listData, so listData must be
 * non-empty and hold only Policy items. The transparent drawable used as a divider leaves no
 * visible line between rows.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.api.biz.SquareBiz;
import cn.ixsario.model.Policy;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class PolicyListView extends BaseListView
{

	public PolicyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException
	{
		return SquareBiz.retrievePolicies(0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException
	{
		return SquareBiz.retrievePolicies(((Policy) listData.get(listData.size() - 1)).getId());
	}

}
