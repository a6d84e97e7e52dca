/*
 * Checks that starting MainAct fetches the teacher's sign-in history from the service and posts a
 * success notification that opens SigninAct. It then checks that the sign-in, 2D-code and credits
 * screens show their data. The stored password and the emptied sign-in tables set up what the
 * start-up fetch works from.
 */
package cn.ixsario.my;

import static cn.ixsario.my.MySteps.inMyTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.local.data.SqlHelper;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.my.CreditsAct;
import cn.ixsario.ui.my.SigninAct;
import cn.ixsario.ui.my.TwoDimensionCodeAct;
import cn.jalvodor.java.utils.StringUtil;

import org.junit.Test;

import java.time.LocalDate;

/** Job 5: the sign-in history fetched when the main screen starts, the 2D code and the credits page. */
public class SigninCodeCreditsTest extends AppTestBase {

    @Test
    public void signinHistoryComesFromTheServiceAtStartAndCodeAndCreditsShow() throws Exception {
        login(TEACHER);
        // The password is kept as its MD5 string, the same value the credits URL carries later.
        AppConfig.savePassword(StringUtil.toMD5String(PASSWORD)); // as LoginAct keeps it
        // as on a fresh install: no sign-ins stored yet
        SQLiteDatabase db = SqlHelper.getInstance(App.getAppContext(), "edumobileteacher.db", null, 11).getWritableDatabase();
        // With both sign-in tables emptied, any record the sign-in screen shows must come from the
        // start-up fetch.
        db.execSQL("delete from " + SqlHelper.T_SIGN_IN);
        db.execSQL("delete from t_sign_in_curr_month");
        MainAct main = MySteps.myTab();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the sign_in_success string's id, and its content intent
        // targets SigninAct.
        await(() -> shadowOf(nm).getNotification(R.string.sign_in_success) != null);
        Notification done = shadowOf(nm).getNotification(R.string.sign_in_success);
        assertEquals(SigninAct.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());

        // the teacher's records, newest first (today's sign-in, then the earlier ones); signed in shows green
        inMyTab(main, R.id.signin_ll).performClick();
        SigninAct signin = next(main, SigninAct.class);
        ListView lv = signin.findViewById(R.id.lv_signin);
        // Four records: today's sign-in first, then the three earlier ones, newest first.
        assertEquals(4, lv.getCount());
        String[] times = new String[4];
        String[] states = new String[4];
        for (int i = 0; i < 4; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            times[i] = ((TextView) row.findViewById(R.id.tv_signin_time)).getText().toString();
            TextView status = row.findViewById(R.id.tv_signin_status);
            states[i] = status.getText().toString();
            // A status of 已签到 must be green, and any other status the second colour.
            assertEquals(states[i].equals("已签到") ? Color.GREEN : Color.rgb(255, 69, 0), status.getCurrentTextColor());
        }
        // Only the date part of today's row is fixed, so it is matched by prefix.
        assertTrue(times[0], times[0].startsWith(LocalDate.now().toString()));
        assertEquals("2024-05-08 07:48:03 2024-05-07 08:12:45 2024-05-06 07:52:10",
                String.join(" ", times[1], times[2], times[3]));
        assertEquals("已签到 已签到 未签到 已签到", String.join(" ", states));

        inMyTab(main, R.id.two_dimension_code_ll).performClick();
        TwoDimensionCodeAct code = next(main, TwoDimensionCodeAct.class);
        ImageView image = code.findViewById(R.id.iv_two_dimension_code_teacher);
        // The code image loads asynchronously, so the test waits for a drawable.
        await(() -> image.getDrawable() != null);

        inMyTab(main, R.id.credits_ll).performClick();
        CreditsAct credits = next(main, CreditsAct.class);
        // The credits URL is CREDITS_URL with the login account appended as lc and the password's
        // MD5 as lp.
        assertEquals(AppConfig.CREDITS_URL + "&lc=" + TEACHER + "&lp=" + StringUtil.toMD5String(PASSWORD),
                shadowOf((WebView) credits.findViewById(R.id.webViewAlbum)).getLastLoadedUrl());
    }
}
