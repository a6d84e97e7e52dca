/*
 * Builds the rows of the message-group list from the PLMessage items in the ZYAdapter's
 * baseModelList. Each row gets an avatar and a name chosen by the group's type and members, the
 * last letter's text, the modify time, an unread badge, and a mark shown when AppLocalCache has
 * notifying off for the group. Views are inflated once and then reused through a ViewHolder kept
 * in the tag.
 */
package cn.ixsario.ui.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.java.utils.DatetimeUtil;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.PersonalLetter;
import cn.ixsario.model.User;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.List;

/**
 * Letter groups (PLMessage) of the messages tab: name, last letter, time, unread count and the
 * muted mark.
 */
public class MessageGroupAdapter extends ZYAdapter {

	public MessageGroupAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.message_group_list_item1, null);
			// The inbox block of this layout is only shown in the list header.
			convertView.findViewById(R.id.ll_regular_msg).setVisibility(View.GONE);
			// Lookups happen once per inflated view; a reused view brings its holder in its tag.
			vh = new ViewHolder();
			vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_pl_msg_avatar);
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_pl_msg_name);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_pl_msg_content);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_pl_msg_time);
			vh.ivNotifyOff = (ImageView) convertView.findViewById(R.id.iv_pl_msg_notify_off);
			vh.tvCount = (TextView) convertView.findViewById(R.id.tv_pl_msg_count);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Every item must be a PLMessage, or the cast fails.
		PLMessage plGroup = (PLMessage) baseModelList.get(position);
		List<User> members = plGroup.getMemberList();
		boolean hasMembers = members != null && members.size() > 0;
		// Member lists hold the other users only; a dual chat shows the other user.
		if (plGroup.getType() == 1 && hasMembers) {
			ImageHolder.setAvatar(vh.ivAvatar, members.get(0).getFace(), R.drawable.default_avatar);
		} else {
			// Groups, and dual chats with no members loaded, get the group logo.
			vh.ivAvatar.setImageResource(R.drawable.default_group_logo);
		}
		vh.tvName.setText(genGroupName(plGroup, hasMembers));

		PersonalLetter lastMessage = plGroup.getLastMessage();
		vh.tvContent.setText(lastMessage == null ? "" : lastMessage.getContent());
		vh.tvTime.setText(DatetimeUtil.convertDateTime(plGroup.getModifyTime()));

		// The badge is hidden at zero so that a reused row does not keep an old count.
		if (plGroup.getUnreadCount() > 0) {
			vh.tvCount.setVisibility(View.VISIBLE);
			vh.tvCount.setText(plGroup.getNewMsgCountString());
		} else {
			vh.tvCount.setVisibility(View.GONE);
		}
		// The mark shows when notifying is off for this group id.
		vh.ivNotifyOff.setVisibility(AppLocalCache.getPlMessageIfNotify(plGroup.getGroupId())
				? View.GONE : View.VISIBLE);
		return convertView;
	}

	/**
	 * Same naming as the chat screen's title: the other user, else the title, else the members.
	 */
	private String genGroupName(PLMessage plGroup, boolean hasMembers) {
		// A dual chat without members falls back to a fixed label.
		if (plGroup.getType() == 1) {
			return hasMembers ? plGroup.getMemberList().get(0).getUserName()
					: context.getString(R.string.normal_chat);
		}
		String title = plGroup.getTitle();
		// A title that reads as the text "null" counts as empty, so the member names or the
		// unnamed label are used.
		if (!StringUtil.isEmpty(title) && !title.equals("null")) {
			return title;
		}
		return hasMembers ? plGroup.getMembersNameString() : context.getString(R.string.unnaming);
	}

	private static class ViewHolder {
		ImageView ivAvatar;
		TextView tvName;
		TextView tvContent;
		TextView tvTime;
		ImageView ivNotifyOff;
		TextView tvCount;
	}
}
