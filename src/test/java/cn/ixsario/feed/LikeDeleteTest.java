/*
 * Takes one home tab through like, unlike, like again and delete. Each row's state is checked
 * right after the tap, and then the test waits for the matching server rows to appear or vanish. A
 * second MainAct then reopens the tab to show that the deleted post stays gone and the last like
 * stays selected on the next start. Only the author's own row shows the delete icon.
 */
package cn.ixsario.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixsario.R;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.home.HomeFragment;

/**
 * Like, unlike and delete in a home tab: each reaches the server at once, and the tab's own cache keeps the result,
 * so the next start shows it.
 */
public class LikeDeleteTest extends FeedTestBase {

    @Test
    public void likeUnlikeAndDeleteStayInTheTabCache() throws Exception {
        Weibo other = post(OTHER, "Sports day results", 1);
        Weibo mine = post(TEACHER, "Spare chairs wanted", 1);
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView lv = openTab(act, R.id.fl_tab_home, HomeFragment.class);
        // The teacher's post was written later and sits above the other one; the row indexes below
        // depend on this order.
        await(() -> indexOf(lv, mine) == 0 && indexOf(lv, other) == 1);
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.iv_delete).getVisibility());

        // The selected state and the count change as soon as the button is tapped, with no wait,
        // so the row updates before the server has stored the like.
        row(lv, 1).findViewById(R.id.tv_wb_action_like).performClick();
        assertTrue(row(lv, 1).findViewById(R.id.tv_wb_action_like).isSelected());
        assertEquals("　1", text(row(lv, 1), R.id.tv_wb_action_like));
        await(() -> server.state.find("weibo_like", "weibo_id", other.getWeiboId()) != null);
        row(lv, 1).findViewById(R.id.tv_wb_action_like).performClick();
        assertFalse(row(lv, 1).findViewById(R.id.tv_wb_action_like).isSelected());
        assertEquals("　0", text(row(lv, 1), R.id.tv_wb_action_like));
        await(() -> server.state.find("weibo_like", "weibo_id", other.getWeiboId()) == null);
        // Liking a third time leaves the post liked, and the restart must show that state.
        row(lv, 1).findViewById(R.id.tv_wb_action_like).performClick();
        await(() -> server.state.find("weibo_like", "weibo_id", other.getWeiboId()) != null);

        // Delete asks for confirmation first; only the positive button removes the post, locally
        // and on the server.
        row(lv, 0).findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> indexOf(lv, mine) < 0);
        assertNull(server.state.find("weibo", "weibo_id", mine.getWeiboId()));

        // A fresh activity has to rebuild the tab from its own cache, which must already reflect
        // both the delete and the like.
        MainAct again = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView lv2 = openTab(again, R.id.fl_tab_home, HomeFragment.class);
        await(() -> items(lv2) > 0);
        assertEquals(-1, indexOf(lv2, mine));
        assertTrue(row(lv2, indexOf(lv2, other)).findViewById(R.id.tv_wb_action_like).isSelected());
    }
}
