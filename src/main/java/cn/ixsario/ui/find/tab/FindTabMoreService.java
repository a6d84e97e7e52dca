/*
 * Activity listing all servings, filtered by a search keyword and an area. Tapping the search
 * label or the clear icon, and an area choice arriving as a feedback intent, all end in
 * refreshList, which passes the keyword and the province and city ids to ServingListView and has
 * it reload. province and city stay null until one of those paths assigns them. A broadcast
 * receiver swaps in a serving that was subscribed to or unsubscribed elsewhere.
 */
package cn.ixsario.ui.find.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.model.Area;
import cn.ixsario.model.Serving;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.find.ServingAdapter;
import cn.ixsario.ui.find.ServingListView;
import cn.ixsario.ui.home.ChooseProvinceAct;
import cn.ixsario.util.OnSearchCanceledListener;

import java.util.ArrayList;
import java.util.List;

public class FindTabMoreService extends BaseReceiverAct implements
		View.OnClickListener, OnSearchCanceledListener {

	private EditText edtSearch;
	private ImageView ivClear;
	private TextView tvSearch;
	private TextView tvCity;

	private Area province;
	private Area city;

	private Button btnBack;
	private Button btnMoreService;

	private LinearLayout llSearch;
	private ServingListView lvServing;

	private WaitingView waitingView;
	private ServingAdapter servingAdapter;
	private List<BaseModel> servingModels;

	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_tab_service);
		init();
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action
						.equals("ixsario.action.subscribe.one.serving")
						|| action
								.equals("ixsario.action.unsubscribe.one.serving")) {
					Serving backServing = (Serving) intent
							.getParcelableExtra("serving");
					// Finds the returned serving through indexOf, hence Serving.equals, and
					// replaces it so its new subscription state shows; servings not in the list
					// are ignored.
					int index = servingModels.indexOf(backServing);
					if (index != -1) {
						servingModels.set(index, backServing);
						servingAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixsario.action.subscribe.one.serving");
		filter.addAction("ixsario.action.unsubscribe.one.serving");
		registerReceiver(receiver, filter);
	}

	private final void init() {
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		lvServing = (ServingListView) findViewById(R.id.mlv_serving);
		tvSearch = (TextView) findViewById(R.id.tv_search);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		ivClear = (ImageView) findViewById(R.id.iv_clear);
		tvCity = (TextView) findViewById(R.id.tv_find_city);
		tvCity.setOnClickListener(this);
		llSearch = (LinearLayout) findViewById(R.id.ll_search);
		btnMoreService = (Button) findViewById(R.id.btn_more_service);
		btnBack = (Button) findViewById(R.id.btn_back);
		// Shows the back button and search bar and hides the more-service button of the
		// find_tab_service layout.
		btnBack.setVisibility(View.VISIBLE);
		llSearch.setVisibility(View.VISIBLE);
		btnMoreService.setVisibility(View.GONE);

		lvServing.setGetAllServing(true);
		lvServing.setFromMain(false);
		servingModels = new ArrayList<BaseModel>();
		servingAdapter = new ServingAdapter(servingModels, this);
		servingAdapter.setFromMain(false);
		servingAdapter.setWaitingView(waitingView);
		lvServing.setAdapter(servingAdapter);
		tvSearch.setText(R.string.search);
		ivClear.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		lvServing.setOnSearchCanceledListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in onCreate.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_clear:
			edtSearch.setText("");
			// Clearing resets keyword, area label and both areas to blank Area objects, then
			// reloads.
			tvCity.setText(R.string.my_location);
			province = new Area();
			city = new Area();
			refreshList();
			break;
		case R.id.tv_search:
			SoftInputUtil.hideSoftKeyboard(edtSearch);
			// refreshList reads the province and city ids, so a first search with no chosen area
			// fills both with blank Area objects; an area already chosen is kept.
			if (province == null) {
				province = new Area();
				city = new Area();
			}
			refreshList();
			break;
		case R.id.tv_find_city:
			// No result is awaited here; onFeedback handles the choose.area.ok intent carrying a
			// province and city.
			ActivityUtil.startActivity(this, new Intent(this,
					ChooseProvinceAct.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onFeedback(Intent intent) {
		super.onFeedback(intent);
		if (intent.getAction().equals("ixsario.action.choose.area.ok")) {
			province = (Area) intent.getParcelableExtra("province");
			city = (Area) intent.getParcelableExtra("city");
			// Joins the two names with two spaces, so province "A" and city "B" give "A  B", then
			// reloads for that area.
			tvCity.setText(new StringBuilder(String.valueOf(province.getName())).append("  ")
					.append(city.getName()).toString());
			refreshList();
		}
	}

	private void refreshList() {
		// Relies on province and city having been assigned by the caller; the keyword is the
		// current box text, possibly empty.
		lvServing.setKey(edtSearch.getText().toString());
		lvServing.setStrProvince(province.getId());
		lvServing.setStrCity(city.getId());
		lvServing.refreshNew();
	}

	@Override
	public void onSearchCanceled() {

	}
}
