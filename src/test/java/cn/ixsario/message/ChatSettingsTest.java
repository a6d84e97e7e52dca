/*
 * Drives the settings screen of a stored group chat for user 1001, with the chat activity open
 * beside it. Each change must show in the server's pl_group row, and most must also show in the
 * open chat. The steps depend on their order: the invited member is kicked later, then the chat is
 * renamed, muted and cleared. Leaving comes last and must finish both screens and drop the local
 * group record. A letter pushed for another chat arrives between the add and the kick, and the
 * later tip bubble must still land in this chat.
 */
package cn.ixsario.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.local.data.PLMsgGroupSqlHelper;
import cn.ixsario.model.PLMessage;
import cn.ixsario.ui.message.ChooseMemberCanChangeOrgAct;
import cn.ixsario.ui.message.PersonalLetterListAct;
import cn.ixsario.ui.message.PlMessageMembersAct;
import cn.ixsario.ui.message.PlMessageTitleModifyAct;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat settings of a group chat I made: add and kick members, rename, mute, clear the log, leave; a letter pushed for
 * another chat meanwhile leaves the screen on its own chat.
 */
public class ChatSettingsTest extends MessageTestBase {

    /**
     * Takes the cell's view from the adapter and passes the position as both position and id, as a
     * tap would, without needing the grid laid out.
     */
    private static void clickCell(GridView gv, int pos) {
        gv.performItemClick(gv.getAdapter().getView(pos, null, gv), pos, pos);
    }

    /**
     * Presses the positive button of the most recently shown dialog; both clearing the log and
     * leaving use it.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Membership as the server holds it: whether the group row's _members array contains uid.
     */
    private static boolean member(int listId, int uid) {
        return server.state.find("pl_group", "list_id", listId).getAsJsonArray("_members").contains(new JsonPrimitive(uid));
    }

    @Test
    public void addKickRenameMuteClearAndLeave() throws Exception {
        startIm();
        PLMessage group = storedGroupChat("1002,2001");
        int id = group.getGroupId();
        PersonalLetterListAct chat = openChat(
                new Intent(App.getAppContext(), PersonalLetterListAct.class).putExtra("pl_group", group)).get();
        chat.findViewById(R.id.ll_show_members).performClick();
        PlMessageMembersAct settings = Robolectric.buildActivity(PlMessageMembersAct.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        GridView gv = settings.findViewById(R.id.gv_members);

        // add: the add cell follows the three members
        clickCell(gv, 3);
        Intent add = shadowOf(settings).getNextStartedActivity();
        // The started intent must carry action code 58 under ACTION_KEY; the picker is built from
        // that same intent.
        assertEquals(58, add.getIntExtra(AppConfig.ActionCode.ACTION_KEY, -1));
        pick(Robolectric.buildActivity(ChooseMemberCanChangeOrgAct.class, add).setup().get(), "李家长");
        // Both the server row and the grid count must change, and the invite must add a tip bubble
        // to the open chat.
        await(() -> member(id, 2002) && gv.getAdapter().getCount() == 8);
        await(() -> bubbles(chat).size() == 2);
        assertTrue(bubbles(chat).get(1).startsWith("tip:王老师邀请李家长"));

        // a letter of another chat arrives meanwhile
        postAs(1002, "MessageApi/create_for_push", "to_uid", "1001", "company_id", "100", "content", "别的事", "pic", "[]",
                "voice", "[]");
        // Waits until the app broadcasts the pushed-letter action, so the other chat's letter is
        // handled before the kick; idle then runs whatever that queued.
        await(() -> shadowOf((Application) App.getAppContext()).getBroadcastIntents().stream()
                .anyMatch(i -> "ixsario.action.pushed.one.personal.letter".equals(i.getAction())));
        idle();

        // kick: the kick cell turns on delete mode, then 李家长 (the third member) goes
        clickCell(gv, 5);
        clickCell(gv, 2);
        await(() -> !member(id, 2002));
        // The kick tip must be the third bubble, so the other chat's letter added nothing here.
        await(() -> bubbles(chat).size() == 3);
        assertTrue(bubbles(chat).get(2).startsWith("tip:王老师将李家长移出了群聊"));

        // rename: an empty name is refused
        settings.findViewById(R.id.ll_chatroom_name).performClick();
        Intent rename = shadowOf(settings).getNextStartedActivity();
        PlMessageTitleModifyAct title = Robolectric.buildActivity(PlMessageTitleModifyAct.class, rename).setup().get();
        ((EditText) title.findViewById(R.id.edt_pl_group_title)).setText("  ");
        title.findViewById(R.id.btn_save).performClick();
        assertEquals(title.getString(R.string.chatroom_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) title.findViewById(R.id.edt_pl_group_title)).setText("三年级教研");
        title.findViewById(R.id.btn_save).performClick();
        await(title::isFinishing);
        assertEquals("三年级教研", server.state.find("pl_group", "list_id", id).get("title").getAsString());
        // One rename reaches the server row, the settings label and the chat header.
        assertEquals("三年级教研", ((TextView) settings.findViewById(R.id.tv_chatroom_name)).getText().toString());
        assertEquals("三年级教研", ((TextView) chat.findViewById(R.id.tv_header_center_text)).getText().toString());

        // mute
        settings.findViewById(R.id.switch_new_pl_notice).performClick();
        // Muting is stored locally under the group id.
        assertFalse(AppLocalCache.getPlMessageIfNotify(id));

        // clear the log (here only)
        settings.findViewById(R.id.tv_clean_chat_log).performClick();
        confirm();
        await(() -> bubbles(chat).isEmpty());

        // leave
        settings.findViewById(R.id.btn_del_and_exit).performClick();
        confirm();
        // Leaving must finish both screens; afterwards the server no longer lists 1001 and the
        // local table has no row for the group.
        await(() -> settings.isFinishing() && chat.isFinishing());
        assertFalse(member(id, 1001));
        assertNull(PLMsgGroupSqlHelper.getInstance(App.getAppContext()).getPlMsgByGroupId(id));
    }
}
