/*
 * Singleton around one private SharedPreferences file, opened once with the application context
 * from AppApplication and shared by every caller, including PrefsManager, SettingsManager and
 * NoticeReceiver. All put methods write with apply, so a change is visible to reads at once and
 * saved to disk in the background, with no result returned.
 */
package com.app.wantoutiao.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.wantoutiao.app.AppApplication;

/**
 * 应用的 SharedPreferences
 */
public class PreferenceManager2 {

    private static final String PREFS_NAME = "wantoutiao";
    private static PreferenceManager2 instance;
    private final SharedPreferences preferences;

    private PreferenceManager2(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceManager2 getInstance() {
        if (instance == null) {
            instance = new PreferenceManager2(AppApplication.getInstance());
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** 生成二维码时读取的选项 */
    public SharedPreferences getQrCodeOption() {
        // Returns the same preferences object as getPreferences; these options live in the same
        // file as every other key.
        return preferences;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // Each put opens its own editor and applies one key, so several related keys are saved as
        // separate writes.
        preferences.edit().putString(key, value).apply();
    }

    public void setString(String key, String value) {
        // Same effect as putString.
        putString(key, value);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        // Same effect as putBoolean.
        putBoolean(key, value);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
