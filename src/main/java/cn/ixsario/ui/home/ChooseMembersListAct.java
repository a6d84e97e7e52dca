/*
 * Shows the current user's contacts grouped under sorted category headers so the user can pick
 * members, and returns the picks to the caller. Contacts load on a background task from a local
 * cache, which is refilled from the server on a refresh or when it is empty. genMemberItemList
 * flattens them into allMemberItemList, and curMemberItemList either mirrors that list or filters
 * it as the search text changes. The list adapter reads curMemberItemList, so each change to it is
 * followed by notifyDataSetChanged. Chosen members sit in curSelectedMemberItemList, in the same
 * order as the avatar views at the front of llSelectedMembers, and a side bar built from the
 * visible category names jumps the list to the touched header.
 */
package cn.ixsario.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.R;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.data.ContactSqlHelper;
import cn.ixsario.model.Employee;
import cn.ixsario.model.MemberItem;
import cn.ixsario.model.OrgStructNode;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChooseMembersListAct extends BaseReceiverAct implements
		View.OnClickListener {
	private EditText edtSearch;
	private HorizontalScrollView hsSelectedMembers;
	private LinearLayout llSelectedMembers;
	private WaitingView waitingView;
	private ListView lvMemberList;
	private MemberItemForChooseAdapter adapter;
	/**
	 * When true, the current user is dropped from the contacts, and on a normal load the entries
	 * in addedReceivers are preselected unless isFirstChooseReceivers is also true.
	 */
	private boolean isChooseReceivers = false;
	private boolean isFirstChooseReceivers = false;
	/**
	 * Members to preselect, matched to loaded items with equals; cleared after a refresh.
	 */
	private ArrayList<MemberItem> addedReceivers = new ArrayList<MemberItem>();
	private LinearLayout llPyActionBar;
	private LinearLayout.LayoutParams pyItemLp;
	private TextView tvPyName;
	/**
	 * Window height less 158dp, used as the side bar's height when mapping a touch to a slot.
	 */
	private float pyActionBarHeight;
	private float pyItemHeight;
	/**
	 * Flattened list: each category header item followed by its employees; rebuilt on every load.
	 */
	private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
	/**
	 * Backing list passed to the adapter; it is cleared and refilled in place, never reassigned,
	 * so the reference given to the adapter keeps pointing at it.
	 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
	/**
	 * Chosen members in pick order; index i matches child i of llSelectedMembers, which
	 * deleteSelectedMember relies on.
	 */
	private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();
	/**
	 * Category names found in curMemberItemList, in list order; one side-bar entry per name.
	 */
	private List<String> curExistYpList = new ArrayList<String>();
	private List<Employee> allEmps;
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_member);
		edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
		llSelectedMembers = (LinearLayout) findViewById(R.id.ll_selected_members);
		hsSelectedMembers = (HorizontalScrollView) findViewById(R.id.hs_selected_members);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		lvMemberList = (ListView) findViewById(R.id.lv_member_list);
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A non-empty query hides the side bar, since search results contain no header
				// rows to jump to.
				if (s.toString().trim().length() > 0) {
					llPyActionBar.setVisibility(View.GONE);
				} else {
					llPyActionBar.setVisibility(View.VISIBLE);
				}
				searchMember(s.toString().trim());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes curMemberItemList, the list the adapter shows, so it stays
				// correct while filtered; header rows are ignored and employee rows toggle
				// selection.
				MemberItem item = curMemberItemList.get(position);
				if (!item.isCategory()) {
					if (item.isSelected()) {
						deleteSelectedMember(item);
					} else {
						addSelectedMember(item);
					}
				}
			}
		});
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		Button btnRefresh = (Button) findViewById(R.id.btn_update);
		btnRefresh.setOnClickListener(this);
		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

		// Must run before loading, because the success callback fills the side bar and the text
		// watcher touches llPyActionBar.
		initPyActionBar();		
		retrieveContacts(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_update:
			// While the waiting view shows, a load is in progress, so a second one is not started
			// on top of it.
			if (!waitingView.isShowing()) {
				retrieveContacts(true);
			}
			break;
		case R.id.btn_ok:
			// Returns the chosen members under "members" with result code 33.
			Intent i = new Intent();
			i.putParcelableArrayListExtra("members",
					curSelectedMemberItemList);
			setResult(33, i);
			finishWithAnim();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Groups allEmps by category string, skipping employees whose string is null or empty, then
	 * emits each category in ascending String order followed by its members in allEmps order. For
	 * example, x in "B", y in "A" and z in "B" give header A, y, header B, x, z.
	 */
	private List<MemberItem> genMemberItemList(){
		List<MemberItem> memberItems = new ArrayList<MemberItem>();
		Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
		for(Employee emp: allEmps){
			String key = emp.getCategoryString();
			if(((key==null) || (key.length()==0))){
				continue;
			}
			if(map.containsKey(key)){
				map.get(key).add(new MemberItem(emp));
			}else{
				map.put(key, new ArrayList<MemberItem>());
				map.get(key).add(new MemberItem(emp));
			}			
		}
		Object[] objects = map.keySet().toArray();
		ArrayList<String> categorys = new ArrayList<String>();
		for(Object string : objects){
			categorys.add((String)string);
		}
		Collections.sort(categorys);
		for(String categoryName: categorys){
			MemberItem categoryItem = new MemberItem(categoryName);
			memberItems.add(categoryItem);
			memberItems.addAll(map.get(categoryName));
		}
		return memberItems;
	}
	
	/**
	 * Drops every employee whose id equals the current user's id; the iterator's own remove avoids
	 * a ConcurrentModificationException during the loop.
	 */
	private void removeMyselfFromAllEmpList(){
		Iterator<Employee> itor = allEmps.iterator();
		while(itor.hasNext()){
			Employee emp = itor.next();
			if(emp.getId() == getAppSession().getCurrentUser().getId()){
				itor.remove();
			}
		}
	}

	/**
	 * Builds an avatar view for each already chosen member, in list order, then scrolls the row
	 * toward its end.
	 */
	private void setSelectedMembersView() {
		for (MemberItem memberItem : curSelectedMemberItemList) {
			View view = View.inflate(this, R.layout.selected_member_item, null);
			ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			ImageHolder.setAvatar(ivAvatar, memberItem.getEmployee()
					.getUserface());
			tvName.setText(memberItem.getEmployee().getName());
			view.setTag(memberItem);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MemberItem item = (MemberItem) v.getTag();
					// Removes the view itself rather than by index, so it does not depend on the
					// view's position in the row.
					llSelectedMembers.removeView(v);
					item.setSelected(false);
					curSelectedMemberItemList.remove(item);
					adapter.notifyDataSetChanged();
				}
			});
			// Inserting at childCount - 1 keeps the row's existing last child last, so avatars
			// occupy indexes 0 to n-1 in selection order.
			llSelectedMembers
					.addView(view, llSelectedMembers.getChildCount() - 1);
		}
		// Aims at the row width plus 50dp per avatar, past the current end, so the newest avatars
		// come into view.
		int x = llSelectedMembers.getWidth()
				+ DensityUtil.dip2px(this, 50) * curSelectedMemberItemList.size();
		hsSelectedMembers.smoothScrollTo(x, 0);
	}

	/**
	 * Marks the item selected, appends it to the chosen list and its avatar to the row at the
	 * matching index, and scrolls to show it; tapping the avatar undoes the choice through
	 * deleteSelectedMember.
	 */
	private void addSelectedMember(MemberItem memberItem) {
		memberItem.setSelected(true);
		adapter.notifyDataSetChanged();
		curSelectedMemberItemList.add(memberItem);
		View view = View.inflate(this, R.layout.selected_member_item, null);
		ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		ImageHolder.setAvatar(ivAvatar, memberItem.getEmployee().getUserface());
		tvName.setText(memberItem.getEmployee().getName());
		view.setTag(memberItem);
		llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);
		// Row width plus one 50dp avatar, aiming past the end so the new avatar comes into view.
		int x = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50);
		hsSelectedMembers.smoothScrollTo(x, 0);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteSelectedMember((MemberItem) v.getTag());
			}
		});
	}

	/**
	 * Removes every child but the last by repeatedly removing index 0; with 4 children, 3 removals
	 * leave the original last child. A row with one child is left as is.
	 */
	private void clearSelectedMemberView() {
		if (llSelectedMembers.getChildCount() != 1) {
			int count = llSelectedMembers.getChildCount();
			for (int i = 1; i < count; i++) {
				llSelectedMembers.removeViewAt(0);
			}
		}
	}

	private void deleteSelectedMember(MemberItem memberItem) {
		// The index must be read before the item is removed; it equals the avatar's position
		// because both were appended in the same order.
		int index = curSelectedMemberItemList.indexOf(memberItem);
		curSelectedMemberItemList.remove(memberItem);
		llSelectedMembers.removeViewAt(index);
		memberItem.setSelected(false);
		adapter.notifyDataSetChanged();
	}

	private void searchMember(String key) {
		// Nothing to filter until the first load creates the adapter; the success callback calls
		// this again with the current text.
		if (adapter == null) {
			return;
		}
		// A non-blank key keeps only employee items whose employee matches it, in list order, so
		// results carry no headers; a blank key restores the full list.
		if (!key.trim().equals("")) {
			List<MemberItem> members = new ArrayList<MemberItem>();
			for (MemberItem item : allMemberItemList) {
				if (!item.isCategory() && item.getEmployee().isMatched(key)) {
					members.add(item);
				}
			}
			curMemberItemList.clear();
			curMemberItemList.addAll(members);
			adapter.notifyDataSetChanged();
		} else {
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * For each entry in addedReceivers, marks the first equal item in allMemberItemList selected
	 * and adds it to the chosen list; entries with no match are skipped. Must run after
	 * allMemberItemList is rebuilt, since it selects the new item objects.
	 */
	private void initAllMembersStatusByAddedReceivers() {
		for (int i = 0; i < addedReceivers.size(); i++) {
			MemberItem addedReceiver = addedReceivers.get(i);
			for (int j = 0; j < allMemberItemList.size(); j++) {
				MemberItem memberItem = allMemberItemList.get(j);
				if (memberItem.equals(addedReceiver)) {
					memberItem.setSelected(true);
					curSelectedMemberItemList.add(memberItem);
					break;
				}
			}
		}
	}
	
	/**
	 * forUpdate true fetches contacts from the server and rewrites the cache before reading it;
	 * false reads the cache and fetches only if the cache holds no employees.
	 */
	private void retrieveContacts(final boolean forUpdate) {
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				waitingView.show();
			}

			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure {
				int userId = getAppSession().getCurrentUser().getId();
				int orgId = getAppSession().getCurrentUser().getDefaultOrgId();
				ContactSqlHelper helper = ContactSqlHelper
						.getInstance(ChooseMembersListAct.this);
				List<OrgStructNode> result = null;
				if (forUpdate) {
					result = WeiboBiz.retrieveContacts(orgId);
					helper.updateContactsCache(result, userId, orgId);
				}
				allEmps = helper.getEmployeeList(userId, orgId);
				// An empty cache on a normal load falls back to the server once; a refresh has
				// already fetched, so it is not repeated.
				if (allEmps.size() == 0 && !forUpdate) {
					result = WeiboBiz.retrieveContacts(orgId);
					helper.updateContactsCache(result, userId, orgId);
					allEmps = helper.getEmployeeList(userId, orgId);
				}
				// The success callback works from allEmps rather than this value, which stays null
				// when only the cache was read.
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Hiding the waiting view lets the refresh button's check in onClick start a load
				// again.
				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				// The current user is removed before items are built, so they never appear as a
				// choice.
				if (isChooseReceivers) {
					removeMyselfFromAllEmpList();
				}
				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList());
				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);
				// Preselection happens only on a normal load; a refresh discards all selections
				// below instead.
				if ((isChooseReceivers && !isFirstChooseReceivers)
						&& (!forUpdate)) {
					initAllMembersStatusByAddedReceivers();
					setSelectedMembersView();
				}
				// The adapter is created once, bound to curMemberItemList; later loads only notify
				// it.
				if (adapter == null) {
					adapter = new MemberItemForChooseAdapter(
							curMemberItemList, ChooseMembersListAct.this);
					lvMemberList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// A refresh drops all selections: avatars, the chosen list and the preselection
				// list are cleared together.
				if (forUpdate) {
					clearSelectedMemberView();
					curSelectedMemberItemList.clear();
					addedReceivers.clear();
				}
				// Rebuilds the side bar from the full list, then reapplies any search text typed
				// before the load finished.
				updatePyActionModule();
				searchMember(edtSearch.getText().toString().trim());
			}
		};
		updateContactsTask.execute();
	}

	/**
	 * Sets up the category side bar: entries share its height equally, and a touch shows the
	 * touched category name in tvPyName and jumps the list to that header.
	 */
	private void initPyActionBar() {
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);
		pyItemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1.0f;
		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		pyActionBarHeight = windowHeight - DensityUtil.dip2px(this, 158);
		llPyActionBar.setVisibility(View.VISIBLE);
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
				// Returning true keeps this listener receiving the MOVE and UP events of the
				// gesture.
				return true;
			}
		});
	}

	private void updatePyActionModule() {
		// The names list is rebuilt first, because both the entry views and the slot height are
		// derived from it.
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();
	}

	private void updateCurExistPyList() {
		curExistYpList.clear();
		for(MemberItem item:curMemberItemList){
			if(item.isCategory()){
				curExistYpList.add(item.getCategoryName());
			}
		}
	}

	private void updatepyItemHeight() {
		// Bar height divided by the number of categories; with no categories this float division
		// gives infinity, so every touch maps to slot 0 and finds no name.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}

	private void updatePyActionBarView() {
		llPyActionBar.removeAllViews();
		for (String py : curExistYpList) {
			TextView tv = new TextView(this);
			tv.setText(py);
			tv.setTextSize(12);
			tv.setTextColor(0xff88919d);
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);
			// Every entry shares pyItemLp, zero height with weight 1, so all entries split the bar
			// equally.
			llPyActionBar.addView(tv, pyItemLp);
		}
	}

	private void updateView(float yPos) {
		String name = "";
		// Truncates to the touched slot. For example, an 800px bar with 10 categories gives 80px
		// slots; y=100 yields 1.25, which truncates to 1.
		int i = (int)(yPos / pyItemHeight);
		// A touch above the bar gives a negative y and is clamped to the first slot; a slot past
		// the last name leaves name empty.
		if(i<0){
			i = 0;
		}
		if (i < curExistYpList.size()) {
			name = curExistYpList.get(i);
		}
		// An empty name leaves the previous text in tvPyName.
		if (!name.equals("")) {
			tvPyName.setText(name);
		}
		int selection = -1;
		// Finds the header row for the name; names are unique because they come from the grouping
		// map's keys.
		for (int index = 0; index < curMemberItemList.size(); index++) {
			MemberItem item = curMemberItemList.get(index);
			if (item.isCategory()) {
				if (item.getCategoryName().equals(name)) {
					selection = index;
				}
			}
		}
		// With no matching header the list position is left unchanged.
		if (selection != -1) {
			lvMemberList.setSelection(selection);
		}
	}
	
	@Override
	protected void finishWithAnim(){
		finish();
		// Called right after finish so the top_to_bottom animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateContactsTask != null) {
			// Asks any load still running to cancel, allowing interruption.
			updateContactsTask.cancel(true);
		}
	}
}
