/*
 * Puts four pending items on the server for the teacher and answers each one from
 * NotificationAct's list: a colleague's application to the teacher's group, two invitations to the
 * colleague's groups, and a request from user 1003 to join organization 100. Groups are made
 * through the API, while invitations are written straight into the notice table. answer finds a
 * row by its title, taps it, chooses from the dialog and waits for the row to leave. Afterwards
 * the server state must show that agreed items made a member and ignored ones did not.
 */
package cn.ixsario.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import cn.ixsario.R;
import cn.ixsario.ui.message.NotificationAct;


import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Join requests, group applications and invitations are answered from the notifications; each leaves the list. */
public class NotificationsTest extends MessageTestBase {

    /**
     * Creates the group as creator through GroupApi and returns the group_id from the server's
     * answer.
     */
    private static int group(int creator, String name) throws Exception {
        return postAs(creator, "GroupApi/createGroup", "group_name", name).getAsJsonObject().get("group_id").getAsInt();
    }

    /**
     * Writes the invitation notice straight into the server's notice table, with relevancy set to
     * the group, so answering it acts on that group.
     */
    private static void invite(int groupId, String title) {
        JsonObject n = new JsonObject();
        n.addProperty("id", server.state.nextId("sys_notice", "id"));
        n.addProperty("orgid", 1);
        n.addProperty("company_name", "示范教育社区");
        n.addProperty("sender", 1002);
        n.addProperty("from_name", "李老师");
        n.addProperty("from_face", "");
        n.addProperty("mobile", "13800000002");
        n.addProperty("sendtime", 1714953600);
        n.addProperty("reltype", 11);
        n.addProperty("relevancy", groupId);
        n.addProperty("incepter", 1001);
        n.addProperty("title", title);
        n.addProperty("isread", 0);
        server.state.add("sys_notice", n);
    }

    /** Taps the notice titled title and picks agree (0) or ignore (1), then waits until it has left the list. */
    private static void answer(ListView lv, String title, int choice) throws Exception {
        // Polls because the list fills asynchronously. The row is looked up again after the wait,
        // since each getView call builds a fresh view.
        await(() -> row(lv, R.id.tv_title, title) != null);
        row(lv, R.id.tv_title, title).performClick();
        // The tap opens a list dialog, and clickOnItem picks the answer by its position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        await(() -> row(lv, R.id.tv_title, title) == null);
    }

    private static boolean member(int groupId, int uid) {
        // Membership is read from the _members array that the server keeps on the group row.
        return server.state.find("group", "group_id", groupId).getAsJsonArray("_members").contains(new JsonPrimitive(uid));
    }

    @Test
    public void agreeAndIgnoreRequestsAndInvitations() throws Exception {
        // The nanoTime suffix makes the group names and titles unique, so the titles searched
        // below match only this run's notices.
        long n = System.nanoTime();
        int mine = group(1001, "书法小组" + n);
        postAs(1002, "GroupApi/AddApply", "group_id", String.valueOf(mine), "remark", "想学书法");
        int theirs = group(1002, "读书会" + n);
        invite(theirs, "李老师邀请你加入读书会" + n);
        int other = group(1002, "棋社" + n);
        invite(other, "李老师邀请你加入棋社" + n);
        // User 1003 asks to join organization 100, and this request becomes the fourth notice.
        postAs(1003, "OrganizationApi/DoJoinCompany", "company_id", "100");

        NotificationAct act = Robolectric.buildActivity(NotificationAct.class).setup().get();
        ListView lv = act.findViewById(R.id.lv_notification);

        answer(lv, "李老师申请加入小组“书法小组" + n + "”：想学书法", 0);
        assertTrue(member(mine, 1002));
        answer(lv, "李老师邀请你加入读书会" + n, 0);
        assertTrue(member(theirs, 1001));
        answer(lv, "李老师邀请你加入棋社" + n, 1);
        assertFalse(member(other, 1001));
        // The expected title is built from the notice_title format resource with the requester's
        // name, organization and phone.
        String join = act.getString(R.string.notice_title, "赵老师", "示范市第一中学", "13800000003");
        answer(lv, join, 1);
        JsonObject request = null;
        // If several freshman rows belong to 1003, the last one is kept.
        for (JsonObject f : server.state.rows("freshman"))
            if (f.get("uid").getAsInt() == 1003)
                request = f;
        // Ignoring must leave the request at _state 2, with 1003 still outside organization 100.
        assertEquals(2, request.get("_state").getAsInt());
        assertEquals(null, server.state.member(100, 1003));
    }
}
