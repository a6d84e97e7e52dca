package cn.ixsario.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import cn.ixsario.AppTestBase;
import cn.ixsario.api.biz.TrustAppBiz;
import cn.ixsario.model.User;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Screen helpers for the account jobs: type, tap, wait for the background tasks, follow the started screen. */
abstract class AccountTestBase extends AppTestBase {
    private static int phones;

    /** A phone number no account has yet (the server lives as long as the JVM). */
    static String newPhone() {
        return String.format("13660000%03d", ++phones);
    }

    /** Registers a teacher as RegisterAct does (code, then register); not yet in a school. */
    static User newTeacher(String name) throws Exception {
        User user = new User(newPhone(), PASSWORD);
        user.setUserName(name);
        TrustAppBiz.register(user, TrustAppBiz.sendMobileVerify(user));
        return user;
    }

    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button and checks the toast it gives. */
    static void expect(Activity a, int button, int message) {
        click(a, button);
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

}
