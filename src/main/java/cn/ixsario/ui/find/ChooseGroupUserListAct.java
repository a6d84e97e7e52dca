/*
 * Lets the user pick members of one group, identified by the required "group_id" extra, and
 * returns them with result code 33 under "members". retrieveGroupUsers loads employees from the
 * local group-user cache, asking the server on refresh or when the cache is empty. It then drops
 * the current user, builds a letter-sorted list with header items, and refreshes the adapter, the
 * letter bar and the search filter. Tapping a row or a chip toggles selection, and
 * curSelectedMemberItemList stays in the same order as the chip views in llSelectedMembers, whose
 * last child is a fixed add button. Typing in the search box filters curMemberItemList and hides
 * the letter bar, while dragging on the bar jumps the list to a header.
 */
package cn.ixsario.ui.find;

import android.annotation.SuppressLint;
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
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.api.biz.task.BizDataAsyncTask;
import cn.ixsario.local.data.GroupUserSqlHelper;
import cn.ixsario.model.Employee;
import cn.ixsario.model.MemberItem;
import cn.ixsario.model.User;
import cn.ixsario.ui.BaseReceiverAct;
import cn.ixsario.ui.home.MemberItemForChooseAdapter;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChooseGroupUserListAct extends BaseReceiverAct implements View.OnClickListener {
  
  private EditText edtSearch;
  private LinearLayout llSelectedMembers;
  private HorizontalScrollView hsSelectedMembers;
  private WaitingView waitingView;
  private ListView lvMemberList;
  
  private LinearLayout llPyActionBar; // 字母导航面板
  private TextView tvPyName; // 字母面板中央的大字文字
  private float pyActionBarHeight; // 字母导航面板的高度
  private LinearLayout.LayoutParams pyItemLp; // 字母栏面板单个字母view的布局参数
  private float pyItemHeight; // 字母栏面板单个字母view的平均高度
  
  private MemberItemForChooseAdapter adapter;
  
  // 获取群成员的任务，点击“更新”按钮时会向服务器重新获取
  private BizDataAsyncTask<List<User>> updateContactsTask;

  /**
   * -1 marks a missing extra; onCreate throws rather than load an unknown group.
   */
  private int groupId;
  /**
   * Assigned on the load task's background thread and read on the UI thread in onExecuteSucceeded;
   * null until the first load finishes.
   */
  private List<Employee> allEmps;
  
  /**
   * Full sorted list with letter header items; rebuilt after each load and never filtered.
   */
  private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>(); // 联系人数据源
  /**
   * The list the adapter shows, either a copy of allMemberItemList or the search hits, so list
   * positions index straight into it.
   */
  private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>(); // 联系人数据源
  /**
   * Kept in the same order as the chip views in llSelectedMembers, so an item's index here is also
   * its view index; deleteSelectedMember depends on this.
   */
  private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>(); // 已经被选中的联系人
  
  private List<String> curExistYpList = new ArrayList<String>(); // 目前已经的有的字母的列表

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.choose_member);
    
    groupId = getIntent().getIntExtra("group_id", -1);
    if (groupId == -1) {
      throw new RuntimeException("you must pass the value of \"gorup_id\"");
    }
    ((TextView) findViewById(R.id.tv_title)).setText(R.string.group_member);
    
    edtSearch = (EditText) findViewById(R.id.edt_search_member_key);
    llSelectedMembers = (LinearLayout) findViewById(R.id.ll_selected_members);
    hsSelectedMembers = (HorizontalScrollView) findViewById(R.id.hs_selected_members);
    waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
    
    lvMemberList = (ListView) findViewById(R.id.lv_member_list);
    
    edtSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 搜索框为空时，出现字母导航条，否则不出现
        if (s.toString().trim().length() > 0) {
          // Search hits hold no header items, so the bar would have nothing to jump to while
          // filtering.
          llPyActionBar.setVisibility(View.GONE);
        } else {
          llPyActionBar.setVisibility(View.VISIBLE);
        }
        searchMember(s.toString().trim());
      }
    });
    
    lvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 如果点击的不是分类项
        MemberItem item = curMemberItemList.get(position);
        // Header rows ignore taps; for members, the position indexes curMemberItemList because the
        // adapter was built on that list.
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
    
    retrieveGroupUsers(false);
  }
  
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        finishWithAnim();
        break;
      case R.id.btn_update:
        // Ignored while a load is showing the waiting view, so two refreshes do not run at once.
        if (!waitingView.isShowing()) {
          retrieveGroupUsers(true);
        }
        break;
      case R.id.btn_ok:
        Intent intent = new Intent();
        // Returns the chosen MemberItems in selection order, or an empty list when nothing is
        // chosen.
        intent.putParcelableArrayListExtra("members", curSelectedMemberItemList);
        setResult(33, intent);
        finishWithAnim();
        break;
    }
  }

  /**
   * 在内存中对数据源进行加工，使之根据字母排序
   */
  private List<MemberItem> genMemberItemList() {
    List<MemberItem> memberItems = new ArrayList<MemberItem>();
    Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();
    
    // 对原始通讯录进行按照首字母分类
    for (Employee emp : allEmps) {
      String key = emp.getCategoryString();
      // Employees with a null or empty category string are left out of the list entirely.
      if (key != null && key.length() != 0) {
        if (map.containsKey(key)) {
          map.get(key).add(new MemberItem(emp));
        } else {
          map.put(key, new ArrayList<MemberItem>());
          map.get(key).add(new MemberItem(emp));
        }
      }
    }
    
    Object[] objects = map.keySet().toArray();
    ArrayList<String> categorys = new ArrayList<String>();
    for (Object string : objects) {
      categorys.add((String) string);
    }
    // 按照首字母将联系人进行排序
    Collections.sort(categorys);
    for (String categoryName : categorys) {
      // 添加首字母
      MemberItem categoryItem = new MemberItem(categoryName);
      memberItems.add(categoryItem);
      
      // 添加这个首字母的所有人
      memberItems.addAll(map.get(categoryName));
    }
    
    return memberItems;
  }
  
  /**
   * 本人不应该出现在自己的联系人列表当中
   */
  private void removeMyselfFromAllEmpList() {
    Iterator<Employee> itor = allEmps.iterator();
    Employee emp;
    while (itor.hasNext()) {
      emp = itor.next();
      // Every entry matching the session user's id is removed through the iterator, which avoids a
      // concurrent modification error.
      if (emp.getId() == getAppSession().getCurrentUser().getId()) {
        itor.remove();
      }
    }
  }
  
  private void addSelectedMember(MemberItem memberItem) {
    // 设置该MemberItem为被选中状态，刷新listview
    memberItem.setSelected(true);
    adapter.notifyDataSetChanged();

    curSelectedMemberItemList.add(memberItem);
    
    View view = View.inflate(this, R.layout.selected_member_item, null);
    ImageView ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
    TextView tvName = (TextView) view.findViewById(R.id.tv_name);
    ImageHolder.setAvatar(ivAvatar, memberItem.getEmployee().getUserface());
    tvName.setText(memberItem.getEmployee().getName());

    view.setTag(memberItem);
    // Inserting before the last child keeps the add button at the end; scrolling 50dp past the
    // container width brings the new chip into view.
    llSelectedMembers.addView(view, llSelectedMembers.getChildCount() - 1);
    int x = llSelectedMembers.getWidth() + DensityUtil.dip2px(this, 50);
    hsSelectedMembers.smoothScrollTo(x, 0);
    
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tag carries the item, so tapping a chip removes that member and clears its row mark.
        deleteSelectedMember((MemberItem) v.getTag());
      }
    });
  }
  
  /**
   * 删除所有MemberItem被选的用户，只保留“addButton”
   */
  private void clearSelectedMemberView() {
    // Removes child 0 (count minus one) times, leaving only the last child, the add button. With 4
    // children there are three removals and one child is left.
    if (llSelectedMembers.getChildCount() != 1) {
      int count = llSelectedMembers.getChildCount();
      for (int i = 1; i < count; i++) {
        llSelectedMembers.removeViewAt(0);
      }
    }
  }

  private void deleteSelectedMember(MemberItem memberItem) {
    // The index must be read before removal; because both lists share an order, the same index
    // names the chip view to remove.
    int index = curSelectedMemberItemList.indexOf(memberItem);
    curSelectedMemberItemList.remove(memberItem);
    llSelectedMembers.removeViewAt(index);
    
    memberItem.setSelected(false);
    adapter.notifyDataSetChanged();
  }
  
  /**
   * 搜索联系人
   */
  private void searchMember(String key) {
    if (adapter == null) {
      return;
    }
    // Matching is left to Employee.isMatched; only member items are tested, so results have no
    // headers.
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
      // An empty key restores the full list.
      curMemberItemList.clear();
      curMemberItemList.addAll(allMemberItemList);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * 根据条件获取通讯录
   * @param forUpdate 是否请求服务器更新
   */
  private void retrieveGroupUsers(final boolean forUpdate) {
    updateContactsTask = new BizDataAsyncTask<List<User>>() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        waitingView.show();
      }
      
      @Override
      protected List<User> doExecute() throws ZYException, BizFailure {
        final GroupUserSqlHelper helper = GroupUserSqlHelper.getInstance(ChooseGroupUserListAct.this);
        
        List<User> result = null;
        // On refresh the task fetches from the server, writes into the cache and then reads the
        // cache, so the list always comes from the cache.
        if (forUpdate) {
          result = GroupBiz.retrieveGroupMembers(groupId, true, 0);
          helper.updateGroupUserCache(result, groupId);
        }
        allEmps = helper.getGroupMemberList(groupId);
        // A first load with an empty cache falls back to the server once. The result stays null
        // when the cache already had members, which is harmless because onExecuteSucceeded uses
        // allEmps, not result.
        if (allEmps.size() == 0 && !forUpdate) {
          result = GroupBiz.retrieveGroupMembers(groupId, true, 0);
          helper.updateGroupUserCache(result, groupId);
          allEmps = helper.getGroupMemberList(groupId);
        }
        
        return result;
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        waitingView.hide();
      }

      @Override
      protected void onExecuteSucceeded(List<User> result) {
        // 下载通讯录完毕，更新adapter，清空已经选择的用户列表
        removeMyselfFromAllEmpList();
        allMemberItemList.clear();
        allMemberItemList.addAll(genMemberItemList());
        curMemberItemList.clear();
        curMemberItemList.addAll(allMemberItemList);
        if (adapter == null) {
          adapter = new MemberItemForChooseAdapter(curMemberItemList, ChooseGroupUserListAct.this);
          lvMemberList.setAdapter(adapter);
        } else {
          adapter.notifyDataSetChanged();
        }
        // A refresh builds all-new MemberItem objects, so old selections and their chips are
        // dropped; on the first load nothing is selected yet.
        if (forUpdate) {
          clearSelectedMemberView();
          curSelectedMemberItemList.clear();
        }
        // The letter bar is built from the full list before searchMember reapplies whatever key is
        // already typed.
        updatePyActionModule();
        searchMember(edtSearch.getText().toString().trim());
      }
    };
    updateContactsTask.execute();
  }
  
  /** 初始化字母导航条 */
  @SuppressLint("ClickableViewAccessibility")
  private void initPyActionBar() {
    llPyActionBar = (LinearLayout) findViewById(R.id.ll_py_action_bar);
    tvPyName = (TextView) findViewById(R.id.tv_py_name);
    
    // Zero height with weight 1 gives every letter an equal share of the bar.
    pyItemLp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, 0);
    pyItemLp.gravity = Gravity.CENTER;
    pyItemLp.weight = 1;
    
    // The bar height is estimated as window height minus 158dp rather than measured. For example,
    // an 800px window at density 2 gives 800 − 316 = 484px.
    int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
    pyActionBarHeight = windowHeight - DensityUtil.dip2px(this, 158);
    
    llPyActionBar.setVisibility(View.VISIBLE);
    llPyActionBar.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          // Down shows the big letter and the bar background; up, cancel, outside and any other
          // action hide them again.
          case MotionEvent.ACTION_DOWN:
            updateView(event.getY());
            tvPyName.setVisibility(View.VISIBLE);
            llPyActionBar.setBackgroundResource(R.drawable.py_action_bar_bg);
            break;
          case MotionEvent.ACTION_MOVE:
            updateView(event.getY());
            break;
          case MotionEvent.ACTION_CANCEL:
          case MotionEvent.ACTION_OUTSIDE:
            tvPyName.setVisibility(View.GONE);
            llPyActionBar.setBackgroundResource(R.drawable.transparent_image);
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
        // Returning true consumes the whole gesture, so move and up events keep arriving here.
        return true;
      }
    });
  }
  
  /**
   * 当数据源变化的时候，更新字母导航面板
   */
  private void updatePyActionModule() {
    // Order matters: the letter list must be rebuilt before the letter views and the slot height
    // derived from it.
    updateCurExistPyList();
    updatePyActionBarView();
    updatepyItemHeight();
  }
  
  /** 更新当前字母列表 */
  private void updateCurExistPyList() {
    curExistYpList.clear();
    for (MemberItem item : curMemberItemList) {
      if (item.isCategory()) {
        curExistYpList.add(item.getCategoryName());
      }
    }
  }
  
  /** 计算每个字母view的等分高度 */
  private void updatepyItemHeight() {
    // With the 484px bar and 22 letters, each slot is 22px; updateView divides the touch y by this
    // value.
    pyItemHeight = pyActionBarHeight / curExistYpList.size();
  }
  
  /** 更新字母导航条的UI */
  private void updatePyActionBarView() {
    llPyActionBar.removeAllViews();
    TextView tv;
    for (String py : curExistYpList) {
      tv = new TextView(this);
      tv.setText(py);
      tv.setTextSize(12);
      tv.setTextColor(0xff88919d);
      tv.setPadding(7, 0, 7, 0);
      tv.setGravity(Gravity.CENTER);
      llPyActionBar.addView(tv, pyItemLp);
    }
  }
  
  /**
   * 当触屏移动时更新列表scroll的位置，以及字母面板中央大文字
   */
  private void updateView(float yPos) {
    String name = "";
    // Truncating picks the slot under the touch. For example, with pyItemHeight 40 and y 70: 1.75
    // gives slot 1. A y value past the last slot leaves name empty, so the big letter
    // keeps its previous text and the list does not move.
    int pos = (int) (yPos / pyItemHeight);
    if (pos < 0) {
      pos = 0;
    }
    if (pos < curExistYpList.size()) {
      name = curExistYpList.get(pos);
    }
    if (!name.equals("")) {
      tvPyName.setText(name);
    }
    int selection = -1;
    // 在联系人列表中查找与name相匹配的首字母分类项的位置
    for (int i = 0; i < curMemberItemList.size(); i++) {
      MemberItem item = curMemberItemList.get(i);
      if (item.isCategory() && item.getCategoryName().equals(name)) {
        selection = i;
      }
    }
    // Header names come from map keys, so at most one header matches; setSelection scrolls that
    // header to the top.
    if (selection != -1) {
      lvMemberList.setSelection(selection);
    }
  }

  @Override
  protected void finishWithAnim() {
    // Finishes, then sets a slide-down exit animation; overridePendingTransition takes effect only
    // when called right after finish().
    finish();
    overridePendingTransition(R.anim.none, R.anim.top_to_bottom);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels the last started load, requesting interruption of its background work.
    if (updateContactsTask != null) {
      updateContactsTask.cancel(true);
    }
  }

}
