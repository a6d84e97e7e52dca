/*
 * Holds message counters that Gson fills from the server keys named on each field, plus one
 * counter that only code sets, and lets callers merge a newer copy, clear or step single counters
 * and read totals. update copies changed values from a newer instance and recomputes mWeiboCount
 * when any of its four source counters changes. The aggregate getters build on each other:
 * getCommentCount and getNotifyCount feed getMessageTotalCount, which feeds getTotalCount.
 * Instances go into and out of a Parcel through QuickSetParcelableUtil.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 消息数统计
 */
public class NewMessageCount extends BaseModel implements Parcelable {
    /**
     * Keys for getCountByType; only WEIBO through SERVICE have a case there, so the other five
     * constants yield 0.
     */
    public enum CountType {
        WEIBO, PL_MESSAGE, ATME, COMMENT, LIKE, NOTIFICATION, SERVICE,
        INFORMATION, NOTICE, HOMEWORK, ACTIVITY,SCHOOLLETTER
    }

    private int mPlMsgCount; // 私信数量

    @SerializedName("total")
    private int mTotalCount;

    /**
     * Derived value: calculateWeiboCount overwrites it with mInformation + mNotice + mHomework +
     * mActivity, and updateWeiboCount sets it to 0 without touching those four.
     */
    @SerializedName("weibo_count")
    private int mWeiboCount;

    @SerializedName("atme")
    private int mAtmeCount;

    @SerializedName("global_comment")
    private int mAppCommentCount;

    @SerializedName("weibo_comment")
    private int mWeiboCommentCount;

    @SerializedName("mylike")
    private int mMyLikeCount;

    @SerializedName("notice")
    private int mNotice;

    @SerializedName("information")
    private int mInformation;

    @SerializedName("homework")
    private int mHomework;

    @SerializedName("activity")
    private int mActivity;

    @SerializedName("follow")
    private int mFollow;

    @SerializedName("freshman")
    private int mFreshManCount;

    @SerializedName("group")
    private int mCommonGroupMsgCount;

    @SerializedName("group_apply")
    private int mGroupApplyCount;

    @SerializedName("group_invite")
    private int mGroupInviteCount;

    @SerializedName("service")
    private int mServiceCount;

    @SerializedName("schoolletter")
    private int mSchoolLetter;

    public int getmServiceCount() {
        return mServiceCount;
    }

    public void setmServiceCount(int mServiceCount) {
        this.mServiceCount = mServiceCount;
    }

    /**
     * Per-service breakdown that may be null; the three methods that walk it treat null as having
     * no items.
     */
    @SerializedName("servicemsg")
    private List<ServiceItemCount> mServiceItemCounts;

    /**
     * Merges a newer snapshot field group by field group and returns true in every case. Comment
     * and notify counters are compared by their sums and then copied as whole groups, so weibo and
     * app comments going from 2+3 to 3+2 keep the sum at 5 and neither field is copied.
     */
    public boolean update(NewMessageCount newMsgCount) {
        if (newMsgCount.getCommentCount() != getCommentCount()) {
            mWeiboCommentCount = newMsgCount.mWeiboCommentCount;
            mAppCommentCount = newMsgCount.mAppCommentCount;
        }

        if (newMsgCount.mMyLikeCount != mMyLikeCount) {
            mMyLikeCount = newMsgCount.mMyLikeCount;
        }

        if (newMsgCount.mAtmeCount != mAtmeCount) {
            mAtmeCount = newMsgCount.mAtmeCount;
        }
        if (newMsgCount.mServiceCount != mServiceCount) {
            mServiceCount = newMsgCount.mServiceCount;
        }

        if (newMsgCount.getNotifyCount() != getNotifyCount()) {
            mFollow = newMsgCount.mFollow;
            mFreshManCount = newMsgCount.mFreshManCount;
            mCommonGroupMsgCount = newMsgCount.mCommonGroupMsgCount;
            mGroupApplyCount = newMsgCount.mGroupApplyCount;
            mGroupInviteCount = newMsgCount.mGroupInviteCount;
        }

        // A null list in the newer snapshot keeps the current list rather than clearing it; a
        // non-null one is shared by reference, not copied.
        if (newMsgCount.mServiceItemCounts != null)
            mServiceItemCounts = newMsgCount.mServiceItemCounts;

        // Each of these four changes recomputes mWeiboCount from the fields already updated, so
        // after the block it equals their sum if any changed; if none changed, mWeiboCount keeps
        // its earlier value.
        if (newMsgCount.mInformation != mInformation) {
            mInformation = newMsgCount.mInformation;
            calculateWeiboCount();
        }
        if (newMsgCount.mNotice != mNotice) {
            mNotice = newMsgCount.mNotice;
            calculateWeiboCount();
        }

        if (newMsgCount.mHomework != mHomework) {
            mHomework = newMsgCount.mHomework;
            calculateWeiboCount();
        }

        if (newMsgCount.mActivity != mActivity) {
            mActivity = newMsgCount.mActivity;
            calculateWeiboCount();
        }
        if (newMsgCount.mSchoolLetter != mSchoolLetter) {
            mSchoolLetter = newMsgCount.mSchoolLetter;
        }
        return true;
    }

