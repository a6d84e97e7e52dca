/*
 * Follows one post through the school-letter tab. It loads the post, likes it and waits for the
 * server before checking that the row shows as selected, then taps into the detail screen and
 * checks the new-count badge. A second MainAct then checks that the cached list, like included,
 * shows before any refresh, and that tapping the tab again brings in the newer posts.
 */
package cn.ixsario.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.ixsario.R;
import cn.ixsario.model.Weibo;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.home.WeiboDetailAct;
import cn.ixsario.ui.schoolletter.SchoolLetterFragment;

/** The school-letter tab: the school's posts, cached, refreshed on a second tap, liked and opened; its badge of new ones. */
public class SchoolLetterTest extends FeedTestBase {

    @Test
    public void lettersCachedRefreshedLikedAndOpened() throws Exception {
        Weibo w = post(OTHER, "School trip on Friday", 0);
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView lv = openTab(act, R.id.fl_tab_school_letter, SchoolLetterFragment.class);
        await(() -> indexOf(lv, w) == 0);
        View row = row(lv, 0);
        assertEquals("School trip on Friday", text(row, R.id.tv_weibo_content));
        assertEquals("李老师", text(row, R.id.tv_name));

        row.findViewById(R.id.tv_wb_action_like).performClick();
        await(() -> server.state.find("weibo_like", "weibo_id", w.getWeiboId()) != null);
        assertTrue(row(lv, 0).findViewById(R.id.tv_wb_action_like).isSelected());
        assertEquals("　1", text(row(lv, 0), R.id.tv_wb_action_like));

        // The detail screen gets the whole post as a parcel under "weibo", not just its id.
        row(lv, 0).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(WeiboDetailAct.class.getName(), next.getComponent().getClassName());
        assertEquals(w.getWeiboId(), ((Weibo) next.getParcelableExtra("weibo")).getWeiboId());

        // The tab's badge counts only the letters newer than those read.
        Weibo newer = posts(OTHER, 0, "Exams start Monday", "Bring a pen").get(1);
        TextView badge = act.findViewById(R.id.fl_tab_school_letter).findViewById(R.id.tv_tab_new_count);
        // The poll runs at once instead of on its schedule. The wait skips a badge still reading
        // 1, so the assertion sees the updated count of the two newer posts.
        MessageCountPollThread.getInstance().executeImmediately();
        await(() -> badge.getVisibility() == View.VISIBLE && !badge.getText().toString().equals("1"));
        assertEquals("2", badge.getText().toString());

        // A new start shows the cached letters (with the like); tapping the tab again fetches the newer ones.
        MainAct again = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView lv2 = openTab(again, R.id.fl_tab_school_letter, SchoolLetterFragment.class);
        // Before any refresh only the cached letters exist, so the first post is still on top.
        await(() -> items(lv2) > 0);
        assertEquals(0, indexOf(lv2, w));
        assertTrue(row(lv2, 0).findViewById(R.id.tv_wb_action_like).isSelected());
        // A repeat tap on the tab that is already selected is what fetches newer posts, so the
        // test taps until the newest one leads.
        tapUntil(again.findViewById(R.id.fl_tab_school_letter), () -> indexOf(lv2, newer) == 0);
    }
}
