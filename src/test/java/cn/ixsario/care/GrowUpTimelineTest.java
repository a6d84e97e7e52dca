/*
 * Builds a student's timeline with the intent the ranking sends. It reads each list row as a
 * teacher column and a parent column, and the month chips from the view flipper's pages. The
 * results are compared with what the stub server's care rows imply. The first test checks the
 * two-column layout and the score difference, then shares and deletes the teacher's own note
 * through a confirm dialog. It then writes a new note through CreateCareAct opened from the
 * timeline. The second test covers 20-row pages, loading more from the footer, switching month by
 * chip, and a blank chip that does nothing.
 */
package cn.ixsario.care;

import static cn.ixsario.care.CareSteps.addCare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.ui.care.CreateCareAct;
import cn.ixsario.ui.growup.GrowUpAct_new;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** A student's timeline, opened from the grow-up ranking: month pages of teacher and parent notes side by side. */
public class GrowUpTimelineTest extends AppTestBase {

    /** What the ranking sends for a student. */
    static Intent timeline(int student, String name) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GrowUpAct_new.class);
        i.putExtra("orgid", 100);
        i.putExtra("studentid", student);
        i.putExtra("studentface", "");
        i.putExtra("studentName", name);
        return i;
    }

    static ListAdapter rowsAdapter(GrowUpAct_new act) {
        ListView lv = act.findViewById(R.id.ListViewData);
        // A ListView wraps its adapter in HeaderViewListAdapter once it has a header or footer.
        // Until then this returns null, so rows() gives an empty list while loading instead of
        // throwing.
        return lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : null;
    }

    /** Each row as "teacher's note | parent's note", "-" for a blank side. */
    static List<String> rows(GrowUpAct_new act) {
        ListAdapter a = rowsAdapter(act);
        List<String> l = new ArrayList<>();
        // The null check in the loop condition yields an empty list before the adapter is set.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // getView with no parent builds each row fresh, independent of what is on screen.
            View row = a.getView(i, null, null);
            l.add(side(row, R.id.linearLayoutTeacher, R.id.tv_weibo_content) + " | "
                    + side(row, R.id.linearLayoutParent, R.id.tv_weibo_content1));
        }
        return l;
    }

    static String side(View row, int column, int text) {
        // A hidden column reads "-": in the first test each row fills only one side.
        return row.findViewById(column).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(text)).getText().toString() : "-";
    }

    /** The month chips' texts, page by page. */
    static List<String> chips(GrowUpAct_new act) {
        // Each flipper child is a page of three chips, so the chips are read page by page, left to
        // right.
        ViewGroup flipper = act.findViewById(R.id.viewFlipperDate);
        List<String> l = new ArrayList<>();
        for (int p = 0; p < flipper.getChildCount(); p++)
            for (int id : new int[] { R.id.textViewDate1, R.id.textViewDate2, R.id.textViewDate3 })
                l.add(((TextView) flipper.getChildAt(p).findViewById(id)).getText().toString());
        return l;
    }

    /** The student's months on the server, newest first, as the chips show them. */
    static List<String> months(int student) {
        // The TreeSet removes duplicate months and sorts them ascending, so descendingSet gives
        // newest first; "2030-01" becomes "2030/01".
        TreeSet<String> s = new TreeSet<>();
        for (JsonObject c : server.state.rows("care"))
            if (c.get("receiver").getAsInt() == student && c.get("orgid").getAsInt() == 100)
                s.add(c.get("ctime").getAsString().replace("-", "/"));
        List<String> l = new ArrayList<>(s.descendingSet());
        // Padding with blanks up to a multiple of three matches full chip pages: 4 months give 6
        // entries, the last two blank.
        while (l.size() % 3 != 0)
            l.add("");
        return l;
    }

    @Test
    public void timelineDeleteShareAndWriteANote() throws Exception {
        login(TEACHER);
        addCare(server.state, 2002, "李家长", true, 3002, "2030-01", "Parent note");
        JsonObject mine = addCare(server.state, 1001, "王老师", false, 3002, "2030-01", "Teacher note");
        GrowUpAct_new act = Robolectric.buildActivity(GrowUpAct_new.class, timeline(3002, "李小红")).setup().get();
        // The teacher's note fills the left column of its row and the parent's note the right
        // column of the next row.
        await(() -> rows(act).size() == 2);
        assertEquals(List.of("Teacher note | -", "- | Parent note"), rows(act));
        assertEquals(months(3002), chips(act));
        assertEquals("2030/01", chips(act).get(0));
        // Notes with _cate 2 count as parent notes, the rest as teacher notes. The compare value
        // is teachers minus parents: 3 teacher notes and 1 parent note show "2".
        int teachers = 0, parents = 0;
        for (JsonObject c : server.state.rows("care"))
            if (c.get("receiver").getAsInt() == 3002 && c.get("orgid").getAsInt() == 100)
                if (c.get("_cate").getAsInt() == 2)
                    parents++;
                else
                    teachers++;
        assertEquals(String.valueOf(teachers - parents),
                ((TextView) act.findViewById(R.id.textViewCompareValue)).getText().toString());

        // share, then delete the own note
        View own = rowsAdapter(act).getView(0, null, null);
        own.findViewById(R.id.iv_share).performClick();
        own.findViewById(R.id.iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> rows(act).size() == 1);
        assertEquals(List.of("- | Parent note"), rows(act));
        // After the delete the row is gone from both the list and the stub server.
        assertNull(server.state.find("care", "id", mine.get("id").getAsInt()));

        // write a note to the student
        act.findViewById(R.id.buttonSend).performClick();
        // Background jobs are set up after the composer is launched but before it sends.
        serveBackgroundJobs();
        CreateCareAct note = next(act, CreateCareAct.class);
        // The student id reaches the composer as the string "3002".
        assertEquals("3002", note.getIntent().getStringExtra("receiver"));
        ((EditText) note.findViewById(R.id.edt_weibo_content)).setText("Written from the timeline");
        note.findViewById(R.id.btn_send).performClick();
        await(note::isFinishing);
        // After the new note the timeline reloads behind a wait view; the chips must still equal
        // the server's months.
        await(() -> !act.getWaitingView().isShowing());
        assertEquals(months(3002), chips(act));
    }

    @Test
    public void monthPagesLoadMoreAndSwitch() throws Exception {
        login(TEACHER);
        addCare(server.state, 2001, "张家长", true, 3001, "2031-01", "January note");
        // 21 notes in February plus one in January: the first page holds the 20 newest, and the
        // footer then adds "February 0" as row 21.
        for (int i = 0; i < 21; i++)
            addCare(server.state, 1002, "李老师", false, 3001, "2031-02", "February " + i);
        // a month count that leaves the last chip page a blank
        if (!months(3001).contains(""))
            addCare(server.state, 1001, "王老师", false, 3001, "2019-01", "Long ago");
        GrowUpAct_new act = Robolectric.buildActivity(GrowUpAct_new.class, timeline(3001, "张小明")).setup().get();
        await(() -> rows(act).size() == 20);
        assertEquals("February 20 | -", rows(act).get(0));
        assertEquals(months(3001), chips(act));
        assertEquals(List.of("2031/02", "2031/01"), chips(act).subList(0, 2));

        // the footer loads the older notes of the month
        ((View) act.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        await(() -> rows(act).size() == 21);
        assertEquals("February 0 | -", rows(act).get(20));

        // another month's chip shows that month; a blank chip does nothing
        ViewGroup flipper = act.findViewById(R.id.viewFlipperDate);
        // The second chip on the first page is the second-newest month, 2031/01.
        flipper.getChildAt(0).findViewById(R.id.textViewDate2).performClick();
        await(() -> rows(act).size() == 1);
        assertEquals(List.of("- | January note"), rows(act));
        TextView blank = flipper.getChildAt(flipper.getChildCount() - 1).findViewById(R.id.textViewDate3);
        assertEquals("", blank.getText().toString());
        blank.performClick();
        // After a short idle, no load has started and the rows are unchanged.
        CareSteps.idleFor(100);
        assertFalse(act.getWaitingView().isShowing());
        assertEquals(List.of("- | January note"), rows(act));
    }
}
