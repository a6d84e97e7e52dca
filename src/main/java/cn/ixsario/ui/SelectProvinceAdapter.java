/*
 * Adapter for the province list, built on ZYAdapter. Each row shows an AreaInfo's province name
 * and carries that AreaInfo as its tag. The shared click listener reads the tag and either opens
 * SelectCityAct with it or, when the province has no cities, shows a toast.
 */
package cn.ixsario.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.model.AreaInfo;
import cn.ixsario.ui.fragment.BaseFragment;

import java.util.List;

public class SelectProvinceAdapter extends ZYAdapter {
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;

	private View.OnClickListener gotoSelectCity = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AreaInfo tempAI = (AreaInfo) v.getTag();
			// A province with a null or empty city list never opens the city screen; instead a
			// long toast says the province has no city or school information.
			if(tempAI.getCity()!=null && tempAI.getCity().size()>0){
				Intent gotoSelectProvince = new Intent(context,SelectCityAct.class);
				// The key must match the "AreaInfo" key that SelectCityAct reads; without the
				// extra that activity finishes immediately.
				gotoSelectProvince.putExtra("AreaInfo", tempAI);
				ActivityUtil.startActivity(context, gotoSelectProvince);
			}else{
				Toast.makeText(context, "此省份下没有城市学校信息！", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	public SelectProvinceAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	public SelectProvinceAdapter(List<BaseModel> baseModels, BaseFragment fragment) {
		super(baseModels, fragment);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and casts the list entry to AreaInfo, so every entry
		// in baseModelList must be an AreaInfo.
		View view = View.inflate(context, R.layout.login_select_provice_item, null);
		TextView textViewProvinceName = (TextView) view.findViewById(R.id.textViewProvinceName);
		
		AreaInfo tempAI = (AreaInfo) baseModelList.get(position);
		textViewProvinceName.setText(tempAI.getpName());
		
		textViewProvinceName.setTag(tempAI);
		textViewProvinceName.setOnClickListener(gotoSelectCity);
		return view;
	}


}
