/*
 * Drives the own-details screen against the server. details() opens MyDetailInfoAct for the
 * logged-in user and waits for it to load. Each helper, or a MySteps.sub call, edits one field by
 * running the child screen and handing its result back, and saveOnBack confirms the save dialog.
 * Edits stay on the screen until that confirmation, so server checks come only after it. The
 * second test copies the server's user row first and puts it back in finally, so later tests see
 * the original details.
 */
package cn.ixsario.my;

import static cn.ixsario.my.MySteps.sub;
import static cn.ixsario.my.MySteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import cn.ixsario.App;
import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.ui.home.ChooseCityAct;
import cn.ixsario.ui.home.ChooseProvinceAct;
import cn.ixsario.ui.my.MyDetailInfoAct;
import cn.ixsario.ui.my.MyEmailSettingAct;
import cn.ixsario.ui.my.MyNameSettingAct;
import cn.ixsario.ui.my.MySexSettingAct;
import cn.ixsario.ui.my.MySignSettingAct;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: editing one's own details (name, sex, signature, e-mail, birthday, location), kept on the server. */
public class MyDetailsTest extends AppTestBase {

    /** MyDetailInfoAct as the my tab opens it, once it has loaded. */
    private static MyDetailInfoAct details() throws Exception {
        // The user goes in as a parcelable under "key_user_instance", so the screen is built as it
        // is when opened from the my tab.
        Intent i = new Intent(App.getAppContext(), MyDetailInfoAct.class).putExtra("key_user_instance", App.getCurrentUser());
        MyDetailInfoAct act = Robolectric.buildActivity(MyDetailInfoAct.class, i).setup().get();
        // The details load asynchronously; a non-empty name is taken as the sign that loading has
        // finished, and fields are read only after it.
        await(() -> text(act, R.id.tv_my_name).length() > 0);
        return act;
    }

    private static void email(MyDetailInfoAct act, String address) {
        sub(act, R.id.my_email_ll, MyEmailSettingAct.class, s -> {
            s.findViewById(R.id.iv_clear_email_words).performClick();
            ((EditText) s.findViewById(R.id.edt_my_email)).setText(address);
            // Back on the sub-screen sets its result, which sub then hands to the details screen.
            s.findViewById(R.id.btn_back).performClick();
        });
    }

    private static void birthday(MyDetailInfoAct act, int year, int month, int day) {
        act.findViewById(R.id.my_birthday_ll).performClick();
        // The picker is taken as the newest dialog, so this cast holds only while the birthday row
        // is the last thing that opened a dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1985, 4, 20) is 20 May 1985, shown later as
        // "1985-05-20".
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-looper work so that the chosen date, or the refusal toast, is in place
        // before the caller checks.
        MySteps.idle();
    }

    private static void saveOnBack(MyDetailInfoAct act) {
        act.findViewById(R.id.btn_back).performClick();
        // Back with changes pending asks whether to save; the positive button starts the save, and
        // the caller awaits its outcome.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MySteps.idle();
    }

    @Test
    public void backWithNothingChangedJustClosesAndAnEmptyNameIsNotSaved() throws Exception {
        login(TEACHER);
        MyDetailInfoAct act = details();
        // The teacher is already male, so picking male changes nothing, and back closes the screen
        // without a save dialog.
        sub(act, R.id.my_sex_ll, MySexSettingAct.class, s -> s.findViewById(R.id.ll_male).performClick());
        act.findViewById(R.id.btn_back).performClick();
        assertTrue(act.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MyDetailInfoAct again = details();
        // A name of only spaces counts as empty: back then shows the empty-name toast, keeps the
        // screen open and asks nothing, so this check runs before the save dialog.
        sub(again, R.id.my_name_ll, MyNameSettingAct.class, s -> {
            ((EditText) s.findViewById(R.id.edt_my_name)).setText("  ");
            s.findViewById(R.id.btn_back).performClick();
        });
        again.findViewById(R.id.btn_back).performClick();
        assertEquals(again.getString(R.string.msg_user_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void editedDetailsAreSavedAndShownAgainAfterARestart() throws Exception {
        login(TEACHER);
        // me is the live server row, so its fields show what the app has stored; was is a deep
        // copy for the restore in finally.
        JsonObject me = server.state.user(1001);
        JsonObject was = me.deepCopy();
        try {
            MyDetailInfoAct act = details();
            assertEquals("王老师", text(act, R.id.tv_my_name));
            assertEquals(act.getString(R.string.man), text(act, R.id.tv_my_sex));
            assertEquals("wang@school.example", text(act, R.id.tv_my_email));

            sub(act, R.id.my_name_ll, MyNameSettingAct.class, s -> {
                ((EditText) s.findViewById(R.id.edt_my_name)).setText("王小明");
                // The counter shows 17 after the three-character name and 9 after the
                // eleven-character signature; both fit a 20-character limit minus the text's
                // length.
                assertEquals("17", text(s, R.id.tv_left_words_num));
                s.findViewById(R.id.btn_back).performClick();
            });
            sub(act, R.id.my_sex_ll, MySexSettingAct.class, s -> s.findViewById(R.id.ll_female).performClick());
            sub(act, R.id.my_sign_ll, MySignSettingAct.class, s -> {
                ((EditText) s.findViewById(R.id.edt_my_signature)).setText("Loves maths");
                assertEquals("9", text(s, R.id.tv_left_words_num));
                s.findViewById(R.id.btn_back).performClick();
            });
            // A date in 2999 is after today, so it is refused with a toast and the birthday stays
            // empty.
            birthday(act, 2999, 0, 1);
            assertEquals("生日不能大于当前日期", ShadowToast.getTextOfLatestToast());
            assertEquals("", text(act, R.id.tv_my_birthday));
            birthday(act, 1985, 4, 20);
            act.findViewById(R.id.my_location_ll).performClick();
            ChooseProvinceAct provinces = next(act, ChooseProvinceAct.class);
            withText(provinces.findViewById(R.id.ll_container), "浙江").performClick();
            ChooseCityAct cities = next(provinces, ChooseCityAct.class);
            withText(cities.findViewById(R.id.ll_container), "杭州").performClick();
            MySteps.idle();
            // The screen joins province and city with two spaces, while the server stores them
            // with one, and the reloaded screen also shows one.
            assertEquals("浙江  杭州", text(act, R.id.tv_my_location));

            // a malformed e-mail address is refused and nothing is stored; a good one saves all
            email(act, "wang.at.school");
            // The whole save is refused, not only the e-mail: the screen stays open and the stored
            // name is still the old one.
            saveOnBack(act);
            await(() -> "邮箱地址格式不正确".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(act.isFinishing());
            assertEquals("王老师", me.get("username").getAsString());
            email(act, "wang@new.example");
            saveOnBack(act);
            await(act::isFinishing);
            assertEquals("浙江 杭州", me.get("location").getAsString());

            // A fresh screen, loaded from the server, shows every edit made above.
            MyDetailInfoAct again = details();
            assertEquals("王小明", text(again, R.id.tv_my_name));
            assertEquals(again.getString(R.string.women), text(again, R.id.tv_my_sex));
            assertEquals("Loves maths", text(again, R.id.tv_my_signature));
            assertEquals("1985-05-20", text(again, R.id.tv_my_birthday));
            assertEquals("浙江 杭州", text(again, R.id.tv_my_location));
            assertEquals("wang@new.example", text(again, R.id.tv_my_email));
            assertTrue(again.findViewById(R.id.my_sex_ll).hasOnClickListeners());
        } finally {
            MySteps.restore(me, was);
        }
    }
}
