/*
 * Singleton state shared by the whole process: init builds it once from any Context, and
 * getInstance returns null until then. Strings go to one private preferences file, where a null
 * value removes the key; the user, the router and the ad marks live only in memory and are gone
 * when the process ends.
 */
package com.cydaria.xiaoketang.core.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydaria.xiaoketang.BuildConfig;
import com.cydaria.xiaoketang.core.device.Version;
import com.cydaria.xiaoketang.core.model.User;
import com.cydaria.xiaoketang.core.router.UIRouter;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide state: the application context, preferences, the cached app id, app key and login
 * token, the logged-in user and the URI router.
 */
public class AppContext {

    /**
     * These strings are the stored keys; renaming one makes values saved under the old name
     * unreadable after an update.
     */
    private static final String PREFERENCES_NAME = "xiaoketang";
    private static final String KEY_APP_ID = "cachedAppId";
    private static final String KEY_APP_KEY = "cachedAppKey";
    private static final String KEY_LOGIN_TOKEN = "cachedLoginToken";
    private static final String KEY_DEFAULT_LOGIN_TYPE = "defaultLoginType";

    private static AppContext instance;

    private Context context;
    private SharedPreferences preferences;
    private User user;
    private UIRouter uiBus;
    /**
     * Handed out as the live map, so callers change it in place; nothing here ever clears it.
     */
    private Map<String, Object> advertisementShowTypeMap = new HashMap<String, Object>();

    private AppContext(Context context) {
        // The application context outlives every screen, so the singleton does not keep a finished
        // activity in memory.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Creates the singleton; called once by the application.
     */
    public static synchronized void init(Context context) {
        // A second call replaces the instance and drops the user, router and ad marks held by the
        // old one.
        instance = new AppContext(context);
    }

    public static AppContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getPreference(String key) {
        return preferences.getString(key, null);
    }

    public void setPreference(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // commit writes to disk before returning; its boolean result is ignored.
        editor.commit();
    }

    public String getCachedAppId() {
        return getPreference(KEY_APP_ID);
    }

    public void setCachedAppId(String appId) {
        setPreference(KEY_APP_ID, appId);
    }

    public String getCachedAppKey() {
        return getPreference(KEY_APP_KEY);
    }

    public void setCachedAppKey(String appKey) {
        setPreference(KEY_APP_KEY, appKey);
    }

    public String getCachedLoginToken() {
        return getPreference(KEY_LOGIN_TOKEN);
    }

    public void setCachedLoginToken(String token) {
        setPreference(KEY_LOGIN_TOKEN, token);
    }

    public User getUser() {
        return user;
    }

    /**
     * Keeps the user of this run in memory; null logs out. After a restart the cached token logs in again.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Checks only the in-memory user, so after a restart this is false until setUser runs, even
     * when a token is cached.
     */
    public boolean isLogin() {
        return user != null;
    }

    public DeviceInfo getDeviceInfo() {
        // Read each time, so a change of screen size is seen.
        return new DeviceInfo(context);
    }

    /**
     * The version of this build.
     */
    public Version getLastVersion() {
        return new Version(BuildConfig.VERSION_NAME);
    }

    public UIRouter getUiBus() {
        return uiBus;
    }

    public void setUiBus(UIRouter uiBus) {
        this.uiBus = uiBus;
    }

    /**
     * In-memory marks of the popup ads already shown in this run, by position.
     */
    public Map<String, Object> getAdvertisementShowTypeMap() {
        return advertisementShowTypeMap;
    }

    public void setDefaultLoginType(String defaultLoginType) {
        setPreference(KEY_DEFAULT_LOGIN_TYPE, defaultLoginType);
    }
}
