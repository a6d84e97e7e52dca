/*
 * Opens CreateCareAct for a receiver, taps its history button and reads the rows of
 * CareHistoryAct. history() builds the note screen with the given ids, names and type, follows it
 * to the history screen and waits until the list has header views and at least one row; rows()
 * renders each row and joins its writer and text. The test compares one student's history with the
 * care rows in server.state, then checks that several students and a group show the teacher's own
 * notes.
 */
package cn.ixsario.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.ui.care.CareHistoryAct;
import cn.ixsario.ui.care.CreateCareAct;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The history button of a care note shows the notes its receiver (a student, or a care group) has been sent. */
public class CareHistoryTest extends AppTestBase {

    /** The text and writer of each row the history list shows. */
    static List<String> rows(ListView lv) {
        // Header views wrap the real adapter, so rows are counted and built on the wrapped one.
        ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            android.view.View row = a.getView(i, null, lv);
            l.add(((TextView) row.findViewById(R.id.tv_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tv_weibo_content)).getText());
        }
        return l;
    }

    static CareHistoryAct history(String ids, String names, int type) throws Exception {
        serveBackgroundJobs();
        CreateCareAct note = Robolectric.buildActivity(CreateCareAct.class,
                CreateCareTest.studentNote(ids, names).putExtra("type", type)).setup().get();
        note.findViewById(R.id.btn_history).performClick();
        CareHistoryAct act = next(note, CareHistoryAct.class);
        ListView lv = act.findViewById(R.id.lv_care);
        // The instanceof check comes first so rows() cannot fail on its cast before the list's
        // adapter is in place.
        await(() -> lv.getAdapter() instanceof HeaderViewListAdapter && !rows(lv).isEmpty());
        return act;
    }

    @Test
    public void historyOfOneStudentOfSeveralAndOfAGroup() throws Exception {
        login(TEACHER);
        // Adds a note to the second student, 3002, which the one-student history below must leave
        // out.
        CareSteps.addCare(server.state, 1001, "王老师", false, 3002, "2024-06", "History check");

        // one student: every note sent to 3001, newest first
        CareHistoryAct act = history("3001", "张小明", 1);
        assertEquals("发布关爱", ((TextView) act.findViewById(R.id.tv_header_center)).getText().toString());
        List<String> expected = new ArrayList<>();
        List<JsonObject> cares = new ArrayList<>(server.state.rows("care"));
        // Descending id puts the newest first: for ids 7 and 5 the comparator gives 5 - 7 = -2, so
        // 7 sorts before 5.
        cares.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
        // The expected list keeps only notes to 3001 in school 100, and stops at 20 rows, the
        // count the screen is expected to show.
        for (JsonObject c : cares)
            if (c.get("receiver").getAsInt() == 3001 && c.get("orgid").getAsInt() == 100 && expected.size() < 20)
                expected.add(c.get("uname").getAsString() + ": " + c.get("content").getAsString());
        assertEquals(expected, rows((ListView) act.findViewById(R.id.lv_care)));

        // several students: the teacher's own notes
        List<String> own = rows((ListView) history("3001,3002", "张小明,李小红", 1).findViewById(R.id.lv_care));
        assertTrue(own.contains("王老师: History check"));
        for (String r : own)
            assertTrue(r, r.startsWith("王老师: "));

        // a care group (阅读小组): the teacher's own notes, the group's among them
        CareBiz.publishCare(2, "Reading group note", "1", "100", "[]", "[]", "[]");
        assertTrue(rows((ListView) history("1", "阅读小组", 2).findViewById(R.id.lv_care)).contains("王老师: Reading group note"));
    }
}
