package cn.ixsario.feed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.MainAct;


import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers for the feed tests: waiting for background tasks, posting as another teacher, list rows. */
public abstract class FeedTestBase extends AppTestBase {
    static final String OTHER = "13800000002";

    /** Taps view once (a tab: switch, or refresh when current) and waits until done holds. */
    static void tapUntil(View view, BooleanSupplier done) throws InterruptedException {
        view.performClick();
        await(done);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Publishes through the app's biz layer as phone (in its default org), then logs the teacher back in. */
    static Weibo post(String phone, String content, int cateId) throws Exception {
        return posts(phone, cateId, content).get(0);
    }

    static List<Weibo> posts(String phone, int cateId, String... contents) throws Exception {
        login(phone);
        List<Weibo> l = new ArrayList<>();
        for (String c : contents)
            l.add(WeiboBiz.publishWeibo(c, "[]", "[]", "[]", cateId));
        login(TEACHER);
        return l;
    }

    /** MainAct's tab of this fragment class, opened and done showing its cache; gives its list (R.id.lv_home). */
    static ListView openTab(MainAct act, int tabId, Class<?> cls) throws InterruptedException {
        if (!act.findViewById(tabId).isSelected())
            act.findViewById(tabId).performClick();
        ListView lv = inTab(act, cls, R.id.lv_home);
        await(() -> lv.getAdapter() != null);
        return lv;
    }

    static int items(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The position of the post in the list, or -1 (compared by id and text: caches may outlive a test's server). */
    static int indexOf(ListView lv, Weibo w) {
        for (int i = 0; i < items(lv); i++) {
            Weibo x = (Weibo) lv.getAdapter().getItem(i + lv.getHeaderViewsCount());
            if (x.getWeiboId() == w.getWeiboId() && x.getContent().equals(w.getContent()))
                return i;
        }
        return -1;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the list's load-more footer (ignored while the list is loading); gives the number of rows. */
    static int loadMore(ListView lv) {
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        return items(lv);
    }

    /** The row view of the item at position (laid out off screen). */
    static View row(ListView lv, int position) {
        return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
    }
}
