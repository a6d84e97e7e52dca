/*
 * Persists per-user settings, drafts, tokens and flags as key/value pairs in Android
 * SharedPreferences. Every accessor first calls getSharedPreferences, which opens a preferences
 * file named after the current user's id from the app session. Each logged-in user therefore sees
 * a separate set of values, and a session with a current user must exist before any call. Writers
 * get an Editor, put one value and commit synchronously. Readers return a fixed default when the
 * key was never written. cacheAppExtend and loadAppExtend copy one integer between this store and
 * the object returned by App.AppExtend().
 */
package cn.ixsario.local;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.ixsario.App;

public class AppLocalCache {

	/**
	 * Key for the integer that cacheAppExtend writes from App.AppExtend() and loadAppExtend reads
	 * back into it.
	 */
	private static final String CARE_COMPARE_VALUE = "care_compare_value";
	/**
	 * Returned by getPollingInterval until savePollingInterval has stored a value for the current
	 * user.
	 */
	public final static int DEFAULT_POLLING_INTERVAL = 30000;

	/**
	 * Lookups go by these exact strings, so changing one makes values already stored under the old
	 * string unreachable; note that IS_CURRENT_CATE_ID_MODIFIED is stored under
	 * "is_current_org_cate_modified".
	 */
	public final static String POLLING_INTERVAL = "polling_interval";
	public final static String SINA_TOKEN = "sina_token";
	public final static String SINA_AUTH_EXPIRED = "sina_auth_expired";

	public static final String CACHE_KEY_TOKEN = "token";

	public static final String IS_GUIDE_READED = "is_guide_readed";

	public static final String LIST_AUTO_LOAD_MORE = "list_auto_load_more";

	public static final String CURRENT_ORG_ID = "current_org_id";

	public static final String CURRENT_CATEGORY_ID = "current_category_id";

	public static final String IS_CURRENT_ORG_ID_MODIFIED = "is_current_org_id_modified";

	public static final String IS_CURRENT_CATE_ID_MODIFIED = "is_current_org_cate_modified";

	public static final String GLOBAL_MESSAGE_IF_NOTIFY = "global_message_if_notify";

	public static final String GLOBAL_MESSAGE_IF_NOTIFY_SOUND = "global_message_if_notify_sound";
	public static final String WEIBO_DRAFT = "weibo_draft";
	public static final String CARE_DRAFT = "care_draft";
	public static final String WEIBO_COMMENT_DRAFT = "weibo_comment_draft";

	public static final String START_DATE = "start_date";

	public static final String END_DATE = "end_date";

	/**
	 * The file name is the current user's id as a string, so user id 42 reads and writes the file
	 * "42"; mode 0 is Context.MODE_PRIVATE. If getCurrentUser() returns null, the getId() call
	 * throws a NullPointerException before any value is touched.
	 */
	private static SharedPreferences getSharedPreferences() {
		App app = (App) App.getAppContext();
		return app.getSharedPreferences(String.valueOf(app.getAppSession()
				.getCurrentUser().getId()), 0);
	}

