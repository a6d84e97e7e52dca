/*
 * Checks both ways a logged-in teacher leaves the account and ends on the login screen: confirming
 * logout from the settings screen, and the server refusing an expired token when the main screen
 * reloads a tab. Each test logs in first, then asserts the same end state: the screens in between
 * are finishing, UserSqlHelper holds no logged-in user, and the IM service is the next service
 * stopped.
 */
package cn.ixsario.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.local.data.UserSqlHelper;
import cn.ixsario.service.IMService;
import cn.ixsario.ui.LoginAct;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.my.MySettingAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Leaving the account: log out from the settings, or the server no longer takes the token. */
public class LogoutTest extends AccountTestBase {

    @Test
    public void logOutFromTheSettingsGoesBackToLogin() throws Exception {
        login(TEACHER);
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        MySettingAct settings = next(main, MySettingAct.class);
        click(settings, R.id.btn_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog must carry the confirm_logout text, and the logout only runs once its
        // positive button is clicked.
        assertEquals(settings.getString(R.string.confirm_logout), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        next(settings, LoginAct.class);
        assertTrue(settings.isFinishing());
        // Logout must close MainAct as well as the settings screen above it.
        assertTrue("logout closes the main screen", main.isFinishing());
        assertNull(UserSqlHelper.getInstance(App.getAppContext()).getLoginedUser());
        assertEquals(IMService.class.getName(),
                shadowOf((Application) App.getAppContext()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void anExpiredTokenSendsTheMainScreenBackToLogin() throws Exception {
        login(TEACHER);
        // The token is expired on the server after login but before MainAct exists, so MainAct's
        // first request with it is refused.
        server.state.expire(((App) App.getAppContext()).getAppSession().getToken());
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        click(main, R.id.fl_tab_school_letter); // the tab shown reloads from the server when tapped

        next(main, LoginAct.class);
        assertTrue(main.isFinishing());
        // The refusal reaches the user as the auth_expire text in a toast.
        assertEquals(main.getString(R.string.auth_expire), ShadowToast.getTextOfLatestToast());
        assertNull(UserSqlHelper.getInstance(App.getAppContext()).getLoginedUser());
        assertEquals(IMService.class.getName(),
                shadowOf((Application) App.getAppContext()).getNextStoppedService().getComponent().getClassName());
    }
}
