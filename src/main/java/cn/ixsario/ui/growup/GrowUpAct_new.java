/*
 * Shows one student's care timeline, taking the org id, student id, avatar and name from the
 * launching intent. A background load fills careInfo, which then drives the heart images, the
 * snail position, a flipper of date cells three per page, and the list adapter. Tapping a date
 * cell reloads that month's cares. Broadcasts received through onFeedback adjust the parents count
 * or trigger a full reload. Leaving the screen by either back path broadcasts a rank-list refresh.
 */
package cn.ixsario.ui.growup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.jalvodor.android.utils.ActivityUtil;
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
import cn.ixsario.model.CareInitInfo;
import cn.ixsario.ui.BaseReceiverFragmentAct;
import cn.ixsario.ui.care.CreateCareAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every date cell in the flipper pages, so onClick below handles
 * only those cells.
 */
@SuppressLint("SimpleDateFormat")
@SuppressWarnings({ "deprecation", "rawtypes" })
public class GrowUpAct_new extends BaseReceiverFragmentAct implements View.OnClickListener {
	private ImageView ivTeacherScaleValue = null;
	private ImageView ivParentScaleValue = null;

	private ImageView ivGrowupSnail = null;
	private ImageView ivGrowupBackgroupBar = null;

	/**
	 * 蜗牛高度常量为0
	 */
	private final int SNAILMINHEIGHT = 0;
	private TextView tvCompareValue = null;

	// Receives org id, year, month, student id and the since/max care ids; each adapter swap below
	// sets these first.
	private GrowUpListView ListViewData = null;

	private ImageView imageViewPre = null;
	private ImageView imageViewNext = null;

	private int orgId;
	private int studentId;
	private String studentFace;
	private String studentName;
	private ViewFlipper viewFlipperDate = null;
	// Starts as the first cell of the first flipper page and moves on each accepted tap; a tap on
	// it is ignored.
	private TextView selectedTextView = null;
	private GrowUpAdapter dataAdapter = null;

	// Written by both background tasks and read on the main thread by the post-execute callbacks,
	// onFeedback and the grouping helpers.
	private CareInitInfo careInfo = null;
	private Button sendBtn;
	// Set true after a month fetch and cleared in post-execute; while true, a new month task skips
	// the network call.
	private boolean m_bLoading = false;

	private WaitingView waitingView;

