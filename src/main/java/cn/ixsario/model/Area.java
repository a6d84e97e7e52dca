/*
 * Plain holder for one area row with getters and setters. It is passed between screens as a
 * Parcelable whose writing and reading are both delegated to QuickSetParcelableUtil.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

/**
 * Province or city from the local area table (provinces have parent id 0).
 */
public class Area extends BaseModel implements Parcelable {

    private int id;
    private int parentId;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing and createFromParcel both go through QuickSetParcelableUtil with this class, so
        // the two stay symmetric without a hand-written field order.
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, Area.class);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
