/*
 * Keeps one process-wide wrapper around the private SharedPreferences file "gkwrong". It offers
 * typed put/get pairs, the three session keys auth_token, user_id and auth_code, and a
 * Gson-encoded list of closed ads. Static helpers read the channel, version name, device id and
 * audio folder. Writes use apply, so later reads see a value at once, while the disk write happens
 * in the background.
 */
package com.nordeza.gkwrong.cuotibensdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordeza.gkwrong.BuildConfig;
import com.nordeza.gkwrong.pojo.AdDicBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The app's stored settings and session (one SharedPreferences file). */
public class SPUtils {

    private static final String NAME = "gkwrong";
    private static SPUtils instance;
    private final Context app;
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        app = context.getApplicationContext();
        sp = app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application object. */
    public static synchronized SPUtils getInstance(Context context) {
        // The application context is compared by identity. A call with a different one replaces
        // the shared instance, but any caller still holding the old object keeps using it.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new SPUtils(context);
        }
        return instance;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * Missing keys read as "", 0 and false, so a stored empty, zero or false value cannot be told
     * apart from no value. Use contains when that difference matters.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /** Stores the session that a log-in hands out. */
    public void putCode(String authToken, String userId, String authCode) {
        // All three keys go through one editor, so they are applied together.
        sp.edit().putString("auth_token", authToken).putString("user_id", userId)
                .putString("auth_code", authCode).apply();
    }

    /**
     * Removes only the session keys; every other stored setting stays.
     */
    public void clearToken() {
        sp.edit().remove("auth_token").remove("user_id").remove("auth_code").apply();
    }

    public String getAuth_token() {
        return getString("auth_token");
    }

    public String getUserId() {
        return getString("user_id");
    }

    /** The ads that the user closed for good. */
    public void putAddicCloseList(List<AdDicBean> list) {
        put("addic_close_list", new Gson().toJson(list));
    }

    public List<AdDicBean> getAddicCloseList() {
        // A missing or empty entry gives a new empty list. Otherwise the TypeToken makes Gson
        // build AdDicBean elements rather than generic maps.
        String json = getString("addic_close_list");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<List<AdDicBean>>() {
        }.getType());
    }

    /** The distribution channel: a stored "channel", else the build's flavour. */
    public static String getChannel(Context context) {
        String channel = getInstance(context).getString("channel");
        // A non-empty stored "channel" takes precedence over the build flavour.
        return TextUtils.isEmpty(channel) ? BuildConfig.FLAVOR : channel;
    }

    public static String getVersionName(Context context) {
        try {
            // If the package lookup fails, the build's own version name is returned.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return BuildConfig.VERSION_NAME;
        }
    }

    /** The device's id, sent with a partner log-in. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Where played audio is cached, ending with a slash. */
    public static String getAudioPath() {
        return com.nordeza.gkwrong.utils.SDCardUtils.getAudioPath();
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }
}
