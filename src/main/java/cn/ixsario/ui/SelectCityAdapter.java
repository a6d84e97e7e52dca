/*
 * List adapter that shows one row per city name. Every tap on a row's label is passed to the
 * abstract onCitySelect, with the City stored as that label's tag, and subclasses decide what a
 * selection does.
 */
package cn.ixsario.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixsario.R;
import cn.ixsario.model.City;

import java.util.List;

public abstract class SelectCityAdapter extends BaseAdapter {
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;

	private List<City> mCitys;
	private Context mContext;

	public SelectCityAdapter(List<City> citys, Context context) {
		this.mCitys = citys;
		this.mContext = context;
	}

	private View.OnClickListener gotoSelectCity = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onCitySelect(v);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call without reusing convertView; every label shares the
		// single gotoSelectCity listener.
		View view = View.inflate(mContext, R.layout.login_select_provice_item, null);
		TextView textViewProvinceName = (TextView) view.findViewById(R.id.textViewProvinceName);
		City tempC = mCitys.get(position);
		textViewProvinceName.setText(tempC.getcName());
		textViewProvinceName.setTag(tempC);
		textViewProvinceName.setOnClickListener(gotoSelectCity);
		return view;
	}
	
	/**
	 * Package-private, so subclasses must live in cn.ixsario.ui; the view passed in is the name
	 * TextView whose tag holds the City.
	 */
	abstract void onCitySelect(View view);

	@Override
	public int getCount() {
		// A null city list is treated as empty.
		return mCitys != null ? mCitys.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mCitys != null ? mCitys.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
