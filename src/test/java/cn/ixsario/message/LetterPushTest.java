package cn.ixsario.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.model.PLMessage;
import cn.ixsario.service.IMService;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.message.PersonalLetterListAct;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * A letter another teacher writes arrives by MQTT, is stored and notified (its notification still leads to the messages
 * tab after a later school-letter notification), counted on the messages tab (until the chat is read) and shown in the
 * open chat; letters from several colleagues at once each list their chat.
 */
public class LetterPushTest extends MessageTestBase {

    @Test
    public void aPushedLetterIsNotifiedCountedAndShownInTheOpenChat() throws Exception {
        startIm();
        int listId = postAs(1002, "MessageApi/create_for_push", "to_uid", "1001", "company_id", "100", "content", "下午教研",
                "pic", "[]", "voice", "[]").getAsJsonObject().getAsJsonObject("message").get("list_id").getAsInt();

        NotificationManager nm = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getNotification(IMService.MSG_NOTIFICATION_ID) != null);
        Notification n = shadowOf(nm).getNotification(IMService.MSG_NOTIFICATION_ID);
        assertEquals("李老师" + App.getAppContext().getString(R.string.notification_info_someone_send_one_msg),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a school letter notified after it does not change where the letter's notification leads
        postAs(1002, "StatusesApi/publish", "company_id", "100", "content", "本周安全提示", "reltype", "0", "pic", "[]",
                "file", "[]");
        await(() -> shadowOf(nm).getNotification(IMService.SCHOOL_LETTER_NOTIFICATION_ID) != null);
        List<JsonObject> posts = server.state.rows("weibo");
        postAs(1002, "StatusesApi/destroy", "id", posts.get(posts.size() - 1).get("weibo_id").getAsString());

        // the letter's notification opens the messages tab, which shows the chat with one unread letter
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        MainAct main = Robolectric.buildActivity(MainAct.class, open).setup().get();
        idle();
        assertTrue(main.findViewById(R.id.fl_tab_msg).isSelected());
        ListView lv = main.findViewById(R.id.lv_msg_group);
        await(() -> rowOf(lv, R.id.tv_pl_msg_name, "李老师") >= 0);
        View item = lv.getAdapter().getView(rowOf(lv, R.id.tv_pl_msg_name, "李老师"), null, lv);
        assertEquals("下午教研", ((TextView) item.findViewById(R.id.tv_pl_msg_content)).getText().toString());
        assertEquals("1", ((TextView) item.findViewById(R.id.tv_pl_msg_count)).getText().toString());
        TextView homeBadge = main.findViewById(R.id.tv_message_new_count);
        await(() -> "1".equals(homeBadge.getText().toString()));

        lv.performItemClick(item, rowOf(lv, R.id.tv_pl_msg_name, "李老师"), 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(listId, ((PLMessage) chat.getParcelableExtra("pl_group")).getGroupId());
        ActivityController<PersonalLetterListAct> opened = openChat(chat);
        PersonalLetterListAct read = opened.get();
        await(() -> bubbles(read).equals(List.of("下午教研")));

        // the phone's Back key leaves the chat without a result; the tab shows it read all the same
        read.onBackPressed();
        opened.pause().stop().destroy();
        shadowOf(main).receiveResult(chat, shadowOf(read).getResultCode(), shadowOf(read).getResultIntent());
        await(() -> homeBadge.getVisibility() == View.GONE);
        assertEquals(View.GONE, row(lv, R.id.tv_pl_msg_name, "李老师").findViewById(R.id.tv_pl_msg_count).getVisibility());

        // the next letter shows in the chat, open again, without a notification
        PersonalLetterListAct act = openChat(chat).get();
        nm.cancelAll();
        postAs(1002, "MessageApi/reply_for_push", "list_id", String.valueOf(listId), "content", "三楼会议室", "pic", "[]",
                "voice", "[]");
        await(() -> bubbles(act).equals(List.of("下午教研", "三楼会议室")));
        assertEquals(null, shadowOf(nm).getNotification(IMService.MSG_NOTIFICATION_ID));

        // four colleagues write at the same moment: each new chat is listed
        String[] from = { "赵老师", "张家长", "李家长", "张小明" };
        for (int uid : new int[] { 1003, 2001, 2002, 3001 })
            postAs(uid, "MessageApi/create_for_push", "to_uid", "1001", "company_id", "100", "content", "收到", "pic", "[]",
                    "voice", "[]");
        Thread.sleep(500); // all four pushes wait together for the app's looper
        await(() -> Arrays.stream(from).allMatch(name -> rowOf(lv, R.id.tv_pl_msg_name, name) >= 0));
    }
}
