/*
 * Lists the current user's contacts for one organization as letter-grouped rows, lets the user
 * switch organization from a popup, and opens the care-creation screen for a tapped employee. init
 * wires the views and starts retrieveContacts, whose background step loads employees from the
 * local SQLite cache and fetches from the server when asked or when the cache is empty. On
 * success, genMemberItemList builds header-plus-member rows and updatePyActionModule rebuilds the
 * A-Z index bar from those headers. Touching the bar maps the finger's y position to a letter and
 * scrolls the list to that letter's header row.
 */
package cn.ixsario.ui.care;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.local.data.StudentSqlHelper;
import cn.ixsario.model.Employee;
import cn.ixsario.model.MemberItem;
import cn.ixsario.model.OrgStructNode;
import cn.ixsario.model.Organization;
import cn.ixsario.ui.fragment.BaseTabFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CareFragment_bak extends BaseTabFragment implements View.OnClickListener
{

	protected int getContentViewID()
	{
		return R.layout.care_fragment_bak;
	}

	/**
	 * Indexed by popup row position, so OrgListAdapter and the popup click handler must both read
	 * this same list in the same order.
	 */
	private List<Organization> orgList = new ArrayList<Organization>();// 所属组织列表
	private ListView lvMemberList;
	private TextView tvHeaderCenter;
	private MemberItemForSendCareAdapter adapter;
	private Organization curOrg;

	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;
	/**
	 * allMemberItemList keeps every generated row, while curMemberItemList is the list object the
	 * adapter wraps. It is cleared and refilled, never replaced, so notifyDataSetChanged keeps
	 * working.
	 */
	private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
	/**
	 * Header names in list order; each one becomes one equal-height slot of the index bar.
	 */
	private List<String> curExistYpList = new ArrayList<String>();
	/**
	 * Assigned in the background doExecute and read by genMemberItemList in onExecuteSucceeded.
	 */
	private List<Employee> allEmps;
	private LinearLayout llPyActionBar;
	private TextView tvPyName;
	private LinearLayout.LayoutParams pyItemLp;

	private float pyActionBarHeight;// pyActionBar的高度
	private float pyItemHeight;// 每一个拼音item的高度

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * 初始化
	 */
	private void init()
	{

		orgList.addAll(App.getCurrentUser().getOrganizations());
		// Drops the entry equal to an Organization built from OFFICIAL_ORG_ID, so it is never
		// offered in the switcher.
		orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));// 先从内存中获取最新的组织列表
		lvMemberList = (ListView) findViewById(R.id.lv_member_list);
		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);

		// Decides which organization's contacts the first load reads.
		curOrg = getAppSession().getCurrentUser().getDefaultOrganization();

		lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The position indexes curMemberItemList directly because the adapter is built
				// over that list.
				MemberItem memberItem = curMemberItemList.get(position);
				Intent intent = new Intent(getActivity(),
						CreateCareAct.class);
				intent.putExtra("title", memberItem.getEmployee().getName());
				intent.putExtra("receiver", memberItem.getEmployee().getId());
				ActivityUtil.startActivity(getActivity(), intent);
			}
		});
		Button btnAddress = (Button) findViewById(R.id.btn_history);
		btnAddress.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mainAct, CareHistoryAct.class);
				ActivityUtil.startActivity(mainAct, intent);
			}
		});
		tvHeaderCenter.setOnClickListener(this);
		tvHeaderCenter.setText(curOrg.getShortName());

		Button btnRefresh = (Button) findViewById(R.id.btn_update);
		btnRefresh.setOnClickListener(this);
		retrieveContacts(false);

		initPyActionBar();

	}

	@Override
	public void autoRefresh()
	{
		/* 发送关怀没有自动刷新事件 */

	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_update:// 更新通讯录
			// waitingView is shown in onPreExecute and hidden in onPostExecute, so this skips a
			// manual refresh while a load is still running.
			if (!waitingView.isShowing())
			{
				retrieveContacts(true);
			}
			break;

		case R.id.tv_header_center:// 点击切换组织
			getOrgList();
			break;

		default:
			break;
		}
	}

	/**
	 *  执行获取通讯录任务
	 * 
	 * @param isUpdate
	 *            是否是更新，如果是更新则直接执行远程的通讯录更新
	 */
	private void retrieveContacts(final boolean isUpdate)
	{
		// With isUpdate true, the task fetches from the server, rewrites the cache, then reads it.
		// With false, it reads the cache and fetches only if that returned no employees. The tree
		// is returned only when fetched, otherwise null, and onExecuteSucceeded ignores it.
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure
			{
				int userId = getAppSession().getCurrentUser().getId();
				int orgId = curOrg.getId();

				StudentSqlHelper helper = StudentSqlHelper
						.getInstance(getActivity());
				List<OrgStructNode> OrgStructTree = null;
				if (isUpdate)
				{
					OrgStructTree = CareBiz.retrieveContacts(orgId);
					helper.updateContactsCache(OrgStructTree, userId, orgId);// 更新通讯录缓存
				}
				// The employee list is always re-read from the cache, so rows reflect what was
				// stored rather than the raw server tree.
				allEmps = helper.getEmployeeList(userId, orgId);

				// 如果本地缓存中没有通讯录信息则直接执行远程更新
				if (allEmps.size() == 0 && !isUpdate)
				{
					OrgStructTree = CareBiz.retrieveContacts(orgId);
					helper.updateContactsCache(OrgStructTree, userId, orgId);
					allEmps = helper.getEmployeeList(userId, orgId);
				}
				return OrgStructTree;
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result)
			{

				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList());// 生成分组列表

				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);

				// The first success creates the adapter over curMemberItemList; later loads only
				// notify, because the same list object was refilled.
				if (adapter == null)
				{
					adapter = new MemberItemForSendCareAdapter(
							curMemberItemList, getActivity());
					lvMemberList.setAdapter(adapter);
				}
				else
				{
					adapter.notifyDataSetChanged();
				}
				// This must follow the refill, since the index letters are derived from the header
				// rows just added.
				updatePyActionModule();
			}

			@Override
			protected void onExecuteException(ZYException exception)
			{
				super.onExecuteException(exception);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

			@Override
			protected void onExecuteFailure(BizFailure failure)
			{
				super.onExecuteFailure(failure);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// This pairs with the show() in onPreExecute.
				waitingView.hide();
				super.onPostExecute(result);
			}

		};
		updateContactsTask.execute();
	}

	/**
	 * 生成分组
	 */
	private List<MemberItem> genMemberItemList()
	{
		List<MemberItem> memberItems = new ArrayList<MemberItem>();
		Map<String, List<MemberItem>> categoryMemberMap = new HashMap<String, List<MemberItem>>();
		for (Employee emp : allEmps)
		{
			String category = emp.getCategoryString();
			if (category == null || category.length() == 0)
				continue;
			if (categoryMemberMap.containsKey(category))
			{
				categoryMemberMap.get(category).add(new MemberItem(emp));
			}
			else
			{
				categoryMemberMap.put(category, new ArrayList<MemberItem>());
				categoryMemberMap.get(category).add((new MemberItem(emp)));
			}
		}

		// HashMap key order is undefined, so the keys are copied into a list and sorted before the
		// rows are built.
		Object[] objects = categoryMemberMap.keySet().toArray();
		List<String> categorys = new ArrayList<String>();
		for (Object object : objects)
		{
			categorys.add((String) object);
		}
		Collections.sort(categorys); // 按升序排列
		for (String category : categorys)
		{
			MemberItem memberItem = new MemberItem(category);
			memberItems.add(memberItem);
			memberItems.addAll(categoryMemberMap.get(category));

		}
		return memberItems;
	}

	/**
	 * 弹出组织列表窗口
	 */
	private void getOrgList()
	{
		showOrgListWindow(tvHeaderCenter);
	}

	/**
	 * 弹出组织列表窗口
	 * 
	 * @param view
	 */
	private void showOrgListWindow(View view)
	{
		final PopupWindow window = new PopupWindow(getActivity());
		View orgListView = View
				.inflate(getActivity(), R.layout.org_list_window, null);
		ListView lvOrgList = (ListView) orgListView
				.findViewById(R.id.lv_org_list);
		lvOrgList.setAdapter(new OrgListAdapter());
		window.setContentView(orgListView);
		lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				window.dismiss();
				Organization newOrg = orgList.get(position);
				// Picking the current organization only closes the popup; picking another reloads
				// from the cache, which falls back to the server when empty.
				if (!newOrg.equals(curOrg))
				{
					curOrg = newOrg;
					tvHeaderCenter.setText(newOrg.getShortName());
					retrieveContacts(false);
				}
			}

		});
		int windwoHeight = 0;
		// Up to six organizations size to content; more cap the height at half the screen plus
		// 18dp, and the list scrolls.
		if (orgList.size() <= 6)
		{
			windwoHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		else
		{
			windwoHeight = App.screenHeight / 2 + DensityUtil.dip2px(getActivity(), 18);// 窗口高度为屏幕高度的一半再加18dp
		}
		window.setHeight(windwoHeight);
		int windowWidth = App.screenWidth * 9 / 16;
		window.setWidth(windowWidth);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent_image));
		window.setFocusable(true);
		int arrowHeight = DensityUtil.dip2px(getActivity(), 10);
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		window.showAtLocation(view, Gravity.NO_GRAVITY, App.screenWidth / 2
				- windowWidth / 2, location[1]
				+ DensityUtil.dip2px(getActivity(), 44) - arrowHeight);
	}

	/*************************************************************************************
	 * 以下是关于A-Z 按钮的操作 *
	 *************************************************************************************/

	/**
	 * 更新A-Z的拼音条
	 */
	private void updatePyActionModule()
	{
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();
	}

	/**
	 * 更新当前lv中存在的拼音
	 */
	private void updateCurExistPyList()
	{
		curExistYpList.clear();
		for (MemberItem memberItem : curMemberItemList)
		{
			if (memberItem.isCategory())
			{
				curExistYpList.add(memberItem.getCategoryName());
			}
		}
	}

	/**
	 * 更新每一个拼音item的高度
	 */
	private void updatepyItemHeight()
	{
		// This is float division, so with no headers the result is Infinity rather than an
		// exception. updateView then computes index 0, finds no letter and does not scroll.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}

	/**
	 * 更新拼音条的View
	 */
	private void updatePyActionBarView()
	{
		// The bar is rebuilt on every load so its slots match the current headers one-to-one.
		llPyActionBar.removeAllViews();

		for (String pyName : curExistYpList)
		{
			TextView textView = new TextView(getActivity());
			textView.setText(pyName);
			textView.setTextSize(12);
			textView.setTextColor(0xff88919D);
			textView.setPadding(7, 0, 7, 0);
			textView.setGravity(Gravity.CENTER);
			llPyActionBar.addView(textView, pyItemLp);
		}
	}

	/**
	 * 初始化拼音条
	 */
	private void initPyActionBar()
	{
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);
		// Height 0 with weight 1 splits the bar evenly among letters, which matches the
		// pyItemHeight arithmetic.
		pyItemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1.0f;
		@SuppressWarnings("deprecation")
		int windowHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		// The bar height is estimated from the display, not measured. A 1920px display at density
		// 3 gives 1920 - 474 = 1446px, which is 72.3px per slot for 20 letters.
		pyActionBarHeight = windowHeight - DensityUtil.dip2px(getActivity(), 158);// 拼音条的高度：窗口高度减去158dp
		llPyActionBar.setVisibility(View.VISIBLE);
		// Returning true consumes ACTION_DOWN, so the later MOVE and UP events of the same gesture
		// reach this listener.
		llPyActionBar.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					updateView(event.getY());
					tvPyName.setVisibility(View.VISIBLE);
					llPyActionBar
							.setBackgroundResource(R.drawable.py_action_bar_bg);
					break;

				case MotionEvent.ACTION_MOVE:
					updateView(event.getY());
					break;

				case MotionEvent.ACTION_UP:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar
							.setBackgroundResource(R.drawable.transparent_image);
					break;

				// Other actions, such as a cancelled gesture, hide the overlay the same way UP
				// does.
				default:
					tvPyName.setVisibility(View.GONE);
					llPyActionBar
							.setBackgroundResource(R.drawable.transparent_image);
					break;
				}

				return true;
			}

		});
	}

	/**
	 * 更新中间字母的显示和lv的显示
	 * 
	 * @param y
	 */
	private void updateView(float y)
	{
		// Truncating picks the slot that contains y, e.g. y = 95 with 72.3px slots gives 1.31,
		// so index 1.
		int index = (int) (y / pyItemHeight);
		// A y below the bar is clamped to the first slot. A y past the last slot leaves pyName
		// empty, so the overlay keeps its previous letter and the list does not move.
		String pyName = "";
		if (index < 0)
			index = 0;
		if (index < curExistYpList.size())
			pyName = curExistYpList.get(index);
		if (!pyName.equals(""))// 显示点击到的字母
		{
			tvPyName.setText(pyName);
		}

		int selection = -1;
		// Category names are unique after grouping, so at most one header matches even though the
		// loop does not stop early.
		for (int i = 0; i < curMemberItemList.size(); i++)
		{
			MemberItem memberItem = curMemberItemList.get(i);
			if (memberItem.isCategory()
					&& memberItem.getCategoryName().equals(pyName))
			{
				selection = i;
			}
		}
		if (selection != -1)
		{
			lvMemberList.setSelection(selection);
		}
	}

	/**
	 * 更新组织的显示
	 */
	private class OrgListAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return orgList.size();
		}

		public Object getItem(int position)
		{
			return orgList.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			TextView tvOrgName = null;
			if (convertView == null)
			{
				view = View.inflate(getActivity(), R.layout.org_item_in_window,
						null);
				tvOrgName = (TextView) view.findViewById(R.id.tv_org_name);
				view.setTag(tvOrgName);
			}
			else
			{
				view = convertView;
				tvOrgName = (TextView) view.getTag();
			}
			Organization org = orgList.get(position);
			tvOrgName.setText(org.getShortName());
			return view;
		}
	}

	@Override
	public void onFeedback(Intent intent)
	{
		String action = intent.getAction();
		if (action.equals("ixsario.action.sending.common.care"))
		{

		}
		else if (action.equals("ixsario.action.create.common.care.ok"))
		{
			AppLocalCache.saveCareDraft("");
		}
		else if (action.equals("ixsario.action.create.common.care.ng"))
		{

		}
	}


}
