/*
 * Adds 24 activity rows to the test server and opens ActivityAct. Its list must first show one
 * page of PAGE_COUNT items, and a tap on the footer must then load the rest until every row is
 * listed.
 */
package cn.ixsario.ui.listview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.ui.find.ActivityAct;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A list screen loads its first page from the server by itself, and its footer loads the next page after it. */
public class BaseListViewTest extends AppTestBase {

    static int items(ListView lv) {
        // Counts only data rows; e.g. an adapter of 22 with one header and one footer gives 20.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void firstPageThenTheNextOnTheFooter() throws Exception {
        login(TEACHER);
        // Rows already on the server are counted, so the final expectation is before + 24 whatever
        // earlier tests left.
        int before = server.state.rows("activity").size();
        for (int i = 0; i < 24; i++) {
            JsonObject a = new JsonObject();
            // nextId gives each row a fresh id, and ctime grows by one per row.
            a.addProperty("id", server.state.nextId("activity", "id"));
            a.addProperty("orgid", 1);
            a.addProperty("creator", 1002);
            a.addProperty("title", "Activity " + i);
            a.addProperty("content", "Open day " + i);
            a.addProperty("ctime", 1714953600 + i);
            a.add("type_data", new com.google.gson.JsonArray());
            server.state.add("activity", a);
        }
        ActivityAct act = Robolectric.buildActivity(ActivityAct.class).setup().get();
        ListView lv = act.findViewById(R.id.lv_activity_list);
        await(() -> items(lv) == BaseListView.PAGE_COUNT);

        ((View) act.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        // A single footer tap is expected to bring the list to every row.
        await(() -> items(lv) == before + 24);
        assertEquals(before + 24, items(lv));
    }
}
