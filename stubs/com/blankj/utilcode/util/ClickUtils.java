package com.blankj.utilcode.util;

import android.view.View;

/**
 * Stand-in for AndroidUtilCode's ClickUtils (see Utils): a click listener that lets through one
 * click and then ignores every such listener's clicks for a second.
 */
public final class ClickUtils {

    private ClickUtils() {
    }

    public static abstract class OnDebouncingClickListener implements View.OnClickListener {

        private static final long DEBOUNCING_DURATION = 1000;
        private static boolean sEnabled = true;
        private static final Runnable ENABLE_AGAIN = new Runnable() {
            @Override
            public void run() {
                sEnabled = true;
            }
        };

        public abstract void onDebouncingClick(View v);

        @Override
        public final void onClick(View v) {
            if (sEnabled) {
                sEnabled = false;
                v.postDelayed(ENABLE_AGAIN, DEBOUNCING_DURATION);
                onDebouncingClick(v);
            }
        }
    }
}
