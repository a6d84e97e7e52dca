/*
 * Covers user profiles in UserInfoAct and the lists they open. Each test keeps the server tables
 * it touches with MySteps.keep and drops any rows added since in finally, so follows, posts and
 * favourites made here don't reach other tests. Setup data is made through the app's own Biz calls
 * while logged in as LI, and then the teacher logs back in. profile() opens a profile by id and
 * name and waits for it to load, rows() reads a list's data rows, more() checks a post row's menu,
 * and follows() reads the server's follow table directly.
 */
package cn.ixsario.my;

import static cn.ixsario.my.MySteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.ixsario.App;
import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.api.biz.FavoriteBiz;
import cn.ixsario.api.biz.FriendsBiz;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.local.data.FollowedUserSqlHelper;
import cn.ixsario.model.FollowedUser;
import cn.ixsario.model.FollowerUser;
import cn.ixsario.model.MemberItem;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.message.PersonalLetterListAct;
import cn.ixsario.ui.my.FavoriteWeiboAct;
import cn.ixsario.ui.my.FollowedAct;
import cn.ixsario.ui.my.FollowerAct;
import cn.ixsario.ui.my.MyColleagueAct;
import cn.ixsario.ui.my.UserDetailInfoAct;
import cn.ixsario.ui.my.UserInfoAct;
import cn.ixsario.ui.my.UserWeiboAct;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** Job 4: profiles (another user's, one's own), follow and unfollow, letters, posts, follows, favourites, colleagues. */
public class ProfilesTest extends AppTestBase {
    /**
     * Login account of the second user, used to publish or follow as someone other than the
     * teacher.
     */
    static final String LI = "13800000002";

    /** UserInfoAct as a follower list or the colleague list opens it, once it has loaded. */
    private static UserInfoAct profile(int id, String name) throws Exception {
        Intent i = new Intent(App.getAppContext(), UserInfoAct.class).putExtra("key_user_id", id).putExtra("key_user_name", name);
        UserInfoAct act = Robolectric.buildActivity(UserInfoAct.class, i).setup().get();
        // The parameter block becomes visible once the profile's data has loaded, and tests read
        // fields only after that.
        await(() -> act.findViewById(R.id.ll_user_parameter).getVisibility() == View.VISIBLE);
        return act;
    }

    /** The rows of a list screen once loaded (headers and footers left out). */
    private static Object[] rows(ListView lv) throws Exception {
        // A list holding only headers and footers does not meet this condition, so at least one
        // data row must have arrived.
        await(() -> lv.getAdapter() != null && lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        Object[] rows = new Object[lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount()];
        // Data rows start after the header views, so row i is read at i plus the header count.
        for (int i = 0; i < rows.length; i++)
            rows[i] = lv.getItemAtPosition(i + lv.getHeaderViewsCount());
        return rows;
    }

    /** Taps the first row's more (which takes the screen's waiting view); whether its menu shows. */
    private static boolean more(ListView lv) {
        lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.tv_wb_action_more).performClick();
        // The more menu appearing shows that the row is wired to its screen.
        return ShadowAlertDialog.getLatestAlertDialog().isShowing();
    }

    private static boolean follows(int uid, int fuid) {
        // Checks the server's own follow rows, in which uid follows fuid, independent of what the
        // app shows.
        for (JsonObject f : server.state.rows("follow"))
            if (f.get("uid").getAsInt() == uid && f.get("fuid").getAsInt() == fuid)
                return true;
        return false;
    }

