/*
 * Publishes one post as another teacher with an uploaded picture and voice clip, then adds a text
 * file to the stored post directly on the stub server. The home tab's top row is then tapped part
 * by part. The picture opens ImageAct with one picture, and the avatar opens the profile of user
 * 1002. The file count opens a dialog whose first item leads to an ACTION_VIEW of a local copy of
 * the file, and the voice view starts its playing animation.
 */
package cn.ixsario.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.model.AttachPic;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.home.HomeFragment;
import cn.ixsario.ui.my.UserDetailInfoAct;
import cn.ixsario.util.ui.ImageAct;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import stubserver.Req;

/** A home row opens its picture, its attached file, its voice clip and its author's profile. */
public class HomeMediaTest extends FeedTestBase {

    @Test
    public void rowOpensPictureFileVoiceAndAuthor() throws Exception {
        // The picture copies the app's own icon so that it is a real PNG; the voice file holds
        // only a short header.
        File dir = Files.createTempDirectory("feed").toFile();
        File png = new File(dir, "board.png");
        Files.write(png.toPath(), Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath()));
        File amr = new File(dir, "note.amr");
        Files.write(amr.toPath(), "#!AMR\n".getBytes());
        login(OTHER);
        // Each upload result's JSON is wrapped in brackets to form the one-item arrays that
        // publishWeibo takes for pictures and voice.
        Weibo w = WeiboBiz.publishWeibo("Tomorrow's plan", "[" + WeiboBiz.uploadPic(png).getJsonString() + "]",
                "[" + WeiboBiz.uploadVoice(amr).getJsonString() + "]", "[]", 1);
        login(TEACHER);
        // the app attaches no files to posts; the stored post gets one as the server keeps them
        JsonObject file = server.state.attach(1002, new Req.Upload("plan.txt", "Read page 12".getBytes()), "file");
        server.state.find("weibo", "weibo_id", w.getWeiboId()).getAsJsonArray("type_data").add(file);

        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        ListView lv = openTab(act, R.id.fl_tab_home, HomeFragment.class);
        // The new post is the newest, so it is row 0.
        await(() -> indexOf(lv, w) == 0);
        View row = row(lv, 0);

        ((ViewGroup) row.findViewById(R.id.ll_attach_pic_cotainer)).getChildAt(0).performClick();
        Intent pics = shadowOf(act).getNextStartedActivity();
        assertEquals(ImageAct.class.getName(), pics.getComponent().getClassName());
        ArrayList<AttachPic> shown = pics.getParcelableArrayListExtra("pics");
        assertEquals(1, shown.size());

        row.findViewById(R.id.iv_avatar).performClick();
        Intent author = shadowOf(act).getNextStartedActivity();
        assertEquals(UserDetailInfoAct.class.getName(), author.getComponent().getClassName());
        assertEquals(1002, author.getIntExtra("key_user_id", 0));

        assertEquals("1", text(row, R.id.tv_attach_file_count));
        row.findViewById(R.id.tv_attach_file_count).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent[] open = new Intent[1];
        // Started intents are drained until an ACTION_VIEW appears; other intents started before
        // it are skipped.
        await(() -> {
            for (Intent i; open[0] == null && (i = shadowOf(act).getNextStartedActivity()) != null; )
                open[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
            return open[0] != null;
        });
        assertEquals(Intent.ACTION_VIEW, open[0].getAction());
        // The opened file holds the uploaded bytes, so it is a local copy of the server's file.
        assertEquals("Read page 12", new String(Files.readAllBytes(new File(open[0].getData().getPath()).toPath())));

        // Every media source reports a 1000 ms duration and no preparation delay, so the clip can
        // be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        View voice = ((ViewGroup) row.findViewById(R.id.ll_video)).getChildAt(0);
        voice.performClick();
        // Playback shows as the running AnimationDrawable on the voice view's background.
        await(() -> ((AnimationDrawable) voice.getBackground()).isRunning());
    }
}
