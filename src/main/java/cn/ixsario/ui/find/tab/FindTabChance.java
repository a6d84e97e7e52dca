/*
 * Shows a fixed menu of five opportunity categories, each an icon, a name string and the activity
 * it opens. initChanceItemList builds the entries, ChanceItemAdapter renders them through a view
 * holder, and the item click listener starts the chosen entry's activity. The demand and supply
 * entries open the same SupplyDemandAct and differ only in the "from" extra they send.
 */
package cn.ixsario.ui.find.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.ixsario.R;
import cn.ixsario.ui.find.ActivityAct;
import cn.ixsario.ui.find.PolicyAct;
import cn.ixsario.ui.find.RecruitmentAct;
import cn.ixsario.ui.find.SupplyDemandAct;

import java.util.ArrayList;
import java.util.List;

public class FindTabChance extends Fragment {
	
	private List<ChanceItem> chanceItemList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.find_tab_chance, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before the adapter is set, because getCount calls chanceItemList.size() and
		// would throw on a null list.
		initChanceItemList();
		ListView lvChance = (ListView) getView().findViewById(R.id.lv_chance);
		lvChance.setAdapter(new ChanceItemAdapter());
		lvChance.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ChanceItem item =chanceItemList.get(position);
				Intent i = new Intent(getActivity(), chanceItemList.get(position).clss);
				// Entries are told apart by their name string id: demand sends from=3, supply
				// sends from=2, and the other three send no extra.
				if(item.nameId == R.string.demand){
					i.putExtra("from", 3);
				}else if(item.nameId == R.string.supply){
					i.putExtra("from", 2);
				}
				ActivityUtil.startActivity(getActivity(), i);
				
			}
		});
	}
	
	/**
	 * Insertion order is the display order and also the position the click listener and adapter
	 * index by.
	 */
	private void initChanceItemList() {
		chanceItemList = new ArrayList<ChanceItem>();
		chanceItemList.add(new ChanceItem(R.drawable.icon_recruitment,
				R.string.recruitment,RecruitmentAct.class));
		chanceItemList.add(new ChanceItem(R.drawable.icon_demand,
				R.string.demand, SupplyDemandAct.class));
		chanceItemList.add(new ChanceItem(R.drawable.icon_supply,
				R.string.supply, SupplyDemandAct.class));
		chanceItemList.add(new ChanceItem(R.drawable.icon_policy,
				R.string.policy, PolicyAct.class));
		chanceItemList.add(new ChanceItem(R.drawable.icon_activity,
				R.string.activity, ActivityAct.class));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One menu entry: drawable id for the icon, string id for the label, and the activity class to
	 * launch.
	 */
	private class ChanceItem {
		private int iconId;
		private int nameId;
		private Class<? extends Activity> clss;
		
		public ChanceItem(int iconId, int nameId, Class<? extends Activity> clss) {
			this.iconId = iconId;
			this.nameId = nameId;
			this.clss = clss;
		}
	}
	
	private class ChanceItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return chanceItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return chanceItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Entries carry no id of their own, so the position serves as one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Only a fresh row inflates its layout and caches the two child views in a holder
			// stored as its tag; recycled rows reuse that holder, and both cases then rebind icon
			// and label from the entry at this position.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.chance_item,
						null);
				vh = new ViewHolder();
				vh.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			ChanceItem chanceItem = chanceItemList.get(position);
			vh.ivIcon.setImageResource(chanceItem.iconId);
			vh.tvName.setText(chanceItem.nameId);
			return convertView;
		}

		private class ViewHolder {
			private ImageView ivIcon;
			private TextView tvName;
		}
	}
}
