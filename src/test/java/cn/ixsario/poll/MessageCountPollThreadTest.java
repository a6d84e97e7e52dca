package cn.ixsario.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.ixsario.App;
import cn.ixsario.AppTestBase;
import cn.ixsario.api.biz.OrganizationBiz;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

/** The poller's unread counts reach the screens that listen for its broadcast. */
public class MessageCountPollThreadTest extends AppTestBase {

    @Test
    public void aPendingJoinRequestReachesTheSchoolAdminsCounts() throws Exception {
        login("13800000003");
        OrganizationBiz.joinOrganization(100, "Zhao");
        login(TEACHER);

        AtomicInteger heard = new AtomicInteger(-1);
        Context ctx = App.getAppContext();
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.set(MessageCountPollThread.getInstance().getNewMessageCount().getNotifyCount());
            }
        }, new IntentFilter(MessageCountPollThread.ACTION_COUNT_CHANGED));

        MessageCountPollThread poller = MessageCountPollThread.getInstance(ctx, 60000);
        poller.start();
        long end = System.currentTimeMillis() + 10000;
        while (heard.get() < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        poller.destroy();
        assertTrue("no count broadcast", heard.get() >= 0);
        assertEquals(1, heard.get());
    }
}
