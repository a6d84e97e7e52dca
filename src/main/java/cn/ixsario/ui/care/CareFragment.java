/*
 * Shows two tabs, one built from CareStudentFragment and one from CareGroupFragment, kept in step
 * between a TabHost and a ViewPager by TabsAdapter. Taps on the header and buttons become
 * broadcasts, and the current tab index picks which action is sent. The current user's
 * organizations with type 0, minus the official one, fill a popup list. Picking a different
 * organization updates the header and broadcasts the change with that organization attached. Tab
 * fragments are cached by position and reused.
 */
package cn.ixsario.ui.care;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.utils.SoftInputUtil;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.Organization;
import cn.ixsario.ui.fragment.BaseTabFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//关怀碎片
@SuppressLint("UseSparseArrays")
public class CareFragment extends BaseTabFragment implements View.OnClickListener{
	private TabsAdapter mTabsAdapter;
	private TabHost mTabHost;
	private ViewPager mViewPager;
	/**
	 * Keyed by page position. getItem fills it and hands back the same instance afterwards, and
	 * destroyItem never evicts entries.
	 */
	private Map<Integer,Fragment> fragmentCache = new HashMap<Integer,Fragment>();
	private TextView tvHeaderCenter;
	private Button btnPublish,btnUpdate;
	/**
	 * Filled once in onActivityCreated. Popup row positions index straight into it.
	 */
	private List<Organization> orgList = new ArrayList<Organization>();
	/**
	 * Stays null when orgList is empty. In that case the header keeps its layout text.
	 */
	private Organization curOrg;
	
