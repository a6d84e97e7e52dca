/*
 * Drives the compose screen end to end under Robolectric and checks the rows the fake server
 * stores. compose opens the screen from the home tab, and postsSaying finds stored posts by exact
 * content, so each test can look up what a send produced. The first test builds a post with every
 * attachment kind and then a post synced to a second school. The second test expires the session
 * before sending and checks that the screen stays open with its text and that the server gains no
 * post.
 */
package cn.ixsario.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsario.App;
import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.model.Employee;
import cn.ixsario.model.MemberItem;
import cn.ixsario.model.Organization;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.home.ChooseMembersListAct;
import cn.ixsario.ui.home.ChooseTopicAct;
import cn.ixsario.ui.home.CreateWeiboAct;
import cn.ixsario.ui.home.HomeFragment;
import cn.ixsario.ui.home.SyncListAct;
import cn.ixsario.util.FileUtil;
import cn.ixsario.util.audio.ZYAudio;
import cn.ixsario.util.ui.image.ImageSelectAct;
import cn.ixsario.util.ui.video.Video;
import cn.ixsario.util.ui.video.VideoSelectAct;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Composing a post from the home tab: text, pictures, voice, video, category, @member, #topic#, sync; sent in the background. */
public class ComposePostTest extends AppTestBase {

    /** The compose screen as the home tab's create button opens it. */
    public static CreateWeiboAct compose(MainAct main) throws InterruptedException {
        // The home tab is selected and the main looper idled first, so the fragment holding the
        // create button exists before it is looked up.
        main.findViewById(R.id.fl_tab_home).performClick();
        PostSteps.idleFor(0);
        AppTestBase.<View>inTab(main, HomeFragment.class, R.id.btn_create).performClick();
        // The create button starts CreateWeiboAct, and the test carries on with that started
        // screen.
        return next(main, CreateWeiboAct.class);
    }

