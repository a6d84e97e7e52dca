package cn.ixsario.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsario.AppTestBase;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Helpers for the Discover screens' tests: waiting on background loads, list rows, passing screens' results back. */
public abstract class FindTestSupport extends AppTestBase {

    /** The server's tables these tests change; put back after each test, as other areas' tests share the server. */
    private static final String[] TABLES = { "lookperson", "app_comment", "group", "service", "member", "user", "org",
            "sys_notice", "weibo", "weibo_like", "freshman" };
    private final Map<String, JsonArray> kept = new HashMap<>();

    @Before
    public void keepTables() {
        for (String t : TABLES)
            kept.put(t, server.state.table(t).deepCopy());
    }

    @After
    public void restoreTables() {
        for (Map.Entry<String, JsonArray> e : kept.entrySet()) {
            JsonArray t = server.state.table(e.getKey());
            while (t.size() > 0)
                t.remove(0);
            t.addAll(e.getValue());
        }
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows of a list view, without its header and footer. */
    static int rows(ListView lv) {
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The view of data row i, as the adapter makes it. */
    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the camera that `act` started last: a small picture at the place it asked for. */
    static void takePhoto(Activity act) throws Exception {
        Intent camera = shadowOf(act).getNextStartedActivity();
        shadowOf(act).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
