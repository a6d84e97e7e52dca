/*
 * Opens the main activity on the grow-up tab and reads the name-and-score text in the first two
 * rank slots. The first test recomputes the expected ranking from the stub server's care rows. It
 * also checks that tapping the top name starts the timeline with the org, student id and name. The
 * second test seeds notes in March 2020 and sets a date range through the date picker dialogs
 * before searching. It then checks that a start after the end is refused, both on search and when
 * the tab is opened again.
 */
package cn.ixsario.care;

import static cn.ixsario.care.CareSteps.addCare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.growup.GrowUpAct_new;
import cn.ixsario.ui.growup.GrowUpFragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** The grow-up tab: the school's students ranked by care score, for all time or a date range. */
public class GrowUpTabTest extends AppTestBase {

    /**
     * The order is rank order: first place, then second.
     */
    static final int[] SLOTS = { R.id.fl_first, R.id.fl_second };

    static MainAct mainOnGrowUp() {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        // The main looper is idled so that setup and the tab switch finish before any views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        act.findViewById(R.id.fl_tab_grow_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /** The texts of the first two places (the school has two students). */
    static List<String> slots(MainAct act) {
        // Each slot is an included layout, so the name view is looked up inside the slot. Its text
        // is the name, five spaces and the score.
        View v = CareSteps.tab(act, GrowUpFragment.class).getView();
        List<String> l = new ArrayList<>();
        for (int id : SLOTS)
            l.add(((TextView) v.findViewById(id).findViewById(R.id.tv_student_name)).getText().toString());
        return l;
    }

    static void pickDate(MainAct act, int field, int year, int month, int day) {
        CareSteps.tab(act, GrowUpFragment.class).getView().findViewById(field).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month - 1 is passed; (2020, 3, 1) selects
        // March 1 and shows as "2020.3.1".
        d.updateDate(year, month - 1, day);
        // The positive button commits the date; the idle that follows runs the resulting UI
        // update.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rankingOpensAStudentsTimeline() throws Exception {
        login(TEACHER);
        // Scores are indexed by receiver - 3001 (3001 gives 0, 3002 gives 1). Only org-100 rows
        // whose receiver divided by 1000 is 3 count. Each note adds 1, or -1 when _cate is 2: two
        // notes plus one _cate 2 note give 1.
        int[] value = new int[2];
        for (JsonObject c : server.state.rows("care"))
            if (c.get("orgid").getAsInt() == 100 && c.get("receiver").getAsInt() / 1000 == 3)
                value[c.get("receiver").getAsInt() - 3001] += c.get("_cate").getAsInt() == 2 ? -1 : 1;
        // A tie puts the first student first, because the comparison is >=.
        List<String> expected = value[0] >= value[1] ? List.of("张小明     " + value[0], "李小红     " + value[1])
                : List.of("李小红     " + value[1], "张小明     " + value[0]);
        MainAct act = mainOnGrowUp();
        // The ranking loads in the background, so the test waits until the first slot has text.
        await(() -> !slots(act).get(0).isEmpty());
        assertEquals(expected, slots(act));

        CareSteps.tab(act, GrowUpFragment.class).getView().findViewById(R.id.fl_first)
                .findViewById(R.id.tv_student_name).performClick();
        Intent i = started(act, GrowUpAct_new.class);
        assertEquals(100, i.getIntExtra("orgid", 0));
        assertEquals(expected.get(0).startsWith("张小明") ? 3001 : 3002, i.getIntExtra("studentid", 0));
        // substring(0, 3) takes the three-character name from the front of the slot text.
        assertEquals(expected.get(0).substring(0, 3), i.getStringExtra("studentName"));
    }

    @Test
    public void dateRangeCountsOnlyItsNotesAndABackwardRangeIsRefused() throws Exception {
        login(TEACHER);
        // Five notes fall in March 2020. The ranked search expects 2 for the second student and 1
        // for the first, so only these notes may count, not the seeded ones.
        addCare(server.state, 1001, "王老师", false, 3002, "2020-03", "March 1");
        addCare(server.state, 1002, "李老师", false, 3002, "2020-03", "March 2");
        addCare(server.state, 2001, "张家长", true, 3001, "2020-03", "March 3");
        // the first moment of the first day and the last of the last day count, whatever the hour of picking
        addCare(server.state, 1001, "王老师", false, 3001, "2020-03", "March 4").addProperty("timestamp",
                LocalDateTime.of(2020, 3, 1, 0, 0, 0).atZone(ZoneId.systemDefault()).toEpochSecond());
        addCare(server.state, 1001, "王老师", false, 3001, "2020-03", "March 5").addProperty("timestamp",
                LocalDateTime.of(2020, 3, 31, 23, 59, 59).atZone(ZoneId.systemDefault()).toEpochSecond());
        MainAct act = mainOnGrowUp();
        await(() -> !slots(act).get(0).isEmpty());

        pickDate(act, R.id.startTime, 2020, 3, 1);
        pickDate(act, R.id.endTime, 2020, 3, 31);
        View tab = CareSteps.tab(act, GrowUpFragment.class).getView();
        assertEquals("2020.3.1", ((TextView) tab.findViewById(R.id.startTime)).getText().toString());
        tab.findViewById(R.id.search).performClick();
        // A search reloads in the background, so the test waits for the expected slots.
        await(() -> slots(act).equals(List.of("李小红     2", "张小明     1")));

        // a start after the end is refused, on search and when the tab opens again
        pickDate(act, R.id.startTime, 2020, 4, 1);
        tab.findViewById(R.id.search).performClick();
        assertEquals("结束日期必须大于起始日期！", ShadowToast.getTextOfLatestToast());
        // A refused search leaves the previous ranking on screen.
        assertEquals(List.of("李小红     2", "张小明     1"), slots(act));
        // Toasts are cleared so that the next check proves a new toast appears on reopening.
        ShadowToast.reset();
        // Switching to another tab and back makes the grow-up tab load again with the stored
        // backward range.
        act.findViewById(R.id.fl_tab_care).performClick();
        act.findViewById(R.id.fl_tab_grow_up).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("结束日期必须大于起始日期！", ShadowToast.getTextOfLatestToast());
        // No wait view shows and both slots are blank, so no load runs with the backward range.
        assertFalse(CareSteps.tab(act, GrowUpFragment.class).getWaitView().isShowing());
        assertEquals(List.of("", ""), slots(act));
    }
}
