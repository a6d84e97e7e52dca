/*
 * Covers the school screens: the school home page and its card, joining and leaving a school that
 * needs no approval, and sharing a job ad to a school and to a group with a comment. Each test
 * seeds or copies rows in the stub server, builds activities from Intent extras, and waits on
 * background loads with await. It then checks both the labels shown and the rows written to
 * membership and weibo. The share tests read the last weibo row through newestPost, and answer the
 * share comment dialog through comment.
 */
package cn.ixsario.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ixsario.R;
import cn.ixsario.ui.find.GroupSelectAct;
import cn.ixsario.ui.find.OrganizationAct;
import cn.ixsario.ui.find.OrganizationDetailAct;
import cn.ixsario.ui.find.OrganizationSelectAct;
import cn.ixsario.ui.find.RecruitmentDetailAct;
import cn.ixsario.ui.find.SupplyDemandAct;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.J;

public class OrganizationTest extends FindTestSupport {

    /**
     * The last weibo row is taken as the post a share just wrote; this throws an index error if
     * the table is empty.
     */
    static JsonObject newestPost() {
        List<JsonObject> l = server.state.rows("weibo");
        return l.get(l.size() - 1);
    }

    /** A school's page as a profile opens it: name, contacts, numbers, the demand row, the card. */
    @Test
    public void homeRowsAndCard() throws Exception {
        login(TEACHER);
        OrganizationAct act = Robolectric.buildActivity(OrganizationAct.class,
                new Intent().putExtra("ORGANIZATION_ID", 100).putExtra("from", 1)).setup().get();
        View root = act.getWindow().getDecorView();
        // The org name is filled in only once the page has loaded, so the wait marks the end of
        // the load.
        await(() -> text(root, R.id.tv_org_name).length() > 0);
        assertEquals("示范市第一中学", text(root, R.id.tv_org_name));
        assertEquals("一中", text(root, R.id.tv_title_text));
        // The count strings are templates with "@" where the number goes; org 100 is expected to
        // have one demand and one job ad.
        assertEquals(act.getString(R.string.count_demand).replace("@", "1"), text(root, R.id.tv_demand_count));
        assertEquals(act.getString(R.string.count_recruitment).replace("@", "1"), text(root, R.id.tv_recruitment_count));
        LinearLayout speakers = act.findViewById(R.id.ll_speackers);
        assertEquals("王老师", text(speakers.getChildAt(0), R.id.tv_spokesman_name));

        act.findViewById(R.id.rl_label_demand).performClick();
        SupplyDemandAct demands = next(act, SupplyDemandAct.class);
        // The demand list is opened with from 3 and org_id 100 in its intent.
        assertEquals(3, demands.getIntent().getIntExtra("from", 0));
        assertEquals(100, demands.getIntent().getIntExtra("org_id", 0));

        act.findViewById(R.id.ll_org_info).performClick();
        OrganizationDetailAct card = next(act, OrganizationDetailAct.class);
        assertEquals("示范市学府路1号", text(card.getWindow().getDecorView(), R.id.tv_org_detail_address));
        // The logged-in teacher belongs to org 100, so the card offers to exit.
        assertEquals(card.getString(R.string.org_detail_exit_org), text(card.getWindow().getDecorView(), R.id.btn_exit_or_join));
    }

    /** Joining a school that needs no approval from its card, then leaving it with the same button. */
    @Test
    public void joinThenLeave() throws Exception {
        // deepCopy keeps org 100's row untouched while the copy becomes org 900, with a new name
        // and _check_apply 0.
        JsonObject org = server.state.find("org", "id", 100).deepCopy();
        org.addProperty("id", 900);
        org.addProperty("name", "示范市第二中学");
        org.addProperty("_check_apply", 0);
        server.state.add("org", org);
        // Account 1003 starts with no membership in 900, so the card first offers to join.
        login("13800000003");
        OrganizationAct act = Robolectric.buildActivity(OrganizationAct.class,
                new Intent().putExtra("ORGANIZATION_ID", 900)).setup().get();
        await(() -> text(act.getWindow().getDecorView(), R.id.tv_org_name).length() > 0);
        act.findViewById(R.id.ll_org_info).performClick();
        OrganizationDetailAct card = next(act, OrganizationDetailAct.class);
        Button b = card.findViewById(R.id.btn_exit_or_join);
        assertEquals(card.getString(R.string.org_detail_join_org), b.getText().toString());

        b.performClick();
        // With no approval needed, the button flips to exit, and the server gains a member row for
        // 900 and 1003.
        await(() -> card.getString(R.string.org_detail_exit_org).equals(b.getText().toString()));
        assertNotNull(server.state.member(900, 1003));
        b.performClick();
        // Leaving asks for confirmation before the membership row is removed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> card.getString(R.string.org_detail_join_org).equals(b.getText().toString()));
        assertNull(server.state.member(900, 1003));
    }

