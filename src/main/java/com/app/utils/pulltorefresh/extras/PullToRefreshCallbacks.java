/*
 * Holds only a listener interface for clicks on a search entry; the private constructor keeps the
 * class from being created.
 */
package com.app.utils.pulltorefresh.extras;

import android.view.View;

/**
 * Callbacks a pull-to-refresh list page can offer.
 */
public final class PullToRefreshCallbacks {

    private PullToRefreshCallbacks() {
    }

    public interface OnSearchClickListener {

        /**
         * The list's search entry was clicked.
         */
        void onSearchClick(View v);
    }
}
