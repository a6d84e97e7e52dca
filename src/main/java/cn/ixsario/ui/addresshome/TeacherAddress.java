/*
 * Lists the teachers of the user's current organization, grouped under alphabetically sorted
 * category headers, with a search box that filters rows and a side index bar of category names
 * that scrolls the list on touch. A background task reads employees from the local contact cache,
 * fetching from the server first when a reload is forced or when the cache is empty. On success it
 * drops the current user, rebuilds the row list, refreshes the adapter, rebuilds the index bar and
 * re-applies the search text. A broadcast naming another organization switches the fragment to it
 * and forces a reload.
 */
package cn.ixsario.ui.addresshome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.data.ContactSqlHelper;
import cn.ixsario.model.Employee;
import cn.ixsario.model.MemberItem;
import cn.ixsario.model.OrgStructNode;
import cn.ixsario.model.Organization;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.User;
import cn.ixsario.ui.message.PersonalLetterListAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TeacherAddress extends Fragment {

	private ListView lvMemberList;
	private EditText edtSearch;

	private WaitingView waitingView;

	private BroadcastReceiver receiver;

	private LinearLayout llPyActionBar;
	private TextView tvPyName;

	/**
	 * Every header and member row from the latest load; searches filter from this list.
	 */
	private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
	/**
	 * Rows currently shown; the adapter holds this same list object, so it is only changed in
	 * place with clear and addAll and never reassigned.
	 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
	private AddressBookAdapter adapter;
	/**
	 * Cleared whenever a reload is forced by the broadcast.
	 */
	private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();

	/**
	 * Window height minus the pixel value dip2px returns for 158, computed once in initPyActionBar
	 * and shared out among the index slots.
	 */
	private float pyActionBarHeight;
	private LinearLayout.LayoutParams pyItemLp;
	private float pyItemHeight;
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

	/**
	 * Category names in the order their headers appear, one per index-bar slot.
	 */
	private List<String> curExistYpList = new ArrayList<String>();
	/**
	 * Written by the background task; the current user is removed before rows are built from it.
	 */
	private List<Employee> allEmps;

	// 当前活动组织
	private Organization org;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached here; views are looked up in onActivityCreated, where getView() already
		// returns this layout.
		View view = inflater.inflate(R.layout.address_book_fragment, container,false);
		return view;
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A forced reload bypasses the cache and refetches the chosen organization from the
		// server.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"ixsario.action.update_current_org")) {
					int orgId = intent.getIntExtra(
							"orgId", 0);
					// Without an "orgId" extra this refreshes organization 0.
					// Letters sent from the reloaded list carry the new organization.
					org = App.getCurrentUser().getOrganizationByOrgID(orgId);
					retrieveFollowedUsers(true, orgId);
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("ixsario.action.update_current_org");
		getActivity().registerReceiver(receiver, filter);
		View view = getView();
		edtSearch = (EditText) view.findViewById(R.id.edt_search_member_key);
		waitingView = (WaitingView) view
				.findViewById(WaitingView.WAITING_VIEW_ID);
		lvMemberList = (ListView) view.findViewById(R.id.lv_member_list);

		// Every edit re-filters the list with the trimmed text.
		edtSearch.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchMember(s.toString().trim());
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// get organization
		try {
			org = App.getCurrentUser().getDefaultOrganization();
		} catch (Exception e) {
			// Fallback when no default organization can be read; if this fails too, org stays
			// null.
			try {
				org = (Organization) App.getCurrentUser().getOrganizations().get(0);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		// Set up before loading so the bar exists when onExecuteSucceeded fills it.
		initPyActionBar();
		// A user with no organization has no members to list.
		if (org != null) {
			retrieveFollowedUsers(false, org.getId());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (receiver != null) {
			// Registered with the activity in onActivityCreated for each view, so it is
			// unregistered from the activity here to avoid leaking it.
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * Does nothing before the first load, since the adapter is created then. An empty key restores
	 * all rows; otherwise only member rows whose employee matches are kept, so headers are dropped
	 * and index touches then only change the overlay letter.
	 */
	private void searchMember(String key) {
		if (adapter == null) {
			return;
		}
		if (key.trim().equals("")) {
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			adapter.notifyDataSetChanged();
		} else {
			List<MemberItem> members = new ArrayList<MemberItem>();
			for (MemberItem item : allMemberItemList) {
				if (!item.isCategory() && item.getEmployee().isMatched(key)) {
					members.add(item);
				}
			}

			curMemberItemList.clear();
			curMemberItemList.addAll(members);
			adapter.notifyDataSetChanged();
		}
	}

	private void initPyActionBar() {
		View view = getView();
		llPyActionBar = (LinearLayout) view.findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) view.findViewById(R.id.tv_py_name);

		pyItemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;

		int windowHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		// For example, a 1280 px window where dip2px returns 316 gives a 964 px bar.
		pyActionBarHeight = windowHeight
				- DensityUtil.dip2px(getActivity().getBaseContext(), 158);
		llPyActionBar.setVisibility(View.VISIBLE);
		// Down shows the letter overlay and highlighted background, move keeps tracking, and up or
		// any other action such as cancel hides them. Returning true consumes the down event so
		// the move events keep arriving.
		llPyActionBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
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

	private void retrieveFollowedUsers(final boolean forUpdate,
			final int orgId) {
		// Kept in a field; each call replaces it with a new task.
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure {
				// With forUpdate the server list always replaces the cache before the cache is
				// read.
				int userId = App.getCurrentUser().getId();
				ContactSqlHelper helper = ContactSqlHelper
						.getInstance(App.getAppContext());
				List<OrgStructNode> result = null;
				// 服务器获取数据
				if (forUpdate) {
					result = WeiboBiz.retrieveContacts(orgId);
					helper.updateContactsCache(result, userId, orgId);
				}
				// 本地获取数据
				allEmps = helper.getEmployeeList(userId, orgId);

				// 没有数据
				if (allEmps.size() == 0 && forUpdate == false) {
					result = WeiboBiz.retrieveContacts(orgId);
					helper.updateContactsCache(result, userId, orgId);
					// 本地获取数据
					allEmps = helper.getEmployeeList(userId, orgId);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Pairs with the show in onPreExecute.
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				// Runs before genMemberItemList so the current user never gets a row.
				removeMyselfFromAllEmpList();
				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList());
				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);
				if (adapter == null) {
					adapter = new AddressBookAdapter(curMemberItemList,
							getActivity());
					lvMemberList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// Only a forced reload, that is a change of organization, clears this list.
				if (forUpdate) {
					curSelectedMemberItemList.clear();
				}
				// Built from the full list before the search is re-applied, so the bar lists every
				// category.
				updateCurExistPyList();
				updatePyActionBarView();
				updatepyItemHeight();
				// Re-applies the current search text so a filter survives the reload.
				searchMember(edtSearch.getText().toString().trim());
			}
		};
		updateContactsTask.execute();
	}

	private void removeMyselfFromAllEmpList() {
		// The iterator's remove is used because removing from the list inside a for-each loop
		// would throw ConcurrentModificationException.
		Iterator<Employee> itor = allEmps.iterator();
		while (itor.hasNext()) {
			Employee emp = (Employee) itor.next();
			if (emp.getId() == App.getCurrentUser().getId()) {
				itor.remove();
			}
		}
	}

	/**
	 * @Title: updateCurExistPyList
	 * @Description: 获取区分后的分类
	 */
	private void updateCurExistPyList() {
		curExistYpList.clear();
		for (MemberItem item : curMemberItemList) {
			if (item.isCategory()) {
				curExistYpList.add(item.getCategoryName());
			}
		}
	}

	private void updatepyItemHeight() {
		// For example, a 964 px bar with 4 categories gives slots of 241 px each.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}

	/**
	 * @Title: updatePyActionBarView
	 * @Description: 生成分类索引栏
	 */
	private void updatePyActionBarView() {
		// Each TextView uses pyItemLp with height 0 and weight 1, so the slots split the bar's
		// height equally.
		llPyActionBar.removeAllViews();
		for (String py : curExistYpList) {
			TextView tv = new TextView(getActivity());
			tv.setText(py);
			tv.setTextSize(12);
			tv.setTextColor(0xFF88919D);
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);
			llPyActionBar.addView(tv, pyItemLp);
		}
	}

	/**
	 * Only non-null employees of user type "T" with a non-empty category string get a row.
	 * Employees are grouped by that string, the group names are sorted by String order, and each
	 * group is emitted as a header followed by its members in allEmps order. For example, groups B
	 * and A give A header, A members, B header, B members.
	 */
	private List<MemberItem> genMemberItemList() {
		List<MemberItem> memberItems = new ArrayList<MemberItem>();
		Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
		for (Employee emp : allEmps) {
			if (emp != null) {
				// 教师类型
				if (emp.getUserType().equals("T")) {
					String key = emp.getCategoryString();
					if (key != null && key.length() != 0) {
						if (map.containsKey(key)) {
							map.get(key).add(new MemberItem(emp));
						} else {
							map.put(key, new ArrayList<MemberItem>());
							map.get(key).add(new MemberItem(emp));
						}
					}
				}
			}
		}

		Object[] objects = map.keySet().toArray();
		List<String> categorys = new ArrayList<String>();
		for (Object string : objects) {
			categorys.add((String) string);
		}

		// Sorting here fixes both the list order and the index-bar order, since the bar is read
		// from the headers.
		Collections.sort(categorys);

		for (String categoryName : categorys) {
			MemberItem categoryItem = new MemberItem(categoryName);
			memberItems.add(categoryItem);
			memberItems.addAll(map.get(categoryName));
		}

		return memberItems;
	}

	private void updateView(float yPos) {
		String name = "";
		// Takes the slot the touch falls in: with pyItemHeight 40, a touch at y=70 gives 70/40=1.75, so
		// index 1. Negative values clamp to 0; an index past the end leaves name empty.
		int i = (int) (yPos / pyItemHeight);
		if (i < 0) {
			i = 0;
		}
		if (i < curExistYpList.size()) {
			name = curExistYpList.get(i);
		}
		if (!name.equals("")) {
			tvPyName.setText(name);
		}

		// Scans for the header whose name matches the touched slot; with an empty name or no match
		// the list does not move.
		int selection = -1;
		for (int index = 0; index < curMemberItemList.size(); index++) {
			MemberItem item = curMemberItemList.get(index);
			if (item.isCategory()) {
				if (item.getCategoryName().equals(name)) {
					selection = index;
				}
			}
		}
		if (selection != -1) {
			lvMemberList.setSelection(selection);
		}
	}

	// 跳转发私信
	private void createPlMessage(ArrayList<User> users) {
		// 每一次创建都生成一个唯一id
		int plMsgId = StringUtil.genMinusUniqueId();
		final PLMessage plMsg = new PLMessage(plMsgId);
		plMsg.setGroupCacheId(plMsgId);
		plMsg.setMemberList(users);
		// Uses the org field, which the broadcast may have switched since the view was created.
		plMsg.setOrgId(org.getId());
		plMsg.setOrgName(org.getShortName());

		if (users.size() > 1) {
			plMsg.setType(2);
		} else {
			plMsg.setType(1);
			Intent i = new Intent(getActivity(), PersonalLetterListAct.class);
			i.putExtra("pl_group", plMsg);
			ActivityUtil.startActivity(getActivity(), i);
		}
	}

	/**
	 * Renders curMemberItemList directly, so notifyDataSetChanged after changing that list is
	 * enough to refresh it.
	 */
	public class AddressBookAdapter extends BaseAdapter {
		private List<MemberItem> memberItemList;
		private Context context;

		public AddressBookAdapter(List<MemberItem> memberItemList,
				Context context) {
			this.memberItemList = memberItemList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return memberItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row positions act as ids, so ids change whenever filtering reorders the list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			MemberItemViewHolder vh;
			// New rows cache their child views in a holder kept as the tag; recycled rows reuse
			// it.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.address_book_item, null);
				vh = new MemberItemViewHolder();
				vh.tvCategoryModule = (TextView) convertView
						.findViewById(R.id.tv_member_category);
				vh.llMemberModule = (LinearLayout) convertView
						.findViewById(R.id.ll_member_module);
				vh.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				vh.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
				vh.ivPhone = (ImageView) convertView.findViewById(R.id.iv_phone);
				vh.inSendPrivateLetter = (ImageView) convertView
						.findViewById(R.id.iv_send_private_letter);
				vh.tvExtraAttr = (TextView) convertView
						.findViewById(R.id.tv_extra_attr);
				convertView.setTag(vh);
			} else {
				vh = (MemberItemViewHolder) convertView.getTag();
			}

			final MemberItem memberItem = memberItemList.get(position);

			// Rows are recycled between headers and members, so each branch sets the visibility of
			// both parts and the background.
			if (memberItem.isCategory()) {
				vh.tvCategoryModule.setVisibility(View.VISIBLE);
				vh.tvCategoryModule.setText(memberItem.getCategoryName());
				convertView.setBackgroundResource(0);
				vh.llMemberModule.setVisibility(View.GONE);
			} else {
				vh.tvCategoryModule.setVisibility(View.GONE);
				vh.llMemberModule.setVisibility(View.VISIBLE);
				ImageHolder.setAvatar(vh.ivAvatar, memberItem.getEmployee()
						.getUserface());
				vh.tvName.setText(memberItem.getEmployee().getName());

				int sex = memberItem.getEmployee().getSex();
				// Values other than 0 and 1 show a transparent image so a recycled row does not
				// keep an earlier icon.
				if (sex == 0) {
					vh.ivSex.setImageResource(R.drawable.female);
				} else if(sex == 1){
					vh.ivSex.setImageResource(R.drawable.male);
				}else{
					vh.ivSex.setImageResource(R.drawable.transparent_image);
				}
				// Listeners are set on every bind so they capture this row's item rather than the
				// one the recycled view last showed.
				vh.ivPhone
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The DIAL action opens the dialer with the number filled in; it
								// does not place the call.
								Intent phoneIntent = new Intent(
										"android.intent.action.DIAL",
										Uri.parse("tel:"
												+ memberItem.getEmployee()
														.getMobile()));
								startActivity(phoneIntent);
							}
						});
				// INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned.
				if (!memberItem.getEmployee().getShowPhone()) {
					vh.ivPhone.setVisibility(View.INVISIBLE);
				} else {
					vh.ivPhone.setVisibility(View.VISIBLE);
				}
				vh.inSendPrivateLetter
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// One recipient, so createPlMessage takes its single-user path and
								// opens the letter screen.
								ArrayList<User> users = new ArrayList<User>();
								Employee emp = memberItem.getEmployee();
								users.add(new User(emp.getId(), emp.getName(),
										emp.getUserface()));
								createPlMessage(users);
							}
						});
				vh.tvExtraAttr.setText(memberItem.getEmployee().getExtraAttr());
				convertView
						.setBackgroundResource(R.drawable.topic_item_selector);
				// Tapping anywhere else on a member row opens that employee's profile.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonOperation.showUserInfo(memberItem.getEmployee()
								.getId(), memberItem.getEmployee().getName(),
								context);
					}
				});
			}
			return convertView;
		}

		private class MemberItemViewHolder {
			TextView tvCategoryModule;
			LinearLayout llMemberModule;
			ImageView ivAvatar;
			TextView tvName;
			ImageView ivSex;
			ImageView ivPhone;
			ImageView inSendPrivateLetter;
			TextView tvExtraAttr;

		}
	}
}
