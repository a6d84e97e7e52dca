package cn.jalvodor.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;

/**
 * Base of all data models. Parcelable by default: the fields are written by
 * QuickSetParcelableUtil; subclasses that are read back supply their own CREATOR.
 */
public abstract class BaseModel implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }
}
