/*
 * Opens the picture viewer, the video player and the crop screen directly from intents. The viewer
 * and player use a post published through WeiboBiz with two uploaded pictures and one uploaded
 * video. The viewer starts at index 1, and its indicator must follow the pager; a tap closes it.
 * The player must point its VideoView at the storage URL, start playback and hide its loading
 * text. The crop screen must return a saved file and show a square image.
 */
package cn.ixsario.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.ixsario.AppConfig;
import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.model.Weibo;
import cn.ixsario.util.ui.ImageAct;
import cn.ixsario.util.ui.image.CropImageActivity;
import cn.ixsario.util.ui.video.ShowVideoAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

/** The picture viewer and video player a post's attachments open, and the crop a new profile photo goes through. */
public class MediaViewersTest extends AppTestBase {

    @Test
    public void postPicturesAndVideoShowAndAPhotoIsCroppedSquare() throws Exception {
        login(TEACHER);
        Application app = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("media").toFile();
        File mp4 = new File(dir, "trip.mp4");
        Files.write(mp4.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
        // Each upload's JSON string is placed into a hand-built JSON array. The third argument is
        // an empty array, and the video array goes fourth.
        Weibo post = WeiboBiz.publishWeibo("Field trip", "[" + WeiboBiz.uploadPic(PostSteps.picture(new File(dir, "a.png"), 40, 30))
                .getJsonString() + "," + WeiboBiz.uploadPic(PostSteps.picture(new File(dir, "b.png"), 30, 40)).getJsonString() + "]",
                "[]", "[" + WeiboBiz.uploadVideo(mp4).getJsonString() + "]", 1);

        // the second picture tapped in the feed: the viewer opens at it, pages, and a tap closes it
        Intent pics = new Intent(app, ImageAct.class).putExtra("index", 1).putParcelableArrayListExtra("pics", post.getAttachPics());
        // The index is zero-based, so index 1 opens the second of two pictures and the indicator
        // reads 2/2.
        ImageAct viewer = Robolectric.buildActivity(ImageAct.class, pics).setup().get();
        TextView indicator = viewer.findViewById(R.id.tv_pic_num_indicator);
        assertEquals("2/2", indicator.getText().toString());
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Moving the pager to item 0 must update the indicator to 1/2 without any further call.
        assertEquals("1/2", indicator.getText().toString());
        viewer.findViewById(R.id.weibo_image_show).performClick();
        assertTrue(viewer.isFinishing());

        // the post's video plays from the server's storage
        String url = AppConfig.SERVER_STORAGE_UPLOAD_URL + post.getVideoMp4s().get(0).getPath();
        ShowVideoAct player = Robolectric.buildActivity(ShowVideoAct.class, new Intent(app, ShowVideoAct.class).putExtra("url", url))
                .setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_show_video));
        assertEquals(url, video.getVideoURIString());
        // Playback must already be started once setup returns, with the loading text gone.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(R.id.tv_show_video_loading_video).getVisibility());

        // a 40x30 photo for the profile picture: its centre 30x30 square is shown and saved
        File photo = PostSteps.picture(new File(dir, "me.png"), 40, 30);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class,
                new Intent(app, CropImageActivity.class).putExtra("key_source_image_path", photo.getAbsolutePath())).setup().get();
        crop.findViewById(R.id.gl_modify_avatar_save).performClick();
        // 46 is the result code the crop screen sets on save. The saved image comes back as a File
        // under the result extra, and that file must exist.
        assertEquals(46, shadowOf(crop).getResultCode());
        assertTrue(((File) shadowOf(crop).getResultIntent().getSerializableExtra("key_croped_image_path")).exists());
        Bitmap square = ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.gl_modify_avatar_image)).getDrawable()).getBitmap();
        // The square's side equals the photo's shorter side: 40x30 gives 30x30.
        assertEquals(30, square.getWidth());
        assertEquals(30, square.getHeight());
    }
}
