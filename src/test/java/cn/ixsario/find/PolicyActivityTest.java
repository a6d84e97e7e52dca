/*
 * Checks two screens against the test server's fixture data as a logged-in teacher. The policy
 * list shows one policy, and clicking it opens a detail with the issuer and phone number. An
 * activity detail, built on its own with an id extra rather than reached from the policy detail,
 * shows its title, place, time and empty-comment label.
 */
package cn.ixsario.find;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.ixsario.R;
import cn.ixsario.ui.find.ActivityDetailAct;
import cn.ixsario.ui.find.PolicyAct;
import cn.ixsario.ui.find.PolicyDetailAct;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;

public class PolicyActivityTest extends FindTestSupport {

    /** The policies list and a policy's detail; an activity opened by id from a post. */
    @Test
    public void policyFromListActivityFromPost() throws Exception {
        login(TEACHER);
        PolicyAct act = Robolectric.buildActivity(PolicyAct.class).setup().get();
        ListView lv = act.findViewById(R.id.lv_policy_list);
        // The list fills after setup, so rows are read only once exactly one exists; asserting
        // sooner would see an empty list.
        await(() -> rows(lv) == 1);
        assertEquals("关于做好暑期安全教育工作的通知", text(row(lv, 0), R.id.policy_topic_value_tv));
        row(lv, 0).performClick();
        PolicyDetailAct p = next(act, PolicyDetailAct.class);
        View root = p.getWindow().getDecorView();
        assertEquals("示范教育社区", text(root, R.id.policy_name_detail_tv));
        assertEquals("0100-12345678", text(root, R.id.policy_telephone_detail_tv));

        ActivityDetailAct a = Robolectric.buildActivity(ActivityDetailAct.class, new Intent().putExtra("id", 2)).setup().get();
        View ar = a.getWindow().getDecorView();
        await(() -> text(ar, R.id.tv_activity_detail_titles).length() > 0);
        assertEquals("校园运动会", text(ar, R.id.tv_activity_detail_titles));
        assertEquals("一中操场", text(ar, R.id.tv_activity_detail_address));
        // The expected text is formatted here in the JVM's default time zone, so the assertion
        // holds whatever zone the test machine uses.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1717200000000L), text(ar, R.id.tv_activity_detail_time));
        assertEquals(a.getString(R.string.no_comment_current), text(ar, R.id.tv_activity_detail_comment_count));
    }
}
