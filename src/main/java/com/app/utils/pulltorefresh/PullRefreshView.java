/*
 * Sets out the contract between a pull-to-refresh wrapper and its users: access to the wrapped
 * view, the refresh state, starting and ending a refresh, and a listener told when a refresh is
 * wanted at the top or at the end.
 */
package com.app.utils.pulltorefresh;

import android.view.View;

/**
 * A view that wraps a scrollable view and refreshes it when the user pulls it down from the top.
 */
public interface PullRefreshView<T extends View> {

    /**
     * The wrapped view, e.g. the ListView of a PullToRefreshListView.
     */
    T getRefreshableView();

    /**
     * True while a header or footer refresh is under way, until onRefreshComplete.
     */
    boolean isRefreshing();

    /**
     * Shows the refreshing header and tells the listener, as if the user had pulled.
     */
    void setRefreshing();

    /**
     * Ends the refresh (header or footer) and hides the loading views.
     */
    void onRefreshComplete();

    interface OnRefreshListener<V extends View> {

        /**
         * The user pulled the list down past the header, or setRefreshing() was called.
         */
        void onPullDownToRefresh(PullRefreshView<V> refreshView);

        /**
         * More items are wanted at the end of the list.
         */
        void onPullUpToRefresh(PullRefreshView<V> refreshView);
    }
}
