/*
 * A lazily created singleton that forwards show and dismiss to DialogManager's loading dialog.
 */
package com.app.wantoutiao.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 分享时的加载框（即 DialogManager 的加载框）；dismiss 可在下载线程中调用
 */
public class LoadingHelper {

    private static LoadingHelper instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LoadingHelper() {
    }

    public static synchronized LoadingHelper getInstance() {
        if (instance == null) {
            instance = new LoadingHelper();
        }
        return instance;
    }

    public void show(Activity activity, String msg) {
        DialogManager.getInstance().showLoading(activity, msg);
    }

    public void dismiss() {
        // dismiss is posted to the main looper, so the dialog closes only when the main thread
        // runs the post. show calls through directly on the caller's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogManager.getInstance().dismissLoading();
            }
        });
    }
}
