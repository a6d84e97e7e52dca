/*
 * User is a user-account record whose fields map to JSON keys through Gson's SerializedName. It
 * can be built from a login phone and password, from a short id, name and face triple, as a copy,
 * or from a JSON object. After the organization and category lists and their default ids are
 * filled, setDefaultOrganization and setDefaultCategory resolve the default objects, either
 * directly, through the detailed JSON constructor or through loadData. Equality and hashing use
 * the id alone. Parcels are written and read through QuickSetParcelableUtil, and toJsonString
 * serializes with nulls kept.
 */
package cn.ixsario.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jalvodor.android.utils.QuickSetParcelableUtil;
import cn.jalvodor.java.utils.StringUtil;
import cn.jalvodor.model.BaseModel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "serial", "unused" })
public class User extends BaseModel implements Parcelable {
	@SerializedName("id")
	private int mId;

	@SerializedName("username")
	private String mUserName;

	@SerializedName("usercode")
	private String mUserCode;

	@SerializedName("city")
	protected int mCity;

	@SerializedName("default_org")
	private int mDefaultOrgId;

	@SerializedName("default_cate")
	private int mDefaultCateId;

	@SerializedName("email")
	private String mEmail;

	@SerializedName("face")
	private String mFace;

	@SerializedName("follower")
	private int mFollowerCount;

	@SerializedName("following")
	private int mFollowingCount;

	@SerializedName("is_init")
	private int mInited;

	@SerializedName("is_active")
	private int mIsAcitve;

	@SerializedName("isAdmin")
	private int mIsAdmin;

	@SerializedName("location")
	protected String mLocation;

	@SerializedName("org_list")
	private List<Organization> mOrganizations;

	@SerializedName("category")
	private List<WeiboCategory> mCategorys;

	@SerializedName("mobile")
	private String mPhoneNumber;

	@SerializedName("password")
	private String mPassword;

	// Has no SerializedName, so Gson uses the field name itself as the key. It is filled by the
	// phone and password constructor, copied by the copy constructor, and otherwise changed only
	// through setMd5Pwd.
	private String mMd5Pwd;

	@SerializedName("py")
	private String mPinYin;

	@SerializedName("miniNum")
	protected int mWeiboCount;

	@SerializedName("province")
	protected int mProvince;

	@SerializedName("sex")
	private int mSex;

	@SerializedName("truename")
	private String mTrueName;

	@SerializedName("mood")
	protected String mMood;

	@SerializedName("birthday")
	protected int mBirthday;

	@SerializedName("colab")
	protected int mColabCount;

	@SerializedName("fav")
	protected int mFavCount;

	@SerializedName("usertype")
	protected String mUserType;

	// The resolved default organization and category come from mOrganizations and mCategorys by
	// matching mDefaultOrgId and mDefaultCateId. They stay null until a setDefault method finds a
	// match, and toJsonString writes them under their field names.
	private Organization mDefaultOrg;
	private WeiboCategory mDefaultCate;

	public String getMd5Pwd() {
		return mMd5Pwd;
	}

	public void setMd5Pwd(String md5Pwd) {
		this.mMd5Pwd = md5Pwd;
	}

	public static final String FOLLOWED = "havefollow";
	public static final String UNFOLLOWED = "unfollow";
	public static final String EACH_FOLLOWED = "eachfollow";
	@SerializedName("is_follow")
	protected String mIsFollowed;

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