    /** A job ad shared from its detail with a school and with a group, each with a comment. */
    @Test
    public void shareToSchoolsAndGroups() throws Exception {
        JsonArray members = new JsonArray();
        members.add(1002);
        members.add(1001);
        // Group 50 has 1002 and 1001 as members, so the logged-in teacher has a group to share to.
        server.state.add("group", J.obj("group_id", 50, "group_name", "教研组", "logo", "", "remark", "", "creator", 1002,
                "ctime", 1714953600, "bulletin", "", "_members", members, "_private", 0));
        login(TEACHER);
        RecruitmentDetailAct ad = Robolectric.buildActivity(RecruitmentDetailAct.class, new Intent().putExtra("id", 1)).setup().get();
        await(() -> text(ad.getWindow().getDecorView(), R.id.recruitment_name_detail_tv).length() > 0);

        ad.findViewById(R.id.tv_share).performClick();
        // In the share dialog, item 0 shares to schools and item 1 shares to groups.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        OrganizationSelectAct schools = next(ad, OrganizationSelectAct.class);
        ListView lv = schools.findViewById(R.id.lv_org_select);
        await(() -> rows(lv) == 1); // the official community is left out
        schools.findViewById(R.id.btn_share).performClick();
        // Sharing with no school picked is refused with a toast.
        assertEquals(schools.getString(R.string.please_select_org_for_share), ShadowToast.getTextOfLatestToast());
        row(lv, 0).performClick();
        schools.findViewById(R.id.btn_share).performClick();
        comment("欢迎推荐");
        await(schools::isFinishing);
        JsonObject post = newestPost();
        assertEquals(100, J.i(post, "company_id"));
        assertEquals(9, J.i(post, "reltype"));
        assertEquals(1, J.i(post, "relevancy"));
        // The post goes to school 100's feed and points at ad 1 (reltype 9, relevancy 1). Its text
        // is the share string, two spaces, 【, then the comment followed by //.
        assertTrue(J.s(post, "content").startsWith(ad.getString(R.string.share_one_recruitment) + "  【欢迎推荐//"));

        ad.findViewById(R.id.tv_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        GroupSelectAct groups = next(ad, GroupSelectAct.class);
        ListView glv = groups.findViewById(R.id.lv_group_select);
        await(() -> rows(glv) == 1);
        assertEquals("教研组", text(row(glv, 0), R.id.tv_group_name));
        row(glv, 0).performClick();
        groups.findViewById(R.id.btn_share).performClick();
        // An empty comment is accepted.
        comment("");
        await(groups::isFinishing);
        post = newestPost();
        // A group share is a post in group 50 (reltype 8, relevancy 50) that holds the ad in
        // type_data[0].value, with the same reltype 9 and relevancy 1.
        assertEquals(8, J.i(post, "reltype"));
        assertEquals(50, J.i(post, "relevancy"));
        JsonObject shared = post.getAsJsonArray("type_data").get(0).getAsJsonObject().getAsJsonObject("value");
        assertEquals(9, J.i(shared, "reltype"));
        assertEquals(1, J.i(shared, "relevancy"));
    }

    /** Answers the share comment dialog. */
    private static void comment(String text) {
        // The share comment dialog is the latest dialog shown; the text is set before OK is
        // pressed.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_share_comment)).setText(text);
        d.findViewById(R.id.btn_ok).performClick();
    }
}
