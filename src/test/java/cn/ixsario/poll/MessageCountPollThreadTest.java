/*
 * Checks that the singleton poller broadcasts its unread counts and that a new join request to the
 * teacher's school raises the notification count by exactly one. A receiver registered on the app
 * context reads the notify count from the singleton at each broadcast. The first broadcast gives
 * the baseline. Another user then joins organization 100, and an immediate poll must produce a
 * second broadcast carrying the baseline plus one.
 */
package cn.ixsario.poll;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.ixsario.App;
import cn.ixsario.AppTestBase;
import cn.ixsario.api.biz.OrganizationBiz;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The poller's unread counts reach the screens that listen for its broadcast. */
public class MessageCountPollThreadTest extends AppTestBase {

    @Test
    public void aNewJoinRequestRaisesTheSchoolAdminsNotificationCount() throws Exception {
        login(TEACHER);
        List<Integer> heard = new CopyOnWriteArrayList<>();
        Context ctx = App.getAppContext();
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(MessageCountPollThread.getInstance().getNewMessageCount().getNotifyCount());
            }
        }, new IntentFilter(MessageCountPollThread.ACTION_COUNT_CHANGED));
        MessageCountPollThread poller = MessageCountPollThread.getInstance(ctx, 60000);
        poller.start();
        // The first broadcast after start fixes the baseline. A thread-safe list is used because
        // the receiver adds to it while the test thread reads it.
        await(() -> heard.size() == 1);
        int before = heard.get(0);

        // The join request is made as a different account, then the teacher logs back in so the
        // next poll counts for the school admin.
        login("13800000003");
        OrganizationBiz.joinOrganization(100, "Zhao");
        login(TEACHER);
        poller.executeImmediately();
        await(() -> heard.size() == 2);
        poller.destroy();
        assertEquals(before + 1, (int) heard.get(1));
    }

}
