/*
 * Publishes 22 posts as another teacher in each of two categories. The test checks that the
 * school-letter tab, and the home tab's notice category, first show the 20 newest. One load-more
 * tap then brings the remaining posts in below, so all rows run newest first.
 */
package cn.ixsario.feed;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.ixsario.R;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.home.HomeFragment;
import cn.ixsario.ui.schoolletter.SchoolLetterFragment;

import java.util.List;

/** Load more continues each feed below its last post: the school letters, and a home tab other than the first. */
public class FeedPagingTest extends FeedTestBase {

    /** Checks that rows 0..n-1 are the posts, newest first. */
    static void assertNewestFirst(ListView lv, List<Weibo> posts) {
        // The posts are in publish order, so row i must hold posts[size - 1 - i]: with 22 posts,
        // row 0 is Item 21 and row 21 is Item 0.
        for (int i = 0; i < posts.size(); i++)
            assertEquals(i, indexOf(lv, posts.get(posts.size() - 1 - i)));
    }

    @Test
    public void lettersAndCategoryTabPageOn() throws Exception {
        // 22 posts are more than a 20-row page, which leaves 2 for load more.
        String[] texts = new String[22];
        for (int i = 0; i < texts.length; i++)
            texts[i] = "Item " + i;
        List<Weibo> notices = posts(OTHER, 2, texts);
        List<Weibo> letters = posts(OTHER, 1, texts);
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView lv = openTab(act, R.id.fl_tab_school_letter, SchoolLetterFragment.class);
        await(() -> indexOf(lv, letters.get(21)) == 0);
        assertEquals(20, items(lv));
        await(() -> loadMore(lv) > 20);
        assertNewestFirst(lv, letters);

        ListView hl = openTab(act, R.id.fl_tab_home, HomeFragment.class);
        View home = inTab(act, HomeFragment.class, R.id.fragment_container);
        // Tapping the notice entry switches the home list to that category; the test waits until
        // its newest post is on top.
        tapUntil(home.findViewById(R.id.ll_notice), () -> indexOf(hl, notices.get(21)) == 0 && items(hl) == 20);
        await(() -> loadMore(hl) > 20);
        assertNewestFirst(hl, notices);
    }
}
