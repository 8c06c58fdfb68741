/*
 * Groups a callback interface with one method for opening search from a view; the class holds
 * nothing and cannot be created.
 */
package com.app.utils.pulltorefresh.callback;

import android.view.View;

/**
 * Callbacks a pull-to-refresh list page can offer.
 */
public final class PullToRefreshCallbacks {

    private PullToRefreshCallbacks() {
    }

    public interface Callback {

        /**
         * Opens the search page from the list's search entry.
         */
        void openSearch(View view);
    }
}
