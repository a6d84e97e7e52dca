/*
 * List adapter for choosing members, where each row is either a category heading or a member line
 * showing avatar, name, sex icon, selection mark and extra attribute. Rows are recycled through a
 * view holder kept in the view's tag, so every bind sets visibility and background for whichever
 * kind of row it shows.
 */
package cn.ixsario.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixsario.R;
import cn.ixsario.model.MemberItem;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

/**
 * 联系人选择列表适配器
 */
public class MemberItemForChooseAdapter extends BaseAdapter {
	/**
	 * The constructor's list is used as given; getCount and getView read it on each call.
	 */
	private List<MemberItem> memberItemList;
	private Context context;

	public MemberItemForChooseAdapter(List<MemberItem> memberItemList,
			Context context) {
		super();
		this.memberItemList = memberItemList;
		this.context = context;
	}

	private class MemberItemViewHolder {
		TextView tvCategoryModule;
		LinearLayout llMemberModule;
		ImageView ivAvatar;
		TextView tvName;
		ImageView ivSex;
		ImageView ivSelectedMark;
		TextView tvExtraAttr;
	}

	public int getCount() {
		return memberItemList.size();
	}

	public Object getItem(int position) {
		return memberItemList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MemberItemViewHolder viewHolder = null;
		// Inflates and looks up the views only for a new row; recycled rows reuse the holder from
		// the tag.
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.choose_member_item,
					null);

			viewHolder = new MemberItemViewHolder();

			viewHolder.tvCategoryModule = (TextView) convertView
					.findViewById(R.id.tv_member_category);
			viewHolder.llMemberModule = (LinearLayout) convertView
					.findViewById(R.id.ll_member_module);

			viewHolder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.ivSex = (ImageView) convertView
					.findViewById(R.id.iv_sex);
			viewHolder.ivSelectedMark = (ImageView) convertView
					.findViewById(R.id.iv_selected_mark);
			viewHolder.tvExtraAttr = (TextView) convertView
					.findViewById(R.id.tv_extra_attr);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MemberItemViewHolder) convertView.getTag();
		}

		MemberItem memberItem = memberItemList.get(position);
		if (memberItem.isCategory()) {
			viewHolder.tvCategoryModule.setVisibility(View.VISIBLE);
			viewHolder.llMemberModule.setVisibility(View.GONE);

			viewHolder.tvCategoryModule.setText(memberItem.getCategoryName());

			// 设置透明背景
			convertView.setBackgroundResource(0);
		} else {
			viewHolder.tvCategoryModule.setVisibility(View.GONE);
			viewHolder.llMemberModule.setVisibility(View.VISIBLE);

			ImageHolder.setAvatar(viewHolder.ivAvatar, memberItem.getEmployee()
					.getUserface());
			viewHolder.tvName.setText(memberItem.getEmployee().getName());
			int sex = memberItem.getEmployee().getSex();
			// 0 shows female and 1 shows male; any other value sets a transparent image so a
			// recycled row loses its old icon.
			if (sex == 0) {
				viewHolder.ivSex.setImageResource(R.drawable.female);
			} else if (sex == 1) {
				viewHolder.ivSex.setImageResource(R.drawable.male);
			} else {
				viewHolder.ivSex.setImageResource(R.drawable.transparent_image);
			}

			// Set in both branches so a recycled row never keeps a stale mark.
			if (memberItem.isSelected()) {
				viewHolder.ivSelectedMark.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivSelectedMark.setVisibility(View.GONE);
			}

			viewHolder.tvExtraAttr.setText(memberItem.getEmployee()
					.getExtraAttr());

			// 设置背景图片
			convertView.setBackgroundResource(R.drawable.topic_item_selector);
		}

		return convertView;
	}
}
