package cn.ixsario.post;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.ui.home.OrgAppsAct;
import cn.ixsario.util.ui.WebAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The school's web apps and the public ones; a tap opens one in the web screen. */
public class OrgAppsTest extends AppTestBase {

    @Test
    public void schoolAndPublicAppsOpenInTheWebScreen() throws Exception {
        login(TEACHER);
        OrgAppsAct act = Robolectric.buildActivity(OrgAppsAct.class,
                new Intent(RuntimeEnvironment.getApplication(), OrgAppsAct.class)).setup().get();
        ViewGroup school = act.findViewById(R.id.ll_org_apps);
        ViewGroup pub = act.findViewById(R.id.ll_public_apps);
        await(() -> school.getChildCount() > 1);
        // each section: its title, then a row and a divider per app
        assertEquals(3, school.getChildCount());
        assertEquals("一中校历", ((TextView) school.getChildAt(1).findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("课程表", ((TextView) pub.getChildAt(1).findViewById(R.id.tv_app_name)).getText().toString());

        // the first tap tells the server which school the app runs for, then opens it
        school.getChildAt(1).performClick();
        await(() -> org.robolectric.Shadows.shadowOf(act).peekNextStartedActivity() != null);
        WebAct web = next(act, WebAct.class);
        assertEquals("一中校历", ((TextView) web.findViewById(R.id.tv_header_center_text)).getText().toString());
        assertEquals("http://127.0.0.1/apps/calendar.html", web.getIntent().getStringExtra("url"));
        assertEquals(100, server.state.user(1001).get("default_org").getAsInt());
    }
}
