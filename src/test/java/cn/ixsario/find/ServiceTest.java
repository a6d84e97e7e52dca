/*
 * Tests the service-account screens for user 1001. Before login, a second service with no
 * followers is cloned from the fixture's first row. As a result, the subscribed list shows one
 * service and the all-services list shows two. Unsubscribing from a list row and subscribing on a
 * service's card must each change the button label and the follower array in the server state,
 * which follows reads directly.
 */
package cn.ixsario.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.ixsario.R;
import cn.ixsario.ui.find.ServingAct;
import cn.ixsario.ui.find.ServingDetailAct;
import cn.ixsario.ui.find.tab.FindTabMoreService;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;


public class ServiceTest extends FindTestSupport {

    /**
     * True only if the service row's _followers array holds uid as a JSON number, so the check
     * sees what the server stored, not what the screen shows.
     */
    static boolean follows(int service, int uid) {
        return server.state.find("service", "id", service).getAsJsonArray("_followers").contains(new JsonPrimitive(uid));
    }

    /** My services (as the messages tab opens them), unsubscribe; all services, search, a service's card, subscribe. */
    @Test
    public void listSearchSubscribeAndUnsubscribe() throws Exception {
        // deepCopy leaves the fixture row untouched; the copy gets id 2, a new name and an empty
        // follower array, so only service 1 counts 1001 at the start.
        JsonObject other = server.state.table("service").get(0).getAsJsonObject().deepCopy();
        other.addProperty("id", 2);
        other.addProperty("name", "教研服务号");
        other.add("_followers", new com.google.gson.JsonArray());
        server.state.add("service", other);
        login(TEACHER);

        ServingAct mine = Robolectric.buildActivity(ServingAct.class).setup().get();
        ListView lv = mine.findViewById(R.id.mlv_serving);
        await(() -> rows(lv) == 1);
        View row = row(lv, 0);
        assertEquals("一中服务号", text(row, R.id.tv_serving_name));
        // The count label is the follower number, here 1, followed by a localized suffix.
        assertEquals("1" + mine.getString(R.string.person_sub), text(row, R.id.tv_sub_count));
        assertEquals(mine.getString(R.string.tuiding), text(row, R.id.btn_serving_item_state));
        row.findViewById(R.id.btn_serving_item_state).performClick();
        // row(lv, 0) is fetched again inside the condition, so the check reads the current row
        // view after the unsubscribe.
        await(() -> mine.getString(R.string.dingyue).equals(text(row(lv, 0), R.id.btn_serving_item_state)));
        assertFalse(follows(1, 1001));

        // All services, as the subscribed-services tab opens them; search by name.
        FindTabMoreService all = Robolectric.buildActivity(FindTabMoreService.class, new Intent()).setup().get();
        ListView alv = all.findViewById(R.id.mlv_serving);
        // Two rows before searching: the fixture service and the copy added above.
        await(() -> rows(alv) == 2);
        ((EditText) all.findViewById(R.id.edt_search)).setText("教研");
        all.findViewById(R.id.tv_search).performClick();
        await(() -> rows(alv) == 1);
        assertEquals("教研服务号", text(row(alv, 0), R.id.tv_serving_name));

        row(alv, 0).performClick();
        ServingDetailAct card = next(all, ServingDetailAct.class);
        Button state = card.findViewById(R.id.btn_serving_detail_state);
        assertEquals("示范市第一中学", text(card.getWindow().getDecorView(), R.id.tv_serving_detail_company_name));
        assertEquals(card.getString(R.string.dingyue), state.getText().toString());
        state.performClick();
        await(() -> card.getString(R.string.tuiding).equals(state.getText().toString()));
        // The list behind follows the card.
        assertEquals(all.getString(R.string.tuiding), text(row(alv, 0), R.id.btn_serving_item_state));
        assertTrue(follows(2, 1001));
    }
}