    /**
     * Sums getmMsgCount over all items, e.g. items holding 2 and 5 give 7.
     */
    public int getAllServiceItemCount() {
        int count = 0;
        if (mServiceItemCounts == null)
            return count;
        for (ServiceItemCount serviceItemCount : mServiceItemCounts) {
            count += serviceItemCount.getmMsgCount();
        }
        return count;
    }

    /**
     * Returns the count of the last item whose id matches, or 0 when none matches.
     */
    public int getServiceItemCount(int id) {
        int count = 0;
        if (mServiceItemCounts == null)
            return count;
        for (ServiceItemCount serviceItemCount : mServiceItemCounts) {
            if (serviceItemCount.getmServiceId() == id)
                count = serviceItemCount.getmMsgCount();
        }
        return count;
    }

    /**
     * Zeroes every item with this id in place, so any other holder of the same list, such as the
     * snapshot it came from in update, sees the change.
     */
    public void updateServiceItemCount(int id) {
        if (mServiceItemCounts == null)
            return;
        for (ServiceItemCount serviceItemCount : mServiceItemCounts) {
            if (serviceItemCount.getmServiceId() == id)
                serviceItemCount.setmMsgCount(0);
        }
    }

    public void calculateWeiboCount() {
        mWeiboCount = mInformation + mNotice + mHomework + mActivity;
    }

    /**
     * Clears only the derived total; the four source counters stay, so a later calculateWeiboCount
     * brings the old sum back.
     */
    public void updateWeiboCount() {
        mWeiboCount = 0;
    }

    public void updateSchoolLetterCount() {
        mSchoolLetter = 0;
    }

    public void updateAtMeCount() {
        mAtmeCount = 0;
    }

    public void updateLikeCount() {
        mMyLikeCount = 0;
    }

    public void updateWeiboCommentCount() {
        mWeiboCommentCount = 0;
    }

    /**
     * The clear and set methods for information, notice, homework and activity do not call
     * calculateWeiboCount, so mWeiboCount keeps its last value until that method runs.
     */
    public void clearInformation() {
        setInformation(0);
    }

    public int getInformation() {
        return mInformation;
    }

    public void setInformation(int mInformation) {
        this.mInformation = mInformation;
    }

    public void clearNotice() {
        setNotice(0);
    }

    public int getNotice() {
        return mNotice;
    }

    public void setNotice(int mNotice) {
        this.mNotice = mNotice;
    }

    public void clearHomework() {
        setHomework(0);
    }

    public int getHomework() {
        return mHomework;
    }

    public void setHomework(int mHomework) {
        this.mHomework = mHomework;
    }

    public void clearActivity() {
        setActivity(0);
    }

    public int getActivity() {
        return mActivity;
    }

    public void setActivity(int mActivity) {
        this.mActivity = mActivity;
    }

    public void updateAppCommentCount() {
        mAppCommentCount = 0;
    }

    public void updateCommonGroupMsgCount() {
        mCommonGroupMsgCount = 0;
    }

    public void updateFollowMsgCount() {
        mFollow = 0;
    }

    /**
     * Subtracts the read count and floors at 0, e.g. 3 minus 5 gives -2, which is stored as 0.
     */
    public void reducePlMessageCount(int readedCount) {
        mPlMsgCount -= readedCount;
        if (mPlMsgCount < 0) {
            mPlMsgCount = 0;
        }
    }

    /**
     * Same floor-at-zero subtraction applied to mServiceCount; the per-item counts in
     * mServiceItemCounts are left as they are.
     */
    public void updateServiceCount(int readedCount) {
        mServiceCount -= readedCount;
        if (mServiceCount < 0) {
            mServiceCount = 0;
        }
    }

