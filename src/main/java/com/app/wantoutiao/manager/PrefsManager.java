/*
 * Stateless singleton that forwards boolean reads and writes to PreferenceManager2, so it reads
 * and writes the same file and the same keys as that class.
 */
package com.app.wantoutiao.manager;

/**
 * 读写应用的 SharedPreferences（与 PreferenceManager2 是同一份）
 */
public class PrefsManager {

    private static PrefsManager instance;

    private PrefsManager() {
    }

    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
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
