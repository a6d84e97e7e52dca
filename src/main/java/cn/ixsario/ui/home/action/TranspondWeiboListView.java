/*
 * Loads the forwards of the weibo given through setWeibo. A fresh load passes 0 where a footer
 * load passes the last loaded item's id, so that the next batch continues from there. An empty
 * result shows a no-forward icon and prompt.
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
import cn.ixsario.model.Weibo;

import java.util.List;

public class TranspondWeiboListView extends WeiboActionContentListView
{

    public TranspondWeiboListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException
    {
        return WeiboBiz.getTranspondWeibos(weibo.getWeiboId(), 0, 20);
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException
    {
        // Uses the last item in listData as the cursor, so at least one item must already be
        // loaded; an empty list makes get(-1) throw.
        int sid = ((Weibo) listData.get(listData.size() - 1)).getWeiboId();
        return WeiboBiz.getTranspondWeibos(weibo.getWeiboId(), sid, 20);
    }

    @Override
    protected View genEmptyView()
    {
        return new WeiboDetailEmptyView(context,
                R.string.never_transpond,
                R.drawable.weibo_detail_icon_empty_transpond);
    }

}
