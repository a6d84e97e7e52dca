/*
 * Comment page holder with a list of AppComment entries and a total count. The count is stored
 * separately, not derived from the list size, so the two need not agree.
 */
package cn.ixsario.model;

import cn.jalvodor.model.BaseModel;

import java.util.List;

public class AppCommentInfo extends BaseModel {
    private List<AppComment> mComments;
    private int mCommentCount;

    public List<AppComment> getComments() {
        return mComments;
    }

    public void setComments(List<AppComment> comment) {
        mComments = comment;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
    }
}
