/*
 * Drives a teacher's first login when she belongs to no school, from LoginAct through OrgApplyAct,
 * into either creating a school or joining one found by search. firstLogin builds LoginAct and
 * keeps both its controller and the activity in fields, so later asserts can check whether the
 * login screen closed and can hand it a new intent. joinFromSearch runs the search and join
 * dialogs and returns once JoinOrgAct is finishing. After each flow the tests read server.state
 * for the rows the server stored, and App.getCurrentUser() for the account the app now holds.
 */
package cn.ixsario.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.OrganizationBiz;
import cn.ixsario.model.Organization;
import cn.ixsario.model.User;
import cn.ixsario.ui.GuideAct;
import cn.ixsario.ui.home.OrgAppsAct;
import cn.ixsario.ui.LoginAct;
import cn.ixsario.ui.MainAct;
import cn.ixsario.ui.init.CreateOrgAct;
import cn.ixsario.ui.init.JoinOrgAct;
import cn.ixsario.ui.init.OrgApplyAct;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** First login of a teacher without a school: join one (at once or awaiting approval) or create one. */
public class OrgApplyTest extends AccountTestBase {
    /**
     * Set by firstLogin on each call; a test that never calls it leaves both fields null.
     */
    private ActivityController<LoginAct> loginController;
    private LoginAct login;

    @Test
    public void aTeacherCreatesHerSchool() throws Exception {
        User teacher = newTeacher("Teacher Wu");
        OrgApplyAct apply = firstLogin(teacher);
        click(apply, R.id.tv_apply_create_org);
        CreateOrgAct create = next(apply, CreateOrgAct.class);
        type(create, R.id.edt_org_name, "Wu Primary School");
        type(create, R.id.edt_org_short_name, "Wu School");
        click(create, R.id.ll_mark);
        click(create, R.id.btn_create);

        next(create, GuideAct.class);
        assertTrue("create.org.ok closes the screens below", login.isFinishing() && apply.isFinishing());
        JsonObject org = server.state.find("org", "name", "Wu Primary School");
        assertEquals(1, org.get("_check_apply").getAsInt());
        assertEquals("Wu School", App.getCurrentUser().getDefaultOrganization().getShortName());
        // The creator is stored as a member of the new school with isAdmin 1.
        assertEquals(1, server.state.member(org.get("id").getAsInt(), App.getCurrentUser().getId()).get("isAdmin").getAsInt());
        // The guide leads on to the main screen, whose home tab shows the new school's category tabs.
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.findViewById(R.id.fl_tab_home).performClick();
        // Idling the main looper lets the home tab's posted work run before its category tabs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_information).getVisibility());
        assertEquals("资讯", ((TextView) main.findViewById(R.id.ll_information).findViewById(R.id.tv_tab_name)).getText().toString());
    }

    @Test
    public void aTeacherJoinsASchoolWithoutApprovalAndIsLoggedIn() throws Exception {
        User head = newTeacher("Head Lin");
        login(head.getPhoneNumber());
        // The school is created with false as the last argument, and the join below expects no
        // approval step for it.
        OrganizationBiz.createOrganization("Lin Middle School", "Lin", "Head Lin", false);
        User teacher = newTeacher("Teacher Ma");

        // firstLogin logs in as the new teacher, so the head's session is no longer the current
        // user afterwards.
        OrgApplyAct apply = firstLogin(teacher);
        JoinOrgAct join = joinFromSearch(apply, "Lin Middle");

        next(join, GuideAct.class);
        assertTrue("apply.org.ok closes the screens below", login.isFinishing() && apply.isFinishing());
        assertEquals(teacher.getPhoneNumber(), App.getCurrentUser().getPhoneNumber());
        // getInited() is 1 once the join is accepted; in the approval case below the server keeps
        // is_init at 0.
        assertEquals(1, App.getCurrentUser().getInited());
        assertEquals("Lin Middle School", App.getCurrentUser().getDefaultOrganization().getName());
    }

