/*
 * Shows a grid of the current organization's employees for picking the people a batch care message
 * goes to, then opens CreateCareAct with their ids and names. retrieveContacts loads members on a
 * background task. It reads a local cache kept per user and per organization, and fills that cache
 * from CareBiz when a refresh is forced or the cache is empty. A selection is held twice, as each
 * Employee's selected flag and as an entry in listSelectedMembers, and every path that changes one
 * also changes the other. Broadcast actions handled in onFeedback drive refresh, organization
 * switch, care creation, clearing the selection and care-created updates.
 */
package cn.ixsario.ui.care;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalvodor.android.utils.ActivityUtil;
import cn.jalvodor.android.utils.DensityUtil;
import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.ixsario.App;
import cn.ixsario.AppConfig;
import cn.ixsario.R;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.data.StudentSqlHelper;
import cn.ixsario.model.Employee;
import cn.ixsario.model.OrgStructNode;
import cn.ixsario.model.Organization;
import cn.ixsario.ui.fragment.BaseTabFragment;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量关爱
 *
 */
@SuppressLint("NewApi")
public class CareStudentFragment extends BaseTabFragment implements View.OnClickListener {

    /**
     * Organizations of the current user whose type is 0, without the official organization; the
     * first one becomes curOrg.
     */
    private List<Organization> orgList = new ArrayList<Organization>();
    private GridView lvMemberList;
    /**
     * While curOrg is null a load reads nothing, and members keeps whatever it held before.
     */
    private Organization curOrg; // 当前机构

    /**
     * Created on the first successful load and null until then, so every caller checks for null
     * before notifying it.
     */
    private CareMemberAdapter adapter;
    /**
     * Registered on the host activity in initReceiver, so it must be unregistered from that same
     * activity in onDestroyView.
     */
    protected BroadcastReceiver receiver;
    // 所有员工列表
    private List<Employee> members;
    // 员工列表，只包含选中状态为true的员工
    private List<Employee> listSelectedMembers;
	private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;


    /**
     * Layout that must contain the gv_members grid looked up in init.
     */
    @Override
    protected int getContentViewID() {
        return R.layout.care_student_fragment;
    }

