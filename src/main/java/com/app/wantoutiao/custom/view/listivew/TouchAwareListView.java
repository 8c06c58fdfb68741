/*
 * A ListView that records whether a finger is on it and keeps a few scroll flags that its own
 * scroll listener updates when scrolling stops. On the first idle state it clears firstScroll and
 * sets scrollDuration to 500. On any idle state it clears isLocked when scrollCount is at most 2.
 * Touch tracking runs in onTouchEvent before the normal ListView handling.
 */
package com.app.wantoutiao.custom.view.listivew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class TouchAwareListView extends ListView {
    private boolean touching;
    private boolean isLocked;
    private int scrollCount;
    private boolean firstScroll;
    private int scrollDuration;
    private long lastTouchTime;

    public TouchAwareListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    public TouchAwareListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public TouchAwareListView(Context context) {
        super(context);
        initScrollListener();
    }

    /**
     * The scroll listener is attached at construction, so a listener that a caller sets later (as
     * for load-more paging) replaces it and keeps its callbacks.
     */
    private void initScrollListener() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state changes the flags; touch scrolling and fling states leave
                // them as they are.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (firstScroll) {
                        firstScroll = false;
                        scrollDuration = 500;
                    }
                    if (scrollCount <= 2) {
                        isLocked = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // touching stays true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; other
                // actions leave it unchanged.
                touching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void smoothScrollBy(int distance, int duration) {
        super.smoothScrollBy(distance, duration);
    }

    /**
     * Estimates the scroll offset in pixels by assuming every row is as tall as the first visible
     * child. Position 3, height 100 and top -40 give 3*100+40 = 340; with no children the result
     * is 0.
     */
    private int getScrollYRange() {
        int top = 0;
        View c = getChildAt(0);
        if (c != null) {
            int firstPosition = getFirstVisiblePosition();
            int y = -c.getTop();
            top = firstPosition * c.getHeight() + y;
        }

        return top;
    }
}
