/*
 * Shows the organization's contacts as a grouped, alphabetized ListView with category header rows,
 * a text filter and a side index bar that jumps to a category. On activity creation it resolves
 * the organization, then an async task loads employees from the local contact cache, fetching from
 * the server on a forced refresh or when the cache is empty. It then drops the current user and
 * groups the employees into sorted header-plus-member rows. allMemberItemList holds the full
 * grouped list and curMemberItemList the view the adapter reads, so each refresh or search clears
 * and refills curMemberItemList in place and then notifies the adapter. The index bar is rebuilt
 * from the header rows after each load, and touches on it are mapped to a header to scroll the
 * list. Member rows can dial, start a private letter or open the user's profile.
 */
package cn.ixsario.ui.addresshome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import cn.ixsario.ui.fragment.BaseTabFragment;
import cn.ixsario.ui.message.PersonalLetterListAct;
import cn.ixsario.util.CommonOperation;
import cn.ixsario.util.ui.image.ImageHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class AddressBookFragment extends BaseTabFragment
{
  /**
   * Created on the first successful load and null before it, which is why searchMember checks it
   * before notifying.
   */
  private AddressBookAdapter adapter;
  private ListView lvMemberList;

  private EditText edtSearch;

  private LinearLayout llPyActionBar;
  private TextView tvPyName;
  /**
   * Set once in initPyActionBar to the window height minus 158 dp; updatepyItemHeight splits it
   * evenly among the index letters.
   */
  private float pyActionBarHeight;
  private float pyItemHeight;

  private LinearLayout.LayoutParams pyItemLp;
  /**
   * Header names present in curMemberItemList, in list order; used both as the index bar labels
   * and for slot lookup in updateView.
   */
  private List<String> curExistYpList;

  private List<MemberItem> allMemberItemList = new ArrayList<MemberItem>();
  /**
   * This is the same list object the adapter holds, so it must be cleared and refilled, never
   * reassigned, or the adapter keeps showing the old list.
   */
  private List<MemberItem> curMemberItemList = new ArrayList<MemberItem>();
  private ArrayList<MemberItem> curSelectedMemberItemList = new ArrayList<MemberItem>();

  /**
   * Assigned on the background thread in doExecute and read afterwards in onExecuteSucceeded.
   */
  private List<Employee> allEmps;

  private Organization org;

  private BizDataAsyncTask<List<OrgStructNode>> updateContactsTask;

  public AddressBookFragment()
  {
    curExistYpList = new ArrayList<String>();
  }

  @Override
  protected int getContentViewID()
  {
    return R.layout.address_book_fragment;
  }

  @Override
  public void autoRefresh()
  {

  }

  /**
   * initPyActionBar runs before the first load because onExecuteSucceeded fills llPyActionBar and
   * uses pyActionBarHeight.
   */
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    ((TextView)(findViewById(R.id.tv_title))).setText(R.string.tab_address_book);
    edtSearch = (EditText)(findViewById(R.id.edt_search_member_key));
    waitingView = (WaitingView)(findViewById(WaitingView.WAITING_VIEW_ID));
    lvMemberList = (ListView)(findViewById(R.id.lv_member_list));

    edtSearch.addTextChangedListener(new TextWatcher()
    {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
        // Each keystroke refilters synchronously against allMemberItemList.
        searchMember(s.toString().trim());
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {

      }

      @Override
      public void afterTextChanged(Editable s)
      {

      }
    });

    // Tries the session user's default organization first, then, on any exception, the first
    // organization of App's current user; if both throw, org keeps its previous value.
    try
    {
      org = getAppSession().getCurrentUser().getDefaultOrganization();
    }
    catch (Exception e)
    {
    	try 
    	{
	    	org = (Organization) App.getCurrentUser().getOrganizations().get(0);
		} 
    	catch (Exception e2) 
    	{
			e2.printStackTrace(); 
		}
    }

    Button btnRefresh = (Button)(findViewById(R.id.btn_update));
    btnRefresh.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Taps are ignored while the waiting view shows a load in progress, so two load tasks
        // don't run at once.
        if (!waitingView.isShowing())
        {
          retrieveFollowedUsers(true);
        }
      }
    });

    initPyActionBar();
    // The first load reads the cache and goes to the server only if the cache is empty.
    retrieveFollowedUsers(false);
  }

  /**
   * A non-blank key keeps only employee rows whose employee matches, dropping headers, so filtered
   * results are a flat list; a blank key restores the full grouped list.
   */
  private void searchMember(String key)
  {
    if (!key.trim().equals(""))
    {
      List<MemberItem> members = new ArrayList<MemberItem>();
      for (MemberItem item : allMemberItemList)
      {
        // isCategory is checked first, so getEmployee is never called on a header row.
        if (!item.isCategory() && item.getEmployee().isMatched(key))
        {
          members.add(item);
        }
      }

      curMemberItemList.clear();
      curMemberItemList.addAll(members);
      if (adapter != null)
      {
        adapter.notifyDataSetChanged();
      }
    }
    else
    {
      curMemberItemList.clear();
      curMemberItemList.addAll(allMemberItemList);
      if (adapter != null)
      {
        adapter.notifyDataSetChanged();
      }
    }
  }

  private void initPyActionBar()
  {
    llPyActionBar = (LinearLayout)(findViewById(R.id.ll_py_action_bar));
    tvPyName = (TextView)(findViewById(R.id.tv_py_name));

    // Height 0 with weight 1 gives every letter an equal share of the bar's height.
    pyItemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
    pyItemLp.gravity = Gravity.CENTER;
    pyItemLp.weight = 1;

    int windowHeight = mainAct.getWindowManager().getDefaultDisplay().getHeight();
    pyActionBarHeight = windowHeight - DensityUtil.dip2px(mainAct, 158);

    llPyActionBar.setVisibility(View.VISIBLE);
    llPyActionBar.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        // DOWN shows the letter overlay and highlights the bar, MOVE only scrolls, and UP or any
        // other action hides the overlay again.
        switch (event.getAction())
        {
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
        // Consuming every event keeps the following MOVE and UP events coming to this listener.
        return true;
      }
    });
  }

  /**
   * With forUpdate true the server list is always fetched and written to the cache first; with
   * false the cache is read and the server is asked only when it is empty.
   */
  private void retrieveFollowedUsers(final boolean forUpdate)
  {
    updateContactsTask = new BizDataAsyncTask<List<OrgStructNode>>()
    {
      @Override
      protected void onPreExecute()
      {
        super.onPreExecute();
        // Shown before the background work starts and hidden again in onPostExecute.
        waitingView.show();
      }

      @Override
      protected List<OrgStructNode> doExecute() throws ZYException, BizFailure
      {
        int userId = getAppSession().getCurrentUser().getId();
        int orgId = org.getId();

        ContactSqlHelper helper = ContactSqlHelper.getInstance(mainAct);
        List<OrgStructNode> result = null;

        if (forUpdate)
        {
          result = WeiboBiz.retrieveContacts(orgId);
          helper.updateContactsCache(result, userId, orgId);
        }

        // The list is read back from the cache even after a server fetch, so the display always
        // comes from the cached data.
        allEmps = helper.getEmployeeList(userId, orgId);

        // 如果本地没有数据，自动从后台更新
        if ((allEmps.size() == 0) && !forUpdate)
        {
          result = WeiboBiz.retrieveContacts(orgId);
          helper.updateContactsCache(result, userId, orgId);
          allEmps = helper.getEmployeeList(userId, orgId);
        }

        // Null when the data came only from the cache; onExecuteSucceeded ignores the value and
        // uses allEmps.
        return result;
      }

      @Override
      protected void onPostExecute(Boolean result)
      {
        super.onPostExecute(result);
        waitingView.hide();
      }

      @Override
      protected void onExecuteSucceeded(List<OrgStructNode> result)
      {
        // The order matters: remove self, rebuild and refill the lists, then build the index from
        // the full list, and only then reapply the search text, so the index keeps every category
        // and a query typed during the load still filters.
        removeMyselfFromAllEmpList();
        allMemberItemList.clear();
        allMemberItemList.addAll(genMemberItemList());

        curMemberItemList.clear();
        curMemberItemList.addAll(allMemberItemList);
        if (adapter == null)
        {
          adapter = new AddressBookAdapter(curMemberItemList, mainAct);
          lvMemberList.setAdapter(adapter);
        }
        else
        {
          adapter.notifyDataSetChanged();
        }

        if (forUpdate)
        {
          // The selected members are reset only on a forced refresh.
          curSelectedMemberItemList.clear();
        }

        updateCurExistPyList();
        updatePyActionBarView();
        updatepyItemHeight();
        searchMember(edtSearch.getText().toString().trim());
      }
    };

    updateContactsTask.execute();
  }

  /**
   * Removes every employee whose id equals the current user's id; the Iterator's remove avoids a
   * ConcurrentModificationException.
   */
  private void removeMyselfFromAllEmpList()
  {
    Iterator<Employee> itor = allEmps.iterator();
    while (itor.hasNext())
    {
      Employee emp = itor.next();
      if (emp.getId() == getAppSession().getCurrentUser().getId())
      {
        itor.remove();
      }
    }
  }

  /**
   * genMemberItemList emits headers in sorted order, so this list comes out sorted too.
   */
  private void updateCurExistPyList()
  {
    curExistYpList.clear();
    for (MemberItem item : curMemberItemList)
    {
      if (item.isCategory())
      {
        curExistYpList.add(item.getCategoryName());
      }
    }
  }

  private void updatepyItemHeight()
  {
    // With no categories the float division yields Infinity rather than throwing; updateView then
    // computes slot 0, finds the list empty and does nothing.
    pyItemHeight = pyActionBarHeight / curExistYpList.size();
  }

  private void updatePyActionBarView()
  {
    llPyActionBar.removeAllViews();
    for (String py : curExistYpList)
    {
      TextView tv = new TextView(mainAct);
      tv.setText(py);
      tv.setTextSize(12);
      tv.setTextColor(0xff88919d);
      // These padding values are raw pixels, not dp.
      tv.setPadding(7, 0, 7, 0);
      tv.setGravity(Gravity.CENTER);

      // Every label shares the one pyItemLp, so all get the same weighted height.
      llPyActionBar.addView(tv, pyItemLp);
    }
  }

  /**
   * Null employees and those whose category string is null or empty are left out. Keys are sorted
   * by natural String order, which is case-sensitive, and each header is followed by its members
   * in allEmps order; for categories "B" and "A" the result is header A, A's members, header B,
   * B's members.
   */
  private List<MemberItem> genMemberItemList()
  {
    List<MemberItem> memberItems = new ArrayList<MemberItem>();
    Map<String, List<MemberItem>> map = new HashMap<String, List<MemberItem>>();

    for (Employee emp : allEmps)
    {
      if (emp != null)
      {
        String key = emp.getCategoryString();
        if (key != null && key.length() != 0)
        {
          if (map.containsKey(key))
          {
            map.get(key).add(new MemberItem(emp));
          }
          else
          {
            map.put(key, new ArrayList<MemberItem>());
            map.get(key).add(new MemberItem(emp));
          }
        }
      }
    }

    Object[] objects = map.keySet().toArray();
    List<String> categorys = new ArrayList<String>();
    for (Object string : objects)
    {
      categorys.add((String)string);
    }

    Collections.sort(categorys);
    for (String categoryName : categorys)
    {
      MemberItem categoryItem = new MemberItem(categoryName);
      memberItems.add(categoryItem);
      memberItems.addAll(map.get(categoryName));
    }

    return memberItems;
  }

  private void updateView(float yPos)
  {
    String name = "";
    // Takes the letter slot the touch falls in: with pyItemHeight 48 and y 70, 70/48 = 1.46, so
    // slot 1. A touch past the last slot leaves name empty and nothing scrolls.
    int i = (int)(yPos / pyItemHeight);
    // A drag above the bar gives a negative y; this clamps it to the first slot.
    if (i < 0)
    {
      i = 0;
    }

    if (i < curExistYpList.size())
    {
      name = curExistYpList.get(i);
    }
    if (!name.equals(""))
    {
      tvPyName.setText(name);
    }

    // Header names are unique map keys, so at most one index matches.
    int selection = -1;
    for (int index = 0; index < curMemberItemList.size(); index++)
    {
      MemberItem item = curMemberItemList.get(index);
      if (item.isCategory() && item.getCategoryName().equals(name))
      {
        selection = index;
      }
    }

    // While a search is active the list has no headers, so no index matches and the list does not
    // scroll.
    if (selection != -1)
    {
      lvMemberList.setSelection(selection);
    }
  }

  /**
   * Reads the fragment's curMemberItemList directly, so notifyDataSetChanged shows each in-place
   * refill.
   */
  public class AddressBookAdapter extends BaseAdapter
  {
    private Context context;
    private List<MemberItem> memberItemList;

    public AddressBookAdapter(List<MemberItem> memberItemList, Context context)
    {
      this.memberItemList = memberItemList;
      this.context = context;
    }

    public int getCount()
    {
      return memberItemList.size();
    }

    public Object getItem(int position)
    {
      return memberItemList.get(position);
    }

    public long getItemId(int position)
    {
      return position;
    }

    /**
     * Headers and members share one layout, toggled by visibility; a recycled view may have shown
     * either kind, so each branch resets visibility and background.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
      MemberItemViewHolder vh;

      if (convertView == null)
      {
        convertView = View.inflate(context, R.layout.address_book_item, null);

        vh = new MemberItemViewHolder();
        vh.tvCategoryModule = (TextView)convertView.findViewById(R.id.tv_member_category);
        vh.llMemberModule = (LinearLayout)convertView.findViewById(R.id.ll_member_module);
        vh.ivAvatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
        vh.tvName = (TextView)convertView.findViewById(R.id.tv_name);
        vh.ivSex = (ImageView)convertView.findViewById(R.id.iv_sex);
        vh.ivPhone = (ImageView)convertView.findViewById(R.id.iv_phone);
        vh.inSendPrivateLetter = (ImageView)convertView.findViewById(R.id.iv_send_private_letter);
        vh.tvExtraAttr = (TextView)convertView.findViewById(R.id.tv_extra_attr);
        convertView.setTag(vh);
      }
      else
      {
        vh = (MemberItemViewHolder)convertView.getTag();
      }

      final MemberItem memberItem = memberItemList.get(position);
      if (memberItem.isCategory())
      {
        vh.tvCategoryModule.setVisibility(View.VISIBLE);
        vh.tvCategoryModule.setText(memberItem.getCategoryName());
        // Resource 0 clears the background so a recycled member view's selector does not show on a
        // header.
        convertView.setBackgroundResource(0);
        vh.llMemberModule.setVisibility(View.GONE);
      }
      else
      {
        vh.tvCategoryModule.setVisibility(View.GONE);
        vh.llMemberModule.setVisibility(View.VISIBLE);

        ImageHolder.setAvatar(vh.ivAvatar, memberItem.getEmployee().getUserface());
        vh.tvName.setText(memberItem.getEmployee().getName());
        // 0 shows the female icon, 1 the male icon, and any other value a transparent image.
        int sex = memberItem.getEmployee().getSex();
        if (sex == 0)
        {
          vh.ivSex.setImageResource(R.drawable.female);
        }
        else if (sex == 1)
        {
          vh.ivSex.setImageResource(R.drawable.male);
        }
        else
        {
          vh.ivSex.setImageResource(R.drawable.transparent_image);
        }

        // Listeners are reattached on every bind so they capture this row's memberItem and not
        // that of the row the view last showed.
        vh.ivPhone.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent phoneIntent =
                new Intent("android.intent.action.DIAL", Uri.parse("tel:"
                    + memberItem.getEmployee().getMobile()));
            startActivity(phoneIntent);

          }
        });

        vh.inSendPrivateLetter.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            ArrayList<User> users = new ArrayList<User>();
            Employee emp = memberItem.getEmployee();
            users.add(new User(emp.getId(), emp.getName(), emp.getUserface()));
            // A one-user list makes createPlMessage build a type 1 letter and open its screen.
            createPlMessage(users);
          }
        });
        
        vh.tvExtraAttr.setText(memberItem.getEmployee().getExtraAttr());

        convertView.setBackgroundResource(R.drawable.topic_item_selector);

        convertView.setOnClickListener(new View.OnClickListener()
        {
          public void onClick(View v)
          {
            CommonOperation.showUserInfo(memberItem.getEmployee().getId(),
                memberItem.getEmployee().getName(), context);
          }
        });
      }

      return convertView;
    }

    private class MemberItemViewHolder
    {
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

  /**
   * genMinusUniqueId's negative id serves as both the message id and the group cache id. With more
   * than one member only type 2 is set and no screen is opened; with one member the message is
   * type 1 and is passed as the "pl_group" extra to PersonalLetterListAct.
   */
  private void createPlMessage(ArrayList<User> users)
  {
    int plMsgId = StringUtil.genMinusUniqueId();
    PLMessage plMsg = new PLMessage(plMsgId);
    plMsg.setGroupCacheId(plMsgId);
    plMsg.setMemberList(users);
    plMsg.setOrgId(org.getId());
    plMsg.setOrgName(org.getShortName());

    if (users.size() > 1)
    {
      plMsg.setType(2);
    }
    else
    {
      plMsg.setType(1);
      Intent i = new Intent(mainAct, PersonalLetterListAct.class);
      i.putExtra("pl_group", plMsg);
      ActivityUtil.startActivity(mainAct, i);
    }
  }
}
