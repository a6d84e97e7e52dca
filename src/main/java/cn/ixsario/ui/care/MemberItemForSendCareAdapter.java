/*
 * Binds a flat list of MemberItem rows, where each row is either a category header or a member,
 * using one layout that switches between a header label and a member block. The caller's list is
 * read on every call, so the caller changes it and then notifies the adapter.
 */
package cn.ixsario.ui.care;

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
 * 成员条目的列表适配器.
 * 
 */
public class MemberItemForSendCareAdapter extends BaseAdapter {

	private List<MemberItem> memberItemList;

	private Context context;

	public MemberItemForSendCareAdapter(List<MemberItem> memberItemList,
			Context context) {
		this.memberItemList = memberItemList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return memberItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return memberItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberItemViewHolder vh;
		// Finds the row's views once per new view and caches them in the tag for recycled views.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.care_list_item, null);

			vh = new MemberItemViewHolder();
			vh.tvCategoryModule = (TextView) convertView
					.findViewById(R.id.tv_member_category);
			vh.llMemberModule = (LinearLayout) convertView
					.findViewById(R.id.ll_member_module);
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
			vh.ivSelectedMark = (ImageView) convertView
					.findViewById(R.id.iv_selected_mark);
			vh.tvExtraAttr = (TextView) convertView
					.findViewById(R.id.tv_extra_attr);

			convertView.setTag(vh);
		} else {
			vh = (MemberItemViewHolder) convertView.getTag();
		}

		final MemberItem memberItem = memberItemList.get(position);
		// Views are recycled between header rows and member rows, so both branches set the
		// visibility of both parts.
		if (memberItem.isCategory()) {
			vh.tvCategoryModule.setVisibility(View.VISIBLE);
			vh.llMemberModule.setVisibility(View.GONE);

			vh.tvCategoryModule.setText(memberItem.getCategoryName());

			// Resource 0 clears the background, so header rows lose the press selector that member
			// rows set.
			convertView.setBackgroundResource(0);
		} else {
			vh.tvCategoryModule.setVisibility(View.GONE);
			vh.llMemberModule.setVisibility(View.VISIBLE);

			ImageHolder.setAvatar(vh.ivAvatar, memberItem.getEmployee()
					.getUserface());
			vh.tvName.setText(memberItem.getEmployee().getName());

			// 0: 女, 1: 男
			int sex = memberItem.getEmployee().getSex();
			// Sex 0 shows the female icon and 1 the male icon; any other value shows a transparent
			// image.
			if (sex == 0) {
				vh.ivSex.setImageResource(R.drawable.female);
			} else if (sex == 1) {
				vh.ivSex.setImageResource(R.drawable.male);
			} else {
				vh.ivSex.setImageResource(R.drawable.transparent_image);
			}

			// The selected mark follows the item's own flag, so selection changes need a data-set
			// notification to redraw.
			if (memberItem.isSelected()) {
				vh.ivSelectedMark.setVisibility(View.VISIBLE);
			} else {
				vh.ivSelectedMark.setVisibility(View.GONE);
			}

			vh.tvExtraAttr.setText(memberItem.getEmployee().getExtraAttr());

			convertView.setBackgroundResource(R.drawable.topic_item_selector);
		}

		return convertView;
	}

	private class MemberItemViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		ImageView ivSex;
		ImageView ivSelectedMark;
		TextView tvExtraAttr;
		TextView tvCategoryModule;
		LinearLayout llMemberModule;
	}

}
