/*
 * Shows a student's growth record as two side-by-side expandable lists, teacher entries on the
 * left and parent entries on the right, both under the same date headers. onCreate reads the org,
 * student and avatar from the intent, wires the listeners in init, then loadInitData fetches a
 * CareInitInfo off the UI thread and builds both CareAdapters from one shared group list.
 * Expanding, collapsing and scrolling either list is mirrored onto the other, and
 * m_bExpandLeft/m_bExpandRight keep the mirrored call from echoing back. onFeedback reacts to
 * broadcasts that insert, confirm or drop the newest parent entry, then refreshes the heart scales
 * and the snail progress bar.
 */
package cn.ixsario.ui.growup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.R;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.api.biz.task.EasyLocalTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.Care;
import cn.ixsario.model.CareDate;
import cn.ixsario.model.CareInfo;
import cn.ixsario.model.CareInitInfo;
import cn.ixsario.ui.BaseReceiverFragmentAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 成长记录
 * 
 */
@SuppressLint("SimpleDateFormat")
public class GrowUpAct extends BaseReceiverFragmentAct implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private ExpandableListView listViewLeft;
	private ExpandableListView listViewRight;
	private CareAdapter mAdapterLeft;// 表格左侧内容
	private CareAdapter mAdapterRight;
	/**
	 * While true, an expand or collapse on the left list is mirrored onto the right. It is cleared
	 * during programmatic expansion so the mirrored call does not bounce back.
	 */
	private boolean m_bExpandLeft = true;
	private boolean m_bExpandRight = true;
	/**
	 * Written by the background task and read on the UI thread in onPostExecute and in the
	 * listeners; null until the first load succeeds.
	 */
	private CareInitInfo careInfo;
	private int orgId;
	private int studentId;
	private WaitingView waitingView;
	private String studentFace;
	private ImageView ivGrowupSnail;
	private ImageView ivGrowupBackgroupBar;
	private TextView tvCompareValue;
	/**
	 * Set only by loadDataByDate, so at most one month load runs at a time; the load callbacks
	 * reset it.
	 */
	private boolean m_bLoading = false;
	private ImageView ivTeacherScaleValue;
	private ImageView ivParentScaleValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.growup_time_line);
		init();
		loadInitData();
	}

	/**
	 * 读取初始数据 ，传递 orgid和studentid
	 */
	private void loadInitData() {
		// The waiting view stays visible until onPostExecute hides it on either branch.
		waitingView.show();
		new EasyLocalTask<Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// orgId is sent as its decimal string, e.g. 12 becomes "12".
					careInfo = CareBiz.getInitCareInfoList(new StringBuilder(
							String.valueOf(orgId)).toString(), studentId);
				} catch (Exception e) {
					Log.i("scy", e.getStackTrace().toString());
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				if (careInfo == null) {
					m_bLoading = false;
					waitingView.hide();
				} else {
					// The same group list backs both adapters, so group positions match row for
					// row between the two lists.
					List<BaseModel> groupData = getGroupData();

					mAdapterLeft = new CareAdapter(groupData,
							getTeacherData(), GrowUpAct.this);
					listViewLeft.setAdapter(mAdapterLeft);
					mAdapterLeft.setWaitingView(waitingView);
					mAdapterLeft
							.setNotifyDataSetListener(notifyDataSetListener);

					mAdapterRight = new CareAdapter(groupData,
							getParentsData(), GrowUpAct.this);
					listViewRight.setAdapter(mAdapterRight);
					mAdapterRight.setWaitingView(waitingView);
					mAdapterRight
							.setNotifyDataSetListener(notifyDataSetListener);

					setScaleHeart(ivTeacherScaleValue,
							careInfo.getTeacherScaleValue());
					setScaleHeart(ivParentScaleValue,
							careInfo.getParentsScaleValue());
					tvCompareValue.setText(String.valueOf(careInfo
							.getCompareValue()));

					setSnailHeight(careInfo.getMaxCompareValue(),
							careInfo.getCompareValue());

					// Both flags are cleared so that expanding group 0 below neither mirrors onto
					// the other list nor triggers loadDataByDate; each list opens its own first
					// group only if it has entries.
					m_bExpandLeft = false;
					m_bExpandRight = false;

					if (careInfo.getCareTeachers() != null) {
						listViewLeft.expandGroup(0);
					}
					if (careInfo.getCareParents() != null) {
						listViewRight.expandGroup(0);
					}

					m_bExpandLeft = true;
					m_bExpandRight = true;

					waitingView.hide();
				}
			}

		}.execute();
	}

	private void loadMonthData(final String strYear, final String strMonth,
			final int groupPosition) {
		waitingView.show();
		new EasyLocalTask<Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					careInfo = null;
				} catch (Exception e) {
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// On success each non-null sublist is merged into the requested group of its
				// adapter, then both groups are expanded with mirroring off.
				if (careInfo != null) {
					ArrayList<List<BaseModel>> childData = getTeacherData();
					for (int i = 0; i < childData.size(); i++) {
						List<BaseModel> subList = childData.get(i);
						if (subList == null) {
							continue;
						}
						mAdapterLeft.fillData(groupPosition, subList);
					}

					childData = getParentsData();
					for (int i = 0; i < childData.size(); i++) {
						List<BaseModel> subList = childData.get(i);
						if (subList == null) {
							continue;
						}
						mAdapterRight.fillData(groupPosition, subList);
					}

					mAdapterLeft.notifyDataSetChanged();
					mAdapterRight.notifyDataSetChanged();

					m_bExpandLeft = false;
					m_bExpandRight = false;

					listViewLeft.expandGroup(groupPosition);
					listViewRight.expandGroup(groupPosition);

					m_bExpandLeft = true;
					m_bExpandRight = true;

					m_bLoading = false;
					waitingView.hide();
				} else {
					Toast.makeText(App.getAppContext(), "加载数据失败！",
							Toast.LENGTH_LONG).show();
					// Both branches reset m_bLoading so a later expansion can start a new load.
					m_bLoading = false;
					waitingView.hide();
				}
			}

		}.execute();
	}

	/**
	 * Starts a month load only when the group has no children yet and no load is running, so
	 * reopening a filled group costs nothing.
	 */
	private void loadDataByDate(int groupPosition, CareAdapter caredAdapter) {
		int nCount = caredAdapter.getChildrenCount(groupPosition);
		if (nCount == 0) {
			if (!m_bLoading) {
				m_bLoading = true;
				// The group timestamp is in seconds; multiplying by 1000L gives the milliseconds
				// SimpleDateFormat expects, and the long literal avoids int overflow.
				long nCareDate = ((CareDate) caredAdapter.getGroup(groupPosition))
						.getTimestamp() * 1000L;
				DateFormat df = new SimpleDateFormat("yyyy");// 设置日期格式
				String strYear = df.format(nCareDate);
				// "MM" gives a two-digit month, e.g. March becomes "03".
				DateFormat df1 = new SimpleDateFormat("MM");// 设置日期格式
				String strMonth = df1.format(nCareDate);

				loadMonthData(strYear, strMonth, groupPosition);
			}
		}
	}

	private void init() {
		// 返回
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishWithAnim();
					}
				});
		Intent intent = getIntent();
		// Missing extras default to 0 for the ids and null for the avatar, which leaves the
		// default snail image in place.
		this.orgId = intent.getIntExtra("orgid", 0);
		this.studentId = intent.getIntExtra("studentid", 0);
		this.studentFace = intent.getStringExtra("studentface");

		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		listViewLeft = (ExpandableListView) findViewById(R.id.expandableListViewLeft);
		listViewRight = (ExpandableListView) findViewById(R.id.expandableListViewRight);
		tvCompareValue = (TextView) findViewById(R.id.textViewCompareValue);
		ivGrowupSnail = (ImageView) findViewById(R.id.growup_snail);
		ivGrowupBackgroupBar = (ImageView) findViewById(R.id.growup_backgroup_bar);
		ivTeacherScaleValue = (ImageView) findViewById(R.id.iv_growup_teacher_scale);
		ivParentScaleValue = (ImageView) findViewById(R.id.iv_growup_parent_scale);

		if (!StringUtil.isEmpty(studentFace)) {
			ImageHolder.setAvatar(ivGrowupSnail, studentFace,
					R.drawable.default_avatar);
		}

		listViewLeft
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						// The arrow icon is swapped only once the adapter has created group views;
						// the same group position indexes both lists.
						if (mAdapterLeft.getGroupsView().size() != 0) {
							View v = (View) mAdapterLeft.getGroupsView().get(
									groupPosition);
							ImageView iv = (ImageView) v
									.findViewById(R.id.imageViewGroup);
							iv.setBackgroundResource(R.drawable.collapse25);
						}

						// Clearing m_bExpandLeft before collapsing the right list keeps a callback
						// from reaching the left list from mirroring again.
						if (m_bExpandLeft == true) {
							m_bExpandLeft = false;
							listViewRight.collapseGroup(groupPosition);
							m_bExpandLeft = true;
						}
					}
				});

		listViewLeft.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				if (mAdapterLeft.getGroupsView().size() != 0) {
					View v = (View) mAdapterLeft.getGroupsView().get(groupPosition);
					ImageView iv = (ImageView) v
							.findViewById(R.id.imageViewGroup);
					iv.setBackgroundResource(R.drawable.expand25);
				}

				if (m_bExpandLeft == true) {
					m_bExpandLeft = false;
					// Loads children for the other list's adapter before expanding it, so the
					// right side fetches its month if that group is still empty.
					loadDataByDate(groupPosition, mAdapterRight);
					listViewRight.expandGroup(groupPosition);
					m_bExpandLeft = true;
				}
			}
		});

		listViewLeft.setOnScrollListener(this);

		listViewRight
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						if (mAdapterRight.getGroupsView().size() != 0) {
							View v = (View) mAdapterRight.getGroupsView().get(
									groupPosition);
							ImageView iv = (ImageView) v
									.findViewById(R.id.imageViewGroup);
							iv.setBackgroundResource(R.drawable.collapse25);
						}

						if (m_bExpandRight == true) {
							m_bExpandRight = false;
							listViewLeft.collapseGroup(groupPosition);
							m_bExpandRight = true;
						}
					}
				});

		listViewRight.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onGroupExpand(int groupPosition) {
				if (mAdapterRight.getGroupsView().size() != 0) {
					View v = (View) mAdapterRight.getGroupsView().get(groupPosition);
					ImageView iv = (ImageView) v
							.findViewById(R.id.imageViewGroup);
					iv.setBackgroundResource(R.drawable.expand25);
				}

				if (m_bExpandRight == true) {
					m_bExpandRight = false;
					// Mirror of the left expand listener: it fills the left adapter if needed,
					// then expands the matching left group.
					loadDataByDate(groupPosition, mAdapterLeft);
					listViewLeft.expandGroup(groupPosition);
					m_bExpandRight = true;
				}
			}
		});

		listViewRight.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Handles three broadcast actions for the newest parent entry, which always sits at group 0,
	 * child 0 of both adapters.
	 */
	@Override
	public void onFeedback(Intent intent) {

		String action = intent.getAction();

		if (action.equals("ixsario.action.sending.common.care")) {
			CareInfo info = (CareInfo) intent.getParcelableExtra("model");
			Care care = info.getCare();
			// The right list gets the real entry (isEmpty 0) and the left list gets a clone
			// flagged isEmpty 1, which keeps the two lists one row apart-free and aligned.
			care.setIsEmpty(0);

			mAdapterRight.fillOneData(0, care, 0);

			Care carclone = (Care) care.clone();
			carclone.setIsEmpty(1);
			mAdapterLeft.fillOneData(0, carclone, 0);

			if (careInfo != null) {
				// Optimistically counts the new parent entry before the server confirms it.
				careInfo.setParentsValue(careInfo.getParentsValue() + 1);
			}

			mAdapterLeft.notifyDataSetChanged();
			mAdapterRight.notifyDataSetChanged();
		} else if (action.equals("ixsario.action.create.common.care.ok")) {
			CareInfo info = (CareInfo) intent.getParcelableExtra("model");
			Care care = info.getCare();
			care.setIsEmpty(0);

			// On confirmation the pending entry is replaced in place, and the server's counts and
			// scales overwrite the local ones.
			mAdapterRight.replaceOneData(0, care, 0);

			mAdapterRight.notifyDataSetChanged();

			careInfo.setParentsValue(info.getParentsValue());
			careInfo.setTeacherValue(info.getTeacherValue());
			careInfo.setCompareValue(info.getCompareValue());
			careInfo.setTeacherScaleValue(info.getTeacherScaleValue());
			careInfo.setParentsScaleValue(info.getParentsScaleValue());

			setScaleHeart(ivTeacherScaleValue, careInfo.getTeacherScaleValue());
			setScaleHeart(ivParentScaleValue, careInfo.getParentsScaleValue());
			tvCompareValue.setText(String.valueOf(careInfo.getCompareValue()));

			setSnailHeight(info.getMaxCompareValue(),
					careInfo.getCompareValue());

			// Clears the stored draft once the entry is accepted.
			AppLocalCache.saveCareDraft("");
		} else if (action.equals("ixsario.action.create.common.care.ng")) {
			// On rejection the provisional pair is removed from both sides and the optimistic
			// increment is undone.
			mAdapterRight.removeOneData(0, 0);
			mAdapterRight.notifyDataSetChanged();

			mAdapterLeft.removeOneData(0, 0);
			mAdapterLeft.notifyDataSetChanged();

			if (careInfo != null) {
				careInfo.setParentsValue(careInfo.getParentsValue() - 1);
			}
		}
	}

	/**
	 * Copies the care dates into a BaseModel list used as the group headers of both adapters.
	 */
	private List<BaseModel> getGroupData() {
		ArrayList<BaseModel> groups = new ArrayList<BaseModel>();

		List<CareDate> lstCareDates = careInfo.getCareDates();
		for (int i = 0; i < lstCareDates.size(); i++) {

			groups.add(lstCareDates.get(i));
		}

		return groups;
	}

	/**
	 * Splits the parent entries into runs of equal ctime, e.g. ctimes A, A, B give [[c1, c2],
	 * [c3]]. Only adjacent entries merge, so A, B, A gives three lists.
	 */
	private ArrayList<List<BaseModel>> getParentsData() {
		List<BaseModel> baseList = careInfo.getCareParents();
		ArrayList<List<BaseModel>> child = new ArrayList<List<BaseModel>>();
		ArrayList<BaseModel> list2 = null;
		String strDate = "";
		for (int i = 0; baseList != null && i < baseList.size(); i++) {
			Care care = (Care) baseList.get(i);
			if (!strDate.equals(care.getCtime())) {
				if (list2 != null) {
					child.add(list2);
				}
				list2 = new ArrayList<BaseModel>();
			}
			strDate = care.getCtime();
			list2.add(care);
		}

		// The result always holds at least one list; a null or empty source yields a single empty
		// list.
		if (list2 == null) {
			list2 = new ArrayList<BaseModel>();
		}

		child.add(list2);

		return child;
	}

	/**
	 * Same run grouping as getParentsData, applied to the teacher entries.
	 */
	private ArrayList<List<BaseModel>> getTeacherData() {
		List<BaseModel> baseList = careInfo.getCareTeachers();
		ArrayList<List<BaseModel>> child = new ArrayList<List<BaseModel>>();
		ArrayList<BaseModel> list2 = null;
		String strDate = "";
		for (int i = 0; baseList != null && i < baseList.size(); i++) {
			Care care = (Care) baseList.get(i);
			if (!strDate.equals(care.getCtime())) {
				if (list2 != null) {
					child.add(list2);
				}
				list2 = new ArrayList<BaseModel>();
			}
			strDate = care.getCtime();
			list2.add(care);
		}

		if (list2 == null) {
			list2 = new ArrayList<BaseModel>();
		}

		child.add(list2);

		return child;
	}

	/**
	 * Both lists register this activity as their scroll listener, so scrolling either one pins
	 * both to the same first item and pixel offset.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		View childView = view.getChildAt(0);
		int top = 0;
		// With no child laid out yet there is no offset to copy, so nothing is moved.
		if (childView != null) {
			top = childView.getTop();
			listViewLeft.setSelectionFromTop(firstVisibleItem, top);
			listViewRight.setSelectionFromTop(firstVisibleItem, top);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Lower bound for the compare value; at or below it the snail sits at its lowest position.
	 */
	private final int SNAILMINHEIGHT = 0;

	/**
	 * Positions the snail and the bar from one height: the bar is that tall, the snail's top
	 * margin equals it, and the value text sits 52dp below. Other margins are kept as they were.
	 */
	private void setSnailHeight(int nMaxCompareValue, int nCompareValue) {
		LinearLayout.LayoutParams paramsGrowupSnail = (LinearLayout.LayoutParams) ivGrowupSnail
				.getLayoutParams();
		int nGrowupSnailMarginLeft = paramsGrowupSnail.leftMargin;
		int nGrowupSnailMarginTop = paramsGrowupSnail.topMargin;
		int nGrowupSnailMarginRight = paramsGrowupSnail.rightMargin;
		int nGrowupSnailMarginBottom = paramsGrowupSnail.bottomMargin;

		LinearLayout.LayoutParams paramsGrowupCompareValue = (LinearLayout.LayoutParams) tvCompareValue
				.getLayoutParams();
		int nGrowupCompareValueLeft = paramsGrowupCompareValue.leftMargin;
		int nGrowupCompareValueTop = paramsGrowupCompareValue.topMargin;
		int nGrowupCompareValueRight = paramsGrowupCompareValue.rightMargin;
		int nGrowupCompareValueBottom = paramsGrowupCompareValue.bottomMargin;

		LinearLayout.LayoutParams paramsGrowupBackgroupBar = (LinearLayout.LayoutParams) ivGrowupBackgroupBar
				.getLayoutParams();

		int nHeight = getSnailHeight(nMaxCompareValue, nCompareValue);
		nGrowupSnailMarginTop = nHeight;
		nGrowupCompareValueTop = nHeight + DensityUtil.dip2px(this, 52);

		paramsGrowupBackgroupBar.height = nHeight;

		paramsGrowupSnail.setMargins(nGrowupSnailMarginLeft,
				nGrowupSnailMarginTop, nGrowupSnailMarginRight,
				nGrowupSnailMarginBottom);
		ivGrowupSnail.setLayoutParams(paramsGrowupSnail);
		ivGrowupBackgroupBar.setLayoutParams(paramsGrowupBackgroupBar);

		paramsGrowupCompareValue.setMargins(nGrowupCompareValueLeft,
				nGrowupCompareValueTop, nGrowupCompareValueRight,
				nGrowupCompareValueBottom);
		tvCompareValue.setLayoutParams(paramsGrowupCompareValue);
	}

	/**
	 * Maps the compare value to a height that shrinks as the value grows, so the snail climbs.
	 * Example with screenHeight 1280 and 43dp as 86px: base 1366, start 683; value 0 gives 683,
	 * value ≥ max gives 86, and max 10 with value 4 gives step 68 and height 683 − 272 = 411.
	 */
	private int getSnailHeight(int nMaxCompareValue, int nCompareValue) {
		int nInitScreenHeight = App.screenHeight
				+ DensityUtil.dip2px(this, 43);

		int nHeight = nInitScreenHeight - (nInitScreenHeight / 2);

		if (nCompareValue <= SNAILMINHEIGHT) {
			nHeight = nInitScreenHeight / 2;
		} else if (nCompareValue >= nMaxCompareValue) {
			nHeight = DensityUtil.dip2px(this, 43);
		} else {
			// Only reached when 0 < value < max, so max is at least 2 and the division cannot be
			// by zero.
			int nStep = (nInitScreenHeight - (nInitScreenHeight / 2))
					/ nMaxCompareValue;
			int nCount = nCompareValue - SNAILMINHEIGHT;

			nHeight = nHeight - (nStep * nCount);
		}

		return nHeight;
	}

	private void setScaleHeart(ImageView ivScaleValue, int nScaleValue) {
		// Values 1 to 5 pick the matching heart image; any other value shows the scale 1 image.
		switch (nScaleValue) {
		case 1:
			ivScaleValue.setImageResource(R.drawable.growup_scale_1);
			break;
		case 2:
			ivScaleValue.setImageResource(R.drawable.growup_scale_2);
			break;
		case 3:
			ivScaleValue.setImageResource(R.drawable.growup_scale_3);
			break;
		case 4:
			ivScaleValue.setImageResource(R.drawable.growup_scale_4);
			break;
		case 5:
			ivScaleValue.setImageResource(R.drawable.growup_scale_5);
			break;
		default:
			ivScaleValue.setImageResource(R.drawable.growup_scale_1);
			break;
		}
	}

	/**
	 * Called by either adapter when a row is removed; the same position is removed from both so
	 * the two lists stay aligned.
	 */
	private CareAdapter.NotifyDataSetListener notifyDataSetListener = new CareAdapter.NotifyDataSetListener() {

		@Override
		public void notifyDataSet(int groupPosition, int childPosition) {
			mAdapterRight.removeOneData(groupPosition, childPosition);
			mAdapterRight.notifyDataSetChanged();
			mAdapterLeft.removeOneData(groupPosition, childPosition);
			mAdapterLeft.notifyDataSetChanged();
		}
	};
}
