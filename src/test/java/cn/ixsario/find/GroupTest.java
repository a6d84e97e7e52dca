/*
 * Covers four group flows against the stub server. The first creates a group with a cropped camera
 * logo, then posts in it, likes the post and comments on it. The second applies to a group,
 * approves by editing server state directly, then leaves the group from its page. The third
 * browses a member's group through its topic link and member list, and inserts an @mention and a
 * #topic# while posting. The fourth searches and disbands one's own group in the Discover grid,
 * hosted in a bare FragmentActivity. Each test seeds rows, logs in, drives the screens with
 * clicks, await and returnResult, and then checks both the views and the server tables.
 */
package cn.ixsario.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.ixsario.R;
import cn.ixsario.model.Group;
import cn.ixsario.ui.find.ChooseGroupUserListAct;
import cn.ixsario.ui.find.CreateGroupAct;
import cn.ixsario.ui.find.GroupAct;
import cn.ixsario.ui.find.GroupChooseTopicAct;
import cn.ixsario.ui.find.GroupDetailAct;
import cn.ixsario.ui.find.GroupMemberListAct;
import cn.ixsario.ui.find.TopicGroupWeiboAct;
import cn.ixsario.ui.find.tab.FindTabGroup;
import cn.ixsario.ui.find.GroupCreateWeiboAct;
import cn.ixsario.ui.find.GroupMessageAct;
import cn.ixsario.util.ui.image.CropImageActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.J;

public class GroupTest extends FindTestSupport {

