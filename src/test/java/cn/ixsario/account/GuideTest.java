/*
 * Checks the guide a teacher sees after logging in: four pages, with the start button hidden on
 * the first three. Either tapping that button or dragging past the last page opens MainAct and
 * marks the guide read, and a later WelcomeAct then goes straight to MainAct. Each test logs in on
 * LoginAct with a seeded school account and reaches GuideAct through next().
 */
package cn.ixsario.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import cn.ixsario.R;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.ui.GuideAct;
import cn.ixsario.ui.LoginAct;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.WelcomeAct;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The guide after a teacher's first login on this device: four pages, then the main screen; shown once. */
public class GuideTest extends AccountTestBase {

    @Test
    public void theLastPagesButtonOpensTheMainScreenAndTheNextStartSkipsTheGuide() throws Exception {
        ViewPager pager = guideAfterLogin();
        GuideAct guide = (GuideAct) pager.getContext();
        assertEquals(4, pager.getAdapter().getCount());
        // Pages 0 to 2 are shown without animation and the looper is drained so the pager lays
        // each out before its button is checked.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, current(pager).findViewById(R.id.btn_start).getVisibility());
        }
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Checked before the tap so the flag is seen to be set by the button itself and not
        // earlier.
        assertFalse(AppLocalCache.isGuideReaded());
        assertTrue(current(pager).findViewById(R.id.btn_start).performClick());
        assertEquals(MainAct.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertTrue(AppLocalCache.isGuideReaded());

        // A new WelcomeAct stands for the next app start; 1600 ms of looper time lets its delayed
        // hand-off run.
        WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(MainAct.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void draggingPastTheLastPageAlsoLeavesTheGuide() throws Exception {
        ViewPager pager = guideAfterLogin();
        GuideAct guide = (GuideAct) pager.getContext();
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Starting three quarters across, five 60-pixel moves and an up at x − 300 drag leftward
        // past the last page within 120 ms.
        int y = pager.getHeight() / 2, x = pager.getWidth() * 3 / 4;
        touch(pager, t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++)
            touch(pager, t, t + 20 * i, MotionEvent.ACTION_MOVE, x - 60 * i, y);
        touch(pager, t, t + 120, MotionEvent.ACTION_UP, x - 300, y);
        assertEquals(MainAct.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppLocalCache.isGuideReaded());
    }

    /** Logs in a teacher of a school on LoginAct; with the guide unread, GuideAct follows. */
    private static ViewPager guideAfterLogin() throws Exception {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        type(login, R.id.edt_account, "13800000002");
        type(login, R.id.edt_password, PASSWORD);
        type(login, R.id.edt_area, "Demo");
        click(login, R.id.btn_login);
        return (ViewPager) next(login, GuideAct.class).findViewById(R.id.hvp_guide);
    }

    /** The page the pager shows now. */
    private static View current(ViewPager pager) {
        // The current page is the child whose left edge equals the pager's scroll offset; if none
        // matches, the pager is between pages and the test fails.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return pager.getChildAt(i);
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    private static void touch(View v, long down, long at, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        // The event is recycled after dispatch, then the looper is drained so any screen start the
        // gesture posts has happened before the caller checks it.
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
