/*
 * Shows a student's parent-written care entries in a pull-to-refresh expandable list. The groups
 * are the date entries of a CareInitInfo, and the child data comes from its parent entries, split
 * into runs of equal creation time. init reads the fragment arguments and stops early unless the
 * student fields, careInfo and type are all present. Otherwise it builds a GrowUpCareAdapter from
 * getGroupData and getParentsData(0). Pull-to-refresh refetches the whole CareInitInfo in
 * loadInitData and replaces the adapter, while expanding an empty later group goes through
 * loadDataByDate to loadMonthData. careInfo and careInfoUpdate are written in doInBackground and
 * read in onPostExecute.
 */
package cn.ixsario.ui.growup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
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
import cn.ixsario.model.CareInitInfo;
import cn.ixsario.ui.fragment.BaseTabFragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "SimpleDateFormat" })
public class GrowUpParentFragment extends BaseTabFragment {
	
		// Stores the bundle as the fragment arguments, so that init can later read orgId,
		// studentId, studentFace, studentName, careInfo and type from getArguments.
		public static GrowUpParentFragment create(Bundle bundle) {
			GrowUpParentFragment fragment = new GrowUpParentFragment();
			fragment.setArguments(bundle);
			return fragment;
		}
		
		@Override
		protected int getContentViewID() {
			// The layout must contain expandableListViewGrowUp, which init casts to
			// CareExpandableListView.
			return R.layout.growup_fragment_teacher_new;  
		}
		
		protected BroadcastReceiver receiver;
		private int orgId;
        private int studentId;
        private String studentFace;
        private String studentName;
        private String type;
       	// Starts as the parcelable from the arguments and is replaced by each refresh; a failed
       	// refresh leaves it null until the next successful one.
       	private CareInitInfo careInfo;
       	// Read only through getParentsData(1), and only after loadMonthData has checked that it is
       	// non-null.
       	private CareInitInfo careInfoUpdate;
       	private CareExpandableListView listView;
       	private GrowUpCareAdapter mAdapter;
       	
           @Override
           public void onActivityCreated(Bundle savedInstanceState) {
               super.onActivityCreated(savedInstanceState);
               // init is given the same bundle that create stored, so a fragment built without
               // create gets null and shows nothing.
               init(getArguments());
           }
           
