/*
 * Loads a student's care records for a set year and month from the server into the list inherited
 * from GrowUpBaseListView, paging with two id cursors. doRefreshNew sends max_id with a zero since
 * id, and doRefreshFooter sends since_id with a zero max id. After a refresh, onRefreshSucceed
 * reads the first and last care across the teacher lists and moves the cursor for that operation.
 * Year, month, org id and student id have to be set through the setters before a refresh runs.
 */
package cn.ixsario.ui.growup;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.R;
import cn.ixsario.api.biz.CareBiz;
import cn.ixsario.model.Care;
import cn.ixsario.model.CareInitInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GrowUpListView extends GrowUpBaseListView {
    private String strYear;
    private String strMonth;
    /**
     * Paging cursors; both start at 0 and change only through onRefreshSucceed or the setters.
     */
    private int since_id, max_id;
    private String orgId;
    private int studentId;

    public GrowUpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A transparent divider drawable means rows show no visible separator line.
        setDivider(context.getResources().getDrawable(
                R.drawable.transparent_image));
    }

    @Override
    protected void onRefreshSucceed(List<BaseModel> mData, int operateType,
            CareInitInfo careInfo) {
        super.onRefreshSucceed(mData, operateType, careInfo);
        if (careInfo != null) {
            // tempT joins all non-null lists of getTeacherData(), as the base class shows them,
            // so the ids come from the newest and the oldest care shown.
            List<BaseModel> tempT = new ArrayList<BaseModel>();
            // Example with care ids: teacher lists [[30, 29], null, [28]] give tempT [30, 29, 28],
            // so operateType 1 sets max_id to 30 and operateType 3 sets since_id to 28.
            ArrayList<List<BaseModel>> teacherList = getTeacherData();
            for (int i = 0; i < teacherList.size(); i++) {
                final List<BaseModel> currentT = teacherList.get(i);
                if (currentT != null)
                    tempT.addAll(currentT);
            }

            if (operateType == 1) {// 下拉刷新更新当前最新数据的id
                if (tempT.size() != 0) {
                    // The cast requires every item in the teacher lists to be a Care.
                    Care cc = (Care) tempT.get(0);
                    setMax_id(cc.getCareId());
                    Log.e("======= GROWUPLISTVIWE =======", "下拉刷新数据成功，refresh_new!!!");
                }
            } else if (operateType == 3) {// 上拉加载更新最早数据的id
                if (tempT.size() != 0) {
                    Care cc = (Care) tempT.get(tempT.size() - 1);
                    setSince_id(cc.getCareId());
                    Log.e("======= GROWUPLISTVIWE =======", "上拉加载数据成功，refresh_footer!!!");
                }
            }
        } else {
            Log.e("======= GROWUPLISTVIEW =======", "数据源出问题！！！");
        }
    }

    @Override
    protected CareInitInfo doRefreshNew() throws BizFailure, ZYException {
        CareInitInfo resultData = null;
        try {
            resultData = CareBiz.getCareInfoList(strYear, strMonth, orgId,
                    studentId, max_id, 0);
        } catch (JSONException e) {
            // A JSON parse error is caught and yields null; BizFailure and ZYException still go up
            // to the caller.
            e.printStackTrace();
            resultData = null;
        }
        return resultData;
    }

    @Override
    protected CareInitInfo doRefreshFooter() throws BizFailure, ZYException {
        CareInitInfo resultData = null;
        try {
            // The year, month, org id and student id come from the setters and are sent as they
            // stand.
            resultData = CareBiz.getCareInfoList(strYear, strMonth, orgId,
                    studentId, 0, since_id);
        } catch (JSONException e) {
            e.printStackTrace();
            resultData = null;
        }
        return resultData;
    }

    /**
     * refreshTask belongs to the base class; nothing happens when it is null.
     */
    public void cancelRefreshTask() {
        if (refreshTask != null)
            refreshTask.cancel(true);
    }

    public String getStrYear() {
        return strYear;
    }

    public void setStrYear(String strYear) {
        this.strYear = strYear;
    }

    public String getStrMonth() {
        return strMonth;
    }

    public void setStrMonth(String strMonth) {
        this.strMonth = strMonth;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public int getSince_id() {
        return since_id;
    }

    public void setSince_id(int since_id) {
        this.since_id = since_id;
    }

    public int getMax_id() {
        return max_id;
    }

    public void setMax_id(int max_id) {
        this.max_id = max_id;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
