/*
 * A list of care notes for one receiver id, refreshed and paged through
 * CareBiz.GetCareInfoHisList. A refresh asks from start id 0, and a footer load asks from the
 * careId of the last loaded item. Both return an empty list when the call fails. setReceiver must
 * run before any load.
 */
package cn.ixsario.ui.care;

import android.content.Context;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.model.Care;
import cn.ixsario.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关爱列表
 *
 */
public class CareListView extends BaseListView {
	/**
	 * 0 or a student id, set by CareHistoryAct.
	 */
	private int receiver;

	public CareListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A transparent drawable as the divider, so rows show no line between them.
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}
	
	@Override
	protected void onRefreshSucceed(List<BaseModel> models, int operateType) {

		super.onRefreshSucceed(models, operateType);
		
	}


	@Override
	protected List<BaseModel> doRefreshNew() {
		// Starts as an empty list, so a failed call returns empty instead of null.
		List<BaseModel> cares = new ArrayList<BaseModel>();

		try {
			cares = CareBiz.GetCareInfoHisList(receiver, 0);
		} catch (BizFailure e) {
			e.printStackTrace();
		} catch (ZYException e) {
			e.printStackTrace();
		}
		return cares;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() {
		int size = listData.size();
		List<BaseModel> list;
		if (size > 0) {
			// The last item's careId is the paging cursor; every item is cast to Care.
			int maxId = ((Care) listData.get(size - 1)).getCareId();
			list = new ArrayList<BaseModel>();
			try {
				list = CareBiz.GetCareInfoHisList(receiver, maxId);
			} catch (BizFailure e) {
				e.printStackTrace();
			} catch (ZYException e) {
				e.printStackTrace();
			}
		} else {
			// With nothing loaded there is no cursor, so nothing is requested.
			list = new ArrayList<BaseModel>();
		}

		return list;
	}

	public void cancelRefreshTask() {
		if (refreshTask != null) {
			// cancel(true) may interrupt a load that is already running.
			refreshTask.cancel(true);
		}
	}

	public int getReceiver() {
		return receiver;
	}

	public void setReceiver(int receiver) {
		this.receiver = receiver;
	}
}
