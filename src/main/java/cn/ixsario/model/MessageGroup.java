package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * 消息分组
 */
public class MessageGroup extends BaseModel implements Parcelable {

	/**
	 * The JSON key "new" holds the unread count. It cannot be the field name because new is a Java
	 * keyword.
	 */
	@SerializedName("new")
	protected int unreadCount;

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	/**
	 * 生成新消息数文字
	 * 
	 * @return 新消息数
	 */
	public String getNewMsgCountString() {
		return StringUtil.genNewMsgCountString(this.unreadCount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		QuickSetParcelableUtil.write(dest, this);
	}

	/**
	 * The class passed to read decides what the Parcel is rebuilt as, so it must stay in step with
	 * what writeToParcel writes.
	 */
	public static final Parcelable.Creator<MessageGroup> CREATOR = new Parcelable.Creator<MessageGroup>() {
		@Override
		public MessageGroup createFromParcel(Parcel source) {
			return (MessageGroup) QuickSetParcelableUtil.read(source,
					PLMessage.class);
		}

		@Override
		public MessageGroup[] newArray(int size) {
			return new MessageGroup[size];
		}
	};

}
