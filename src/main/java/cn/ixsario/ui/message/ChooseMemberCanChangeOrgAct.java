/*
 * Lets the user pick colleagues from one organization's contact list and then create a
 * personal-letter group, add them to an existing group, or share an app or weibo to them,
 * depending on the action code in the launching intent. onCreate reads that code, picks the
 * starting organization and calls retrieveContacts, whose task loads employees from the local
 * cache or the server, drops the current user and, when adding to a group, its existing members,
 * and rebuilds the grouped list. The visible list, the row of selected-member chips and the letter
 * side bar are all derived from the shared lists allMemberItemList, curMemberItemList and
 * curSelectedMemberItemList. Tapping the header switches organization and reloads; the OK button
 * dispatches to createPlMessage, addMemberToPlMessage or share, each of which runs a task that
 * stores its result locally and broadcasts it before the screen closes.
 */
package cn.ixsario.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.android.widget.WaitingView;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.java.utils.StringUtil;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.PersonalLetterBiz;
import cn.ixsario.api.biz.WeiboBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.data.ContactSqlHelper;
import cn.ixsario.local.data.PLMsgGroupSqlHelper;
import cn.ixsario.local.data.PLMsgSqlHelper;
import cn.ixsario.model.AppBaseModel;
import cn.ixsario.model.Employee;
import cn.ixsario.model.MemberItem;
import cn.ixsario.model.OrgStructNode;
import cn.ixsario.model.Organization;
import cn.ixsario.model.PLMessage;
import cn.ixsario.model.PersonalLetter;
import cn.ixsario.model.PersonalLetterStruct;
import cn.ixsario.model.User;
import cn.ixsario.model.Weibo;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.home.MemberItemForChooseAdapter;
import cn.ixsario.util.ShareCommentDialog;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 可以改变组织的选择成员界面：1、创建私信；2、增加私信成员；3、微博等分享
 */
public class ChooseMemberCanChangeOrgAct extends BaseReceiverAct implements View.OnClickListener {
    /**
     * Full grouped list for the current organization: each category header item is followed by its
     * employees. It is rebuilt on every successful contact load and is the source that
     * searchMember filters.
     */
    private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
    /**
     * List handed to the adapter and indexed by list clicks and the side bar; it is cleared and
     * refilled in place, never replaced, so the adapter keeps seeing the same instance.
     */
    private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
    /**
     * Employees of the current organization as loaded from the contact cache; the load task
     * reassigns it, then the current user and any existing group members are removed from it.
     */
    private List<Employee> allEmps;
    /**
     * Existing members of the group being extended, held as id-only Employee objects; it is set
     * only for the add-member action and stays null otherwise.
     */
    private ArrayList<Employee> plEmps;

    private ListView lvMemberList;
    private MemberItemForChooseAdapter adapter;

    private EditText edtSearch;
    private LinearLayout llSelectedMembers;
    private HorizontalScrollView hsSelectedMembers;
    /**
     * Selected members in the order they were picked; this order must match the chip views in
     * llSelectedMembers, because deleteSelectedMember uses the list index as the view index.
     */
    private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();

    /**
     * Action code from the intent; onCreate accepts only 57, 58 or 59 and the OK button dispatches
     * on it.
     */
    private int action;
    private BizDataAsyncTask<PersonalLetterStruct> createPlMessageTask;
    private BizDataAsyncTask<PersonalLetterStruct> addMemberTask;
    private BizDataAsyncTask<PersonalLetterStruct> shareTask;

    /**
     * The user's organizations minus the official one; it backs the organization popup and
     * supplies the fallback when the default organization is the official one.
     */
    private List<Organization> orgList = new ArrayList<Organization>();
    private Organization curOrg;
    private TextView tvHeaderCenter;

    /* for adding member to personal letter group */
    private PLMessage plGroup;

    /* for sharing the app store */
    private AppBaseModel appModel;
    /* for sharing weibo */
    private Weibo weibo;