	// Hold only the first ctime group of teacher and parent cares, as produced by the grouping
	// helpers.
	private List<BaseModel> careT;
	private List<BaseModel> careP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.growup_time_line_new);

		// init must run before loadInitData, because the load uses waitingView and orgId, which
		// init assigns.
		init();

		loadInitData();

	}

	private void init() {
		// The header back button sends the same refresh broadcast as onBackPressed, but closes
		// with finishWithAnim.
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("ixsario.action.refresh.care.rank.list");
						sendBroadcast(intent);
						finishWithAnim();
					}
				});

		Intent intent = getIntent();
		// A missing id extra becomes 0 and is passed on to the API as is.
		orgId = intent.getIntExtra("orgid", 0);
		studentId = intent.getIntExtra("studentid", 0);
		studentFace = intent.getStringExtra("studentface");
		studentName = intent.getStringExtra("studentName");
		waitingView = (WaitingView) findViewById(R.id.waiting_view);

		tvCompareValue = (TextView) findViewById(R.id.textViewCompareValue);
		ivGrowupSnail = (ImageView) findViewById(R.id.growup_snail);
		ivGrowupBackgroupBar = (ImageView) findViewById(R.id.growup_backgroup_bar);

		ivTeacherScaleValue = (ImageView) findViewById(R.id.iv_growup_teacher_scale);
		ivParentScaleValue = (ImageView) findViewById(R.id.iv_growup_parent_scale);

		// 头像加载
		if (!StringUtil.isEmpty(studentFace)) {
			ImageHolder.setAvatar(ivGrowupSnail, studentFace,
					R.drawable.default_avatar);
		}
		imageViewPre = (ImageView) findViewById(R.id.imageViewPre);
		imageViewNext = (ImageView) findViewById(R.id.imageViewNext);
		viewFlipperDate = (ViewFlipper) findViewById(R.id.viewFlipperDate);
		ListViewData = (GrowUpListView) findViewById(R.id.ListViewData);
		ListViewData.setOrgId(String.valueOf(orgId));

		sendBtn = (Button) findViewById(R.id.buttonSend);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GrowUpAct_new.this,
						CreateCareAct.class);
				i.putExtra("title", "发布关爱");
				i.putExtra("receiver", String.valueOf(studentId));
				i.putExtra("receivername", studentName);
				i.putExtra("orgid", String.valueOf(orgId));
				i.putExtra("type", 1);
				ActivityUtil.startActivity(GrowUpAct_new.this, i);
			}
		});
	}

	private void loadInitData() {
		waitingView.show();
		// Fetches the initial info, then renders it on the main thread; this also runs again after
		// a care is created.
		new EasyLocalTask<Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					careInfo = CareBiz.getInitCareInfoList(String
							.valueOf(orgId), studentId);
				} catch (Exception e) {
					Log.i("scy", e.getStackTrace().toString());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Only the null case clears m_bLoading; the success branch leaves it as it was.
				if (careInfo == null) {
					m_bLoading = false;
					waitingView.hide();
				} else {
					setScaleHeart(ivTeacherScaleValue,
							careInfo.getTeacherScaleValue());
					setScaleHeart(ivParentScaleValue,
							careInfo.getParentsScaleValue());
					tvCompareValue.setText(String.valueOf(careInfo
							.getCompareValue()));
					setSnailHeight(careInfo.getMaxCompareValue(),
							careInfo.getCompareValue());
					List<CareDate> careDates = careInfo.getCareDates();
					setViewFliperData(careDates);
					waitingView.hide();
				}

			}
		}.execute();
	}

	// Rebuilds all flipper pages, so repeated loads do not stack pages, then points the list at
	// the first date's month.
	private void setViewFliperData(List<CareDate> careDates) {
		if (careDates == null || careDates.size() == 0) {
			Log.e("======= CARE =======", "the data is wrong !!!!");
		} else {
			viewFlipperDate.removeAllViews();
			int careDatesSize = careDates.size();
			// Pads the list to a multiple of three, adding to careInfo's own list: 7 dates give 7
			// % 3 = 1, so 2 blanks are added, making 9 entries and 3 pages.
			int countSize = careDatesSize % 3;
			if (countSize != 0) {
				for (int j = 0; j < (3 - countSize); j++) {
					CareDate tempCD = new CareDate(0, "");
					careDates.add(tempCD);
				}
			}

			String firstDate = "";
			// Page j shows entries 3j, 3j+1 and 3j+2; the padding above keeps these indexes in
			// range.
			for (int j = 0; j < (int) (careDates.size() / 3); j++) {
				View tempInfView = View.inflate(this,
						R.layout.growup_viewfliper_item, null);

				TextView text1 = (TextView) tempInfView
						.findViewById(R.id.textViewDate1);
				TextView text2 = (TextView) tempInfView
						.findViewById(R.id.textViewDate2);
				TextView text3 = (TextView) tempInfView
						.findViewById(R.id.textViewDate3);

				if (careDates.get(j * 3).getFormatDate() != null) {
					// Only the first cell of the first page starts highlighted, and its date
					// becomes the month shown.
					if (j == 0) {
						selectedTextView = text1;
						text1.setBackgroundResource(R.drawable.header_bg_2014_03_17);
						// A date like Y-M-D is shown as Y/M/D; splitting on "/" later yields the
						// year in part 0 and the month in part 1.
						firstDate = careDates.get(j * 3).getFormatDate()
								.replace("-", "/");
					}
					text1.setText(careDates.get(j * 3).getFormatDate()
							.replace("-", "/"));
				}
				if (careDates.get(j * 3 + 1).getFormatDate() != null) {
					text2.setText(careDates.get(j * 3 + 1).getFormatDate()
							.replace("-", "/"));
				}
				if (careDates.get(j * 3 + 2).getFormatDate() != null) {
					text3.setText(careDates.get(j * 3 + 2).getFormatDate()
							.replace("-", "/"));
				}
				text1.setOnClickListener(this);
				text2.setOnClickListener(this);
				text3.setOnClickListener(this);
				viewFlipperDate.addView(tempInfView);
			}

			imageViewPre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewFlipperDate.showPrevious();
				}
			});

			imageViewNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewFlipperDate.showNext();
				}
			});

			ListViewData.setStrYear(firstDate.split("/")[0]);
			ListViewData.setStrMonth(firstDate.split("/")[1]);
			ListViewData.setStudentId(studentId);

			// Index 0 always exists, since the grouping helpers add at least one list, which may
			// be empty.
			careT = getTeacherData().get(0);
			careP = getParentsData().get(0);
			// The parent group supplies the paging ids: since_id from its last care and max_id
			// from its first, or 0 for both when empty.
			if (careP.isEmpty()) {
				ListViewData.setSince_id(0);
				ListViewData.setMax_id(0);
			} else {
				ListViewData.setSince_id(((Care) careP.get(careP.size() - 1))
						.getCareId());
				ListViewData.setMax_id(((Care) careP.get(0)).getCareId());
			}
			dataAdapter = new GrowUpAdapter(careT, careP, this);
			ListViewData.setAdapter(dataAdapter);
		}
	}

	@Override
	public void onClick(View v) {
		// Padded, empty cells also reach this handler; like the selected cell, they load nothing.
		if (selectedTextView == v || ((TextView) v).length() == 0) {
			Log.e("======= GROWUP ======", "点击的同一个控件  ， 不予以刷新，可以在里表中下拉刷新");
		} else {
			// 停止列表刷新的动画
			ListViewData.stopRefresh();
			// Color 0 is fully transparent, clearing the old highlight before the tapped cell
			// takes the highlight drawable.
			selectedTextView.setBackgroundColor(0);
			v.setBackgroundResource(R.drawable.header_bg_2014_03_17);
			selectedTextView = (TextView) v;
			String date = selectedTextView.getText().toString();
			String year = date.split("/")[0];
			String month = date.split("/")[1];

			ListViewData.setStrYear(year);
			ListViewData.setStrMonth(month);

			loadMonthData(year, month);
		}
	}

	// Loads one month by year and month strings; the two trailing 0 arguments are passed as fixed
	// paging values.
	private void loadMonthData(final String strYear, final String strMonth) {
		waitingView.show();
		new EasyLocalTask<Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (!m_bLoading) {
						// Clearing first means a thrown exception leaves careInfo null, so
						// post-execute shows the failure toast instead of stale data.
						careInfo = null;

						careInfo = CareBiz
								.getCareInfoList(strYear, strMonth, String
										.valueOf(orgId), studentId, 0, 0);
						m_bLoading = true;
					}
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// On failure the list is given an empty adapter and zero paging ids, so the
				// previous month's cares no longer appear.
				if (careInfo == null) {
					Toast.makeText(App.getAppContext(), "加载数据失败！",
							Toast.LENGTH_LONG).show();
					m_bLoading = false;
					// 没有内容的适配器
					List<BaseModel> tempT = new ArrayList<BaseModel>();
					List<BaseModel> tempP = new ArrayList<BaseModel>();
					dataAdapter = new GrowUpAdapter(tempT, tempP,
							GrowUpAct_new.this);
					ListViewData.setSince_id(0);
					ListViewData.setMax_id(0);
					ListViewData.setAdapter(dataAdapter);
					waitingView.hide();
				} else {

					// Each loop keeps the first ctime group, the same one that the initial load
					// uses.
					List<BaseModel> tempT = null;
					List<BaseModel> tempP = null;
					ArrayList<List<BaseModel>> teacher = getTeacherData();
					for (int i = 0; i < teacher.size(); i++) {
						List<BaseModel> item = teacher.get(i);
						if (item != null && tempT == null) {
							tempT = item;
						}
					}
					ArrayList<List<BaseModel>> parents = getParentsData();
					for (int i = 0; i < parents.size(); i++) {
						List<BaseModel> item = parents.get(i);
						if (item != null && tempP == null) {
							tempP = item;
						}
					}

					// Same paging-id rule as the initial load, using the first parent group.
					if (tempP.isEmpty()) {
						ListViewData.setSince_id(0);
						ListViewData.setMax_id(0);
					} else {
						ListViewData.setSince_id(((Care) tempP.get(tempP.size() - 1))
								.getCareId());
						ListViewData.setMax_id(((Care) tempP.get(0)).getCareId());
					}
					dataAdapter = new GrowUpAdapter(tempT, tempP,
							GrowUpAct_new.this);
					ListViewData.setAdapter(dataAdapter);
					// Clearing the flag here lets the next tap fetch again.
					m_bLoading = false;
					waitingView.hide();
				}
			}
		}.execute();

	}

	@Override
	public void onFeedback(Intent intent) {
		String action = intent.getAction();
		if (action.equals("ixsario.action.sending.common.care")) {
			waitingView.show();
			if (careInfo != null) {
				// Counts the care as soon as sending starts, and the failure broadcast below
				// subtracts it again.
				careInfo.setParentsValue(careInfo.getParentsValue() + 1);
			}
		} else if (action
				.equals("ixsario.action.create.common.care.ok")) {
			waitingView.hide();
			// A successful create reloads everything from the server and then clears the saved
			// draft.
			loadInitData();
			AppLocalCache.saveCareDraft("");
		} else if (action
				.equals("ixsario.action.create.common.care.ng")) {
			waitingView.hide();
			if (careInfo != null) {
				careInfo.setParentsValue(careInfo.getParentsValue() - 1);
			}
		}
	}

	// Splits parent cares into runs of equal ctime, in list order: ctimes A, A, B give [[A, A],
	// [B]]. Requires careInfo to be non-null.
	private ArrayList<List<BaseModel>> getParentsData() {
		List<BaseModel> parents = careInfo.getCareParents();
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
			strDate = care.getCtime();
			item.add(care);
		}
		// With no cares, the result is one empty list, so callers can always read index 0.
		if (item == null) {
			item = new ArrayList<BaseModel>();
		}
		list.add(item);
		return list;
	}

	// Same grouping as getParentsData, applied to the teacher cares.
	private ArrayList<List<BaseModel>> getTeacherData() {
		List<BaseModel> teacher = careInfo.getCareTeachers();
		ArrayList<List<BaseModel>> list = new ArrayList<List<BaseModel>>();
		ArrayList<BaseModel> item = null;
		String strDate = "";
		for (int i = 0; i < teacher.size(); i++) {
			Care care = (Care) teacher.get(i);
			if (!strDate.equals(care.getCtime())) {
				if (item != null) {
					list.add(item);
				}
				item = new ArrayList<BaseModel>();
			}
			strDate = care.getCtime();
			item.add(care);
		}
		if (item == null) {
			item = new ArrayList<BaseModel>();
		}
		list.add(item);
		return list;
	}

	/**
	 * 计算蜗牛的位置与高度
	 * 
	 * @param snailMaxHeight
	 * @param nCompareValue
	 */
	@SuppressLint({ "NewApi" })
	private void setSnailHeight(int snailMaxHeight, int nCompareValue) {
		// Only the top margins and the bar height change; the other margins are read back and set
		// again unchanged.
		LinearLayout.LayoutParams paramsGrowupSnail = (LinearLayout.LayoutParams) ivGrowupSnail
				.getLayoutParams();
		int nGrowupSnailMarginLeft = paramsGrowupSnail.leftMargin;
		int nGrowupSnailMarginTop;
		int nGrowupSnailMarginRight = paramsGrowupSnail.rightMargin;
		int nGrowupSnailMarginBottom = paramsGrowupSnail.bottomMargin;

		LinearLayout.LayoutParams paramsGrowupCompareValue = (LinearLayout.LayoutParams) tvCompareValue
				.getLayoutParams();
		int nGrowupCompareValueLeft = paramsGrowupCompareValue.leftMargin;
		int nGrowupCompareValueTop;
		int nGrowupCompareValueRight = paramsGrowupCompareValue.rightMargin;
		int nGrowupCompareValueBottom = paramsGrowupCompareValue.bottomMargin;

		LinearLayout.LayoutParams paramsGrowupBackgroupBar = (LinearLayout.LayoutParams) ivGrowupBackgroupBar
				.getLayoutParams();

		// A larger compare value gives a smaller height, so the snail sits higher and the bar gets
		// shorter.
		int nHeight = getSnailHeight(snailMaxHeight, nCompareValue);

		nGrowupSnailMarginTop = nHeight;
		// The compare-value text sits 52 dp below the snail's top edge.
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

	// Uses H = screen height plus 83 dp. The result ranges from H / 2 at a compare value of 0 or
	// less down to 83 dp at the maximum or above.
	private int getSnailHeight(int snailMaxHeight, int nCompareValue) {
		int nInitScreenHeight = App.screenHeight
				+ DensityUtil.dip2px(this, 83);
		// 进度条初始处于屏幕高度一半的位置
		int nHeight = nInitScreenHeight - nInitScreenHeight / 2;
		if (nCompareValue <= SNAILMINHEIGHT) {
			nHeight = nInitScreenHeight / 2;
		} else if (nCompareValue >= snailMaxHeight) {
			nHeight = DensityUtil.dip2px(this, 83);
		} else {
			// Reached only when 0 < value < max, so max is at least 2 and never zero here.
			// Example: H = 1001, max 10, value 4 gives a step of 501 / 10 = 50 and a height of 501
			// - 200 = 301.
			int nStep = ((nInitScreenHeight) - (nInitScreenHeight / 2))
					/ snailMaxHeight;
			int nCount = nCompareValue + SNAILMINHEIGHT;
			nHeight = nHeight - (nStep * nCount);
		}
		return nHeight;
	}

	/**
	 * 判断分数获取对应的心图片：0、1 为一颗心，其余为五颗心
	 * 
	 * @param Heart
	 * @param scaleHeart
	 */
	private void setScaleHeart(ImageView Heart, int scaleHeart) {
		// Negative scores also fall to default and show five hearts.
		switch (scaleHeart) {
		case 0:
		case 1:
			Heart.setImageResource(R.drawable.growup_scale_1);
			break;
		default:
			Heart.setImageResource(R.drawable.growup_scale_5);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The broadcast is sent after super, so the ranking list is told to refresh after this
		// screen starts closing.
		super.onBackPressed();
		Intent intent = new Intent();
		intent.setAction("ixsario.action.refresh.care.rank.list");
		sendBroadcast(intent);
	}
}
