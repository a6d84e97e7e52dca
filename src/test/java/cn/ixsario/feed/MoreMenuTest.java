/*
 * Works through the items of a post's more menu from the school-letter tab, using one post written
 * by the other account. The pick helper opens the menu on the first row, reads the label at an
 * index and clicks that item, so each index chooses the action. Here 7 toggles the favourite, 8
 * copies, 6 mails, 0 goes to Sina, and 3, 5 and 4 share to an organisation, a group and by letter.
 * Each share path opens a picker, takes a comment in a dialog and is checked against the stored
 * server rows.
 */
package cn.ixsario.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.MainAct;
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.model.Group;
import cn.ixsario.ui.find.GroupSelectAct;
import cn.ixsario.ui.find.OrganizationSelectAct;
import cn.ixsario.ui.message.ChooseMemberCanChangeOrgAct;
import cn.ixsario.ui.schoolletter.SchoolLetterFragment;
import cn.ixsario.ui.share.SinaShareAct;

/** A letter's more menu: favourite and unfavourite, copy, and share by e-mail, to Sina, another organisation, a group and by letter. */
public class MoreMenuTest extends FeedTestBase {

    /** Opens the more menu of the first row and picks an item; gives the item's label. */
    static String pick(ListView lv, int item) {
        // It always uses the first row, so the post under test must stay at the top of the list.
        row(lv, 0).findViewById(R.id.tv_wb_action_more).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The label comes from the menu's own adapter, so callers can compare it with the expected
        // string-array entry.
        String label = menu.getListView().getAdapter().getItem(item).toString();
        shadowOf(menu).clickOnItem(item);
        return label;
    }

    /**
     * Scans every favorite row for uid 1001 and this post id and returns the first match, or null;
     * the waits use it for both directions of the toggle.
     */
    static JsonObject favourite(int weiboId) {
        for (JsonObject f : server.state.rows("favorite"))
            if (f.get("uid").getAsInt() == 1001 && f.get("weibo_id").getAsInt() == weiboId)
                return f;
        return null;
    }

    @Test
    public void favouriteCopyAndShare() throws Exception {
        Weibo w = post(OTHER, "Library opens at eight", 0);
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView lv = openTab(act, R.id.fl_tab_school_letter, SchoolLetterFragment.class);
        await(() -> indexOf(lv, w) == 0);

        // The label comes from the not-favourited array the first time and from the favourited
        // array the second time. So the menu swaps arrays with the favourite state, while index 7
        // stays the toggle.
        assertEquals(act.getResources().getStringArray(R.array.weibo_operation_more_fav_no_del)[7], pick(lv, 7));
        await(() -> favourite(w.getWeiboId()) != null);
        assertEquals(act.getResources().getStringArray(R.array.weibo_operation_more_unfav_no_del)[7], pick(lv, 7));
        await(() -> favourite(w.getWeiboId()) == null);

        assertEquals(act.getResources().getStringArray(R.array.weibo_operation_more_fav_no_del)[8], pick(lv, 8));
        ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Library opens at eight", clip.getText().toString());
        assertEquals(act.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        pick(lv, 6);
        // The mail share starts an intent that wraps the real SENDTO intent in EXTRA_INTENT, so
        // the test unwraps it first.
        Intent mail = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail text is the content followed directly by the share URL and the post id, with no
        // separator.
        assertEquals("Library opens at eight" + AppConfig.SHARE_URL + w.getWeiboId(), mail.getStringExtra(Intent.EXTRA_TEXT));

        pick(lv, 0);
        Intent sina = shadowOf(act).getNextStartedActivity();
        assertEquals(AppConfig.SHARE_URL + w.getWeiboId(), sina.getStringExtra("share_url"));
        ActivityController<SinaShareAct> share = Robolectric.buildActivity(SinaShareAct.class, sina).setup();
        idle();
        // Passing the started intent back through newIntent delivers the Sina reply to the share
        // screen, which then shows the success toast and finishes.
        share.newIntent(shadowOf(share.get()).getNextStartedActivity());
        assertEquals(share.get().getString(R.string.share_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(share.get().isFinishing());

        pick(lv, 3);
        OrganizationSelectAct orgs = next(act, OrganizationSelectAct.class);
        ListView ol = orgs.findViewById(R.id.lv_org_select);
        await(() -> items(ol) == 1);
        row(ol, 0).performClick();
        orgs.findViewById(R.id.btn_share).performClick();
        Dialog words = ShadowDialog.getLatestDialog();
        ((EditText) words.findViewById(R.id.edt_share_comment)).setText("Worth knowing");
        words.findViewById(R.id.btn_ok).performClick();
        await(orgs::isFinishing);
        // A shared copy is stored with the comment, two slashes and the original content as its
        // text, under the one organisation selected.
        JsonObject shared = server.state.find("weibo", "content", "Worth knowing//Library opens at eight");
        assertNotNull(shared);
        assertEquals(1, shared.get("company_id").getAsInt());

        Group group = GroupBiz.createGroup("Year one teachers", "", "");
        pick(lv, 5);
        GroupSelectAct groups = next(act, GroupSelectAct.class);
        ListView gl = groups.findViewById(R.id.lv_group_select);
        await(() -> items(gl) == 1);
        row(gl, 0).performClick();
        groups.findViewById(R.id.btn_share).performClick();
        words = ShadowDialog.getLatestDialog();
        ((EditText) words.findViewById(R.id.edt_share_comment)).setText("For our group");
        words.findViewById(R.id.btn_ok).performClick();
        await(groups::isFinishing);
        shared = server.state.find("weibo", "content", "For our group//Library opens at eight");
        // A group share is stored as a post whose reltype is 8 and whose relevancy holds the
        // group's id.
        assertEquals(8, shared.get("reltype").getAsInt());
        assertEquals(group.getId(), shared.get("relevancy").getAsInt());

        pick(lv, 4);
        ChooseMemberCanChangeOrgAct people = next(act, ChooseMemberCanChangeOrgAct.class);
        ListView pl = people.findViewById(R.id.lv_member_list);
        // The adapter stays null until the member list loads, so it is checked before the name
        // search runs.
        await(() -> pl.getAdapter() != null && PickersTest.has(pl, "李老师"));
        PickersTest.tapName(pl, "李老师");
        people.findViewById(R.id.btn_ok).performClick();
        words = ShadowDialog.getLatestDialog();
        ((EditText) words.findViewById(R.id.edt_share_comment)).setText("Have a look");
        words.findViewById(R.id.btn_ok).performClick();
        await(people::isFinishing);
        // The letter is read as the last row of the pl table; the test only checks that it
        // contains the typed comment.
        List<JsonObject> letters = server.state.rows("pl");
        assertTrue(letters.get(letters.size() - 1).get("content").getAsString().contains("Have a look"));
    }
}
