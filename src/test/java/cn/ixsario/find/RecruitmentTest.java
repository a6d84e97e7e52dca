/*
 * Drives organisation 100's job-ad screen through listing, filtering and detail. The list shows
 * one ad. Two choices in the filter dialog narrow it to none and then back to one. Tapping the row
 * opens the detail, whose description and email come from the fixture. Back from the detail, its
 * result is handed to the list activity, and the adapter must still hold the ad with id 1.
 */
package cn.ixsario.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import cn.ixsario.R;
import cn.ixsario.ui.find.RecruitmentAct;
import cn.ixsario.ui.find.RecruitmentDetailAct;
import cn.ixsario.model.Recruitment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RecruitmentTest extends FindTestSupport {

    /** An organisation's job ads (as its home page opens them), the job-type filter, an ad's detail and back. */
    @Test
    public void listFilterAndDetail() throws Exception {
        login(TEACHER);
        RecruitmentAct act = Robolectric.buildActivity(RecruitmentAct.class,
                new Intent().putExtra("org_id", 100)).setup().get();
        ListView lv = act.findViewById(R.id.lv_recruitment_list);
        await(() -> rows(lv) == 1);
        assertEquals("示范市第一中学", text(row(lv, 0), R.id.org_name_tv));
        assertEquals("数学教师", text(row(lv, 0), R.id.recruitment_categoryName_value_tv));

        // Filter on another job type: nothing; then on the ad's own type.
        act.findViewById(R.id.btn_filter).performClick();
        // The dialog can appear only after the looper runs, so it is fetched once it exists.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Four choices are expected: item 1 is a type with no ad, and item 2 is the ad's own type.
        assertEquals(4, d.getListView().getAdapter().getCount());
        shadowOf(d).clickOnItem(1);
        await(() -> rows(lv) == 0);
        act.findViewById(R.id.btn_filter).performClick();
        // Waiting for a dialog other than d makes the second click act on the newly opened dialog,
        // not the dismissed one.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        await(() -> rows(lv) == 1);

        row(lv, 0).performClick();
        RecruitmentDetailAct detail = next(act, RecruitmentDetailAct.class);
        assertEquals("招聘初中数学教师一名，须有教师资格证。", text(detail.getWindow().getDecorView(), R.id.recruitment_description_detail_tv));
        assertEquals("office@school.example", text(detail.getWindow().getDecorView(), R.id.recruitment_org_email_detail_tv));
        detail.onBackPressed();
        returnResult(act, detail);
        // Reads the model object from the adapter, not the rendered row, so it checks what the
        // list holds after the result arrived.
        assertEquals(1, ((Recruitment) ((ListView) lv).getAdapter().getItem(1)).getId());
    }
}
