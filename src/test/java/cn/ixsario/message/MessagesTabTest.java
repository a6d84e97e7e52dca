/*
 * Checks the messages tab from the teacher's side: an unread group invitation on the server must
 * show up in the notices badge that the poller fills, each inbox entry must start its own screen,
 * and the new-letter button must lead through the member chooser. The choose helper taps that
 * button, builds the chooser from the intent it started and picks names with pick; the single test
 * calls it twice. Picking one colleague only opens a chat on the phone, while picking two makes a
 * group on the server whose first letter then shows as the tab's first row.
 */
package cn.ixsario.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.model.PLMessage;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.find.ServingAct;
import cn.ixsario.ui.message.AtMeAct;
import cn.ixsario.ui.message.ChooseMemberCanChangeOrgAct;
import cn.ixsario.ui.message.CommentAct;
import cn.ixsario.ui.message.LikeAct;
import cn.ixsario.ui.message.NotificationAct;
import cn.ixsario.ui.message.PersonalLetterListAct;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The messages tab: the notices badge from the poller, its inbox entries, and a new letter to one colleague or to several. */
public class MessagesTabTest extends MessageTestBase {

    /** Opens the chooser the tab's "new letter" button starts and picks the named colleagues. */
    static ChooseMemberCanChangeOrgAct choose(MainAct main, String... names) throws Exception {
        // The click only records the started intent, because Robolectric does not launch it, so
        // the intent is read back and the chooser is built from it by hand.
        main.findViewById(R.id.btn_send_pl).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        // The chooser must be started for action 57, the code newChat's chat is tied to; -1 would
        // mean the extra was missing.
        assertEquals(57, i.getIntExtra(AppConfig.ActionCode.ACTION_KEY, -1));
        ChooseMemberCanChangeOrgAct act = Robolectric.buildActivity(ChooseMemberCanChangeOrgAct.class, i).setup().get();
        pick(act, names);
        return act;
    }

    @Test
    public void noticesBadgeInboxesAndNewLettersToOneOrSeveral() throws Exception {
        // Registers BackgroundJobService's binder so that MainAct's binding to it connects under
        // Robolectric.
        jobService();
        // Adds an unread invitation notice (reltype 11) addressed to 1001, so the countNew answer
        // below includes it.
        server.state.add("sys_notice", (JsonObject) JsonParser.parseString(
                "{\"id\":" + server.state.nextId("sys_notice", "id") + ",\"orgid\":1,\"company_name\":\"示范教育社区\","
                        + "\"sender\":1002,\"from_name\":\"李老师\",\"from_face\":\"\",\"mobile\":\"13800000002\","
                        + "\"sendtime\":1714953600,\"reltype\":11,\"relevancy\":1,\"incepter\":1001,"
                        + "\"title\":\"李老师邀请你加入小组\",\"isread\":0}"));
        // The expected badge comes from the server's own countNew answer for 1001 rather than a
        // fixed number. The loop sums the five notice counters, so for example 1 invitation and 0
        // everywhere else gives 1.
        JsonObject c = postAs(1001, "UserApi/countNew", "company_id", "100").getAsJsonObject();
        int notices = 0;
        for (String k : new String[] { "freshman", "group", "group_apply", "group_invite", "follow" })
            notices += c.get(k).getAsInt();
        // This is an effectively final copy, so the lambda below can capture it; notices itself is
        // reassigned in the loop.
        int expected = notices;

        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        // Runs the main-looper tasks queued during setup before the tab is tapped.
        idle();
        main.findViewById(R.id.fl_tab_msg).performClick();
        TextView badge = main.findViewById(R.id.tv_notice_count);
        await(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals(String.valueOf(expected)));

        // the inbox entries
        Class<?>[] inboxes = { CommentAct.class, LikeAct.class, AtMeAct.class, ServingAct.class, NotificationAct.class };
        int[] entries = { R.id.v_comment_regular_msg, R.id.v_like_regular_msg, R.id.v_atme_regular_msg,
                R.id.v_serving_regular_msg, R.id.v_notice_regular_msg };
        // The two arrays are paired by index. getNextStartedActivity consumes each intent, so
        // every check sees only the start made by its own click.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(inboxes[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // one colleague: a local two-person chat opens, nothing is sent yet
        int letters = server.state.rows("pl").size();
        // The stored letter count was taken first, so the test can show that choosing one
        // colleague sends nothing to the server.
        ChooseMemberCanChangeOrgAct one = choose(main, "李老师");
        PLMessage chat = shadowOf(one).getNextStartedActivity().getParcelableExtra("pl_group");
        assertEquals(1, chat.getType());
        // A negative group id marks a chat that exists only on the phone, as newChat builds with
        // genMinusUniqueId.
        assertTrue(chat.getGroupId() < 0);
        assertEquals("李老师", chat.getMemberList().get(0).getUserName());
        assertEquals(letters, server.state.rows("pl").size());

        // several: the group chat is made on the server, opened, and listed on the tab with its first tip
        ChooseMemberCanChangeOrgAct two = choose(main, "李老师", "张家长");
        // Two members need a round trip to the server before the chat opens. peek waits without
        // consuming, which leaves the intent for the next line.
        await(() -> shadowOf(two).peekNextStartedActivity() != null);
        Intent open = shadowOf(two).getNextStartedActivity();
        assertEquals(PersonalLetterListAct.class.getName(), open.getComponent().getClassName());
        PLMessage group = open.getParcelableExtra("pl_group");
        assertEquals(2, group.getType());
        // The opened group's id must equal list_id of the newest letter the server stored, which
        // ties the chat to the group just made.
        assertEquals(group.getGroupId(), lastLetter().get("list_id").getAsInt());
        ListView lv = main.findViewById(R.id.lv_msg_group);
        // Waits for a row beyond the headers, then compares the first real row's preview with that
        // letter's content.
        await(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount());
        View row = lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv);
        assertEquals(lastLetter().get("content").getAsString(),
                ((TextView) row.findViewById(R.id.tv_pl_msg_content)).getText().toString());
    }
}