    /** Creating a group with a logo (as the groups grid's first cell opens it), then posting in it and liking the post. */
    @Test
    public void createPostAndLike() throws Exception {
        // The asserts below expect this account's user id to be 1003 (the group creator and the
        // liker).
        login("13800000003");
        serveBackgroundJobs();
        answerMediaScans();
        CreateGroupAct act = Robolectric.buildActivity(CreateGroupAct.class, new Intent()).setup().get();
        act.findViewById(R.id.btn_ok).performClick();
        // The name is checked before the logo, so with both empty the name toast comes first.
        assertEquals(act.getString(R.string.please_input_group_name), ShadowToast.getTextOfLatestToast());
        ((EditText) act.findViewById(R.id.edt_group_name)).setText("书法兴趣组");
        ((EditText) act.findViewById(R.id.edt_group_summary)).setText("练字交流");
        act.findViewById(R.id.btn_ok).performClick();
        // With the name and summary filled, the missing logo is the next thing refused.
        assertEquals(act.getString(R.string.please_set_group_logo), ShadowToast.getTextOfLatestToast());

        // The logo: a photo, cropped, uploaded.
        act.findViewById(R.id.rl_logo).performClick();
        // Dialog item 0 chooses the camera; takePhoto answers the camera intent with a 40x30
        // picture at the requested path.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        takePhoto(act);
        CropImageActivity crop = next(act, CropImageActivity.class);
        // Saving the crop finishes the crop screen; its result is handed to the create screen,
        // which then loads the logo, so the test waits for a drawable.
        crop.findViewById(R.id.gl_modify_avatar_save).performClick();
        returnResult(act, crop);
        ImageView logo = act.findViewById(R.id.iv_logo);
        await(() -> logo.getDrawable() != null);
        act.findViewById(R.id.btn_ok).performClick();
        // The create request runs in the background, and the screen finishes after it.
        await(act::isFinishing);
        JsonObject row = server.state.find("group", "group_name", "书法兴趣组");
        assertEquals(1003, J.i(row, "creator"));
        assertEquals("练字交流", J.s(row, "remark"));
        // The server stores the logo under a name ending in .jpg.
        assertTrue(J.s(row, "logo").endsWith(".jpg"));

        // The group's page, as the profile's group grid opens it with the group the app was handed.
        Group group = null;
        // Scans every broadcast sent so far for the create-ok action and keeps the Group in the
        // last match's "model" extra; that is the object the feed is opened with.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("ixsario.action.create.group.ok".equals(i.getAction()))
                group = i.getParcelableExtra("model");
        assertNotNull(group);
        GroupMessageAct feed = Robolectric.buildActivity(GroupMessageAct.class,
                new Intent().putExtra(GroupMessageAct.GROUP_BUNDLE_KEY, group)).setup().get();
        assertEquals("书法兴趣组", text(feed.getWindow().getDecorView(), R.id.tv_header_center));
        ListView lv = feed.findViewById(R.id.lv_group_message_home);
        // A new group has no posts, so the feed's first load ends with the no-data toast; waiting
        // for it means the load is over before posting.
        await(() -> feed.getString(R.string.msg_no_data).equals(ShadowToast.getTextOfLatestToast()));

        feed.findViewById(R.id.btn_group_msg_send).performClick();
        GroupCreateWeiboAct post = next(feed, GroupCreateWeiboAct.class);
        ((EditText) post.findViewById(R.id.edt_weibo_content)).setText("#开学#第一次练字");
        post.findViewById(R.id.btn_send).performClick();
        assertTrue(post.isFinishing());
        // Adapter position 1 is the first data row, behind the header; the wait also needs that
        // post's weibo id to be above zero, so the server has assigned it.
        await(() -> rows(lv) == 1 && ((cn.ixsario.model.Weibo) lv.getAdapter().getItem(1)).getWeiboId() > 0);
        JsonObject w = server.state.find("weibo", "content", "#开学#第一次练字");
        // The post is tied to the group through reltype 8, with relevancy holding the group's id.
        assertEquals(8, J.i(w, "reltype"));
        assertEquals(J.i(row, "group_id"), J.i(w, "relevancy"));
        assertEquals("#开学#第一次练字", text(row(lv, 0), R.id.tv_weibo_content));

        row(lv, 0).findViewById(R.id.tv_wb_action_like).performClick();
        // The like is sent in the background; the wait ends once the server has a weibo_like row
        // for the post.
        await(() -> server.state.find("weibo_like", "weibo_id", J.i(w, "weibo_id")) != null);
        // The row view is made again from the adapter, so it shows the like state as now stored.
        assertTrue(row(lv, 0).findViewById(R.id.tv_wb_action_like).isSelected());
        assertEquals(1003, J.i(server.state.find("weibo_like", "weibo_id", J.i(w, "weibo_id")), "uid"));

        // Commenting on the post from the group compose screen's comment mode (52) sends the comment.
        GroupCreateWeiboAct comment = Robolectric.buildActivity(GroupCreateWeiboAct.class, new Intent()
                .putExtra(GroupMessageAct.GROUP_BUNDLE_KEY, group).putExtra(cn.ixsario.AppConfig.ActionCode.ACTION_KEY, 52)
                .putExtra("data", (cn.ixsario.model.Weibo) lv.getAdapter().getItem(1))).setup().get();
        ((EditText) comment.findViewById(R.id.edt_weibo_content)).setText("写得好");
        // Action code 52, with the group and the post in the intent, puts the compose screen in
        // comment mode; sending writes a row to the comment table carrying the post's weibo_id.
        comment.findViewById(R.id.btn_send).performClick();
        await(() -> server.state.find("comment", "content", "写得好") != null);
        assertEquals(J.i(w, "weibo_id"), J.i(server.state.find("comment", "content", "写得好"), "weibo_id"));
    }

    /** The row of the group with this name in a list of groups. */
    static int rowNamed(ListView lv, String name) {
        // Walks the data rows, offsetting by the header count to read each Group item, and returns
        // a data-row index that row() accepts; the AssertionError names the missing group.
        for (int i = 0; i < rows(lv); i++)
            if (name.equals(((Group) lv.getAdapter().getItem(i + lv.getHeaderViewsCount())).getName()))
                return i;
        throw new AssertionError("no group " + name);
    }

