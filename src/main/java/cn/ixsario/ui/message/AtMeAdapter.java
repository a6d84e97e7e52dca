/*
 * Reuses HomeAdapter for mention rows and overrides only the text of each row's second line.
 */
package cn.ixsario.ui.message;

import android.content.Context;

import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.fragment.BaseFragment;
import cn.ixsario.ui.home.HomeAdapter;

import java.util.List;

public class AtMeAdapter extends HomeAdapter {

	public AtMeAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	public AtMeAdapter(List<BaseModel> baseModels, BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}
	
	/**
	 * Builds the time, two spaces, the from label and the org name; for time T and org N the
	 * result is T, two spaces, the from text, then N.
	 */
	@Override
	protected String genSecondLineTextViewContent(Weibo weibo) {
		return new StringBuilder(String.valueOf(DatetimeUtil.convertDateTime(weibo.getTimestamp())))
				.append("  ")
				.append(context.getString(R.string.from))
				.append(weibo.getOrgName())
				.toString();
	}
}
