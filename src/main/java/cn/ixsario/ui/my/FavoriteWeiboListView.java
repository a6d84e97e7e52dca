/*
 * Feeds a list view with the user's favorite weibos. A fresh load calls FavoriteBiz with no
 * cursor, and a footer load passes the id of the last loaded weibo to fetch what follows. A
 * transparent drawable serves as the row divider.
 */
package cn.ixsario.ui.my;

import android.content.Context;
import android.util.AttributeSet;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.api.biz.FavoriteBiz;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

/**
 * 我的收藏——微博 
 *
 */
public class FavoriteWeiboListView extends BaseListView {

    @SuppressWarnings("deprecation")
    public FavoriteWeiboListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(context.getResources().getDrawable(R.drawable.transparent_image));
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        return FavoriteBiz.retrieveFavoriteWeibos();
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // Needs listData to be non-empty and made of Weibo items, because the last item's weiboId
        // is the paging cursor.
        return FavoriteBiz.retrieveFavoriteWeibos((((Weibo)listData.get(listData.size() -1)).getWeiboId()));
    }
}
