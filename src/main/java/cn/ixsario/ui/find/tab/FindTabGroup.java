/*
 * Shows a searchable grid of the current user's groups with pull-down reload and pull-up paging.
 * Both gestures go to getGroupList, which fetches through GroupBiz on a BizDataAsyncTask and
 * replaces or extends groupList, the list GroupAdapter1 renders. Tapping the search label stores
 * the typed text in key, and curKey records the key of the last finished load, which the text
 * watcher reads. A broadcast receiver keeps groupList in step with groups created, exited or
 * applied to elsewhere.
 */
package cn.ixsario.ui.find.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.Group;
import cn.ixsario.ui.find.GroupAdapter1;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class FindTabGroup extends Fragment implements View.OnClickListener{

	/**
	 * Operation codes for getGroupList: reload from the first page, or append the next page.
	 */
	private static final int OPERATE_UPDATE = 9292;
	
	private static final int OPERATE_LOADMORE = 9393;
	
	private TextView tvSearch;
	private EditText edtSearch;
	private ImageView ivClear;
	private ImageView ivSearch;
	private GroupAdapter1 adapter;
	private WaitingView waitingView;
	private PullToRefreshGridView gridView;
	private BroadcastReceiver receiver;
	
	private List<BaseModel> groupList = new ArrayList<BaseModel>();
	/**
	 * key is the filter for the next load and curKey the filter of the last finished load; both
	 * start empty.
	 */
	private String key = "";
	private String curKey = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.find_tab_group, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		// If this runs again on the same fragment instance, the earlier receiver is unregistered
		// first so only one stays registered.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equals("ixsario.action.create.group.ok")){
					Group group = intent.getParcelableExtra("model");
					// A newly created group goes to the front of the grid.
					groupList.add(0, group);
					adapter.notifyDataSetChanged();
				}else if(action.equals("ixsario.action.exit.group")
						|| action.equals("ixsario.action.apply.group")){
					Group group = intent.getParcelableExtra("group");
					// Exit and apply events replace the matching group in place, found through
					// indexOf and so through Group.equals; a group not in the list is ignored.
					int index = groupList.indexOf(group);
					if(index != -1){
						groupList.set(index, group);
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixsario.action.create.group.ok");
		filter.addAction("ixsario.action.exit.group");
		filter.addAction("ixsario.action.apply.group");
		getActivity().registerReceiver(receiver, filter);
	}

	private void init() {
		waitingView = (WaitingView)getView().findViewById(WaitingView.WAITING_VIEW_ID);
		tvSearch = (TextView)getView().findViewById(R.id.tv_search);
		edtSearch = (EditText)getView().findViewById(R.id.edt_search);
		ivSearch = (ImageView)getView().findViewById(R.id.iv_search);
		ivClear = (ImageView)getView().findViewById(R.id.iv_clear);
		ivClear.setOnClickListener(this);
		tvSearch.setOnClickListener(this);
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// With the box empty the label reads cancel and stays visible only if the last
				// load used a non-empty key. Example: after searching "abc" and clearing the text,
				// cancel shows; tapping it sets key to "", and onPostExecute then shows the search
				// icon and sets curKey to "".
				if(s.length() == 0){
					tvSearch.setText(R.string.cancel);
					ivClear.setVisibility(View.INVISIBLE);
					if(curKey.equals("")){
						tvSearch.setVisibility(View.GONE);
						ivSearch.setVisibility(View.VISIBLE);
					}else{
						tvSearch.setVisibility(View.VISIBLE);
						ivSearch.setVisibility(View.GONE);
					}
				}else{
					tvSearch.setVisibility(View.VISIBLE);
					ivSearch.setVisibility(View.GONE);
					tvSearch.setText(R.string.search);
					ivClear.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		gridView = (PullToRefreshGridView)getView().findViewById(R.id.gv_groups);
		adapter = new GroupAdapter1(groupList, getActivity());
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				getGroupList(OPERATE_UPDATE);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// An empty list has no last group id to page from, so the pull is simply ended.
				if(groupList.size() == 0){
					gridView.onRefreshComplete();
				}else{
					getGroupList(OPERATE_LOADMORE);
				}
			}
			
		});
		adapter.setWaitingView(waitingView);
		gridView.setAdapter(adapter);
		// Sets the grid refreshing 200 ms after setup; the search label reuses this call after
		// updating key.
		gridView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				gridView.setRefreshingFromStart();
			}
		}, 200);
	}
	
	private void getGroupList(final int operate){
		new BizDataAsyncTask<List<BaseModel>>(){

			@Override
			protected List<BaseModel> doExecute() throws ZYException, BizFailure {
				if(operate == OPERATE_UPDATE){
					return GroupBiz.retrieveGroups(App.getCurrentUser().getId(), 
							true, 0, key);
				}else if(operate == OPERATE_LOADMORE){
					// Pages from the id of the last group shown, keeping the current key as
					// filter.
					return GroupBiz.retrieveGroups(App.getCurrentUser().getId(), 
							true, ((Group)groupList.get(groupList.size() - 1)).getId(), key);
				}
				return null;
			}

			@Override
			protected void onExecuteSucceeded(List<BaseModel> result) {
				// A reload drops the old entries before adding the result; load-more only appends.
				if(operate == OPERATE_UPDATE){
					groupList.clear();
				}
				groupList.addAll(result);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Ends the refresh indicator and copies key into curKey so the text watcher knows
				// which filter the grid now shows.
				gridView.onRefreshComplete();
				if(operate == OPERATE_UPDATE){
					if(!curKey.equals("") && key.equals("")){
						ivSearch.setVisibility(View.VISIBLE);
						tvSearch.setVisibility(View.GONE);
					}
				}
				curKey = key;
			}
		}.execute();
	}
	
	@Override
	public void onDestroy() {
		if(receiver != null){
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear:
			edtSearch.setText("");
			break;
		case R.id.tv_search:
			SoftInputUtil.hideSoftKeyboard(edtSearch);
			// key is read before the grid is refreshed so the next reload uses the new text; an
			// empty box gives an empty key.
			key = edtSearch.getText().toString();
			if(edtSearch.getText().length() != 0){
			}
			gridView.setRefreshingFromStart();
			break;
		default:
			break;
		}
	}
	
}