    /** Applying to a group from the list; once the creator approves, leaving it from its page closes its feed. */
    @Test
    public void applyThenLeave() throws Exception {
        // The asserts below expect this account's id to be 1001 (the notice sender and the member
        // added later).
        login(TEACHER);
        GroupAct list = Robolectric.buildActivity(GroupAct.class).setup().get();
        ListView lv = list.findViewById(R.id.mlv_group);
        await(() -> rows(lv) > 0);
        int i = rowNamed(lv, "示范教研圈");
        // Not yet a member, so the row's button offers to join.
        assertEquals(list.getString(R.string.join_group), text(row(lv, i), R.id.btn_group_item_state));
        row(lv, i).findViewById(R.id.btn_group_item_state).performClick();
        // Each poll renders the row again, so the wait sees the button change to approving once
        // the application is stored.
        await(() -> list.getString(R.string.approving).equals(text(row(lv, i), R.id.btn_group_item_state)));
        JsonObject application = null;
        // The application is the sys_notice row with reltype 9, relevancy 1 (group 1) and sender
        // 1001; if there are several, the last one is kept.
        for (JsonObject n : server.state.rows("sys_notice"))
            if (J.i(n, "reltype") == 9 && J.i(n, "relevancy") == 1 && J.i(n, "sender") == 1001)
                application = n;
        assertNotNull(application);
        row(lv, i).performClick();
        GroupDetailAct pending = next(list, GroupDetailAct.class);
        Button ctrl = pending.findViewById(R.id.btn_group_detail_add);
        assertEquals(list.getString(R.string.approving), ctrl.getText().toString());
        // While the application is pending, the detail page shows approving on a disabled button.
        assertFalse(ctrl.isEnabled());

        // The creator approves (from the notifications, as the server then does).
        server.state.table("sys_notice").remove(application);
        // Approval is simulated by dropping the notice and adding 1001 to the group's _members; a
        // new GroupAct is built so the list loads the changed membership.
        server.state.find("group", "group_id", 1).getAsJsonArray("_members").add(1001);
        GroupAct again = Robolectric.buildActivity(GroupAct.class).setup().get();
        ListView lv2 = again.findViewById(R.id.mlv_group);
        await(() -> rows(lv2) > 0);
        int j = rowNamed(lv2, "示范教研圈");
        // Now a member, the row offers to exit.
        assertEquals(again.getString(R.string.exit_group), text(row(lv2, j), R.id.btn_group_item_state));
        row(lv2, j).performClick();
        GroupMessageAct feed = next(again, GroupMessageAct.class);
        // Tapping the header title opens the group's page.
        feed.findViewById(R.id.tv_header_center).performClick();
        GroupDetailAct page = next(feed, GroupDetailAct.class);
        Button leave = page.findViewById(R.id.btn_group_detail_add);
        assertEquals(page.getString(R.string.exit), leave.getText().toString());
        leave.performClick();
        // Leaving asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Leaving also finishes the feed, so waiting on it shows the leave request has returned.
        await(feed::isFinishing);
        assertFalse(server.state.find("group", "group_id", 1).getAsJsonArray("_members").contains(new JsonPrimitive(1001)));
        assertEquals(page.getString(R.string.add), leave.getText().toString());
        // The page's button reads add again, and the older list's row already shows join again.
        assertEquals(again.getString(R.string.join_group), text(row(lv2, j), R.id.btn_group_item_state));
    }