    /**
     * The receiver is registered before init, so broadcasts that arrive while the first load runs
     * are already handled.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initReceiver();
        init();
    }

    /**
     * Hands each of the five listed actions to onFeedback; any other action is never delivered
     * here.
     */
    private void initReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                onFeedback(intent);
            }

        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ixsario.action.update_care_employee");
        filter.addAction("ixsario.action.change_care_org");
        filter.addAction("ixsario.action.create_care");
        filter.addAction("ixsario.action.cleare_care_selected");
        filter.addAction("ixsario.action.create.common.care.ok");
        getAct().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        // Setting receiver to null after unregistering stops a second call from unregistering
        // again, which Android rejects with an exception.
        if (receiver != null) {
            getAct().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Builds the organization list, picks the first organization, wires item clicks and starts a
     * cache-first load.
     */
    private void init() {
        List<Organization> organizations = App.getCurrentUser()
                .getOrganizations();
        for (Organization organization : organizations) {
            if (organization.getOrgType() == 0) {
                orgList.add(organization);
            }
        }
        // Drops the entry equal to an Organization built from OFFICIAL_ORG_ID with an empty name,
        // so the match depends on how Organization.equals compares.
        orgList.remove(new Organization(AppConfig.OFFICIAL_ORG_ID, ""));

        lvMemberList = (GridView) findViewById(R.id.gv_members);

        // orgList is never null here, so only the size test matters; with no organizations curOrg
        // stays null.
        if (orgList != null && orgList.size() > 0) {
            curOrg = orgList.get(0);

        }

        // Created before the first load so that clicks and broadcasts always find a list.
        listSelectedMembers = new ArrayList<Employee>();
        lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes members directly, so members must be the same list the
                // adapter shows; a tap toggles the flag and the list membership together.
                Employee item = members.get(position);
                if (item.isSelected()) {
                    deleteSelectedMember(item);
                    listSelectedMembers.remove(item);
                } else {
                    addSelectedMember(item);
                    listSelectedMembers.add(item);
                }
            }

        });

        retrieveContacts(false);
    }

    /**
     * Only runs from a grid click, and by then the adapter exists because it was set on the grid.
     */
    private void deleteSelectedMember(Employee memberItem) {
        memberItem.setSelected(false);
        adapter.notifyDataSetChanged();
    }

    private void addSelectedMember(Employee memberItem) {
        memberItem.setSelected(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void autoRefresh() {
    }

    /**
     * Only btn_update is handled, and it is ignored while the waiting view is showing so a load
     * already running is not started twice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_update:
                if (!waitingView.isShowing()) {
                    retrieveContacts(true);
                }
                break;
        }
    }

    /**
     * 对成员按分类排序
     */
    private void setMemberOrder() {
        // Groups members by category string. Employees with a null or empty category are left out
        // of the rebuilt list.
        Map<String, List<Employee>> map = new HashMap<String, List<Employee>>();
        for (Employee emp : members) {
            String key = emp.getCategoryString();
            if (key == null || key.length() == 0) {
                continue;
            }
            if (map.containsKey(key)) {
                map.get(key).add(emp);
            } else {
                map.put(key, new ArrayList<Employee>());
                map.get(key).add(emp);
            }
        }
        // Keys are sorted in natural String order, and members is refilled in place so the
        // adapter's reference stays valid; for example categories B, A, B give A, B, B.
        Object[] objects = map.keySet().toArray();
        ArrayList<String> categorys = new ArrayList<String>();
        for (Object string : objects) {
            categorys.add((String) string);
        }
        Collections.sort(categorys);
        members.clear();
        for (String categoryName : categorys) {
            members.addAll(map.get(categoryName));
        }
    }

    /**
     * forUpdate true always fetches from the server first; false reads the cache and goes to the
     * server only if the cache is empty.
     */
    private void retrieveContacts(final boolean forUpdate) {
        updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>() {
            // Employees read on the background thread; they are copied into members only in
            // onExecuteSucceeded, on the UI thread, so the adapter never sees the list swapped
            // mid-read.
            private List<Employee> loaded;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitingView.show();
            }

            @Override
            protected List<OrgStructNode> doExecute() throws ZYException,
                    BizFailure {
                // The returned OrgStructNode list is non-null only when the server was contacted;
                // the employees shown always come from loaded.
                int userId = getAppSession().getCurrentUser().getId();
                List<OrgStructNode> result;
                if (curOrg == null) {
                    result = null;
                }
                else {
                    int orgId = curOrg.getId();
                    result = null;
                    StudentSqlHelper helper = StudentSqlHelper.getInstance(getActivity());
                    if (forUpdate) {
                        result = CareBiz.retrieveContacts(orgId);
                        helper.updateContactsCache(result, userId, orgId);
                    }
                    // Both paths end by reading the cache, so the grid always shows what the cache
                    // holds after any server write.
                    List<Employee> list = helper.getEmployeeList(userId, orgId);

                    // 本地缓存为空时从服务器加载
                    if (list.size() == 0 && !forUpdate) {
                        result = CareBiz.retrieveContacts(orgId);
                        helper.updateContactsCache(result, userId, orgId);
                        list = helper.getEmployeeList(userId, orgId);
                    }
                    loaded = list;
                }
                return result;
            }

            @Override
            protected void onExecuteSucceeded(List<OrgStructNode> result) {
                // A null loaded, as when curOrg is null, keeps the previous members list.
                if (loaded != null) {
                    members = loaded;
                }
                // members is null only if no load has ever produced a list.
                if (members == null) {
                    Toast.makeText(App.getAppContext(), R.string.msg_no_data,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (adapter == null) {
                        adapter = new CareMemberAdapter();
                        lvMemberList.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // On errors the grid is redrawn with the members it already had.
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
                // The waiting view is hidden on every outcome, which also lets btn_update start a
                // new load again.
                waitingView.hide();
                super.onPostExecute(result);
            }

        };
        updateContactsTask.execute();
    }

    @Override
    public void onFeedback(Intent intent) {
        String action = intent.getAction();
        if (action.equals("ixsario.action.update_care_employee")) {
            // Forces a server refresh of the current organization.
            retrieveContacts(true);
        } else if (action.equals("ixsario.action.change_care_org")) {
            // Takes the new organization from the "curorg" extra, drops the old selection, then
            // loads from the cache.
            curOrg = intent.getParcelableExtra("curorg");
            listSelectedMembers.clear();
            retrieveContacts(false);
        } else if (action.equals("ixsario.action.create_care")) {
            // With nothing selected it stops after the prompt 请选择关爱对象.
            if (listSelectedMembers == null || listSelectedMembers.size() == 0) {
                App.Logger.t(getAct(), "请选择关爱对象");
                return;
            }
            StringBuilder strReceiver = new StringBuilder();
            StringBuilder strReceiverName = new StringBuilder();
            // Joins ids and names with commas and no trailing comma: ids 3 and 7 with names A and
            // B give "3,7" and "A,B".
            for (int j = 0; j < listSelectedMembers.size(); j++) {
                strReceiver.append(listSelectedMembers.get(j).getId());
                strReceiverName.append(listSelectedMembers.get(j).getName());
                if (j != listSelectedMembers.size() - 1) {
                    strReceiver.append(",");
                    strReceiverName.append(",");
                }
            }
            Intent i = new Intent(getAct(), CreateCareAct.class);
            i.putExtra("title", "发布关爱");
            i.putExtra("receiver", strReceiver.toString());
            i.putExtra("receivername", strReceiverName.toString());
            // Needs curOrg to be non-null; the id is sent as a string.
            i.putExtra("orgid", String.valueOf(curOrg.getId()));
            i.putExtra("type", 1);
            ActivityUtil.startActivity(getAct(), i);
        } else if (action.equals("ixsario.action.cleare_care_selected")) {
            // Matches by id instead of by reference, so flags are reset on the current members
            // objects even when members was reloaded after selecting.
            for (int i = 0; i < listSelectedMembers.size(); i++) {
                for (int j = 0; j < members.size(); j++) {
                    if (listSelectedMembers.get(i).getId() == members.get(j).getId()) {
                        members.get(j).setSelected(false);
                        break;
                    }
                }
            }
            listSelectedMembers.clear();
            if (adapter != null) {
                adapter.notifyDataSetInvalidated();
            }
        } else if (action.equals("ixsario.action.create.common.care.ok")) {
            // Adds one to the cached care count of each selected employee, then reloads from the
            // cache so the count badges follow. The selection itself is kept.
            for (int i = 0; i < listSelectedMembers.size(); i++) {
                Employee employee = listSelectedMembers.get(i);
                setCareCount(employee.getId(), 1);
            }
            retrieveContacts(false);
        }
    }

    /**
     * 设置员工列表中指定员工的关爱数
     *
     * @param receiver 员工ID
     * @param changecount 正表示增加，负表示减少
     */
    private void setCareCount(int receiver, int changecount) {
        // Linear search by id that changes only the cached row, writing the in-memory count plus
        // the change (2 plus 1 writes 3). The Employee object is left as it was, and an id that is
        // not in members changes nothing.
        for (int i = 0; i < members.size(); i++) {
            Employee employee = members.get(i);
            if (employee.getId() == receiver) {
                StudentSqlHelper helper = StudentSqlHelper.getInstance(getActivity());
                int uid = getAppSession().getCurrentUser().getId();
                int orgID = curOrg.getId();
                helper.updateContactsCareCount(employee.getCareCount() + changecount, receiver, uid, orgID);
                break;
            }
        }
    }

    /**
     * Reads the fragment's members field on every call, so replacing members and notifying is
     * enough to refresh the grid.
     */
    private class CareMemberAdapter extends BaseAdapter {
        /**
         * Screen width minus 64 dp, split four ways: if dip2px gives 192, a 1080 px screen yields
         * (1080 - 192) / 4 = 222.
         */
        private int imageWidth = (App.screenWidth - DensityUtil.dip2px(getActivity(), 64)) / 4;

        public CareMemberAdapter() {
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id; it is not a stable employee id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CareMemberViewHolder vh;
            // Views are recycled with their holder stored in the view's tag.
            if (convertView == null) {
                vh = new CareMemberViewHolder();
                convertView = View.inflate(getActivity(),
                        R.layout.care_send_member_window_item, null);
                vh.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                vh.tvCareCount = (TextView) convertView.findViewById(R.id.tv_care_count);
                vh.ivSelectedMark = (ImageView) convertView
                        .findViewById(R.id.iv_selected_mark);
                vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                vh.llCareCount = (LinearLayout) convertView.findViewById(R.id.ll_care_count);
                convertView.setTag(vh);
            } else {
                vh = (CareMemberViewHolder) convertView.getTag();
            }

            Employee employee = members.get(position);

            vh.tvName.setText(employee.getName());

            // The care-count view is shown only when the count is above zero.
            if (employee.getCareCount() > 0) {
                vh.tvCareCount.setVisibility(View.VISIBLE);
            } else {
                vh.tvCareCount.setVisibility(View.GONE);
            }

            ImageHolder.setAvatar(vh.ivAvatar, employee.getUserface());

            // Both branches set visibility, because a recycled view keeps the mark state of the
            // row it showed before.
            if (employee.isSelected()) {
                vh.ivSelectedMark.setVisibility(View.VISIBLE);
            } else {
                vh.ivSelectedMark.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class CareMemberViewHolder {
            ImageView ivAvatar;
            TextView tvCareCount;
            ImageView ivSelectedMark;
            TextView tvName;
            LinearLayout llCareCount;
        }

    }

}
