/*
 * Drives one post's detail screen through its comments, forwards and likes tabs. The other account
 * makes the post and a first comment. The post is then reloaded as the teacher, and the teacher
 * comments, replies, forwards with the mark option, deletes their own comment, and likes and
 * unlikes. Each step is checked both in the lists and in the stored server rows, through the
 * comment and indexOfText helpers.
 */
package cn.ixsario.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.model.Comment;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.home.CreateWeiboAct;
import cn.ixsario.ui.home.WeiboDetailAct;

/** A post's detail: its comments, forwards and likes tabs; comment, reply, forward with a comment, delete a comment, like. */
public class WeiboDetailTest extends FeedTestBase {

    /** The stored comment by uid with this text, or null. */
    static JsonObject comment(int uid, String content) {
        for (JsonObject c : server.state.rows("comment"))
            if (c.get("uid").getAsInt() == uid && c.get("content").getAsString().equals(content))
                return c;
        return null;
    }

    /** Writes text into the compose screen from opened and sends it; returns that screen. */
    static CreateWeiboAct send(WeiboDetailAct from, String text, boolean mark) throws InterruptedException {
        // Picks up the compose screen that the caller's tap has just started from the detail
        // screen.
        CreateWeiboAct compose = next(from, CreateWeiboAct.class);
        EditText edt = compose.findViewById(R.id.edt_weibo_content);
        edt.append(text);
        // For a forward, the mark option also stores the forward's text as a comment on the
        // original post, as the wait after the forward shows.
        if (mark)
            compose.findViewById(R.id.tv_mark_prompt_info).performClick();
        compose.findViewById(R.id.btn_send).performClick();
        return compose;
    }

    @Test
    public void commentReplyForwardAndDeleteComment() throws Exception {
        serveBackgroundJobs();
        Weibo w = post(OTHER, "Trip photos are up", 1);
        login(OTHER);
        Comment c = new Comment();
        c.setWeibo(w);
        c.setContent("Looks great");
        c.setType(Comment.CommentType.COMMENT_ONLY);
        WeiboBiz.comment(c);
        login(TEACHER);
        // Reloads the post from the server so the detail screen receives it with the earlier
        // comment already counted.
        w = (Weibo) WeiboBiz.retrieveWeibos(100, w.getWeiboId() + 1, 1).get(0);

        WeiboDetailAct act = Robolectric.buildActivity(WeiboDetailAct.class,
                new Intent().putExtra("weibo", w)).setup().get();
        ListView comments = act.findViewById(R.id.lv_comment);
        await(() -> items(comments) == 1);
        // The comments tab label is the count, a space and the comment string.
        assertEquals("1 " + act.getString(R.string.comment), text(act.findViewById(R.id.ll_tab_container), R.id.tv_comment_tab));
        assertEquals("Looks great", text(row(comments, 0), R.id.tv_comment_content));

        act.findViewById(R.id.tv_action_comment).performClick();
        send(act, "Agreed", false);
        await(() -> comment(1001, "Agreed") != null && items(comments) == 2);
        // The newest comment is listed first.
        assertEquals("Agreed", text(row(comments, 0), R.id.tv_comment_content));

        row(comments, 1).findViewById(R.id.iv_reply_comment).performClick();
        send(act, "thanks", false);
        // A reply is stored with a prefix that names the author being replied to, and its
        // reply_comment_id points at the first comment's id.
        await(() -> comment(1001, "回复@李老师:  thanks") != null);
        assertEquals(comment(1002, "Looks great").get("comment_id").getAsInt(),
                comment(1001, "回复@李老师:  thanks").get("reply_comment_id").getAsInt());

        act.findViewById(R.id.tv_action_transpond).performClick();
        // Once sent, the forward screen closes, so a second tap can't forward (and count) again.
        assertTrue("forward screen still open after send", send(act, "Worth reading", true).isFinishing());
        await(() -> comment(1001, "Worth reading") != null);
        JsonObject fwd = server.state.find("weibo", "content", "Worth reading");
        assertEquals(w.getWeiboId(), fwd.get("transpond_id").getAsInt());
        act.findViewById(R.id.tv_transpond_tab).performClick();
        ListView forwards = act.findViewById(R.id.lv_transpond);
        await(() -> items(forwards) == 1);
        assertEquals("Worth reading", text(row(forwards, 0), R.id.tv_content));

        act.findViewById(R.id.tv_comment_tab).performClick();
        // There are four comments by now: the first, the teacher's, the reply and the forward's
        // comment.
        await(() -> items(comments) == 4);
        int own = indexOfText(comments, "Agreed");
        row(comments, own).performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 of the comment's menu deletes it; the test waits until the stored comment is gone
        // and the list is one shorter.
        shadowOf(menu).clickOnItem(1);
        await(() -> comment(1001, "Agreed") == null && items(comments) == 3);
        assertTrue(indexOfText(comments, "Agreed") < 0);

        act.findViewById(R.id.tv_like_tab).performClick();
        ListView likers = act.findViewById(R.id.lv_like);
        // No likes yet: the likes tab shows its empty view.
        await(() -> likers.getEmptyView() != null && likers.getEmptyView().getVisibility() == View.VISIBLE);
        act.findViewById(R.id.tv_action_like).performClick();
        // The count in the like action's label changes right after the tap, with no wait for the
        // server.
        assertEquals(act.getString(R.string.like_with_space) + "(1)", text(act.getWindow().getDecorView(), R.id.tv_action_like));
        await(() -> items(likers) == 1);
        assertEquals("王老师", text(row(likers, 0), R.id.tv_name));
        act.findViewById(R.id.tv_action_like).performClick();
        assertEquals(act.getString(R.string.like_with_space) + "(0)", text(act.getWindow().getDecorView(), R.id.tv_action_like));
        // Unliking must leave no like rows at all on the server and an empty likes list.
        await(() -> server.state.rows("weibo_like").isEmpty() && items(likers) == 0);
    }

    static int indexOfText(ListView lv, String content) {
        // The index i counts only data rows, while the adapter position is moved past any header
        // views, so the result lines up with row() and items().
        for (int i = 0; i < items(lv); i++)
            if (((Comment) lv.getAdapter().getItem(i + lv.getHeaderViewsCount())).getContent().equals(content))
                return i;
        return -1;
    }
}
