/*
 * Loads the comments of the weibo given through setWeibo. A fresh load asks for the weibo's
 * comments, and a footer load also passes the last loaded comment's id to continue after it. An
 * empty list shows a no-comment prompt.
 */
package cn.ixsario.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.model.Comment;

import java.util.List;

/**
 * 评论列表显示
 */
public class WeiboCommentListView extends WeiboActionContentListView
{

    public WeiboCommentListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException
    {
        return WeiboBiz.retrieveComments(weibo.getWeiboId());
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException
    {
        // Needs at least one loaded comment; an empty listData makes get(-1) throw
        // IndexOutOfBoundsException.
        return WeiboBiz.retrieveComments(weibo.getWeiboId(),
                ((Comment) listData.get(listData.size() - 1)).getCommentId());
    }

    @Override
    protected View genEmptyView()
    {
        return new WeiboDetailEmptyView(context,
                R.string.never_comment,
                R.drawable.weibo_detail_icon_empty_comment);
    }

}
