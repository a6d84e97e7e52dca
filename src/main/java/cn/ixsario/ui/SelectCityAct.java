/*
 * Lists the cities of the province passed in the "AreaInfo" extra and closes at once if that extra
 * is missing. Tapping a city stores its server URL, MQTT address, "province—city" area name and
 * school id in AppConfig, and points the IM service at its MQTT broker. It then broadcasts the
 * name as select.area.ok and finishes.
 */
package cn.ixsario.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.model.AreaInfo;
import cn.ixsario.model.City;
import cn.ixsario.service.IMService;

public class SelectCityAct extends BaseReceiverAct{
	private ListView listViewSelectCity;
	private SelectCityAdapter selectProvinceAdapter;
	private AreaInfo areaInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_select_city);
		areaInfo = getIntent().getParcelableExtra("AreaInfo");
		if(areaInfo!=null){
			init();
		}else{
			finish();
		}
	}

	private void init() {
		listViewSelectCity = (ListView) findViewById(R.id.listViewSelectCity);
		selectProvinceAdapter = new SelectCityAdapter(areaInfo.getCity(), SelectCityAct.this) {
			@Override
			void onCitySelect(View view) {
				// The tapped view's tag is the City that SelectCityAdapter.getView stored on it.
				City tempC = (City) view.getTag();
				AppConfig.setServerRootUrl(tempC.getUrl());
				AppConfig.setMqtt(tempC.getMqtt());
				AppConfig.setAreaName(areaInfo.getpName()+"—"+tempC.getcName());
				IMService.setBROKER_URL(tempC.getMqtt());
				AppConfig.setSch_id(tempC.getSch_id());
				
				Intent i = new Intent("ixsario.action.select.area.ok");
				i.putExtra("areaName", areaInfo.getpName()+"—"+tempC.getcName());
				// Sent as an app-wide broadcast, so both SelectProvinceAct, which finishes, and
				// LoginAct, which fills its area field, receive it.
				App.getAppContext().sendBroadcast(i);
				
				SelectCityAct.this.finish();
			}
		};
		listViewSelectCity.setAdapter(selectProvinceAdapter);
		
		/**
		 * 返回按钮
		 */
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectCityAct.this.finish();
			}
		});
	}
}
