/*
 * Opens the live camera from the home tab for two users. For the teacher, the live button starts
 * VideoLive carrying the school's camera URL. The screen must hide its loading text while playing
 * and is then torn down. For the second user, the same tap must only toast and start no activity.
 */
package cn.ixsario.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.home.HomeFragment;
import cn.ixsario.ui.home.VideoLive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home tab's live camera: the school's camera plays; a school without one gets a message. */
public class VideoLiveTest extends AppTestBase {

    /**
     * Builds the main screen, selects the home tab and runs pending looper tasks so the tab's
     * fragment views can be found.
     */
    static MainAct homeTab() {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.findViewById(R.id.fl_tab_home).performClick();
        PostSteps.idleFor(0);
        return main;
    }

    @Test
    public void schoolCameraPlaysAndNoCameraGetsAMessage() throws Exception {
        login(TEACHER);
        MainAct main = homeTab();
        AppTestBase.<View>inTab(main, HomeFragment.class, R.id.tv_live).performClick();
        Intent live = started(main, VideoLive.class);
        // The camera address reaches the player only through the strCameraUrl extra.
        assertEquals("rtsp://192.0.2.10:554/live/ch0", live.getStringExtra("strCameraUrl"));
        ActivityController<VideoLive> screen = Robolectric.buildActivity(VideoLive.class, live).setup();
        TextView loading = screen.get().findViewById(R.id.tv_video_live_loading);
        // the first frame handed to the renderer takes the loading text away
        await(() -> loading.getVisibility() == View.GONE);
        // The screen goes through pause, stop and destroy before the next login.
        screen.pause().stop().destroy();

        login("13800000003");
        main = homeTab();
        AppTestBase.<View>inTab(main, HomeFragment.class, R.id.tv_live).performClick();
        // This school has no camera, so only the toast appears and no activity is started.
        assertEquals("没有摄像头设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
