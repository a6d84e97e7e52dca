/*
 * Holder pairing one Activity with its AppCommentInfo, the comment list and count. Both fields
 * start null and are set only through the setters.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

public class ActivityInfo extends BaseModel {
    private Activity mActivity;
    private AppCommentInfo mActivityComment;
    
    public Activity getActivity() {
        return mActivity;
    }
    public void setActivity(Activity activity) {
        mActivity = activity;
    }
    public AppCommentInfo getActivityComment() {
        return mActivityComment;
    }
    public void setActivityComment(AppCommentInfo activityComment) {
        mActivityComment = activityComment;
    }
}
