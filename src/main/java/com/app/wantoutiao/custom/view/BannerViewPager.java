/*
 * Turns a ViewPager into a self-advancing carousel driven by one Runnable on a main-thread
 * Handler. startAutoScroll sets the flag and schedules the task. Each run moves one page forward,
 * wrapping to the first, and reschedules itself while the flag stays set. Touch, attach and detach
 * only remove or re-post that same task. Every post is preceded by removeCallbacks, so at most one
 * chain is pending.
 */
package com.app.wantoutiao.custom.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动翻页的广告轮播ViewPager
 * startAutoScroll 后每 INTERVAL 毫秒翻到下一页；手指按下时暂停，抬起后继续；离开窗口时停止
 */
public class BannerViewPager extends ViewPager {

    private static final long INTERVAL = 4000;

    /**
     * Bound to the main looper, so the task that calls setCurrentItem runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only by startAutoScroll; nothing in this class clears it, so after detach and re-attach
     * scrolling resumes.
     */
    private boolean autoScroll;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With a missing adapter or a single page nothing moves, but the task still
            // reschedules below, so pages added later start rotating. Example: 3 pages at item 2
            // gives next 3, which wraps to 0.
            if (autoScroll && adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                if (next >= adapter.getCount()) {
                    next = 0;
                }
                setCurrentItem(next, true);
            }
            if (autoScroll) {
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first stops a second call from starting a parallel chain that would flip twice
        // per interval.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, INTERVAL);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (autoScroll) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Pressing down holds the carousel on the current page for as long as the finger
                // stays down.
                handler.removeCallbacks(scrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The full interval restarts from the moment of release, not from the last
                // automatic flip.
                handler.removeCallbacks(scrollTask);
                handler.postDelayed(scrollTask, INTERVAL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow removed the task, so it has to be posted again here for scrolling
        // to resume.
        if (autoScroll) {
            handler.removeCallbacks(scrollTask);
            handler.postDelayed(scrollTask, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending task stops it from running or rescheduling while the view is off
        // screen.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
