/*
 * Click listener base that forwards to onViewClick only when enough time has passed since this
 * instance's last accepted click.
 */
package com.app.wantoutiao.custom.components;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击的点击监听
 * 两次点击间隔小于 MIN_CLICK_INTERVAL 毫秒时，后一次点击被忽略
 */
public abstract class OnViewClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 500;

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // A zero lastClickTime lets the first click through. The interval counts from the last
        // accepted click, so clicks at 1000, 1300 and 1600 ms pass, drop and pass.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onViewClick(v);
    }

    public abstract void onViewClick(View v);
}
