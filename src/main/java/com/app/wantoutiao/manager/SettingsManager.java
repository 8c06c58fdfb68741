package com.app.wantoutiao.manager;

/**
 * 读写设置项（保存在应用的 SharedPreferences 里，与 PreferenceManager2 是同一份）
 */
public class SettingsManager {

    private static SettingsManager instance;

    private SettingsManager() {
    }

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return PreferenceManager2.getInstance().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        PreferenceManager2.getInstance().putBoolean(key, value);
    }
}
