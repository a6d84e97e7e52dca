/*
 * Shows the signed-in user's colleagues in one organization as a list grouped under sorted
 * category headers, with a search box, a side index bar for jumping to a header, and a popup for
 * switching organization. Loading goes from retrieveContacts into allEmps, then through
 * genMemberItemList into allMemberItemList, of which curMemberItemList is the shown copy or a
 * search-filtered subset. The index bar is rebuilt from curMemberItemList after each load and maps
 * touch heights to header positions. Changing organization or pressing refresh reruns the load for
 * curOrg.
 */
package cn.ixsario.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.data.ContactSqlHelper;
import cn.ixsario.model.Employee;
import cn.ixsario.model.MemberItem;
import cn.ixsario.model.OrgStructNode;
import cn.ixsario.model.Organization;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.home.MemberItemForChooseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyColleagueAct extends BaseReceiverAct implements View.OnClickListener {

	private EditText edtSearch;
	/**
	 * Full grouped list: each header item is followed by the employees of that category; rebuilt
	 * only after a successful load.
	 */
	private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();	//在allMemberItemList基础上经过过滤处理后得到该结果
	/**
	 * Set by the load task and trimmed of the current user before grouping; null until the first
	 * load finishes.
	 */
	private List<Employee> allEmps;
	private ListView lvMemberList;
	private MemberItemForChooseAdapter adapter;
	private WaitingView waitingView;
	private TextView tvHeaderCenter;
	
	private List<Organization> orgList = new ArrayList<Organization>();
	private Organization curOrg;
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;
	
	private LinearLayout llPyActionBar;
	private TextView tvPyName;
	
	/**
	 * Header names in display order, taken from the unfiltered list after each load; one index-bar
	 * label per entry.
	 */
	private List<String> curExistYpList = new ArrayList<String>();
	/**
	 * Height in pixels of one index-bar slot, used to turn a touch y into an index into
	 * curExistYpList.
	 */
	private float pyItemHeight;
	private float pyActionBarHeight;
	private LinearLayout.LayoutParams pyItemLp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_colleague_act);
		
		orgList.addAll(App.getCurrentUser().getOrganizations());
		// Colleague lists are never offered for the official organization, so it is dropped from
		// the choices here.
		orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));
		
		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		
		edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		lvMemberList = (ListView) findViewById(R.id.lv_member_list);
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A non-empty query shows only matching employees without headers, so the index
				// bar would have nothing to jump to and is hidden.
				if(s.toString().trim().length()>0){
					llPyActionBar.setVisibility(LinearLayout.GONE);
				}else{
					llPyActionBar.setVisibility(LinearLayout.VISIBLE);
				}
				searchMember(s.toString().trim());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows are in the same list as employees, so the position maps straight to
				// an item; only employee rows open a profile.
				MemberItem item = curMemberItemList.get(position);
				if(!item.isCategory()){ //不是分类（不是首字母）
					//做点击事件
					Intent i = new Intent(MyColleagueAct.this, UserInfoAct.class);
					i.putExtra("key_user_id", item.getEmployee().getId());
					i.putExtra("key_user_name", item.getEmployee().getName());
					ActivityUtil.startActivity(MyColleagueAct.this, i);
				}
			}
		});
		
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		Button btnRefresh = (Button) findViewById(R.id.btn_update);
		btnRefresh.setOnClickListener(this);
		
		initPyActionBar();
		
		curOrg = App.getCurrentUser().getDefaultOrganization();
		curOrg = getAppSession().getCurrentUser().getDefaultOrganization();
		// The official organization was removed from orgList, so a default pointing at it falls
		// back to the first remaining one; this needs orgList to be non-empty.
		if(curOrg.getId() == AppConfig.OFFICIAL_ORG_ID){
			curOrg = orgList.get(0);
		}
		
		tvHeaderCenter.setText(curOrg.getShortName());
		tvHeaderCenter.setOnClickListener(this);
		init();
	}
	
	private void init(){
		retrieveContacts(false);
	}

	@Override
	public void onClick(View v) {
		SoftInputUtil.hideSoftKeyboard(edtSearch);
		switch(v.getId()){
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_update:
			// While the waiting view shows a load is still running, so a second tap is ignored
			// instead of starting a parallel task.
			if(!waitingView.isShowing()){
				retrieveContacts(true);
			}
			break;
		case R.id.tv_header_center:
			getOrgList();
			break;
		}
	}
	
	/**
	 * 生成组合，当返回集合中出现首字母时，首字母下的为该字母的集合
	 */
	private List<MemberItem> genMemberItemList() {
		List<MemberItem> memberItems = new ArrayList<MemberItem>();
		Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();// 所有的拼音对应所有的人map
		// Employees with a null or empty category are skipped and never appear in the list or the
		// index bar.
		for (Employee emp : allEmps) {
			String key = emp.getCategoryString();
			if (key == null || key.length() == 0) {
				continue;
			}
			if (map.containsKey(key)) {
				map.get(key).add(new MemberItem(emp));
			} else {
				map.put(key, new ArrayList<MemberItem>());
				map.get(key).add(new MemberItem(emp));
			}
		}
		
		//整理出所有首字母排序列表
		Object[] objects = map.keySet().toArray();
		ArrayList<String> categorys = new ArrayList<String>();
		for(Object object : objects){
			categorys.add((String) object);
		}
		//排序
		Collections.sort(categorys);
		//生成列表
		for(String categoryName : categorys){
			MemberItem categoryItem = new MemberItem(categoryName);
			memberItems.add(categoryItem);
			memberItems.addAll(map.get(categoryName));
		}
		
		return memberItems;
	}
	
	private void removeMyselfFromAllEmpList() {
		Iterator<Employee> itor = allEmps.iterator();
		while(itor.hasNext()) {
			Employee emp = itor.next();
			// Every entry with the current user's id is removed, not just the first, so duplicates
			// cannot slip through.
			if(emp.getId() == getAppSession().getCurrentUser().getId()) {
				itor.remove();
			}
		}
	}
	
	/**
	 * 根据搜索条件更新列表
	 * @param key
	 */
	private void searchMember(String key){
		// The list is changed in place rather than replaced, because this same instance was passed
		// to the adapter when it was created.
		if(!key.trim().equals("")){
			List<MemberItem> members = new ArrayList<MemberItem>();
			for(MemberItem item : allMemberItemList){
				if(!item.isCategory()){
					if(item.getEmployee().isMatched(key)){
						members.add(item);
					}
				}
			}
			curMemberItemList.clear();
			curMemberItemList.addAll(members);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}else{
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void retrieveContacts(final boolean forUpdate){
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}
			
			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure {
				int userId = getAppSession().getCurrentUser().getId();
				int orgId = curOrg.getId();
				ContactSqlHelper helper = ContactSqlHelper.getInstance(MyColleagueAct.this);
				List<OrgStructNode> result = null;
				// A refresh always fetches from the server and rewrites the cache first; both
				// paths then read employees back from the cache, so the list reflects what was
				// stored.
				if(forUpdate){
					result = WeiboBiz.retrieveContacts(orgId);
					helper.updateContactsCache(result, userId, orgId);
				}
				allEmps = helper.getEmployeeList(userId, orgId);
				// On a normal load an empty cache means nothing was fetched yet for this user and
				// organization, so it falls back to one remote fetch; result stays null when the
				// cache alone was used, which the success callback ignores.
				if(allEmps.size() == 0 && !forUpdate){
					//读取远程服务器并更新本地缓存
					result = WeiboBiz.retrieveContacts(orgId);
					helper.updateContactsCache(result, userId, orgId);
					allEmps = helper.getEmployeeList(userId, orgId);
				}
				return result;
			}
			
			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				// allEmps was filled by doExecute; the list is rebuilt from it and the current
				// query is reapplied last so a filter typed before the refresh still holds.
				removeMyselfFromAllEmpList();
				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList());
				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);
				if(adapter == null){
					adapter = new MemberItemForChooseAdapter(curMemberItemList, MyColleagueAct.this);
					lvMemberList.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				// Runs before searchMember so the index is built from the full list with headers;
				// a filtered list contains none.
				updatePyActionModule();
				searchMember(edtSearch.getText().toString().trim());
			}
			
			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				// On error only the shown list is emptied; allMemberItemList keeps the last good
				// data until the next successful load.
				curMemberItemList.clear();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				curMemberItemList.clear();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				waitingView.hide();
				super.onPostExecute(result);
			}
		};
		updateContactsTask.execute();
	}
	
	//////////////////////////////////以下是PY ACTION BAR////////////////////////////
	private void initPyActionBar(){
		this.llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		this.tvPyName = (TextView) findViewById(R.id.tv_py_name);
		
		// Zero height with weight 1 gives every label an equal share of the bar, which is what
		// lets updateView divide the bar height evenly.
		pyItemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1.0f;
		
		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		// Approximates the bar's height as the window height less 98dp; if the real bar differs,
		// touches map to the wrong letter.
		pyActionBarHeight = windowHeight - DensityUtil.dip2px(this, 98f);
		llPyActionBar.setVisibility(LinearLayout.VISIBLE);
		
		llPyActionBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						updateView(event.getY());
						tvPyName.setVisibility(TextView.VISIBLE);
						llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
						break;
					case MotionEvent.ACTION_MOVE:
						updateView(event.getY());
						break;
					case MotionEvent.ACTION_UP:
						tvPyName.setVisibility(TextView.GONE);
						llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
						break;
					default :
						tvPyName.setVisibility(TextView.GONE);
						llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
						break;
				}
				// Consuming every event keeps the later MOVE and UP events coming to this
				// listener; any other action such as cancel hides the overlay like UP.
				return true;
			}
		});
	}
	
	private void updatePyActionModule(){
		// The existing-header list must be refreshed first, since both the bar labels and the slot
		// height are derived from it.
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();
	}
	
	/**
	 * 更新当前的存在的py
	 */
	private void updateCurExistPyList(){
		curExistYpList.clear();
		for(MemberItem item : curMemberItemList){
			if(item.isCategory()){
				curExistYpList.add(item.getCategoryName());
			}
		}
	}
	
	/**
	 * 更新BAR每个字母的高度
	 */
	private void updatepyItemHeight(){
		// Float division: an 800px bar with 16 headers gives 50px slots; with no headers the
		// result is Infinity, so every touch gives index 0, which fails the size check and leaves
		// name empty.
		pyItemHeight = pyActionBarHeight/curExistYpList.size();
	}
	
	/**
	 * 更新PY的ACTION BAR视图
	 */
	private void updatePyActionBarView(){
		llPyActionBar.removeAllViews();
		for(String py : curExistYpList){
			TextView tv = new TextView(this);
			tv.setText(py);
			tv.setTextSize(12f);
			tv.setTextColor(0xff88919d);
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);
			llPyActionBar.addView(tv, pyItemLp);
		}
	}
	
	private void updateView(float yPos){
		String name = "";
		// Takes the slot the touch falls in: with 50px slots, y=70 gives 1.4, so index 1; y=80
		// gives 1.6, so index 1. An index at or past the end leaves name empty,
		// so no jump happens.
		int index = (int) (yPos/pyItemHeight);
		App.Logger.e("PY_ACTION_BAR", "INDEX = "+index);
		if(index<curExistYpList.size()){
			// A touch more than one slot above the bar gives a negative index, which is clamped to
			// the first header.
			if(index<0){
				index=0;
			}
			name = curExistYpList.get(index);
		}
		if(!name.equals("")){
			tvPyName.setText(name);
		}
		
		//根据PY跳转
		int selection = -1;
		// Header names are unique map keys, so at most one position matches; setSelection scrolls
		// that header to the top.
		for(int i=0;i<curMemberItemList.size();i++){
			MemberItem item = curMemberItemList.get(i);
			if(item.isCategory()){
				if(item.getCategoryName().equals(name)){
					selection = i;
				}
			}
		}
		if(selection!=-1){
			lvMemberList.setSelection(selection);
		}
	}
	
	private void getOrgList(){
		showOrgListWindow(tvHeaderCenter);
	}
	
	private void showOrgListWindow(View view){
		final PopupWindow window = new PopupWindow(this);
		
		View windowView = View.inflate(this, R.layout.org_list_window, null);
		ListView lvOrgList = (ListView) windowView.findViewById(R.id.lv_org_list);
		lvOrgList.setAdapter(new OrgListAdapter());
		window.setContentView(windowView);
		lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				window.dismiss();
				Organization selectedOrg = orgList.get(position);
				// Picking the organization already shown does nothing; otherwise the list reloads
				// from cache, falling back to a remote fetch if empty.
				if(!selectedOrg.equals(curOrg)){
					curOrg = selectedOrg;
					tvHeaderCenter.setText(selectedOrg.getShortName());
					init();
				}
			}
		});
		
		int windwoHeight;
		// Up to six organizations fit unscrolled; beyond that the popup is capped at half the
		// screen plus 18dp and the list scrolls.
		if(orgList.size()<=6){
			windwoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		}else{
			windwoHeight = App.screenHeight/2+DensityUtil.dip2px(this, 18f);
		}
		window.setHeight(windwoHeight);
		
		// The popup spans 9/16 of the screen and is centred: on a 1080px screen the width is 607
		// and x is 540 − 303 = 237.
		int windowWidth = App.screenWidth*9/16;
		window.setWidth(windowWidth);
		
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_image));
		window.setFocusable(true);

		int arrowHeight = DensityUtil.dip2px(this, 10f);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int xPos = App.screenWidth/2 - windowWidth/2;
		// Places the popup 44dp below the header's top, raised by the 10dp arrow height so the
		// arrow overlaps the header.
		int yPos = location[1]+DensityUtil.dip2px(this, 44f) - arrowHeight;
		window.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(updateContactsTask!=null){
			// Stops a still-running load once the activity is gone.
			updateContactsTask.cancel(true);
		}
	}
	
	/**
	 * Lists the organizations of orgList in their stored order; its positions match the indexes
	 * the popup's click listener reads from orgList.
	 */
	private class OrgListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orgList.size();
		}

		@Override
		public Object getItem(int position) {
			return orgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvOrgName;
			if(convertView == null){
				convertView = View.inflate(MyColleagueAct.this, R.layout.org_item_in_window, null);
				tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
				// The tag holds the name TextView itself, so recycled rows skip the lookup.
				convertView.setTag(tvOrgName);
			}else{
				tvOrgName = (TextView) convertView.getTag();
			}
			
			Organization org = orgList.get(position);
			tvOrgName.setText(org.getShortName());
			
			return convertView;
		}
		
	}
	
}
