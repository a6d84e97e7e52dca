/*
 * Drives LoginAct through a successful login, refused logins and the daily prompt. loginScreen
 * stores a region name before building the screen, since an empty region is itself a refusal.
 * logIn types both fields and taps the button. A first login leads to the guide; once the guide
 * has been read, a later login goes straight to the main screen.
 */
package cn.ixsario.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;

import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.ui.GuideAct;
import cn.ixsario.ui.LoginAct;
import cn.ixsario.ui.MainAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3 (log in, its refusals and errors) and job 5 (LoginAct's daily prompt). */
public class LoginTest extends StartTestBase {

    /** A LoginAct with the region chosen earlier (SelectCityAct stores its name). */
    private static LoginAct loginScreen() {
        // Without a region name the login is refused before any request, as the last case of the
        // refusal test shows.
        AppConfig.setAreaName("示范省—示范市");
        return Robolectric.buildActivity(LoginAct.class).setup().get();
    }

    private static void logIn(LoginAct act, String phone, String password) {
        type(act, R.id.edt_account, phone);
        type(act, R.id.edt_password, password);
        click(act, R.id.btn_login);
    }

    @Test
    public void teacherReachesGuideFirstThenMain() throws Exception {
        LoginAct login = loginScreen();
        logIn(login, TEACHER, PASSWORD);
        // The first login goes to the guide. The logged-in user's id is 1001, and the login screen
        // finishes.
        GuideAct guide = next(login, GuideAct.class);
        assertEquals(1001, App.getCurrentUser().getId());
        assertTrue(login.isFinishing());

        ViewPager pager = (ViewPager) guide.findViewById(R.id.hvp_guide);
        // Jumping to page 3 without animation and then idling lays out its page. The loop keeps
        // the last child whose start button is visible.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        View start = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.btn_start);
            if (b.getVisibility() == View.VISIBLE) {
                start = b;
            }
        }
        start.performClick();
        next(guide, MainAct.class);
        // Leaving the guide marks it read, so the second login below goes straight to MainAct.
        assertTrue(AppLocalCache.isGuideReaded());

        login = loginScreen();
        logIn(login, TEACHER, PASSWORD);
        next(login, MainAct.class);
    }

    @Test
    public void loginRefusesMissingFieldsWrongPasswordParentsAndStudents() throws Exception {
        LoginAct login = loginScreen();
        // Each case gives phone, password and the toast expected. The last two accounts are
        // refused by their user type, as parent and student.
        String[][] cases = {
                { "", PASSWORD, App.getAppContext().getString(R.string.msg_account_empty) },
                { TEACHER, "", App.getAppContext().getString(R.string.msg_password_empty) },
                { TEACHER, "654321", App.getAppContext().getString(R.string.msg_error_password) },
                { "13900000001", PASSWORD, App.getAppContext().getString(R.string.msg_user_twi_parent_type) },
                { "13700000001", PASSWORD, App.getAppContext().getString(R.string.msg_user_twi_student_type) } };
        for (String[] c : cases) {
            // Toasts are reset per case, so the wait ends on this case's toast and not the
            // previous one.
            ShadowToast.reset();
            logIn(login, c[0], c[1]);
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // With the region cleared, the refusal toast comes at once, without waiting. No activity
        // is started and the screen stays open.
        AppConfig.setAreaName("");
        login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ShadowToast.reset();
        logIn(login, TEACHER, PASSWORD);
        assertEquals(login.getString(R.string.msg_area_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginScreenShowsTheDailyPromptOnceADay() throws Exception {
        loginScreen();
        // The prompt appears asynchronously, so the test waits for it before reading its message.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("欢迎使用示范市教育平台（测试服务器）。", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A second screen after the prompt was accepted must show no dialog, even after the looper
        // is idled.
        ShadowAlertDialog.reset();
        loginScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
