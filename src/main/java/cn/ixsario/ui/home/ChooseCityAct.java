/*
 * Lists the cities of one province as tappable rows and reports the choice by broadcast. The
 * province arrives as the Parcelable extra "province", and its id selects cities from the local
 * area database. Each city gets an inflated row with a background that depends on its position,
 * and one-dip divider lines separate the rows. Tapping a row sends the city and the province under
 * the action ixsario.action.choose.area.ok, then closes the screen.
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
import cn.ixsario.local.data.AreaSqlHelper;
import cn.ixsario.model.Area;
import cn.ixsario.ui.BaseReceiverAct;

import java.util.List;

public class ChooseCityAct extends BaseReceiverAct {

	private LinearLayout llContainer;

	private List<Area> areaList;

	private Area province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_city);

		init();
	}

	private void init() {
		// 返回按钮
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		// 获取省份
		province = getIntent().getParcelableExtra("province");

		// 容器
		llContainer = (LinearLayout) findViewById(R.id.ll_container);
		// 获取市列表
		areaList = AreaSqlHelper.getInstance(this).getCities(province.getId());

		// 点击城市，城市返回功能
		View.OnClickListener lis = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the Area attached to the row in the loop below.
				Area city = (Area) v.getTag();

				Intent i = new Intent("ixsario.action.choose.area.ok");
				i.putExtra("city", city);
				i.putExtra("province", province);
				sendBroadcast(i);

				finishWithAnim();
			}
		};

		// These layout params are shared by every divider: full width and 1dp high, converted to
		// pixels for the screen density.
		LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(this, 1));

		// 遍历市列表
		for (int i = 0; i < areaList.size(); i++) {
			Area area = areaList.get(i);

			View areaItemView = View.inflate(this, R.layout.area_item, null);
			TextView tvName = (TextView) areaItemView
					.findViewById(R.id.tv_name);

			areaItemView.setTag(area);

			// The background follows the row's position. A single city gets the one-item
			// background. With three cities, index 0 gets the top background, 1 the common one and
			// 2 the bottom one.
			if (areaList.size() == 1) {
				areaItemView
						.setBackgroundResource(R.drawable.form_only_one_item_bg_selector);
			} else if (i == 0) {
				areaItemView
						.setBackgroundResource(R.drawable.form_top_item_bg_selector);
			} else if (i == areaList.size() - 1) {
				areaItemView
						.setBackgroundResource(R.drawable.form_bottom_item_bg_selector);
			} else {
				areaItemView
						.setBackgroundResource(R.drawable.form_common_item_bg_selector);
			}

			tvName.setText(area.getName());

			areaItemView.setOnClickListener(lis);

			llContainer.addView(areaItemView);

			// Dividers go only between rows, so n cities get n-1 lines and nothing follows the
			// last row.
			if (i != areaList.size() - 1) {
				View line = View.inflate(this, R.layout.form_line, null);
				llContainer.addView(line, lineLp);
			}
		}
	}
}
