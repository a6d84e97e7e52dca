package cn.ixsario.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import cn.ixsario.AppTestBase;
import cn.ixsario.api.web.BaseWeb;
import cn.ixsario.poll.MessageCountPollThread;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

/** Steps shared by the start tests: wait, type, tap, follow the screen started, call the server as a colleague. */
abstract class StartTestBase extends AppTestBase {

    /** The poller is one per process: end one left by an earlier test, and ours, as MainAct.onDestroy does. */
    @Before
    @After
    public void endPolling() {
        MessageCountPollThread.getInstance().destroy();
    }

    /** Runs the main looper (and lets background tasks work) until done holds, at most 15 s. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An API call with another user's token, leaving the app's session alone. */
    static void callAs(String token, String module, String method, Object... params) throws Exception {
        Colleague.call(module, method, token, params);
    }

    private static class Colleague extends BaseWeb {
        static void call(String module, String method, String token, Object... params) throws Exception {
            requestWithTokenMaunally(module, method, token, params);
        }
    }
}
