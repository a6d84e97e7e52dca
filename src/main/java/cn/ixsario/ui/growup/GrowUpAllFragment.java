/*
 * Shows one student's care records in an expandable list, one group per CareDate, with group 0
 * filled and expanded at once and other groups loaded by month the first time they expand empty.
 * init builds the list only when the arguments carry a student id, face, name, a parcelled
 * CareInitInfo and a type. getAllData splits teacher and parent records into runs of equal ctime
 * and interleaves them pair by pair to make the child rows. Pull-to-refresh and the delete
 * broadcast rebuild the adapter through loadInitData on a background task. The other broadcasts
 * patch child 0 of group 0 in place.
 */
package cn.ixsario.ui.growup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.api.biz.task.EasyLocalTask;
import cn.ixsario.model.Care;
import cn.ixsario.model.CareDate;
import cn.ixsario.model.CareInfo;
import cn.ixsario.model.CareInitInfo;
import cn.ixsario.ui.fragment.BaseTabFragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi","SimpleDateFormat" })
public class GrowUpAllFragment extends BaseTabFragment {
	// Read from the arguments with -1 when absent; a studentId of -1 stops init and makes
	// loadInitData skip the fetch.
	private int orgId;
	private int studentId;

	private String type;
	private String studentFace;
	private String studentName;

	// careInfo feeds every getAllData(0) call and is replaced by loadInitData; careInfoUpdate is
	// read only by getAllData(1).
	private CareInitInfo careInfo;
	private CareInitInfo careInfoUpdate;

	private CareExpandableListView listView;
	protected BroadcastReceiver receiver;

	// Null until init or loadInitData builds it; onFeedback ignores every broadcast while it is
	// null.
	private GrowUpCareAdapter mAdapter;

	/**
	 * 新建实例，参数保存在arguments中
	 * 
	 * @return
	 */
	public static GrowUpAllFragment create(Bundle savedInstanceState) {
		// The Bundle is kept as the instance's arguments. init reads them when onActivityCreated
		// runs.
		GrowUpAllFragment mGrowUpAllFragment = new GrowUpAllFragment();
		mGrowUpAllFragment.setArguments(savedInstanceState);
		return mGrowUpAllFragment;
	}

	@Override
	protected int getContentViewID() {
		return R.layout.growup_fragment_teacher_new;
	}

