/*
 * One department node parsed from JSON. Nodes are linked into a tree through parentId, which
 * refers to another department's id. Parsing logs and rethrows on a missing required key, and the
 * node crosses screens as a Parcelable through QuickSetParcelableUtil.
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
 * Department of an organization's contact tree.
 */
public class Department extends BaseModel implements Parcelable {

    private int id;
    private String name;
    private int parentId;

    private Department() {
    }

    /** "id" and "name" are required; "parent_id" defaults to 0. */
    public Department(JSONObject jo) throws JSONException {
        try {
            // getInt converts numeric strings, so "7" and 7 both give id 7. A missing or
            // non-numeric value throws and abandons the whole object.
            id = jo.getInt("id");
            name = jo.getString("name");
            // optInt never throws, so a department whose parent cannot be read still parses, with
            // parent 0.
            parentId = jo.optInt("parent_id");
        } catch (JSONException e) {
            BuildModelDebugUtil.Debug(this.getClass(), jo, e);
            throw e;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    /**
     * Both directions delegate to QuickSetParcelableUtil with this class, keeping write and read
     * in the same field order.
     */
    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, Department.class);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
