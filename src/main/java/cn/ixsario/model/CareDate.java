/*
 * Pairs a group's unix time with the text shown for it. Both come from the caller, and this class
 * does no date formatting. It crosses screens as a Parcelable through QuickSetParcelableUtil.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

/**
 * A date group of the grow-up list: its unix time and its display text.
 */
public class CareDate extends BaseModel implements Parcelable {

    /**
     * Seconds in a signed 32-bit int, matching the int timestamps of the other models.
     */
    private int timestamp;
    private String formatDate;

    private CareDate() {
    }

    /**
     * The arguments are stored as given. ctime becomes the timestamp and careDate becomes the
     * display text.
     */
    public CareDate(int ctime, String careDate) {
        this.timestamp = ctime;
        this.formatDate = careDate;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getFormatDate() {
        return formatDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        QuickSetParcelableUtil.write(dest, this);
    }

    public static final Parcelable.Creator<CareDate> CREATOR = new Parcelable.Creator<CareDate>() {
        @Override
        public CareDate createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, CareDate.class);
        }

        @Override
        public CareDate[] newArray(int size) {
            return new CareDate[size];
        }
    };
}
