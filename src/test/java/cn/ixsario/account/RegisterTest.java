/*
 * Registers a new teacher starting from LoginAct: the phone typed on the login screen carries over
 * to RegisterAct, the SMS code fills itself into the form, and after registering the user is
 * logged in at GuideAct with the login screen closed. The second test walks the form's checks one
 * empty or wrong field at a time, then confirms the server has no user with the typed phone.
 */
package cn.ixsario.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.local.data.UserSqlHelper;
import cn.ixsario.ui.GuideAct;
import cn.ixsario.ui.LoginAct;
import cn.ixsario.ui.init.RegisterAct;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Register from the login screen: SMS code into the field, register, then logged in at once. */
public class RegisterTest extends AccountTestBase {

    @Test
    public void aNewTeacherRegistersAndIsLoggedIn() throws Exception {
        String phone = newPhone();
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        type(login, R.id.edt_account, phone);
        click(login, R.id.tv_regist);
        RegisterAct register = next(login, RegisterAct.class);
        // The phone typed on LoginAct is passed on to the register form.
        assertEquals(phone, text(register, R.id.edt_account));

        click(register, R.id.btn_fecth_verify_code);
        // Unlike in the reset flow, the test does not type the code: the screen fills
        // edt_verify_code itself, and it must match what the server stored.
        waitFor("the code", () -> !text(register, R.id.edt_verify_code).isEmpty());
        assertEquals(server.state.codes.get(phone), text(register, R.id.edt_verify_code));
        type(register, R.id.edt_user_name, "Teacher Chen");
        type(register, R.id.edt_password, "secret7");
        type(register, R.id.edt_password_repeat, "secret7");
        click(register, R.id.btn_apply_register);

        next(register, GuideAct.class);
        assertTrue(register.isFinishing());
        assertTrue("register.ok closes the login screen", login.isFinishing());
        // The name from the form is stored as the server user's username.
        assertEquals("Teacher Chen", server.state.find("user", "mobile", phone).get("username").getAsString());
        assertEquals(phone, App.getCurrentUser().getPhoneNumber());
        // The login is also persisted: the local user store returns the new phone as the logged-in
        // user.
        assertEquals(phone, UserSqlHelper.getInstance(App.getAppContext()).getLoginedUser().getPhoneNumber());
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() throws Exception {
        RegisterAct register = Robolectric.buildActivity(RegisterAct.class).setup().get();
        // Both buttons check the account first, so an empty phone stops even the code request.
        expect(register, R.id.btn_fecth_verify_code, R.string.msg_account_empty);
        expect(register, R.id.btn_apply_register, R.string.msg_account_empty);
        type(register, R.id.edt_account, newPhone());
        expect(register, R.id.btn_apply_register, R.string.msg_verification_code_empty);
        type(register, R.id.edt_verify_code, "123456");
        expect(register, R.id.btn_apply_register, R.string.msg_user_name_empty);
        type(register, R.id.edt_user_name, "Teacher Chen");
        expect(register, R.id.btn_apply_register, R.string.msg_password_empty);
        type(register, R.id.edt_password, "12345");
        expect(register, R.id.btn_apply_register, R.string.msg_pwd_out_range);
        type(register, R.id.edt_password, "123456789012345678901");
        expect(register, R.id.btn_apply_register, R.string.msg_pwd_out_range);
        // 20 characters pass the length check, so with a 19-character repeat the mismatch message
        // is the one shown.
        type(register, R.id.edt_password, "12345678901234567890");
        type(register, R.id.edt_password_repeat, "1234567890123456789");
        expect(register, R.id.btn_apply_register, R.string.msg_password_not_same);
        // None of the refused submits created a user with the typed phone.
        assertEquals(0, server.state.rows("user").stream()
                .filter(u -> u.get("mobile").getAsString().equals(text(register, R.id.edt_account))).count());
    }
}
