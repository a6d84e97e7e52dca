/*
 * Two tests of the supply-and-demand screens. The first opens the board with from=3, for which the
 * title must read as the demand board. It then filters by category through the dialog: item 1
 * leaves no rows and item 2 brings the one service post back. Finally it opens that post's detail.
 * The second test opens the detail directly with an id and a SupplyDemandType value. An existing
 * supply post fills in the title, poster and category, while id 99, absent from the fixture, makes
 * the screen finish with the deleted-data toast.
 */
package cn.ixsario.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.ixsario.R;
import cn.ixsario.ui.find.SupplyDemandAct;
import cn.ixsario.ui.find.SupplyDemandDetailAct;
import cn.ixsario.model.SupplyDemand;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SupplyDemandTest extends FindTestSupport {

    /** The demand board (as the Discover page opens it), its category filter and a post's detail. */
    @Test
    public void demandListCategoryAndDetail() throws Exception {
        login(TEACHER);
        SupplyDemandAct act = Robolectric.buildActivity(SupplyDemandAct.class, new Intent().putExtra("from", 3)).setup().get();
        ListView lv = act.findViewById(R.id.lv_supply_demand_list);
        // The title is checked before any rows load, so it must already be set by setup from the
        // from extra.
        assertEquals(act.getString(R.string.demand), text(act.getWindow().getDecorView(), R.id.tv_supply_demand_list_title));
        await(() -> rows(lv) == 1);
        // The post's category is service, which is why filter item 2 later brings it back.
        assertEquals(act.getString(R.string.service), text(row(lv, 0), R.id.tv_supply_demand_list_item_category));

        act.findViewById(R.id.btn_supply_demand_list_filter).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // product
        await(() -> rows(lv) == 0);
        act.findViewById(R.id.btn_supply_demand_list_filter).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // service
        await(() -> rows(lv) == 1);

        row(lv, 0).performClick();
        SupplyDemandDetailAct detail = next(act, SupplyDemandDetailAct.class);
        View root = detail.getWindow().getDecorView();
        // The detail title follows the list's kind: opened from the demand board, it reads as a
        // demand detail.
        assertEquals(act.getString(R.string.demand_detail), text(root, R.id.tv_supply_demand_detail_title));
        assertEquals("需要周末校车接送服务，欢迎联系。", text(root, R.id.tv_supply_demand_detail_content));
    }

    /** A post's shared item opens the detail by id and type; an item deleted meanwhile closes it with a notice. */
    @Test
    public void detailFromPostByIdAndDeleted() throws Exception {
        login(TEACHER);
        SupplyDemandDetailAct d = Robolectric.buildActivity(SupplyDemandDetailAct.class, new Intent()
                .putExtra("id", 1).putExtra("from", SupplyDemand.SupplyDemandType.SUPPLY.getVal())).setup().get();
        View root = d.getWindow().getDecorView();
        // Content arrives after setup; waiting for non-empty text keeps the asserts off blank
        // views.
        await(() -> text(root, R.id.tv_supply_demand_detail_content).length() > 0);
        assertEquals(d.getString(R.string.supply_detail), text(root, R.id.tv_supply_demand_detail_title));
        assertEquals("示范市第一中学", text(root, R.id.tv_supply_demand_detail_creater_name));
        assertEquals(d.getString(R.string.product), text(root, R.id.tv_supply_demand_detail_category));

        SupplyDemandDetailAct gone = Robolectric.buildActivity(SupplyDemandDetailAct.class, new Intent()
                .putExtra("id", 99).putExtra("from", SupplyDemand.SupplyDemandType.DEMAND.getVal())).setup().get();
        // The screen closes itself when the item is missing; the toast is read only after it is
        // finishing.
        await(gone::isFinishing);
        assertEquals(gone.getString(R.string.data_has_been_deleted), ShadowToast.getTextOfLatestToast());
    }
}
