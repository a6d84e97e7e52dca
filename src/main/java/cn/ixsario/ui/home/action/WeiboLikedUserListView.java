package cn.ixsario.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.model.WeiboLikedUser;

import java.util.List;

/**
 * Lists the users who liked a weibo, loading them in pages keyed by the id of the last user
 * already shown.
 */
public class WeiboLikedUserListView extends WeiboActionContentListView {

	public WeiboLikedUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onRefreshSuccess(int operateType, List<BaseModel> result) {
		// attach the empty view once, if none has been set yet, so a weibo with no likes shows it
		if (getEmptyView()==null) {
			View emptyView = genEmptyView();
			if (emptyView!=null) {
				setEmptyView(emptyView);
			}
		}
		// A null result or an empty next page returns before anything changes, so the list and the
		// footer state stay as they were; it also keeps result.get(result.size()-1) below from
		// failing. An empty first page empties the list, as after the last like is taken back.
		if (result==null||(result.size()==0&&operateType==REFRESH_FOOTER)) {
			Log.e("======= GROWUPLISTVIEW =======", "数据源出问题！！！");
			return;
		}
		switch (operateType) {
		case REFRESH_NEW:
			listData.clear();
			listData.addAll(result);
			Log.e("======= GROWUPLISTVIWE =======", "下拉刷新数据成功，refresh_new!!!");
			break;
		case REFRESH_FOOTER:
			// skip the page if its last item matches the last one already shown
			if (((WeiboLikedUser) listData.get(listData.size()-1)).getId()==((WeiboLikedUser) result.get(result.size()-1)).getId()) {
				Log.e("======= RDLU =======", "数据重复！！！！！！");
			}else {
				listData.addAll(result);
			}
			Log.e("======= GROWUPLISTVIWE =======", "上拉加载数据成功，refresh_footer!!!");
			break;
		default:
			break;
		}
		
		// A page shorter than PAGE_COUONT (20) means the end was reached, so loading more is
		// turned off; a full page of 20 turns it back on.
		if (result.size() < PAGE_COUONT) {
			refreshFooterEnabled = false;
			footerViewHintText.setVisibility(View.GONE);
		} else {
			refreshFooterEnabled = true;
			footerViewHintText.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.getWeiboLikedUsers(weibo.getWeiboId(), 0, PAGE_COUONT);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// The id of the last loaded user is sent as maxId so the next page continues from there;
		// doRefreshNew sends 0 for the first page.
		int maxId = ((WeiboLikedUser) listData.get(listData.size()-1)).getId();
		return WeiboBiz.getWeiboLikedUsers(weibo.getWeiboId(), maxId, PAGE_COUONT);
	}
	
	@Override
	protected View genEmptyView() {
		return new WeiboDetailEmptyView(context, R.string.never_like,R.drawable.weibo_detail_icon_empty_like);
	}
}