    @Test
    public void anotherUsersProfileShowsTheirDetailsPostsFollowersAndLetter() throws Exception {
        // Posts, follows and notices made here are dropped again in finally.
        Map<String, List<JsonElement>> kept = MySteps.keep(server.state, "weibo", "follow", "sys_notice");
        try {
            login(LI);
            WeiboBiz.publishWeibo("Maths club on Monday", "[]", "[]", "[]", 0);
            // The second account follows user 1003, so that user heads its followed list later.
            FriendsBiz.follow(1003);
            login(TEACHER);
            UserInfoAct act = profile(1002, "李老师");
            assertEquals(act.getString(R.string.personal_home_page, "李老师"), text(act, R.id.tv_header_center_text));
            assertEquals("李老师", text(act, R.id.tv_name));
            // Another user's profile shows sex and the letter button, and hides favourites and the
            // own-info block.
            assertEquals(View.VISIBLE, act.findViewById(R.id.iv_sex).getVisibility());
            assertEquals(View.VISIBLE, act.findViewById(R.id.ll_send_plmsg).getVisibility());
            assertEquals(View.GONE, act.findViewById(R.id.ll_favorite).getVisibility());
            assertEquals(View.GONE, act.findViewById(R.id.ll_my_info).getVisibility());

            // their details, not one's own
            act.findViewById(R.id.ll_user_detail_info).performClick();
            UserDetailInfoAct detail = next(act, UserDetailInfoAct.class);
            await(() -> text(detail, R.id.tv_colleague_name).length() > 0);
            assertEquals("李老师", text(detail, R.id.tv_colleague_name));

            act.findViewById(R.id.ll_weibo).performClick();
            UserWeiboAct posts = next(act, UserWeiboAct.class);
            assertEquals("李老师" + posts.getString(R.string.user_publish_weibo), text(posts, R.id.tv_header_center_text));
            Object[] weibos = rows(posts.findViewById(R.id.lv_user_weibo));
            assertEquals("Maths club on Monday", ((Weibo) weibos[0]).getContent());
            assertTrue(more(posts.findViewById(R.id.lv_user_weibo)));

            act.findViewById(R.id.ll_follow_state).performClick();
            // The follow is confirmed on the server before the follower list is opened.
            await(() -> follows(1001, 1002));
            act.findViewById(R.id.ll_follower).performClick();
            FollowerAct followers = next(act, FollowerAct.class);
            ListView lv = followers.findViewById(R.id.lv_follower_user);
            // The teacher's follow just above makes the teacher the first follower; tapping that
            // row opens profile 1001.
            assertEquals("王老师", ((FollowerUser) rows(lv)[0]).getUserName());
            lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).performClick();
            assertEquals(1001, started(followers, UserInfoAct.class).getIntExtra("key_user_id", 0));
            act.findViewById(R.id.ll_followed).performClick();
            FollowedAct followed = next(act, FollowedAct.class);
            assertEquals("赵老师", ((FollowedUser) rows(followed.findViewById(R.id.lv_followed_user))[0]).getUserName());

            // a letter to them opens the letter screen in place of the profile
            act.findViewById(R.id.ll_send_plmsg).performClick();
            // The letter group holds the other user as its first member with type 1, and the
            // profile finishes once the letter screen starts.
            PLMessage letter = started(act, PersonalLetterListAct.class).getParcelableExtra("pl_group");
            assertEquals(1002, letter.getMemberList().get(0).getId());
            assertEquals(1, letter.getType());
            assertTrue(act.isFinishing());
        } finally {
            MySteps.restore(server.state, kept);
        }
    }

    @Test
    public void followAndUnfollowChangeTheStateOnBothSides() throws Exception {
        Map<String, List<JsonElement>> kept = MySteps.keep(server.state, "follow", "sys_notice");
        try {
            login(TEACHER);
            UserInfoAct act = profile(1002, "李老师");
            View button = act.findViewById(R.id.ll_follow_state);
            assertEquals(act.getString(R.string.follow), text(act, R.id.tv_follow_state));
            button.performClick();
            // The label changes only after the server answers, hence the waits.
            await(() -> act.getString(R.string.already_followed_someone).equals(text(act, R.id.tv_follow_state)));
            assertTrue(follows(1001, 1002));
            // Following also adds the user to the local followed table for account 1001, and
            // unfollowing removes them again.
            assertEquals(1, FollowedUserSqlHelper.getInstance(act).getEmployeeList(1001).size());
            button.performClick();
            await(() -> act.getString(R.string.follow).equals(text(act, R.id.tv_follow_state)));
            assertFalse(follows(1001, 1002));
            assertEquals(0, FollowedUserSqlHelper.getInstance(act).getEmployeeList(1001).size());

            // once they follow the teacher, following back makes it mutual; unfollowing undoes only one side
            login(LI);
            // The other account now follows the teacher, yet their profile still shows the plain
            // follow label until the teacher follows back.
            FriendsBiz.follow(1001);
            login(TEACHER);
            UserInfoAct again = profile(1002, "李老师");
            assertEquals(again.getString(R.string.follow), text(again, R.id.tv_follow_state));
            again.findViewById(R.id.ll_follow_state).performClick();
            // Following someone who already follows the teacher shows the mutual label.
            await(() -> again.getString(R.string.each_followed).equals(text(again, R.id.tv_follow_state)));
            again.findViewById(R.id.ll_follow_state).performClick();
            await(() -> again.getString(R.string.follow).equals(text(again, R.id.tv_follow_state)));
            // Unfollowing deletes only the teacher's row; the other side's follow remains.
            assertTrue(follows(1002, 1001));
            assertFalse(follows(1001, 1002));
        } finally {
            MySteps.restore(server.state, kept);
        }
    }

    @Test
    public void ownProfileListsFavouritesAndColleaguesWithSearchAndLetterBar() throws Exception {
        Map<String, List<JsonElement>> kept = MySteps.keep(server.state, "weibo", "favorite");
        try {
            login(LI);
            Weibo post = WeiboBiz.publishWeibo("Parents evening moved", "[]", "[]", "[]", 0);
            login(TEACHER);
            // The teacher favourites the other account's post, which the own profile then counts
            // as 1.
            FavoriteBiz.favorite(post.getWeiboId());
            UserInfoAct act = profile(1001, "王老师");
            assertEquals(View.VISIBLE, act.findViewById(R.id.ll_my_info).getVisibility());
            // On one's own profile the follow button is gone and the own-info block shows.
            assertEquals(View.GONE, act.findViewById(R.id.ll_follow_state).getVisibility());
            assertEquals("1", text(act, R.id.tv_favorite_count));

            act.findViewById(R.id.ll_favorite).performClick();
            FavoriteWeiboAct favourites = next(act, FavoriteWeiboAct.class);
            assertEquals("Parents evening moved", ((Weibo) rows(favourites.findViewById(R.id.lv_favorite_weibo))[0]).getContent());
            assertTrue(more(favourites.findViewById(R.id.lv_favorite_weibo)));

            // colleagues of the school under their pinyin letters (not oneself), the letter bar, search
            act.findViewById(R.id.ll_colleague).performClick();
            MyColleagueAct colleagues = next(act, MyColleagueAct.class);
            ListView lv = colleagues.findViewById(R.id.lv_member_list);
            // Seven rows: letter headers L and Z, each followed by its colleagues, five people in
            // all, with the teacher left out.
            await(() -> lv.getAdapter() != null && lv.getCount() == 7);
            String[] shown = new String[7];
            for (int i = 0; i < 7; i++) {
                MemberItem m = (MemberItem) lv.getItemAtPosition(i);
                shown[i] = m.isCategory() ? m.getCategoryName() : m.getEmployee().getName();
            }
            assertEquals("L 李老师 李家长 李小红 Z 张家长 张小明", String.join(" ", shown));
            assertEquals("一中", text(colleagues, R.id.tv_header_center));
            View bar = colleagues.findViewById(R.id.ll_py_action_bar);
            // The bar has one child per letter header.
            assertEquals(2, ((ViewGroup) bar).getChildCount());
            // halfway down the bar is the second letter's half
            int y = colleagues.getWindowManager().getDefaultDisplay().getHeight() / 2;
            long t = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
            assertEquals("Z", text(colleagues, R.id.tv_py_name));
            assertEquals(4, lv.getSelectedItemPosition());
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
            // Lifting the finger hides the large letter again.
            assertEquals(View.GONE, colleagues.findViewById(R.id.tv_py_name).getVisibility());

            ((EditText) colleagues.findViewById(R.id.edt_search_member_key)).setText("lls");
            // Typing a key filters the list to one row and hides the letter bar; that row opens
            // user 1002.
            assertEquals(1, lv.getCount());
            assertEquals(View.GONE, bar.getVisibility());
            shadowOf(lv).performItemClick(0);
            assertEquals(1002, started(colleagues, UserInfoAct.class).getIntExtra("key_user_id", 0));
        } finally {
            MySteps.restore(server.state, kept);
        }
    }
}
