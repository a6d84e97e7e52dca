/*
 * Reuses HomeAdapter's rows for a single user's posts and overrides only the second text line.
 * Both constructors pass straight through to the base.
 */
package cn.ixsario.ui.my;

import android.content.Context;

import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.fragment.BaseFragment;
import cn.ixsario.ui.home.HomeAdapter;

import java.util.List;

/**
 * 用户的微博列表的Adapter
 */
public class UserWeiboAdapter extends HomeAdapter {

	public UserWeiboAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	public UserWeiboAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	protected String genSecondLineTextViewContent(Weibo weibo) {
		// Builds the converted timestamp, two spaces, the R.string.from text and then the post's
		// org name, with no space added between the last two.
		return DatetimeUtil.convertDateTime(weibo.getTimestamp()) + "  " + context.getString(R.string.from)
				+ weibo.getOrgName();
	}

}
