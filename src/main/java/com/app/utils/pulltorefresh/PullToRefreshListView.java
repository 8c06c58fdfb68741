/*
 * Supplies a ListView as the wrapped view, decides when it is at its top, and listens to its
 * scrolling to report when the last item is in view. The view registers itself as the list's
 * scroll listener and forwards every event to a listener set on it, so both the last-item check
 * and outside code see the scrolls. An empty view is placed in the same frame as the list, so
 * pulling works with no items.
 */
package com.app.utils.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView under a pull-to-refresh header. The layout's attributes go to the inner ListView
 * too (divider, selector ...); it gets the id android.R.id.list so that it does not repeat this
 * view's id.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private OnLastItemVisibleListener lastItemVisibleListener;
    private AbsListView.OnScrollListener onScrollListener;
    private boolean lastItemVisible;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The same attributes build the inner list, so list styling written on this view reaches
        // it.
        ListView listView = new ListView(context, attrs);
        // A fixed id keeps the list from sharing this view's id.
        listView.setId(android.R.id.list);
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        // An empty or hidden list counts as being at the top, so the empty view can be pulled.
        if (listView.getVisibility() != VISIBLE || listView.getCount() == 0) {
            // Nothing shown (the empty view is up instead), so the top is in view.
            return true;
        }
        if (listView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = listView.getChildAt(0);
        // Example: a first row at position 0 with a top of -5 has scrolled partly off, so no pull
        // yet; a top at the padding edge or below allows one.
        return first == null || first.getTop() >= listView.getPaddingTop();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * Scroll events of the list are passed on to this listener. A listener set on the
     * ListView itself replaces this view's own, and then the last-item listener is not told.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    /**
     * Told when the list stops scrolling with its last item in view.
     */
    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        lastItemVisibleListener = listener;
    }

    /**
     * Shows the view while the list has no items. The view is moved from its parent into the
     * frame that holds the list, so that it can be pulled like the list.
     */
    public void setEmptyView(View emptyView) {
        if (emptyView != null) {
            // A view can have only one parent, so it is taken out of its old one before being
            // added to the frame.
            ViewParent parent = emptyView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(emptyView);
            }
            getRefreshableViewWrapper().addView(emptyView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Null clears the list's empty view; otherwise the list switches between itself and the
        // empty view by item count.
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: a first item of 10, with 5 visible and 15 in all, gives true; an empty list
        // gives false.
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The last-item listener fires only when scrolling stops, not on every scroll frame.
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && lastItemVisibleListener != null) {
            lastItemVisibleListener.onLastItemVisible();
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
