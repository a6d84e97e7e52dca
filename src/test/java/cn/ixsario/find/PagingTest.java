/*
 * Checks paging of the job ad list under a job-type filter, and paging of one ad's comments. It
 * seeds 25 ads of one type, 3 newer ads of another type, and 25 comments on the newest ad of the
 * first type. It expects pages of 20 rows and a load-more footer. It also follows the comment
 * count from the detail screen back to the list row.
 */
package cn.ixsario.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ixsario.R;
import cn.ixsario.ui.find.AppCommentAct;
import cn.ixsario.ui.find.RecruitmentAct;
import cn.ixsario.ui.find.RecruitmentDetailAct;
import cn.ixsario.model.Recruitment;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.J;

public class PagingTest extends FindTestSupport {

    /** Job ads page on under the chosen job type; an ad's comments page on, and its count follows new comments. */
    @Test
    public void filteredListAndCommentsPageOn() throws Exception {
        login(TEACHER);
        // 25 ads of job 1 with makedate rising by one each, so the last one added is the newest.
        for (int i = 0; i < 25; i++)
            server.state.add("lookperson", J.obj("id", server.state.nextId("lookperson", "id"), "orgid", 100, "job", 1,
                    "jobtype", "语文教师", "position", "示范市", "remark", "语文教师 " + i, "makedate", 1715000000 + i,
                    "email", "", "salary_min", 0, "salary", 0, "maker", 1002, "type_data", new JsonArray()));
        // nextId minus one is the id of the last ad just added, the newest 语文教师 ad; the comments
        // are attached to it.
        int adId = server.state.nextId("lookperson", "id") - 1;
        for (int i = 0; i < 3; i++) // newer ads of another type, first on the unfiltered list
            server.state.add("lookperson", J.obj("id", server.state.nextId("lookperson", "id"), "orgid", 100, "job", 3,
                    "jobtype", "行政后勤", "remark", "后勤 " + i, "maker", 1002, "type_data", new JsonArray()));
        // 25 type-1 comments on that ad, with cTime rising, so "评论 0" is the oldest.
        for (int i = 0; i < 25; i++)
            server.state.add("app_comment", J.obj("id", server.state.nextId("app_comment", "id"), "type", 1,
                    "appid", adId, "appuid", 1002, "uid", 1002, "comment", "评论 " + i, "cTime", 1715000000 + i,
                    "toId", 0, "status", 0, "quietly", 0, "to_uid", 0, "uname", "李老师", "uface", ""));

        RecruitmentAct act = Robolectric.buildActivity(RecruitmentAct.class, new Intent().putExtra("org_id", 100)).setup().get();
        ListView lv = act.findViewById(R.id.lv_recruitment_list);
        // The unfiltered first page holds 20 rows.
        await(() -> rows(lv) == 20);
        act.findViewById(R.id.btn_filter).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 语文教师
        // The row count is 20 both before and after filtering, so the wait also needs the first
        // data row (adapter position 1, behind the header) to be adId, the newest filtered ad.
        await(() -> rows(lv) == 20 && ((Recruitment) lv.getAdapter().getItem(1)).getId() == adId);
        ((View) act.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
        await(() -> rows(lv) == 25);
        for (int i = 0; i < 25; i++)
            assertEquals("语文教师", ((Recruitment) lv.getAdapter().getItem(i + 1)).getJobCategoryName());

        row(lv, 0).performClick();
        RecruitmentDetailAct d = next(act, RecruitmentDetailAct.class);
        LinearLayout box = d.findViewById(R.id.ll_recruitment_detail_comment_container);
        // The first page of 20 comments plus one other child makes 21 children.
        await(() -> box.getChildCount() == 21);
        d.findViewById(R.id.tv_comment).performClick();
        AppCommentAct c = next(d, AppCommentAct.class);
        ((EditText) c.findViewById(R.id.edt_comment_content)).setText("有意向");
        c.findViewById(R.id.btn_comment_send).performClick();
        await(c::isFinishing);
        returnResult(d, c);
        // 25 seeded comments plus the new one gives 26.
        assertEquals(d.getString(R.string.comment) + " 26", text(d.getWindow().getDecorView(), R.id.tv_recruitment_detail_comment_count));

        View more = d.findViewById(R.id.ll_recruitment_detail_load_more_comment_contorler);
        more.performClick();
        await(() -> box.getChildCount() == 27);
        // The new comment is at 0, and seeded comments 24 down to 1 fill 1 to 24, so "评论 0" lands
        // at 25.
        assertEquals("评论 0", text(box.getChildAt(25), R.id.tv_comment_content));
        more.performClick();
        // A further load finds nothing more, and says so with a toast.
        await(() -> d.getString(R.string.no_more_comments).equals(ShadowToast.getTextOfLatestToast()));

        // Going back finishes the detail screen; once its result reaches the list, the row shows
        // the count of 26 behind three U+3000 spaces.
        d.onBackPressed();
        returnResult(act, d);
        assertEquals("\u3000\u3000\u300026", text(row(lv, 0), R.id.tv_action_comment));
    }
}