    /**
     * Scans every stored post row and keeps those whose content equals the text exactly, in stored
     * order. An empty list means nothing with that text was saved.
     */
    public static List<JsonObject> postsSaying(String content) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject w : server.state.rows("weibo"))
            if (w.get("content").getAsString().equals(content))
                l.add(w);
        return l;
    }

    @Test
    public void postWithPicturesVoiceVideoCategoryMentionAndTopicShowsInTheFeed() throws Exception {
        login(TEACHER);
        // The send runs in the background, so background jobs are served before the main screen is
        // built.
        serveBackgroundJobs();
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        CreateWeiboAct act = compose(main);
        EditText text = act.findViewById(R.id.edt_weibo_content);
        TextView category = act.findViewById(R.id.tv_category);
        assertEquals(act.getString(R.string.publish_weibo), ((TextView) act.findViewById(R.id.tv_title_text)).getText().toString());

        // Sending with empty text must only toast, without ever showing the waiting view.
        act.findViewById(R.id.btn_send).performClick();
        assertEquals(act.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
        assertFalse(act.getWaitingView().isShowing());

        // category from the pop-up, text, a #topic# and an @member at the cursor
        category.performClick();
        // The category picker opens as a popup window, so its list is reached through the
        // application shadow's latest popup rather than through the activity.
        ListView cates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_org_list);
        // Picking position 1 sets this label, and the stored post later carries cateid 2 for the
        // same choice.
        cates.performItemClick(null, 1, 1);
        assertEquals("通知", category.getText().toString());
        text.setText("Sports day on Friday ");
        // The cursor is moved to the end because the chosen topic and mention are inserted at the
        // cursor position.
        text.setSelection(text.length());
        act.findViewById(R.id.ll_add_topic).performClick();
        // The topic chooser's result is delivered for the request the click started, carrying the
        // topic string under the "topic" extra.
        shadowOf(act).receiveResult(started(act, ChooseTopicAct.class), 32, new Intent().putExtra("topic", "#运动会#"));
        act.findViewById(R.id.ll_add_mention).performClick();
        Employee li = new Employee(1002);
        li.setName("李老师");
        ArrayList<MemberItem> members = new ArrayList<>();
        members.add(new MemberItem(li));
        shadowOf(act).receiveResult(started(act, ChooseMembersListAct.class), 33,
                new Intent().putParcelableArrayListExtra("members", members));
        // The expected post text is the typed words, the topic, then the mention. The field itself
        // holds one more space after the mention.
        String content = "Sports day on Friday #运动会#@李老师";
        assertEquals(content + " ", text.getText().toString());

        // a picture from the album, then one from the camera
        File dir = Files.createTempDirectory("post").toFile();
        // The media scan is answered with one 40x30 picture under an Album folder, so the album
        // screen has a folder containing it.
        answerMediaScans(PostSteps.picture(new File(dir, "Album/field.png"), 40, 30));
        act.findViewById(R.id.ll_add_pic).performClick();
        // In the add-picture dialog, item 1 leads to the album screen here, and item 0 leads to
        // the camera further down.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent albumAsked = started(act, ImageSelectAct.class);
        ImageSelectAct album = Robolectric.buildActivity(ImageSelectAct.class, albumAsked).setup().get();
        ((ListView) album.findViewById(R.id.lv_image_folders)).performItemClick(null, 0, 0);
        GridView grid = album.findViewById(R.id.gv_images);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("1/9", ((TextView) album.findViewById(R.id.ll_ok).findViewById(R.id.tv_image_count)).getText().toString());
        album.findViewById(R.id.ll_ok).performClick();
        // The album's result is handed back to the compose screen for the request that started the
        // album.
        answer(act, albumAsked, album);
        act.findViewById(R.id.ll_add_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        PostSteps.takePhoto(act);
        // One album picture plus one camera picture gives two thumbnails in the picture container.
        assertEquals(2, ((ViewGroup) act.findViewById(R.id.ll_added_pic_container)).getChildCount());

        // a video from the gallery
        File mp4 = new File(dir, "v.mp4");
        // The video only has to exist on disk at the path that the gallery result names.
        Files.write(mp4.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        Video video = new Video();
        video.setPath(mp4.getAbsolutePath());
        ArrayList<Video> videos = new ArrayList<>();
        videos.add(video);
        act.findViewById(R.id.ll_add_video).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(act).receiveResult(started(act, VideoSelectAct.class), 83921,
                new Intent().putParcelableArrayListExtra("selected_video_list", videos));

        // hold to talk for a second; the recording's file gets the sound the microphone would give
        View record = act.findViewById(R.id.btn_record);
        // Press and release are 1600 ms apart in event time, with both looper time and real time
        // advanced in between. This gives the recorder a hold of more than a second, after which
        // one clip appears in the container.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10000, 0));
        PostSteps.idleFor(600);
        Thread.sleep(1000);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 1600, MotionEvent.ACTION_UP, 10, 10000, 0));
        ViewGroup clips = act.findViewById(R.id.ll_added_video_container);
        assertEquals(1, clips.getChildCount());
        // The clip's ZYAudio is read from the tag stored on its image view under R.string.about.
        // Its file name locates the recording in the audio cache directory.
        ZYAudio clip = (ZYAudio) clips.getChildAt(0).findViewById(R.id.iv_image).getTag(R.string.about);
        Files.write(new File(FileUtil.getAudioCacheDir(), clip.getFileName()).toPath(), "#!AMR\n".getBytes());

        act.findViewById(R.id.btn_send).performClick();
        // The waiting view shows as soon as send is tapped. The screen finishing marks the end of
        // the background send.
        assertTrue(act.getWaitingView().isShowing());
        await(act::isFinishing);
        // The first stored post with this content is the one just sent. Its company is the default
        // school 100, and its category id 2 comes from the position-1 choice.
        JsonObject post = postsSaying(content).get(0);
        assertEquals(100, post.get("company_id").getAsInt());
        assertEquals(2, post.get("cateid").getAsInt());
        // 1002 is the id given to the mentioned Employee above.
        assertTrue(post.getAsJsonArray("_at").contains(new com.google.gson.JsonPrimitive(1002)));
        StringBuilder types = new StringBuilder();
        for (JsonElement a : post.getAsJsonArray("type_data"))
            types.append(a.getAsJsonObject().get("type").getAsString()).append(' ');
        // Attachments are stored in the order picture, picture, sound, video. Each type name is
        // followed by a space, which explains the trailing space.
        assertEquals("image image sound video ", types.toString());
        ListView feed = inTab(main, HomeFragment.class, R.id.lv_home);
        // The row right after the feed's header views must hold the sent text, without the field's
        // trailing space.
        View top = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
        assertEquals(content, ((TextView) top.findViewById(R.id.tv_weibo_content)).getText().toString());

        // synced to another school as well: each chosen one and the default one get the post
        act = compose(main);
        ((EditText) act.findViewById(R.id.edt_weibo_content)).setText("Both schools");
        act.findViewById(R.id.ll_sync_to).performClick();
        ArrayList<Organization> orgs = new ArrayList<>();
        orgs.add(new Organization(1, "示范教育社区"));
        shadowOf(act).receiveResult(started(act, SyncListAct.class), 47,
                new Intent().putParcelableArrayListExtra("org_list", orgs));
        // One chosen organization makes the sync count read 1.
        assertEquals("1", ((TextView) act.findViewById(R.id.tv_sync_count)).getText().toString());
        act.findViewById(R.id.btn_send).performClick();
        await(act::isFinishing);
        // Two rows are stored: first the chosen school with id 1, then the default school 100.
        assertEquals(2, postsSaying("Both schools").size());
        assertEquals(1, postsSaying("Both schools").get(0).get("company_id").getAsInt());
        assertEquals(100, postsSaying("Both schools").get(1).get("company_id").getAsInt());
    }

    @Test
    public void aFailedUploadEndsTheWaitKeepsTheTextAndPublishesNothing() throws Exception {
        login(TEACHER);
        serveBackgroundJobs();
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        CreateWeiboAct act = compose(main);
        EditText text = act.findViewById(R.id.edt_weibo_content);
        text.setText("Lost on the way");
        // With no pictures given to the scan answer, only the camera photo gets attached.
        answerMediaScans();
        act.findViewById(R.id.ll_add_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        PostSteps.takePhoto(act);
        // The post count before sending is the baseline the final check compares against.
        int before = server.state.rows("weibo").size();

        // the session runs out while the picture goes up: the upload is refused and nothing is published
        server.state.expire(((App) App.getAppContext()).getAppSession().getToken());
        act.findViewById(R.id.btn_send).performClick();
        assertTrue(act.getWaitingView().isShowing());
        // The waiting view hiding again marks the end of the failed send. The screen must not be
        // finishing at that point.
        await(() -> !act.getWaitingView().isShowing());
        assertFalse(act.isFinishing());
        assertEquals("Lost on the way", text.getText().toString());
        assertEquals(before, server.state.rows("weibo").size());
        ListView feed = inTab(main, HomeFragment.class, R.id.lv_home);
        // Every feed row between the header and footer views is checked, so the text must appear
        // nowhere in the feed.
        for (int i = feed.getHeaderViewsCount(); i < feed.getAdapter().getCount() - feed.getFooterViewsCount(); i++)
            assertFalse("Lost on the way".equals(((TextView) feed.getAdapter().getView(i, null, feed)
                    .findViewById(R.id.tv_weibo_content)).getText().toString()));
    }
}
