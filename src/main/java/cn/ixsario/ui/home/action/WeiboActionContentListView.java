/*
 * Base for the detail page's action lists, holding the weibo whose actions the subclasses fetch.
 * setWeibo must be called before any refresh reads it.
 */
package cn.ixsario.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;

import cn.ixsario.model.Weibo;

/**
 * 动作内容列表
 */
public abstract class WeiboActionContentListView extends XXListView
{
    protected Weibo weibo;

    public WeiboActionContentListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setWeibo(Weibo weibo)
    {
        this.weibo = weibo;
    }
}
