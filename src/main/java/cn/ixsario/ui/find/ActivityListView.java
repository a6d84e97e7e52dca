/*
 * A list of activities fed by SquareBiz.retrieveActivities: a refresh loads the first page with
 * cursor 0 and a footer load asks for the page after the id of the last item shown.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.api.biz.SquareBiz;
import cn.ixsario.model.Activity;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class ActivityListView extends BaseListView {

	public ActivityListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return SquareBiz.retrieveActivities(0);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The last item in listData is cast to Activity, so every loaded item must be one.
		return  SquareBiz.retrieveActivities(((Activity) this.listData.get(this.listData.size() - 1)).getId());
	}
}
