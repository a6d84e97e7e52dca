/*
 * Shows the province list as the first step of area selection. It closes itself when the
 * select.area.ok broadcast arrives, which SelectCityAct sends after a city is chosen.
 */
package cn.ixsario.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;

import java.util.ArrayList;
import java.util.List;

public class SelectProvinceAct extends BaseReceiverAct{
	private SelectProvinceListView listViewSelectProvince;
	private SelectProvinceAdapter selectProvinceAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_select_provice);

		init();
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		// Closing on the broadcast means that after a city is picked, both picker screens are gone
		// and the user returns to the login screen.
		if (intent.getAction().equals("ixsario.action.select.area.ok")) {
			finish();
		}
	}

	private void init() {
		listViewSelectProvince = (SelectProvinceListView) findViewById(R.id.listViewSelectProvince);
		// The adapter starts with an empty list; any entries must be AreaInfo objects, since
		// SelectProvinceAdapter casts each one.
		List<BaseModel> initData = new ArrayList<BaseModel>();
		selectProvinceAdapter = new SelectProvinceAdapter(initData, this);

		listViewSelectProvince.setAdapter(selectProvinceAdapter);
		
		/**
		 * 返回按钮
		 */
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectProvinceAct.this.finish();
			}
		});
	}
	
}
