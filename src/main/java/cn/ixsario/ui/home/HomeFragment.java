/*
 * Shows the home tab's list of posts for the user's default organization and category, with
 * category tabs placed on four fixed tab frames. onActivityCreated runs init, which sets up the
 * header, buttons and statistics and loads cateList. It then runs initTabCategoryView, which
 * builds the tabs and sets currentSelectTabId, and finally loadData, which reads weiboList from
 * the matching local store and installs the matching adapter. The fields weiboList,
 * currentSelectTabId and the four adapters are shared state: onFeedback and onActivityResult
 * change weiboList in place and then notify the adapter for the current tab. Tapping the header
 * opens an organization popup. Picking a new organization there updates the session, rebuilds the
 * tabs and list, refreshes message counts and reloads the contacts cache.
 */
package cn.ixsario.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.OrganizationBiz;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.api.biz.task.EasyLocalTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.local.data.ContactSqlHelper;
import cn.ixsario.local.data.WeiboActivitySqlHelper;
import cn.ixsario.local.data.WeiboHomeworkSqlHelper;
import cn.ixsario.local.data.WeiboInformationSqlHelper;
import cn.ixsario.local.data.WeiboNoticeSqlHelper;
import cn.ixsario.model.OrgStructNode;
import cn.ixsario.model.Organization;
import cn.ixsario.model.User;
import cn.ixsario.model.Weibo;
import cn.ixsario.model.WeiboCategory;
import cn.ixsario.poll.MessageCountPollThread;
import cn.ixsario.ui.fragment.BaseTabFragment;
import cn.ixsario.ui.init.CreateOrgAct;
import cn.ixsario.ui.init.JoinOrgAct;

import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick serves the header, create, message and live views. Each tab frame gets its own
 * anonymous listener in initTabCategoryView.
 */
public class HomeFragment extends BaseTabFragment implements View.OnClickListener {
	/**
	 * Extra key under which the current user is passed to JoinOrgAct and CreateOrgAct from the
	 * organization popup.
	 */
	public static String KEY_CURRENT_USER = "key_current_user";
	private TextView tvHeaderCenter;
	private HomeListView lvHome;
	private Button   btnMessage;
	/**
	 * Rows for the selected tab. It is reassigned whenever the tab or organization changes, and
	 * edited in place (add, set, remove) by the feedback and result handlers before they notify
	 * the current adapter.
	 */
	private List<BaseModel> weiboList;
	/**
	 * Only the adapter matching currentSelectTabId is installed on lvHome. The others may be null
	 * or left over from an earlier tab.
	 */
	private HomeInformationAdapter adapterInfo;
	private HomeNoticeAdapter adapterNotice;
	private HomeHomeworkAdapter adapterHomework;
	private HomeActivityAdapter adapterAct;
	private TextView tvLive;
	/**
	 * Camera address for the live view. It starts as the default organization's address, is
	 * replaced on an organization switch, and is filled on demand in onClick when empty.
	 */
	private String strCameraUrl;

	private List<Organization> orgList;
	private List<WeiboCategory> cateList;
	/**
	 * Popup height cap in pixels: half the screen height plus 100dp. It is computed once, when the
	 * class is initialized, from App.screenHeight at that moment.
	 */
	private static final int windowMaxHeight = App.screenHeight/2+DensityUtil.dip2px(App.getAppContext(), 100);
	
	private TextView tvNewMessageCount;
	private TextView tvNewInformationCount;   // 通告
	private TextView tvNewNoticeCount;  	  // 通知
	private TextView tvNewHomeWorkCount;      // 作业
	private TextView tvNewActivityCount; 	  // 活动
	
