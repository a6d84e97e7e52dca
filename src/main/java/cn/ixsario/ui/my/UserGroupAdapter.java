/*
 * Fills each row of the UserInfoContentAdapter base with a group's logo as the icon and its name.
 * Every element of listData must be a Group, or the cast fails.
 */
package cn.ixsario.ui.my;

import android.content.Context;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.model.Group;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

public class UserGroupAdapter extends UserInfoContentAdapter {

	public UserGroupAdapter(Context context, List<BaseModel> listData) {
		super(context, listData);
	}

	@Override
	protected void setView(ViewHolder vh, int position) {
		Group group=(Group) listData.get(position);
		ImageHolder.setAvatar(vh.ivIcon, group.getLogo());
		vh.tvName.setText(group.getName());
	}

}
