/*
 * Covers the topic feed and the topic picker. Three posts carry one tag and one has none; the feed
 * opened for that tag and organisation 100 must list only the three, newest first, and its more
 * menu must open. The picker is then checked twice: picking a listed topic, and typing a new one,
 * which comes back wrapped in # marks.
 */
package cn.ixsario.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.ixsario.R;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.home.ChooseTopicAct;
import cn.ixsario.ui.home.TopicWeiboAct;

import java.util.List;

/** Topics: the posts under a #topic#, and picking a hot, own or typed topic for a new post. */
public class TopicTest extends FeedTestBase {

    /** The name of the topic list's row showing text, or null. */
    static View topicRow(ListView lv, String text) {
        // Each row is built from the adapter so entries off screen are searched as well. The
        // method returns the name view itself, which callers tap or compare with null.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView v = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name);
            if (text.equals(v.getText().toString()))
                return v;
        }
        return null;
    }

    @Test
    public void topicFeedAndTopicPicker() throws Exception {
        List<Weibo> sports = posts(OTHER, 1, "Relay team #Sports week# practice", "Prizes for #Sports week#");
        posts(OTHER, 1, "Nothing to tag");
        Weibo mine = post(TEACHER, "Bring shoes #Sports week# #Reading club#", 1);

        TopicWeiboAct feed = Robolectric.buildActivity(TopicWeiboAct.class, new Intent()
                .putExtra("topic", "#Sports week#").putExtra("org_id", 100)).setup().get();
        assertEquals("#Sports week#", ((TextView) feed.findViewById(R.id.tv_header_center_text)).getText().toString());
        ListView lv = feed.findViewById(R.id.lv_topic_weibo);
        // The three matches are the two tagged posts from the other account and the teacher's
        // post, which also carries a second tag.
        await(() -> items(lv) == 3);
        assertEquals(0, indexOf(lv, mine));
        assertEquals(2, indexOf(lv, sports.get(0)));
        row(lv, 0).findViewById(R.id.tv_wb_action_more).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ChooseTopicAct pick = Robolectric.buildActivity(ChooseTopicAct.class).setup().get();
        ListView topics = pick.findViewById(R.id.lv_topics);
        // The picker loads in the background, so the test waits until the teacher's second tag
        // appears as a row.
        await(() -> topics.getAdapter() != null && topicRow(topics, "#Reading club#") != null);
        assertEquals(pick.getString(R.string.hot_topic), text(topics.getAdapter().getView(0, null, topics), R.id.tv_name));
        assertTrue(topicRow(topics, pick.getString(R.string.new_topic)) != null);
        topicRow(topics, "#Sports week#").performClick();
        // Picking a listed topic ends with result code 32 and returns the topic text unchanged.
        assertEquals(32, shadowOf(pick).getResultCode());
        assertEquals("#Sports week#", shadowOf(pick).getResultIntent().getStringExtra("topic"));

        ChooseTopicAct typed = Robolectric.buildActivity(ChooseTopicAct.class).setup().get();
        ((EditText) typed.findViewById(R.id.edt_search_topic_key)).setText("Open day");
        // The typed text is returned with # marks added before and after it.
        typed.findViewById(R.id.tv_input_topic).performClick();
        assertEquals("#Open day#", shadowOf(typed).getResultIntent().getStringExtra("topic"));
    }
}
