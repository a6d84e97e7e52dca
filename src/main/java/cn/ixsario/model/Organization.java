/*
 * Holds one organization's profile as Gson fills it from the server keys named on each field, plus
 * two fields that only code sets: an icon id and a selection flag. There is an empty constructor
 * and two lightweight ones that set just the id, the short name and, in one of them, the icon.
 * getLogUrl builds a full address by putting AppConfig.SERVER_STORAGE_UPLOAD_URL in front of the
 * stored logo value. Equality rests on the id alone, and parceling goes through
 * QuickSetParcelableUtil in both directions.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.model.BaseModel;
import cn.ixsario.AppConfig;

import com.google.gson.annotations.SerializedName;

public class Organization extends BaseModel implements Parcelable {
    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("short_name")
    private String mShortName;

    @SerializedName("contact_tel")
    private String mContactTel;

    @SerializedName("admin_level")
    private int mAdminLevel;
    
    @SerializedName("logo")
    private String mLogUrl;

    @SerializedName("qq")
    private String mQQ;

    @SerializedName("fax")
    private String mFax;

    @SerializedName("email")
    private String mEmail;
    
    @SerializedName("location")
    private String mLocation;

    @SerializedName("website")
    private String mWebsite;

    @SerializedName("spokesman_level")
    private int mSpokesmanLevel;

    @SerializedName("type")
    private String mType;

    @SerializedName("is_attestation")
    private int mIsAttestation;

    @SerializedName("schoolid")
    private int mSchoolId;

    @SerializedName("state")
    private int mState;

    @SerializedName("camera_code")
    private String mCameraCode;

    @SerializedName("camera_url")
    private String mCameraUrl;

    @SerializedName("schoolcode")
    private String mSchoolCode;

    @SerializedName("weekcount")
    private int mWeekCount;

    @SerializedName("daycount")
    private int mDayCount;

    @SerializedName("monthcount")
    private int mMonthCount;

    @SerializedName("org_type")
    private int mOrgType;

    private int mIconID;

    @SerializedName("headership")
    private String mHeadership;

    private boolean isSelected;


    public int getIsAttestation() {
        return mIsAttestation;
    }

    public Organization() {

    }

    /**
     * Builds a minimal entry from the id and short name only; every other field keeps its Java
     * default of 0, null or false.
     */
    public Organization(int orgID, String shortName) {
        mId = orgID;
        mShortName = shortName;
    }

    public Organization(int orgID, int iconID, String shortName) {
        mId = orgID;
        mShortName = shortName;
        mIconID = iconID;
    }

    public int getIconID() {
        return mIconID;
    }

    public void setIconID(int iconID) {
        this.mIconID = iconID;
    }


    public void setIsAttestation(int isAttestation) {
        mIsAttestation = isAttestation;
    }

    public String getHeadership() {
        return mHeadership;
    }

    public void setHeadership(String headership) {
        mHeadership = headership;
    }

    public int getSpokesmanLevel() {
        return mSpokesmanLevel;
    }

    public void setSpokesmanLevel(int spokesmanLevel) {
        mSpokesmanLevel = spokesmanLevel;
    }

    public int getAdminLevel() {
        return mAdminLevel;
    }

    public void setAdminLevel(int adminLevel) {
        mAdminLevel = adminLevel;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getShortName() {
        return mShortName;
    }

    public void setShortName(String shortName) {
        mShortName = shortName;
    }

    /**
     * Returns null when no logo is stored, otherwise the stored value with the upload URL in
     * front. setLogUrl stores its argument unchanged, so passing it this getter's result would put
     * the prefix into the stored value and add it again on the next read.
     */
    public String getLogUrl() {
        return mLogUrl == null ? null : AppConfig.SERVER_STORAGE_UPLOAD_URL + mLogUrl;
    }

    public void setLogUrl(String logUrl) {
        mLogUrl = logUrl;
    }

    public String getFax() {
        return mFax;
    }

    public void setFax(String fax) {
        mFax = fax;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getQQ() {
        return mQQ;
    }

    public void setQQ(String qQ) {
        mQQ = qQ;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        mWebsite = website;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getContactTel() {
        return mContactTel;
    }

    public void setContactTel(String contactTel) {
        mContactTel = contactTel;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getSchoolId() {
        return mSchoolId;
    }

    public void setSchoolId(int schoolId) {
        mSchoolId = schoolId;
    }

    public int getWeekCount() {
        return mWeekCount;
    }

    public void setWeekCount(int mWeekCount) {
        this.mWeekCount = mWeekCount;
    }

    public int getDayCount() {
        return mDayCount;
    }

    public void setDayCount(int mDayCount) {
        this.mDayCount = mDayCount;
    }

    public int getMonthCount() {
        return mMonthCount;
    }

    public void setMonthCount(int mMonthCount) {
        this.mMonthCount = mMonthCount;
    }

    public int getOrgType() {
        return mOrgType;
    }

    public void setOrgType(int orgType) {
        mOrgType = orgType;
    }

    /**
     * Two organizations are equal when their ids match, whatever their names or other fields; a
     * null or non-Organization argument gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Organization) {
            Organization org = (Organization) o;
            if (org.getId() == mId) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Delegates to QuickSetParcelableUtil; createFromParcel reads back through the same
        // utility with Organization.class.
        QuickSetParcelableUtil.write(dest, this);
    }

    public String getmSchoolCode() {
        return mSchoolCode;
    }

    public void setmSchoolCode(String mSchoolCode) {
        this.mSchoolCode = mSchoolCode;
    }

    public String getCameraCode() {
        return mCameraCode;
    }

    public void setCameraCode(String mCameraCode) {
        this.mCameraCode = mCameraCode;
    }

    public String getCameraUrl() {
        return mCameraUrl;
    }

    public void setCameraUrl(String mCameraUrl) {
        this.mCameraUrl = mCameraUrl;
    }

    public static final Parcelable.Creator<Organization> CREATOR = new Creator<Organization>() {

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }

        @Override
        public Organization createFromParcel(Parcel source) {
            Organization obj = QuickSetParcelableUtil.read(source, Organization.class);
            return obj;
        }
    };
}
