/*
 * Container that turns a mostly vertical single-finger drag into callbacks for swipe-to-dismiss.
 * onInterceptTouchEvent records the down point and steals the gesture once a move is clearly
 * vertical. onTouchEvent then reports each step and the release. Both share downX, downY, lastY
 * and dragging. With no listener set, both methods fall back to plain RelativeLayout behaviour.
 */
package com.app.wantoutiao.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 上下拖动关闭页面用的容器
 * 单指明显纵向的拖动由这里接管(横向滑动仍交给子控件，如图片ViewPager)，拖动过程和松手通过 OnTouchMoveListener 回调
 */
public class VerticalRelativeLayout extends RelativeLayout {

    /**
     * onTouchMove gives the step since the last move and the total since down. onTouchEnd gives
     * only the total, which callers can compare against a dismiss threshold.
     */
    public interface OnTouchMoveListener {
        /**
         * 拖动中
         *
         * @param padding   本次移动的纵向距离(向下为正)
         * @param direction 从按下到现在的纵向总距离(向下为正)
         */
        void onTouchMove(int padding, int direction);

        /**
         * 松手
         *
         * @param distance 从按下到松手的纵向总距离(向下为正)
         */
        void onTouchEnd(int distance);
    }

    private OnTouchMoveListener listener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastY;
    /**
     * True between a claimed gesture and its release; move and end callbacks are sent only while
     * it is set.
     */
    private boolean dragging;

    public VerticalRelativeLayout(Context context) {
        this(context, null);
    }

    public VerticalRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchMoveListener(OnTouchMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a listener there is no one to report to, so children receive touches as usual.
        if (listener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Resetting lastY here makes the first reported step measure from the down point.
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Multi-finger moves are never intercepted, so pinch gestures stay with the
                // children.
                if (ev.getPointerCount() == 1) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    // Requires vertical travel past the slop and more than twice the horizontal
                    // travel. Example with slop 16: dx 10 and dy 30 intercepts, while dx 20 and dy
                    // 30 leaves the move to the child.
                    if (dy > touchSlop && dy > dx * 2) {
                        dragging = true;
                        // After this returns true, the rest of the gesture is delivered to
                        // onTouchEvent.
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastY = downY;
                // Reached when no child took the down event, so any drag on empty space counts,
                // whatever its direction.
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float y = event.getY();
                    // Because lastY still holds the down point, the first move after an intercept
                    // includes the slop distance already travelled. The casts to int drop
                    // fractions toward zero.
                    listener.onTouchMove((int) (y - lastY), (int) (y - downY));
                    // Each step is measured from the previous move, so the steps sum to the total
                    // distance.
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Cleared before the callback, so a second up or cancel does not report the
                    // end twice.
                    dragging = false;
                    listener.onTouchEnd((int) (event.getY() - downY));
                }
                return true;
            default:
                return true;
        }
    }
}