	@Override
	protected int getContentViewID() {
		return R.layout.care_fragment;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		mTabHost.setup();
	
		mViewPager = (ViewPager)findViewById(R.id.pager);
		mTabsAdapter = new TabsAdapter(getActivity(), mTabHost, mViewPager);
		
		// Tab order matters: the switches below treat index 0 as this tab and index 1 as the group
		// tab.
		mTabsAdapter.addTab(mTabHost.newTabSpec(getString(R.string.tag_student)),
				 CareStudentFragment.class, null);
		
		mTabsAdapter.addTab(mTabHost.newTabSpec(getString(R.string.tag_group)),
				 CareGroupFragment.class, null);
		
		
		 // Reselects the tab whose tag was stored under "tab".
		 if (savedInstanceState != null)
			 mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		 
		 //tvHeaderCenter
		 tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		 tvHeaderCenter.setOnClickListener(this);
		 //btn_update
		 btnUpdate = (Button) findViewById(R.id.btn_update);
		 btnUpdate.setOnClickListener(this);
		 
		 List<Organization> orgList0 = App.getCurrentUser().getOrganizations();
		 for(Organization org : orgList0){
			 // Only organizations of type 0 are offered.
			 if(org.getOrgType() == 0){
				 orgList.add(org);
			 }
		 }
		 // Removal goes through Organization.equals against a temporary object built from the
		 // official id, so it drops whichever entry compares equal to it.
		 orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));//将官方组织清除
		 if(orgList != null && orgList.size() > 0){
			 // The first remaining organization becomes current by default.
			 curOrg = orgList.get(0);
		 }
		 if(curOrg != null){
			 tvHeaderCenter.setText(curOrg.getShortName());
		 }
		 
		 //btn_publish
		 btnPublish = (Button) findViewById(R.id.btn_publish);
		 btnPublish.setOnClickListener(this);
	}
	
	private void getOrgList(){
		showOrgListWindow(tvHeaderCenter);
	}	
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btn_update:
				SendUpdate();
				break;
			case R.id.tv_header_center:
				getOrgList();
				break;
			case R.id.btn_publish:
				SendPublish();
				break;
		}
	}
	
	//根据当前页跳到对应的发布界面
	private void SendPublish(){
		// Index 0 sends the first-tab action and 1 the group action; any other index sends
		// nothing.
		switch(mTabHost.getCurrentTab())//tab界面
		{
			case 0:
				SendPublishBroadcast();
				break;
			case 1:
				SendPublishGroupBroadcast();
				break;
		}
	}
	
	//跳到发布个人关怀界面
	private void SendPublishBroadcast(){
		Intent  i = new Intent();
		i.setAction("ixsario.action.create_care");
		getAct().sendBroadcast(i);
	}
	
	//跳到发布群组关怀界面
	private void SendPublishGroupBroadcast(){
		Intent  i = new Intent();
		i.setAction("ixsario.action.create__group_care");
		getAct().sendBroadcast(i);
	}	

	//根据当前页跳到对应的更新界面
	private void SendUpdate(){
		switch(mTabHost.getCurrentTab())//tab界面
		{
			case 0:
				SendUpdateBroadcast();
				break;
			case 1:
				SendUpdateGroupBroadcast();
				break;
		}
	}
	
	//跳到更新个人关怀界面
	private void SendUpdateBroadcast(){
		Intent  i = new Intent();
		i.setAction("ixsario.action.update_care_employee");
		getAct().sendBroadcast(i);
	}
	
	//跳到更新群组关怀界面
	private void SendUpdateGroupBroadcast(){
		Intent  i = new Intent();
		i.setAction("ixsario.action.update_care_group_employee");//跳到修改关怀
		getAct().sendBroadcast(i);
	}		
	
	//换关怀当前组织
	private void ChangeCare(){
		switch(mTabHost.getCurrentTab())//tab界面
		{
			case 0:
				ChangeCareOrgBroadcast();
				break;
			case 1:
				ChangeCareGroupOrgBroadcast();
				break;
		}	
	}	
	
	//换关怀当前组织个人
	private void ChangeCareOrgBroadcast(){
		Intent i = new Intent();
		// The organization travels under "curorg", so receivers read the new selection from the
		// intent itself.
		i.putExtra("curorg", curOrg);
		i.setAction("ixsario.action.change_care_org");
		getAct().sendBroadcast(i);
	}
	
	private void ChangeCareGroupOrgBroadcast(){
		Intent i = new Intent();
		i.putExtra("curorg", curOrg);
		i.setAction("ixsario.action.change_care_group_org");
		getAct().sendBroadcast(i);
	}
	
	//清空关怀选择
	private void ClearSelected(){
		// Used after a successful create, so only the visible tab's selection is cleared.
		switch(mTabHost.getCurrentTab())//tab界面
		{
			case 0:
				ClearCareSelectedBroadcast();
				break;
			case 1:
				ClearCareGroupSelectedBroadcast();
				break;
		}		
	}	
	
	private void ClearCareSelectedBroadcast(){
		Intent i = new Intent();
		i.setAction("ixsario.action.cleare_care_selected");
		getAct().sendBroadcast(i);
	}
	
	private void ClearCareGroupSelectedBroadcast(){
		Intent i = new Intent();
		i.setAction("ixsario.action.cleare_group_care_selected");
		getAct().sendBroadcast(i);
	}	
	
	//弹出组织列表选择窗体
	private void showOrgListWindow(View view){
		// A new popup and adapter are built on every header tap, so the list always reflects the
		// current orgList and curOrg.
		final PopupWindow window = new PopupWindow(getActivity());
		View windowView = View.inflate(getActivity(), R.layout.org_list_window, null);
		final ListView lvOrgList =(ListView) windowView.findViewById(R.id.lv_org_list);
		lvOrgList.setAdapter(new OrgListAdapter());
		
		window.setContentView(windowView);
		
		//设置事件监听
		lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			//点击窗口关闭，获取当前选则组织
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				window.dismiss();
				
				// Adapter rows mirror orgList one to one, so position indexes it directly.
				Organization selectedOrg = orgList.get(position);
				// Reselecting the current organization only closes the popup, with no broadcast.
				if(!selectedOrg.equals(curOrg)){
					curOrg = selectedOrg;
					tvHeaderCenter.setText(selectedOrg.getShortName());
					
					//广播切换消息
					ChangeCare();
				}
			}});
		
		//窗口高度
		int windwoHeight = 0;
		// Up to six rows wrap their content; longer lists get a fixed height of half the screen
		// plus 18dp, e.g. 960px plus 18dp on a 1920px-tall screen.
		if(orgList.size() <= 6){
			windwoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		}else{
			windwoHeight = App.screenHeight /2 + DensityUtil.dip2px(getActivity(), 18);
		}
		window.setHeight(windwoHeight);
		//窗口宽度
		int windowWidth = App.screenWidth * 9 /16;
		window.setWidth(windowWidth);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_image));
		// Focusable so the list receives touches and key events while shown.
		window.setFocusable(true);
		//arrowHeight
		int arrowHeight = DensityUtil.dip2px(getActivity(), 10);
		//手动计算窗口弹出位置
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Centers the popup horizontally: with a 1080px screen and a 607px window, x = 540 - 303 =
		// 237.
		int x = App.screenWidth / 2 - windowWidth /2;
		// Places the top 44dp below the anchor's top, pulled up by the 10dp arrow so the arrow
		// overlaps the header edge.
		int y = location[1] + DensityUtil.dip2px(getActivity(), 44) - arrowHeight;
		window.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
	}
	
	@Override
	public void autoRefresh() {
	}
	
	@Override
	public void onFeedback(Intent intent) {
		String action = intent.getAction();
		if(action.equals("ixsario.action.sending.common.care"))
		{
		}else if(action.equals("ixsario.action.create.common.care.ok")){
			// On a successful create the saved draft is emptied and the current tab's selection
			// cleared; the other two actions are ignored.
			AppLocalCache.saveCareDraft("");
			ClearSelected();
		}else if(action.equals("ixsario.action.create.common.care.ng")){
		}
	}	
	
	/**组织列表adapter
	 */
	private class OrgListAdapter extends BaseAdapter{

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
			// The TextView is kept as the row's tag so recycled rows skip findViewById.
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.org_item_in_window, null);
				tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
				convertView.setTag(tvOrgName);
			}else{
				tvOrgName = (TextView)convertView.getTag();
			}
			
			Organization org = orgList.get(position);
			// Reference comparison works because curOrg is always taken from orgList itself.
			if(curOrg == org){
				tvOrgName.setSelected(true);
			}else{
				tvOrgName.setSelected(false);
			}
			tvOrgName.setText(org.getShortName());
			
			return convertView;
		}
		
	}
	
	
	/**
	 * Two-way link between TabHost and ViewPager: tab clicks move the pager and page swipes move
	 * the tab.
	 */
	public class TabsAdapter extends FragmentPagerAdapter 
			implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener{
			
			private final Context mContext;
			private final TabHost mTabHost;
			private final ViewPager mViewPager;
			private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
			
			final class TabInfo {
				protected final String tag;
				private final Class<?> clss;
				private final Bundle args;
				TabInfo(String _tag, Class<?> _class, Bundle _args) {
						tag = _tag;
						clss = _class;
						args = _args;
			 }
		}
		
		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			// The adapter registers itself as listener on both views, so constructing it is the
			// only wiring needed.
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss,
				Bundle args) {
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args);
			mTabs.add(info);
			// Tab bodies are empty placeholders because the ViewPager shows the real content.
			tabSpec.setContent(new DummyTabFactory(mContext));
			
			View tabIndicator = View.inflate(mContext,
					R.layout.find_tab_indicator,
					null);
			
			TextView tv = ((TextView) tabIndicator.findViewById(R.id.tab_label));
			// The tab label is the spec's tag, which is the localized string passed in.
			tv.setText(tag);
			tabSpec.setIndicator(tabIndicator);
			mTabHost.addTab(tabSpec);
			// Tells the pager its page count grew, so each tab added after setAdapter shows up.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			// 从缓存中取值
			Fragment result = fragmentCache.get(position);
			if (result == null) {
				result = Fragment.instantiate(mContext,
						info.clss.getName(), info.args);
				fragmentCache.put(position, result);
			}
			return result;
		}

		/**
		 * Left empty, so pages are never removed when scrolled away; together with the cache,
		 * every tab fragment stays alive.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
		}
		
		@Override
		public void onTabChanged(String tabId) {
			// The tab index is the page index, since tabs and pages are added together in the same
			// order.
			int position = mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(position);
				
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Returning to the first page hides the soft keyboard.
			if (position == 0)
				SoftInputUtil.hideSoftKeyboard(mTabHost);

			TabWidget widget = mTabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			// Blocking descendant focus while switching stops the tab widget from taking focus
			// away from the page; the old setting is restored right after.
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				// A zero-size view, so the TabHost content area takes no space.
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}
	}

}
