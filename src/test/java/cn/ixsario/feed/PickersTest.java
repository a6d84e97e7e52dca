/*
 * Opens the compose screen's three pickers directly and checks what each returns in its result
 * intent. The colleague picker is filtered by a typed key. The followed-users picker is refreshed
 * after a new follow. The sync picker lists Sina first and the organisations after it. The has and
 * tapName helpers find a list row by its name label and are also used by MoreMenuTest.
 */
package cn.ixsario.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.ixsario.R;
import cn.ixsario.api.biz.FriendsBiz;
import cn.ixsario.model.MemberItem;
import cn.ixsario.model.Organization;
import cn.ixsario.ui.auth.sina.SsoAuthCallbackAct;
import cn.ixsario.ui.home.ChooseFollowedUserListAct;
import cn.ixsario.ui.home.ChooseMembersListAct;
import cn.ixsario.ui.home.SyncListAct;

import java.util.ArrayList;
import java.util.List;

/** The compose screen's pickers: colleagues and followed users to mention, organisations (and Sina) to sync to. */
public class PickersTest extends FeedTestBase {

    /**
     * Each row is built through getView instead of being read from the visible children, so rows
     * scrolled out of view are searched too.
     */
    static boolean has(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (name.equals(text(lv.getAdapter().getView(i, null, lv), R.id.tv_name)))
                return true;
        return false;
    }

    /** Taps the list row whose tv_name shows name. */
    static void tapName(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (name.equals(text(lv.getAdapter().getView(i, null, lv), R.id.tv_name))) {
                // performItemClick goes through the list's item-click listener, the same path a
                // real tap takes.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        // Throwing here turns a missing name into a test failure instead of a silent no-op.
        throw new AssertionError("no row " + name);
    }

    static List<MemberItem> members(android.app.Activity act) {
        // The result code must be 33 before the members extra is read, so a picker that ended any
        // other way fails at this line.
        assertEquals(33, shadowOf(act).getResultCode());
        return shadowOf(act).getResultIntent().getParcelableArrayListExtra("members");
    }

    @Test
    public void mentionAndSyncPickers() throws Exception {
        login(TEACHER);
        ChooseMembersListAct colleagues = Robolectric.buildActivity(ChooseMembersListAct.class).setup().get();
        ListView lv = colleagues.findViewById(R.id.lv_member_list);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        ((EditText) colleagues.findViewById(R.id.edt_search_member_key)).setText("lilaoshi");
        assertEquals(1, lv.getAdapter().getCount());
        tapName(lv, "李老师");
        assertEquals(2, ((LinearLayout) colleagues.findViewById(R.id.ll_selected_members)).getChildCount());
        colleagues.findViewById(R.id.btn_ok).performClick();
        assertEquals(1002, members(colleagues).get(0).getEmployee().getId());

        FriendsBiz.follow(1002);
        ChooseFollowedUserListAct followed = Robolectric.buildActivity(ChooseFollowedUserListAct.class).setup().get();
        ListView fl = followed.findViewById(R.id.lv_member_list);
        await(() -> fl.getAdapter() != null);
        // A new follow made through the API may not be in the list yet, so the update button
        // fetches it again before the name is searched.
        followed.findViewById(R.id.btn_update).performClick(); // the cache may predate the follow
        await(() -> has(fl, "李老师"));
        tapName(fl, "李老师");
        followed.findViewById(R.id.btn_ok).performClick();
        assertEquals(1002, members(followed).get(0).getEmployee().getId());

        // With need_filter_cur_org set and an empty org_list, the picker shows two rows: Sina
        // first, then one organisation.
        SyncListAct sync = Robolectric.buildActivity(SyncListAct.class, new Intent().putExtra("need_filter_cur_org", true)
                .putParcelableArrayListExtra("org_list", new ArrayList<Organization>())).setup().get();
        ListView sl = sync.findViewById(R.id.lv_sync_select);
        await(() -> items(sl) == 2);
        assertEquals(sync.getString(R.string.sina_weibo), text(row(sl, 0), R.id.tv_org_name));
        row(sl, 0).performClick();
        // Tapping the Sina row starts the authorisation screen instead of selecting it, so only
        // the organisation ends up in the result.
        assertEquals(SsoAuthCallbackAct.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        row(sl, 1).performClick();
        sync.findViewById(R.id.btn_ok).performClick();
        // Confirming returns code 47 with the chosen organisations under org_list and finishes the
        // screen.
        assertEquals(47, shadowOf(sync).getResultCode());
        List<Organization> orgs = shadowOf(sync).getResultIntent().getParcelableArrayListExtra("org_list");
        assertEquals(1, orgs.size());
        assertEquals(1, orgs.get(0).getId());
        assertTrue(sync.isFinishing());
    }
}
