/*
 * Drives MainAct after a teacher login through three scenarios. The first checks which fragment
 * each tab shows. The second has the started BackgroundJobService and IMService turn a colleague's
 * message and school letter into notifications and a tab badge, and a notification tap then opens
 * a tab. The third checks the daily prompt and the version check, which is silent at start,
 * answered from the menu, and ends in an install intent once the server reports a newer version.
 * Each test builds its screen through mainScreen and waits with await and settle. Any server rows
 * or fields a test changes are put back in a finally block, so later tests see the server as it
 * was.
 */
package cn.ixsario.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.Oauth2Biz;
import cn.ixsario.model.User;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.service.BackgroundJobService;
import cn.ixsario.service.IMService;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.care.CareFragment;
import cn.ixsario.ui.growup.GrowUpFragment;
import cn.ixsario.ui.home.HomeFragment;
import cn.ixsario.ui.message.MyMessageFragment;
import cn.ixsario.ui.my.MyFragment;
import cn.ixsario.ui.schoolletter.SchoolLetterFragment;
import cn.jalvodor.java.utils.StringUtil;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

/** Job 4: the main screen after a login. */
public class MainActTest extends StartTestBase {

    /**
     * Logs in as TEACHER before building MainAct so the activity starts with a session. Idling the
     * main looper afterwards runs the work MainAct posted during setup before any test inspects
     * it.
     */
    private static ActivityController<MainAct> mainScreen() throws Exception {
        login(TEACHER);
        ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Whether the screen shows a tab fragment of class cls (the others are hidden). */
    private static boolean shows(MainAct act, Class<?> cls) {
        // Switching tabs hides fragments without detaching them, so a match needs both the class
        // and !isHidden.
        for (Fragment f : act.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f) && !f.isHidden())
                return true;
        return false;
    }

    @Test
    public void tabsSwitchAndShowTheirFragments() throws Exception {
        MainAct act = mainScreen().get();
        assertTrue(shows(act, SchoolLetterFragment.class));
        // tabs[i] and fragments[i] are paired by index. The last pair is the school letter tab,
        // which is the one shown at start.
        int[] tabs = { R.id.fl_tab_home, R.id.fl_tab_care, R.id.fl_tab_grow_up, R.id.fl_tab_msg, R.id.fl_tab_my,
                R.id.fl_tab_school_letter };
        Class<?>[] fragments = { HomeFragment.class, CareFragment.class, GrowUpFragment.class,
                MyMessageFragment.class, MyFragment.class, SchoolLetterFragment.class };
        for (int i = 0; i < tabs.length; i++) {
            act.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(act.findViewById(tabs[i]).isSelected());
            assertTrue(fragments[i].getSimpleName(), shows(act, fragments[i]));
            // (i + 5) % 6 is the entry before i in the cycle. For i = 0 it gives 5, the school
            // letter fragment that was shown before the first click, so every step proves the
            // previous tab's fragment is now hidden.
            assertFalse(shows(act, fragments[(i + 5) % 6]));
        }
        assertEquals(act.getString(R.string.tab_msg), ((TextView) act.findViewById(R.id.fl_tab_msg).findViewById(R.id.tv_tab_name))
                .getText().toString());
    }

