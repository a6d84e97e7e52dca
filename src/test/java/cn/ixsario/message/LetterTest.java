/*
 * Two tests of sending letters from a new chat with the job service running. The first sends a
 * blank letter, which is refused, then two text letters: the first creates the chat's list_id on
 * the server and the second must reuse it. It then sends a gallery picture and a held voice
 * recording, checking the bubbles and the server's last letter after each. The second test turns
 * the network off, sees the letter kept as failed and not stored, turns the network back on and
 * resends through the failure icon. It then checks that the next letter is a reply in the list the
 * resend created.
 */
package cn.ixsario.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.ui.message.PersonalLetterListAct;
import cn.jalvodor.model.ImageInFolder;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Letters go out through BackgroundJobService: a new chat is created by its first letter, later ones are replies. */
public class LetterTest extends MessageTestBase {

    /**
     * Types the text and taps send as a user would; the caller checks the bubbles or the toast
     * afterwards.
     */
    private static void say(PersonalLetterListAct act, String text) {
        ((EditText) act.findViewById(R.id.edt_content)).setText(text);
        act.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Reads the type of the first entry in the letter's type_data array.
     */
    private static String attachType(JsonObject letter) {
        return letter.getAsJsonArray("type_data").get(0).getAsJsonObject().get("type").getAsString();
    }

    @Test
    public void textPictureAndVoiceInANewChat() throws Exception {
        jobService();
        PersonalLetterListAct act = openChat(newChat(1002)).get();
        idle();

        // a blank letter is refused as an empty one is
        say(act, "   ");
        assertEquals(act.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
        // A refused letter leaves no bubble at all.
        assertEquals(List.of(), bubbles(act));

        say(act, "明天开会");
        // Straight after sending, the bubble text ends in "…"; the wait below needs it without
        // that suffix, by which time the server holds the letter.
        assertEquals(List.of("明天开会…"), bubbles(act));
        await(() -> bubbles(act).equals(List.of("明天开会")));
        JsonObject first = lastLetter();
        assertEquals("明天开会", first.get("content").getAsString());

        say(act, "带上教案");
        await(() -> bubbles(act).equals(List.of("明天开会", "带上教案")));
        // Same list_id as the first letter, so the second went out as a reply.
        assertEquals(first.get("list_id"), lastLetter().get("list_id"));

        // a picture from the gallery is sent at once
        act.findViewById(R.id.btn_send_plus).performClick();
        act.findViewById(R.id.tv_add_pic_from_filesys).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        File png = new File(act.getCacheDir(), "board.png");
        // Writes a few bytes so the chosen path names a real file.
        Files.write(png.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
        ArrayList<ImageInFolder> chosen = new ArrayList<>();
        chosen.add(new ImageInFolder(png.getPath()));
        // Delivers the picker result with request code 83921 and the chosen list under
        // selected_image_list; no further tap is needed to send.
        shadowOf(act).receiveResult(pick.intent, 83921, new Intent().putParcelableArrayListExtra("selected_image_list", chosen));
        await(() -> bubbles(act).size() == 3 && bubbles(act).get(2).equals("pic"));
        assertEquals("image", attachType(lastLetter()));

        // hold to talk for about a second
        act.findViewById(R.id.ll_change_mode).performClick();
        // Between press and release, the looper is advanced 600 ms and the thread sleeps a second,
        // so the recording spans about a second.
        act.findViewById(R.id.btn_record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(1000);
        idle();
        act.findViewById(R.id.btn_record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10000, 0));
        await(() -> bubbles(act).size() == 4 && bubbles(act).get(3).equals("voice"));
        assertEquals("voice", attachType(lastLetter()));
        assertEquals(first.get("list_id"), lastLetter().get("list_id"));
    }

    @Test
    public void aLetterThatFailsOfflineIsMarkedAndGoesOutOnResend() throws Exception {
        jobService();
        PersonalLetterListAct act = openChat(newChat(1003)).get();
        idle();
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The stored count is taken before going offline; it proves the failed letter never
        // reached the server and marks where the resend's row will be.
        int stored = server.state.rows("pl").size();

        shadowOf(cm).setActiveNetworkInfo(null);
        say(act, "收到请回复");
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(act.getString(R.string.network_not_available), ShadowToast.getTextOfLatestToast());
        // The failed letter's bubble ends in "!".
        assertEquals(List.of("收到请回复!"), bubbles(act));
        assertEquals(stored, server.state.rows("pl").size());

        shadowOf(cm).setActiveNetworkInfo(online);
        act.findViewById(R.id.iv_send_failuer).performClick();
        // The failure icon asks for confirmation, and the positive button resends.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> bubbles(act).equals(List.of("收到请回复")));
        assertEquals("收到请回复", lastLetter().get("content").getAsString());

        // the queue goes on: the next letter is a reply in the chat the resend created
        say(act, "好的");
        await(() -> bubbles(act).equals(List.of("收到请回复", "好的")));
        // The row at the old count is the first one stored after going offline, the resend; the
        // next letter must share its list_id.
        assertEquals(lastLetter().get("list_id"), server.state.rows("pl").get(stored).get("list_id"));
    }
}
