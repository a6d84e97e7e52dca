/*
 * Draws each GroupMember as a row of the choose_member_item layout and reuses row views through a
 * tag-stored holder. The category header and selection mark in that layout are always hidden here.
 * Tapping a row opens UserInfoAct for that member.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.model.GroupMember;
import cn.ixsario.ui.BaseAct;
import cn.ixsario.ui.my.UserInfoAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

public class GroupMemberListAdapter extends ZYAdapter {
	
	public GroupMemberListAdapter(List<BaseModel> baseModels, BaseAct baseFragment) {
		super(baseModels, baseFragment);
	}
	
	/**
	 * A new row view is inflated only when none is offered for reuse. Either way the row is
	 * refilled from the member at this position and its click listener is set again.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// 定义ViewHolder
		final MemberItemViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.choose_member_item, null);
			// 找到容器
			vh = new MemberItemViewHolder();
			// 设置标记集合
			vh.tvCategoryModule = (TextView) convertView.findViewById(R.id.tv_member_category);
			vh.llMemberModule = (LinearLayout) convertView.findViewById(R.id.ll_member_module);
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			vh.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
			vh.ivSelectedMark = (ImageView) convertView.findViewById(R.id.iv_selected_mark);
			// The holder is stored in the tag, so reused rows skip the findViewById lookups.
			convertView.setTag(vh);
		} else {
			vh = (MemberItemViewHolder) convertView.getTag();
		}
		// The list must hold only GroupMember objects, or this cast fails.
		final GroupMember groupMember = (GroupMember)baseModelList.get(position);
		
		// 显示item
		vh.tvCategoryModule.setVisibility(View.GONE);
		vh.llMemberModule.setVisibility(View.VISIBLE);
		
		// 显示部分数据
		ImageHolder.setAvatar(vh.ivAvatar, groupMember.getUserFace());
		vh.tvName.setText(groupMember.getUserName());
		// Sex 0 shows the female icon; any other value shows the male icon.
		if(groupMember.getSex() == 0){
			vh.ivSex.setImageResource(R.drawable.female);
		} else {
			vh.ivSex.setImageResource(R.drawable.male);
		}
		vh.ivSelectedMark.setVisibility(View.GONE);
		convertView.setBackgroundResource(R.drawable.topic_item_selector);
		
		// 增加item点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳转到个人详细信息  传递用户名和userId过去
				Intent intent = new Intent(context,UserInfoAct.class);
				// UserInfoAct receives the member's user id and name under these two extras keys.
				intent.putExtra("key_user_id", groupMember.getUserId());
				intent.putExtra("key_user_name", groupMember.getUserName());
				ActivityUtil.startActivity((Context) context, intent);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the six child views of one row so that binding needs no repeated lookups.
	 */
	private class MemberItemViewHolder{
		TextView tvCategoryModule;
		LinearLayout llMemberModule;
		ImageView ivAvatar;
		TextView tvName;
		ImageView ivSex;
		ImageView ivSelectedMark;
	}
	
}
