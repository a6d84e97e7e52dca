/*
 * Drives the policy list and policy detail screens against the stub server's app_comment table. It
 * checks that an empty comment or a bare reply prefix is refused, and that a sent comment or reply
 * becomes a new row and raises the counts shown. It also checks that deleting one's own comment
 * removes its row. Each step waits on background loads with await, and each finished comment
 * screen hands its result back through returnResult before the caller is checked.
 */
package cn.ixsario.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.ixsario.R;
import cn.ixsario.ui.find.AppCommentAct;
import cn.ixsario.ui.find.PolicyAct;
import cn.ixsario.ui.find.PolicyDetailAct;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.J;

public class CommentTest extends FindTestSupport {

    /**
     * Finds a comment row by id in the stub server's state; the test reads a null result as proof
     * that the row was deleted.
     */
    static JsonObject comment(int id) {
        return server.state.find("app_comment", "id", id);
    }

    /**
     * The last row of app_comment is taken to be the comment just posted; this throws an index
     * error if the table is empty.
     */
    static JsonObject newest() {
        java.util.List<JsonObject> l = server.state.rows("app_comment");
        return l.get(l.size() - 1);
    }

    /** Comment from the list (an empty one refused); on the detail, reply to another's comment and delete one's own. */
    @Test
    public void commentReplyAndDeleteOwn() throws Exception {
        login(TEACHER);
        // Takes the next free id so the seeded comment can't collide with existing rows; the id is
        // kept to check the reply's toId later.
        int other = server.state.nextId("app_comment", "id");
        // The seeded comment is by user 1002 with type 5, the same type a comment sent from the
        // policy list gets (checked below), so it shows under that policy as someone else's
        // comment.
        server.state.add("app_comment", J.obj("id", other, "type", 5, "appid", 1, "appuid", 1001, "uid", 1002,
                "comment", "收到", "cTime", 1715000000, "toId", 0, "status", 0, "quietly", 0, "to_uid", 0,
                "uname", "李老师", "uface", ""));
        PolicyAct act = Robolectric.buildActivity(PolicyAct.class).setup().get();
        ListView lv = act.findViewById(R.id.lv_policy_list);
        await(() -> rows(lv) == 1);
        row(lv, 0).findViewById(R.id.tv_action_comment).performClick();
        AppCommentAct c = next(act, AppCommentAct.class);
        c.findViewById(R.id.btn_comment_send).performClick();
        // An empty send is refused with a toast, and the screen stays open.
        assertEquals(c.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        ((EditText) c.findViewById(R.id.edt_comment_content)).setText("已组织学习");
        c.findViewById(R.id.btn_comment_send).performClick();
        // The send runs in the background, so await polls until the comment screen finishes.
        await(c::isFinishing);
        returnResult(act, c);
        // Three ideographic spaces (U+3000) come before the count; 2 is the seeded comment plus
        // the one just sent.
        assertEquals("\u3000\u3000\u30002", text(row(lv, 0), R.id.tv_action_comment));
        JsonObject mine = newest();
        assertEquals("已组织学习", J.s(mine, "comment"));
        assertEquals(5, J.i(mine, "type"));

        row(lv, 0).performClick();
        PolicyDetailAct d = next(act, PolicyDetailAct.class);
        LinearLayout box = d.findViewById(R.id.ll_policy_detail_comment_container);
        // The container holds one more child than there are comments (three for two comments), and
        // the newest comment comes first, so the seeded comment sits at index 1.
        await(() -> box.getChildCount() == 3);
        assertEquals("收到", text(box.getChildAt(1), R.id.tv_comment_content));

        // Tapping another's comment replies to it.
        box.getChildAt(1).performClick();
        AppCommentAct r = next(d, AppCommentAct.class);
        EditText edt = r.findViewById(R.id.edt_comment_content);
        // The reply screen opens prefilled with a reply prefix naming the seeded comment's uname,
        // followed by two spaces.
        assertEquals("回复@李老师:  ", edt.getText().toString());
        // Sending the prefilled prefix alone is refused, as an empty comment is.
        int before = server.state.rows("app_comment").size();
        r.findViewById(R.id.btn_comment_send).performClick();
        assertEquals(r.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
        edt.append("好的");
        r.findViewById(R.id.btn_comment_send).performClick();
        await(r::isFinishing);
        returnResult(d, r);
        // The reply is inserted at the top, so the container grows to four children and child 0
        // holds the reply text.
        assertEquals(4, box.getChildCount());
        assertEquals("回复@李老师:  好的", text(box.getChildAt(0), R.id.tv_comment_content));
        assertEquals(before + 1, server.state.rows("app_comment").size());
        JsonObject reply = newest();
        // The reply points at the answered comment through toId and at that comment's author
        // (1002) through to_uid.
        assertEquals(other, J.i(reply, "toId"));
        assertEquals(1002, J.i(reply, "to_uid"));
        // Three comments now: the seeded one, one's own comment and the reply.
        assertEquals(d.getString(R.string.comment) + " 3", text(d.getWindow().getDecorView(), R.id.tv_policy_detail_comment_count));

        // Tapping one's own comment offers reply or delete.
        box.getChildAt(0).performClick();
        // In the dialog shown for one's own comment, item 1 chooses delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await(() -> box.getChildCount() == 3);
        // A null lookup shows the reply's row is gone; the count below drops from 3 to 2.
        assertEquals(null, comment(J.i(reply, "id")));
        assertEquals(d.getString(R.string.comment) + " 2", text(d.getWindow().getDecorView(), R.id.tv_policy_detail_comment_count));
    }
}
