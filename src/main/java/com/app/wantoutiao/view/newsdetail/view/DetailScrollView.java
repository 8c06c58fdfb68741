/*
 * Stacks two full-screen children vertically and moves between them by scrolling this container by
 * one height. A vertical drag is intercepted only when the visible child can't scroll further that
 * way. onTouchEvent then follows the finger, clamped between the pages, and on release snaps to
 * one page by distance or fling speed. Every page change goes through setState, which calls
 * onStateChanged only when the page really changes. Animated moves use a Scroller driven by
 * computeScroll.
 */
package com.app.wantoutiao.view.newsdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 新闻详情的上下两页容器：第一个子控件是正文，第二个是评论列表，各占满一屏
 * 正文滚到底后继续上拉切换到评论(setScrollSecondView(true) 后才可拖动切换)，评论在顶部时下拉回到正文
 * currentState：0 显示正文，1 显示评论
 */
public class DetailScrollView extends ViewGroup {

    private static final int ANIM_DURATION = 400;
    /**
     * 拖动超过一屏的该比例，或快速滑动时切换页面
     */
    private static final float SWITCH_RATIO = 0.2f;

    public int currentState;

    /**
     * False by default, so until a caller enables it the comment page is reached only through
     * scrollToComment.
     */
    private boolean scrollSecondView;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;

    public DetailScrollView(Context context) {
        this(context, null);
    }

    public DetailScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Four times the platform minimum, so only a clearly fast flick switches pages on its own.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    /**
     * 是否允许拖动切换到第二页(评论)
     */
    public void setScrollSecondView(boolean scrollSecondView) {
        this.scrollSecondView = scrollSecondView;
    }

    /**
     * 切换到评论
     */
    public void scrollToComment() {
        if (getChildCount() < 2) {
            return;
        }
        // The state is set when the animation starts, not when it ends, so currentState already
        // names the target page during the 400 ms slide.
        smoothScrollTo(getHeight());
        setState(1);
    }

    /**
     * 回到正文
     */
    public void scrollToTop() {
        smoothScrollTo(0);
        setState(0);
    }

    /**
     * 页面切换后调用
     */
    protected void onStateChanged(int state) {
    }

    private void setState(int state) {
        if (currentState != state) {
            currentState = state;
            onStateChanged(state);
        }
    }

    private void smoothScrollTo(int y) {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        int dy = y - getScrollY();
        scroller.startScroll(0, getScrollY(), 0, dy, ANIM_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i is placed at i times the height: with a height of 1800, the body spans 0 to
            // 1800 and the comments 1800 to 3600.
            getChildAt(i).layout(0, i * height, width, (i + 1) * height);
        }
        // 尺寸变化后保持在当前页
        if (scroller.isFinished()) {
            scrollTo(0, currentState == 1 && getChildCount() > 1 ? height : 0);
        }
    }

    /**
     * 子控件(含其内部可滚动的子孙控件)在该方向上还能否滚动
     *
     * @param direction 正数为向下看更多内容，负数为向上
     */
    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        // The search goes through every descendant and stops at the first one that can still
        // scroll, so any nested scrollable in the page keeps the gesture for itself.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                // A move must exceed the touch slop and be more vertical than horizontal before a
                // page drag is considered. On the body page only an upward finger movement (dy
                // below zero) at the bottom counts, and on the comment page only a downward one at
                // the top.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (currentState == 0 && dy < 0 && scrollSecondView && !canScroll(getChildAt(0), 1)) {
                        dragging = true;
                    } else if (currentState == 1 && dy > 0 && !canScroll(getChildAt(1), -1)) {
                        dragging = true;
                    }
                    if (dragging) {
                        lastY = ev.getY();
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not claimed in onInterceptTouchEvent are refused, so touches that no child
        // consumes don't start a drag here.
        if (!dragging) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int height = getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (lastY - event.getY());
                lastY = event.getY();
                // With height 1800 and scroll 100, moving the finger up by 50 px gives a delta of
                // 50 and a target of 150. The clamp keeps the offset between 0 and 1800.
                int target = Math.max(0, Math.min(getScrollY() + delta, height));
                scrollTo(0, target);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                int scrollY = getScrollY();
                if (currentState == 0) {
                    // From the body with height 1800, the switch needs more than 360 px of scroll
                    // or an upward fling faster than minFlingVelocity. Otherwise it slides back to
                    // 0.
                    if (scrollY > height * SWITCH_RATIO || velocity < -minFlingVelocity) {
                        scrollToComment();
                    } else {
                        scrollToTop();
                    }
                } else {
                    // From the comments, distance is measured back from 1800: dragging to 1400
                    // gives 400, above 360, so the view returns to the body.
                    if (height - scrollY > height * SWITCH_RATIO || velocity > minFlingVelocity) {
                        scrollToTop();
                    } else {
                        scrollToComment();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
