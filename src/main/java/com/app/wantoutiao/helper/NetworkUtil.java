/*
 * Maps the active network reported by ConnectivityManager to one of three int constants.
 */
package com.app.wantoutiao.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.wantoutiao.app.AppApplication;

/**
 * 网络状态
 */
public class NetworkUtil {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * 当前网络类型：0 无网络，2 移动网络，其他连接（WiFi、有线）为 1
     */
    public static int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) AppApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No manager, no active network, or a network that is not yet connected all count as
        // TYPE_NONE.
        if (manager == null) {
            return TYPE_NONE;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Any connected type other than mobile, for example Ethernet, is reported as TYPE_WIFI.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return TYPE_MOBILE;
        }
        return TYPE_WIFI;
    }
}
