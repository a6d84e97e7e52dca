/*
 * Shows the care groups of one organization and lets the user pick several as receivers of a new
 * care note. init picks the starting organization, then retrieveContacts loads the groups in the
 * background into careGroups, which the adapter reads directly. Tapping a row toggles both the
 * group's selected flag and its place in listSelectedGroups. Broadcasts routed to onFeedback
 * reload the list, switch organization, open CreateCareAct with the chosen groups, or clear the
 * selection. The receiver is registered in onActivityCreated and unregistered in onDestroyView.
 */
package cn.ixsario.ui.care;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.model.CareGroup;
import cn.ixsario.model.Organization;
import cn.ixsario.ui.fragment.BaseTabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户选择关爱群组页面
 * 
 */
@SuppressLint("NewApi")
public class CareGroupFragment extends BaseTabFragment implements View.OnClickListener {

	/**
	 * Organizations of orgType 0, without the official organization; the first one becomes curOrg.
	 */
	private List<Organization> orgList = new ArrayList<Organization>();
	/**
	 * Replaced by each successful load and read directly by the adapter; null until the first load
	 * succeeds.
	 */
	private List<CareGroup> careGroups;
	/**
	 * Kept in step with each group's selected flag, and emptied on every successful load and on
	 * the clear broadcast.
	 */
	private List<CareGroup> listSelectedGroups;// 关爱的对象
	private ListView lvGroupList;
	private CareGroupAdapter adapter;
	/**
	 * Organization whose groups are shown; stays null when the user has no qualifying
	 * organization, and the load then returns null.
	 */
	private Organization curOrg;
	private BizDataAsyncTask<List<CareGroup>> updateContactsTask;
	/**
	 * Non-null exactly while registered with the activity.
	 */
	protected BroadcastReceiver receiver;

	@Override
	protected int getContentViewID() {
		return R.layout.care_group_list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is registered before init starts the first load.
		initReceiver();
		init();
	}

