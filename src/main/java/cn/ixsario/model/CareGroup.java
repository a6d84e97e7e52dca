/*
 * A care group parsed from a JSON object, plus a selection flag that exists only on the device, so
 * list screens can mark chosen groups. It is carried between screens as a Parcelable through
 * QuickSetParcelableUtil.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.util.BuildModelDebugUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A care group of students; the selected flag is local.
 */
public class CareGroup extends BaseModel implements Parcelable {

    private int id;
    private String groupName;
    /**
     * Not read from JSON. It starts false for every parsed group and changes only through
     * setSelected.
     */
    private boolean isSelected;

    private CareGroup() {
    }

    /** "id" and "group_name" are required. */
    public CareGroup(JSONObject jo) throws JSONException {
        // A missing or non-convertible key throws. The failure is logged with the offending JSON
        // through BuildModelDebugUtil and then rethrown, so the caller never gets a half-built
        // group.
        try {
            // getInt also accepts numeric strings such as "12", because org.json converts them.
            id = jo.getInt("id");
            groupName = jo.getString("group_name");
        } catch (JSONException e) {
            BuildModelDebugUtil.Debug(this.getClass(), jo, e);
            throw e;
        }
    }

    public int getId() {
        return id;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Parcelable.Creator<CareGroup> CREATOR = new Parcelable.Creator<CareGroup>() {
        @Override
        public CareGroup createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, CareGroup.class);
        }

        @Override
        public CareGroup[] newArray(int size) {
            return new CareGroup[size];
        }
    };
}
