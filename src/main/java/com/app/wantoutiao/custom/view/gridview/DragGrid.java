/*
 * A grid of the user's channels that measures all its rows at full height and lets the user
 * reorder them by long-press drag. A long press on a movable item snapshots it into a bitmap,
 * hides the original cell and takes over touch handling. Each move swaps the dragged item with the
 * one under the finger through UserChannelAdapter, and lifting or cancelling ends the drag and
 * frees the bitmap. dispatchTouchEvent records the finger position before any handler runs, and
 * startDrag, onTouchEvent and dispatchDraw all read it.
 */
package com.app.wantoutiao.custom.view.gridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.wantoutiao.adapter.UserChannelAdapter;

/**
 * 频道管理中"我的频道"的表格，放在 ScrollView 里，高度随内容展开
 * 长按一个频道后可拖动，经过其他频道时交换顺序；前 FIXED_COUNT 个频道固定，不能拖动也不能被换走
 */
public class DragGrid extends GridView {

    private static final int FIXED_COUNT = 2;

    /**
     * True from a successful startDrag until stopDrag; while true, onTouchEvent consumes every
     * event.
     */
    private boolean dragging;
    /**
     * Adapter position the dragged item currently occupies; it follows the item through each swap.
     */
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragBitmap;
    private final Paint dragPaint = new Paint();
    /**
     * Latest finger position in this grid's coordinates, updated for every event in
     * dispatchTouchEvent.
     */
    private float touchX;
    private float touchY;
    /**
     * Finger position minus the item's top-left at drag start, so the snapshot keeps its grab
     * point under the finger.
     */
    private float offsetX;
    private float offsetY;

    public DragGrid(Context context) {
        this(context, null);
    }

    public DragGrid(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Alpha 200 out of 255 draws the dragged snapshot slightly see-through.
        dragPaint.setAlpha(200);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press; false leaves normal click handling
                // alone.
                return startDrag(view, position);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，显示全部行，由外层 ScrollView 滚动
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size that fits the MeasureSpec size bits, so
        // AT_MOST with it lets the grid grow to the full height of its content.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private boolean startDrag(View view, int position) {
        // Refuses fixed positions and other adapter types, since onTouchEvent casts to
        // UserChannelAdapter. Views with no size are also refused, because createBitmap needs
        // positive dimensions.
        if (position < FIXED_COUNT || !(getAdapter() instanceof UserChannelAdapter)
                || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        // Example: finger at x 250 over an item whose left is 200 gives offsetX 50, so the
        // snapshot is drawn at touchX - 50.
        offsetX = touchX - view.getLeft();
        offsetY = touchY - view.getTop();
        dragPosition = position;
        dragging = true;
        // Stops the enclosing ScrollView from taking the gesture while the item is dragged.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        updateItemAlpha();
        invalidate();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded for every event before normal dispatch, so the position is current when the
        // long press fires.
        touchX = ev.getX();
        touchY = ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Swaps only when the finger is over a different movable item. Example: dragging
                // from 4 over 3 calls exchange(4, 3), and dragPosition becomes 3.
                if (position != INVALID_POSITION && position >= FIXED_COUNT && position != dragPosition) {
                    ((UserChannelAdapter) getAdapter()).exchange(dragPosition, position);
                    dragPosition = position;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag first so updateItemAlpha makes every cell visible again.
                stopDrag();
                // 让 GridView 结束这次按下的状态
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            // Other actions, such as extra pointers, are consumed and ignored while dragging.
            default:
                return true;
        }
    }

    private void stopDrag() {
        dragging = false;
        dragPosition = INVALID_POSITION;
        if (dragBitmap != null) {
            // The bitmap is recycled only after dragging is false, so dispatchDraw no longer draws
            // it.
            dragBitmap.recycle();
            dragBitmap = null;
        }
        if (getParent() != null) {
            // Gives touch interception back to the outer ScrollView.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        updateItemAlpha();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after each layout, so after a swap the hidden cell moves to wherever the dragged
        // item now is.
        updateItemAlpha();
    }

    /**
     * 被拖动的频道在原位置上透明，拖动的图像画在手指下
     */
    private void updateItemAlpha() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // first + i turns a child index into an adapter position; only the child at
            // dragPosition is hidden, and only while dragging.
            getChildAt(i).setAlpha(dragging && first + i == dragPosition ? 0f : 1f);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the snapshot sits above every cell.
        super.dispatchDraw(canvas);
        if (dragging && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
        }
    }
}
