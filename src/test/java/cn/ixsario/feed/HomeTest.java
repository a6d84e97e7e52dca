package cn.ixsario.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.RecruitmentBiz;
import cn.ixsario.model.Weibo;
import cn.ixsario.post.ComposePostTest;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.home.CreateWeiboAct;
import cn.ixsario.ui.home.HomeFragment;

/** The home tab: the school's category tabs, each with its own posts, the share sheet, the post counts and the org switcher. */
public class HomeTest extends FeedTestBase {

    @Test
    public void categoryTabsCountsAndOrgSwitcher() throws Exception {
        login(TEACHER);
        serveBackgroundJobs();
        Weibo ad = RecruitmentBiz.publish(1, "from June", "一中", "hr@school.example", "[]");
        post(OTHER, "Reading list for May", 1);
        post(OTHER, "Parents meeting at 7", 2);
        Weibo note = post(TEACHER, "My own note", 1);
        Weibo there = post("13800000003", "Community note", 0);
        Weibo notice = post("13800000003", "Community notice", 6);
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView lv = openTab(act, R.id.fl_tab_home, HomeFragment.class);
        View home = inTab(act, HomeFragment.class, R.id.fragment_container);
        // Tapped while the current tab refreshes, the next tab loads at once; the job ad (no category) shows in each.
        home.findViewById(R.id.ll_information).performClick();
        tapUntil(home.findViewById(R.id.ll_notice), () -> items(lv) > 1 && text(row(lv, 0), R.id.tv_weibo_content).equals("Parents meeting at 7"));
        assertEquals(1, indexOf(lv, ad));
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.btn_show_detail).getVisibility());
        tapUntil(home.findViewById(R.id.ll_information), () -> items(lv) > 1 && indexOf(lv, note) == 0);
        assertEquals("Reading list for May", text(row(lv, 1), R.id.tv_weibo_content));
        assertEquals("资讯", text(home.findViewById(R.id.ll_information), R.id.tv_tab_name));
        assertEquals("一中", text(home, R.id.tv_header_center));
        int mine = 0;
        for (JsonObject p : server.state.rows("weibo"))
            mine += p.get("uid").getAsInt() == 1001 && p.get("company_id").getAsInt() == 100 ? 1 : 0;
        assertEquals(stats(act, mine),
                text(home, R.id.tv_user_weibo_statistic));

        // The share button opens the share sheet; its confirm shares.
        row(lv, 0).findViewById(R.id.tv_wb_action_more).performClick();
        AlertDialog share = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("班级圈", shadowOf(share).getTitle().toString());
        assertEquals(act.getString(R.string.cancel), share.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("My own note\n" + AppConfig.SHARE_LOGO_URL + "\n" + AppConfig.SHARE_HOME_URL + note.getWeiboId(),
                shadowOf(share).getMessage().toString());
        share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(act.getString(R.string.share_succeed), ShadowToast.getTextOfLatestToast());
        // Back on 通知, its cache still holds the job ad.
        home.findViewById(R.id.ll_notice).performClick();
        assertEquals(1, indexOf(lv, ad));

        // Opening the switcher while the tab refreshes, then switching: the community's tab loads its posts.
        act.findViewById(R.id.fl_tab_home).performClick();
        home.findViewById(R.id.tv_header_center).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView orgs = pop.getContentView().findViewById(R.id.lv_org_list);
        assertEquals(2, orgs.getAdapter().getCount());
        int community = text(orgs.getAdapter().getView(0, null, orgs), R.id.tv_org_name).equals("教育社区") ? 0 : 1;
        orgs.performItemClick(orgs.getAdapter().getView(community, null, orgs), community, community);
        assertEquals("教育社区", text(home, R.id.tv_header_center));
        assertEquals(1, App.getCurrentUser().getDefaultOrgId());
        assertEquals(stats(act, 0), text(home, R.id.tv_user_weibo_statistic));
        await(() -> indexOf(lv, there) == 0);
        assertEquals(-1, indexOf(lv, notice));
        // A post written there takes the community's 资讯 (5), not 一中's.
        CreateWeiboAct compose = ComposePostTest.compose(act);
        ((EditText) compose.findViewById(R.id.edt_weibo_content)).setText("Written in the community");
        compose.findViewById(R.id.btn_send).performClick();
        await(compose::isFinishing);
        assertEquals(5, ComposePostTest.postsSaying("Written in the community").get(0).get("cateid").getAsInt());

        // After a restart the community shows its own category tabs and posts.
        MainAct again = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView lv2 = openTab(again, R.id.fl_tab_home, HomeFragment.class);
        View home2 = inTab(again, HomeFragment.class, R.id.fragment_container);
        assertEquals("资讯", text(home2.findViewById(R.id.ll_information), R.id.tv_tab_name));
        assertEquals(View.VISIBLE, home2.findViewById(R.id.ll_information).getVisibility());
        await(() -> indexOf(lv2, there) == 0);
        // Refreshed, its 资讯 shows the post written there, not the community's 通知.
        tapUntil(home2.findViewById(R.id.ll_information), () -> items(lv2) > 1 && text(row(lv2, 0), R.id.tv_weibo_content).equals("Written in the community"));
        assertEquals(1, indexOf(lv2, there));
        assertEquals(-1, indexOf(lv2, notice));
    }

    /** The statistics line for n posts today, this week and this month. */
    static String stats(MainAct act, int n) {
        return act.getString(R.string.todaycounttitle) + n + "  " + act.getString(R.string.weekcounttitle) + n + "  "
                + act.getString(R.string.monthcounttitle) + n;
    }
}
