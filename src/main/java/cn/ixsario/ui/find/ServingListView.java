/*
 * Loads pages of servings for the current user from ServingBiz, 20 at a time, filtered by region,
 * by all servings versus subscribed ones, and by a search key. A fresh load starts at cursor 0,
 * and a footer load continues from the last loaded item. After each fresh load the view compares
 * the key with the one loaded before and tells a listener when a search was cleared.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.api.biz.ServingBiz;
import cn.ixsario.model.Serving;
import cn.ixsario.ui.listview.BaseListView;
import cn.ixsario.util.OnSearchCanceledListener;

import java.util.List;

public class ServingListView extends BaseListView {
	private String key = "";
	private String curKey = "";
	private int strProvince;
	private int strCity;
	private boolean isGetAllServing = false;
	private boolean isFromMain = false;
	/**
	 * Field initialisers run after the BaseListView constructor, so this relies on activity being
	 * set there; the id stays fixed for the view's life.
	 */
	private int userId = ((App) activity.getApplication()).getAppSession().getCurrentUser().getId();
	private OnSearchCanceledListener listener;
	public ServingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		// Cursor 0 asks for the first page; the key is trimmed before sending.
		return ServingBiz.retrieveServings(userId, strProvince, strCity, isGetAllServing, 0, key.trim(), 20);
	}

	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		super.onRefreshSucceed(baseModels, operateType);
		// Fires only on the change from a searched key to an empty one: curKey "tea" followed by
		// key "" triggers it, but a key of one space does not, since it is compared untrimmed.
		if(!curKey.equals("") && key.equals("")) {
			if(listener != null) {
				listener.onSearchCanceled();
			}
		}
		curKey = key;
	}

	/**
	 * Reads the last loaded item, so at least one row must be loaded before a footer refresh.
	 */
	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// 如果是从"全部服务号"进来就用id, 否则是从“已订阅”就用relId
		return isGetAllServing ? 
					ServingBiz.retrieveServings(userId, strProvince, strCity, isGetAllServing, ((Serving) listData.get(listData.size() - 1)).getId(), key.trim(), 20)
					: ServingBiz.retrieveServings(userId, strProvince, strCity, isGetAllServing, ((Serving) listData.get(listData.size() - 1)).getRelId(), key.trim(), 20);
	}
	
	public void setGetAllServing(boolean flag) {
		isGetAllServing = flag;
	}

	public void setFromMain(boolean flag) {
		isFromMain = flag;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCurKey() {
		return this.curKey;
	}

	public void setOnSearchCanceledListener(OnSearchCanceledListener lis) {
		this.listener = lis;
	}

	public int getStrProvince() {
		return strProvince;
	}

	public void setStrProvince(int strProvince) {
		this.strProvince = strProvince;
	}

	public int getStrCity() {
		return strCity;
	}

	public void setStrCity(int strCity) {
		this.strCity = strCity;
	}
}
