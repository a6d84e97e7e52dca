/*
 * Home feed list view for one category. Refreshing fetches the newest posts for the user's default
 * organization and the categoryId set by its owner and stores them in one of four local SQL
 * caches, while paging fetches posts after the last shown one. The cache, and the new-message
 * counter to clear, are picked by the position of the user's default category among the categories
 * whose organization id equals the default organization's school id. Positions 0 to 3 map to
 * information, notice, homework and activity.
 */
package cn.ixsario.ui.home;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.local.data.WeiboActivitySqlHelper;
import cn.ixsario.local.data.WeiboHomeworkSqlHelper;
import cn.ixsario.local.data.WeiboInformationSqlHelper;
import cn.ixsario.local.data.WeiboNoticeSqlHelper;
import cn.ixsario.model.NewMessageCount;
import cn.ixsario.model.User;
import cn.ixsario.model.Weibo;
import cn.ixsario.model.WeiboCategory;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.listview.BaseListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页微博列表，刷新的数据存入当前分类对应的数据库
 */
public class HomeListView extends BaseListView {

	/**
	 * Only read by the error log when a refresh starts with no data.
	 */
	private String weiboType;
	/**
	 * Used by doRefreshNew only; paging uses the user's default category id instead.
	 */
	private int categoryId;

	public HomeListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 设置透明分隔线
		setDivider(context.getResources()
				.getDrawable(R.drawable.transparent_image));
	}

	/**
	 * 刷新最新数据成功后清除当前分类的新消息计数
	 */
	@Override
	protected void onRefreshSucceed(List<BaseModel> baseModels, int operateType) {
		// Only operate type 1 clears a counter. Example: categories A (org 5), B (org 7) and C
		// (org 5) with school id 5 and default C give the list [A, C]; C sits at position 1, so
		// notice is cleared. With no match or a position past 3, nothing is cleared, but the
		// recount and the broadcast still run.
		super.onRefreshSucceed(baseModels, operateType);

		switch (operateType) {
		case 1:
			User user = App.getCurrentUser();
			int selectOrgId = user.getDefaultOrganization().getSchoolId();
			List<WeiboCategory> showCateList = new ArrayList<WeiboCategory>();
			if (user.getCategorys() != null) {
				for (WeiboCategory cate : user.getCategorys()) {
					if (cate.getOrgID() == selectOrgId) {
						showCateList.add(cate);
					}
				}
			}
			NewMessageCount newMessageCount = MessageCountPollThread
					.getInstance(getContext(), 30 * 1000).getNewMessageCount();
			for (int j = 0; j < showCateList.size(); j++) {
				if (showCateList.get(j).getId() == user.getDefaultCateId()) {
					switch (j) {
					case 0:
						newMessageCount.clearInformation();
						break;
					case 1:
						newMessageCount.clearNotice();
						break;
					case 2:
						newMessageCount.clearHomework();
						break;
					case 3:
						newMessageCount.clearActivity();
						break;
					}
					// Stops at the first matching category.
					break;
				}
			}
			newMessageCount.calculateWeiboCount();
			activity.sendBroadcast(new Intent(
					"ixsario.action.new.message.count.changed"));
			break;
		}
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		if (listData == null || listData.size() == 0) {
			Log.e("-----------HomeListView-----------", "the type is :"
					+ weiboType);
		}
		int orgId = App.getCurrentUser().getDefaultOrgId();
		int cateId = categoryId;
		List<BaseModel> weibos = WeiboBiz.retrieveWeibos(orgId, cateId);

		User user = App.getCurrentUser();
		int selectOrgId = user.getDefaultOrganization().getSchoolId();
		List<WeiboCategory> showCateList = new ArrayList<WeiboCategory>();
		if (user.getCategorys() != null) {
			for (WeiboCategory cate : user.getCategorys()) {
				if (cate.getOrgID() == selectOrgId) {
					showCateList.add(cate);
				}
			}
		}

		// Same position rule as onRefreshSucceed, so a position past 3 or no match caches nothing.
		for (int j = 0; j < showCateList.size(); j++) {
			if (showCateList.get(j).getId() == user.getDefaultCateId()) {
				switch (j) {
				case 0:
					WeiboInformationSqlHelper.getInstance(activity)
							.updateWeiboCache(orgId, cateId, weibos);
					break;
				case 1:
					WeiboNoticeSqlHelper.getInstance(activity)
							.updateWeiboCache(orgId, cateId, weibos);
					break;
				case 2:
					WeiboHomeworkSqlHelper.getInstance(activity)
							.updateWeiboCache(orgId, cateId, weibos);
					break;
				case 3:
					WeiboActivitySqlHelper.getInstance(activity)
							.updateWeiboCache(orgId, cateId, weibos);
					break;
				}
				break;
			}
		}

		// Runs after caching, so the caches receive the raw result and the caller always receives
		// a list.
		if (weibos == null) {
			weibos = new ArrayList<BaseModel>();
		}
		return weibos;
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		int size = listData.size();
		int orgId = App.getCurrentUser().getDefaultOrgId();
		// An empty list returns empty without a network call; otherwise the last item, cast to
		// Weibo, gives the id that anchors the next page.
		return size > 0 ? WeiboBiz.retrieveWeibos(orgId,
				((Weibo) listData.get(size - 1)).getWeiboId(), App
						.getCurrentUser().getDefaultCateId())
				: new ArrayList<BaseModel>();
	}

	public void cancelRefreshTask() {
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
	}

	public String getWeiboType() {
		return weiboType;
	}

	public void setWeiboType(String weiboType) {
		this.weiboType = weiboType;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
}
