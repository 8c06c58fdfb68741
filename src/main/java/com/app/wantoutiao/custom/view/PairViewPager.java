/*
 * Carousel pager meant to sit inside a vertically scrolling parent. It watches every event in
 * dispatchTouchEvent before normal handling. It claims the gesture on touch down, hands it back
 * once a vertical move wins, and releases it on up or cancel.
 */
package com.app.wantoutiao.custom.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 列表头部的轮播ViewPager
 * 横向滑动时请求父控件(下拉刷新列表)不要拦截事件，纵向滑动仍交给列表
 */
public class PairViewPager extends ViewPager {

    private float downX;
    private float downY;
    private final int touchSlop;

    public PairViewPager(Context context) {
        this(context, null);
    }

    public PairViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system's scaled slop, in pixels, separates a real vertical drag from finger jitter.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is not masked, so secondary pointer down and up events fall into the default
        // branch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claimed immediately, so the parent cannot steal the first horizontal movement.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // 纵向滑动明显大于横向时，交还给父控件处理
                if (dy > touchSlop && dy > dx) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released at the end of every gesture, so the parent is not left blocked for the
                // next one.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
