/*
 * Checks WelcomeAct's routing from the launch intent. With no saved login, WelcomeAct opens
 * LoginAct after 1.5 s and finishes. With a saved login it opens GuideAct until the guide is
 * marked read, and MainAct after that. Timing is driven by idling the main looper for set
 * durations.
 */
package cn.ixsario.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.service.IMService;
import cn.ixsario.ui.GuideAct;
import cn.ixsario.ui.LoginAct;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.WelcomeAct;
import cn.jalvodor.java.utils.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Job 1: the launcher starts WelcomeAct, which routes after 1.5 s. */
public class StartTest extends StartTestBase {

    @Test
    public void launcherShowsWelcomeThenLogin() throws Exception {
        Intent launch = App.getAppContext().getPackageManager().getLaunchIntentForPackage("cn.ixsario");
        assertEquals(WelcomeAct.class.getName(), launch.getComponent().getClassName());
        WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class, launch).setup().get();
        // The 1400 ms and then 100 ms idles bracket the 1.5 s delay: nothing has started at 1400
        // ms, and the login screen has started by 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        next(welcome, LoginAct.class);
        assertEquals(true, welcome.isFinishing());
    }

    /** A saved login (password, server, broker, user) skips LoginAct: the guide first, then the main screen. */
    @Test
    public void savedLoginGoesToGuideUntilReadThenMain() throws Exception {
        login(TEACHER);
        // The saved password is the MD5 of PASSWORD, and together with the login from
        // login(TEACHER) it makes up the saved login.
        AppConfig.savePassword(StringUtil.toMD5String(PASSWORD));
        WelcomeAct welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        next(welcome, GuideAct.class);
        assertEquals("tcp://" + AppConfig.getMqtt(), IMService.getBROKER_URL());

        // With the guide marked read, a fresh WelcomeAct skips GuideAct and goes to MainAct.
        AppLocalCache.setGuideReaded(true);
        welcome = Robolectric.buildActivity(WelcomeAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        next(welcome, MainAct.class);
    }
}
