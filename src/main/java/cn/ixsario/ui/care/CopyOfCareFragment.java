/*
 * Shows the current organization's members in a grid for sending care, lets the user switch
 * organization from a popup under the header, and reloads the grid after a care is created. init
 * copies the user's organizations, removes the one equal to an Organization built from
 * AppConfig.OFFICIAL_ORG_ID, picks the first remaining one as curOrg and calls retrieveContacts.
 * That method's background task reads members from the StudentSqlHelper cache and calls CareBiz
 * only when forced or when the cache is empty. On success the list is grouped by category and
 * bound to CareMemberAdapter, and tapping an avatar opens CreateCareAct. The task callbacks, both
 * adapters and onFeedback all share the members, curOrg and adapter fields.
 */
package cn.ixsario.ui.care;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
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
import cn.ixsario.model.Care;
import cn.ixsario.model.Employee;
import cn.ixsario.model.OrgStructNode;
import cn.ixsario.model.Organization;
import cn.ixsario.ui.fragment.BaseTabFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关爱Tab的主界面.
 * 
 * 用GridView展示当前机构的成员列表，点击顶部标题可由pop window弹出机构列表，选中其他机构则重新获取成员。
 * 点击成员头像进入创建关爱界面。
 * 
 */
@SuppressLint("NewApi")
public class CopyOfCareFragment extends BaseTabFragment implements View.OnClickListener {

	private TextView tvHeaderCenter;

	private GridView lvMemberList;

	/**
	 * Organizations offered in the popup, in the user's order; a popup row position indexes
	 * straight into this list.
	 */
	private List<Organization> orgList = new ArrayList<Organization>();

	/**
	 * Null until the first successful load, then replaced by each load's list and reordered in
	 * place by setMemberOrder.
	 */
	private List<Employee> members;

	/**
	 * Stays null when the user has no organization left after the removal, and retrieveContacts
	 * then does nothing.
	 */
	private Organization curOrg;

	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

	private CareMemberAdapter adapter;

	@Override
	protected int getContentViewID() {
		return R.layout.care_student_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	private void init() {
		orgList.addAll(App.getCurrentUser().getOrganizations());
		// The removal depends on Organization.equals matching an entry built only from the id and
		// an empty name.
		orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));

		tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		lvMemberList = (GridView) findViewById(R.id.gv_members);

		if (orgList != null && orgList.size() > 0) {
			curOrg = orgList.get(0);
		}

		// 点击头部：调机构列表选一个新机构重新刷新一下下面的用户列表
		tvHeaderCenter.setOnClickListener(this);

		if (curOrg != null) {
			tvHeaderCenter.setText(curOrg.getShortName());
		}

		Button btnRefresh = (Button) findViewById(R.id.btn_update);
		btnRefresh.setOnClickListener(this);

