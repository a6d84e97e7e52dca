/*
 * Shows a care ranking for one organization over a date range. When the activity is created, the
 * fragment registers a broadcast receiver, binds its views and picks the current organization in
 * init, then calls loadInitData. That method reads the cached start and end dates, fetches the
 * rank list off the UI thread, and splits the result: up to the first three and the last three
 * entries fill six fixed text slots, and the rest go to the list view. The date fields open a
 * picker that stores the chosen times in fields and in the local cache. The search button, the
 * organization popup and the two broadcast actions all rerun loadInitData, and clicking a slot or
 * row opens a per-student screen.
 */
package cn.ixsario.ui.growup;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.adapter.ZYAdapter;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.api.biz.task.EasyLocalTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.CareStudentInfo;
import cn.ixsario.model.Organization;
import cn.ixsario.ui.fragment.BaseFragment;
import cn.ixsario.ui.fragment.BaseTabFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class GrowUpFragment extends BaseTabFragment implements OnClickListener {

	/**
	 * Key for the keyed View.setTag/getTag pair used by the rank rows; keyed tags must be resource
	 * ids, so an existing string resource id serves as the key.
	 */
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;

	private ListView listViewCareRank;

	private TextView tvFirstNameAndCompareValue;

	private TextView tvSecondNameAndCompareValue;

	private TextView tvThirdNameAndCompareValue;

	private TextView tvLastFirstNameAndCompareValue;

	private TextView tvLastSecondNameAndCompareValue;

	private TextView tvLastThirdNameAndCompareValue;

	/**
	 * Filled by the background fetch and set to null when it throws; after loadInitData runs, the
	 * entries shown in the six slots have been removed, so only the middle ranks remain for the
	 * list adapter.
	 */
	private List<BaseModel> listCareStudentInfos;

	/**
	 * Organizations of type 0 belonging to the current user, minus the official one; the popup
	 * adapter and its item click both index into this list by position.
	 */
	private List<Organization> orgList = new ArrayList<Organization>();

	private EditText startTimeEdit;

	private EditText endTimeEdit;

	private Button searchBtn;

	private TextView tvHeaderCenter;

	private Organization curOrg;

	private CustomerDatePickerDialog myDialog;

	/**
	 * Epoch milliseconds for the end of the chosen last day; 0 means unset. Divided by 1000 to get
	 * seconds for the request.
	 */
	private long endDate;

	/**
	 * Epoch milliseconds for the start of the chosen first day; 0 means unset.
	 */
	private long startDate;

	protected BroadcastReceiver receiver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Each view creation registers a new receiver, so the previous one is dropped in
		// onDestroyView.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onFeedback(intent);
			}
		};

		IntentFilter filter = new IntentFilter();

		filter.addAction("ixsario.action.create.common.care.ok");
		filter.addAction("ixsario.action.refresh.care.rank.list");

		// Registered on the hosting activity, not the fragment, which is why onDestroyView
		// unregisters it through getAct().
		getAct().registerReceiver(receiver, filter); // 注册广播接受者

		// init must come first because loadInitData writes into the date fields and needs curOrg.
		init();
		loadInitData();
	}

	@Override
	public void onDestroyView() {
		if (receiver != null) {
			getAct().unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroyView();
	}

	private void loadInitData() {
		startDate = AppLocalCache.getStartDate();
		String timeInMillisToString = timeInMillisToString(startDate);
		startTimeEdit.setText(timeInMillisToString);
		endDate = AppLocalCache.getEndDate();
		String timeInMillisToString2 = timeInMillisToString(endDate);
		endTimeEdit.setText(timeInMillisToString2);
		// The check applies only when both dates are set. An end equal to or earlier than the
		// start shows a message and sends no request; if either date is 0, the request goes out
		// with 0 in that position.
		if (endDate != 0 && startDate != 0
				&& (endDate < startDate || endDate == startDate)) {
			App.Logger.t(getAct(), "结束日期必须大于起始日期！");
			return;
		}
		waitingView.show();
		// The background step only fetches data; every view change happens in onPostExecute on the
		// UI thread.
		new EasyLocalTask<Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// With no organization nothing is fetched, so the field keeps its old value,
					// and onPostExecute takes the no-data branch.
					if (curOrg != null) {
						listCareStudentInfos = CareBiz.GetCareRank(String
								.valueOf(curOrg.getId()), startDate / 1000,
								endDate / 1000);
					}
				} catch (Exception e) {
					// null is the failure signal that onPostExecute turns into the network toast.
					listCareStudentInfos = null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (curOrg == null) {
					Toast.makeText(App.getAppContext(), R.string.msg_no_data,
							Toast.LENGTH_SHORT).show();
					waitingView.hide();
				} else if (listCareStudentInfos == null) {
					onNetworkNotAvailable();
					waitingView.hide();
				} else {
					int nSize = listCareStudentInfos.size();
					if (nSize == 0) {
						ClearData();
						waitingView.hide();
					} else {
						// With ten entries, slots get indexes 0, 1, 2 and 7, 8, 9, and the list
						// keeps the four at indexes 3 to 6.
						if (nSize >= 6) {
							SetRankValue(tvFirstNameAndCompareValue, 0);
							SetRankValue(tvSecondNameAndCompareValue, 1);
							SetRankValue(tvThirdNameAndCompareValue, 2);
							SetRankValue(tvLastFirstNameAndCompareValue,
									nSize - 3);
							SetRankValue(tvLastSecondNameAndCompareValue,
									nSize - 2);
							SetRankValue(tvLastThirdNameAndCompareValue,
									nSize - 1);
							// Removal runs from the highest index down so that each remove does
							// not shift the indexes still to be removed.
							listCareStudentInfos.remove(nSize - 1);
							listCareStudentInfos.remove(nSize - 2);
							listCareStudentInfos.remove(nSize - 3);
							listCareStudentInfos.remove(2);
							listCareStudentInfos.remove(1);
							listCareStudentInfos.remove(0);
						} else {
							// The cases fall through on purpose. With 5 entries, indexes 4,3,2,1,0
							// are each shown and removed, highest first, which leaves the list
							// empty for the adapter. With fewer than six entries the last-third
							// slot is never set, so all slots are cleared first.
							ClearData();
							switch (nSize) {
							case 5:
								SetRankValue(tvLastSecondNameAndCompareValue, 4);
								listCareStudentInfos.remove(4);
							case 4:
								SetRankValue(tvLastFirstNameAndCompareValue, 3);
								listCareStudentInfos.remove(3);
							case 3:
								SetRankValue(tvThirdNameAndCompareValue, 2);
								listCareStudentInfos.remove(2);
							case 2:
								SetRankValue(tvSecondNameAndCompareValue, 1);
								listCareStudentInfos.remove(1);
							case 1:
								SetRankValue(tvFirstNameAndCompareValue, 0);
								listCareStudentInfos.remove(0);
							default:
								break;
							}
						}
						// The adapter gets only the entries that were not moved into the six
						// slots.
						listViewCareRank.setAdapter(new CareRankListAdapter(
								listCareStudentInfos, GrowUpFragment.this));
						waitingView.hide();
					}
				}
			}
		}.execute();
	}

	protected void onNetworkNotAvailable() {
		Toast.makeText(App.getAppContext(), R.string.network_not_available,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Blanks all six slots and drops their listeners so a cleared slot cannot still open the
	 * previous student, then rebinds the list view to the current list contents.
	 */
	private void ClearData() {
		tvFirstNameAndCompareValue.setText("");
		tvSecondNameAndCompareValue.setText("");
		tvThirdNameAndCompareValue.setText("");
		tvLastFirstNameAndCompareValue.setText("");
		tvLastSecondNameAndCompareValue.setText("");
		tvLastThirdNameAndCompareValue.setText("");
		tvFirstNameAndCompareValue.setOnClickListener(null);
		tvSecondNameAndCompareValue.setOnClickListener(null);
		tvThirdNameAndCompareValue.setOnClickListener(null);
		tvLastFirstNameAndCompareValue.setOnClickListener(null);
		tvLastSecondNameAndCompareValue.setOnClickListener(null);
		tvLastThirdNameAndCompareValue.setOnClickListener(null);

		listViewCareRank.setAdapter(new CareRankListAdapter(
				listCareStudentInfos, GrowUpFragment.this));
	}

	/**
	 * Uses curOrg for the organization id, so it must be non-null; slot and row listeners exist
	 * only after a load that had an organization.
	 */
	private void SkipToGrowup(int studentId, String studentFace,
			String studentName) {
		Intent i = new Intent(getAct(), GrowUpAct_new.class);
		i.putExtra("orgid", curOrg.getId());
		i.putExtra("studentid", studentId);
		i.putExtra("studentface", studentFace);
		i.putExtra("studentName", studentName);
		ActivityUtil.startActivity(getAct(), i);
	}

	/**
	 * Caches the row subviews so that a recycled row skips the findViewById calls.
	 */
	private class ViewHolder {

		ImageView ivGrowUpUpOrDownFace;

		TextView tvStudentName;

		TextView tvCompareValue;

		TextView tvParentValue;

		TextView tvTeacherValue;
	}

	private class CareRankListAdapter extends ZYAdapter {

		public CareRankListAdapter(List<BaseModel> BaseModels, Context context) {
			super(BaseModels, context);
		}

		public CareRankListAdapter(List<BaseModel> BaseModels,
				BaseFragment baseFragment) {
			super(BaseModels, baseFragment);
		}

		/**
		 * New rows are inflated and tagged with a holder under the keyed tag; recycled rows read
		 * the holder back from that tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.growup_rank_list_item, null);
				vh = new ViewHolder();
				vh.ivGrowUpUpOrDownFace = (ImageView) convertView
						.findViewById(R.id.iv_up_or_down_face);
				vh.tvStudentName = (TextView) convertView
						.findViewById(R.id.tv_student_name);
				vh.tvCompareValue = (TextView) convertView
						.findViewById(R.id.tv_compare_value);
				vh.tvParentValue = (TextView) convertView
						.findViewById(R.id.tv_parent_value);
				vh.tvTeacherValue = (TextView) convertView
						.findViewById(R.id.tv_teacher_value);
				convertView.setTag(CONVERT_VIEW_HOLDER_TAG, vh);
			} else {
				vh = (ViewHolder) convertView.getTag(CONVERT_VIEW_HOLDER_TAG);
			}
			final CareStudentInfo careStudentInfo = (CareStudentInfo) baseModelList
					.get(position);
			// A compare value at or above the app-wide threshold gets the up face, so a value
			// equal to the threshold also counts as up.
			if (careStudentInfo.getCompareValue() >= App.AppExtend()
					.getCareCompareValue()) {
				vh.ivGrowUpUpOrDownFace
						.setImageResource(R.drawable.growup_up_face);
			} else {
				vh.ivGrowUpUpOrDownFace
						.setImageResource(R.drawable.growup_down_face);
			}
			vh.tvStudentName.setText(careStudentInfo.getStudentName());
			vh.tvCompareValue.setText(String.valueOf(careStudentInfo
					.getCompareValue()));
			vh.tvParentValue.setText(String.valueOf(careStudentInfo
					.getParentsValue()));
			vh.tvTeacherValue.setText(String.valueOf(careStudentInfo
					.getTeacherValue()));

			// The listener is replaced on every bind because a recycled row now shows a different
			// student.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SkipToGrowup(careStudentInfo.getStudentId(), careStudentInfo
							.getStudentFace(),careStudentInfo.getStudentName());
				}
			});
			return convertView;
		}
	}

	/**
	 * Reads the entry by index, so callers must call it before removing entries from the list; it
	 * shows the name, five spaces, then the colored compare value.
	 */
	private void SetRankValue(TextView textView, int nIndex) {
		final CareStudentInfo careStudentInfo = (CareStudentInfo) listCareStudentInfos
				.get(nIndex);
		textView.setText(careStudentInfo.getStudentName() + "     ");
		textView.append(formatTextColor(((CareStudentInfo) careStudentInfo)
				.getCompareValue()));
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SkipToGrowup(careStudentInfo.getStudentId(), careStudentInfo
						.getStudentFace(),careStudentInfo.getStudentName());
			}
		});
	}

	private final String SPACE = "     ";

	private void init() {
		// Each slot layout contains its own tv_student_name, so the lookup is scoped to each frame
		// rather than the whole fragment view.
		FrameLayout flFirstLayout = (FrameLayout) findViewById(R.id.fl_first);
		FrameLayout flSecondLayout = (FrameLayout) findViewById(R.id.fl_second);
		FrameLayout flThirdLayout = (FrameLayout) findViewById(R.id.fl_third);
		FrameLayout flLastFirstLayout = (FrameLayout) findViewById(R.id.fl_last_first);
		FrameLayout flLastSecondLayout = (FrameLayout) findViewById(R.id.fl_last_second);
		FrameLayout flLastThirdLayout = (FrameLayout) findViewById(R.id.fl_last_third);

		tvFirstNameAndCompareValue = (TextView) flFirstLayout
				.findViewById(R.id.tv_student_name);
		tvSecondNameAndCompareValue = (TextView) flSecondLayout
				.findViewById(R.id.tv_student_name);
		tvThirdNameAndCompareValue = (TextView) flThirdLayout
				.findViewById(R.id.tv_student_name);
		tvLastFirstNameAndCompareValue = (TextView) flLastFirstLayout
				.findViewById(R.id.tv_student_name);
		tvLastSecondNameAndCompareValue = (TextView) flLastSecondLayout
				.findViewById(R.id.tv_student_name);
		tvLastThirdNameAndCompareValue = (TextView) flLastThirdLayout
				.findViewById(R.id.tv_student_name);

		listViewCareRank = (ListView) findViewById(R.id.lv_growup_rank_list);

		startTimeEdit = (EditText) findViewById(R.id.startTime);
		startTimeEdit.setOnClickListener(this);
		endTimeEdit = (EditText) findViewById(R.id.endTime);
		endTimeEdit.setOnClickListener(this);
		searchBtn = (Button) findViewById(R.id.search);
		searchBtn.setOnClickListener(this);
		List<Organization> organizations = App.getCurrentUser()
				.getOrganizations();
		// An organization saved from an earlier selection, if any; it is kept even when it is not
		// in orgList.
		curOrg = cn.ixsario.AppConfig.getGrowUpFragment();

		// List.remove uses equals, so the official organization is dropped by matching a new
		// Organization built from its id.
		for (Organization organization : organizations) {
			if (organization.getOrgType() == 0) {
				orgList.add(organization);
			}
		}
		/** 删除官方账号 */
		orgList.remove(new Organization(
				cn.ixsario.AppConfig.OFFICIAL_ORG_ID, ""));
		this.tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
		// Falls back to the first remaining organization only when none was saved.
		if (orgList != null && orgList.size() > 0 && curOrg == null) {
			curOrg = orgList.get(0);
		}
		this.tvHeaderCenter.setOnClickListener(this);
		if (curOrg != null && orgList != null) {
			tvHeaderCenter.setText(curOrg.getShortName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_header_center:
			getOrgList();
			break;
		case R.id.startTime:
			// The stored value is passed so the picker opens on the current start date, or today
			// when it is 0.
			showDate(v, startDate);
			break;
		case R.id.endTime:
			showDate(v, endDate);
			break;
		case R.id.search:
			search();
			break;
		default:
			break;
		}
	}

	/**
	 * Left empty; refreshing happens through search, the organization popup and the broadcasts.
	 */
	@Override
	public void autoRefresh() {
	}

	@Override
	protected int getContentViewID() {
		return R.layout.growup_fragment;
	}

	@Override
	public void onFeedback(Intent intent) {
		// Both actions do the same work: reload the ranking and clear the saved care draft.
		String action = intent.getAction();

		// 关心行为创建成功
		if (action.equals("ixsario.action.create.common.care.ok")) {
			loadInitData();
			AppLocalCache.saveCareDraft("");
			// 刷新关心排行榜
		} else if (action.equals("ixsario.action.refresh.care.rank.list")) {
			loadInitData();
			AppLocalCache.saveCareDraft("");
		}
	}

	/**
	 * Reads orgList live, so the popup always reflects its current contents.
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
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.org_item_in_window, null);
				tvOrgName = (TextView) convertView
						.findViewById(R.id.tv_org_name);
				// The plain tag here stores the name TextView itself, unlike the keyed tag on rank
				// rows.
				convertView.setTag(tvOrgName);
			} else {
				tvOrgName = (TextView) convertView.getTag();
			}
			Organization org = orgList.get(position);
			// Compares by reference, so the highlight appears only when curOrg is the same object
			// taken from orgList.
			if (curOrg == org) {
				tvOrgName.setSelected(true);
			} else {
				tvOrgName.setSelected(false);
			}
			tvOrgName.setText(org.getShortName());
			return convertView;
		}

	}

	private void getOrgList() {

		showOrgListWindow(tvHeaderCenter);
	}

	private void showOrgListWindow(View view) {
		final PopupWindow window = new PopupWindow(getActivity());
		View windowView = View.inflate(getActivity(),
				R.layout.org_list_window, null);

		ListView lvOrgList = (ListView) windowView
				.findViewById(R.id.lv_org_list);

		OrgListAdapter orgListAdapter = new OrgListAdapter();
		lvOrgList.setAdapter(orgListAdapter);

		window.setContentView(windowView);

		lvOrgList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup closes first; choosing the organization that is already current
				// changes nothing and triggers no reload.
				window.dismiss();
				Organization selectedOrg = orgList.get(position);
				if (!selectedOrg.equals(curOrg)) {
					curOrg = selectedOrg;
					tvHeaderCenter.setText(selectedOrg.getShortName());
					// Saving the choice makes init restore it the next time the view is created.
					cn.ixsario.AppConfig.setGrowUpFragment(curOrg);
					loadInitData();
				}
			}
		});

		int windwoHeight;
		// Up to six organizations fit with wrap-content; more cap the height at half the screen
		// plus 18dp.
		if (orgList.size() <= 6) {
			windwoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			windwoHeight = App.screenHeight / 2
					+ DensityUtil.dip2px(getActivity(), 18);
		}
		window.setHeight(windwoHeight);

		// On a 1080-pixel-wide screen this gives 607 pixels, and the centered x position below is
		// 540 - 303 = 237.
		int windowWidth = App.screenWidth * 9 / 16;

		window.setWidth(windowWidth);

		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent_image));

		window.setFocusable(true);

		int arrowHeight = DensityUtil.dip2px(getActivity(), 10);

		// 获取当前view所在的坐标
		int[] location = new int[2];
		view.getLocationOnScreen(location);

		int xPos = App.screenWidth / 2 - windowWidth / 2;
		// Positions the popup 44dp below the header's top edge, raised by 10dp so the arrow in the
		// background overlaps the header.
		int yPos = location[1]
				+ DensityUtil.dip2px(getActivity(), 44) - arrowHeight;

		window.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
	}

	private Spanned formatTextColor(int count) {
		// Wraps the number in a fixed font color; Html.fromHtml returns a Spanned that
		// TextView.append keeps styled.
		return Html.fromHtml("<font color='#FF8E01'>" + count + "</font>");
	}

	@SuppressWarnings("deprecation")
	public void showDate(final View v, long date) {
		int year;
		int month;
		final Calendar calendar = Calendar.getInstance();
		// A date of 0 leaves the calendar on the current time, so the picker opens on today.
		if (date != 0) {
			calendar.setTimeInMillis(date);
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
		} else {
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
		}
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		myDialog = new CustomerDatePickerDialog(getAct(),
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						EditText edit = (EditText) v;
						// The range runs from the start of the first day to the end of the last.
						boolean first = v.getId() == R.id.startTime;
						// The start date is set to 00:00:00.000 and the end date to 23:59:59.999,
						// so a range from one day to the same day still gives end greater than
						// start.
						calendar.set(year, monthOfYear, dayOfMonth, first ? 0 : 23, first ? 0 : 59, first ? 0 : 59);// 保存时间
						calendar.set(Calendar.MILLISECOND, first ? 0 : 999);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// 设置显示时间
						String format = new StringBuilder().append(year)
								.append(".").append((monthOfYear + 1))
								.append(".").append(dayOfMonth).toString();
						// Calendar months are zero-based, so month index 2 appears as 3; the day
						// is written without padding.
						edit.setText(format);
						// The picker stores only the date; the ranking is not reloaded until
						// search or another reload trigger runs.
						if (v.getId() == R.id.startTime) {
							startDate = (calendar.getTimeInMillis());
							AppLocalCache.setStartDate(startDate);
						} else {
							endDate = calendar.getTimeInMillis();
							AppLocalCache.setEndDate(endDate);
						}
					}
				}, year, month, day);
		if (v.getId() == R.id.startTime) {
			myDialog.setTitle("设定开始日期（年.月.日）");
		} else {
			myDialog.setTitle("设定结束日期（年.月.日）");
		}
		myDialog.show();

		// 隐藏日期选择器中的日历视图
		DatePicker dp = findDatePicker((ViewGroup) myDialog.getWindow()
				.getDecorView());
		// The calendar view is taken as the second child of the picker's first child, and it is
		// hidden only when that child exists.
		if (dp != null) {
			View calendarView = ((ViewGroup) dp.getChildAt(0)).getChildAt(1);
			if (calendarView != null) {
				calendarView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Depth-first search through the dialog's view tree that returns the first DatePicker found,
	 * or null if there is none.
	 */
	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			int j = group.getChildCount();
			for (int i = 0; i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	/**
	 * Passes everything to DatePickerDialog; the override only calls super.
	 */
	class CustomerDatePickerDialog extends DatePickerDialog {

		public CustomerDatePickerDialog(Context context, OnDateSetListener call,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, call, year, monthOfYear, dayOfMonth);
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
		}
	}

	/***
	 * 查询
	 */
	public void search() {

		// With only the start date set, end is 0 and therefore less than start, so search shows
		// the message; with only the end date set, end is greater than 0, so the load runs.
		if (endDate == 0 && startDate == 0) {
			loadInitData();
		} else if (endDate < startDate || endDate == startDate) {
			App.Logger.t(getAct(), "结束日期必须大于起始日期！");
		} else {
			loadInitData();
		}

	}

	@SuppressLint("SimpleDateFormat")
	public String timeInMillisToString(long time) {
		String s;
		// 0 maps to an empty field, which matches the unset meaning used throughout.
		if (time == 0) {
			s = "";
		} else {
			// Pads the day to two digits but not the month, and uses the default time zone, the
			// same one the picker's Calendar uses.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.M.dd");
			Date d = new Date(time);
			s = sdf.format(d);
		}
		return s;
	}
}
