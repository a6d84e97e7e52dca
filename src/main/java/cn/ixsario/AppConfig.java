/*
 * Holds app-wide settings in two layers: fixed values read from string resources once, when the
 * class is first initialized, and user choices stored as strings in one private SharedPreferences
 * file. Getters go through get(), which returns a default (a resource value, an empty string or
 * null) while a key has never been written. Setters go through put(), which commits at once. The
 * static fields call App.getAppContext() during class initialization, so the application context
 * must exist before any AppConfig member is first used. The nested classes hold the screen action
 * extra key and the server code to message table.
 */
package cn.ixsario;

import android.content.SharedPreferences;
import android.os.Environment;

import cn.ixsario.model.Organization;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide settings. Fixed addresses come from the settings resource (res/values/config.xml);
 * what the user chooses (server root, MQTT address, area, password hash, ...) is kept in
 * SharedPreferences across starts.
 */
public class AppConfig {

    /** Id of the official organization, kept first in every org list. */
    public static final int OFFICIAL_ORG_ID = 1;

    /**
     * Each of these is read once when AppConfig is initialized, so it keeps the resource value
     * that applied at that moment for the rest of the process.
     */
    public static final String SERVER_STORAGE_UPLOAD_URL = res(R.string.config_storage_upload_url);
    public static final String SERVER_STORAGE_APP_URL = res(R.string.config_storage_app_url);
    public static final String VOICE_STORAGE_URL = res(R.string.config_voice_storage_url);
    public static final String PROMPT_TEXT_URL = res(R.string.config_prompt_text_url);
    public static final String VERSION_DETECTION_URL = res(R.string.config_version_detection_url);
    public static final String NEW_VERSION_APK_URL = res(R.string.config_new_version_apk_url);
    public static final String CREDITS_URL = res(R.string.config_credits_url);
    public static final String TWO_DIMENSION_CODE_TEACHER = res(R.string.config_two_dimension_code_teacher);
    public static final String SHARE_URL = res(R.string.config_share_url);
    public static final String SHARE_HOME_URL = res(R.string.config_share_home_url);
    public static final String SHARE_GROWUP_URL = res(R.string.config_share_growup_url);
    public static final String SHARE_LOGO_URL = res(R.string.config_share_logo_url);
    /** Sign-in service (MainAct.SignIn). */
    public static final String SIGN_IN_URL = res(R.string.config_sign_in_url);
    /**
     * Resolved once at class load, like the resource constants, so later changes to the storage
     * mount are not seen here.
     */
    public static final String EXT_STORAGE_ROOT = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    /**
     * All user settings share this single preferences file. Every KEY_ constant below maps to a
     * string value, including the grow-up organization, which is stored as Gson JSON.
     */
    private static final String PREFS_NAME = "app_config";
    private static final String KEY_SERVER_ROOT_URL = "server_root_url";
    private static final String KEY_MQTT = "mqtt";
    private static final String KEY_AREA_NAME = "area_name";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PROMPT_DATE = "prompt_date";
    private static final String KEY_SCH_ID = "sch_id";
    private static final String KEY_GROW_UP_ORG = "grow_up_org";

    /** Action codes passed between screens under ACTION_KEY (an int extra). */
    public static class ActionCode {
        public static final String ACTION_KEY = "action_code";
    }

    /** Server result codes shown with a local message (see BaseWeb.parseResponse). */
    public static class CodeMsg {
        /**
         * Keys are matched as exact strings, so "00001" and "1" are different entries. A code that
         * is not listed makes get() return null, and the caller must handle that.
         */
        public static final Map<String, Integer> codeMsgMap = new HashMap<String, Integer>();

        static {
            codeMsgMap.put("00001", R.string.msg_account_not_exists);
            codeMsgMap.put("00002", R.string.msg_error_password);
            codeMsgMap.put("00004", R.string.msg_account_error);
            codeMsgMap.put("00005", R.string.msg_phone_number_exists);
            codeMsgMap.put("00009", R.string.msg_verification_code_invalid);
            codeMsgMap.put("00011", R.string.msg_email_occupied);
            codeMsgMap.put("00012", R.string.msg_name_or_nick_exists);
            codeMsgMap.put("00022", R.string.code_weibo_have_delete);
            codeMsgMap.put("00101", R.string.msg_org_name_occupied);
            codeMsgMap.put("00102", R.string.msg_create_org_failure);
            codeMsgMap.put("00103", R.string.msg_apply_company_failure);
            codeMsgMap.put("10004", R.string.auth_failure);
            codeMsgMap.put("10005", R.string.auth_expire);
            codeMsgMap.put("10008", R.string.msg_limit_access);
        }
    }

    /**
     * Uses the application context rather than an Activity, so this works from static initializers
     * and holds no screen.
     */
    private static String res(int id) {
        return App.getAppContext().getString(id);
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        return App.getAppContext().getSharedPreferences(PREFS_NAME, 0);
    }

    private static String get(String key, String def) {
        return prefs().getString(key, def);
    }

    private static void put(String key, String value) {
        // commit() writes to storage before it returns, so every setter blocks the thread that
        // calls it until the write is done.
        prefs().edit().putString(key, value).commit();
    }

    /** API server root without a trailing "/"; until a city is chosen, the settings one. */
    public static String getServerRootUrl() {
        // The resource default applies only while the key is absent. Once setServerRootUrl stores
        // a value, that value is returned as it is, even if it is empty.
        return get(KEY_SERVER_ROOT_URL, res(R.string.config_server_root_url));
    }

    public static void setServerRootUrl(String url) {
        put(KEY_SERVER_ROOT_URL, url);
    }

    /** MQTT broker as host[:port] (IMService adds "tcp://"). */
    public static String getMqtt() {
        return get(KEY_MQTT, res(R.string.config_mqtt_address));
    }

    public static void setMqtt(String mqtt) {
        put(KEY_MQTT, mqtt);
    }

    public static String getAreaName() {
        // An empty string means no area has been stored yet.
        return get(KEY_AREA_NAME, "");
    }

    public static void setAreaName(String areaName) {
        put(KEY_AREA_NAME, areaName);
    }

    /** MD5 of the last password entered at login. */
    public static String getPassword() {
        return get(KEY_PASSWORD, "");
    }

    public static void savePassword(String md5Password) {
        put(KEY_PASSWORD, md5Password);
    }

    /** Day (yyyyMMdd) the daily prompt was last shown. */
    public static String getPromptDate() {
        return get(KEY_PROMPT_DATE, "");
    }

    public static void savePromptDate(String date) {
        put(KEY_PROMPT_DATE, date);
    }

    public static void setSch_id(String schId) {
        put(KEY_SCH_ID, schId);
    }

    /** Organization last chosen on the grow-up screen, or null. */
    public static Organization getGrowUpFragment() {
        // Returns null when nothing was stored. Each call parses a new Organization, so changes
        // made to the returned object persist only after it is passed back to setGrowUpFragment.
        String json = get(KEY_GROW_UP_ORG, null);
        return json == null ? null : new Gson().fromJson(json, Organization.class);
    }

    public static void setGrowUpFragment(Organization org) {
        put(KEY_GROW_UP_ORG, new Gson().toJson(org));
    }
}