    @Test
    public void aTeacherWhoseSchoolMustApproveIsSentBackToLogin() throws Exception {
        User teacher = newTeacher("Teacher He");
        OrgApplyAct apply = firstLogin(teacher);
        // This school is not created in the test, so it comes from the server's own data; the
        // freshman row checked below ties it to school 100.
        JoinOrgAct join = joinFromSearch(apply, "示范市第一中学");

        // No activity is built from this intent here: it is read as JoinOrgAct's next started
        // activity, then delivered to the still-open LoginAct.
        Intent back = shadowOf(join).getNextStartedActivity();
        assertEquals(LoginAct.class.getName(), back.getComponent().getClassName());
        assertTrue(apply.isFinishing() && join.isFinishing());
        assertFalse("the login screen stays for the account", login.isFinishing());
        // newIntent hands the intent to the existing LoginAct, which is what fills its account and
        // password fields.
        loginController.newIntent(back);
        assertEquals(teacher.getPhoneNumber(), text(login, R.id.edt_account));
        assertEquals(PASSWORD, text(login, R.id.edt_password));
        int uid = server.state.find("user", "mobile", teacher.getPhoneNumber()).get("id").getAsInt();
        // A pending join shows as a freshman row linking the teacher's uid to school 100, while
        // the user's is_init stays 0.
        assertNotNull(server.state.rows("freshman").stream()
                .filter(f -> f.get("uid").getAsInt() == uid && f.get("company_id").getAsInt() == 100).findFirst().orElse(null));
        assertEquals(0, server.state.user(uid).get("is_init").getAsInt());
    }

    @Test
    public void theSchoolFormIsCheckedAndATakenNameRefused() throws Exception {
        User teacher = login(newTeacher("Teacher Qian").getPhoneNumber());
        Intent intent = new Intent(App.getAppContext(), CreateOrgAct.class).putExtra(OrgAppsAct.KEY_CURRENT_USER, teacher);
        CreateOrgAct create = Robolectric.buildActivity(CreateOrgAct.class, intent).setup().get();
        // The form is checked in order: with both names empty only the full-name message shows,
        // and the short-name message only once the full name is filled.
        expect(create, R.id.btn_create, R.string.msg_full_org_name_needed);
        type(create, R.id.edt_org_name, "示范市第一中学");
        expect(create, R.id.btn_create, R.string.msg_short_org_name_needed);
        type(create, R.id.edt_org_short_name, "一中");
        // With both names filled the request reaches the server; the refusal of a taken name
        // arrives only after the request completes, so the test polls the latest toast.
        click(create, R.id.btn_create);
        String taken = create.getString(R.string.msg_org_name_occupied);
        waitFor("the refusal", () -> taken.equals(ShadowToast.getTextOfLatestToast()));
        // A refused name leaves the form open for another try.
        assertFalse(create.isFinishing());
    }

    /** Logs in on LoginAct; a teacher without a school lands on OrgApplyAct. */
    private OrgApplyAct firstLogin(User teacher) throws Exception {
        // The controller is kept, not just the activity, so a test can later call newIntent on
        // this same LoginAct.
        loginController = Robolectric.buildActivity(LoginAct.class).setup();
        login = loginController.get();
        type(login, R.id.edt_account, teacher.getPhoneNumber());
        type(login, R.id.edt_password, PASSWORD);
        type(login, R.id.edt_area, "Demo");
        click(login, R.id.btn_login);
        return next(login, OrgApplyAct.class);
    }

    /** From OrgApplyAct: search the school, tap its row, choose "join" and confirm; waits for the answer. */
    private JoinOrgAct joinFromSearch(OrgApplyAct apply, String name) throws Exception {
        click(apply, R.id.tv_apply_enter_org);
        JoinOrgAct join = next(apply, JoinOrgAct.class);
        ListView list = (ListView) join.findViewById(R.id.lv_org_list);
        // The list has header views, so rows are counted and fetched on the adapter wrapped inside
        // HeaderViewListAdapter.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waiting for more than one row makes sure the first list has loaded, so the one-row check
        // below can only be met by the search result.
        waitFor("the first list", () -> rows.getCount() > 1);
        type(join, R.id.edt_search_org_key, name);
        click(join, R.id.tv_search_org);
        // The search counts as done when exactly one row is left and its name begins with the
        // typed text.
        waitFor("the search", () -> rows.getCount() == 1
                && ((Organization) rows.getItem(0)).getName().startsWith(name));
        // Tapping the built row opens a list dialog; clicking its first item opens a second
        // dialog, fetched as the latest dialog, whose positive button confirms.
        rows.getView(0, null, list).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // JoinOrgAct finishing is the sign that the server has answered, whichever way the flow
        // goes next.
        waitFor("the join", () -> join.isFinishing());
        return join;
    }
}
