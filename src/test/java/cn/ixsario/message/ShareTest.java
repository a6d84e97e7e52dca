/*
 * Shares an activity by letter and follows it back. The detail screen's share dialog starts the
 * member chooser with action 59, picking one colleague opens a comment dialog, and confirming it
 * finishes the chooser with a success toast. The server's newest letter is then checked for the
 * share text and for a type_data entry that points at the activity with reltype 12. Finally the
 * chat is opened from the stored group through openChat, and its detail button must start
 * ActivityDetailAct for the same id.
 */
package cn.ixsario.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.local.data.PLMsgGroupSqlHelper;
import cn.ixsario.ui.find.ActivityDetailAct;
import cn.ixsario.ui.message.ChooseMemberCanChangeOrgAct;
import cn.ixsario.ui.message.PersonalLetterListAct;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An activity shared from its detail screen's share menu by letter arrives as a letter that opens the activity. */
public class ShareTest extends MessageTestBase {

    @Test
    public void anActivitySharedByLetterOpensFromTheChat() throws Exception {
        // Registers BackgroundJobService's binder for the screens that bind it during the share.
        jobService();
        // Takes the first activity on the server, so at least one activity row has to exist there.
        int id = server.state.rows("activity").get(0).get("id").getAsInt();
        ActivityDetailAct detail = Robolectric.buildActivity(ActivityDetailAct.class,
                new Intent(App.getAppContext(), ActivityDetailAct.class).putExtra("id", id)).setup().get();
        TextView title = detail.findViewById(R.id.tv_activity_detail_titles);
        // An empty title means the detail screen has not loaded yet, so the share menu waits for
        // it.
        await(() -> title.getText().length() > 0);

        // share menu: the third item shares by letter
        detail.findViewById(R.id.tv_share).performClick();
        // Item 2 is the third entry of the share dialog, the one that shares by letter.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent choose = shadowOf(detail).getNextStartedActivity();
        // Action 59 is the code the chooser gets for sharing, as opposed to 57 for a new letter.
        assertEquals(59, choose.getIntExtra(AppConfig.ActionCode.ACTION_KEY, -1));
        ChooseMemberCanChangeOrgAct chooser = Robolectric.buildActivity(ChooseMemberCanChangeOrgAct.class, choose).setup().get();
        pick(chooser, "李老师");
        // Here picking a member opens a comment dialog instead of a chat, and the comment typed in
        // it becomes part of the letter.
        Dialog words = ShadowDialog.getLatestDialog();
        ((EditText) words.findViewById(R.id.edt_share_comment)).setText("值得一去");
        words.findViewById(R.id.btn_ok).performClick();
        // The chooser finishes only after the share completes, so waiting on isFinishing also
        // covers the upload.
        await(chooser::isFinishing);
        assertEquals(chooser.getString(R.string.share_succeed), ShadowToast.getTextOfLatestToast());

        JsonObject letter = lastLetter();
        // The content starts with the share_one_activity string, then two spaces and the comment
        // inside 【 followed by //.
        assertTrue(letter.get("content").getAsString().startsWith(chooser.getString(R.string.share_one_activity) + "  【值得一去//"));
        // The first type_data entry's value holds the shared item's type and id.
        JsonObject shared = letter.getAsJsonArray("type_data").get(0).getAsJsonObject().getAsJsonObject("value");
        assertEquals(12, shared.get("reltype").getAsInt());
        assertEquals(id, shared.get("relevancy").getAsInt());

        // the chat (as the messages tab opens it from the stored group) shows the letter with a detail button
        Intent open = new Intent(App.getAppContext(), PersonalLetterListAct.class).putExtra("pl_group",
                PLMsgGroupSqlHelper.getInstance(App.getAppContext()).getPlMsgByGroupId(letter.get("list_id").getAsInt()));
        // openChat passes the stored group through a Parcel, as the system would, and waits for
        // the first page of letters.
        PersonalLetterListAct chat = openChat(open).get();
        await(() -> !bubbles(chat).isEmpty());
        View button = null;
        android.widget.LinearLayout list = chat.findViewById(R.id.ll_container);
        // Scans every bubble and keeps the last one that has a detail button.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.btn_show_detail) != null)
                button = list.getChildAt(i).findViewById(R.id.btn_show_detail);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(ActivityDetailAct.class.getName(), next.getComponent().getClassName());
        // The detail screen must be started with the same activity id that was shared.
        assertEquals(id, next.getIntExtra("id", -1));
    }
}
