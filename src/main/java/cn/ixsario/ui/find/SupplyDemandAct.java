/*
 * Lists supply or demand entries in a SupplyDemandListView backed by a local list and a
 * SupplyDemandAdapter. Intent extras pick the type and an optional organisation. The filter button
 * offers categories and reloads the list with the one chosen. Results from child screens patch a
 * single entry in place: a new comment raises its comment count, or an edited entry replaces the
 * matching one.
 */
package cn.ixsario.ui.find;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.SupplyDemand;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.ArrayList;
import java.util.List;

public class SupplyDemandAct extends BaseReceiverAct implements View.OnClickListener {
	/**
	 * Extras key for a SupplyDemand returned under request code 26.
	 */
	public static String KEY_SUPPLY_DEMAND_INSTANCE = "supply_demand_instance";
	public static String KEY_ORG_ID = "org_id";
    private Button btnBack, btnFilter;
    private TextView tvTitle;
    private SupplyDemandListView lvSupplyDemand;
    private List<BaseModel> supplyDemandList;
    private SupplyDemandAdapter adapter;
    
    //Intent extra
    private int from = 0;
    
    /**
     * Zero means no organisation is passed to the list view.
     */
    private int orgId = 0;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.supply_demand_list);
        // Views must be found before listeners are set and before the title and list type are set
        // below.
        findViewById();
        setOnClickListener();
        // from 2 picks supply and 3 picks demand; any other value leaves the title and list type
        // untouched.
        from = getIntent().getIntExtra("from", 0);
        orgId = getIntent().getIntExtra(KEY_ORG_ID, 0);
        
        if(from == 2)
        {
        	tvTitle.setText(getResources().getString(R.string.supply));
        	lvSupplyDemand.setType(SupplyDemand.SupplyDemandType.SUPPLY);
        }
        else if (from == 3)
        {
        	tvTitle.setText(getResources().getString(R.string.demand));
        	lvSupplyDemand.setType(SupplyDemand.SupplyDemandType.DEMAND);
        }
        if (orgId != 0) {
        	lvSupplyDemand.setOrgId(orgId);
        }
        // The list starts empty; the adapter holds this same list, so the set calls in
        // onActivityResult change what it shows once notifyDataSetChanged runs.
        supplyDemandList = new ArrayList<BaseModel>();
        adapter = new SupplyDemandAdapter(supplyDemandList, this);
        lvSupplyDemand.setAdapter(adapter);
    }
    
    /**
     * A no-argument overload, separate from Activity.findViewById(int), which it calls.
     */
    public void findViewById()
    {
    	btnBack = (Button)findViewById(R.id.btn_supply_demand_list_back);
    	tvTitle = (TextView)findViewById(R.id.tv_supply_demand_list_title);
    	btnFilter = (Button)findViewById(R.id.btn_supply_demand_list_filter);
    	lvSupplyDemand = (SupplyDemandListView)findViewById(R.id.lv_supply_demand_list);
    }
    
    public void setOnClickListener()
    {
    	btnBack.setOnClickListener(this);
    	btnFilter.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_supply_demand_list_back:
			finishWithAnim();
			break;
		case R.id.btn_supply_demand_list_filter:
			showFilterDialog();
			break;
		default:
			;
		}
		
	}
	
	private void showFilterDialog()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		
		// Item positions 0 to 3 map in order to DEFAULT, PRODUCT, SERVICE and OTHER; any other
		// position keeps DEFAULT.
		b.setItems(R.array.supply_demand_filter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SupplyDemand.SupplyDemandCategory category = SupplyDemand.SupplyDemandCategory.DEFAULT;
				switch (which)
				{
				case 0:
					category = SupplyDemand.SupplyDemandCategory.DEFAULT;
					break;
				case 1:
					category = SupplyDemand.SupplyDemandCategory.PRODUCT;
					break;
				case 2:
					category = SupplyDemand.SupplyDemandCategory.SERVICE;
					break;
				case 3:
					category = SupplyDemand.SupplyDemandCategory.OTHER;
					break;
				default:
					;
				}
				lvSupplyDemand.setCategory(category);
				// Reloads from the first page so the new category applies to the whole list.
				lvSupplyDemand.refreshNew();
			}
		});
		
		b.create().show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// Only result code 37 is handled here; the row index comes back in the
		// SUPPLY_DEMAND_POSITION extra and defaults to 0.
		case 18:
			if (resultCode == 37) {
				// TODO 更新本地state
				int position = data.getIntExtra(SupplyDemandAdapter.SUPPLY_DEMAND_POSITION, 0);
				SupplyDemand changedSupplyDemand = (SupplyDemand) supplyDemandList.get(position);
				// TODO 暂时要服务器刷新才能刷新所有数据吧, 这里先加一条评论上去;
				changedSupplyDemand.setCommentCount(changedSupplyDemand.getCommentCount() + 1);
				// The comment count goes up by one locally, for example 4 to 5, and the row is
				// redrawn.
				supplyDemandList.set(position, changedSupplyDemand);
				adapter.notifyDataSetChanged();
			}
			break;
		case 26:
			// Runs whatever the resultCode; a null data, as after backing out, changes nothing.
			if (data == null) {
				break;
			}
			SupplyDemand sd = (SupplyDemand) data
					.getParcelableExtra(SupplyDemandAct.KEY_SUPPLY_DEMAND_INSTANCE);
			// Finds the row with indexOf, which compares by SupplyDemand.equals, and replaces it
			// with the returned instance.
			int index = supplyDemandList.indexOf(sd);
			supplyDemandList.set(index, sd);
			adapter.notifyDataSetChanged();
			break;
		}
	}
}
