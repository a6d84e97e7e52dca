/*
 * Fills each row of the UserInfoContentAdapter base with an organization's logo URL as the icon
 * and its name. Every element of listData must be an Organization, or the cast fails.
 */
package cn.ixsario.ui.my;

import android.content.Context;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.model.Organization;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

public class UserOrgAdapter extends UserInfoContentAdapter {

	public UserOrgAdapter(Context context, List<BaseModel> listData) {
		super(context, listData);
	}

	@Override
	protected void setView(ViewHolder vh, int position) {
		Organization org=(Organization) listData.get(position);
		ImageHolder.setAvatar(vh.ivIcon, org.getLogUrl());
		vh.tvName.setText(org.getName());
	}

}
