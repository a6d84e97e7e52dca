/*
 * Walks LoginAct's area field through the province list and then a city. Picking the city must set
 * the server root URL, the MQTT broker and the area text on the login screen, and finish both
 * picker screens. The server URL and broker are overwritten first, so the final checks only pass
 * if the city pick wrote them.
 */
package cn.ixsario.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.service.IMService;
import cn.ixsario.ui.LoginAct;
import cn.ixsario.ui.SelectCityAct;
import cn.ixsario.ui.SelectProvinceAct;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 2: the area field leads through the province list (from the province address) and a city to the server. */
public class RegionTest extends StartTestBase {

    @Test
    public void pickingACitySetsServerBrokerAndArea() throws Exception {
        AppConfig.setServerRootUrl("error");
        AppConfig.setMqtt("");
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        click(login, R.id.edt_area);
        SelectProvinceAct provinces = next(login, SelectProvinceAct.class);
        ListView lv = (ListView) provinces.findViewById(R.id.listViewSelectProvince);
        // Waits until the adapter holds more than its header and footer views, meaning at least
        // one province has loaded.
        await(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        // Position getHeaderViewsCount() is the first province row. Its view is built from the
        // adapter rather than taken from the on-screen list.
        TextView province = (TextView) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv)
                .findViewById(R.id.textViewProvinceName);
        assertEquals("示范省", province.getText().toString());

        province.performClick();
        SelectCityAct cities = next(provinces, SelectCityAct.class);
        ListView cityList = (ListView) cities.findViewById(R.id.listViewSelectCity);
        TextView city = (TextView) cityList.getAdapter().getView(0, null, cityList).findViewById(R.id.textViewProvinceName);
        assertEquals("示范市", city.getText().toString());
        city.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(server.state.base, AppConfig.getServerRootUrl());
        assertEquals("127.0.0.1:1883", AppConfig.getMqtt());
        assertEquals("tcp://127.0.0.1:1883", IMService.getBROKER_URL());
        // The area text joins the province and the city with a dash.
        assertEquals("示范省—示范市", ((TextView) login.findViewById(R.id.edt_area)).getText().toString());
        assertTrue(cities.isFinishing() && provinces.isFinishing());
    }
}
