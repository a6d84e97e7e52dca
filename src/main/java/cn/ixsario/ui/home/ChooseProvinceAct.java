/*
 * Lists the provinces from AreaSqlHelper as a vertical column of tappable rows, and starts
 * ChooseCityAct with the tapped province before closing itself. init runs once from onCreate. It
 * loads the list, builds one row per province whose tag holds its Area, and puts a divider between
 * neighbouring rows.
 */
package cn.ixsario.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.ixsario.R;
import cn.ixsario.local.data.AreaSqlHelper;
import cn.ixsario.model.Area;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.List;

/**
 * 选择省份
 */
public class ChooseProvinceAct extends BaseReceiverAct {

	/**
	 * Parent of the province rows and dividers, filled in order by init.
	 */
	private LinearLayout llContainer;

	/**
	 * Provinces in display order; a row's index here picks its background and decides whether a
	 * divider follows it.
	 */
	private List<Area> areaList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_province);
		init();
	}

	private void init() {
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		llContainer = (LinearLayout) findViewById(R.id.ll_container);
		
		areaList = AreaSqlHelper.getInstance(this).getProvinces();

		// One listener serves every row and reads the tapped province back from the row's tag.
		View.OnClickListener lis = new View.OnClickListener() {
			public void onClick(View v) {
				Area province = (Area) v.getTag();
				
				Intent i = new Intent(ChooseProvinceAct.this, ChooseCityAct.class);
				i.putExtra("province", province);
				ActivityUtil.startActivity(ChooseProvinceAct.this, i);
				// Finishing here drops this screen from the back stack, so going back from the
				// city screen does not return to the province list.
				finish();
			}
		};
		// Each divider is 1dp converted to pixels and spans the full width; the same params object
		// is reused for all dividers.
		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(this, 1));
		for (int i = 0; i < areaList.size(); i++) {
			Area area = areaList.get(i);
			TextView tvName = (TextView) View.inflate(this,
					R.layout.area_item, null);
			tvName.setTag(area);
			
			// Backgrounds give the column rounded ends. With three provinces, index 0 gets the top
			// background, 1 the common one and 2 the bottom one. A single province gets the
			// only-one background.
			if (areaList.size() == 1) {
				tvName.setBackgroundResource(R.drawable.form_only_one_item_bg_selector);
			} else {
				if (i == 0) {
					tvName.setBackgroundResource(R.drawable.form_top_item_bg_selector);
				} else if (i == areaList.size() - 1) {
					tvName.setBackgroundResource(R.drawable.form_bottom_item_bg_selector);
				} else {
					tvName.setBackgroundResource(R.drawable.form_common_item_bg_selector);
				}
			}
			
			tvName.setText(area.getName());
			tvName.setOnClickListener(lis);
			llContainer.addView(tvName);
			// Dividers go only between rows, so three provinces produce two dividers.
			if (i != areaList.size() - 1) {
				llContainer.addView(
						View.inflate(this, R.layout.form_line, null), lineLp);
			}
		}

	}

}
