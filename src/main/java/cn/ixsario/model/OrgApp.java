/*
 * A web app entry of an organization, filled by Gson from the annotated keys and exposed through
 * read-only getters. Absent keys leave 0 or null, so a missing entry or icon path must be handled
 * by the screen that opens or draws the app. It crosses screens as a Parcelable through
 * QuickSetParcelableUtil.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;

import com.google.gson.annotations.SerializedName;

/**
 * Web app of an organization: its entry is opened in a WebView, its icon is relative to
 * AppConfig.SERVER_STORAGE_APP_URL.
 */
public class OrgApp extends BaseModel implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("app_name")
    private String appName;

    @SerializedName("app_entry")
    private String appEntry;

    /**
     * This is only a path. Prefix it with AppConfig.SERVER_STORAGE_APP_URL before loading the
     * image.
     */
    @SerializedName("large_icon_url")
    private String largeIconUrl;

    @SerializedName("type")
    private int type;

    public int getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppEntry() {
        return appEntry;
    }

    public String getLargeIconUrl() {
        return largeIconUrl;
    }

    public int getType() {
        return type;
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
     * Both directions go through QuickSetParcelableUtil with this class, so no hand-written field
     * order has to be kept in step.
     */
    public static final Parcelable.Creator<OrgApp> CREATOR = new Parcelable.Creator<OrgApp>() {
        @Override
        public OrgApp createFromParcel(Parcel source) {
            return QuickSetParcelableUtil.read(source, OrgApp.class);
        }

        @Override
        public OrgApp[] newArray(int size) {
            return new OrgApp[size];
        }
    };
}
