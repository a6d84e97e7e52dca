/*
 * Loads the current user's groups for the group selection screen, optionally leaving out the one
 * group id set through setFilterGroupId. Both refresh paths call GroupBiz.retrieveGroups and drop
 * the filtered group before returning the page.
 */
package cn.ixsario.ui.find;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import cn.jalvodor.exception.BizFailure;
import cn.jalvodor.exception.ZYException;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.App;
import cn.ixsario.api.biz.GroupBiz;
import cn.ixsario.model.Group;
import cn.ixsario.ui.listview.BaseListView;

import java.util.List;

public class GroupSelectListView extends BaseListView {

    // 内存
    private int filterGroupId = -1;

    public GroupSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getFilterGroupId() {
        return filterGroupId;
    }

    public void setFilterGroupId(int filterGroupId) {
        this.filterGroupId = filterGroupId;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    protected List<BaseModel> doRefreshNew() throws BizFailure, ZYException {
        List<BaseModel> bms = GroupBiz.retrieveGroups(App.getCurrentUser().getId(),
                false, 0, "");
        // A value of -1 means no filter. List.remove relies on Group's equals against an id-only
        // Group and removes only the first match.
        if (filterGroupId != -1) {
            bms.remove(new Group(filterGroupId));
        }
        return bms;
    }

    @Override
    protected List<BaseModel> doRefreshFooter() throws BizFailure, ZYException {
        // The next page is requested after the id of the last loaded item, so listData must be
        // non-empty when a footer refresh runs.
        List<BaseModel> bms = GroupBiz.retrieveGroups(App.getCurrentUser().getId(),
                false, ((Group)listData.get(listData.size()-1)).getId(), "");
        if (filterGroupId != -1) {
            bms.remove(new Group(filterGroupId));
        }
        return bms;
    }

}
