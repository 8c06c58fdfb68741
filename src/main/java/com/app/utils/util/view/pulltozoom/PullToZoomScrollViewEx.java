/*
 * Supplies a ScrollView holding a vertical LinearLayout, moves the layout's own children into it
 * after inflation and treats the first as the zoom view. A pull sets the zoom view's layout height
 * to its measured height plus the distance. Release animates it back and then restores the layout
 * height it had before the pull. resized marks that those saved sizes are still to be restored.
 */
package com.app.utils.util.view.pulltozoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView whose first child is the zoom view. The children written inside this view in a
 * layout are stacked vertically in the ScrollView: the first is the zoom view (a header that
 * grows when pulled), the rest scroll below it.
 */
public class PullToZoomScrollViewEx extends PullToZoomBase<ScrollView> {

    private static final int RESET_DURATION = 200;

    private LinearLayout contentContainer;
    private View zoomView;
    private int zoomViewHeight;
    private int zoomViewParamHeight;
    private boolean resized;
    private ValueAnimator resetAnimator;

    public PullToZoomScrollViewEx(Context context) {
        super(context);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRootView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setId(android.R.id.list);
        // Over-scroll glow is off; the downward pull is shown by the zoom view instead.
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container, new ScrollView.LayoutParams(
                ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Index 0 is the ScrollView from the base constructor, and its only child is the container
        // built in createRootView.
        contentContainer = (LinearLayout) getPullRootView().getChildAt(0);
        // Children from the layout follow the ScrollView; move them into it, keeping their order.
        while (getChildCount() > 1) {
            View child = getChildAt(1);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            removeViewAt(1);
            // Width is forced to match the container; the layout height is kept, or wrap_content
            // when the child had no params.
            contentContainer.addView(child, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, params != null ? params.height
                    : LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // With no children zoomView stays null, so isReadyForPullStart is false and no pull
        // starts.
        if (contentContainer.getChildCount() > 0) {
            zoomView = contentContainer.getChildAt(0);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        return zoomView != null && getPullRootView().getScrollY() == 0;
    }

    @Override
    protected void pullHeaderToZoom(int distance) {
        if (zoomView == null) {
            return;
        }
        // A pull during the reset stops it; resized is still true, so the base stays the height
        // saved before the earlier pull.
        if (resetAnimator != null) {
            resetAnimator.cancel();
            resetAnimator = null;
        }
        if (!resized) {
            // A new pull: remember the size to come back to.
            zoomViewHeight = zoomView.getHeight();
            zoomViewParamHeight = zoomView.getLayoutParams().height;
            resized = true;
        }
        // e.g. a zoom view measured at 300 px with distance 60 gets a layout height of 360 px.
        setZoomHeight(zoomViewHeight + distance);
    }

    @Override
    protected void smoothScrollToTop() {
        if (zoomView == null || !resized) {
            return;
        }
        // Runs from the last pulled layout height down to the height measured when the pull began.
        resetAnimator = ValueAnimator.ofInt(zoomView.getLayoutParams().height, zoomViewHeight);
        resetAnimator.setDuration(RESET_DURATION);
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.getAnimatedFraction() >= 1f) {
                    // Back at its size: give it its own layout height again (e.g. wrap_content).
                    setZoomHeight(zoomViewParamHeight);
                    resized = false;
                    resetAnimator = null;
                } else {
                    setZoomHeight((Integer) animation.getAnimatedValue());
                }
            }
        });
        resetAnimator.start();
    }

    /**
     * Writes into the existing params and sets them back, which requests a new layout.
     */
    private void setZoomHeight(int height) {
        ViewGroup.LayoutParams params = zoomView.getLayoutParams();
        params.height = height;
        zoomView.setLayoutParams(params);
    }
}
