/*
 * Shows one student's growth screen. It reads the organisation id, student id, face and name from
 * the launching intent and fetches the student's initial care info in the background. It then
 * fills a header with avatar, name, compare value and up to five level stars, and builds three
 * tabs (teacher, all, parent) whose pages live in a ViewPager. The inner TabsAdapter keeps the
 * TabHost and ViewPager in step in both directions, creates each page fragment once, caches it by
 * position and hands it the ids and student details as arguments. A broadcast receiver registered
 * in onCreate feeds onFeedback, which either patches careInfo and redraws the stars or fetches
 * again; careInfo is shared by the background tasks, the header code and onFeedback.
 */
package cn.ixsario.ui.growup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.jalvodor.android.utils.SoftInputUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.java.utils.StringUtil;
import cn.ixsario.R;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.api.biz.task.EasyLocalTask;
import cn.ixsario.local.AppLocalCache;
import cn.ixsario.model.CareInfo;
import cn.ixsario.model.CareInitInfo;
import cn.ixsario.ui.BaseReceiverFragmentAct;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class GrowUpFragment_new extends BaseReceiverFragmentAct {
    private TabHost mTabHost;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;
    private int orgId; // 組織機構ID
    private int studentId; // 學生ID
    /**
     * Page fragments keyed by ViewPager position, shared with the inner adapter; getItem fills an
     * entry on the first request for a position and reuses it afterwards.
     */
    private Map<Integer, android.support.v4.app.Fragment> fragmentCache = new HashMap<Integer, android.support.v4.app.Fragment>();
    private WaitingView waitingView;
    /**
     * Result of the last fetch; null until loadInitData finishes, and set back to null whenever a
     * fetch throws, which makes onFeedback skip its update.
     */
    private CareInitInfo careInfo;
    /**
     * Header views are bound only in initData, so they stay null if the first fetch fails.
     */
    private CircleImageView circleImageViewHeadImage;
    private TextView textViewName;
    private TextView textViewValue;
    private ImageView imageViewLevel1;
    private ImageView imageViewLevel2;
    private ImageView imageViewLevel3;
    private ImageView imageViewLevel4;
    private ImageView imageViewLevel5;

    /**
     * Both come from the intent and may be null or empty; initData then leaves the avatar or name
     * untouched.
     */
    private String studentFace;
    private String studentName;
    /**
     * Created and registered in onCreate for the care ok and del actions; each broadcast it
     * receives is handed to onFeedback.
     */
    protected BroadcastReceiver receiver;

    // 初始化層,並賦值
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.growup_fragment_new);

        Intent intent = getIntent();
        // A missing extra becomes 0 for either id; the org id is later sent to the server as a
        // string, so 0 becomes "0".
        orgId = intent.getIntExtra("orgid", 0);
        studentId = intent.getIntExtra("studentid", 0);
        studentFace = intent.getStringExtra("studentface");
        studentName = intent.getStringExtra("studentName");

        waitingView = (WaitingView) this.findViewById(R.id.waiting_view);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onFeedback(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ixsario.action.create.common.care.ok");
        filter.addAction("ixsario.action.create.common.care.del");
        registerReceiver(receiver, filter);

        // 返回按鈕
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        // The tab pages are not built until the fetch returns, so the pager stays empty while the
        // waiting view shows.
        loadInitData();

    }

    private void loadInitData() {
        // Shown here and hidden in onPostExecute on both branches.
        waitingView.show();
        new EasyLocalTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Runs off the main thread and writes the shared field directly; onPostExecute
                    // reads it back on the main thread once this returns.
                    careInfo = CareBiz.getInitCareInfoList(String.valueOf(orgId), studentId);
                } catch (Exception e) {
                    Log.i("scy", e.getStackTrace().toString());
                    careInfo = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // On failure the tabs are still built, but with null args, so getItem attaches no
                // arguments to the pages and the header stays unbound.
                if (careInfo == null) {
                    waitingView.hide();
                    initTabhost(null);
                } else {
                    Bundle bundle = new Bundle();
                    // addTab makes a separate Bundle for each tab from this one, so every page
                    // starts with its own careInfo entry.
                    bundle.putParcelable("careInfo", careInfo);
                    // initData must run before anything calls updateView, because it binds the
                    // level views. It only runs where careInfo is known to be non-null.
                    initData();
                    initTabhost(bundle);
                    waitingView.hide();
                }
            }
        }.execute();
    }

    private void initData() {
        // The views are looked up again on every call, since loadUpdateData calls initData after
        // each successful fetch.
        textViewName = (TextView) findViewById(R.id.textViewName);
        circleImageViewHeadImage = (CircleImageView) findViewById(R.id.circleImageViewHeadImage);
        textViewValue = (TextView) findViewById(R.id.textViewValue);
        imageViewLevel1 = (ImageView) findViewById(R.id.imageViewLevel1);
        imageViewLevel2 = (ImageView) findViewById(R.id.imageViewLevel2);
        imageViewLevel3 = (ImageView) findViewById(R.id.imageViewLevel3);
        imageViewLevel4 = (ImageView) findViewById(R.id.imageViewLevel4);
        imageViewLevel5 = (ImageView) findViewById(R.id.imageViewLevel5);

        if (!StringUtil.isEmpty(studentFace)) {
            // 學生頭像
            ImageHolder.setAvatar(circleImageViewHeadImage, studentFace, R.drawable.default_avatar);
        }
        if (!StringUtil.isEmpty(studentName)) {
            // 學生姓名
            textViewName.setText(studentName);
        }
        // 比較值
        updateView();
    }
    
    /**
     * 更新比較值的數值及等級
     */
    private void updateView() {
        // Concatenating with an empty string turns the compare value into text for setText.
        textViewValue.setText(careInfo.getCompareValue() + "");
        // Stars fill from the right: the sum of the teacher and parent scale values says how many
        // of level5, level4 … level1 are visible. For example, teacher 2 plus parent 1 gives 3, so
        // levels 3 to 5 show and 1 and 2 are gone. A sum outside 0 to 5 matches no branch and
        // leaves every star as it was.
        int values = careInfo.getTeacherScaleValue() + careInfo.getParentsScaleValue();
        if (values == 1) {
            imageViewLevel1.setVisibility(View.GONE);
            imageViewLevel2.setVisibility(View.GONE);
            imageViewLevel3.setVisibility(View.GONE);
            imageViewLevel4.setVisibility(View.GONE);
            imageViewLevel5.setVisibility(View.VISIBLE);
        } else if (values == 2) {
            imageViewLevel1.setVisibility(View.GONE);
            imageViewLevel2.setVisibility(View.GONE);
            imageViewLevel3.setVisibility(View.GONE);
            imageViewLevel4.setVisibility(View.VISIBLE);
            imageViewLevel5.setVisibility(View.VISIBLE);
        } else if (values == 3) {
            imageViewLevel1.setVisibility(View.GONE);
            imageViewLevel2.setVisibility(View.GONE);
            imageViewLevel3.setVisibility(View.VISIBLE);
            imageViewLevel4.setVisibility(View.VISIBLE);
            imageViewLevel5.setVisibility(View.VISIBLE);
        } else if (values == 4) {
            imageViewLevel1.setVisibility(View.GONE);
            imageViewLevel2.setVisibility(View.VISIBLE);
            imageViewLevel3.setVisibility(View.VISIBLE);
            imageViewLevel4.setVisibility(View.VISIBLE);
            imageViewLevel5.setVisibility(View.VISIBLE);
        } else if (values == 0) {
            imageViewLevel1.setVisibility(View.GONE);
            imageViewLevel2.setVisibility(View.GONE);
            imageViewLevel3.setVisibility(View.GONE);
            imageViewLevel4.setVisibility(View.GONE);
            imageViewLevel5.setVisibility(View.GONE);
        } else if (values == 5) {
            imageViewLevel1.setVisibility(View.VISIBLE);
            imageViewLevel2.setVisibility(View.VISIBLE);
            imageViewLevel3.setVisibility(View.VISIBLE);
            imageViewLevel4.setVisibility(View.VISIBLE);
            imageViewLevel5.setVisibility(View.VISIBLE);
        }
    }

    private void initTabhost(Bundle savedInstanceState) {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() has to run before any addTab because this TabHost is found by id rather than
        // hosted by a TabActivity.
        mTabHost.setup();

        mViewPager = (ViewPager) findViewById(R.id.pager);

        // The adapter constructor attaches itself to both the tab host and the pager, so it must
        // exist before tabs are added.
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        // Tab order fixes the page positions: teacher is 0, all is 1 and parent is 2;
        // onPageSelected relies on position 0 to hide the keyboard.
        mTabsAdapter.addTab(
                mTabHost.newTabSpec(getString(R.string.growup_select_teacher)),
                GrowUpTeacherFragment.class, savedInstanceState, "teacher");

        mTabsAdapter.addTab(
                mTabHost.newTabSpec(getString(R.string.growup_select_all)),
                GrowUpAllFragment.class, savedInstanceState, "all");

        mTabsAdapter.addTab(
                mTabHost.newTabSpec(getString(R.string.growup_select_parent)),
                GrowUpParentFragment.class, savedInstanceState, "parent");
        // Tab tags are the label strings, so this opens on the middle page; the switch fires
        // onTabChanged, which moves the pager and colours the labels.
        mTabHost.setCurrentTabByTag(getString(R.string.growup_select_all));
    }

    /**
     * Bridges a TabHost and a ViewPager: tab clicks move the pager through onTabChanged, swipes
     * move the tabs through onPageSelected, and getItem supplies the page fragments.
     */
    public class TabsAdapter extends FragmentPagerAdapter implements
            TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
        private final Context mContext;
        private final TabHost mTabHost;
        private final ViewPager mViewPager;
        /**
         * One entry per tab in the order added; an entry's index is the page position used by
         * getItem.
         */
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

        /**
         * TabHost needs content for every tab, but the real pages live in the ViewPager, so each
         * tab gets an empty view with zero minimum size.
         */
        class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        /**
         * tag is the tab label, clss picks which fragment factory getItem calls, type is passed to
         * the page as the "type" argument, and args may be null.
         */
        final class TabInfo {
            protected final String tag;
            private final Class<?> clss;
            private final String type;
            private final Bundle args;

            TabInfo(String _tag, Class<?> _class, Bundle _args, String _type) {
                tag = _tag;
                args = _args;
                type = _type;
                clss = _class;
            }
        }

        public TabsAdapter(FragmentActivity activity, TabHost tabHost,
                ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            // Registering as listener on both sides keeps them in step; onPageSelected blocks
            // focus in the tab widget while it moves the tab.
            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args,
                String type) {
            String tag = tabSpec.getTag();
            // Each tab keeps its own Bundle, so the keys getItem later adds for one tab don't show
            // up in the others.
            TabInfo info = new TabInfo(tag, clss, args == null ? null : new Bundle(args), type);
            mTabs.add(info);
            tabSpec.setContent(new DummyTabFactory(mContext));
            // Every indicator is inflated from the same layout and must contain R.id.tab_label,
            // which onTabChanged looks up for each tab.
            View view = View.inflate(mContext,
                    R.layout.find_tab_indicator_growup, null);
            TextView tv = (TextView) view.findViewById(R.id.tab_label);
            tv.setText(tag);
            tabSpec.setIndicator(view);
            mTabHost.addTab(tabSpec);
            // Lets the pager know that getCount grew by one.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            // A second call for the same position returns the cached fragment and skips all the
            // setup below.
            android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) fragmentCache
                    .get(position);
            if (fragment == null) {
                if (info == null) {
                    fragment = null;
                } else {
                    // Matched by class name; a class other than these three leaves fragment null,
                    // and that null is then cached for the position.
                    if (info.clss.getName().equals(GrowUpTeacherFragment.class.getName())) {
                        fragment = GrowUpTeacherFragment.create(info.args);
                    } else if (info.clss.getName().equals(
                            GrowUpParentFragment.class.getName())) {
                        fragment = GrowUpParentFragment.create(info.args);
                    } else if (info.clss.getName()
                            .equals(GrowUpAllFragment.class.getName())) {
                        fragment = GrowUpAllFragment.create(info.args);
                    }
                    fragmentCache.put(position, fragment);
                    // Only tabs with arguments get them, which happens when the first fetch
                    // succeeded. The ids, student details and this tab's type are added to its
                    // bundle after create returns, then attached with setArguments.
                    if (info.args != null) {
                        info.args.putString("type", info.type);
                        info.args.putInt("orgId", orgId);
                        info.args.putInt("studentId", studentId);
                        info.args.putString("studentFace", studentFace);
                        info.args.putString("studentName", studentName);
                        fragment.setArguments(info.args);
                    }
                }
            }
            return fragment;
        }

        // Fragments stay cached, so pages are never destroyed
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void onTabChanged(java.lang.String tabId) {

            // The current tab index doubles as the page position, since tabs and pages are added
            // in the same order.
            int position = mTabHost.getCurrentTab();
            mViewPager.setCurrentItem(position);
            // Restyles every label: the selected one gets white text on the selected background,
            // the others black text on the plain background.
            for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); ++i) {
                TextView iconText = (TextView) mTabHost.getTabWidget()
                        .getChildAt(i).findViewById(R.id.tab_label);
                if (position == i) {
                    iconText.setTextColor(getResources().getColor(R.color.white));
                    iconText.setBackgroundDrawable(getResources().getDrawable(R.drawable.growup_selected_tab));
                } else {
                    iconText.setTextColor(getResources().getColor(R.color.black));
                    iconText.setBackgroundDrawable(getResources().getDrawable(R.drawable.value_select_bg));
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Page 0 is the teacher tab; moving to it hides any open soft keyboard.
            if (position == 0) {
                SoftInputUtil.hideSoftKeyboard(mTabHost);
            }
            TabWidget widget = mTabHost.getTabWidget();
            // Blocking focus in the tab widget keeps setCurrentTab from moving focus onto a tab
            // indicator during a swipe; the old setting is restored right after.
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mTabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    /**
     * On "ok", the values in the broadcast model are copied into careInfo and the stars are
     * redrawn. This is skipped while careInfo is null. On "del", the
     * data is fetched again from the server. The "sending" and "ng" actions change nothing.
     */
    @Override
    public void onFeedback(Intent intent) {
        String action = intent.getAction();
        if (action.equals("ixsario.action.sending.common.care")) {

        } else if (action.equals("ixsario.action.create.common.care.ok")) {
            // The broadcast has to carry a CareInfo under "model"; only the compare value and the
            // two scale values are taken from it.
            CareInfo info = (CareInfo) intent.getParcelableExtra("model");
            if (careInfo != null) {
                careInfo.setCompareValue(info.getCompareValue());
                careInfo.setTeacherScaleValue(info.getTeacherScaleValue());
                careInfo.setParentsScaleValue(info.getParentsScaleValue());
                updateView();
            }
            // The draft is cleared on every ok broadcast, even when careInfo is null.
            AppLocalCache.saveCareDraft("");// 清空care内容区的草稿
        } else if (action.equals("ixsario.action.create.common.care.ng")) {

        } else if (action.equals("ixsario.action.create.common.care.del")) {
            // A delete fetches the whole care info again rather than patching careInfo.
            loadUpdateData();
        }
    }

    private void loadUpdateData() {
        // Unlike loadInitData, no waiting view is shown and the tabs are not rebuilt; only the
        // header is refreshed.
        new EasyLocalTask<Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    careInfo = CareBiz.getInitCareInfoList(String.valueOf(orgId), studentId);
                } catch (Exception e) {
                    Log.i("scy", e.getStackTrace().toString());
                    // A failed fetch leaves careInfo null, so later ok broadcasts stop updating
                    // the stars until a fetch succeeds.
                    careInfo = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // initData binds the header views again and redraws the stars from the new
                // careInfo.
                if (careInfo != null) {
                    initData();
                }
            }

        }.execute();
    }

}
