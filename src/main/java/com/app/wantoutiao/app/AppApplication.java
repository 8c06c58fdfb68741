/*
 * Keeps the one Application instance in a static field for app-wide context lookups, initializes
 * Fresco, and loads the saved article text-size level into PushConfig at startup.
 */
package com.app.wantoutiao.app;

import android.app.Application;
import android.content.Context;

import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.config.PushConfig;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 应用入口
 */
public class AppApplication extends Application {

    private static AppApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // All three static getters return this same object; they return null until onCreate has
        // run.
        instance = this;
        Fresco.initialize(this);
        // 文章字号：设置页和详情页保存的档位
        PushConfig.textSize = PreferenceManager2.getInstance().getPreferences().getInt(PrefKeys.TEXT_SIZE, 1);
    }

    public static AppApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }
}
