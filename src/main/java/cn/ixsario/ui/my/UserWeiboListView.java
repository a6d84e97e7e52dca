/*
 * A BaseListView that loads the posts of the user id given to setUid, with a transparent divider.
 * doRefreshNew fetches the newest posts, and doRefreshFooter fetches those after the last loaded
 * item.
 */
package cn.ixsario.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class UserWeiboListView extends BaseListView {

	private int uid;

	public UserWeiboListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
	}

	@Override
	protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
		return WeiboBiz.retrieveWeibosOfUser(uid);
	}

	@Override
	protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
		// Pages by the weiboId of the last item in listData, so it needs a non-empty list whose
		// last element is a Weibo.
		return WeiboBiz.retrieveWeibosOfUser(uid, ((Weibo) listData.get(listData.size() - 1)).getWeiboId());
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
