/*
 * Drives the care-note composer under Robolectric against the stub server, first building the
 * intent the student list would send. The first test types text and inserts a stock remark from
 * the category chooser. It then attaches a picture and a video through picker results, records a
 * voice clip with touch events, sends, and checks the stored care row and its attachment types.
 * The second test checks that an empty note is stopped before any request, and that a note the
 * server refuses closes the wait view without finishing the activity. Both tests call login and
 * serveBackgroundJobs before building the activity.
 */
package cn.ixsario.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.ui.care.ChooseCommentCategoryAct;
import cn.ixsario.ui.care.CreateCareAct;
import cn.ixsario.util.ui.image.ImageSelectAct;
import cn.ixsario.util.ui.video.Video;
import cn.ixsario.util.ui.video.VideoSelectAct;
import cn.jalvodor.model.ImageInFolder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** Writing a care note to students: text, a stock remark, a picture, a voice clip and a video, sent in the background. */
public class CreateCareTest extends AppTestBase {

    /** What CareStudentFragment sends for the chosen students. */
    static Intent studentNote(String ids, String names) {
        // CreateCareAct reads these extras: receiver is a string of ids, and the receiver's name
        // feeds the input hint checked in the first test.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateCareAct.class);
        i.putExtra("title", "发布关爱");
        i.putExtra("receiver", ids);
        i.putExtra("receivername", names);
        i.putExtra("orgid", "100");
        i.putExtra("type", 1);
        return i;
    }

    /** Chooses "from the phone" in the add-picture / add-video menu and answers the picker with result. */
    static void pick(CreateCareAct act, int menu, Class<? extends Activity> picker, Intent result) {
        // The click opens an alert-dialog menu. started() can only find the picker intent if that
        // menu item really launched it, and receiveResult needs that intent to route the answer
        // back.
        act.findViewById(menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(act).receiveResult(started(act, picker), 83921, result);
    }

    @Test
    public void noteWithRemarkPictureVoiceAndVideoIsPublished() throws Exception {
        // Each test logs in and sets up background jobs before building the activity, so the send
        // runs against the stub server.
        login(TEACHER);
        serveBackgroundJobs();
        CreateCareAct act = Robolectric.buildActivity(CreateCareAct.class, studentNote("3001", "张小明")).setup().get();
        EditText text = act.findViewById(R.id.edt_weibo_content);
        // The hint is built from the receivername extra, so a change in the extra's name or format
        // shows up here.
        assertEquals("对张小明进行关爱", text.getHint().toString());
        text.setText("Reads every day. ");
        // The cursor is put at the end because the remark is inserted at the cursor; the expected
        // text at the following check depends on it.
        text.setSelection(text.length());

        // a stock remark goes in at the cursor
        act.findViewById(R.id.tv_comment_category).performClick();
        // The chooser is built from the exact intent the composer started, so its result can be
        // handed back under the same request.
        Intent ask = started(act, ChooseCommentCategoryAct.class);
        ChooseCommentCategoryAct remarks = Robolectric.buildActivity(ChooseCommentCategoryAct.class, ask).setup().get();
        ListView list = remarks.findViewById(R.id.lv_topics);
        // The remark list fills asynchronously, so reading item 0 before an adapter exists would
        // throw.
        await(() -> list.getAdapter() != null);
        String remark = (String) list.getAdapter().getItem(0);
        // getView builds a fresh row off screen; tapping its name sets the chooser's result, which
        // is then forwarded to the composer by hand.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name).performClick();
        shadowOf(act).receiveResult(ask, shadowOf(remarks).getResultCode(), shadowOf(remarks).getResultIntent());
        assertEquals("Reads every day. " + remark, text.getText().toString());

        // a picture and a video from the pickers
        File dir = Files.createTempDirectory("care").toFile();
        File pic = new File(dir, "p.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<ImageInFolder> pics = new ArrayList<>();
        pics.add(new ImageInFolder(pic.getAbsolutePath()));
        pick(act, R.id.ll_add_pic, ImageSelectAct.class, new Intent().putParcelableArrayListExtra("selected_image_list", pics));
        File mp4 = new File(dir, "v.mp4");
        // The video file holds only a few header bytes; the test checks only that one video view
        // is added.
        Files.write(mp4.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        Video video = new Video();
        video.setPath(mp4.getAbsolutePath());
        ArrayList<Video> videos = new ArrayList<>();
        videos.add(video);
        pick(act, R.id.ll_add_video, VideoSelectAct.class, new Intent().putParcelableArrayListExtra("selected_video_list", videos));
        // One child in each container shows that each picker result was taken in.
        assertEquals(1, ((ViewGroup) act.findViewById(R.id.ll_added_pic_container)).getChildCount());
        assertEquals(1, ((ViewGroup) act.findViewById(R.id.ll_added_video_mp4_container)).getChildCount());

        // hold to talk for a second
        View record = act.findViewById(R.id.btn_record);
        // Both idleFor and a real one-second sleep pass between the down and up events, and the up
        // event's time is 1600 ms after the down's. The hold therefore lasts over a second
        // whichever clock measures it.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10000, 0));
        CareSteps.idleFor(600);
        Thread.sleep(1000);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 1600, MotionEvent.ACTION_UP, 10, 10000, 0));
        // The voice clip lands in ll_added_video_container, not in the mp4 container checked
        // earlier.
        assertEquals(1, ((ViewGroup) act.findViewById(R.id.ll_added_video_container)).getChildCount());

        // The row count is taken before sending, so the new row is found at index before whatever
        // rows were seeded.
        int before = server.state.rows("care").size();
        act.findViewById(R.id.btn_send).performClick();
        // The wait view shows at once; the activity finishes only after the background publish
        // returns.
        assertTrue(act.getWaitingView().isShowing());
        await(act::isFinishing);
        assertEquals(before + 1, server.state.rows("care").size());
        JsonObject care = server.state.rows("care").get(before);
        // The receiver was sent as the string "3001" and is stored as a number.
        assertEquals(3001, care.get("receiver").getAsInt());
        assertEquals(1001, care.get("uid").getAsInt());
        assertEquals("Reads every day. " + remark, care.get("content").getAsString());
        // The types are collected in stored order. Attachments were added as picture, video, then
        // voice, yet the expected order is image, sound, video.
        StringBuilder types = new StringBuilder();
        for (JsonElement a : care.getAsJsonArray("type_data"))
            types.append(a.getAsJsonObject().get("type").getAsString()).append(' ');
        assertEquals("image sound video ", types.toString());
    }

    @Test
    public void emptyNoteIsRefusedAndARefusedPublishEndsTheWait() throws Exception {
        login(TEACHER);
        serveBackgroundJobs();
        // 1002 is a teacher: the server refuses the note
        CreateCareAct act = Robolectric.buildActivity(CreateCareAct.class, studentNote("1002", "李老师")).setup().get();
        int before = server.state.rows("care").size();
        act.findViewById(R.id.btn_send).performClick();
        // An empty note is refused locally with a toast, and no wait view is shown.
        assertEquals(act.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
        assertFalse(act.getWaitingView().isShowing());

        ((EditText) act.findViewById(R.id.edt_weibo_content)).setText("Well done");
        act.findViewById(R.id.btn_send).performClick();
        assertTrue(act.getWaitingView().isShowing());
        // After the refusal the wait view closes, the activity stays open and no care row is
        // added.
        await(() -> !act.getWaitingView().isShowing());
        assertFalse(act.isFinishing());
        assertEquals(before, server.state.rows("care").size());
    }
}
