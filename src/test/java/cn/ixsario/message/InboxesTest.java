/*
 * Builds every inbox entry through the server before any screen opens. User 1001 publishes a post.
 * User 1002 then comments on it, likes it, mentions 1001 in a post of its own and comments on two
 * of 1001's app items, one of which, appid 99, no longer exists. The comment, like and mention
 * inboxes are then opened in turn, and each must list what 1002 did. The comment inbox also checks
 * the reply intent and that deleting a comment removes it from both the screen and the server.
 */
package cn.ixsario.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.home.CreateWeiboAct;
import cn.ixsario.ui.message.AtMeAct;
import cn.ixsario.ui.message.CommentAct;
import cn.ixsario.ui.message.LikeAct;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Comments, likes and mentions others made reach my inboxes; a comment on my post can be answered and deleted. */
public class InboxesTest extends MessageTestBase {

    @Test
    public void commentsLikesAndMentions() throws Exception {
        postAs(1001, "StatusesApi/publish", "company_id", "1", "content", "周五开放日", "reltype", "0", "pic", "[]",
                "file", "[]");
        List<JsonObject> posts = server.state.rows("weibo");
        // The post just published is the last weibo row, and its id ties the comment and the like
        // to it.
        String post = posts.get(posts.size() - 1).get("weibo_id").getAsString();
        postAs(1002, "StatusesApi/comment_new", "weibo_id", post, "comment_content", "我来帮忙", "transpond", "0",
                "company_id", "1");
        postAs(1002, "StatusesApi/weibo_like", "id", post);
        postAs(1002, "StatusesApi/publish", "company_id", "1", "content", "@王老师 看一下课表", "reltype", "0", "pic", "[]",
                "file", "[]");
        postAs(1002, "SquareApi/doAddComment", "type", "4", "appid", "2", "appuid", "1001", "comment", "报名了");
        // and on an activity of mine that is gone: the server answers false for it
        postAs(1002, "SquareApi/doAddComment", "type", "4", "appid", "99", "appuid", "1001", "comment", "还办吗");

        // comments on my posts: reply, then delete
        CommentAct comments = Robolectric.buildActivity(CommentAct.class).setup().get();
        ListView wb = comments.findViewById(R.id.lv_wb_comment);
        // Rows are looked up by their text, so the test does not depend on row order.
        await(() -> row(wb, R.id.tv_prompt_content, "我来帮忙") != null);
        View c = row(wb, R.id.tv_prompt_content, "我来帮忙");
        assertEquals("周五开放日", ((TextView) c.findViewById(R.id.tv_weibo_content)).getText().toString());
        c.findViewById(R.id.iv_reply_comment).performClick();
        Intent reply = shadowOf(comments).getNextStartedActivity();
        assertEquals(CreateWeiboAct.class.getName(), reply.getComponent().getClassName());
        // The reply must open the post composer with action code 52 under ACTION_KEY, the
        // commenter's name and the commented post.
        assertEquals(52, reply.getIntExtra(AppConfig.ActionCode.ACTION_KEY, -1));
        assertEquals("李老师", reply.getStringExtra("username"));
        assertEquals(post, String.valueOf(((Weibo) reply.getParcelableExtra("data")).getWeiboId()));

        // Clicking the row opens a list dialog; item 2, once confirmed, deletes the comment.
        c.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> row(wb, R.id.tv_prompt_content, "我来帮忙") == null);
        assertNull(server.state.find("comment", "content", "我来帮忙"));

        // comments on my app items
        comments.findViewById(R.id.ll_tab_app_comment).performClick();
        ListView app = comments.findViewById(R.id.lv_app_comment);
        // Rows on this tab show the comment text after a ": " prefix.
        await(() -> row(app, R.id.tv_prompt_content, ": 报名了") != null);
        // The row for the missing item is still listed; only its item text changes.
        View gone = row(app, R.id.tv_prompt_content, ": 还办吗");
        assertEquals(comments.getString(R.string.app_info_deleted_by_author),
                ((TextView) gone.findViewById(R.id.tv_weibo_content)).getText().toString());

        LikeAct likes = Robolectric.buildActivity(LikeAct.class).setup().get();
        ListView lk = likes.findViewById(R.id.lv_like);
        await(() -> row(lk, R.id.tv_weibo_content, "周五开放日") != null);
        assertEquals("李老师", ((TextView) row(lk, R.id.tv_weibo_content, "周五开放日").findViewById(R.id.tv_name)).getText().toString());

        AtMeAct atMe = Robolectric.buildActivity(AtMeAct.class).setup().get();
        ListView at = atMe.findViewById(R.id.lv_atme);
        // Real items start after the header views, so the first one sits at index
        // getHeaderViewsCount.
        await(() -> at.getAdapter().getCount() > at.getHeaderViewsCount() + at.getFooterViewsCount());
        assertEquals("@王老师 看一下课表", ((Weibo) at.getAdapter().getItem(at.getHeaderViewsCount())).getContent());
    }
}