	@Override
	public void autoRefresh() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onFeedback(intent);
			}

		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("ixsario.action.sending.common.care");
		filter.addAction("ixsario.action.create.common.care.ok");
		filter.addAction("ixsario.action.create.common.care.ng");
		filter.addAction("ixsario.action.create.common.care.del");
		// Registered on the activity rather than the fragment, so it must be unregistered in
		// onDestroyView or the receiver outlives the view.
		getAct().registerReceiver(receiver, filter);

		// Runs after registration, so a broadcast that arrives before the adapter exists reaches
		// onFeedback and is dropped by its null check.
		init(getArguments());
	}

	@Override
	public void onDestroyView() {
		if (receiver != null) {
			// Clearing the field makes a second onDestroyView skip the unregister call.
			getAct().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * 初始化控件 业务逻辑 监听 数据
	 */
	private void init(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			orgId = savedInstanceState.getInt("orgId", -1);
			studentId = savedInstanceState.getInt("studentId", -1);
			studentFace = savedInstanceState.getString("studentFace");
			studentName = savedInstanceState.getString("studentName");
			// A face or name that is null or equal to "" leaves the list without an adapter, and
			// nothing else on the page is set up.
			if (studentId != -1 && studentFace != null && !studentFace.equals("") && studentName != null && !studentName.equals("")) {
				careInfo = savedInstanceState.getParcelable("careInfo");

				if (careInfo != null) {
					type = savedInstanceState.getString("type");
					if (type != null && !type.equals("")) {
						List<BaseModel> careDate = getGroupData();

						listView = (CareExpandableListView) findViewById(R.id.expandableListViewGrowUp);

						listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

							@Override
							public void onGroupCollapse(int groupPosition) {
								// The adapter's map is keyed by group position; a group whose view
								// has not been built yet gives null and keeps its arrow as it is.
								if (mAdapter.getGroupsViewMap().size() != 0) {
									View v = mAdapter.getGroupsViewMap().get(
											groupPosition);
									if (v != null) {
										ImageView imageGroup = (ImageView) v
												.findViewById(R.id.imageViewGroup);
										imageGroup
												.setBackgroundResource(R.drawable.growup_coll);
									}
								}
							}

						});
						listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

							@Override
							public void onGroupExpand(int groupPosition) {
								if (mAdapter.getGroupsViewMap().size() != 0) {
									View v = mAdapter.getGroupsViewMap().get(
											groupPosition);
									if (v != null) {
										ImageView imageGroup = (ImageView) v
												.findViewById(R.id.imageViewGroup);
										imageGroup
												.setBackgroundResource(R.drawable.growup_expe);
									}

									int vCount = mAdapter
											.getChildrenCount(groupPosition);

									// Group 0 already holds getAllData(0) from adapter creation,
									// so only later groups are fetched, and only while they have
									// no children, which stops a refetch on each expand.
									if (groupPosition != 0 && vCount == 0) {
										loadDataByDate(groupPosition, mAdapter);
									}
								}
							}

						});
						listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
							@Override
							public void onRefresh(
									PullToRefreshBase<ExpandableListView> refreshView) {
								loadInitData();

							}

						});

						// The listeners above read mAdapter only when they fire, so they use
						// whichever adapter loadInitData installed last.
						mAdapter =  new GrowUpCareAdapter(
								careDate, getAllData(0), getActivity());
						mAdapter
								.setNotifyDataSetListener(notifyDataSetListener);
						listView.setAdapter(mAdapter);

						// Expanding group 0 calls onGroupExpand, which swaps its arrow but loads
						// nothing because position 0 is excluded.
						listView.expandGroup(0);
					}
				}
			}

		}

	}

	// Refetches the whole CareInitInfo off the main thread, then replaces the adapter, so any
	// months loaded into other groups are lost.
	private void loadInitData() {
		waitingView.show();
		new EasyLocalTask<Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (studentId != -1) {
						// orgId is passed as text; 12 becomes "12".
						careInfo = CareBiz.getInitCareInfoList(orgId + "",
								studentId);
					}

				} catch (Exception e) {
					Log.e("scy", "getInitCareInfoList failed", e);
					// Null marks the failure that onPostExecute reports with a toast.
					careInfo = null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (careInfo == null) {
					Toast.makeText(App.getAppContext(), "加载数据失败！",
							Toast.LENGTH_LONG).show();
					// Both branches end the pull-to-refresh and hide the waiting view, so neither
					// is left spinning.
					listView.onRefreshComplete();
					waitingView.hide();
				} else {
					List<BaseModel> careDate = getGroupData();

					mAdapter = new GrowUpCareAdapter(
							careDate, getAllData(0), getActivity());
					mAdapter.setNotifyDataSetListener(notifyDataSetListener);
					listView.setAdapter(mAdapter);
					listView.expandGroup(0);
					listView.onRefreshComplete();
					waitingView.hide();
				}

			}
		}.execute();
	}

	/**
	 * 展开分组时按该分组的年月加载数据
	 * @param groupPosition
	 */
	private void loadDataByDate(int groupPosition, GrowUpCareAdapter adapter) {
		CareDate care = (CareDate) adapter.getGroup(groupPosition);
		// The group timestamp is in seconds and DateFormat needs milliseconds; 1,000,000,000
		// becomes 1,000,000,000,000, which is then formatted in the device's default time zone.
		Long nCareDate = care.getTimestamp()*1000L;

		DateFormat df = new SimpleDateFormat("yyyy");
		String strYear = df.format(nCareDate);
		DateFormat df1 = new SimpleDateFormat("MM");
		// "MM" gives a two-digit month with a leading zero, such as "03".
		String strMonth = df1.format(nCareDate);

		loadMonthData(strYear, strMonth, groupPosition);
	}

	private void loadMonthData(String strYear, String strMonth,
			final int groupPosition) {
		waitingView.show();
		new EasyLocalTask<Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {

						careInfoUpdate = null;
					
				} catch (Exception e) {

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (careInfoUpdate == null) {
					Toast.makeText(App.getAppContext(), "加载数据失败！",
							Toast.LENGTH_LONG).show();
					waitingView.hide();
				} else {
					// Only the first run of the merged update is put into the expanded group; any
					// further runs are dropped.
					List<List<BaseModel>> tempList = getAllData(1);
					if (tempList.size() != 0) {

						mAdapter.fillData(groupPosition, tempList.get(0));// 获取更新数据
						mAdapter.notifyDataSetChanged();
					}
					waitingView.hide();
				}

			}
		}.execute();
	}

	/**
	 * 设置Group内容
	 * 
	 * @return
	 */
	private List<BaseModel> getGroupData() {
		// One group per CareDate, in the order careInfo returns them.
		List<BaseModel> group = new ArrayList<BaseModel>();
		List<CareDate> careDate = careInfo.getCareDates();
		for (int i = 0; i < careDate.size(); i++) {
			group.add(careDate.get(i));
		}

		return group;
	}

	/**
	 * 设置老师内容
	 * 
	 * @return
	 */
	private ArrayList<List<BaseModel>> getTeacherData(int type) {
		List<BaseModel> teacher = new ArrayList<BaseModel>();
		if (type == 1) {
			teacher = careInfoUpdate.getCareTeachers();// 如果是更新就获取更新后数据
		} else {
			teacher = careInfo.getCareTeachers();// 如果是初始化就获取初始化的数据
		}

		ArrayList<List<BaseModel>> list = new ArrayList<List<BaseModel>>();

		ArrayList<BaseModel> item = null;
		// 日期需要判断有多少个日期需要拼成多少个数组
		String strDate = "";
		for (int i = 0; i < teacher.size(); i++) {
			Care care = (Care) teacher.get(i);

			// Only neighbouring records are compared, so ctimes a,a,b,a give three runs:
			// [a,a],[b],[a].
			if (!strDate.equals(care.getCtime())) {
				if (item != null) {
					list.add(item);
				}

				item = new ArrayList<BaseModel>();
			}
			care.setGrowupType("teacher");// 区别type
			strDate = care.getCtime();
			item.add(care);
		}
		// With no records the result is one empty run, never an empty list, so getAllData still
		// produces one child list.
		if (item == null) {
			item = new ArrayList<BaseModel>();
		}
		list.add(item);
		return list;
	}

	/**
	 * 家长内容
	 * 
	 * @return
	 */
	private ArrayList<List<BaseModel>> getParentsData(int type) {
		List<BaseModel> parents = new ArrayList<BaseModel>();
		if (type == 1) {
			parents = careInfoUpdate.getCareParents();
		} else {
			parents = careInfo.getCareParents();
		}

		ArrayList<List<BaseModel>> list = new ArrayList<List<BaseModel>>();
		ArrayList<BaseModel> item = null;

		String strDate = "";
		for (int i = 0; i < parents.size(); i++) {
			Care care = (Care) parents.get(i);

			if (!strDate.equals(care.getCtime())) {
				if (item != null) {
					list.add(item);
				}

				item = new ArrayList<BaseModel>();
			}
			care.setGrowupType("parent");// 区分type
			strDate = care.getCtime();
			item.add(care);
		}

		if (item == null) {
			item = new ArrayList<BaseModel>();
		}

		list.add(item);

		return list;
	}

	// Merges parent run z with teacher run z, walking pairs by the parent run's length, so each
	// run index yields one child list for the adapter.
	private ArrayList<List<BaseModel>> getAllData(int type) {
		ArrayList<List<BaseModel>> all = new ArrayList<List<BaseModel>>();

		List<List<BaseModel>> parents = getParentsData(type);
		List<List<BaseModel>> teachers = getTeacherData(type);

		for (int z = 0; z < parents.size(); z++) {
			List<BaseModel> tempP = parents.get(z);
			List<BaseModel> tempT = teachers.get(z);
			// In update mode a missing parent run is skipped and adds no list.
			if (type == 1 && tempP == null) {
				continue;
			}

			List<BaseModel> tempSort = new ArrayList<BaseModel>();

			for (int y = 0; y < tempP.size(); y++) {
				Care pCare = (Care) tempP.get(y);
				Care tCare = (Care) tempT.get(y);

				// getIsEmpty of 1 marks a blank slot: only the filled side of a pair is kept, and
				// a pair that is blank on both sides adds nothing.
				if (pCare.getIsEmpty() == 1 && tCare.getIsEmpty() != 1) {
					tempSort.add(tCare);
					continue;
				} else if (pCare.getIsEmpty() != 1 && tCare.getIsEmpty() == 1) {
					tempSort.add(pCare);
					continue;
				} else if (pCare.getIsEmpty() != 1 && tCare.getIsEmpty() != 1) {
					// When both are filled the earlier timestamp goes first: parent 200 and
					// teacher 100 give teacher, then parent.
					if (pCare.getTimestamp() > tCare.getTimestamp()) {
						tempSort.add(tCare);
						tempSort.add(pCare);
					} else {
						tempSort.add(pCare);
						tempSort.add(tCare);
					}

				}
			}
			all.add(tempSort);
		}
		return all;
	}

	@Override
	public void onFeedback(Intent intent) {
		String action = intent.getAction();
		if (mAdapter == null) {
			return;
		}
		if (action.equals("ixsario.action.sending.common.care")) {
			CareInfo result = (CareInfo) intent.getParcelableExtra("model");
			Care care = result.getCare();
			care.setGrowupType("teacher");
			// The username is blanked and the tag set to teacher before the care reaches the
			// adapter.
			care.setUsername("");
			mAdapter.fillOneData(0, care, 0);
			mAdapter.notifyDataSetChanged();
		} else if (action.equals("ixsario.action.create.common.care.ok")) {
			CareInfo result = (CareInfo) intent.getParcelableExtra("model");
			Care care = result.getCare();
			care.setGrowupType("teacher");
			care.setUsername("");
			mAdapter.replaceOneData(0, care, 0);
			mAdapter.notifyDataSetChanged();
		} else if (action.equals("ixsario.action.create.common.care.ng")) {
			mAdapter.removeOneData(0, 0);
			mAdapter.notifyDataSetChanged();
		} else if (action.equals("ixsario.action.create.common.care.del")) {
			loadInitData();
		}

	}

	/*
	 * 数据删除后发送广播以重新加载
	 */
	private GrowUpCareAdapter.NotifyDataSetListener notifyDataSetListener = new GrowUpCareAdapter.NotifyDataSetListener() {

		@Override
		public void notifyDataSet(int groupPosition, int childPosition) {
			// The positions are ignored; the del broadcast comes back to this fragment's own
			// receiver, which reloads the whole list.
			Intent i = new Intent();
			i.setAction("ixsario.action.create.common.care.del");
			getAct().sendBroadcast(i);
		}
	};
}
