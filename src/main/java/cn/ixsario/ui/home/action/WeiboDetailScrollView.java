/*
 * A ScrollView that reports scroll changes to two optional listeners: one for vertical movement
 * and one for reaching the bottom of the content. Both are set through setters and may be null, in
 * which case the matching event is dropped.
 */
package cn.ixsario.ui.home.action;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 微博详情滚动控件 自定义的目的是方便监听滚动事件
 */
public class WeiboDetailScrollView extends ScrollView
{
    private OnScrollingListener        onScrollingListener;
    private onScrolledToBottomListener onScrolledToBottomListener;

    public WeiboDetailScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

        // Only a vertical change reaches onScrolling; horizontal-only changes are ignored.
        if (t != oldt && onScrollingListener != null)
        {
            if (onScrollingListener != null)
            {
                onScrollingListener.onScrolling(l, t, oldl, oldt);
            }
        }

        // 当y滚动的高度加上View的高度大于滚动的最大范围
        if (getHeight() + t >= computeVerticalScrollRange())
        {
            // The bottom check runs on every scroll change, not only vertical ones, so the bottom
            // listener is called again for each change while the view stays at the bottom. For
            // example, with a height of 800 and a range of 2000, it fires once t reaches 1200.
            if (onScrolledToBottomListener != null)
            {
                onScrolledToBottomListener.onScrolledToBottom();
            }
        }
    }

    public interface OnScrollingListener
    {
        /**
         * 滚动事件
         *
         * @param l 滚动后坐标轴左边的值
         * @param t 滚动后坐标轴上面的值
         * @param oldl 滚动前坐标轴左边的值
         * @param oldt 滚动前坐标轴上面的值
         */
        public void onScrolling(int l, int t, int oldl, int oldt);
    }

    public void setOnScrollingListener(OnScrollingListener onScrollingListener)
    {
        this.onScrollingListener = onScrollingListener;
    }

    public interface onScrolledToBottomListener
    {
        /**
         * 滚动到底部
         */
        public void onScrolledToBottom();
    }

    public void setOnScrolledToBottomListener(onScrolledToBottomListener onScrolledToBottomListener)
    {
        this.onScrolledToBottomListener = onScrolledToBottomListener;
    }
}
