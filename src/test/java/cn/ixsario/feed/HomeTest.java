package cn.ixsario.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.home.HomeFragment;

/** The home tab: the school's category tabs, each with its own posts, the post counts and the org switcher. */
public class HomeTest extends FeedTestBase {

    @Test
    public void categoryTabsCountsAndOrgSwitcher() throws Exception {
        post(OTHER, "Reading list for May", 1);
        post(OTHER, "Parents meeting at 7", 2);
        post(TEACHER, "My own note", 1);
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView lv = openTab(act, R.id.fl_tab_home, HomeFragment.class);
        View home = inTab(act, HomeFragment.class, R.id.fragment_container);
        tapUntil(act.findViewById(R.id.fl_tab_home), () -> items(lv) > 1 && text(row(lv, 0), R.id.tv_weibo_content).equals("My own note"));
        assertEquals("Reading list for May", text(row(lv, 1), R.id.tv_weibo_content));
        assertEquals("资讯", text(home.findViewById(R.id.ll_information), R.id.tv_tab_name));
        assertEquals("一中", text(home, R.id.tv_header_center));
        int mine = 0;
        for (JsonObject p : server.state.rows("weibo"))
            mine += p.get("uid").getAsInt() == 1001 && p.get("company_id").getAsInt() == 100 ? 1 : 0;
        assertEquals(stats(act, mine),
                text(home, R.id.tv_user_weibo_statistic));

        tapUntil(home.findViewById(R.id.ll_notice), () -> items(lv) > 0 && text(row(lv, 0), R.id.tv_weibo_content).equals("Parents meeting at 7"));

        home.findViewById(R.id.tv_header_center).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView orgs = pop.getContentView().findViewById(R.id.lv_org_list);
        assertEquals(2, orgs.getAdapter().getCount());
        int community = text(orgs.getAdapter().getView(0, null, orgs), R.id.tv_org_name).equals("教育社区") ? 0 : 1;
        orgs.performItemClick(orgs.getAdapter().getView(community, null, orgs), community, community);
        assertEquals("教育社区", text(home, R.id.tv_header_center));
        assertEquals(1, App.getCurrentUser().getDefaultOrgId());
        assertEquals(stats(act, 0), text(home, R.id.tv_user_weibo_statistic));
    }

    /** The statistics line for n posts today, this week and this month. */
    static String stats(MainAct act, int n) {
        return act.getString(R.string.todaycounttitle) + n + "  " + act.getString(R.string.weekcounttitle) + n + "  "
                + act.getString(R.string.monthcounttitle) + n;
    }
}