	private TextView tvUserWeiboStatistic;
	/**
	 * Holds the most recent contacts refresh task; a new one is created on every organization
	 * switch.
	 */
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: init loads cateList, which initTabCategoryView filters, and
        // initTabCategoryView sets currentSelectTabId, which loadData reads.
        super.onActivityCreated(savedInstanceState);
        init();
        initTabCategoryView();
        loadData();
	}
	
	private void init(){
		// Header text, camera address and statistics all come from the user's default organization
		// at the time the fragment is created.
		final User user = getAppSession().getCurrentUser();
		cateList = user.getCategorys();
		final Organization organization = user.getDefaultOrganization();
		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		tvUserWeiboStatistic = (TextView)findViewById(R.id.tv_user_weibo_statistic);
		tvHeaderCenter.setText(organization.getShortName());
		this.strCameraUrl = organization.getCameraUrl();
		if(user.getDefaultCateId() != 0) {
			user.setDefaultCateId(user.getDefaultCateId());
		} else {
			user.setDefaultCateId(0);
		}

		lvHome = (HomeListView) findViewById(R.id.lv_home);
		Button btnCreate = (Button) findViewById(R.id.btn_create);
		btnCreate.setOnClickListener(this);

		btnMessage = (Button)findViewById(R.id.btn_message);
		btnMessage.setOnClickListener(this);
		tvNewMessageCount = (TextView)findViewById(R.id.tv_message_new_count);

		// Must run after tvUserWeiboStatistic is found above, because it writes into that view.
		setUserWeiboStatistic(organization);      //显示用户已发信息统计
		// Only users whose type is "T" see the create button; all other types have it hidden with
		// GONE.
		if("T".equals(user.getUserType())) {
			btnCreate.setVisibility(View.VISIBLE);
		} else {
			btnCreate.setVisibility(View.GONE);
		}
		tvLive = (TextView) findViewById(R.id.tv_live);
		tvLive.setOnClickListener(this);
	}

	private void loadData() {
		// The database read runs in doInBackground and the adapter swap in onPostExecute, so views
		// are touched only from the UI-thread callback.
		new EasyLocalTask<Void,Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				int orgId = App.getCurrentUser().getDefaultOrgId();
				int cateId = App.getCurrentUser().getDefaultCateId();
				// If no tab was selected (the organization has no matching categories, or the
				// default category matched no tab), nothing is read and weiboList keeps its
				// previous value, which is null on the first load.
				if(currentSelectTabId != 0) {
					if(currentSelectTabId == R.id.ll_information) {
						weiboList = WeiboInformationSqlHelper.getInstance(mainAct).getWeiBoList(orgId, cateId);
					}
					if(currentSelectTabId == R.id.ll_notice) {
						weiboList = WeiboNoticeSqlHelper.getInstance(mainAct).getWeiBoList(orgId, cateId);
					}
					if(currentSelectTabId == R.id.ll_homework) {
						weiboList =WeiboHomeworkSqlHelper.getInstance(mainAct).getWeiBoList(orgId, cateId);
					}
					if(currentSelectTabId == R.id.ll_activity){
						weiboList =WeiboActivitySqlHelper.getInstance(mainAct).getWeiBoList(orgId, cateId);
					}
					// Persists the category id so that onPostExecute can pass it to lvHome through
					// AppLocalCache.
					AppLocalCache.saveCurrentCategoryId(cateId);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The header gets its click listener only after the first load finishes, so the
				// organization popup cannot open before a list exists.
				tvHeaderCenter.setOnClickListener(HomeFragment.this);
				
				// The tab id chooses both the adapter class and the type string ("information",
				// "notice", "homework", "activity") given to lvHome.
				if(currentSelectTabId != 0) {
					// 判断tab
					if(currentSelectTabId == R.id.ll_information) {
						adapterInfo = new HomeInformationAdapter(weiboList, HomeFragment.this);
						lvHome.setWeiboType("information");
						lvHome.setCategoryId(AppLocalCache.getCurrentCategoryId());
						lvHome.setAdapter(adapterInfo);
					}
					if(currentSelectTabId == R.id.ll_notice){
						adapterNotice = new HomeNoticeAdapter(weiboList, HomeFragment.this);
						lvHome.setWeiboType("notice");
						lvHome.setCategoryId(AppLocalCache.getCurrentCategoryId());
						lvHome.setAdapter(adapterNotice);
					}
					if(currentSelectTabId == R.id.ll_homework) {
						adapterHomework = new HomeHomeworkAdapter(weiboList, HomeFragment.this);
						lvHome.setWeiboType("homework");
						lvHome.setCategoryId(AppLocalCache.getCurrentCategoryId());
						lvHome.setAdapter(adapterHomework);
					}
					if(currentSelectTabId == R.id.ll_activity){
						adapterAct = new HomeActivityAdapter(weiboList, HomeFragment.this);
						lvHome.setWeiboType("activity");
						lvHome.setCategoryId(AppLocalCache.getCurrentCategoryId());
						lvHome.setAdapter(adapterAct);
					}
				}
			}
		}.execute();
	}
	
	private Spanned formatTextColor(int count) {
		// Wraps the number in red HTML font markup; for example, 5 becomes a red "5" that can be
		// appended to a TextView.
		return Html.fromHtml("<font color='#FF0000'>"+count+"</font>");
	}
	
	@Override
	public void onFeedback(Intent intent) {
		// Dispatches on the intent action. The list branches all end by notifying the adapter of
		// the current tab, and the last branch only updates the message badge.
		String action = intent.getAction();
		// A post being sent is inserted at position 0 before the server confirms it, and the list
		// scrolls to the top. This branch, unlike the others, checks the adapters for null.
		if(action.equals("ixsario.action.sending.common.weibo")){
			Weibo result= intent.getParcelableExtra("model");
			weiboList.add(0,result);
			if(currentSelectTabId == R.id.ll_information && adapterInfo != null) {
				adapterInfo.notifyDataSetChanged();
			}
			if(currentSelectTabId == R.id.ll_notice && adapterNotice != null) {
				adapterNotice.notifyDataSetChanged();
			}
			if(currentSelectTabId == R.id.ll_homework && adapterHomework != null) {
				adapterHomework.notifyDataSetChanged();
			}
			if(currentSelectTabId == R.id.ll_activity && adapterAct != null ) {
				adapterAct.notifyDataSetChanged();
			}
			lvHome.setSelection(0);
			
		} else if(action.equals("ixsario.action.create.common.weibo.ok")) {
			// On success the pending entry is replaced, found with indexOf. Nothing is replaced if
			// it is absent, but the statistics are still refreshed and the post draft is cleared.
			Weibo result = intent.getParcelableExtra("model");
			int index = weiboList.indexOf(result);
			if (index >= 0) {
				weiboList.set(index, result);
			}
			// 发送成功，更新已发数据统计
			User user = App.getCurrentUser();
			user.updateUserWeiboStatistic();
			setUserWeiboStatistic(user.getDefaultOrganization());
			//清空草稿
			AppLocalCache.saveWeiboDraft("");

			if(currentSelectTabId == R.id.ll_information) {
				adapterInfo.notifyDataSetChanged();
			}
			if(currentSelectTabId == R.id.ll_notice) {
				adapterNotice.notifyDataSetChanged();
			}
			if(currentSelectTabId == R.id.ll_homework) {
				adapterHomework.notifyDataSetChanged();
			}
			if(currentSelectTabId == R.id.ll_activity) {
				adapterAct.notifyDataSetChanged();
			}
			
		} else if(action.equals("ixsario.action.create.common.weibo.ng")) {
			
			// On failure the pending entry added by the sending branch is removed again.
			Weibo result = intent.getParcelableExtra("model");
			weiboList.remove(result);
			if(currentSelectTabId == R.id.ll_information) {
				adapterInfo.notifyDataSetChanged();
			}
			if(currentSelectTabId == R.id.ll_notice) {
				adapterNotice.notifyDataSetChanged();
			}
			if(currentSelectTabId == R.id.ll_homework) {
				adapterHomework.notifyDataSetChanged();
			}
			if(currentSelectTabId == R.id.ll_activity) {
				adapterAct.notifyDataSetChanged();
			}
			
		} else if (action.equals("ixsario.action.updated.one.weibo")) {
			Weibo updatedWeibo = intent.getParcelableExtra("model");
			// A post flagged as deleted is removed. Otherwise it replaces its old entry, if
			// present, and the comment draft is cleared.
			if (updatedWeibo.isDel()) {
				weiboList.remove(updatedWeibo);
				if(currentSelectTabId == R.id.ll_information) {
					adapterInfo.notifyDataSetChanged();
				}
				if(currentSelectTabId == R.id.ll_notice) {
					adapterNotice.notifyDataSetChanged();
				}
				if(currentSelectTabId == R.id.ll_homework) {
					adapterHomework.notifyDataSetChanged();
				}
				if(currentSelectTabId == R.id.ll_activity) {
					adapterAct.notifyDataSetChanged();
				}
			} else {
				int index = weiboList.indexOf(updatedWeibo);
				if (-1 != index) {
					weiboList.set(index, updatedWeibo);
				}
				AppLocalCache.saveWeiboCommentDraft("");  //清空草稿

				if(currentSelectTabId == R.id.ll_information) {
					adapterInfo.notifyDataSetChanged();
				}
				if(currentSelectTabId == R.id.ll_notice) {
					adapterNotice.notifyDataSetChanged();
				}
				if(currentSelectTabId == R.id.ll_homework) {
					adapterHomework.notifyDataSetChanged();
				}
				if(currentSelectTabId == R.id.ll_activity) {
					adapterAct.notifyDataSetChanged();
				}
			}

		} else if(action.equals("ixsario.action.pl.group.update.new.count")) {
			// A count of 0 hides the message badge with GONE; any other value is shown as plain
			// digits.
			int count = intent.getIntExtra("messagecount", 0);
			if(count == 0){
				tvNewMessageCount.setVisibility(View.GONE);
			} else {
				tvNewMessageCount.setVisibility(View.VISIBLE);
				tvNewMessageCount.setText(String.valueOf(count));
			}
		}
	}
	
	private void setUserWeiboStatistic(final Organization organization) {
		// The text is reset first because everything after this is appended; without the reset,
		// repeated calls would pile up. The result reads "today N  week N  month N" with each N in
		// red.
		tvUserWeiboStatistic.setText("");
		tvUserWeiboStatistic.append(getString(R.string.todaycounttitle));
		tvUserWeiboStatistic.append(formatTextColor(organization.getDayCount()));
		tvUserWeiboStatistic.append("  "+getString(R.string.weekcounttitle));
		tvUserWeiboStatistic.append(formatTextColor(organization.getWeekCount()));
		tvUserWeiboStatistic.append("  "+getString(R.string.monthcounttitle));
		tvUserWeiboStatistic.append(formatTextColor(organization.getMonthCount()));
	}
	
	@Override
	protected int getContentViewID() {
		return R.layout.home_fragment;
	}
	
	/**
	 * Set header text.
	 * 
	 * @param orgName
	 *            The organization name shown in the header center.
	 * @param cateName
	 *            Not used.
	 */
	public void setHeaderCenter(String orgName, String cateName) {
		tvHeaderCenter.setText(orgName);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.tv_header_center:
				// Any running list refresh is cancelled before the popup opens, because picking an
				// organization there replaces the list adapter.
				lvHome.cancelRefreshTask();
				getOrgList();
				break;
			case R.id.btn_create:
				ActivityUtil.startActivity(
						mainAct, new Intent(mainAct, CreateWeiboAct.class));
				break;
			case R.id.btn_message:
				Intent intent = new Intent();
				// The message button does not open anything here; it broadcasts an action for
				// another receiver to handle.
				intent.setAction("ixsario.action.show.message.window");
				getActivity().sendBroadcast(intent);
				break;
			case R.id.tv_live:
				if(this.strCameraUrl == null || this.strCameraUrl.equals("")) {
					// 没有摄像头地址时, 取第一个学校类型组织的摄像头地址
					orgList = App.getCurrentUser().getOrganizations();
					// Organizations with type 0 are collected in order, and the first one's camera
					// address is used. A non-empty result stays in strCameraUrl, so later taps
					// skip this search.
					List<Organization> orgs = new ArrayList<Organization>();
					for(Organization org: orgList) {
						if(org.getOrgType() == 0) {
							orgs.add(org);
						}
					}
					if(orgs.size()>0 && orgs != null){
						this.strCameraUrl = orgs.get(0).getCameraUrl();
					}
				}

				// The live screen starts only with a non-empty address. Otherwise the user is told
				// there is no camera device through App.Logger.t.
				if(null != this.strCameraUrl && this.strCameraUrl.length() != 0){
					Intent toLive = new Intent(mainAct, VideoLive.class);
					toLive.putExtra("strCameraUrl" , this.strCameraUrl);
					startActivity(toLive);
				} else {
					App.Logger.t(getActivity(), "没有摄像头设备");
				}
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10: {
			if (resultCode == 30) {
				Weibo changedWeibo = data.getParcelableExtra("weibo");
				// The returned post must already be in weiboList, because the index from indexOf
				// is passed straight to set.
				weiboList.set(weiboList.indexOf(changedWeibo), changedWeibo);

				if(currentSelectTabId == R.id.ll_information) {
					adapterInfo.notifyDataSetChanged();
					WeiboInformationSqlHelper.getInstance(mainAct).updateOneWeibo(changedWeibo);
				}
				if(currentSelectTabId == R.id.ll_notice) {
					adapterNotice.notifyDataSetChanged();
					WeiboNoticeSqlHelper.getInstance(mainAct).updateOneWeibo(changedWeibo);
				}
				if(currentSelectTabId == R.id.ll_homework) {
					adapterHomework.notifyDataSetChanged();
					WeiboHomeworkSqlHelper.getInstance(mainAct).updateOneWeibo(changedWeibo);
				}
				if(currentSelectTabId == R.id.ll_activity) {
					adapterAct.notifyDataSetChanged();
					WeiboActivitySqlHelper.getInstance(mainAct).updateOneWeibo(changedWeibo);
				}

			}
			break;
		}
		case 11: {
			if (resultCode == 31) {
				// Same as request 10, and the comment draft is also cleared afterwards.
				Weibo changedWeibo = data.getParcelableExtra("weibo");
				weiboList.set(weiboList.indexOf(changedWeibo), changedWeibo);

				if(currentSelectTabId == R.id.ll_information) {
					adapterInfo.notifyDataSetChanged();
					WeiboInformationSqlHelper.getInstance(mainAct).updateOneWeibo(changedWeibo);
				}
				if(currentSelectTabId == R.id.ll_notice) {
					adapterNotice.notifyDataSetChanged();
					WeiboNoticeSqlHelper.getInstance(mainAct).updateOneWeibo(changedWeibo);
				}
				if(currentSelectTabId == R.id.ll_homework) {
					adapterHomework.notifyDataSetChanged();
					WeiboHomeworkSqlHelper.getInstance(mainAct).updateOneWeibo(changedWeibo);
				}
				if(currentSelectTabId == R.id.ll_activity) {
					adapterAct.notifyDataSetChanged();
					WeiboActivitySqlHelper.getInstance(mainAct).updateOneWeibo(changedWeibo);
				}

				//清空草稿
				AppLocalCache.saveWeiboCommentDraft("");
			}
			break;
		}
		case 30: {
			// With no result data nothing changes. A deleted post is removed from the list and
			// from the tab's store by its weibo id; any other post overwrites its entry in both.
			if (data != null) {
				Weibo weibo = data.getParcelableExtra("weibo");
				if(currentSelectTabId ==  R.id.ll_information){
					if(weibo.isDel()){
						weiboList.remove(weibo);
						WeiboInformationSqlHelper.getInstance(mainAct).deleteOneWeibo(weibo.getWeiboId());
					} else {
						weiboList.set(weiboList.indexOf(weibo),weibo);
						WeiboInformationSqlHelper.getInstance(mainAct).updateOneWeibo(weibo);
					}
					adapterInfo.notifyDataSetChanged();
				}
				if(currentSelectTabId ==  R.id.ll_notice){
					if(weibo.isDel()){
						weiboList.remove(weibo);
						WeiboNoticeSqlHelper.getInstance(mainAct).deleteOneWeibo(weibo.getWeiboId());
					} else {
						weiboList.set(weiboList.indexOf(weibo),weibo);
						WeiboNoticeSqlHelper.getInstance(mainAct).updateOneWeibo(weibo);
					}
					adapterNotice.notifyDataSetChanged();
				}
				if(currentSelectTabId ==  R.id.ll_homework){
					if(weibo.isDel()){
						weiboList.remove(weibo);
						WeiboHomeworkSqlHelper.getInstance(mainAct).deleteOneWeibo(weibo.getWeiboId());
					} else {
						weiboList.set(weiboList.indexOf(weibo),weibo);
						WeiboHomeworkSqlHelper.getInstance(mainAct).updateOneWeibo(weibo);
					}
					adapterHomework.notifyDataSetChanged();
				}
				if(currentSelectTabId ==  R.id.ll_activity){
					if(weibo.isDel()){
						weiboList.remove(weibo);
						WeiboActivitySqlHelper.getInstance(mainAct).deleteOneWeibo(weibo.getWeiboId());
					} else {
						weiboList.set(weiboList.indexOf(weibo),weibo);
						WeiboActivitySqlHelper.getInstance(mainAct).updateOneWeibo(weibo);
					}
					adapterAct.notifyDataSetChanged();
				}
			}
			break;
		}
		default:
			break;
		}
	}
	
	private void getOrgList() {
		// The popup opens at once with the organizations already cached, and the server refresh
		// then runs in the background.
		showOrgListWindow(tvHeaderCenter);
		updateOrgsSliently();
	}
		
	private void showOrgListWindow(final View view) {
		// The field is reset to the user's cached organizations so the popup and its item handler
		// start from the session's current list.
		orgList = App.getCurrentUser().getOrganizations();
		// 新建窗口
		final PopupWindow popupOrgsWindow = new PopupWindow(mainAct);
		// 初始化内容视图
		LinearLayout windowView = (LinearLayout) View.inflate(
				mainAct, R.layout.org_list_window, null);
		ListView lvOrgList = (ListView) windowView.findViewById(R.id.lv_org_list);
		// The popup's adapter and item clicks use this copy, so refreshing orgList in the
		// background cannot move rows while the window is open.
		final List<Organization> orgs = new ArrayList<Organization>();
		orgs.addAll(orgList);
		lvOrgList.setAdapter(new OrgListAdapter(orgs));
		Button btnJoinOrg = (Button)windowView.findViewById(R.id.btn_apply_join_org);
		btnJoinOrg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before leaving for the join screen, and the current user
				// goes along under KEY_CURRENT_USER.
				popupOrgsWindow.dismiss();		
				Intent intent = new Intent(mainAct,JoinOrgAct.class);
				intent.putExtra(KEY_CURRENT_USER, getAppSession().getCurrentUser());
				ActivityUtil.startActivity(mainAct, intent);
			}
			
		});
		Button btnCreateOrg = (Button)windowView.findViewById(R.id.btn_apply_create_org);
		btnCreateOrg.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Same as the join button, but opens the screen for creating an organization.
				popupOrgsWindow.dismiss();
				Intent intent = new Intent(mainAct,CreateOrgAct.class);
				intent.putExtra(KEY_CURRENT_USER, getAppSession().getCurrentUser());
				ActivityUtil.startActivity(mainAct, intent);
			}
		});
		popupOrgsWindow.setContentView(windowView);
		lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The window closes on any pick. Picking the organization that is already the
				// default stops here without reloading anything.
				popupOrgsWindow.dismiss();
				Organization selectedOrg = orgs.get(position);
				if (App.getCurrentUser().getDefaultOrgId() == selectedOrg
						.getId()) {
					return;
				}
				// When orgList is empty the session, tabs and camera address are left alone, but
				// the header, statistics, counts and list are still refreshed below.
				if (orgList.size() != 0) {
					int selectedOrgId = selectedOrg.getId();
					getAppSession().updateCacheUser(orgList, selectedOrgId);
					AppLocalCache.saveCurrentOrgId(selectedOrgId);
					AppLocalCache.saveServerOrgIdModified(false);
					// 切换班级时,切换附属班级表中的ID号
					cateList = App.getCurrentUser().getCategorys();
					// Categories are filtered by the school id of the new default organization,
					// using the same filter as initTabCategoryView and switchCateList.
					int selectOrgId = App.getCurrentUser().getDefaultOrganization().getSchoolId();
					List<WeiboCategory> showCateList = new ArrayList<WeiboCategory>();
					if(cateList != null) {
						for(WeiboCategory cate : cateList) {
							if(cate.getOrgID() == selectOrgId) {
								showCateList.add(cate);
							}
						}
					}

					if (showCateList.size() > 0) {
						// 切换班级时,主动切换到第一个班级 切换班级时,切换附属班级表中的ID号
						getAppSession().updateCateUser(showCateList,
								showCateList.get(0).getId()); // 班级的第一个id
					}
					// Rebuilds the tab frames and picks currentSelectTabId for the new
					// organization, which the list reload below depends on.
					initTabCategoryView();
					strCameraUrl = selectedOrg.getCameraUrl();
				}
				tvHeaderCenter.setText(selectedOrg.getShortName());
				// 切换班级时,刷新班级统计
				setUserWeiboStatistic(selectedOrg);
				// 更新消息提醒用户的信息
				MessageCountPollThread.getInstance().getNewMessageCount()
						.updateWeiboCount();
				mainAct.sendBroadcast(new Intent(
						"ixsario.action.new.message.count.changed"));

				// Reloads the list for the tab chosen above, much like loadData but on the UI
				// thread; lvHome is given only the category id here, not a type string.
				int orgId = App.getCurrentUser().getDefaultOrgId();
				AppLocalCache.saveCurrentCategoryId(((App) App.getAppContext()).getAppSession()
						.getCurrentUser().getDefaultCateId());
				if (currentSelectTabId != 0) {
					// 判断tab
					if (currentSelectTabId == R.id.ll_information) {
						weiboList = WeiboInformationSqlHelper.getInstance(
								mainAct).getWeiBoList(orgId,
								AppLocalCache.getCurrentCategoryId());
						adapterInfo = new HomeInformationAdapter(weiboList,
								HomeFragment.this);
						lvHome.setCategoryId(AppLocalCache
								.getCurrentCategoryId());
						lvHome.setAdapter(adapterInfo);
					}
					if (currentSelectTabId == R.id.ll_notice) {
						weiboList = WeiboNoticeSqlHelper
								.getInstance(mainAct).getWeiBoList(
										orgId,
										AppLocalCache
												.getCurrentCategoryId());
						adapterNotice = new HomeNoticeAdapter(
								weiboList, HomeFragment.this);
						lvHome.setCategoryId(AppLocalCache
								.getCurrentCategoryId());
						lvHome.setAdapter(adapterNotice);
					}
					if (currentSelectTabId == R.id.ll_homework) {
						weiboList = WeiboHomeworkSqlHelper
								.getInstance(mainAct).getWeiBoList(
										orgId,
										AppLocalCache
												.getCurrentCategoryId());
						adapterHomework = new HomeHomeworkAdapter(
								weiboList, HomeFragment.this);
						lvHome.setCategoryId(AppLocalCache
								.getCurrentCategoryId());
						lvHome.setAdapter(adapterHomework);
					}
					if (currentSelectTabId == R.id.ll_activity) {
						weiboList = WeiboActivitySqlHelper
								.getInstance(mainAct).getWeiBoList(
										orgId,
										AppLocalCache
												.getCurrentCategoryId());
						adapterAct = new HomeActivityAdapter(weiboList,
								HomeFragment.this);
						lvHome.setCategoryId(AppLocalCache
								.getCurrentCategoryId());
						lvHome.setAdapter(adapterAct);
					}
				}
				// Polls message counts at once and then refreshes the contacts cache for the
				// chosen organization.
				MessageCountPollThread.getInstance().executeImmediately();
				retrieveFollowedUsers(selectedOrg.getId());
			}
		});
		
		// 设置窗口显示参数		
		int windowWidth = App.screenWidth*9/16;
		// The height estimate is (n-2)*28+45+22+56 dp, where n is the number of organizations. For
		// example, 5 organizations give 3*28+123 = 207dp, converted to pixels.
		int windwoHeight = DensityUtil.dip2px(mainAct, (orgList.size()-2)*28+45+22+56);
		App.Logger.e("window", "height="+windwoHeight+" maxHeight="+windowMaxHeight);
		// If the estimate fits under windowMaxHeight the window wraps its content; otherwise its
		// height is capped at windowMaxHeight.
		windwoHeight = windwoHeight<=windowMaxHeight?ViewGroup.LayoutParams.WRAP_CONTENT:windowMaxHeight;
		popupOrgsWindow.setHeight(windwoHeight);
		popupOrgsWindow.setWidth(windowWidth);
		// A transparent background is set so only the inflated layout is visible around the list.
		popupOrgsWindow.setBackgroundDrawable(mainAct.getResources().getDrawable(R.drawable.transparent_image));
		popupOrgsWindow.setFocusable(true);
		int arrowHeight = DensityUtil.dip2px(mainAct, 10); 
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The window is centered horizontally. Its top sits 44dp below the header view's top on
		// screen, pulled up by the 10dp arrow height.
		int xPos = App.screenWidth/2-windowWidth/2;
		int yPos = location[1]+DensityUtil.dip2px(mainAct, 44)-arrowHeight;
		
		popupOrgsWindow.showAtLocation(view,Gravity.NO_GRAVITY,xPos,yPos);
	}
	
	/**
	 * 更新组织列表
	 */
	private void updateOrgsSliently() {
		new BizDataAsyncTask<List<Organization>>() {
			
			@Override
			protected List<Organization> doExecute() throws ZYException,
					BizFailure {
				// The double cast changes the list's static type to List<Organization> without
				// checking its elements.
				return (List<Organization>) (List<?>) OrganizationBiz.retrieveOrganizations();
			}

			@Override
			protected void onExecuteSucceeded(List<Organization> result) {
				// An existing list is cleared and refilled in place rather than replaced, and is
				// then pushed into the session user's cache.
				if (orgList == null) {
					orgList = result;
				} else {
					// 将result的内容复制到已有的orgList集合中
					orgList.clear();
					orgList.addAll(result);
				}
				getAppSession().updateCacheUser(orgList);
			}

			// Failures, exceptions, timeouts and lack of network are all ignored, so the cached
			// organization list stays as it was.
			@Override
			protected void onExecuteFailure(BizFailure failure) {
			}

			@Override
			protected void onExecuteException(ZYException exception) {
			}

			@Override
			protected void onOperationTimeout() {
			}

			@Override
			protected void onNetworkNotAvailable() {
			}
		}.execute();
	}
	
	@Override
	public void autoRefresh() {
		// Asks the home list to fetch newer posts.
		lvHome.refreshNew();
	}
	
	/**
	 * Rows for the organization popup. The row id is just the position, since rows are read from
	 * the given list by index.
	 */
	private class OrgListAdapter extends BaseAdapter {

		private List<Organization> mOrgs;
		
		public OrgListAdapter(List<Organization> orgs) {
			mOrgs = orgs;
		}
		
		@Override
		public int getCount() {
			return mOrgs.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrgViewHolder holder;
			// View holder pattern: the child views are looked up once per inflated row and reused
			// through the view's tag.
			if (convertView == null) {
				holder = new OrgViewHolder();
				convertView = View.inflate(mainAct, R.layout.org_item_in_window, null);
				holder.tvOrgName = (TextView) convertView
						.findViewById(R.id.tv_org_name);
				holder.llOtherOrgDivider = (LinearLayout) convertView
						.findViewById(R.id.ll_other_org_divider);
				convertView.setTag(holder);
			} else {
				holder = (OrgViewHolder) convertView.getTag();
			}
			Organization org = mOrgs.get(position);
			holder.tvOrgName.setText(org.getShortName());
			// The divider appears only on the row whose id equals AppConfig.OFFICIAL_ORG_ID.
			if (org.getId() == AppConfig.OFFICIAL_ORG_ID) {
				holder.llOtherOrgDivider.setVisibility(View.VISIBLE);
			} else {
				holder.llOtherOrgDivider.setVisibility(View.GONE);
			}
			// The row of the user's current default organization is drawn as selected.
			if (org.getId() == App.getCurrentUser().getDefaultOrgId()) {
				holder.tvOrgName.setSelected(true);
			} else {
				holder.tvOrgName.setSelected(false);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's name text and divider so getView skips repeated findViewById calls.
	 */
	private class OrgViewHolder {
		private TextView tvOrgName;
		private LinearLayout llOtherOrgDivider;
	}
	/**
	 * The tab currently drawn as selected, or null when none is.
	 */
	private TabCategoryItem curTabItem;
	public static String[] typeName = new String[]{"消息","通知","作业","活动"};
	/**
	 * Zero means no tab is selected. Otherwise it holds one of the four tab frame ids, and every
	 * list load and adapter notification branches on it.
	 */
	private int currentSelectTabId;

	private void initTabCategoryView() {
		// Resets the selection, hides all four frames, then shows one frame for each category of
		// the default organization's school and selects the default one.
		User user = App.getCurrentUser();
		setCurTabViewToNormalStatus();
		curTabItem = null;
		currentSelectTabId = 0;
		for(int tabId : new int[]{R.id.ll_information, R.id.ll_notice, R.id.ll_homework, R.id.ll_activity}) {
			findViewById(tabId).setVisibility(View.GONE);
		}
		// Categories are kept only when their org id equals the school id of the user's default
		// organization.
		int selectOrgId = user.getDefaultOrganization().getSchoolId();
		List<WeiboCategory> showCateList = new ArrayList<WeiboCategory>();
		if(cateList != null) {
			for(WeiboCategory cate : cateList) {
				if(cate.getOrgID() == selectOrgId) {
					showCateList.add(cate);
				}
			}
		}
		if(showCateList.size() != 0) {
			List<TabCategoryItem> tabItemList= TabCategoryItem.getTabItems(showCateList);
			// A tab matches the default if either its frame id or its category id equals the
			// default category id. With no match, currentSelectTabId stays 0 and loadData loads
			// nothing.
			if(user.getDefaultCateId() != 0) {
				for(int i=0; i<showCateList.size(); i++) {
					TabCategoryItem tabItem = tabItemList.get(i);
					if(tabItem.getTabViewID() == user.getDefaultCateId() || tabItem.getCategroyID() == user.getDefaultCateId()) {
						// 选中用户默认的类别
						currentSelectTabId = tabItem.getTabViewID();
						setCurTabViewToNormalStatus();
						setTabViewToSelectedStatus(tabItem);
						break;
					}
				}
			} else {
				// When the user has no default category, the first category becomes the default
				// and its tab is selected.
				currentSelectTabId = tabItemList.get(0).getTabViewID();
				user.setDefaultCateId(showCateList.get(0).getId());
				user.setDefaultCategory();
				setCurTabViewToNormalStatus();
				setTabViewToSelectedStatus(tabItemList.get(0));
			}
			for(int i =0; i<showCateList.size(); i++){
				TabCategoryItem tabItem = tabItemList.get(i);
				tabItem.setCategoryName(showCateList.get(i).getName());
				tabItem.setCategroyID(showCateList.get(i).getId());
				FrameLayout flTab = (FrameLayout) findViewById(tabItem.getTabViewID());
				flTab.setVisibility(View.VISIBLE);
				TextView tvTabName = (TextView) flTab.findViewById(R.id.tv_tab_name);
				TextView tvTabNewCount = (TextView) flTab.findViewById(R.id.tv_tab_new_count); // 存放的就是新消息个数

				tvTabName.setBackgroundResource(tabItem.getImageViewIcon());
				tvTabName.setText(tabItem.getCategoryName());

				// The tab item is stored as the frame's tag, so the one click listener can tell
				// which tab was tapped.
				flTab.setTag(tabItem);

				flTab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TabCategoryItem tabItem = (TabCategoryItem) v.getTag();
						// Tapping the tab that is already selected refreshes the list; tapping
						// another tab reselects and switches the category.
						if(curTabItem != null && tabItem.getTabViewID() == curTabItem.getTabViewID()) {
							lvHome.refreshNew();
						} else {
							//设置背景
							setCurTabViewToNormalStatus();
							setTabViewToSelectedStatus(tabItem);
							switchCateList(tabItem);  //切换班级
						}
					}
				});

				// The badge views are remembered so the update*UI methods can reach them. They
				// stay null until a frame for that tab has been built.
				if(tabItem.getTabViewID() == R.id.ll_information) {
					tvNewInformationCount = tvTabNewCount;
				}
				if(tabItem.getTabViewID() == R.id.ll_notice) {
					tvNewNoticeCount = tvTabNewCount;
				}
				if(tabItem.getTabViewID() == R.id.ll_homework) {
					tvNewHomeWorkCount = tvTabNewCount;
				}
				if(tabItem.getTabViewID() == R.id.ll_activity) {
					tvNewActivityCount = tvTabNewCount;
				}
			}
		}
	}

	private void setCurTabViewToNormalStatus() {
		// Unselects the previously selected frame, if any.
		if(curTabItem != null) {
			findViewById(curTabItem.getTabViewID()).setSelected(false);
		}
	}

	private void setTabViewToSelectedStatus(TabCategoryItem tabItem) {
		// Selects the frame and records it, so the next call to setCurTabViewToNormalStatus
		// unselects it.
		findViewById(tabItem.getTabViewID()).setSelected(true);
		curTabItem = tabItem;
	}

	private void switchCateList(TabCategoryItem tabItem) {
		// Cancels any running refresh, then makes the tapped tab's category the default in the
		// session and local cache. It reloads that tab's list from the database on the UI thread
		// and broadcasts the count change.
		lvHome.cancelRefreshTask();
		int selectOrgId = App.getCurrentUser().getDefaultOrganization().getSchoolId();
		List<WeiboCategory> showCateList = new ArrayList<WeiboCategory>();
		if(cateList != null) {
			for(WeiboCategory cate : cateList) {
				if(cate.getOrgID() == selectOrgId) {
					showCateList.add(cate);
				}
			}
		}
		int selectedCateId = tabItem.getCategroyID();
		int selectedTabId = tabItem.getTabViewID();
		currentSelectTabId = selectedTabId;
		getAppSession().updateCateUser(showCateList,selectedCateId);
		AppLocalCache.saveCurrentCategoryId(selectedCateId);
		AppLocalCache.saveServerCateIdModified(false);

		int orgId = App.getCurrentUser().getDefaultOrgId();
		// The category id is read back from the session after updateCateUser, so the list query
		// uses whatever the session actually stored.
		int cateId = ((App) App.getAppContext()).getAppSession().getCurrentUser().getDefaultCateId();
		if(tabItem.getTabViewID() == R.id.ll_information) {
			weiboList = WeiboInformationSqlHelper.getInstance(mainAct).getWeiBoList(orgId, cateId);
			adapterInfo = new HomeInformationAdapter(weiboList, HomeFragment.this);
			lvHome.setCategoryId(AppLocalCache.getCurrentCategoryId());
			lvHome.setAdapter(adapterInfo);
		}
		if(tabItem.getTabViewID() == R.id.ll_notice){
			weiboList = WeiboNoticeSqlHelper.getInstance(mainAct).getWeiBoList(orgId, cateId);
			adapterNotice = new HomeNoticeAdapter(weiboList, HomeFragment.this);
			lvHome.setCategoryId(AppLocalCache.getCurrentCategoryId());
			lvHome.setAdapter(adapterNotice);
		}
		if(tabItem.getTabViewID() == R.id.ll_homework) {
			weiboList = WeiboHomeworkSqlHelper.getInstance(mainAct).getWeiBoList(orgId, cateId);
			adapterHomework = new HomeHomeworkAdapter(weiboList, HomeFragment.this);
			lvHome.setCategoryId(AppLocalCache.getCurrentCategoryId());
			lvHome.setAdapter(adapterHomework);
		}
		if(tabItem.getTabViewID() == R.id.ll_activity){
			weiboList = WeiboActivitySqlHelper.getInstance(mainAct).getWeiBoList(orgId, cateId);
			adapterAct = new HomeActivityAdapter(weiboList, HomeFragment.this);
			lvHome.setCategoryId(AppLocalCache.getCurrentCategoryId());
			lvHome.setAdapter(adapterAct);
		}
		mainAct.sendBroadcast(new Intent("ixsario.action.new.message.count.changed"));
	}


	// 刷新UI上消息提示
	public void updateInformationUI(int count) {
		// A count of 0 hides the badge with INVISIBLE, which keeps its layout space, unlike the
		// GONE used for the message badge. Other counts are formatted by
		// StringUtil.genNewMsgCountString.
		if(tvNewInformationCount != null) {
			if(count==0) {
				tvNewInformationCount.setVisibility(View.INVISIBLE);
			} else {
				tvNewInformationCount.setVisibility(View.VISIBLE);
				tvNewInformationCount.setText(StringUtil.genNewMsgCountString(count));
			}
		}
	}

	public void updateNoticeUI(int count) {
		// Same rule as updateInformationUI, applied to the notice tab's badge.
		if(tvNewNoticeCount != null) {
			if(count==0) {
				tvNewNoticeCount.setVisibility(View.INVISIBLE);
			} else {
				tvNewNoticeCount.setVisibility(View.VISIBLE);
				tvNewNoticeCount.setText(StringUtil.genNewMsgCountString(count));
			}
		}
	}

	public void updateHomeWorkUI(int count) {
		// Same rule as updateInformationUI, applied to the homework tab's badge.
		if(tvNewHomeWorkCount != null) {
			if(count==0) {
				tvNewHomeWorkCount.setVisibility(View.INVISIBLE);
			} else {
				tvNewHomeWorkCount.setVisibility(View.VISIBLE);
				tvNewHomeWorkCount.setText(StringUtil.genNewMsgCountString(count));
			}
		}
	}

	public void updateActivityUI(int count) {
		// Same rule as updateInformationUI, applied to the activity tab's badge.
		if(tvNewActivityCount != null) {
			if(count==0) {
				tvNewActivityCount.setVisibility(View.INVISIBLE);
			} else {
				tvNewActivityCount.setVisibility(View.VISIBLE);
				tvNewActivityCount.setText(StringUtil.genNewMsgCountString(count));
			}
		}
	}

	/**
	 * Pairs one category (id and name) with one of the four fixed tab frames and its background
	 * icon.
	 */
	private static class TabCategoryItem {
		private int categroyID;
		private String categoryName;
		private int tabViewID;
		private int imageViewIcon;

		public TabCategoryItem(int categroyID, int tabViewID , String categoryName, int imageViewIcon) {
			this.categroyID = categroyID;
			this.categoryName = categoryName;
			this.tabViewID = tabViewID;
			this.imageViewIcon = imageViewIcon;
		}

		public static List<TabCategoryItem> getTabItems(List<WeiboCategory> showCateList) {
			// The i-th category gets the i-th frame id and icon, so the list may hold at most four
			// categories. For example, two categories fill the information and notice frames.
			List<TabCategoryItem> items = new ArrayList<TabCategoryItem>();
			List<Integer> listIcon = new ArrayList<Integer>();
			listIcon.add(R.drawable.tab_information);
			listIcon.add(R.drawable.tab_notice);
			listIcon.add(R.drawable.tab_homework);
			listIcon.add(R.drawable.tab_activity);

			List<Integer> listTab = new ArrayList<Integer>();
			listTab.add(R.id.ll_information);
			listTab.add(R.id.ll_notice);
			listTab.add(R.id.ll_homework);
			listTab.add(R.id.ll_activity);

			for(int i=0; i<showCateList.size(); i++) {
				items.add(new TabCategoryItem(showCateList.get(i).getId(),listTab.get(i), showCateList.get(i).getName(), listIcon.get(i)));
			}
			return items;
		}

		public int getCategroyID() {
			return categroyID;
		}

		public String getCategoryName() {
			return categoryName;
		}

		public int getTabViewID() {
			return tabViewID;
		}

		public void setCategroyID(int categroyID) {
			this.categroyID = categroyID;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}

		public void setTabViewID(int tabViewID) {
			this.tabViewID = tabViewID;
		}

		public int getImageViewIcon() {
			return imageViewIcon;
		}

		public void setImageViewIcon(int imageViewIcon) {
			this.imageViewIcon = imageViewIcon;
		}
	}

	/**
	 * 切换组织后更新该组织的联系人缓存
	 */
	private void retrieveFollowedUsers(final int orgId) {
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<OrgStructNode> doExecute() throws ZYException, BizFailure {
				int userId = App.getCurrentUser().getId();
				ContactSqlHelper helper = ContactSqlHelper.getInstance(App.getAppContext());
				// The network call and the cache write both run inside doExecute, off the UI
				// thread, and the cache is written before the result is returned.
				List<OrgStructNode> result = WeiboBiz.retrieveContacts(orgId);
                helper.updateContactsCache(result, userId, orgId);
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
			}

		};
		// Starts the task; each organization switch replaces the previous reference in
		// updateContactsTask.
		updateContactsTask.execute();
	}
}
