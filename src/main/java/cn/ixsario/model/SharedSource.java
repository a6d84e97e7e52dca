package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

/**
 * What a share points at: the item id (relevancy) and its kind (reltype: 0 weibo, 9 recruitment,
 * 10 supply, 11 demand, 12 activity, 13 policy).
 */
public class SharedSource extends BaseModel implements Parcelable {

    private int sourceId;
    private int sourceType;

    private SharedSource() {
    }

    public SharedSource(int relevancy, int reltype) {
        this.sourceId = relevancy;
        this.sourceType = reltype;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getSourceType() {
        return sourceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Parcelable.Creator<SharedSource> CREATOR = new Parcelable.Creator<SharedSource>() {
        @Override
        public SharedSource createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, SharedSource.class);
        }

        @Override
        public SharedSource[] newArray(int size) {
            return new SharedSource[size];
        }
    };
}
