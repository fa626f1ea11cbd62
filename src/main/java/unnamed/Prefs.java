package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings and session store over SharedPreferences (also used as Session and
 * AppSettings). Objects are kept as JSON. The demo flag is written by setDelegated and read by
 * isDemoMode, isDemo, isImpersonating, isOffline, isOfflineMode and shouldSkipTokenRegistration.
 */
public class Prefs {
    private static final String FILE = "cts_prefs";
    private static final String DEMO = "demo_mode", ARABIC = "arabic", COLOR = "theme_color",
            PROFILE = "user_profile", PROFILE_COPY = "user_profile_copy", DELEGATION = "delegation_info",
            IMPERSONATE = "impersonate_info", TRANSFER_ID = "transfer_id", SESSION_ID = "session_id",
            UAE_PASS_CONFIG = "uae_pass_config", UAE_PASS_LOGIN = "uae_pass_login",
            UAE_PASS_TOKEN = "uae_pass_token", ROLE = "role", REDIRECT = "redirect_enabled",
            NOTIFICATION_OPENED = "notification_opened";
    private static SharedPreferences prefs;
    private static final Gson gson = new Gson();
    private static final Map<String, Object> cache = new HashMap<>();

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
        cache.clear();
    }

    public static boolean getBoolean(String key, boolean def) { return prefs.getBoolean(key, def); }
    public static void putBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }
    public static String getString(String key, String def) { return prefs.getString(key, def); }
    public static void putString(String key, String value) { prefs.edit().putString(key, value).apply(); }

    // Objects are read once and then shared, so a change made through a getter (an identity
    // switch sets the profile's ids) is what the next reader sees.
    private static <T> T getObject(String key, Class<T> type) {
        if (!cache.containsKey(key)) {
            String json = prefs.getString(key, null);
            cache.put(key, json == null ? null : gson.fromJson(json, type));
        }
        return type.cast(cache.get(key));
    }

    private static void putObject(String key, Object value) {
        cache.put(key, value);
        putString(key, value == null ? null : gson.toJson(value));
    }

    // The demo flag: true after the demo sign-in, false after a real one.
    public static void setDelegated(boolean demo) { putBoolean(DEMO, demo); }
    public static boolean isDemoMode() { return getBoolean(DEMO, false); }
    public static boolean isDemo() { return isDemoMode(); }
    public static boolean isImpersonating() { return isDemoMode(); }
    public static boolean isOffline() { return isDemoMode(); }
    public static boolean isOfflineMode() { return isDemoMode(); }
    public static boolean shouldSkipTokenRegistration() { return isDemoMode(); }

    public static void setArabic(boolean arabic) { putBoolean(ARABIC, arabic); }
    public static boolean isArabic() { return getBoolean(ARABIC, false); }
    public static boolean isEnglish() { return !isArabic(); }

    public static void setThemeColor(int color) { prefs.edit().putInt(COLOR, color).apply(); }
    public static int getThemeColor() { return prefs.getInt(COLOR, 0xFFB68A35); }
    public static int getPrimaryColor() { return getThemeColor(); }
    public static int getAccentColor() { return getThemeColor(); }
    public static int getColor() { return getThemeColor(); }

    public static void setProfile(UserProfile profile) { putObject(PROFILE, profile); }
    public static void saveUserProfile(UserProfile profile) { setProfile(profile); }
    public static void saveUserProfileCopy(UserProfile profile) { putObject(PROFILE_COPY, profile); }
    public static UserProfile getProfile() { return getObject(PROFILE, UserProfile.class); }
    public static UserProfile getContact() { return getProfile(); }
    public static UserProfile getSession() { return getProfile(); }
    public static UserProfile getUser() { return getProfile(); }

    // Both callers choose the English texts with it.
    public static boolean isManager() { return isEnglish(); }

    // The user's approver: the Refer recipient, also read as the signature setting.
    public static Approver getApprover() {
        UserProfile profile = getProfile();
        return profile == null ? null : profile.getApprover();
    }
    public static Approver getSignatureSetting() { return getApprover(); }

    public static void setDelegationInfo(DelegationInfo info) { putObject(DELEGATION, info); }
    public static void saveDelegationInfo(DelegationInfo info) { setDelegationInfo(info); }
    public static DelegationInfo getDelegate() {
        DelegationInfo info = getObject(DELEGATION, DelegationInfo.class);
        return info == null ? new DelegationInfo() : info;
    }

    public static void setImpersonateInfo(ImpersonateInfo info) { putObject(IMPERSONATE, info); }
    public static void saveImpersonateInfo(ImpersonateInfo info) { setImpersonateInfo(info); }
    public static ImpersonateInfo getImpersonateInfo() { return getObject(IMPERSONATE, ImpersonateInfo.class); }

    public static void setTransferId(String id) { putString(TRANSFER_ID, id); }
    public static void saveTsfId(String id) { setTransferId(id); }
    public static String getTransferId() { return getString(TRANSFER_ID, ""); }

    public static void saveSessionId(Integer id) { prefs.edit().putInt(SESSION_ID, id).apply(); }

    public static void setUaePassConfig(UaePassConfig config) { putObject(UAE_PASS_CONFIG, config); }
    public static void saveUaePassConfig(UaePassConfig config) { setUaePassConfig(config); }
    public static UaePassConfig getSessionState() {
        UaePassConfig config = getObject(UAE_PASS_CONFIG, UaePassConfig.class);
        return config == null ? new UaePassConfig() : config;
    }

    // Whether the account signed in (or is linked) with UAE PASS.
    public static void setUaePassLogin(boolean value) { putBoolean(UAE_PASS_LOGIN, value); }
    public static void setUaePassEnabled(boolean value) { setUaePassLogin(value); }
    public static boolean isSessionActive() { return getBoolean(UAE_PASS_LOGIN, false); }
    public static void setUaePassToken(String token) { putString(UAE_PASS_TOKEN, token); }

    // The UAE PASS account type (SOP1/SOP2/SOP3) of a UAE PASS sign-in.
    public static boolean shouldSaveEmiratesId() { return isSessionActive(); }
    public static void saveEmiratesId(String value) { putString(ROLE, value); }
    public static String getRole() { return getString(ROLE, ""); }

    public static void setRedirectEnabled(boolean value) { putBoolean(REDIRECT, value); }
    public static void markNotificationOpened(Context context) { putBoolean(NOTIFICATION_OPENED, true); }

    public static int getPageSize() { return 20; }
}
