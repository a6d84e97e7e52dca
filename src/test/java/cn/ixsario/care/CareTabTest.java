/*
 * Walks MainAct's care tab: choosing a student from the grid, sending a note and seeing the tab
 * mark him, then switching to the groups tab to choose a group, view its members and publish to
 * it, and finally reloading to see the choice dropped. names(), shown() and tap() render rows
 * through the adapter's getView, so each check reads a freshly built row that reflects the
 * adapter's current state. The intent started for CreateCareAct carries receiver, receivername,
 * orgid and type, with type 1 for students and 2 for a group.
 */
package cn.ixsario.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.CareGroup;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.care.CareFragment;
import cn.ixsario.ui.care.CareGroupItemAct;
import cn.ixsario.ui.care.CreateCareAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The care tab: the school's students and the teacher's care groups, chosen for a care note. */
public class CareTabTest extends AppTestBase {

    static List<String> names(AdapterView<?> grid) {
        List<String> l = new ArrayList<>();
        ListAdapter a = (ListAdapter) grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            l.add(((TextView) a.getView(i, null, grid).findViewById(R.id.tv_name)).getText().toString());
        return l;
    }

    /**
     * True when view id in a freshly built row i is visible.
     */
    static boolean shown(AdapterView<?> list, int i, int id) {
        return ((ListAdapter) list.getAdapter()).getView(i, null, list).findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps row i of a list or grid. */
    static View tap(AdapterView<?> list, int i) {
        // The row passed to performItemClick is built from the adapter rather than taken from the
        // list's children.
        View row = ((ListAdapter) list.getAdapter()).getView(i, null, list);
        list.performItemClick(row, i, i);
        // The row is built again after the click, so the caller sees the selection state the click
        // set.
        return ((ListAdapter) list.getAdapter()).getView(i, null, list);
    }

    @Test
    public void chooseStudentsOrAGroupAndSeeItsMembers() throws Exception {
        login(TEACHER);
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        // Idling lets MainAct's posted startup work finish before the care tab is opened.
        shadowOf(Looper.getMainLooper()).idle();
        act.findViewById(R.id.fl_tab_care).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = CareSteps.tab(act, CareFragment.class).getView();
        AdapterView<?> students = tab.findViewById(R.id.gv_members);
        await(() -> students.getAdapter() != null);
        assertEquals("一中", ((TextView) tab.findViewById(R.id.tv_header_center)).getText().toString());

        // students: choose 张小明 and write to him
        assertEquals(List.of("张小明", "李小红"), names(students));
        View row = tap(students, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_selected_mark).getVisibility());
        tab.findViewById(R.id.btn_publish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent note = started(act, CreateCareAct.class);
        // For students, receiver and receivername carry the chosen ids and names, and the school
        // id travels as a string.
        assertEquals("3001", note.getStringExtra("receiver"));
        assertEquals("张小明", note.getStringExtra("receivername"));
        assertEquals("100", note.getStringExtra("orgid"));
        assertEquals(1, note.getIntExtra("type", 0));
        // once the note is sent, the tab marks him cared for and clears the choice and the draft
        serveBackgroundJobs();
        CreateCareAct write = Robolectric.buildActivity(CreateCareAct.class, note).setup().get();
        ((EditText) write.findViewById(R.id.edt_weibo_content)).setText("Helped a classmate");
        write.findViewById(R.id.btn_send).performClick();
        // Sending counts as done only when all three hold together: the note screen is finishing,
        // the student's row shows its care count, and his selection mark is gone.
        await(() -> write.isFinishing() && shown(students, 0, R.id.tv_care_count)
                && !shown(students, 0, R.id.iv_selected_mark));
        // The saved draft is cleared to an empty string, not left null.
        assertEquals("", AppLocalCache.getCareDraft());

        // groups: choose 阅读小组, look at its members, write to it
        // (what a tap on the Groups tab does; Robolectric's TabHost keeps no tab views to tap)
        ((TabHost) tab.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AdapterView<?> groups = tab.findViewById(R.id.lv_care_group);
        await(() -> groups.getAdapter() != null);
        // The teacher has exactly one care group.
        assertEquals(1, groups.getAdapter().getCount());
        CareGroup group = (CareGroup) groups.getAdapter().getItem(0);
        assertEquals("阅读小组", group.getGroupName());
        row = tap(groups, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_selected_mark).getVisibility());
        // The member icon inside the group row opens CareGroupItemAct for that group.
        row.findViewById(R.id.iv_group_member).performClick();
        CareGroupItemAct members = next(act, CareGroupItemAct.class);
        AdapterView<?> grid = members.findViewById(R.id.gv_members);
        await(() -> grid.getAdapter() != null);
        assertEquals("阅读小组", ((TextView) members.findViewById(R.id.tv_header_center)).getText().toString());
        assertEquals(List.of("张小明", "李小红"), names(grid));
        // Publish is pressed on the tab, not on the members screen, and uses the group still
        // chosen there.
        tab.findViewById(R.id.btn_publish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        note = started(act, CreateCareAct.class);
        // For a group the receiver is the group's id and the type is 2.
        assertEquals(String.valueOf(group.getId()), note.getStringExtra("receiver"));
        assertEquals(2, note.getIntExtra("type", 0));

        // a reload shows no group chosen, so publishing asks for one rather than using the old choice
        tab.findViewById(R.id.btn_update).performClick();
        // A reload shows as a new item object at position 0, since the group's data is unchanged.
        await(() -> groups.getAdapter().getItem(0) != group);
        assertFalse(shown(groups, 0, R.id.iv_selected_mark));
        tab.findViewById(R.id.btn_publish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing chosen no note screen starts, and a toast asks for a receiver instead.
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals("请选择关爱对象", ShadowToast.getTextOfLatestToast());
    }
}