    /**
     * Decrements by one and floors at 0, as the two group reducers below also do.
     */
    public void reduceFreshmanCount() {
        mFreshManCount -= 1;
        if (mFreshManCount < 0) {
            mFreshManCount = 0;
        }
    }

    public void reduceGroupApplyMsgCount() {
        mGroupApplyCount -= 1;
        if (mGroupApplyCount < 0) {
            mGroupApplyCount = 0;
        }
    }

    public void reduceGroupInviteMsgCount() {
        mGroupInviteCount -= 1;
        if (mGroupInviteCount < 0) {
            mGroupInviteCount = 0;
        }
    }

    /**
     * This and the two increase methods below add one with no upper bound.
     */
    public void increaseFreshmanCount() {
        mFreshManCount += 1;
    }

    public void increaseGroupApplyMsgCount() {
        mGroupApplyCount += 1;
    }

    public void increaseGroupInviteMsgCount() {
        mGroupInviteCount += 1;
    }

    /**
     * Maps a CountType to its counter, deferring to getCommentCount and getNotifyCount for the
     * summed types.
     */
    public int getCountByType(CountType type) {
        int count = 0;
        switch (type) {
            case WEIBO:
                count = mWeiboCount;
                break;

            case PL_MESSAGE:
                count = mPlMsgCount;
                break;

            case ATME:
                count = mAtmeCount;
                break;

            case COMMENT:
                count = getCommentCount();
                break;

            case LIKE:
                count = mMyLikeCount;
                break;

            case NOTIFICATION:
                count = getNotifyCount();
                break;

            case SERVICE:
                count = mServiceCount;
                break;
        }
        return count;
    }

    /**
     * Sum of the five notify fields that update copies as one group.
     */
    public int getNotifyCount() {
        return mFreshManCount + mCommonGroupMsgCount + mGroupApplyCount + mGroupInviteCount
                + mFollow;
    }

    /**
     * 计算通知消息数+微博数
     *
     * @return （通知消息数+微博数）
     */
    public int getTotalCount() {
        // E.g. a message total of 9 plus mWeiboCount 4 gives 13; mSchoolLetter is in neither sum.
        return this.getMessageTotalCount() + mWeiboCount;
    }

    /**
     * 获取申请信息数量
     *
     * @return 申请信息数量
     */
    public int getGroupApplyCount() {
        return mGroupApplyCount;
    }

    /**
     * 获取邀请信息数量
     *
     * @return 邀请信息数量
     */
    public int getGroupInviteCount() {
        return mGroupInviteCount;
    }

    public int getCommentCount() {
        return mWeiboCommentCount + mAppCommentCount;
    }

    public int getAppCommentCount() {
        return mAppCommentCount;
    }

    public int getWeiboCommentCount() {
        return mWeiboCommentCount;
    }

    public int getWeiboCount() {
        return mWeiboCount;
    }

    public int getPlMessageCount() {
        return mPlMsgCount;
    }

    public void setPlMessageCount(int plMsgCount) {
        mPlMsgCount = plMsgCount;
    }

    public int getAtmeCount() {
        return mAtmeCount;
    }

    public int getMyLikeCount() {
        return mMyLikeCount;
    }

    public int getServiceCount() {
        return mServiceCount;
    }

    /**
     * Leaves out mWeiboCount and mSchoolLetter; e.g. 2 pl messages, comments 1+1, no likes, notify
     * 3, service 1 and atme 1 give 9.
     */
    public int getMessageTotalCount() {
        return mPlMsgCount + getCommentCount() + mMyLikeCount + getNotifyCount()
                + mServiceCount + mAtmeCount;
    }
    
    public int getSchoolLetter() {
        return mSchoolLetter;
    }

    public void setSchoolLetter(int SchoolLetter) {
        this.mSchoolLetter = SchoolLetter;
    }

    public NewMessageCount() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Delegates to QuickSetParcelableUtil; CREATOR reads back through the same utility with
        // this class, so both directions depend on it alone.
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Parcelable.Creator<NewMessageCount> CREATOR = new Creator<NewMessageCount>() {

        @Override
        public NewMessageCount[] newArray(int size) {
            return new NewMessageCount[size];
        }

        @Override
        public NewMessageCount createFromParcel(Parcel source) {
            NewMessageCount obj = QuickSetParcelableUtil.read(source, NewMessageCount.class);
            return obj;
        }
    };

}
