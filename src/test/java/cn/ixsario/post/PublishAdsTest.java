/*
 * Fills in and publishes a job ad and a supply notice through their create screens, then reads
 * them back through the biz classes and the fake server's rows. Chooser screens are built from the
 * intents the create screens started, and their results are handed back to those requests. The
 * province and city pickers are the exception: they chain into each other. Publishing finishes the
 * screen at once, so each test waits for the server row to appear before checking fields.
 */
package cn.ixsario.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixsario.AppConfig;
import cn.ixsario.AppTestBase;
import cn.ixsario.R;
import cn.ixsario.api.biz.RecruitmentBiz;
import cn.ixsario.api.biz.SupplyDemandBiz;
import cn.ixsario.model.Recruitment;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.model.SupplyDemand.SupplyDemandCategory;
import cn.ixsario.model.SupplyDemand.SupplyDemandType;
import cn.ixsario.ui.home.ChooseCityAct;
import cn.ixsario.ui.home.ChoosePostTypeAct;
import cn.ixsario.ui.home.ChooseProvinceAct;
import cn.ixsario.ui.home.ChooseSupplyDemandTypeAct;
import cn.ixsario.ui.home.CreateRecruitmentAct;
import cn.ixsario.ui.home.CreateSupplyDemandAct;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** A job ad and a supply notice, started as the compose screen's "more" menu starts them, published in the background. */
public class PublishAdsTest extends AppTestBase {

    @Test
    public void jobAdWithPostPlaceAndPhotoIsListed() throws Exception {
        login(TEACHER);
        serveBackgroundJobs();
        CreateRecruitmentAct act = Robolectric.buildActivity(CreateRecruitmentAct.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateRecruitmentAct.class)).setup().get();

        // the post from the server's job types
        act.findViewById(R.id.ll_post_type).performClick();
        // The chooser is built from the exact intent the click started, so its result can be
        // routed back to that request.
        Intent ask = started(act, ChoosePostTypeAct.class);
        ChoosePostTypeAct types = Robolectric.buildActivity(ChoosePostTypeAct.class, ask).setup().get();
        // Job types are loaded from the server, so the test waits until the wanted type is on
        // screen before tapping it.
        await(() -> withText(types.getWindow().getDecorView(), "数学教师") != null);
        withText(types.getWindow().getDecorView(), "数学教师").performClick();
        answer(act, ask, types);
        assertEquals("数学教师", ((TextView) act.findViewById(R.id.tv_post_type)).getText().toString());

        // the work place: a province, then one of its cities
        act.findViewById(R.id.ll_work_place).performClick();
        ChooseProvinceAct provinces = next(act, ChooseProvinceAct.class);
        withText(provinces.getWindow().getDecorView(), "浙江").performClick();
        // The city list is started by the province screen, not by the create screen.
        ChooseCityAct cities = next(provinces, ChooseCityAct.class);
        withText(cities.getWindow().getDecorView(), "杭州").performClick();
        // Idling lets the chosen place reach the create screen. The label joins province and city
        // with two spaces.
        PostSteps.idleFor(0);
        assertEquals("浙江  杭州", ((TextView) act.findViewById(R.id.tv_work_place)).getText().toString());

        ((EditText) act.findViewById(R.id.edt_job_desc)).setText("Maths teacher for grade 7");
        ((EditText) act.findViewById(R.id.edt_email_address)).setText("jobs@school.example");
        answerMediaScans();
        // This camera button starts the camera directly, with no dialog before it.
        act.findViewById(R.id.tv_add_image_from_camare).performClick();
        PostSteps.takePhoto(act);

        act.findViewById(R.id.btn_publish).performClick();
        // The screen finishes as soon as publish is tapped while the upload continues in the
        // background, hence the wait for the row whose remark starts with the description.
        assertTrue(act.isFinishing());
        await(() -> server.state.rows("lookperson").stream().anyMatch(r -> r.get("remark").getAsString().startsWith("Maths")));
        // The first entry of the retrieved listing must be the ad just published.
        Recruitment ad = (Recruitment) RecruitmentBiz.retrieveRecruitments(0, 0).get(0);
        assertEquals("Maths teacher for grade 7", ad.getDescription());
        assertEquals("数学教师", ad.getJobCategoryName());
        // The stored position joins province and city with a single space, unlike the two-space
        // label on the form.
        assertEquals("浙江 杭州", ad.getPosition());
        assertEquals("jobs@school.example", ad.getEmail());
        JsonObject row = server.state.rows("lookperson").get(server.state.rows("lookperson").size() - 1);
        // The last lookperson row is the new ad. Its one attachment is the camera photo.
        assertEquals(1, row.getAsJsonArray("type_data").size());
    }

    @Test
    public void supplyNoticeIsListedAsASupply() throws Exception {
        login(TEACHER);
        serveBackgroundJobs();
        Intent supply = new Intent(RuntimeEnvironment.getApplication(), CreateSupplyDemandAct.class);
        // With this action value, the screen's header shows the supply title checked below.
        supply.putExtra(AppConfig.ActionCode.ACTION_KEY, 53);
        CreateSupplyDemandAct act = Robolectric.buildActivity(CreateSupplyDemandAct.class, supply).setup().get();
        assertEquals(act.getString(R.string.supply_info),
                ((TextView) act.findViewById(R.id.tv_header_center_text)).getText().toString());

        act.findViewById(R.id.ll_type).performClick();
        Intent ask = started(act, ChooseSupplyDemandTypeAct.class);
        ChooseSupplyDemandTypeAct types = Robolectric.buildActivity(ChooseSupplyDemandTypeAct.class, ask).setup().get();
        // The type text is taken from index 1 of the string array, the same text the chooser
        // lists. The stored notice later reports it as the SERVICE category.
        String service = act.getResources().getStringArray(R.array.supply_demand_type)[1];
        withText(types.getWindow().getDecorView(), service).performClick();
        answer(act, ask, types);
        assertEquals(service, ((TextView) act.findViewById(R.id.tv_type)).getText().toString());
        ((EditText) act.findViewById(R.id.edt_content)).setText("Free tutoring on Saturdays");

        act.findViewById(R.id.btn_publish).performClick();
        assertTrue(act.isFinishing());
        // The wait lasts until a supply_demand row whose content starts with the typed text
        // exists.
        await(() -> server.state.rows("supply_demand").stream().anyMatch(r -> r.get("content").getAsString().startsWith("Free")));
        // Supplies of the default category are retrieved, and the first one must be this notice
        // with type SUPPLY.
        SupplyDemand notice = (SupplyDemand) SupplyDemandBiz.retrieveSupplyDemands(0, SupplyDemandCategory.DEFAULT,
                SupplyDemandType.SUPPLY).get(0);
        assertEquals("Free tutoring on Saturdays", notice.getContent());
        assertEquals(SupplyDemandType.SUPPLY, notice.getType());
        assertEquals(SupplyDemandCategory.SERVICE, notice.getCategory());
    }
}
