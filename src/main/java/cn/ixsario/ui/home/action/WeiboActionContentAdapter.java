/*
 * Base for the detail page's per-action list adapters. It holds the weibo that the rows belong to
 * and an optional listener for action-count changes, and each subclass supplies getView.
 */
package cn.ixsario.ui.home.action;

import android.content.Context;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.model.Weibo;

import java.util.List;

/**
 * 微博详情中的动作内容适配器
 */
public abstract class WeiboActionContentAdapter extends ZYAdapter
{
    /**
     * Stays null until setWeibo is called, so it must be set before subclass code reads it, for
     * example when the comment adapter builds a reply or deletes a comment.
     */
    protected Weibo                           weibo;

    /**
     * Null until setWeiboActionCountChangedListener is called.
     */
    protected WeiboActionCountChangedListener weiboActionCountChangedListener;

    public interface WeiboActionCountChangedListener
    {
        public void onActionCountChanged();
    }

    public WeiboActionContentAdapter(List<BaseModel> baseModels, Context context)
    {
        super(baseModels, context);
    }

    public void setWeiboActionCountChangedListener(WeiboActionCountChangedListener weiboActionCountChangedListener)
    {
        this.weiboActionCountChangedListener = weiboActionCountChangedListener;
    }

    public void setWeibo(Weibo weibo)
    {
        this.weibo = weibo;
    }
}
