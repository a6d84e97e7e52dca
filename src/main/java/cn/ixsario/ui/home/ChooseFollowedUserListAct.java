/*
 * Lets the user pick people from their followed users and returns them to the caller. A background
 * task reads the followed users from a local cache, or fetches them from the server when the cache
 * is empty or refresh is pressed. The results are flattened into sorted category headers, each
 * followed by its members. The list shows curMemberItemList, which holds either the full list or
 * search hits. curSelectedMemberItemList and the avatar chips in llSelectedMembers are kept in the
 * same order. A side bar of category names jumps the list to the touched category, and OK returns
 * the selection.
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
import cn.ixsario.api.biz.FriendsBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.data.FollowedUserSqlHelper;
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

public class ChooseFollowedUserListAct extends BaseReceiverAct implements
		View.OnClickListener {

	/**
	 * 全局变量
	 */
	private boolean isChooseReceivers = false;
	private boolean isFirstChooseReceivers = false;
	private ArrayList<MemberItem> addedReceivers = new ArrayList<MemberItem>();

	private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
	/**
	 * The adapter is built on this exact list, so the code updates it in place with clear and
	 * addAll rather than reassigning it.
	 */
	private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
	private List<Employee> allEmps;
	/**
	 * Its order matches the chip views in llSelectedMembers, which deleteSelectedMember relies on
	 * to remove a chip by index. The strip's last child is not a chip and always stays at the end.
	 */
	private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();

	// 用来存放当前拥有的拼音首字母的拼音的列表
	private List<String> curExistYpList = new ArrayList<String>();

	/**
	 * 控件声明
	 */
	private EditText edtSearch;
	private LinearLayout llSelectedMembers;
	private HorizontalScrollView hsSelectedMembers;
	private WaitingView waitingView;
	private ListView lvMemberList;
	private LinearLayout llPyActionBar;
	private TextView tvPyName;

	/**
	 * 相关变量
	 */
	private LinearLayout.LayoutParams pyItemLp;

	private MemberItemForChooseAdapter adapter;

	/**
	 * pyItemHeight is the height of one side-bar slot: pyActionBarHeight divided by the number of
	 * categories.
	 */
	private float pyItemHeight;
	private float pyActionBarHeight;

	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_member);

		((TextView) findViewById(R.id.tv_title)).setText(R.string.my_followed);

		edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
		llSelectedMembers = (LinearLayout) findViewById(R.id.ll_selected_members);
		hsSelectedMembers = (HorizontalScrollView) findViewById(R.id.hs_selected_members);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		lvMemberList = (ListView) findViewById(R.id.lv_member_list);

		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Search results contain no headers, so the side bar is hidden while a key is
				// typed.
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
				// The position indexes curMemberItemList, the list the adapter shows. Header rows
				// ignore taps, and a member row toggles between selected and unselected.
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

		initPyActionBar();

		retrieveFollowedUsers(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;

		case R.id.btn_update:
			// Refresh is ignored while a load is still showing the waiting view.
			if (!waitingView.isShowing()) {
				retrieveFollowedUsers(true);
			}
			break;

		case R.id.btn_ok:
			Intent i = new Intent();
			i.putParcelableArrayListExtra("members", curSelectedMemberItemList);
			// The selection goes back under "members" with result code 33.
			setResult(33, i);

			finishWithAnim();
			break;
		}
	}

	/**
	 * Members are grouped by category string, and employees with a null or empty category are left
	 * out. The keys are sorted in natural String order, and members keep their encounter order
	 * within a group. For example, categories B, A, B give A-header, A1, B-header, B1, B2.
	 */
	private List<MemberItem> genMemberItemList() {
		List<MemberItem> memberItems = new ArrayList<MemberItem>();

		Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();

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

		Object[] objects = map.keySet().toArray();
		ArrayList<String> categorys = new ArrayList<String>();
		for (Object category : objects) {
			categorys.add((String) category);
		}
		Collections.sort(categorys);

		for (String categoryName : categorys) {
			MemberItem categoryItem = new MemberItem(categoryName);
			memberItems.add(categoryItem);
			memberItems.addAll(map.get(categoryName));
		}

		return memberItems;
	}

	/**
	 * The iterator's remove deletes entries during the loop without a
	 * ConcurrentModificationException. Every entry with the current user's id is dropped.
	 */
	private void removeMyselfFromAllEmpList() {
		Iterator<Employee> itor = allEmps.iterator();
		while (itor.hasNext()) {
			Employee emp = itor.next();
			if (emp.getId() == getAppSession().getCurrentUser().getId()) {
				itor.remove();
			}
		}
	}

	/**
	 * A chip is built for each already selected item, in list order. Each chip is inserted before
	 * the strip's last child. Its click handler removes the chip by view, not by index.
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
					llSelectedMembers.removeView(v);
					item.setSelected(false);
					curSelectedMemberItemList.remove(item);
					adapter.notifyDataSetChanged();
				}
			});

			llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);
		}

		// The scroll target moves past the current width by 50dp per chip. With a 300px strip,
		// density 2 and three chips, it is 300 + 100 × 3 = 600.
		int x = llSelectedMembers.getWidth()
				+ DensityUtil.dip2px(this, 50)
				* curSelectedMemberItemList.size();
		hsSelectedMembers.smoothScrollTo(x, 0);
	}

	/**
	 * The item is appended to the list and its chip to the strip at the same position, which keeps
	 * the index pairing that deleteSelectedMember needs.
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
	 * 清空所选的控件
	 */
	private void clearSelectedMemberView() {
		// The loop removes childCount-1 views from index 0, leaving only the trailing child. For
		// example, 4 children lead to 3 removals.
		if (llSelectedMembers.getChildCount() == 1) {
			// 已经空了什么也不做
		} else {
			int count = llSelectedMembers.getChildCount();
			for (int i = 1; i < count; i++) {
				llSelectedMembers.removeViewAt(0);
			}
		}
	}

	private void deleteSelectedMember(MemberItem memberItem) {
		// The index is read before the removal because the chip sits at that same index in the
		// strip. indexOf uses equals, so the first equal item decides.
		int index = curSelectedMemberItemList.indexOf(memberItem);

		curSelectedMemberItemList.remove(memberItem);
		llSelectedMembers.removeViewAt(index);
		memberItem.setSelected(false);

		adapter.notifyDataSetChanged();
	}

	/**
	 * The adapter is null until the first load finishes. An empty key restores the full list with
	 * its headers. Any other key keeps only the members whose employee matches it, with no
	 * headers.
	 */
	private void searchMember(String key) {
		if (adapter == null) {
			return;
		}
		if (key.trim().equals("")) {
			curMemberItemList.clear();
			curMemberItemList.addAll(allMemberItemList);

			adapter.notifyDataSetChanged();

			return;
		}

		List<MemberItem> members = new ArrayList<MemberItem>();

		for (MemberItem item : allMemberItemList) {
			if (item.isCategory()) {
				continue;
			}
			if (item.getEmployee().isMatched(key)) {
				members.add(item);
			}
		}

		curMemberItemList.clear();
		curMemberItemList.addAll(members);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Each added receiver marks the first equal item in the full list and adds it to the
	 * selection.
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
	 * doExecute runs off the UI thread. A refresh first fetches from the server and rewrites the
	 * cache. Every run then reads the cache into allEmps, which onExecuteSucceeded consumes in
	 * place of the returned value. That returned value stays null when the cache alone served the
	 * data.
	 */
	private void retrieveFollowedUsers(final boolean forUpdate) {
		updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				waitingView.show();
			}

			@Override
			protected List<OrgStructNode> doExecute() throws ZYException,
					BizFailure {
				List<OrgStructNode> result = null;

				int userId = getAppSession().getCurrentUser().getId();
				FollowedUserSqlHelper helper = FollowedUserSqlHelper
						.getInstance(ChooseFollowedUserListAct.this);

				if (forUpdate) {
					result = FriendsBiz.retrieveFollowedUsers(userId);
					helper.updateFollowedUserCache(result, userId);
				}

				allEmps = helper.getEmployeeList(userId);

				// 缓存中没有就要取一次服务端
				if (allEmps.size() == 0) {
					// The server is fetched only once per run: after a refresh, an empty cache is
					// accepted as it is.
					if (!forUpdate) {
						result = FriendsBiz.retrieveFollowedUsers(userId);
						helper.updateFollowedUserCache(result, userId);

						allEmps = helper.getEmployeeList(userId);
					}
				}

				return result;
			}

			// Hides the waiting view shown in onPreExecute.
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				waitingView.hide();
			}

			@Override
			protected void onExecuteSucceeded(List<OrgStructNode> result) {
				if (isChooseReceivers) {
					removeMyselfFromAllEmpList();
				}

				// Both lists are rebuilt in place, so the adapter's list reference stays valid.
				allMemberItemList.clear();
				allMemberItemList.addAll(genMemberItemList());

				curMemberItemList.clear();
				curMemberItemList.addAll(allMemberItemList);

				// 初始化已经选择的对象
				if (isChooseReceivers && !isFirstChooseReceivers && !forUpdate) {
					// 初始化所有member的可见性
					initAllMembersStatusByAddedReceivers();
					// 设置member选中显示的状态
					setSelectedMembersView();
				}

				// The adapter is created on the first successful load only; later loads just
				// notify it.
				if (adapter == null) {
					adapter = new MemberItemForChooseAdapter(curMemberItemList,
							ChooseFollowedUserListAct.this);
					lvMemberList.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				// genMemberItemList creates new item objects, so after a refresh the old selection
				// and its chips no longer match and are dropped.
				if (forUpdate) {
					// 将所有已经选择的清空
					clearSelectedMemberView();
					curSelectedMemberItemList.clear();
					addedReceivers.clear();
				}

				updatePyActionModule();
				// The current search text is reapplied so that a reload keeps the visible filter.
				searchMember(edtSearch.getText().toString().trim());
			}
		};
		updateContactsTask.execute();
	}

	@Override
	protected void finishWithAnim() {
		// This screen closes with its own exit animation, sliding down from the top.
		finish();
		overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
	}

	private void initPyActionBar() {
		llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
		tvPyName = (TextView) findViewById(R.id.tv_py_name);

		// A height of 0 with weight 1 makes the name entries share the bar height equally.
		pyItemLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		pyItemLp.gravity = Gravity.CENTER;
		pyItemLp.weight = 1;

		@SuppressWarnings("deprecation")
		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();

		// The bar height is taken as the screen height minus 158dp. For example, a 1920px screen
		// at density 3 gives 1920 - 474 = 1446px, which is 48.2px per slot with 30 categories.
		pyActionBarHeight = windowHeight - DensityUtil.dip2px(this, 158);

		llPyActionBar.setVisibility(View.VISIBLE);
		llPyActionBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down shows the floating name and the bar background, and move keeps them
				// updated. Up and any other action hide them. Returning true keeps the move and up
				// events coming to this listener.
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

	private void updatePyActionModule() {
		updateCurExistPyList();
		updatePyActionBarView();
		updatepyItemHeight();
	}

	private void updateCurExistPyList() {
		curExistYpList.clear();
		for (MemberItem item : curMemberItemList) {
			if (item.isCategory()) {
				curExistYpList.add(item.getCategoryName());
			}
		}
	}

	private void updatepyItemHeight() {
		// With no categories, the float division gives infinity, so every touch maps to slot 0 and
		// finds no name.
		pyItemHeight = pyActionBarHeight / curExistYpList.size();
	}

	private void updatePyActionBarView() {
		llPyActionBar.removeAllViews();

		for (String py : curExistYpList) {
			TextView tv = new TextView(this);
			tv.setText(py);
			tv.setTextSize(12);
			tv.setTextColor(0xff88919D);
			tv.setPadding(7, 0, 7, 0);
			tv.setGravity(Gravity.CENTER);
			llPyActionBar.addView(tv, pyItemLp);
		}
	}

	private void updateView(float yPos) {
		String name = "";

		// Truncates to the touched slot: with 48.2px slots, y = 120 gives 2.49, which maps to
		// index 2. Negative y is clamped to 0.
		int i = (int) (yPos / pyItemHeight);
		if (i < 0) {
			i = 0;
		}
		// A touch below the last slot leaves the name empty, so the floating text keeps its
		// previous value.
		if (i < curExistYpList.size()) {
			name = curExistYpList.get(i);
		}
		if (!(name.equals(""))) {
			tvPyName.setText(name);
		}

		// Header names come from map keys and are unique, so at most one row matches. The list
		// scrolls only when that header is present.
		int selection = -1;
		for (int index = 0; index < curMemberItemList.size(); index++) {
			MemberItem item = curMemberItemList.get(index);

			if (item.isCategory() && item.getCategoryName().equals(name)) {
				selection = index;
			}
		}
		if (selection != -1) {
			lvMemberList.setSelection(selection);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels a load still in progress when the screen is destroyed, with interruption
		// allowed.
		if (updateContactsTask != null) {
			updateContactsTask.cancel(true);
		}
	}
}
