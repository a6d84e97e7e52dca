/*
 * Binds a list of groups to grid cells that show a round logo and a name, and opens one of two
 * group screens when a cell is tapped. getView reuses recycled cells through a tagged Holder, so
 * each bind must overwrite every view and re-attach the click listener for the current group. The
 * context given to the constructor is cast to Activity in the click handler, so it must be an
 * Activity.
 */
package cn.ixsario.ui.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.java.utils.StringUtil;
import cn.ixsario.R;
import cn.ixsario.model.Group;
import cn.ixsario.ui.find.GroupDetailAct;
import cn.ixsario.ui.find.GroupMessageAct;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.widget.RoundImageView;

import java.util.List;

public class MyGroupGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<Group> mGroupList;

	/**
	 * Keeps the caller's list by reference, so getCount, getItem and getView all read that same
	 * list.
	 */
	public MyGroupGridAdapter(Context mContext, List<Group> mGroupList) {
		this.mContext = mContext;
		this.mGroupList = mGroupList;
	}

	@Override
	public int getCount() {
		return mGroupList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids follow list order rather than identifying a group.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(mContext, R.layout.my_fragment_grid_item,
					null);
			holder.image = (RoundImageView) convertView
					.findViewById(R.id.my_fragment_grid_item_img);
			// Done once per inflated cell, since the Holder keeps the same image view for every
			// later bind; the size is 48 dp converted for the screen density.
			holder.image.setImageSize(DensityUtil.dip2px(mContext, 48));
			holder.mName = (TextView) convertView
					.findViewById(R.id.my_fragment_grid_item_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Declared final so the click listener created below captures this group rather than
		// whatever the recycled cell showed before.
		final Group group = mGroupList.get(position);

		// 设置圈子头像
		if (!StringUtil.isEmpty(group.getLogo())) {
			ImageHolder.setAvatar(holder.image, group.getLogo(),
					R.drawable.default_group_logo);
		} else {
			holder.image.setImageResource(R.drawable.default_group_logo);
		}

		// 设置圈子名称
		String groupName = group.getName();
		holder.mName.setText(groupName);

		// 设置圈子项的点击事件：控制状态为0时打开圈子消息列表，否则打开圈子详情
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Control state 0 opens the group message list, and any other value opens the
				// group detail screen. The two screens get the group under different bundle keys,
				// and each screen must read its own key.
				if (group.getCtrlState() == 0) {
					Intent intent = new Intent((Activity) mContext,
							GroupMessageAct.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("GROUP_BUNDLE_KEY", group);
					intent.putExtras(bundle);
					ActivityUtil.startActivity((Activity) mContext, intent);
				} else {
					Intent intent = new Intent((Activity) mContext,
							GroupDetailAct.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("GROUP_BUNDLE_ITEM", group);
					intent.putExtras(bundle);
					ActivityUtil.startActivity((Activity) mContext, intent);
				}
			}
		});
		return convertView;
	}

	private class Holder {
		/** 头像 */
		public RoundImageView image;
		/** 名字 */
		public TextView mName;
	}
}
