/*
 * The constructor decides once, from the window flags at that moment, whether a tint view exists,
 * so FLAG_TRANSLUCENT_STATUS must be set before the tinter is constructed. After that, the two
 * setters branch on that decision: with a tint view they show or hide it and paint it; without
 * one, only the colour call has any effect, and only from Android 5.0.
 */
package com.app.utils.util;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Colours the status bar. With a translucent status bar (FLAG_TRANSLUCENT_STATUS set before this
 * is made) a view of the status bar's height is laid behind it at the top of the window;
 * otherwise, from Android 5.0, the window's status bar colour is set.
 */
public class StatusBarTinter {

    private final Activity activity;
    /**
     * Non-null only when the window was translucent at construction, and it never changes
     * afterwards.
     */
    private View tintView;

    public StatusBarTinter(Activity activity) {
        this.activity = activity;
        Window window = activity.getWindow();
        boolean translucent = (window.getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        if (translucent && window.getDecorView() instanceof ViewGroup) {
            tintView = new View(activity);
            // The view is as high as the system status bar and aligned to the top of the decor
            // view, so it covers only the strip behind the status bar.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(), Gravity.TOP);
            tintView.setLayoutParams(params);
            // Stays hidden until setStatusBarTintEnabled(true) is called; painting it alone does
            // not show it.
            tintView.setVisibility(View.GONE);
            ((ViewGroup) window.getDecorView()).addView(tintView);
        }
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (tintView != null) {
            tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintResource(int colorRes) {
        if (tintView != null) {
            tintView.setBackgroundResource(colorRes);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor takes effect only while the window draws its system bar
            // backgrounds, so that flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    private int getStatusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimension, which leaves a tint view
        // of zero height.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
