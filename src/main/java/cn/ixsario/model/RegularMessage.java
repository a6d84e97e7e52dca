/*
 * Describes the fixed message groups, each by a drawable id, a string id and the
 * NewMessageCount.CountType whose counter it displays. A static block builds five such groups once
 * at class load, in the order comment, like, at-me, service, notification, and stores them in a
 * private list.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Regular message representing the message group.
 *
 */
public class RegularMessage extends MessageGroup {
	/**
	 * Pre-defined message group list
	 */
	private static final List<BaseModel> regularMessageList = 
			new ArrayList<BaseModel>();
	
	/**
	 * Android resource ids from R, stored as plain ints and resolved by the caller.
	 */
	private int iconID;
	private int nameID;
	private NewMessageCount.CountType countType;
	
	static {
		// The add order fixes the list order, so reordering these lines reorders the groups.
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_comment, R.string.comment, NewMessageCount.CountType.COMMENT));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_like, R.string.like, NewMessageCount.CountType.LIKE));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_atme, R.string.at_me_doc, NewMessageCount.CountType.ATME));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_service, R.string.service, NewMessageCount.CountType.SERVICE));
		regularMessageList.add(new RegularMessage(R.drawable.msg_group_icon_notification, R.string.notification, NewMessageCount.CountType.NOTIFICATION));
	}
	
	public RegularMessage(int iconID, int nameID, NewMessageCount.CountType countType) {
		this.iconID = iconID;
		this.nameID = nameID;
		this.countType = countType;
	}
	
	public int getIconID() {
		return iconID;
	}
	
	public int getNameID() {
		return nameID;
	}
	
	public NewMessageCount.CountType getCountType() {
		return countType;
	}

}
