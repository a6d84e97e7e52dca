/*
 * Covers the forgotten-password path from LoginAct: the SMS code is read from server.state.codes
 * and typed into PasswordForgottenAct, then PasswordResetAct sets a new password that is used to
 * log in again. The other two tests feed bad input to each screen and check, in order, which
 * message each check gives and that no next screen starts.
 */
package cn.ixsario.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.model.User;
import cn.ixsario.service.IMService;
import cn.ixsario.ui.LoginAct;
import cn.ixsario.ui.init.OrgApplyAct;
import cn.ixsario.ui.init.PasswordForgottenAct;
import cn.ixsario.ui.init.PasswordResetAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password: SMS code, new password, back to login with the account filled; the new password logs in. */
public class PasswordResetTest extends AccountTestBase {

    @Test
    public void aForgottenPasswordIsReplacedAndTheNewOneLogsIn() throws Exception {
        String phone = newTeacher("Teacher Sun").getPhoneNumber();
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        click(login, R.id.tv_forget_password);
        PasswordForgottenAct forgotten = next(login, PasswordForgottenAct.class);
        type(forgotten, R.id.edt_account, phone);
        click(forgotten, R.id.btn_fecth_verify_code);
        // The code is only known once the server has stored it for this phone, so the test polls
        // the codes map.
        waitFor("the SMS code", () -> server.state.codes.get(phone) != null);
        type(forgotten, R.id.edt_verify_code, server.state.codes.get(phone));
        click(forgotten, R.id.btn_ok);
        PasswordResetAct reset = next(forgotten, PasswordResetAct.class);
        type(reset, R.id.edt_password, "newpass1");
        type(reset, R.id.edt_password_repeat, "newpass1");
        click(reset, R.id.btn_ok);

        // The reset returns to the LoginAct built at the start, which is why the account field is
        // read on that same instance.
        next(reset, LoginAct.class);
        assertEquals("reset.password.ok fills the account", phone, text(login, R.id.edt_account));
        // The IM service is stopped as part of the reset.
        assertEquals(IMService.class.getName(),
                shadowOf((Application) App.getAppContext()).getNextStoppedService().getComponent().getClassName());

        type(login, R.id.edt_password, "newpass1");
        type(login, R.id.edt_area, "Demo");
        click(login, R.id.btn_login);
        // Logging in with the new password reaches OrgApplyAct because this new teacher has no
        // school yet.
        next(login, OrgApplyAct.class);
        assertEquals(phone, App.getCurrentUser().getPhoneNumber());
    }

    @Test
    public void aWrongCodeOrPhoneIsRefused() throws Exception {
        User user = newTeacher("Teacher Zhou");
        PasswordForgottenAct forgotten = Robolectric.buildActivity(PasswordForgottenAct.class).setup().get();
        // A seven-digit number counts as an invalid account here, even with a code typed.
        type(forgotten, R.id.edt_account, "1380000");
        type(forgotten, R.id.edt_verify_code, "000000");
        expect(forgotten, R.id.btn_ok, R.string.msg_account_invalid);

        type(forgotten, R.id.edt_account, user.getPhoneNumber());
        click(forgotten, R.id.btn_fecth_verify_code);
        waitFor("the SMS code", () -> server.state.codes.get(user.getPhoneNumber()) != null);
        // Picks a code sure to differ from the real one: 000000, unless that is the real code,
        // then 111111.
        String wrong = server.state.codes.get(user.getPhoneNumber()).equals("000000") ? "111111" : "000000";
        type(forgotten, R.id.edt_verify_code, wrong);
        click(forgotten, R.id.btn_ok);
        String refused = forgotten.getString(R.string.msg_verification_code_invalid);
        waitFor("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must start no PasswordResetAct and keep the form open.
        assertNull(shadowOf(forgotten).getNextStartedActivity());
        assertFalse(forgotten.isFinishing());
    }

    @Test
    public void theNewPasswordIsChecked() {
        PasswordResetAct reset = Robolectric.buildActivity(PasswordResetAct.class).setup().get();
        // The checks come in order: empty, then length, then the repeat; each expect sees the
        // first check that fails.
        expect(reset, R.id.btn_ok, R.string.msg_password_empty);
        // Both 5 and 21 characters are out of range, while the 6-character password below gets
        // past the length check to the repeat check.
        type(reset, R.id.edt_password, "12345");
        expect(reset, R.id.btn_ok, R.string.msg_pwd_out_range);
        type(reset, R.id.edt_password, "123456789012345678901");
        expect(reset, R.id.btn_ok, R.string.msg_pwd_out_range);
        type(reset, R.id.edt_password, "123456");
        type(reset, R.id.edt_password_repeat, "123457");
        expect(reset, R.id.btn_ok, R.string.msg_password_not_same);
        assertNull(shadowOf(reset).getNextStartedActivity());
    }
}