    /**
     * Kept so onDestroy can cancel the most recent contact load.
     */
    private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

    private WaitingView waitingView;

    private LinearLayout llPyActionBar;
    private TextView tvPyName;
    /**
     * Height in pixels the letter side bar is assumed to have; divided evenly among the letters to
     * map touch positions to letters.
     */
    private float pyActionBarHeight;
    /**
     * Height of one letter slot, recomputed whenever the letter list changes.
     */
    private float pyItemHeight;
    /**
     * Category names present in the current list, in display order; it drives both the side bar
     * views and the touch-to-letter mapping.
     */
    private List<String> curExistYpList = new ArrayList<String>();
    /**
     * Shared layout params: zero height with weight 1, so each letter in the vertical bar gets an
     * equal share of the bar's height.
     */
    private LinearLayout.LayoutParams pyItemLp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_member_can_change_org);

        orgList.addAll(App.getCurrentUser().getOrganizations());
        // Removal relies on Organization.equals matching this placeholder built from the official
        // id and an empty name.
        orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));

        tvHeaderCenter = (TextView) findViewById(R.id.tv_header_center);
        edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
        llSelectedMembers = (LinearLayout) findViewById(R.id.ll_selected_members);
        hsSelectedMembers = (HorizontalScrollView) findViewById(R.id.hs_selected_members);
        waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
        lvMemberList = (ListView) findViewById(R.id.lv_member_list);

        registerListeners();

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        Button btnRefresh = (Button) findViewById(R.id.btn_update);
        btnRefresh.setOnClickListener(this);
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);

        initPyActionBar();

        Intent i = getIntent();
        action = i.getIntExtra(AppConfig.ActionCode.ACTION_KEY, -1);
        if (action == 58) { //  导入私信成员
            // Clearing the header drawables and registering no header click listener keeps the
            // organization fixed when extending a group; curOrg then comes from the intent.
            tvHeaderCenter.setCompoundDrawables(null, null, null, null);

            curOrg = (Organization) i.getParcelableExtra("organization");
            plGroup = (PLMessage) i.getParcelableExtra("pl_group");
            ArrayList<User> users = plGroup.getMemberList();
            // Only member ids are kept here; they are later removed from the loaded contacts and,
            // for group type 1, sent along with the new selections.
            transPLMsgMembersToMemberItems(users);

        } else if (action == 57) { // 创建私信
            curOrg = getAppSession().getCurrentUser().getDefaultOrganization();
            // The official organization is not offered, so the first remaining organization is
            // used instead; this needs orgList to be non-empty.
            if (curOrg.getId() == AppConfig.OFFICIAL_ORG_ID) {
                curOrg = orgList.get(0);
            }
            tvHeaderCenter.setOnClickListener(this);

        } else if (action == 59) { // 分享应用商店的（分享私信、分享微博共用）
            curOrg = getAppSession().getCurrentUser().getDefaultOrganization();
            if (curOrg.getId() == AppConfig.OFFICIAL_ORG_ID) {
                curOrg = orgList.get(0);
            }
            tvHeaderCenter.setOnClickListener(this);

            appModel = (AppBaseModel) i.getParcelableExtra("key_app_base_model");
            weibo = (Weibo) i.getParcelableExtra("weibo");

        } else {
            // Any other code, including the -1 default when the extra is missing, aborts the
            // screen, so every caller must set ACTION_KEY.
            throw new RuntimeException(
                    "you have not specified action when you start this activity!");
        }

        // Set only after curOrg is chosen by one of the branches above.
        tvHeaderCenter.setText(curOrg.getShortName());

        init();
    }

    private void init() {
        // Reads from the cache first; the server is contacted only if the cache is empty for this
        // organization.
        retrieveContacts(false);
    }


    private void registerListeners() {
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The side bar is hidden while a key is typed because search results contain no
                // category headers to jump to.
                if (s.toString().trim().length() > 0) {
                    llPyActionBar.setVisibility(View.GONE);
                } else {
                    llPyActionBar.setVisibility(View.VISIBLE);
                }

                searchMember(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes curMemberItemList because that list backs the adapter; header
                // rows are ignored and employee rows toggle selection.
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishWithAnim();
                break;

            case R.id.btn_update:
                // A second refresh is ignored while a load is showing the waiting view, so two
                // load tasks do not overwrite allEmps at once.
                if (!waitingView.isShowing()) {
                    retrieveContacts(true);
                }
                break;

            case R.id.tv_header_center:
                getOrgList();
                break;

            case R.id.btn_ok:
                // The uid builders below strip a trailing comma with substring, so they rely on
                // this check guaranteeing at least one selection.
                if (curSelectedMemberItemList.size() == 0) {
                    App.Logger.t(this, R.string.please_choose_dialog_members);
                    break;
                }
                if (action == 57) {
                    createPlMessage();
                } else if (action == 58) {
                    addMemberToPlMessage();
                } else if (action == 59) {
                    share();
                }
                break;
            default:
                break;
        }
    }

    private List<MemberItem> genMemberItemList() {
        List<MemberItem> memberItems = new ArrayList<MemberItem>();

        Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
        // Groups employees by category string and skips those with a null or empty category, so
        // such employees never appear in the list.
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
        for (Object string : objects) {
            categorys.add((String) string);
        }
        // Keys are sorted with String natural order; within a group employees keep their order
        // from allEmps. For keys B and A the result is header A, A's employees, header B, B's
        // employees.
        Collections.sort(categorys);

        for (String categoryName : categorys) {
            MemberItem categoryItem = new MemberItem(categoryName);
            memberItems.add(categoryItem);
            memberItems.addAll(map.get(categoryName));
        }

        return memberItems;
    }

    /**
     * 从所有的Emps列表中删除自己，由于是自己所有总是删除也没关系
     */
    private void removeMyselfFromAllEmpList() {
        Iterator<Employee> itor = allEmps.iterator();
        while (itor.hasNext()) {
            Employee emp = itor.next();
            // The iterator's remove is used so entries can be dropped while iterating without a
            // ConcurrentModificationException; every entry with the current user's id is removed.
            if (emp.getId() == getAppSession().getCurrentUser().getId()) {
                itor.remove();
            }
        }
    }

    private void addSelectedMember(MemberItem memberItem) {
        memberItem.setSelected(true);
        // The adapter redraws the row's selected state before the chip is added below.
        adapter.notifyDataSetChanged();
        curSelectedMemberItemList.add(memberItem);

        View view = View.inflate(this, R.layout.selected_member_item, null);
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);

        ImageHolder.setAvatar(ivAvatar, memberItem.getEmployee().getUserface());
        tvName.setText(memberItem.getEmployee().getName());

        view.setTag(memberItem);
        // Inserting at childCount minus one keeps the layout's last child at the end, so chips
        // stay in pick order ahead of it and chip i matches curSelectedMemberItemList index i.
        llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);

        // Aims past the row's current width plus 50dp so the scroll view moves toward its right
        // end where the new chip was added.
        int x = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50);
        hsSelectedMembers.smoothScrollTo(x, 0);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the MemberItem, so tapping a chip deselects the same item as
                // tapping its list row.
                deleteSelectedMember((MemberItem) v.getTag());
            }
        });
    }

    private void deleteSelectedMember(MemberItem memberItem) {
        // The index has to be read before removal; it is also the chip's position because chips
        // and selections are added in the same order.
        int index = curSelectedMemberItemList.indexOf(memberItem);
        curSelectedMemberItemList.remove(memberItem);
        llSelectedMembers.removeViewAt(index);

        memberItem.setSelected(false);
        adapter.notifyDataSetChanged();
    }

    private void clearSelectedMemberView() {
        // A single child means only the trailing view that addSelectedMember inserts before is
        // left, so there are no chips to remove.
        if (llSelectedMembers.getChildCount() == 1)
            return;

        int count = llSelectedMembers.getChildCount();
        // Removes count minus one views from the front, which leaves only the original last child.
        // With three chips and the trailing view, count is 4 and index 0 is removed three times.
        for (int i = 1; i < count; i++) {
            llSelectedMembers.removeViewAt(0);
        }
    }

    private void searchMember(String key) {
        // An empty key restores the full list including headers; any other key keeps only employee
        // rows whose isMatched accepts it.
        if (key.trim().equals("")) {
            curMemberItemList.clear();
            curMemberItemList.addAll(allMemberItemList);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        } else {
            List<MemberItem> members = new ArrayList<MemberItem>();
            for (MemberItem item : allMemberItemList) {
                if (!item.isCategory() && item.getEmployee().isMatched(key)) {
                    members.add(item);
                }
            }
            curMemberItemList.clear();
            curMemberItemList.addAll(members);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void transPLMsgMembersToMemberItems(ArrayList<User> users) {
        plEmps = new ArrayList<Employee>();
        for (User user : users) {
            // Only the id is copied into the Employee; name and avatar are not needed because
            // these members are only compared and sent as ids.
            plEmps.add(new Employee(user.getId()));
        }
    }

    private void removePLMsgMemberItemsFromAllMemberItems() {
        for (Employee item : plEmps) {
            // Removal uses Employee.equals, so whether a loaded employee is hidden depends on how
            // equals treats these id-only instances.
            allEmps.remove(item);
        }
    }

    private void retrieveContacts(final boolean forUpdate) {
        updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitingView.show();
            }

            @Override
            protected List<OrgStructNode> doExecute() throws ZYException, BizFailure {
                int userId = getAppSession().getCurrentUser().getId();
                int orgId = curOrg.getId();
                ContactSqlHelper helper = ContactSqlHelper.getInstance(ChooseMemberCanChangeOrgAct.this);

                List<OrgStructNode> result = null;
                // A manual refresh always fetches from the server and rewrites the cache before
                // reading it back.
                if (forUpdate) {
                    result = WeiboBiz.retrieveContacts(orgId);
                    helper.updateContactsCache(result, userId, orgId);
                }

                allEmps = helper.getEmployeeList(userId, orgId);

                // On a normal load an empty cache triggers one server fetch; if the server also
                // returns no employees the list stays empty.
                if (allEmps.size() == 0 && !forUpdate) {
                    result = WeiboBiz.retrieveContacts(orgId);
                    helper.updateContactsCache(result, userId, orgId);
                    allEmps = helper.getEmployeeList(userId, orgId);
                }

                // result is null when the cache was enough; the success callback ignores it and
                // works only from allEmps.
                return result;
            }

            @Override
            protected void onExecuteSucceeded(List<OrgStructNode> result) {
                // The current user is removed on every load so they cannot pick themselves.
                removeMyselfFromAllEmpList();

                if (plEmps != null) {
                    removePLMsgMemberItemsFromAllMemberItems();
                }

                allMemberItemList.clear();
                allMemberItemList.addAll(genMemberItemList());
                curMemberItemList.clear();
                curMemberItemList.addAll(allMemberItemList);

                // The adapter is created once over curMemberItemList; later loads only refill that
                // list and notify.
                if (adapter == null) {
                    adapter = new MemberItemForChooseAdapter(curMemberItemList,
                            ChooseMemberCanChangeOrgAct.this);
                    lvMemberList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // Run while curMemberItemList still holds the full list, so the side bar gets
                // every category before the search filter is reapplied.
                updatePyActionModule();
                // Reapplies whatever key is still typed so a reload or organization switch keeps
                // the current filter.
                searchMember(edtSearch.getText().toString().trim());
            }

            @Override
            protected void onExecuteException(ZYException exception) {
                super.onExecuteException(exception);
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
                // Every finish of this task drops all selections, because the member items are
                // rebuilt and the old ones would no longer be in the list.
                for (MemberItem item : curSelectedMemberItemList) {
                    item.setSelected(false);
                }
                curSelectedMemberItemList.clear();
                clearSelectedMemberView();
                waitingView.hide();

                super.onPostExecute(result);
            }
        };

        updateContactsTask.execute();
    }

    private void initPyActionBar() {
        llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
        tvPyName = (TextView) findViewById(R.id.tv_py_name);

        pyItemLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        pyItemLp.gravity = Gravity.CENTER;
        pyItemLp.weight = 1;

        int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The bar's usable height is taken as the window height minus 158dp of other screen
        // content; letter slots are sized from this rather than the measured view height.
        pyActionBarHeight = windowHeight - DensityUtil.dip2px(this, 158);

        llPyActionBar.setVisibility(View.VISIBLE);
        // Down shows the large letter bubble and bar background, move keeps updating it, and up or
        // any other action hides them.
        llPyActionBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        updateView(event.getY());
                        tvPyName.setVisibility(View.VISIBLE);
                        llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        updateView(event.getY());
                        break;

                    case MotionEvent.ACTION_UP:
                        tvPyName.setVisibility(View.GONE);
                        llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
                        break;

                    default:
                        tvPyName.setVisibility(View.GONE);
                        llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
                        break;
                }
                // Returning true consumes the gesture so move and up events keep arriving at this
                // listener.
                return true;
            }
        });
    }

    private void updatePyActionModule() {
        updateCurExistPyList();
        updatePyActionBarView();
        // The letter list must be rebuilt before the views and the slot height, since both read
        // curExistYpList.
        updatepyItemHeight();
    }

    private void updateCurExistPyList() {
        curExistYpList.clear();
        // Collects header names from the visible list, so they are already in the sorted order
        // from genMemberItemList.
        for (MemberItem item : curMemberItemList) {
            if (item.isCategory()) {
                curExistYpList.add(item.getCategoryName());
            }
        }
    }

    private void updatepyItemHeight() {
        // Example: a 800-pixel bar with 20 letters gives 40 pixels per letter. With no letters the
        // float division gives infinity, so every touch maps to slot 0 and finds no letter.
        pyItemHeight = pyActionBarHeight / (curExistYpList.size());
    }

    private void updatePyActionBarView() {
        // Old letter views are dropped first so switching organization does not leave letters from
        // the previous list.
        llPyActionBar.removeAllViews();
        for (String py : curExistYpList) {
            TextView tv = new TextView(this);
            tv.setText(py);
            tv.setTextSize(12);
            tv.setTextColor(0xff888d9d);
            tv.setPadding(7, 0, 7, 0);
            tv.setGravity(Gravity.CENTER);
            llPyActionBar.addView(tv, pyItemLp);
        }
    }

    private void updateView(float yPos) {
        String name = "";
        // Maps a touch height to the letter slot that contains it. With pyItemHeight 40, y
        // = 70 gives 1.75, so index 1. Indexes past the end leave name empty, and then
        // nothing scrolls.
        int i = (int) (yPos / pyItemHeight);

        if (i < 0)
            i = 0;

        if (i < curExistYpList.size()) {
            name = curExistYpList.get(i);
        }

        if (!name.equals("")) {
            tvPyName.setText(name);
        }

        int selection = -1;
        // Finds the header row with the touched letter's name; names are unique keys from the
        // grouping map, so at most one row matches.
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

    /**
     * 全部组织列表
     */
    private void getOrgList() {
        /* 显示组织列表窗口 */
        showOrgListWindow(tvHeaderCenter);
    }

    private void showOrgListWindow(View view) {
        final PopupWindow window = new PopupWindow(this);
        View windowView = View.inflate(this, R.layout.org_list_window, null);
        ListView lvOrgList = (ListView) windowView.findViewById(R.id.lv_org_list);
        lvOrgList.setAdapter(new OrgListAdapter());

        window.setContentView(windowView);
        lvOrgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                window.dismiss();
                Organization selectedOrg = orgList.get(position);

                // Picking the organization already shown does nothing; any other choice updates
                // the header and reloads contacts from the cache.
                if (!selectedOrg.equals(curOrg)) {
                    curOrg = selectedOrg;
                    tvHeaderCenter.setText(selectedOrg.getShortName());
                    init();
                }
            }
        });

        int windwoHeight;
        // Up to six organizations wrap their content; more are capped at half the screen height
        // plus 18dp and scroll inside the list.
        if (orgList.size() <= 6) {
            windwoHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            windwoHeight = App.screenHeight / 2 + DensityUtil.dip2px(this, 18);
        }
        window.setHeight(windwoHeight);

        // Example: on a 720-pixel-wide screen the window is 405 pixels wide and starts at x = 360
        // - 202 = 158, so it is centered.
        int windowWidth = App.screenWidth * 9 / 16;
        window.setWidth(windowWidth);

        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it.
        window.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_image));
        window.setFocusable(true);

        int arrowHeight = DensityUtil.dip2px(this, 10);

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        int xPos = App.screenWidth / 2 - windowWidth / 2;
        // Places the popup 44dp below the header view's top, raised by the 10dp arrow height so
        // the arrow overlaps the header.
        int yPos = location[1] + DensityUtil.dip2px(this, 44) - arrowHeight;

        window.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
    }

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
            // The name TextView is kept in the row's tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(ChooseMemberCanChangeOrgAct.this,
                        R.layout.org_item_in_window, null);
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

    private void createPlMessage() {
        // The locally generated id serves as both the message id and its group cache id until a
        // server result replaces it.
        int plMsgId = StringUtil.genMinusUniqueId();
        PLMessage plMsg = new PLMessage(plMsgId);
        plMsg.setGroupCacheId(plMsgId);

        ArrayList<User> users = genSelectedUserList();
        plMsg.setMemberList(users);
        plMsg.setOrgId(curOrg.getId());
        plMsg.setOrgName(curOrg.getShortName());

        // With more than one recipient the group is created on the server as type 2; with exactly
        // one, a type 1 message is opened locally with no server call.
        if (users.size() > 1) {
            plMsg.setType(2);
            createPlMessageTask = new BizDataAsyncTask<PersonalLetterStruct>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    waitingView.show();
                }

                @Override
                protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {
                    PersonalLetterStruct result = PersonalLetterBiz.createForPush(
                            genSelectedUidsStringForCreatePLGroup(), curOrg.getId(), "", "[]", "[]");
                    PLMessage plGroup = result.getPLMessage();
                    PersonalLetter pl = result.getPersonalLetter();

                    PLMsgSqlHelper.getInstance(ChooseMemberCanChangeOrgAct.this)
                            .insertOrUpdatePersonlLetter(pl);
                    PLMsgGroupSqlHelper.getInstance(ChooseMemberCanChangeOrgAct.this)
                            .insertOrUpdateOnePlMsgGroup(plGroup);

                    return result;
                }

                @Override
                protected void onExecuteSucceeded(PersonalLetterStruct result) {
                    // The server's group replaces the local placeholder so the broadcast and the
                    // list screen use the server ids.
                    plGroup = result.getPLMessage();

                    Intent intent = new Intent("ixsario.action.personal_letter_send_ok");
                    intent.putExtra("pl_group", plGroup);
                    sendBroadcast(intent);

                    Intent i = new Intent(ChooseMemberCanChangeOrgAct.this, PersonalLetterListAct.class);
                    i.putExtra("pl_group", plGroup);
                    ActivityUtil.startActivity(ChooseMemberCanChangeOrgAct.this, i);

                    // The cache broadcast below still runs after finish, because finish only
                    // schedules the activity to close.
                    finish();

                    // 通知插入One PL成员到缓存数据库
                    Intent cacheIntent = new Intent("action.add.one.plmem.to.chche");
                    cacheIntent.putExtra("id", plGroup.getGroupId());
                    sendBroadcast(cacheIntent);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    waitingView.hide();
                }
            };
            createPlMessageTask.execute();

        } else {
            plMsg.setType(1);
            Intent i = new Intent(ChooseMemberCanChangeOrgAct.this, PersonalLetterListAct.class);
            i.putExtra("pl_group", plMsg);
            ActivityUtil.startActivity(ChooseMemberCanChangeOrgAct.this, i);

            // The single-recipient path finishes at once, since there is no task to wait for.
            finish();
        }
    }

    private String genSelectedUidsStringForCreatePLGroup() {
        String uidsStr = "";
        for (MemberItem item : curSelectedMemberItemList) {
            uidsStr = uidsStr + item.getEmployee().getId() + ",";
        }
        // Drops the trailing comma: ids 5 and 9 give "5,9," and then "5,9". An empty selection
        // would make substring fail, which the OK button check prevents.
        return uidsStr.substring(0, uidsStr.length() - 1);
    }

    private void share() {
        new ShareCommentDialog() {
            @Override
            public void onOK(String shareComment) {
                // The network task starts only after the user confirms the comment dialog;
                // cancelling it shares nothing.
                doShare(shareComment);
            }
        }.show(this);
    }

    private void doShare(final String shareComment) {
        shareTask = new BizDataAsyncTask<PersonalLetterStruct>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitingView.show();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                waitingView.hide();
            }

            @Override
            protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {
                PersonalLetterStruct struct = null;

                // 分享应用商店应用
                if (null != appModel) {
                    // The app share takes priority when both an app and a weibo were passed in the
                    // intent.
                    struct = PersonalLetterBiz.shareApp(buildShareUids(),
                            shareComment, appModel);
                }
                // 分享微博
                else if (null != weibo) {
                    struct = PersonalLetterBiz.shareWeibo(buildShareUids(),
                            shareComment, weibo);
                }

                // Both the group and the letter from the server are cached locally before the
                // success callback broadcasts the group.
                PLMessage plGroup = struct.getPLMessage();
                PersonalLetter pl = struct.getPersonalLetter();

                PLMsgGroupSqlHelper.getInstance(ChooseMemberCanChangeOrgAct.this)
                        .insertOrUpdateOnePlMsgGroup(plGroup);
                PLMsgSqlHelper.getInstance(ChooseMemberCanChangeOrgAct.this)
                        .insertOrUpdatePersonlLetter(pl);

                return struct;
            }

            @Override
            protected void onExecuteSucceeded(PersonalLetterStruct result) {
                Intent intent = new Intent("ixsario.action.personal_letter_send_ok");
                intent.putExtra("pl_group", result.getPLMessage());
                sendBroadcast(intent);

                App.Logger.t(ChooseMemberCanChangeOrgAct.this, R.string.share_succeed);
                finishWithAnim();
            }
        };
        shareTask.execute();
    }


    private String buildShareUids() {
        String uids = ",";
        for (MemberItem item : curSelectedMemberItemList) {
            uids = uids + String.valueOf(item.getEmployee().getId()) + ",";
        }
        // Starting with a comma and cutting the first and last characters gives a plain list: ids
        // 3 and 7 build ",3,7," and return "3,7".
        uids = uids.substring(1, uids.length() - 1);
        return uids;
    }

    /**
     * 点击好了之后往私信里面添加成员
     */
    private void addMemberToPlMessage() {
        // The type is captured before the task runs because doExecute replaces plGroup with the
        // server's copy, whose type may differ.
        final int rawType = plGroup.getType();
        addMemberTask = new BizDataAsyncTask<PersonalLetterStruct>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                waitingView.show();
            }

            @Override
            protected PersonalLetterStruct doExecute() throws ZYException, BizFailure {
                // Built inside the task from the selections as they stand when the task runs.
                String uids = genSelectedUidsForAddMemberToPLGroup(rawType);
                PersonalLetterStruct struct;
                
                if (plGroup.getGroupId() < 0) {// 私信组尚未在服务器创建
                    /* 创建 */
                    struct = PersonalLetterBiz.createForPush(uids, plGroup.getOrgId(), "", "[]", "[]");
                } else {
                    /* 导入 */
                    struct = PersonalLetterBiz.addMembersForPush(rawType, plGroup.getOrgId(), plGroup.getGroupId(), uids);
                }
                
                PersonalLetter pl = struct.getPersonalLetter();
                // The field now holds the server's group, which the success callback broadcasts
                // and the list screen opens.
                plGroup = struct.getPLMessage();
                
                PLMsgSqlHelper.getInstance(ChooseMemberCanChangeOrgAct.this)
                        .insertOrUpdatePersonlLetter(pl);
                PLMsgGroupSqlHelper.getInstance(ChooseMemberCanChangeOrgAct.this)
                        .insertOrUpdateOnePlMsgGroup(plGroup);

                return struct;
            }

            @Override
            protected void onExecuteSucceeded(PersonalLetterStruct result) {
                // Type 1 reopens the letter list with CLEAR_TOP so the existing list screen is
                // brought forward with the new group, and asks for its member cache to be filled.
                if (rawType == 1) {
                    // 通知发送一个广播
                    Intent intent = new Intent("ixsario.action.added.member.to.dual.pl.group");
                    intent.putExtra("pl_group", plGroup);
                    sendBroadcast(intent);

                    Intent listIntent = new Intent(ChooseMemberCanChangeOrgAct.this, PersonalLetterListAct.class);
                    listIntent.putExtra("pl_group", plGroup);
                    listIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(listIntent);

                    // 通知插入One PL成员到缓存数据库
                    Intent cacheIntent = new Intent("action.add.one.plmem.to.chche");
                    cacheIntent.putExtra("id", plGroup.getGroupId());
                    sendBroadcast(cacheIntent);
                    
                } else if (rawType == 2) {
                    // Type 2 only broadcasts the updated group and the new letter; no screen is
                    // opened.
                    Intent intent = new Intent("ixsario.action.added.member.to.multiple.pl.group");
                    intent.putExtra("pl_group", plGroup);
                    intent.putExtra("personal_letter", result.getPersonalLetter());
                    sendBroadcast(intent);
                }

                // Every successful add closes this screen, whatever the original type.
                finish();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                waitingView.hide();
            }
        };

        addMemberTask.execute();
    }

    private ArrayList<User> genSelectedUserList() {
        ArrayList<User> users = new ArrayList<User>();
        for (MemberItem item : curSelectedMemberItemList) {
            Employee emp = item.getEmployee();
            users.add(new User(emp.getId(), emp.getName(), emp.getUserface()));
        }
        return users;
    }

    /**
     * 根据rawType判断
     *
     * @param rawType 原聊天群的类型，类型不同，则选人的方式也不同
     */
    private String genSelectedUidsForAddMemberToPLGroup(int rawType) {
        // Selected ids come first; for type 1 the existing members are appended, so ids 4 selected
        // with members 2 and 3 give "4,2,3".
        String uids = "";
        for (MemberItem item : curSelectedMemberItemList) {
            uids = uids + item.getEmployee().getId() + ",";
        }

        if (rawType == 1) {
            // plEmps is set by the add-member action, the only action that reaches this method.
            for (Employee emp : plEmps) {
                uids = uids + emp.getId() + ",";
            }
        }

        // Drops the trailing comma; at least one selection is required for the substring to
        // succeed.
        return uids.substring(0, uids.length() - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each task field is set only when its action was started, so only tasks that exist are
        // cancelled.
        if (createPlMessageTask != null) {
            createPlMessageTask.cancel(true);
        }
        if (addMemberTask != null) {
            addMemberTask.cancel(true);
        }
        if (shareTask != null) {
            shareTask.cancel(true);
        }
        if (updateContactsTask != null) {
            updateContactsTask.cancel(true);
        }
    }
}
