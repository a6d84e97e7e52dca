/*
 * Checks that a homework post in the home tab shows how many organisation members have not liked
 * it yet, and that tapping its like button opens a list of exactly those members. The teacher
 * writes the post, the other account likes it, and the teacher then views it again. Because of
 * this login order, the author and the one who liked are left out of the count.
 */
package cn.ixsario.feed;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.home.HomeFragment;
import cn.ixsario.ui.home.WeiboDetaillinkAct;

import java.util.HashSet;
import java.util.Set;

/** A homework post shows how many have not liked it yet; its like button lists them. */
public class HomeworkLinkTest extends FeedTestBase {

    @Test
    public void homeworkListsWhoHasNotLiked() throws Exception {
        // The homework tab has to show this category 3 post at the top, or the tapUntil below
        // never succeeds.
        Weibo hw = post(TEACHER, "Homework: page 12", 3);
        login(OTHER);
        WeiboBiz.likeWeibo(hw.getWeiboId());
        login(TEACHER);
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView lv = openTab(act, R.id.fl_tab_home, HomeFragment.class);
        View home = inTab(act, HomeFragment.class, R.id.fragment_container);
        tapUntil(home.findViewById(R.id.ll_homework), () -> indexOf(lv, hw) == 0);
        // org 100 has six members: the author, 1002 who liked, and four who have not
        assertEquals("　4", text(row(lv, 0), R.id.tv_wb_action_like));

        row(lv, 0).findViewById(R.id.tv_wb_action_like).performClick();
        // The screen started by the like tap is picked up from the main activity, and its lv_like
        // list is filled from the server.
        WeiboDetaillinkAct link = next(act, WeiboDetaillinkAct.class);
        ListView users = link.findViewById(R.id.lv_like);
        await(() -> items(users) == 4);
        Set<String> names = new HashSet<>();
        // The names go into a set so the size check catches a member listed twice; the test also
        // checks that the author's name is absent.
        for (int i = 0; i < 4; i++)
            names.add(text(row(users, i), R.id.tv_name));
        assertEquals(4, names.size());
        assertEquals(false, names.contains("李老师"));
    }
}
