/*
 * Loads the users who liked the weibo given through setWeibo, scoped by orgId. A fresh load starts
 * at 0, and a footer load continues after the last loaded user's id. No empty placeholder is
 * produced.
 */
package cn.ixsario.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.model.WeiboLikedUser;

import java.util.List;

/**
 * 点赞人列表
 */
public class WeiboDetailLikedUserListView extends WeiboActionContentListView
{
    /**
     * Stays 0 until setOrgId is called; both loads pass it first, so it should be set before
     * refreshing.
     */
    private int orgId;

    public WeiboDetailLikedUserListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException
    {
        return WeiboBiz.getWeiboDetailLikedUsers(orgId,
                weibo.getWeiboId(),
                0,
                20);
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException
    {
        // The cursor is the last user's getId(), not getUid(), and it needs a non-empty list or
        // get(-1) throws.
        int id = ((WeiboLikedUser) listData.get(listData.size() - 1)).getId();
        return WeiboBiz.getWeiboDetailLikedUsers(orgId,
                weibo.getWeiboId(),
                id,
                20);
    }

    @Override
    protected View genEmptyView()
    {
        // 没有点赞人时不显示空布局
        return null;
    }

    public int getOrgId()
    {
        return orgId;
    }

    public void setOrgId(int orgId)
    {
        this.orgId = orgId;
    }

}
