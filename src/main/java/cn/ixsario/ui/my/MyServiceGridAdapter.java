/*
 * Binds service accounts to grid cells with a round logo and a name. On tap it opens either the
 * service message list or the detail screen, depending on subscription. Cells are recycled through
 * a tagged Holder, so each bind rewrites the image, the name and the click listener for the
 * current item. The context must be an Activity, because the click handler casts it.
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
import cn.ixsario.R;
import cn.ixsario.model.Serving;
import cn.ixsario.ui.find.ServingDetailAct;
import cn.ixsario.ui.message.ServingMessageAct;
import cn.ixsario.util.ui.image.ImageHolder;
import cn.ixsario.widget.RoundImageView;

import java.util.List;

public class MyServiceGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<Serving> mServingList;

	public MyServiceGridAdapter(Context mContext, List<Serving> mServingList) {
		this.mContext = mContext;
		this.mServingList = mServingList;
	}

	@Override
	public int getCount() {
		return mServingList.size();
	}

	@Override
	public Object getItem(int position) {
		return mServingList.get(position);
	}

	@Override
	public long getItemId(int position) {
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
			// Done once per inflated cell, since the Holder keeps this image view for every later
			// bind.
			holder.image.setImageSize(DensityUtil.dip2px(mContext, 48));
			holder.mName = (TextView) convertView
					.findViewById(R.id.my_fragment_grid_item_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Declared final so the click listener created below captures this item rather than
		// whatever the recycled cell showed before.
		final Serving serving = mServingList.get(position);

		// 设置服务号头像
		if (serving.getLogo() != null && !"".endsWith(serving.getLogo())) {
			// The test passes only for a non-null, non-empty logo, because the empty string ends
			// with another string only when that string is also empty.
			ImageHolder.setAvatar(holder.image, serving.getLogo(),
					R.drawable.default_serving_logo);
		} else {
			holder.image.setImageResource(R.drawable.default_serving_logo);
		}

		// 设置服务号名称
		String servingName = serving.getName();
		holder.mName.setText(servingName);

		// 设置服务号项的点击事件：点击打开服务号详情（已订阅的服务号跳服务号消息列表）
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Subscribed accounts open the message list, with the account passed as a plain
				// extra named serving. Other accounts open the detail screen, with the account in
				// a bundle under SERVING_ITEM.
				if (serving.isSubscribed()) {
					Intent intent = new Intent((Activity) mContext,
							ServingMessageAct.class);
					intent.putExtra("serving", serving);
					ActivityUtil.startActivity((Activity) mContext, intent);
				} else {
					Intent intent = new Intent((Activity) mContext,
							ServingDetailAct.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("SERVING_ITEM", serving);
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