		@Override
		public User createFromParcel(Parcel parcel) {
			// Must read fields in the same layout that writeToParcel writes through the same
			// utility; the result is cast because read returns a general object.
			User user = (User) QuickSetParcelableUtil.read(parcel, User.class);
			return user;
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	// Gson uses this no-argument constructor when the detailed JSON constructor parses into a
	// temporary User.
	public User() {

	}

	// Assigns field by field, so the copy shares the same List, Organization and WeiboCategory
	// instances with the source. Changing an organization's counts through one user shows in the
	// other.
	public User(User user) {
		this.mId = user.getId();
		this.mUserName = user.getUserName();
		this.mUserCode = user.getUserCode();
		this.mCity = user.getCity();
		this.mDefaultOrgId = user.getDefaultOrgId();
		this.mDefaultCateId = user.getDefaultCateId();
		this.mEmail = user.getEmail();
		this.mFace = user.getFace();
		this.mFollowerCount = user.getFollowerCount();
		this.mFollowingCount = user.getFollowingCount();
		this.mInited = user.getInited();
		this.mIsAcitve = user.getIsAcitve();
		this.mIsAdmin = user.getIsAdmin();
		this.mLocation = user.getLocation();
		this.mOrganizations = user.getOrganizations();
		this.mCategorys = user.getCategorys();
		this.mPhoneNumber = user.getPhoneNumber();
		this.mPassword = user.getPassword();
		this.mPinYin = user.getPinYin();
		this.mWeiboCount = user.getWeiboCount();
		this.mProvince = user.getProvince();
		this.mSex = user.getSex();
		this.mTrueName = user.getTrueName();
		this.mMood = user.getMood();
		this.mBirthday = user.getBirthday();
		this.mColabCount = user.getColabCount();
		this.mFavCount = user.getFavCount();
		this.mIsFollowed = user.getIsFollowed();
		this.mMd5Pwd = user.getMd5Pwd();
		this.mUserType = user.getUserType();
		this.mDefaultOrg = user.getDefaultOrganization();
		this.mDefaultCate = user.getDefaultCate();
	}

	public User(String phoneNumber, String password) {
		this.mPhoneNumber = phoneNumber;
		this.mPassword = password;
		// The hash is taken once here from the given password; a later setPassword call leaves
		// mMd5Pwd unchanged.
		this.mMd5Pwd = StringUtil.toMD5String(this.mPassword);
	}

	public User(int uid, String uname, String uFace) {
		this.mId = uid;
		this.mUserName = uname;
		this.mFace = uFace;
	}

	// With isDetailNeed, Gson parses the whole object into a temporary User, resolves its defaults
	// and copies the fields across; mMd5Pwd is not among them, so it stays null. Without it, only
	// id, username, usercode and face are read, and getInt or getString throw JSONException when a
	// key is missing.
	public User(JSONObject userJson, boolean isDetailNeed) throws JSONException {
		if (isDetailNeed) {
			Gson gson = new GsonBuilder().serializeNulls().create();
			User user = gson.fromJson(userJson.toString(), User.class);
			// The defaults are resolved on the temporary object before copying so that mDefaultOrg
			// and mDefaultCate arrive already set.
			user.setDefaultOrganization();
			user.setDefaultCategory();
			this.mId = user.getId();
			this.mUserName = user.getUserName();
			this.mUserCode = user.getUserCode();
			this.mCity = user.getCity();
			this.mDefaultOrgId = user.getDefaultOrgId();
			this.mDefaultCateId = user.getDefaultCateId();
			this.mEmail = user.getEmail();
			this.mFace = user.getFace();
			this.mFollowerCount = user.getFollowerCount();
			this.mFollowingCount = user.getFollowingCount();
			this.mInited = user.getInited();
			this.mIsAcitve = user.getIsAcitve();
			this.mIsAdmin = user.getIsAdmin();
			this.mLocation = user.getLocation();
			this.mOrganizations = user.getOrganizations();
			this.mCategorys = user.getCategorys();
			this.mPhoneNumber = user.getPhoneNumber();
			this.mPassword = user.getPassword();
			this.mPinYin = user.getPinYin();
			this.mWeiboCount = user.getWeiboCount();
			this.mProvince = user.getProvince();
			this.mSex = user.getSex();
			this.mTrueName = user.getTrueName();
			this.mMood = user.getMood();
			this.mBirthday = user.getBirthday();
			this.mFavCount = user.getFavCount();
			this.mColabCount = user.getColabCount();
			this.mIsFollowed = user.getIsFollowed();
			this.mUserType = user.getUserType();
			this.mDefaultOrg = user.getDefaultOrganization();
			this.mDefaultCate = user.getDefaultCate();
		} else {
			this.mId = userJson.getInt("id");
			this.mUserName = userJson.getString("username");
			this.mUserCode = userJson.getString("usercode");
			this.mFace = userJson.getString("face");
		}
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && obj instanceof User) {
			User other = (User) obj;

			if (other.mId == this.mId) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		// Returns mId so that hashing agrees with equals.
		return mId;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getSex() {
		return mSex;
	}

	public void setSex(int sex) {
		this.mSex = sex;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		this.mEmail = email;
	}

	public int getIsAdmin() {
		return mIsAdmin;
	}

	public void setIsAdmin(int isAdmin) {
		this.mIsAdmin = isAdmin;
	}

	public int getFollowingCount() {
		return mFollowingCount;
	}

	public void setFollowingCount(int followingCount) {
		this.mFollowingCount = followingCount;
	}

	public int getFollowerCount() {
		return mFollowerCount;
	}

	public int getWeiboCount() {
		return mWeiboCount;
	}

	public void setWeiboCount(int weiboCount) {
		this.mWeiboCount = weiboCount;
	}

	public void setFollowerCount(int followerCount) {
		this.mFollowerCount = followerCount;
	}

	public int getIsAcitve() {
		return mIsAcitve;
	}

	public void setIsAcitve(int isAcitve) {
		this.mIsAcitve = isAcitve;
	}

	public String getFace() {
		return mFace;
	}

	public void setFace(String face) {
		this.mFace = face;
	}

	public String getMood() {
		return mMood;
	}

	public void setMood(String mood) {
		this.mMood = mood;
	}

	public int getProvince() {
		return mProvince;
	}

	public void setProvince(int province) {
		this.mProvince = province;
	}

	public int getCity() {
		return mCity;
	}

	public void setCity(int city) {
		this.mCity = city;
	}

	public int getBirthday() {
		return mBirthday;
	}

	public void setBirthday(int birthday) {
		this.mBirthday = birthday;
	}

	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getUserCode() {
		return mUserCode;
	}

	public void setUserCode(String userCode) {
		this.mUserCode = userCode;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public int getDefaultOrgId() {
		return mDefaultOrgId;
	}

	public void setDefaultOrgId(int defaultOrgId) {
		this.mDefaultOrgId = defaultOrgId;
	}

	public void setOrganizations(List<Organization> organizations) {
		this.mOrganizations = organizations;
	}

	public List<Organization> getOrganizations() {
		return mOrganizations;
	}

	// Returns the first organization whose id equals orgId. It returns null when the list is null
	// or empty, when orgId is 0, or when nothing matches. For example, with organizations of ids 3
	// and 7, orgId 7 gives the second and orgId 5 gives null.
	public Organization getOrganizationByOrgID(int orgId) {

		Organization orgResult = null;
		if (mOrganizations != null && mOrganizations.size() != 0) {
			if (orgId != 0) {
				for (Organization org : mOrganizations) {
					if (org.getId() == orgId) {
						orgResult = org;
						break;
					}
				}
			}
		}

		return orgResult;
	}

	public String getTrueName() {
		return mTrueName;
	}

	public void setTrueName(String trueName) {
		this.mTrueName = trueName;
	}

	public String getPinYin() {
		return mPinYin;
	}

	public void setPinYin(String pinYin) {
		this.mPinYin = pinYin;
	}

	public int getInited() {
		return mInited;
	}

	public void setInited(int inited) {
		this.mInited = inited;
	}

	public int getFavCount() {
		return mFavCount;
	}

	public void setFavCount(int favCount) {
		this.mFavCount = favCount;
	}

	public int getColabCount() {
		return mColabCount;
	}

	public void setColabCount(int colabCount) {
		this.mColabCount = colabCount;
	}

	public String getUserType() {
		return mUserType;
	}

	public void setUserType(String userType) {
		this.mUserType = userType;
	}

	public int getDefaultCateId() {
		return mDefaultCateId;
	}

	public void setDefaultCateId(int defaultCateId) {
		this.mDefaultCateId = defaultCateId;
	}

	public List<WeiboCategory> getCategorys() {
		return mCategorys;
	}

	public void setCategorys(List<WeiboCategory> categorys) {
		this.mCategorys = categorys;
	}

	public WeiboCategory getDefaultCate() {
		return mDefaultCate;
	}

	public void setDefaultCate(WeiboCategory defaultCate) {
		this.mDefaultCate = defaultCate;
	}

	public String getIsFollowed() {
		return mIsFollowed;
	}

	public void setIsFollowed(String isFollowed) {
		this.mIsFollowed = isFollowed;
	}

	// serializeNulls keeps null fields as JSON nulls. The output includes the plain password under
	// "password" and the unannotated fields under their Java names.
	public String toJsonString() {
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.toJson(this);
	}

	// The loop has no break, so if several organizations share the id, the last one wins. When
	// mDefaultOrgId is 0, the list is null or nothing matches, mDefaultOrg keeps its previous
	// value rather than being cleared.
	public void setDefaultOrganization() {
		if (mDefaultOrgId != 0 && mOrganizations != null) {
			for (Organization org : mOrganizations) {
				if (org.getId() == mDefaultOrgId) {
					this.mDefaultOrg = org;
				}
			}
		}
	}

	// Behaves like setDefaultOrganization for categories: last match wins, and with no match or an
	// id of 0 the previous mDefaultCate stays.
	public void setDefaultCategory() {
		if (mDefaultCateId != 0 && mCategorys != null) {
			for (WeiboCategory cate : mCategorys) {
				if (cate.getId() == mDefaultCateId) {
					this.mDefaultCate = cate;
				}
			}
		}
	}

	// Adds one each to the default organization's day, month and week counts. The default must
	// already be resolved, since a null mDefaultOrg makes the first getDayCount call throw
	// NullPointerException.
	public void updateUserWeiboStatistic() {
		Organization organization = this.getDefaultOrganization();
		organization.setDayCount(organization.getDayCount() + 1);
		organization.setMonthCount(organization.getMonthCount() + 1);
		organization.setWeekCount(organization.getWeekCount() + 1);
	}

	public Organization getDefaultOrganization() {
		return this.mDefaultOrg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Paired with CREATOR, which reads back through QuickSetParcelableUtil.read.
		QuickSetParcelableUtil.write(dest, this);
	}

	/**
	 * Clears the default category and returns an empty name.
	 */
	public String changeDefaultOrg() {
		// Only the category pair is reset; mDefaultOrgId and mDefaultOrg keep their values, so the
		// organization itself is set separately, for example through loadData.
		String _name = "";

		/*
		 * Reset the default category
		 */
		this.mDefaultCate = null;
		this.mDefaultCateId = 0;

		return _name;
	}

	/**
	 * Sets the default organization id and resolves the default organization
	 * and category.
	 * 
	 * @param defaultOrgId
	 */
	public void loadData(int defaultOrgId) {
		// The id must be stored before setDefaultOrganization runs, because that method matches
		// against mDefaultOrgId. An id with no match leaves the previously resolved organization
		// in place.
		this.setDefaultOrgId(defaultOrgId);
		this.setDefaultOrganization();
		this.setDefaultCategory();
	}
}