	/**
	 * commit() writes to disk on the calling thread before returning, and its success flag is
	 * ignored here; every setter below follows the same pattern.
	 */
	public static void saveToken(String token) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putString(CACHE_KEY_TOKEN, token);
		editor.commit();
	}

	public static String getToken() {
		// Returns the literal "nothing" rather than null when no token was saved, so callers must
		// compare against that string to detect absence.
		return getSharedPreferences().getString(CACHE_KEY_TOKEN, "nothing");
	}

	public static void saveSinaToken(String sinaToken) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putString(SINA_TOKEN, sinaToken);
		editor.commit();
	}

	public static String getSinaToken() {
		// Unlike getToken, a missing value comes back as null.
		return getSharedPreferences().getString(SINA_TOKEN, null);
	}

	public static void saveSinaAuthExpires(boolean isSinaAuthExpired) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putBoolean(SINA_AUTH_EXPIRED, isSinaAuthExpired);
		editor.commit();
	}

	public static boolean isSinaAuthExpired() {
		return getSharedPreferences().getBoolean(SINA_AUTH_EXPIRED, false);
	}

	public static int getPollingInterval() {
		return getSharedPreferences().getInt(POLLING_INTERVAL,
				DEFAULT_POLLING_INTERVAL);
	}

	public static void savePollingInterval(int interval) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putInt(POLLING_INTERVAL, interval);
		editor.commit();
	}

	public static boolean isGuideReaded() {
		return getSharedPreferences().getBoolean(IS_GUIDE_READED, false);
	}

	public static void setGuideReaded(boolean isGuideReaded) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putBoolean(IS_GUIDE_READED, isGuideReaded);
		editor.commit();
	}

	public static boolean isListAutoLoadMoreEnabled() {
		// Defaults to true, so auto-load-more is on until setListAutoLoadMoreEnable(false) is
		// saved.
		return getSharedPreferences().getBoolean(LIST_AUTO_LOAD_MORE, true);
	}

	public static void setListAutoLoadMoreEnable(boolean enabled) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putBoolean(LIST_AUTO_LOAD_MORE, enabled);
		editor.commit();
	}

	public static int getCurrentOrgId() {
		// Falls back to org id 1 when none was saved, whereas getCurrentCategoryId falls back to
		// -1.
		return getSharedPreferences().getInt(CURRENT_ORG_ID, 1);
	}

	public static void saveCurrentOrgId(int currentOrgId) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putInt(CURRENT_ORG_ID, currentOrgId);
		editor.commit();
	}

	public static void saveCurrentCategoryId(int currentCategoryId) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putInt(CURRENT_CATEGORY_ID, currentCategoryId);
		editor.commit();
	}

	public static int getCurrentCategoryId() {
		return getSharedPreferences().getInt(CURRENT_CATEGORY_ID, -1);
	}

	public static boolean isServerOrgIdModified() {
		return getSharedPreferences().getBoolean(IS_CURRENT_ORG_ID_MODIFIED,
				false);
	}

	public static void saveServerOrgIdModified(boolean isModified) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putBoolean(IS_CURRENT_ORG_ID_MODIFIED, isModified);
		editor.commit();
	}

	public static void saveServerCateIdModified(boolean isModified) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putBoolean(IS_CURRENT_CATE_ID_MODIFIED, isModified);
		editor.commit();
	}

	/**
	 * Defaults to true, so notifications are on until turned off; getGlobalMessageIfNotifySound
	 * uses the same default.
	 */
	public static boolean getGlobalMessageIfNotify() {
		return getSharedPreferences().getBoolean(GLOBAL_MESSAGE_IF_NOTIFY,
				true);
	}

	public static void saveGlobalMessageIfNotify(boolean ifNotify) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putBoolean(GLOBAL_MESSAGE_IF_NOTIFY, ifNotify);
		editor.commit();
	}

	public static boolean getGlobalMessageIfNotifySound() {
		return getSharedPreferences().getBoolean(
				GLOBAL_MESSAGE_IF_NOTIFY_SOUND, true);
	}

	public static void saveGlobalMessageIfNotifySound(boolean ifNotify) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putBoolean(GLOBAL_MESSAGE_IF_NOTIFY_SOUND, ifNotify);
		editor.commit();
	}

	/**
	 * The key is the bare group id as text, so group 7 uses key "7" in the same file as the named
	 * keys; it cannot clash with them, since they all contain letters. Unknown groups default to
	 * notifying.
	 */
	public static boolean getPlMessageIfNotify(int plGroupId) {
		return getSharedPreferences().getBoolean(String.valueOf(plGroupId),
				true);
	}

	public static void savePlMessageIfNotify(int plGroupId, boolean ifNotify) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putBoolean(String.valueOf(plGroupId), ifNotify);
		editor.commit();
	}

	public static void saveWeiboDraft(String strWeiboDraft) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putString(WEIBO_DRAFT, strWeiboDraft);
		editor.commit();
	}

	public static String getWeiboDraft() {
		// Drafts default to an empty string, not null, so callers can use the result directly as
		// text.
		return getSharedPreferences().getString(WEIBO_DRAFT, "");
	}

	public static void saveWeiboCommentDraft(String strWeiboDraft) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putString(WEIBO_COMMENT_DRAFT, strWeiboDraft);
		editor.commit();
	}

	public static String getWeiboCommentDraft() {
		return getSharedPreferences().getString(WEIBO_COMMENT_DRAFT, "");
	}

	public static void saveCareDraft(String strCareDraft) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putString(CARE_DRAFT, strCareDraft);
		editor.commit();
	}

	public static String getCareDraft() {
		return getSharedPreferences().getString(CARE_DRAFT, "");
	}

	/**
	 * Snapshots the current in-memory value from App.AppExtend() so that loadAppExtend can restore
	 * it later for the same user.
	 */
	public static void cacheAppExtend() {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putInt(CARE_COMPARE_VALUE, App.AppExtend().getCareCompareValue());
		editor.commit();

	}

	/**
	 * Overwrites the in-memory value, setting 0 when nothing was ever cached for this user.
	 */
	public static void loadAppExtend() {
		App.AppExtend().setCareCompareValue(
				getSharedPreferences().getInt(CARE_COMPARE_VALUE, 0));
	}

	/**
	 * Stored as a long; getStartDate and getEndDate return 0 when no value was saved.
	 */
	public static void setStartDate(long date) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putLong(START_DATE, date);
		editor.commit();
	}

	public static long getStartDate() {
		return getSharedPreferences().getLong(START_DATE, 0);
	}

	public static void setEndDate(long date) {
		SharedPreferences pref = getSharedPreferences();
		Editor editor = pref.edit();
		editor.putLong(END_DATE, date);
		editor.commit();
	}

	public static long getEndDate() {
		return getSharedPreferences().getLong(END_DATE, 0);
	}

}
