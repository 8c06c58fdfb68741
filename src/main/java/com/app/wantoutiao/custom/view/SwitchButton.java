/*
 * Self-drawn on/off switch that implements Checkable. The state lives in one boolean, and
 * setChecked changes it and redraws only on a real change. A click toggles the state before the
 * standard click handling runs, so an OnClickListener reads the new value. onDraw derives track
 * and thumb geometry from the padded bounds on every frame, so the switch scales to whatever size
 * it is given.
 */
package com.app.wantoutiao.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * 开关按钮：点击切换开/关，点击监听收到事件时状态已经切换
 * 开：红色底、滑块在右；关：灰色底、滑块在左
 */
public class SwitchButton extends View implements Checkable {

    private static final int DEFAULT_WIDTH_DP = 50;
    private static final int DEFAULT_HEIGHT_DP = 30;

    private static final int COLOR_ON = Color.parseColor("#E55D5D");
    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

    /**
     * Read by onDraw to pick the track colour and thumb side, and changed only through setChecked.
     */
    private boolean checked;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private final float density;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        thumbPaint.setColor(Color.WHITE);
        // Needed so taps reach performClick, which is where the toggle happens.
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value is a no-op, with no redraw.
        if (this.checked != checked) {
            this.checked = checked;
            // Lets drawable state, such as a background selector, refresh together with the new
            // value.
            refreshDrawableState();
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means the click listener it invokes already sees the
        // flipped state.
        toggle();
        // The super call also sends the click accessibility event and returns whether a listener
        // handled it.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred size 50x30dp, honoured only when the parent leaves the dimension open.
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Half the padded height rounds the track ends into semicircles. Example: 30dp high at
        // density 2 is 60px, giving radius 30.
        float radius = (bottom - top) / 2;
        trackRect.set(left, top, right, bottom);
        trackPaint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
        // The thumb is 2dp smaller than the track ends, leaving a visible rim; in the example that
        // is radius 26.
        float thumbRadius = radius - 2 * density;
        // The thumb is centred one track radius from the chosen end, at 30 or 70 for a 100px-wide
        // track with no padding.
        float cx = checked ? right - radius : left + radius;
        canvas.drawCircle(cx, top + radius, thumbRadius, thumbPaint);
    }
}
