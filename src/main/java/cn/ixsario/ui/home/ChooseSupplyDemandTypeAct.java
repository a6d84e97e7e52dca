/*
 * Shows the supply and demand types from a string array resource as a column of tappable rows. It
 * returns the tapped row's array index to the caller under the extra "index" with result code 36.
 * The rows are rebuilt once in init, and each row's tag carries its index so one listener serves
 * them all.
 */
package cn.ixsario.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.DensityUtil;
import cn.ixsario.R;
import cn.ixsario.ui.BaseReceiverAct;

/**
 * 选择“供需类型”
 */
public class ChooseSupplyDemandTypeAct extends BaseReceiverAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_supply_demand_type);
		init();
	}

	private void init() {
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		// Divider height is 1dp converted to pixels; one params object is shared by every divider.
		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(this, 1));
		LinearLayout llContainer = (LinearLayout) findViewById(R.id.ll_container);
		String[] types = getResources().getStringArray(R.array.supply_demand_type);
		// An empty array leaves the container invisible instead of showing an empty framed box.
		if (types.length == 0) {
			llContainer.setVisibility(View.INVISIBLE);
		} else {
			llContainer.setVisibility(View.VISIBLE);
			// Clearing first leaves the container holding exactly the rows built below.
			llContainer.removeAllViews();
			View.OnClickListener lis = new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent();
					// The tag is the boxed position set in the loop, so it maps straight back to
					// the entry in supply_demand_type.
					int index = (Integer) v.getTag();
					i.putExtra("index", index);
					setResult(36, i);
					finishWithAnim();
				}
			};
			for (int i = 0; i < types.length; i++) {
				TextView tvTypeViewItem = (TextView) View.inflate(this, R.layout.post_type_item, null);
				tvTypeViewItem.setText(types[i]);
				tvTypeViewItem.setOnClickListener(lis);
				tvTypeViewItem.setTag(i);
				// With four types, rows 0 to 3 get the top, common, common and bottom backgrounds.
				// A single type gets the only-one background.
				if (types.length == 1) {
					tvTypeViewItem.setBackgroundResource(R.drawable.form_only_one_item_bg_selector);
				} else {
					if (i == 0) {
						tvTypeViewItem.setBackgroundResource(R.drawable.form_top_item_bg_selector);
					} else if (i == types.length - 1) {
						tvTypeViewItem.setBackgroundResource(R.drawable.form_bottom_item_bg_selector);
					} else {
						tvTypeViewItem.setBackgroundResource(R.drawable.form_common_item_bg_selector);
					}
				}
				llContainer.addView(tvTypeViewItem);
				// Dividers go only between rows: four types give three dividers.
				if (i != types.length - 1) {
					llContainer.addView(View.inflate(this, R.layout.form_line,
							null), lineLp);
				}
			}
		}
	}

}
