/*
 * Marks fragments as tabs, so they skip both slide animations and must implement autoRefresh.
 */
package cn.ixsario.ui.fragment;

/**
 * Tab Fragment基类
 */
public abstract class BaseTabFragment extends BaseFragment {

    @Override
    public boolean isTabFragment() {
        return true;
    }

    public abstract void autoRefresh();

    @Override
    protected void onDestroyViewWithAnim() {
    }
}