		// Passing false prefers the cached list and goes to the server only if that cache is
		// empty.
		retrieveContacts(false);
	}

	@Override
	public void autoRefresh() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update:
			// Taps are ignored while the waiting view shows, so a manual refresh cannot start a
			// second task over a running one.
			if (!this.waitingView.isShowing()) {
				retrieveContacts(true);
			}
			break;
		// 点击头部显示选机构窗口
		case R.id.tv_header_center:
			getOrgList();
			break;
		default:
			break;
		}
	}

	/**
	 * Groups members by category string and rebuilds the list sorted by category, keeping each
	 * group's original order. For example, members in categories B, A, B come out as A, B, B.
	 * Members with a null or empty category are dropped and disappear from the grid.
	 */
	private void setMemberOrder() {
		Map<String, List<Employee>> map = new HashMap<String, List<Employee>>();
		for (Employee emp : members) {
			String key = emp.getCategoryString();
			if (key == null || key.length() == 0) {
				continue;
			}
			if (map.containsKey(key)) {
				map.get(key).add(emp);
			} else {
				map.put(key, new ArrayList<Employee>());
				map.get(key).add(emp);
			}
		}

		// 重新构造列表
		Object[] objects = map.keySet().toArray();
		ArrayList<String> categorys = new ArrayList<String>();
		for (Object string : objects) {
			categorys.add((String) string);
		}
		Collections.sort(categorys);

		// Clears and refills the same list object that the adapter reads, so the adapter needs no
		// new reference.
		members.clear();
		for (String categoryName : categorys) {
			members.addAll(map.get(categoryName));
		}
	}

	/**
	 * 跟新通讯录信息.
	 */
	private void retrieveContacts(final boolean forUpdate) {
		// With no organization selected, nothing loads and the grid keeps whatever it showed
		// before.
		if (curOrg == null) {
			return;
		}
		// A new task is built on each call, and the field keeps only the latest one.
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {
			// Carries the employee list from the background step to the success callback, because
			// the task's result type is the raw server nodes.
			private List<Employee> loaded;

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
				StudentSqlHelper helper = StudentSqlHelper
						.getInstance(getActivity());
				List<OrgStructNode> result = null;
				// A forced refresh always fetches from the server and rewrites the cache for this
				// user and organization before reading it back.
				if (forUpdate) {
					result = CareBiz.retrieveContacts(orgId);
					// 更新本地联系人
					helper.updateContactsCache(result, userId, orgId);
				}
				List<Employee> list = helper.getEmployeeList(userId, orgId);

				// 增加判断条件是否是自动加载
				if (list.size() == 0 && !forUpdate) {
					result = CareBiz.retrieveContacts(orgId);
					// 更新本地联系人
					helper.updateContactsCache(result, userId, orgId);
					list = helper.getEmployeeList(userId, orgId);
				}
				loaded = list;
				// Null when the list came from the cache alone. The success callback ignores it
				// and uses the list read above.
				return result;
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				// The adapter is created on the first success only. Later loads just notify it,
				// because it reads the members field directly.
				members = loaded;
				setMemberOrder();
				if (adapter == null) {
					adapter = new CareMemberAdapter();
					lvMemberList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);
				// On an exception, the previous members list stays in place and is only redrawn.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onExecuteFailure(BizFailure failure) {
				super.onExecuteFailure(failure);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Hides the spinner before the superclass handling, so it closes whether the task
				// succeeded or failed.
				waitingView.hide();
				super.onPostExecute(result);
			}
		};

		updateContactsTask.execute();
	}

	/** 获取用户当前的全部机构列表 */
	private void getOrgList() {
		showOrgListWindow(tvHeaderCenter);
	}

	private void showOrgListWindow(View view) {
		final PopupWindow window = new PopupWindow(getActivity());
		View windowView = View.inflate(getActivity(), R.layout.org_list_window, null);
		ListView lvOrgList = (ListView) windowView.findViewById(R.id.lv_org_list);
		OrgListAdapter orgListAdapter = new OrgListAdapter();
		lvOrgList.setAdapter(orgListAdapter);

		window.setContentView(windowView);
		lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				window.dismiss();

				Organization selectedOrg = orgList.get(position);
				// Choosing the organization that is already current just closes the popup without
				// reloading.
				if (!selectedOrg.equals(curOrg)) {
					curOrg = selectedOrg;
					tvHeaderCenter.setText(selectedOrg.getShortName());
					// 刷新联系人列表
					retrieveContacts(false);
				}
			}
		});

		int windwoHeight;
		// Up to six organizations, the popup wraps its content. Beyond that it is half the screen
		// plus 18dp, e.g. a 1920px screen at density 3 gives 960 + 54 = 1014px.
		if (orgList.size() <= 6) {
			windwoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			windwoHeight = App.screenHeight / 2 + DensityUtil.dip2px(getActivity(), 18);
		}
		window.setHeight(windwoHeight);
		// 9/16 of the screen width, in integer math: 1080px gives 9720 / 16 = 607px.
		int windowWidth = App.screenWidth * 9 / 16;
		window.setWidth(windowWidth);
		// A background drawable plus focusability lets a PopupWindow close on an outside touch or
		// back press.
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_image));
		window.setFocusable(true);

		int arrowHeight = DensityUtil.dip2px(getActivity(), 10);

		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The popup is centred horizontally. It is placed 44dp below the header's top, less the
		// 10dp arrow height, so its arrow overlaps the header.
		int xPos = App.screenWidth / 2 - windowWidth / 2;
		int yPos = location[1] + DensityUtil.dip2px(getActivity(), 44) - arrowHeight;

		window.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
	}

	@Override
	public void onFeedback(Intent intent) {
		String action = intent.getAction();
		// Only the successful-creation action does any work; the sending and failure actions are
		// accepted and ignored.
		if (action.equals("ixsario.action.sending.common.care")) {
		} else if (action.equals("ixsario.action.create.common.care.ok")) {
			// Clears the saved care draft once the care has been created.
			AppLocalCache.saveCareDraft("");
			Care result = intent.getParcelableExtra("model");
			// Raises the receiver's cached care count by one, and the reload that follows reads
			// the new count back from the cache.
			setCareCount(result.getReceiver(), 1);
			//刷新界面
			retrieveContacts(false);
			
		} else if (action.equals("ixsario.action.create.common.care.ng")) {
		}
	}

	/**
	 * Looks up the receiver in the loaded members and writes that employee's count plus
	 * changecount to the cache only. The in-memory Employee is left unchanged, so the grid shows
	 * the new count only after a reload.
	 */
	private void setCareCount(int receiver, int changecount) {
		for (int i = 0; i < members.size(); i++) {
			Employee employee = members.get(i);
			if (employee.getId() == receiver) {
				StudentSqlHelper helper = StudentSqlHelper.getInstance(getActivity());
				int uid = getAppSession().getCurrentUser().getId();
				int orgID = curOrg.getId();
				helper.updateContactsCareCount(employee.getCareCount()+changecount, receiver, uid, orgID);
				break;
			}
		}
	}	

	/**
	 * 显示组织列表的弹出窗口的行信息adapter. 这个是选择机构的.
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
			// The row's only view, the name TextView, serves directly as the recycled view's tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.org_item_in_window, null);
				tvOrgName = (TextView) convertView.findViewById(R.id.tv_org_name);
				convertView.setTag(tvOrgName);
			} else {
				tvOrgName = (TextView) convertView.getTag();
			}

			Organization org = orgList.get(position);
			tvOrgName.setText(org.getShortName());
			return convertView;
		}

	}

	/**
	 * 关爱成员条目的列表适配器.
	 * 
	 */
	private class CareMemberAdapter extends BaseAdapter {

		private int imageWidth;

		public CareMemberAdapter() {
			// The screen width minus 64dp, split four ways: 1080px at density 3 gives (1080 - 192)
			// / 4 = 222px.
			imageWidth = (App.screenWidth - DensityUtil.dip2px(getActivity(), 64)) / 4;
		}

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CareMemberViewHolder vh;
			if (convertView == null) {
				vh = new CareMemberViewHolder();
				convertView = View.inflate(getActivity(), R.layout.care_send_member_window_item, null);

				vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.llCareCount = (LinearLayout) convertView.findViewById(R.id.ll_care_count);

				convertView.setTag(vh);
			} else {
				vh = (CareMemberViewHolder) convertView.getTag();
			}

			final Employee employee = members.get(position);
			vh.tvName.setText(employee.getName());
			// Sex 0 shows the woman avatar and 1 the man avatar; any other value shows a
			// transparent image.
			if (employee.getSex() == 0) {
				vh.ivAvatar.setImageResource(R.drawable.care_woman);
			} else if (employee.getSex() == 1) {
				vh.ivAvatar.setImageResource(R.drawable.care_man);
			} else {
				vh.ivAvatar.setImageResource(R.drawable.transparent_image);
			}


			// 有关爱记录时显示关爱数标记
			int careCount = employee.getCareCount();
			// The badge only marks that care exists; the count itself is not displayed.
			if (careCount > 0) {
				vh.llCareCount.setVisibility(View.VISIBLE);
			} else {
				vh.llCareCount.setVisibility(View.GONE);
			}
			
			// 给每个头像都加上监听器
			vh.ivAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 Intent i = new Intent(getActivity(), CreateCareAct.class);
					 i.putExtra("title", employee.getName());
					 i.putExtra("receiver", employee.getId());
					 ActivityUtil.startActivity(getActivity(), i);
				}
			});

			return convertView;
		}

		private class CareMemberViewHolder {
			ImageView ivAvatar;
			TextView tvName;
			ImageView ivSex;
			TextView tvCareCount;
			LinearLayout llCareCount;

		}
	}
}