    /**
     * A colleague writes to the teacher and posts a school letter: IMService (connected and subscribed, with
     * BackgroundJobService bound) notifies both, the poller's next round puts the letter on the tab badge, and
     * tapping the letter's notification opens the messages tab.
     */
    @Test
    public void servicesAndPollerBringAColleaguesNews() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The system keeps the network state as a sticky broadcast; IMService connects on it.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ActivityController<MainAct> main = mainScreen();
        MainAct act = main.get();
        // Started services are read in the order MainAct started them, BackgroundJobService first
        // and then IMService. The two assertions below fail if that order changes.
        Intent bgStart = shadowOf(app).getNextStartedService();
        Intent imStart = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundJobService.class.getName(), bgStart.getComponent().getClassName());
        assertEquals(IMService.class.getName(), imStart.getComponent().getClassName());
        // The system's part: it creates the started services and hands BackgroundJobService's binder to binders.
        BackgroundJobService bg = Robolectric.buildService(BackgroundJobService.class, bgStart).create()
                .startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundJobService.class),
                bg.onBind(bgStart));
        ServiceController<IMService> im = Robolectric.buildService(IMService.class, imStart).create().startCommand(0, 1);
        // Waits for IMService's connect thread to finish, then lets MainAct's own background tasks
        // finish, so the row counts below are taken on a quiet server.
        await(() -> connectDone(im.get()));
        settle();

        // Row counts are taken before the colleague's calls. The finally block trims each table
        // back to them, e.g. weibo with 5 rows and one new post loses the row at index 5.
        int[] rows = { server.state.table("weibo").size(), server.state.table("pl").size(),
                server.state.table("pl_group").size() };
        try {
            User li = new User();
            li.setPhoneNumber("13800000002");
            li.setMd5Pwd(StringUtil.toMD5String(PASSWORD));
            // The colleague's token comes straight from Oauth2Biz, so callAs can act as user
            // 13800000002 while the app keeps the teacher's session.
            String token = Oauth2Biz.accessToken(li).getAccessToken();
            callAs(token, "MessageApi", "create_for_push", "to_uid", 1001, "content", "Meeting at 3");
            callAs(token, "StatusesApi", "publish", "company_id", 100, "content", "Sports day on Friday", "reltype", 0,
                    "pic", "[]", "file", "[]", "voice", "[]", "video", "[]", "cateid", 0);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Both notifications arrive asynchronously through IMService, so the test waits for
            // both ids before reading either one.
            await(() -> shadowOf(nm).getNotification(IMService.MSG_NOTIFICATION_ID) != null
                    && shadowOf(nm).getNotification(IMService.SCHOOL_LETTER_NOTIFICATION_ID) != null);
            // The variable letter holds the MSG_NOTIFICATION_ID notification. Its text is the
            // sender's name followed by the one-message string, and its contentIntent is used
            // below to open the messages tab.
            Notification letter = shadowOf(nm).getNotification(IMService.MSG_NOTIFICATION_ID);
            assertEquals("李老师" + app.getString(R.string.notification_info_someone_send_one_msg), text(letter));
            assertEquals(app.getString(R.string.school_news_have_new), text(shadowOf(nm).getNotification(IMService.SCHOOL_LETTER_NOTIFICATION_ID)));

            TextView badge = (TextView) act.findViewById(R.id.fl_tab_school_letter).findViewById(R.id.tv_tab_new_count);
            // executeImmediately runs a poll round now instead of waiting for the poller's
            // schedule. The badge then reads 1 for the single new letter.
            MessageCountPollThread.getInstance().executeImmediately();
            await(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));

            // Hands the intent saved in the notification's PendingIntent to the running MainAct as
            // a new intent, as a tap on the notification would.
            main.newIntent(shadowOf(letter.contentIntent).getSavedIntent());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(act.findViewById(R.id.fl_tab_msg).isSelected());
        } finally {
            // Destroying IMService in the finally block ends it even when an assertion above
            // fails.
            im.destroy();
            // The server outlives this test: drop the colleague's letter, chat and post.
            String[] tables = { "weibo", "pl", "pl_group" };
            // New rows sit after the recorded count, so index rows[i] is removed repeatedly until
            // the table has its old size again.
            for (int i = 0; i < tables.length; i++)
                while (server.state.table(tables[i]).size() > rows[i])
                    server.state.table(tables[i]).remove(rows[i]);
        }
    }

    @Test
    public void dailyPromptOnceADayAndVersionCheckAnswered() throws Exception {
        MainAct act = mainScreen().get();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("欢迎使用示范市教育平台（测试服务器）。", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling first lets the startup version check finish, otherwise the absent toast would
        // prove nothing.
        settle();
        assertFalse(ShadowToast.showedToast(act.getString(R.string.already_new_version))); // the check at start is silent

        // The menu item starts a manual check. With the server's version unchanged, it answers
        // with the already_new_version toast.
        shadowOf(act).clickMenuItem(R.id.action_checkupdate);
        await(() -> act.getString(R.string.already_new_version).equals(ShadowToast.getTextOfLatestToast()));

        // The server's version object is edited in place, and its old versionName is kept in was
        // so the finally block can restore it.
        JsonObject version = server.state.db.getAsJsonObject("version");
        String was = version.get("versionName").getAsString();
        version.addProperty("versionName", "1.1");
        version.addProperty("versionDescription", "Faster start");
        try {
            // Clearing the recorded alert dialogs makes the assertNull below see only what the
            // second MainAct shows.
            ShadowAlertDialog.reset();
            MainAct again = Robolectric.buildActivity(MainAct.class).setup().get();
            await(() -> ShadowDialog.getLatestDialog() != null);
            // The update dialog's info text is the server's versionDescription.
            TextView info = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_new_ver_info);
            assertEquals("Faster start", info.getText().toString());
            assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the prompt was shown today already
            // Taking it: the server's package is downloaded, found to be this app's, and handed to the installer.
            // The host reads no signatures from an archive (it answers null when asked for them), so it is told what
            // it reads of the build's package without them, as the download's reading.
            PackageManager pm = act.getPackageManager();
            // The download lands under EXT_STORAGE_ROOT in edumobileteacher/EduMobileTeacher.apk,
            // and that path is where the archive info is registered.
            File apk = new File(AppConfig.EXT_STORAGE_ROOT + File.separator + "edumobileteacher", "EduMobileTeacher.apk");
            shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), pm.getPackageArchiveInfo("target/resources.ap_", 0));
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
            await(() -> shadowOf(again).peekNextStartedActivity() != null);
            Intent install = shadowOf(again).getNextStartedActivity();
            // The installer intent must carry the downloaded file's URI and the APK MIME type.
            assertEquals(Uri.fromFile(apk), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            version.addProperty("versionName", was);
        }
    }

    /**
     * String.valueOf turns a missing EXTRA_TEXT into the text null rather than throwing, so the
     * comparison fails with a readable value.
     */
    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Whether IMService's connect thread (connect, then subscribe) has run. */
    private static boolean connectDone(IMService s) {
        try {
            // Reads IMService's private connectThread by reflection. A null thread has not been
            // created yet and a live one is still working, and a renamed field surfaces as an
            // AssertionError.
            Field f = IMService.class.getDeclaredField("connectThread");
            f.setAccessible(true);
            Thread t = (Thread) f.get(s);
            return t != null && !t.isAlive();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the screen's background tasks are done (three quiet checks in a row). */
    private static void settle() throws InterruptedException {
        // The cast gives access to the shared AsyncTask pool's active count and queue.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = { 0 };
        await(() -> {
            // The counter lives in an array so the lambda can change it, and any busy check resets
            // it to 0. For example, checks quiet, quiet, busy, quiet, quiet, quiet first return
            // true on the sixth.
            quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
            return quiet[0] >= 3;
        });
    }
}
