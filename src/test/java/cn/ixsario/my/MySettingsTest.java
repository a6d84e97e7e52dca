/*
 * Walks the settings screen reached from the my tab and checks what each row does. The
 * notification switches are written to AppLocalCache at once, and a second MySettingAct reads them
 * back. The update check is answered by toasts, and clearing the cache deletes a file placed on
 * external storage. The Sina row starts SsoAuthCallbackAct, and the about row shows the version
 * and the app name.
 */
package cn.ixsario.my;

import static cn.ixsario.my.MySteps.inMyTab;
import static cn.ixsario.my.MySteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;

import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.auth.sina.SsoAuthCallbackAct;
import cn.ixsario.ui.my.AboutAct;
import cn.ixsario.ui.my.MySettingAct;
import cn.jalvodor.android.view.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 3: the settings screen: notification switches, update check, clearing the cache, Sina, about. */
public class MySettingsTest extends AppTestBase {

    @Test
    public void switchesAreKeptUpdateCheckIsAnsweredCacheIsClearedAndAboutShows() throws Exception {
        login(TEACHER);
        MainAct main = MySteps.myTab();
        inMyTab(main, R.id.set_ll).performClick();
        MySettingAct set = next(main, MySettingAct.class);

        // notifications off: saved at once, and the sound switch can no longer be used; so it opens again
        SwitchButton notice = set.findViewById(R.id.switch_new_msg_notice);
        SwitchButton sound = set.findViewById(R.id.switch_new_msg_notice_sound);
        assertTrue(notice.isChecked() && sound.isEnabled());
        // Sound is tapped while still enabled, then notifications; afterwards both stored flags
        // are false and the sound switch is disabled.
        sound.performClick();
        notice.performClick();
        assertFalse(AppLocalCache.getGlobalMessageIfNotify() || AppLocalCache.getGlobalMessageIfNotifySound());
        assertFalse(sound.isEnabled());
        // A second instance, built without an intent, shows the same state, so the switches are
        // read from storage and not carried over from the first screen.
        MySettingAct again = Robolectric.buildActivity(MySettingAct.class).setup().get();
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_new_msg_notice)).isChecked());
        assertFalse(again.findViewById(R.id.switch_new_msg_notice_sound).isEnabled());
        // Sina shows as not bound for this account.
        assertEquals(set.getString(R.string.sina_binding_false), text(again, R.id.tv_bind_sina));

        // the update check is asked of the main screen, which answers
        set.findViewById(R.id.ll_version_detect).performClick();
        assertEquals(set.getString(R.string.detecting_new_version), ShadowToast.getTextOfLatestToast());
        // The detecting toast appears at once, but the answer comes later, hence the wait.
        await(() -> set.getString(R.string.already_new_version).equals(ShadowToast.getTextOfLatestToast()));

        // clearing the cache deletes the app's files on the card, once confirmed
        File cached = MySteps.picture(new File(Environment.getExternalStorageDirectory(), "edumobileteacher/pics/thumb_pic/a.png"), 4, 4);
        set.findViewById(R.id.ll_clear_cache).performClick();
        // Clearing starts only after the confirm dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> set.getString(R.string.clear_cache_succeed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());

        // the Sina row opens the Sina sign-in
        set.findViewById(R.id.ll_bind_sina).performClick();
        started(set, SsoAuthCallbackAct.class);

        set.findViewById(R.id.ll_about_startcity).performClick();
        AboutAct about = next(set, AboutAct.class);
        // The version line is the current-version label, a space, then the package's versionName.
        assertEquals(main.getString(R.string.current_version) + " " + main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName,
                text(about, R.id.tv_version));
        assertEquals(main.getString(R.string.app_name), text(about, R.id.tv_owner));
    }
}