           private void init(Bundle mBundle) {
               if(mBundle != null) {
            	   orgId = mBundle.getInt("orgId",0);
                   studentId = mBundle.getInt("studentId",0);
                   studentFace = mBundle.getString("studentFace");
                   studentName = mBundle.getString("studentName");
                   // Any missing student field returns before listView and mAdapter are set, so no
                   // adapter, expand listener or refresh listener is ever attached.
                   if(studentId == 0 || studentFace == null || studentFace.equals("") || studentName == null || studentName.equals("")){
                   		return;
                   }
                   careInfo = (CareInitInfo)mBundle.getParcelable("careInfo");
                   if(careInfo != null){
                	   type = mBundle.getString("type");
                	   if(type == null || type.equals("")){
                		   return;
                	   }
                   }else{
                	   return;
                   }
                   //载入界面数据
                    List<BaseModel> gData = getGroupData();
        			listView= (CareExpandableListView) findViewById(R.id.expandableListViewGrowUp);
        			listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){
        				@Override
        				public void onGroupCollapse(int groupPosition) {
        					// The adapter's view map is keyed by group position; while it is
        					// empty, neither the arrow update nor the lazy load runs.
        					if(mAdapter.getGroupsViewMap().size() != 0){
        						View view = (View) mAdapter.getGroupsViewMap().get(groupPosition);
        						if(view != null){
        							ImageView arrowImageView = (ImageView)view.findViewById(R.id.imageViewGroup);
    								arrowImageView.setBackgroundResource(R.drawable.growup_coll);
        						}
        					}
        				}
        			});
        			listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
        				@Override
        				public void onGroupExpand(int groupPosition) {
        					if(mAdapter.getGroupsViewMap().size() != 0){
        						View view = (View) mAdapter.getGroupsViewMap().get(groupPosition);
        						if(view != null){
        							ImageView arrowImageView = (ImageView)view.findViewById(R.id.imageViewGroup);
    								arrowImageView.setBackgroundResource(R.drawable.growup_expe);
        						}
        						int vCount = mAdapter.getChildrenCount(groupPosition);
        						// Group 0 gets its children at construction, while later groups
        						// start with none. The first expand of such a group starts a month
        						// load, and once children are filled in, vCount > 0 stops repeat
        						// loads.
        						if(groupPosition != 0 && vCount == 0){
        							loadDataByDate(groupPosition,mAdapter);
        						}
        					}
        				}
        			});
        			List<List<BaseModel>> lData = getParentsData(0);
        			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
        				@Override
        				public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        					loadInitData();
        				}
        			});
        			// The listeners read the mAdapter field when an event fires, not when they are
        			// created, so assigning it after they are attached is enough.
        			mAdapter = new GrowUpCareAdapter(gData, lData, getActivity());
        			listView.setAdapter(mAdapter);
        			if(careInfo.getCareParents() != null){
        				listView.expandGroup(0);
        			}
               }
           }
           
           private void loadInitData(){
           	waitingView.show();
       		new EasyLocalTask<Void, Void>() {
       			@Override
       			protected Void doInBackground(Void... params) {
       				try {
       					// With studentId 0 no fetch happens, and the post step rebuilds the list
       					// from the existing careInfo.
       					if(studentId != 0){
       						// orgId is sent as a string, for example 12 becomes "12".
       						careInfo = CareBiz.getInitCareInfoList(orgId+"",studentId);
       					}
       				} catch (Exception e) {
       					Log.e("scy", "getInitCareInfoList failed", e);
       					// Nulling careInfo routes onPostExecute to the error branch; the old
       					// adapter stays on screen.
       					careInfo = null;
       				}
       				return null;
       			}
       			@Override
       			protected void onPostExecute(Void result){
       				super.onPostExecute(result);
       				if(careInfo == null){
       					Toast.makeText(App.getAppContext(), "加载数据失败！",
       							Toast.LENGTH_LONG).show();
       					// onRefreshComplete is called on both branches to end the pull-to-refresh
       					// state.
       					listView.onRefreshComplete();
       					waitingView.hide();
       				}else{
       					List<BaseModel> gData = getGroupData();
               			// A new adapter replaces the old one, so children loaded earlier into
               			// later groups are dropped and rebuilt only on expand.
               			mAdapter = new GrowUpCareAdapter(gData, getParentsData(0), getActivity());
               			listView.setAdapter(mAdapter);
               			listView.expandGroup(0);
           				listView.onRefreshComplete();
           				waitingView.hide();
       				}
       			}
       		}.execute();
           }
           
          
           private void loadDataByDate(int groupPosition,GrowUpCareAdapter mAdapter){
               	CareDate careDate = (CareDate)mAdapter.getGroup(groupPosition);
               	long timestamp = careDate.getTimestamp();
               	// CareDate timestamps are in seconds, while DateFormat needs milliseconds:
               	// 1400000000 becomes 1400000000000, which formats to "2014" and "05" in UTC,
               	// though the default time zone is used.
               	long nCareDate = timestamp * 1000L;
               	DateFormat df0 = new SimpleDateFormat("yyyy");
           		String strYear = df0.format(nCareDate);
           		DateFormat df1 = new SimpleDateFormat("MM");
           		String strMonth = df1.format(nCareDate);
           		loadMonthData(strYear, strMonth,groupPosition);
               }

           
           // The parameters are final so the anonymous task can capture them; strYear and strMonth
           // are not read inside it.
           private void loadMonthData(final String strYear,final String strMonth,final int groupPosition){
           	waitingView.show();
       		new EasyLocalTask<Void, Void>() {
       			@Override
       			protected Void doInBackground(Void... params) {
       				try {
       					// no month request is made here, so careInfoUpdate stays null
       					careInfoUpdate = null;
       				} catch (Exception e) {
       					
       				}
       				return null;
       			}
       			@Override
       			protected void onPostExecute(Void result){
       				super.onPostExecute(result);
       				// On success, each run of entries from getParentsData(1) is passed to fillData
       				// for the expanded group before one notifyDataSetChanged; otherwise a failure
       				// toast is shown.
       				if(careInfoUpdate != null){
       					ArrayList<List<BaseModel>> teacher = getParentsData(1);
       					for(int i = 0;i < teacher.size();i++){
       						List<BaseModel> item = (List<BaseModel>)teacher.get(i);
       						if(item != null){
       							mAdapter.fillData(groupPosition,item);
       						}
       					}
       					mAdapter.notifyDataSetChanged();
       					waitingView.hide();
       				}else{
       					Toast.makeText(App.getAppContext(), "加载数据失败！", Toast.LENGTH_LONG).show();
       					waitingView.hide();
       				}
       			}
       		}.execute();
           }
           
           // Copies the elements because the adapter takes a List<BaseModel>, and a List<CareDate>
           // cannot be passed as one.
           private List<BaseModel> getGroupData(){
           	List<BaseModel> modelDate = new ArrayList<BaseModel>();
           	List<CareDate> careDate = careInfo.getCareDates();
           	for(int i = 0; i < careDate.size(); i++){
           		modelDate.add(careDate.get(i));
           	}
           	return modelDate;
           }
          
           // Splits consecutive non-empty entries into lists wherever ctime changes and tags each
           // entry "parent". For example, ctimes a, a, b (isEmpty 1), b give [[a, a], [b]], and a,
           // b, a give three lists, because only neighbours are compared. type 1 reads
           // careInfoUpdate; any other value reads careInfo.
           private ArrayList<List<BaseModel>> getParentsData(int type){
           	List<BaseModel> modelParents = null;
           	modelParents = careInfo.getCareParents();
           	if(type == 1){
           		modelParents = careInfoUpdate.getCareParents();
           	}else{
           		modelParents = careInfo.getCareParents();
           	}
           	ArrayList<List<BaseModel>> listParents = new ArrayList<List<BaseModel>>();
           	String strDate = "";
           	List<BaseModel> modelPare = null;
           	for(int i = 0; i < modelParents.size(); i++){
           		Care care = (Care)modelParents.get(i);
           		if(care.getIsEmpty() == 1){
           			
           		}else{
           			// A changed ctime closes the open list and starts a new one.
           			if(!strDate.equals(care.getCtime())){
           				if(modelPare != null){
           					listParents.add(modelPare);
           				}
           				modelPare = new ArrayList<BaseModel>();
           			}
           			care.setGrowupType("parent");
           			strDate = care.getCtime();
           			modelPare.add(care);
           		}
           	}
               	// Ensures at least one list is returned, so an empty or all-empty input gives
               	// [[]].
               	if(modelPare == null){
               		modelPare = new ArrayList<BaseModel>();
               	}
           	// The last open list is added here, because inside the loop a list is only added when
           	// the next ctime differs.
           	listParents.add(modelPare);
           	return listParents;
           }

		// Pull-to-refresh is the only reload path in this class.
		@Override
		public void autoRefresh() {
		}

		@Override
		public void onFeedback(Intent intent) {
			
		}
}