    /** A member's view of a group: topic posts, the member list, and @member and #topic# when posting. */
    @Test
    public void membersMentionsAndTopics() throws Exception {
        // Makes 1001 a member before logging in, then seeds a post by 1002 in group 1 (reltype 8,
        // relevancy 1) whose text starts with the #教研# topic.
        server.state.find("group", "group_id", 1).getAsJsonArray("_members").add(1001);
        server.state.add("weibo", J.obj("weibo_id", server.state.nextId("weibo", "weibo_id"), "uid", 1002, "content",
                "#教研#本周公开课", "company_id", 1, "ctime", "1715000000", "timestamp", 1715000000, "from", 2, "cateid", 0,
                "reltype", 8, "relevancy", 1, "transpond_id", 0, "type_data", new JsonArray(), "_at", new JsonArray()));
        login(TEACHER);
        serveBackgroundJobs();
        GroupAct list = Robolectric.buildActivity(GroupAct.class).setup().get();
        ListView groups = list.findViewById(R.id.mlv_group);
        await(() -> rows(groups) > 0);
        row(groups, rowNamed(groups, "示范教研圈")).performClick();
        GroupMessageAct feed = next(list, GroupMessageAct.class);
        ListView lv = feed.findViewById(R.id.lv_group_message_home);
        await(() -> rows(lv) == 1);

        // The post's #topic# opens the group's posts under it.
        TextView content = row(lv, 0).findViewById(R.id.tv_weibo_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        TopicGroupWeiboAct topic = next(feed, TopicGroupWeiboAct.class);
        assertEquals("#教研#", text(topic.getWindow().getDecorView(), R.id.tv_header_center_text));
        ListView tlv = topic.findViewById(R.id.lv_topic_group_weibo);
        // The topic screen lists the one post under that topic.
        await(() -> rows(tlv) == 1);

        feed.findViewById(R.id.tv_header_center).performClick();
        GroupDetailAct page = next(feed, GroupDetailAct.class);
        page.findViewById(R.id.iv_group_detail_perple).performClick();
        GroupMemberListAct members = next(page, GroupMemberListAct.class);
        ListView mlv = members.findViewById(R.id.lv_member_list);
        // Two members: the seeded poster 1002 and 1001, added above.
        await(() -> rows(mlv) == 2);
        assertEquals("李老师", text(row(mlv, 0), R.id.tv_name));
        assertEquals("王老师", text(row(mlv, 1), R.id.tv_name));

        feed.findViewById(R.id.btn_group_msg_send).performClick();
        GroupCreateWeiboAct post = next(feed, GroupCreateWeiboAct.class);
        EditText edt = post.findViewById(R.id.edt_weibo_content);
        post.findViewById(R.id.ll_add_mention).performClick();
        ChooseGroupUserListAct who = next(post, ChooseGroupUserListAct.class);
        ListView wlv = who.findViewById(R.id.lv_member_list);
        await(() -> wlv.getAdapter() != null && wlv.getAdapter().getCount() == 2); // "L", then 李老师; not me
        // Position 1 picks 李老师, past the letter header at position 0.
        wlv.performItemClick(null, 1, 1);
        who.findViewById(R.id.btn_ok).performClick();
        returnResult(post, who);
        // The chosen member goes into the text as "@name" with a trailing space.
        assertEquals("@李老师 ", edt.getText().toString());

        post.findViewById(R.id.ll_add_topic).performClick();
        GroupChooseTopicAct topics = next(post, GroupChooseTopicAct.class);
        ListView topicList = topics.findViewById(R.id.lv_topics);
        // One topic is offered: the #教研# used by the seeded post.
        await(() -> topicList.getAdapter() != null && topicList.getAdapter().getCount() == 1);
        // The name view in a freshly made row is clicked, which selects the topic and finishes the
        // chooser.
        topicList.getAdapter().getView(0, null, topicList).findViewById(R.id.tv_name).performClick();
        returnResult(post, topics);
        // The topic is appended straight after the mention's trailing space.
        assertEquals("@李老师 #教研#", edt.getText().toString());
    }

    /** The Discover groups grid (it has no host in the app; hosted here as a tab would): search by name, disband one's own group. */
    @Test
    public void searchAndDisband() throws Exception {
        JsonArray members = new JsonArray();
        members.add(1002);
        // Seeds group 60, created by 1002, whose only member is 1002.
        server.state.add("group", J.obj("group_id", 60, "group_name", "棋艺社", "logo", "", "remark", "", "creator", 1002,
                "ctime", 1714953600, "bulletin", "", "_members", members, "_private", 0));
        // The asserts below expect this account to be the group's creator, so its cell offers
        // disband.
        login("13800000002");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FindTabGroup tab = new FindTabGroup();
        // commitNow attaches the fragment at once, so tab.getView() is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The pull-to-refresh wrapper holds the real GridView, which getRefreshableView returns.
        GridView grid = ((PullToRefreshGridView) tab.getView().findViewById(R.id.gv_groups)).getRefreshableView();
        await(() -> grid.getAdapter().getCount() >= 3); // the create cell, then the groups

        ((EditText) tab.getView().findViewById(R.id.edt_search)).setText("棋艺");
        tab.getView().findViewById(R.id.tv_search).performClick();
        // The create cell plus the one matching group makes two cells.
        await(() -> grid.getAdapter().getCount() == 2);
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("棋艺社", text(cell, R.id.tv_group_name));
        assertEquals(host.getString(R.string.disband), text(cell, R.id.btn_group_item_state));
        cell.findViewById(R.id.btn_group_item_state).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After disbanding, only the create cell is left, and the server's row for group 60 is
        // gone.
        await(() -> grid.getAdapter().getCount() == 1);
        assertEquals(null, server.state.find("group", "group_id", 60));
        assertEquals(host.getString(R.string.create_new_group), text(grid.getAdapter().getView(0, null, grid), R.id.tv_group_name));
    }
}
