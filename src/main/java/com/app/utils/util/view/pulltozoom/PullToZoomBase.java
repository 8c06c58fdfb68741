/*
 * Implements pull-to-zoom for a LinearLayout holding one scrolling view from the subclass.
 * onInterceptTouchEvent watches the gesture the child receives and takes it over once a downward
 * drag starts at the top. onTouchEvent then turns finger travel into a zoom distance for
 * pullHeaderToZoom and the listener, and on release calls smoothScrollToTop and onPullZoomEnd. The
 * start points and the two flags are shared by both touch methods and checkDragStart.
 */
package com.app.utils.util.view.pulltozoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Wraps a scrolling view T whose zoom view (a header) grows while the user pulls down at the
 * top, at half the finger's distance, and shrinks back when let go.
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout {

    /**
     * Divides finger travel: pulling 120 px gives a zoom distance of round(120 / 2) = 60 px.
     */
    private static final float FRICTION = 2.0f;

    public interface OnPullZoomListener {

        /**
         * The pull is scrollValue px (after friction) and the zoom view that much taller.
         */
        void onPullZooming(int scrollValue);

        /**
         * The user let go of a pull.
         */
        void onPullZoomEnd();
    }

    private final T rootView;
    private final int touchSlop;
    private OnPullZoomListener onPullZoomListener;
    private float initialX;
    private float initialY;
    /**
     * initialY is where the zoom distance is measured from; lastY is what drag detection compares
     * against.
     */
    private float lastY;
    /**
     * zooming records that pullHeaderToZoom ran during this drag, so release must reset the
     * header.
     */
    private boolean beingDragged;
    private boolean zooming;

    public PullToZoomBase(Context context) {
        this(context, null);
    }

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        rootView = createRootView(context, attrs);
        // The scrolling view is child 0; PullToZoomScrollViewEx relies on that index when moving
        // inflated children.
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the scrolling view. Called from the constructor, before subclass fields are set.
     */
    protected abstract T createRootView(Context context, AttributeSet attrs);

    /**
     * Whether the scrolling view is at its top, so that a downward drag zooms.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Grows the zoom view by the pull distance (0 or more).
     */
    protected abstract void pullHeaderToZoom(int distance);

    /**
     * Brings the zoom view back to its size.
     */
    protected abstract void smoothScrollToTop();

    /**
     * The scrolling view that holds the content.
     */
    public T getPullRootView() {
        return rootView;
    }

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        onPullZoomListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the scrolling view, which gets
        // ACTION_CANCEL, and sends later events to onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = lastY = event.getY();
                beingDragged = false;
                // A down only arrives here when no child took it; claiming it only at the top lets
                // the following moves come here.
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    checkDragStart(event);
                }
                if (beingDragged) {
                    lastY = event.getY();
                    // Travel above the start point clamps to 0; e.g. initialY 400 and finger at
                    // 520 give 60, finger at 380 gives 0.
                    int distance = Math.round(Math.max(0, lastY - initialY) / FRICTION);
                    zooming = true;
                    pullHeaderToZoom(distance);
                    if (onPullZoomListener != null) {
                        onPullZoomListener.onPullZooming(distance);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resets only if this gesture became a pull; otherwise the up is left unconsumed.
                if (beingDragged) {
                    beingDragged = false;
                    if (zooming) {
                        zooming = false;
                        smoothScrollToTop();
                        if (onPullZoomListener != null) {
                            onPullZoomListener.onPullZoomEnd();
                        }
                    }
                    return true;
                }
                return false;
            default:
                return beingDragged;
        }
    }

    /**
     * While the view is not at its top, the start point follows the finger, so a drag begun
     * mid-scroll counts only from the top. At the top, a move needs dy over touchSlop and over dx:
     * touchSlop 16, dy 20, dx 5 starts a drag; dy 20, dx 25 does not.
     */
    private void checkDragStart(MotionEvent event) {
        float y = event.getY();
        if (!isReadyForPullStart()) {
            initialX = event.getX();
            initialY = lastY = y;
            return;
        }
        float dy = y - lastY;
        float dx = Math.abs(event.getX() - initialX);
        if (dy > touchSlop && dy > dx) {
            beingDragged = true;
            // Restarting here makes the zoom begin at 0 instead of jumping by the slop distance.
            initialY = lastY = y;
        }
    }
}
