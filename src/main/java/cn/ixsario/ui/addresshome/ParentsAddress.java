/*
 * Lists the current organization's members of user type "P", grouped under sorted category
 * headers, with a search box that filters the list and a side index bar that jumps to a header. On
 * creation it picks an organization, listens for organization-change broadcasts and starts a load
 * that reads a local contact cache, calling WeiboBiz.retrieveContacts when a refresh is forced or
 * the cache is empty. A successful load rebuilds allMemberItemList (everything) and
 * curMemberItemList (what the adapter shows), then redraws the index bar, recomputes its slot
 * height and reapplies the search text. Rows let the user dial a member, start a private letter or
 * open the member's profile.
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

public class ParentsAddress extends Fragment {

    /**
     * Full grouped list: one header item per category followed by that category's members, rebuilt
     * on every successful load.
     */
    private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
    /**
     * This is the very list object handed to AddressBookAdapter, so it is always cleared and
     * refilled in place, never reassigned; it holds either all of allMemberItemList or the current
     * search matches.
     */
    private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
    /**
     * Cleared when a reload comes from an organization change.
     */
    private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();
    private ListView lvMemberList;
    private AddressBookAdapter adapter;
    /**
     * Filled by doExecute and read by onExecuteSucceeded, which runs after it; the current user is
     * removed from it before items are built.
     */
    private List<Employee> allEmps;
    private EditText edtSearch;
    private BroadcastReceiver receiver;
    private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;
    private LinearLayout llPyActionBar;
    private TextView tvPyName;
    /**
     * Pixel height of one index-bar slot, pyActionBarHeight divided by the number of categories;
     * updateView divides touch y by it.
     */
    private float pyItemHeight;
    /**
     * Window height minus 158 dip, set once in initPyActionBar.
     */
    private float pyActionBarHeight;
    /**
     * Category labels in list order, one per header in curMemberItemList; positions here match
     * slots on the index bar.
     */
    private List<String> curExistYpList = new ArrayList<String>();
    /**
     * Shared by every index label: zero height with weight 1, so the labels split the bar's height
     * equally.
     */
    private LinearLayout.LayoutParams pyItemLp;
    /**
     * Organization whose contacts are shown; its id and short name are also written into private
     * letters.
     */
    private Organization org;
    private WaitingView waitingView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_book_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("ixsario.action.update_current_org")) {
                    // Falls back to 0 when the broadcast carries no "orgId" extra.
                    int orgId = intent.getIntExtra("orgId", 0);
                    // Letters sent from the reloaded list carry the new organization.
                    org = App.getCurrentUser().getOrganizationByOrgID(orgId);
                    // Passing true forces a server fetch even when the cache has data, and clears
                    // the selection after it succeeds.
                    retrieveFollowedUsers(true, orgId);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ixsario.action.update_current_org");
        // Registered on the activity for each view, so it is unregistered in onDestroyView or the
        // activity leaks the receiver.
        getActivity().registerReceiver(receiver, filter);

        View view = getView();
        edtSearch = (EditText) view.findViewById(R.id.edt_search_member_key);
        waitingView = (WaitingView) view.findViewById(WaitingView.WAITING_VIEW_ID);
        lvMemberList = (ListView) view.findViewById(R.id.lv_member_list);
        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchMember(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // If reading the default organization throws, the first organization in the user's list is
        // used; if that throws too, org keeps its earlier value.
        try {
            org = App.getCurrentUser().getDefaultOrganization();
        } catch (Exception e) {
            try {
                org = (Organization) App.getCurrentUser().getOrganizations().get(0);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Runs before the first load so that llPyActionBar, tvPyName and pyActionBarHeight already
        // exist when onExecuteSucceeded fills the bar.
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
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Filters in place: a non-blank key keeps only member rows whose employee isMatched the key,
     * so all headers drop out; a blank key restores the full grouped list. Before the first load
     * there is no adapter, so it returns without touching the lists.
     */
    private void searchMember(String key) {
        if (adapter == null) {
            return;
        }
        if (!key.trim().equals("")) {
            List<MemberItem> members = new ArrayList<MemberItem>();

            for (MemberItem item : allMemberItemList) {
                // Header items carry no employee, so they are skipped before getEmployee is
                // called.
                if (!item.isCategory()) {
                    if (item.getEmployee().isMatched(key)) {
                        members.add(item);
                    }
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
     * Looks up the index bar and its letter bubble, sizes the bar and installs the touch handler
     * that drives updateView.
     */
    private void initPyActionBar() {
        View view = getView();
        llPyActionBar = (LinearLayout) view.findViewById(R.id.ll_py_action_bar);
        tvPyName = (TextView) view.findViewById(R.id.tv_py_name);

        pyItemLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        pyItemLp.gravity = Gravity.CENTER;
        pyItemLp.weight = 1;

        int windowHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        pyActionBarHeight = windowHeight
                - DensityUtil.dip2px(getActivity().getBaseContext(), 158);
        llPyActionBar.setVisibility(View.VISIBLE);
        llPyActionBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN shows the bubble and the bar background, MOVE keeps tracking the finger,
                // and UP, CANCEL and any other action hide both again. Returning true consumes the
                // gesture, so the MOVE and UP events keep arriving.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        updateView(event.getY());
                        tvPyName.setVisibility(View.VISIBLE);
                        llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        updateView(event.getY());
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // no break
                    case MotionEvent.ACTION_UP:
                        tvPyName.setVisibility(View.GONE);
                        llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
                        break;

                    default:
                        tvPyName.setVisibility(View.GONE);
                        llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Shows the waiting view, loads employees for orgId off the UI flow in doExecute, then
     * rebuilds the list in onExecuteSucceeded; the waiting view is hidden in onPostExecute.
     */
    private void retrieveFollowedUsers(final boolean forUpdate, final int orgId) {
        updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitingView.show();
            }

            @Override
            protected List<OrgStructNode> doExecute() throws ZYException, BizFailure {
                int userId = App.getCurrentUser().getId();
                ContactSqlHelper helper = ContactSqlHelper.getInstance(App
                        .getAppContext());
                List<OrgStructNode> result = null;
                // A forced update always fetches from the server and overwrites the cache before
                // reading it back.
                if (forUpdate) {
                    result = WeiboBiz.retrieveContacts(orgId);
                    helper.updateContactsCache(result, userId, orgId);
                }

                allEmps = helper.getEmployeeList(userId, orgId);
                // On a normal load the server is called only when the cache has no employees for
                // this user and organization; the fetched data is cached and read again. result
                // stays null when the cache already had data, which does not matter because
                // onExecuteSucceeded does not use it.
                if (allEmps.size() == 0 && !forUpdate) {
                    result = WeiboBiz.retrieveContacts(orgId);
                    helper.updateContactsCache(result, userId, orgId);
                    allEmps = helper.getEmployeeList(userId, orgId);
                }
                return result;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                super.onPostExecute(result);
                waitingView.hide();
            }

            @Override
            protected void onExecuteSucceeded(final List<OrgStructNode> result) {
                // Runs before genMemberItemList because that method builds its rows straight from
                // allEmps.
                removeMyselfFromAllEmpList();
                allMemberItemList.clear();
                allMemberItemList.addAll(genMemberItemList());
                curMemberItemList.clear();
                curMemberItemList.addAll(allMemberItemList);
                // The adapter is created once, bound to curMemberItemList; later loads only notify
                // it because the list object never changes.
                if (adapter == null) {
                    adapter = new AddressBookAdapter(curMemberItemList, getActivity());
                    lvMemberList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                if (forUpdate) {
                    curSelectedMemberItemList.clear();
                }
                // Labels are collected while curMemberItemList still holds the full list, so the
                // bar shows every category; the search text is reapplied last so an active filter
                // survives a reload.
                updateCurExistPyList();
                updatePyActionBarView();
                updatepyItemHeight();
                searchMember(edtSearch.getText().toString().trim());
            }


        };
        updateContactsTask.execute();
    }

    /**
     * Removes every employee whose id equals the current user's; Iterator.remove allows deletion
     * during the loop without a ConcurrentModificationException.
     */
    private void removeMyselfFromAllEmpList() {
        Iterator<Employee> itor = allEmps.iterator();
        while (itor.hasNext()) {
            Employee emp = itor.next();
            if (emp.getId() == App.getCurrentUser().getId()) {
                itor.remove();
            }
        }
    }

    private void updateCurExistPyList() {
        // Built from headers only, so it follows the order genMemberItemList sorted them into.
        curExistYpList.clear();
        for (MemberItem item : curMemberItemList) {
            if (item.isCategory()) {
                curExistYpList.add(item.getCategoryName());
            }
        }
    }

    private void updatepyItemHeight() {
        // Example: a 1200 px bar with 6 categories gives 200 px per slot. With no categories this
        // is a float division by zero, which yields Infinity rather than throwing.
        pyItemHeight = pyActionBarHeight / curExistYpList.size();
    }

    private void updatePyActionBarView() {
        // Rebuilds the bar with one centered label per category, all sharing pyItemLp so they
        // spread evenly; setTextSize(12) is in sp, and the padding is in pixels.
        llPyActionBar.removeAllViews();
        for (String py : curExistYpList) {
            TextView tv = new TextView(App.getAppContext());
            tv.setText(py);
            tv.setTextSize(12);
            tv.setTextColor(0xff88919d);
            tv.setPadding(7, 0, 7, 0);
            tv.setGravity(Gravity.CENTER);
            llPyActionBar.addView(tv, pyItemLp);
        }
    }

    /**
     * Skips null employees, employees whose user type is not "P" and those with a null or empty
     * category string, then buckets the rest by category. Output is each sorted category's header
     * followed by its members in allEmps order; categories B, A, B give [A, A-member, B, B-member,
     * B-member].
     */
    private List<MemberItem> genMemberItemList() {
        List<MemberItem> memberItems = new ArrayList<MemberItem>();
        Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
        for (Employee emp : allEmps) {
            if (emp == null)
                continue;
            if (!emp.getUserType().equals("P"))
                continue;

            String key = emp.getCategoryString();
            if (key == null || key.length() == 0)
                continue;

            if (map.containsKey(key)) {
                map.get(key).add(new MemberItem(emp));
            } else {
                map.put(key, new ArrayList<MemberItem>());
                map.get(key).add(new MemberItem(emp));
            }
        }

        // HashMap key order is unspecified, so the keys are copied out and sorted with natural
        // String order, where uppercase sorts before lowercase.
        Object[] objects = map.keySet().toArray();
        ArrayList<String> categorys = new ArrayList<String>();
        for (Object string : objects) {
            categorys.add((String) string);
        }
        Collections.sort(categorys);
        for (String categoryName : categorys) {
            MemberItem categoryItem = new MemberItem(categoryName);
            memberItems.add(categoryItem);
            memberItems.addAll(map.get(categoryName));
        }
        return memberItems;
    }

    // Maps the touch position on the index bar to a category and scrolls the list to it
    private void updateView(float y) {
        String pyName = "";
        // Takes the slot the touch falls in: with a 800 px bar and 8 categories pyItemHeight is 100, so y
        // = 160 gives 1.6 and index 1. Before the first load pyItemHeight is 0, so y /
        // 0 is Infinity or NaN; the cast then gives Integer.MAX_VALUE or 0, neither indexes the
        // empty list, and pyName stays "".
        int pyIndex = (int) (y / pyItemHeight);
        // A touch above the bar clamps to the first slot; a touch below the last slot leaves
        // pyName empty, so the bubble keeps its text and the list does not move.
        if (pyIndex < 0)
            pyIndex = 0;
        if (pyIndex < curExistYpList.size())
            pyName = curExistYpList.get(pyIndex);
        if (!pyName.equals("")) {
            tvPyName.setText(pyName);
        }

        // Category names are unique map keys, so at most one header matches and the scan needs no
        // early exit.
        int selectIndex = -1;
        for (int i = 0; i < curMemberItemList.size(); i++) {
            MemberItem item = curMemberItemList.get(i);
            if (item.isCategory()) {
                if (item.getCategoryName().equals(pyName)) {
                    selectIndex = i;
                }
            }
        }
        if (selectIndex != -1) {
            lvMemberList.setSelection(selectIndex);
        }
    }

    private void createPlMessage(final ArrayList<User> users) {
        // The id from StringUtil.genMinusUniqueId serves as both the message id and its group
        // cache id.
        int plMsgId = StringUtil.genMinusUniqueId();
        PLMessage plMsg = new PLMessage(plMsgId);
        plMsg.setGroupCacheId(plMsgId);
        plMsg.setMemberList(users);
        // Dereferences org without a check, so it must be set before any letter is created.
        plMsg.setOrgId(org.getId());
        plMsg.setOrgName(org.getShortName());
        // Type 2 marks a letter to several users and type 1 a letter to one user; only the
        // one-user branch opens PersonalLetterListAct, passing the message under "pl_group".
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
     * Reads the shared list it was given, so changes made by the fragment appear after
     * notifyDataSetChanged; getItemId returns the position.
     */
    public class AddressBookAdapter extends BaseAdapter {

        private List<MemberItem> memberItemList;
        private Context context;

        public AddressBookAdapter(List<MemberItem> memberItemList,
                                  Context context) {
            this.memberItemList = memberItemList;
            this.context = context;
        }

        public int getCount() {
            return memberItemList.size();
        }

        public Object getItem(int position) {
            return memberItemList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the holder stored in the view tag; every bind sets both the
         * header and member parts' visibility because a recycled view may last have shown the
         * other kind of row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            MemberItemViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.address_book_item, null);
                vh = new MemberItemViewHolder();
                vh.tvCategoryModule = (TextView) convertView.findViewById(R.id.tv_member_category);
                vh.llMemberModule = (LinearLayout) convertView.findViewById(R.id.ll_member_module);
                vh.ivAvatar = (ImageView) convertView
                        .findViewById(R.id.iv_avatar);
                vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                vh.ivSex = (ImageView) convertView.findViewById(R.id.iv_sex);
                vh.ivPhone = (ImageView) convertView.findViewById(R.id.iv_phone);
                vh.inSendPrivateLetter = (ImageView) convertView.findViewById(R.id.iv_send_private_letter);
                vh.tvExtraAttr = (TextView) convertView.findViewById(R.id.tv_extra_attr);
                convertView.setTag(vh);
            } else {
                vh = (MemberItemViewHolder) convertView.getTag();
            }

            final MemberItem memberItem = memberItemList.get(position);
            if (memberItem.isCategory()) {
                vh.tvCategoryModule.setVisibility(View.VISIBLE);
                vh.tvCategoryModule.setText(memberItem.getCategoryName());
                // Clears the selector a recycled member row may have set, so headers do not look
                // clickable.
                convertView.setBackgroundResource(0);
                vh.llMemberModule.setVisibility(View.GONE);
            } else {
                vh.tvCategoryModule.setVisibility(View.GONE);
                vh.llMemberModule.setVisibility(View.VISIBLE);
                ImageHolder.setAvatar(vh.ivAvatar,
                        memberItem.getEmployee().getUserface());
                vh.tvName.setText(memberItem.getEmployee().getName());
                int sex = memberItem.getEmployee().getSex();
                if (sex == 0) {
                    vh.ivSex.setImageResource(R.drawable.female);
                } else if (sex == 1) {
                    vh.ivSex.setImageResource(R.drawable.male);
                } else {
                    vh.ivSex.setImageResource(R.drawable.transparent_image);
                }
                // Listeners are set again on every bind so they capture this position's
                // memberItem, not the one the recycled view showed before.
                vh.ivPhone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent phoneIntent = new Intent("android.intent.action.DIAL",
                                Uri.parse("tel:" + memberItem.getEmployee().getMobile()));

                        //启动
                        startActivity(phoneIntent);
                    }
                });

                vh.inSendPrivateLetter.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArrayList<User> users = new ArrayList<User>();
                        Employee emp = memberItem.getEmployee();
                        // Builds a one-recipient list from the employee's id, name and userface.
                        users.add(new User(emp.getId(), emp.getName(), emp.getUserface()));
                        createPlMessage(users);
                    }

                });

                vh.tvExtraAttr.setText(memberItem.getEmployee().getExtraAttr());

                convertView.setBackgroundResource(R.drawable.topic_item_selector);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CommonOperation.showUserInfo(memberItem.getEmployee().getId(), memberItem.getEmployee().getName(), context);
                    }
                });


            }

            return convertView;
        }

        /**
         * Caches findViewById results once per inflated row so binding does not search the view
         * tree again.
         */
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
