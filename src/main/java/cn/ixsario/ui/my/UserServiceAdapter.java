/*
 * Fills each row of the UserInfoContentAdapter base with a Serving's logo as the icon and its
 * name. Every element of listData must be a Serving, or the cast in setView fails.
 */
package cn.ixsario.ui.my;

import android.content.Context;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.model.Serving;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

public class UserServiceAdapter extends UserInfoContentAdapter {

	public UserServiceAdapter(Context context, List<BaseModel> listData) {
		super(context, listData);
	}

	@Override
	protected void setView(ViewHolder vh, int position) {
		Serving serving=(Serving) listData.get(position);
		ImageHolder.setAvatar(vh.ivIcon, serving.getLogo());
		vh.tvName.setText(serving.getName());
	}

}
