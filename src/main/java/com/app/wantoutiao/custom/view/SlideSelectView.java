/*
 * Custom drawn stepped slider. setString supplies the labels, and each label gets an evenly spaced
 * tick on a horizontal line. During a drag the thumb follows the finger freely through dragX. On
 * release it snaps to the nearest tick, stores it in currentPosition and reports it to
 * OnSelectListener. Drawing and hit testing share lineStart, lineEnd, lineY and positionX, so tick
 * positions and touch targets always agree.
 */
package com.app.wantoutiao.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 分档滑动选择条(如字号：小、中、大、特大、超大)
 * 每档在横线上有一个刻度，上方是文字；拖动或点击后滑块停在最近的一档并回调 onSelect
 */
public class SlideSelectView extends View {

    /**
     * Called only on finger release, never by setCurrentPosition or setString.
     */
    public interface OnSelectListener {
        /**
         * @param index 选中的档位，从 0 开始
         */
        void onSelect(int index);
    }

    /**
     * Used as the preferred height in onMeasure; an exact or at-most height from the parent
     * overrides it.
     */
    private static final int DEFAULT_HEIGHT_DP = 64;

    /**
     * Never null: setString replaces null with an empty array, and with no labels nothing is drawn
     * and touches are ignored.
     */
    private String[] labels = new String[0];
    /**
     * Kept within 0 to labels.length - 1 by setString and setCurrentPosition, and is 0 when there
     * are no labels.
     */
    private int currentPosition;
    private OnSelectListener listener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, used to scale every stroke, inset and radius drawn here.
     */
    private final float density;

    /**
     * 拖动中滑块的横坐标，不在拖动时为 -1
     */
    private float dragX = -1;

    public SlideSelectView(Context context) {
        this(context, null);
    }

    public SlideSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#CCCCCC"));
        linePaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        thumbPaint.setColor(Color.parseColor("#E55D5D"));
    }

    /**
     * 各档文字
     */
    public void setString(String[] labels) {
        this.labels = labels != null ? labels : new String[0];
        // Shrinking the label list clamps the selection to the new last index instead of leaving
        // it past the end.
        if (currentPosition >= this.labels.length) {
            currentPosition = Math.max(0, this.labels.length - 1);
        }
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 设置当前档位(不回调)，超出范围时取最近的有效档位
     */
    public void setCurrentPosition(int position) {
        if (labels.length == 0) {
            currentPosition = 0;
        } else {
            // Example: 5 labels with position 7 selects 4, and -2 selects 0.
            currentPosition = Math.max(0, Math.min(position, labels.length - 1));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Width comes from the parent's spec, while height defaults to 64dp when the parent leaves
        // it open.
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float lineStart() {
        // A 24dp inset at both ends leaves room for the thumb and for centred label text at the
        // outermost ticks.
        return getPaddingLeft() + 24 * density;
    }

    private float lineEnd() {
        return getWidth() - getPaddingRight() - 24 * density;
    }

    private float lineY() {
        // The line sits at two thirds of the height, and the labels are drawn above it.
        return getHeight() * 2 / 3f;
    }

    private float positionX(int index) {
        // With zero or one label, every index maps to the line start, which avoids dividing by
        // zero.
        if (labels.length <= 1) {
            return lineStart();
        }
        // Example at density 1, width 348, no padding: the line runs from 24 to 324, and 5 labels
        // sit at 24, 99, 174, 249 and 324.
        return lineStart() + (lineEnd() - lineStart()) * index / (labels.length - 1);
    }

    private int nearestIndex(float x) {
        int nearest = 0;
        // Linear scan over all ticks; nearest starts at index 0, so at least one index is
        // returned.
        for (int i = 1; i < labels.length; i++) {
            // With the ticks above, x 140 is 41 from 99 and 34 from 174, so index 2 wins. Ties
            // keep the lower index because the comparison is strict.
            if (Math.abs(positionX(i) - x) < Math.abs(positionX(nearest) - x)) {
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labels.length == 0) {
            return;
        }
        float y = lineY();
        canvas.drawLine(lineStart(), y, lineEnd(), y, linePaint);
        float tick = 6 * density;
        for (int i = 0; i < labels.length; i++) {
            float x = positionX(i);
            canvas.drawLine(x, y - tick, x, y + tick, linePaint);
            canvas.drawText(labels[i], x, y - tick - 8 * density, textPaint);
        }
        // The -1 sentinel is safe because the clamped dragX is always at least lineStart, which is
        // positive.
        float thumbX = dragX >= 0 ? dragX : positionX(currentPosition);
        canvas.drawCircle(thumbX, y, 10 * density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a disabled or empty slider lets the touch pass to views behind it.
        if (labels.length == 0 || !isEnabled()) {
            return false;
        }
        // The finger position is clamped to the line, so the thumb cannot be dragged past either
        // end tick.
        float x = Math.max(lineStart(), Math.min(event.getX(), lineEnd()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over while the thumb is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragX = x;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragX = x;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                dragX = -1;
                // Snaps on the release point, not the last drag position, and reports it even when
                // the selection is unchanged.
                currentPosition = nearestIndex(x);
                invalidate();
                if (listener != null) {
                    listener.onSelect(currentPosition);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag puts the thumb back at the previous selection without a
                // callback.
                dragX = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