	@Override
	public void onDestroyView() {
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so the
		// field is nulled to make a second call skip it.
		if (receiver != null) {
			this.getAct().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroyView();
	}

	private void initReceiver() {
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onFeedback(intent);
			}

		};
		// All four actions are handled by onFeedback.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixsario.action.update_care_group_employee");
		filter.addAction("ixsario.action.change_care_group_org");
		filter.addAction("ixsario.action.create__group_care");
		filter.addAction("ixsario.action.cleare_group_care_selected");
		this.getAct().registerReceiver(receiver, filter);
	}

	private void init() {
		List<Organization> list = App.getCurrentUser().getOrganizations();
		for (Organization o : list) {
			if (o.getOrgType() == 0) {
				orgList.add(o);
			}
		}
		// Removes any element equal to a temporary Organization built from the official id, so
		// whether it matches depends on Organization.equals.
		orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));
		lvGroupList = (ListView) findViewById(R.id.lv_care_group);
		if (orgList != null && orgList.size() > 0) {
			// The first remaining organization is the default until a change broadcast replaces
			// it.
			curOrg = orgList.get(0);
		}


		listSelectedGroups = new ArrayList<CareGroup>();
		lvGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes careGroups directly, because the adapter shows that list in
				// order.
				CareGroup item = careGroups.get(position);
				if (item.isSelected()) {
					// The flag and the list are changed together, so the selection broadcasts see
					// the same state the rows show.
					deleteSelectedMember(item);
					listSelectedGroups.remove(item);
				} else {
					addSelectedMember(item);
					listSelectedGroups.add(item);
				}
			}

		});
		// 更新群组数据
		retrieveContacts();
	}

	/**
	 * 删除当前item，取消item选中状态
	 * 
	 * @param memberItem
	 */
	private void deleteSelectedMember(CareGroup memberItem) {
		// The adapter is notified after the flag changes, so getView redraws the selected mark.
		memberItem.setSelected(false);
		// 更新界面
		adapter.notifyDataSetChanged();
	}

	/**
	 * 添加item，并设为选中状态
	 * 
	 * @param memberItem
	 */
	private void addSelectedMember(CareGroup memberItem) {
		// Same order as deleteSelectedMember: set the flag, then redraw.
		memberItem.setSelected(true);
		// 更新界面
		adapter.notifyDataSetChanged();
	}




	/**
	 * Does nothing; the list reloads only from the update button or a broadcast.
	 */
	@Override
	public void autoRefresh() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_update:
			// 更新
			if (!waitingView.isShowing()) {
				retrieveContacts();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 获取关爱群组列表数据
	 */
	private void retrieveContacts() {

		// onPreExecute shows the waiting view and onPostExecute hides it; doExecute runs in the
		// background, and its result or error reaches one of the three handlers.
		updateContactsTask = new BizDataAsyncTask<List<CareGroup>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected List<CareGroup> doExecute() throws ZYException, BizFailure {
				int userID = getAppSession().getCurrentUser().getId();
				// With no organization, null is returned as a success, which leads to the no-data
				// toast.
				if (curOrg == null) {
					return null;
				}
				int orgID = curOrg.getId();
				return CareBiz.retrieveGroups(orgID, userID);

			}

			@Override
			protected void onExecuteSucceeded(List<CareGroup> result) {

				careGroups = result;
				// Emptied on every success, so the list never holds groups from an earlier load.
				listSelectedGroups.clear();
				if (careGroups == null) {
					Toast.makeText(App.getAppContext(), R.string.msg_no_data, Toast.LENGTH_SHORT).show();
				} else if (adapter == null) {
					// The adapter is created only once careGroups is non-null, because getCount
					// reads careGroups.size().
					adapter = new CareGroupAdapter();
					lvGroupList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			protected void onExecuteException(ZYException exception) {
				super.onExecuteException(exception);

				// The data is unchanged on error, but any existing list is redrawn.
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
				waitingView.hide();
				super.onPostExecute(result);
			}
		};
		updateContactsTask.execute();
	}

	@Override
	public void onFeedback(Intent intent) {
		String action = intent.getAction();
		if (action.equals("ixsario.action.update_care_group_employee")) {
			retrieveContacts();
		} else if (action.equals("ixsario.action.change_care_group_org")) {
			// The organization comes from the "curorg" parcelable extra, and its groups are loaded
			// at once.
			curOrg = intent.getParcelableExtra("curorg");
			retrieveContacts();
		} else if (action.equals("ixsario.action.create__group_care")) {
			// With nothing selected, the user is prompted and no activity opens.
			if (listSelectedGroups == null || listSelectedGroups.size() == 0) {
				App.Logger.t(this.getAct(), "请选择关爱对象");

			} else {
				// Example: selected groups id 3 "A" and id 7 "B" give receiver "3,7" and
				// receivername "A,B"; no comma follows the last item.
				StringBuilder strReceiver = new StringBuilder();
				StringBuilder strReceiverName = new StringBuilder();
				for (int j = 0; j < listSelectedGroups.size(); j++) {
					strReceiver.append(listSelectedGroups.get(j).getId());
					strReceiverName.append(listSelectedGroups.get(j)
							.getGroupName());
					if (j != listSelectedGroups.size() - 1) {
						strReceiver.append(",");
						strReceiverName.append(",");
					}
				}
				Intent i = new Intent(getAct(), CreateCareAct.class);
				i.putExtra("title", "发布关爱");
				i.putExtra("receiver", strReceiver.toString());
				i.putExtra("receivername", strReceiverName.toString());
				// Type 2 goes with a receiver list of group ids.
				i.putExtra("type", 2);
				// The organization id is sent as a String.
				i.putExtra("orgid", String.valueOf(curOrg.getId()));
				ActivityUtil.startActivity(getAct(), i);
			}

		} else if (action.equals("ixsario.action.cleare_group_care_selected")) {
			// Matches by id rather than by object, so a group is cleared even when careGroups holds
			// a different object for it.
			for (int i = 0; i < listSelectedGroups.size(); i++) {
				for (int j = 0; j < careGroups.size(); j++) {
					if (listSelectedGroups.get(i).getId() == careGroups.get(j)
							.getId()) {
						careGroups.get(j).setSelected(false);
						break;
					}
				}
			}
			// Cleared only after the flags are reset, because the loop above reads this list.
			listSelectedGroups.clear();
			if (adapter != null) {
				// Invalidated rather than changed, so every row is redrawn.
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * 关爱群组列表适配器
	 * 
	 */
	private class CareGroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return careGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return careGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are row positions, not group ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CareMemberViewHolder vh;
			// A new row builds a view holder and stores it in the tag; a recycled row reuses it.
			if (convertView == null) {
				vh = new CareMemberViewHolder();
				convertView = View.inflate(
						CareGroupFragment.this.getActivity(),
						R.layout.care_group_item, null);
				vh.ivSelectedMark = (ImageView) convertView
						.findViewById(R.id.iv_selected_mark);
				vh.tvGroupName = (TextView) convertView
						.findViewById(R.id.tv_care_group);
				vh.ivGroupMember = (ImageView) convertView
						.findViewById(R.id.iv_group_member);
				convertView.setTag(vh);
			} else {
				vh = (CareMemberViewHolder) convertView.getTag();
			}

			final CareGroup group = careGroups.get(position);
			vh.tvGroupName.setText(group.getGroupName());
			if (group.isSelected()) {
				vh.ivSelectedMark.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the mark's space, so names stay aligned whether or not a group
				// is selected.
				vh.ivSelectedMark.setVisibility(View.INVISIBLE);
			}

			// The listener is set on every bind, so a recycled row opens the group it currently
			// shows; the icon's own click opens the member screen, and the row click does the
			// selecting.
			vh.ivGroupMember.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mainAct, CareGroupItemAct.class);
					// CareGroupItemAct reads this parcelable from the "group" extra.
					intent.putExtra("group", group);
					ActivityUtil.startActivity(mainAct, intent);
				}
			});

			return convertView;
		}

		private class CareMemberViewHolder {
			ImageView ivGroupMember;
			TextView tvGroupName;
			ImageView ivSelectedMark;
		}

	}

}
