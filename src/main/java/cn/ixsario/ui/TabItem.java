/*
 * Describes one bottom tab as four values: an icon drawable id, a container view id, a name string
 * id and the fragment class the tab shows. genTabItems builds the fixed set of six tabs in display
 * order. The accessors let callers read or replace any of the four values.
 */
package cn.ixsario.ui;

import cn.ixsario.R;
import cn.ixsario.ui.care.CareFragment;
import cn.ixsario.ui.fragment.BaseTabFragment;
import cn.ixsario.ui.growup.GrowUpFragment;
import cn.ixsario.ui.home.HomeFragment;
import cn.ixsario.ui.message.MyMessageFragment;
import cn.ixsario.ui.my.MyFragment;
import cn.ixsario.ui.schoolletter.SchoolLetterFragment;

import java.util.ArrayList;
import java.util.List;

public class TabItem {

    /**
     * These three ids are Android resource ids from R. They are 0 when the no-argument constructor
     * is used.
     */
    private int tabIconID; // 标签图标id
    private int tabViewID; // 标签View id
    private int tabNameID; // 标签名称id
    /**
     * Null after the no-argument constructor until it is set.
     */
    private Class<? extends BaseTabFragment> tabFragmentClass; // 标签对应的Fragment类型

    public TabItem() {

    }

    public TabItem(int iconId, int viewId, int nameId, Class<? extends BaseTabFragment> fragmentClass) {
        tabIconID = iconId;
        tabViewID = viewId;
        tabNameID = nameId;
        tabFragmentClass = fragmentClass;
    }

    /**
     * Builds a new list on every call, so callers may change it freely. The order is school
     * letter, home, care, grow up, messages and my, each tab pairing a selector icon with its
     * frame id, label and fragment class.
     */
    public static List<TabItem> genTabItems() {
        List<TabItem> tabItems = new ArrayList<TabItem>();
        tabItems.add(new TabItem(R.drawable.tab_school_letter_selector, R.id.fl_tab_school_letter, R.string.tab_letter,
                SchoolLetterFragment.class));
        tabItems.add(new TabItem(R.drawable.tab_home_selector, R.id.fl_tab_home, R.string.tab_home,
                HomeFragment.class));
        tabItems.add(new TabItem(R.drawable.tab_care_selector, R.id.fl_tab_care, R.string.care, CareFragment.class));
        tabItems.add(new TabItem(R.drawable.tab_grow_up_selector, R.id.fl_tab_grow_up, R.string.grow_up,
                GrowUpFragment.class));
        tabItems.add(new TabItem(R.drawable.tab_msg_selector, R.id.fl_tab_msg, R.string.tab_msg,
                MyMessageFragment.class));
        tabItems.add(new TabItem(R.drawable.tab_my_selector, R.id.fl_tab_my, R.string.tab_my, MyFragment.class));
        return tabItems;
    }

    public int getTabIconID() {
        return tabIconID;
    }

    public void setTabIconID(int tabIconID) {
        this.tabIconID = tabIconID;
    }

    public int getTabViewID() {
        return tabViewID;
    }

    public void setTabViewID(int tabViewID) {
        this.tabViewID = tabViewID;
    }

    public int getTabNameID() {
        return tabNameID;
    }

    public void setTabNameID(int tabNameID) {
        this.tabNameID = tabNameID;
    }

    public Class<? extends BaseTabFragment> getTabFragmentClass() {
        return tabFragmentClass;
    }

    public void setTabFragmentClass(Class<? extends BaseTabFragment> tabFragmentClass) {
        this.tabFragmentClass = tabFragmentClass;
    }

}
