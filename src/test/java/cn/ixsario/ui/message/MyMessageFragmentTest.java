/*
 * Stores a group chat with users 1002 and 2001 and opens MainAct's message tab. Tapping the first
 * group row must start PersonalLetterListAct with that group as the pl_group extra, and the
 * comment entry must start CommentAct.
 */
package cn.ixsario.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import cn.ixsario.R;
import cn.ixsario.message.MessageTestBase;
import cn.ixsario.model.PLMessage;
import cn.ixsario.ui.MainAct;

import org.junit.Test;
import org.robolectric.Robolectric;

/** MyMessageFragment in MainAct opens a stored letter group and an inbox. */
public class MyMessageFragmentTest extends MessageTestBase {

    @Test
    public void opensALetterGroupAndAnInbox() throws Exception {
        PLMessage group = storedGroupChat("1002,2001");

        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        idle();
        main.findViewById(R.id.fl_tab_msg).performClick();
        ListView lv = main.findViewById(R.id.lv_msg_group);
        // Waits until the adapter holds at least one row beyond its headers.
        await(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount());
        int pos = lv.getHeaderViewsCount();
        // pos is the first data row and is passed as both the position and the id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalLetterListAct.class.getName(), chat.getComponent().getClassName());
        // The groups are compared by id, since the parcelable extra is a separate object from the
        // stored group.
        assertEquals(group.getGroupId(), ((PLMessage) chat.getParcelableExtra("pl_group")).getGroupId());

        main.findViewById(R.id.v_comment_regular_msg).performClick();
        assertEquals(CommentAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
