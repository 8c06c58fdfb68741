/*
 * Horizontal channel bar that sizes its items against the screen width and toggles two edge shade
 * views. setup must be called first. It stores the activity, width, count, content container and
 * shades, then shows the bar and computes the shades. After that, every scroll change and every
 * layout pass recomputes which shade is visible. The reservedWidth hook lets subclasses take space
 * from both the item width and the visible width.
 */
package com.app.wantoutiao.custom.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 栏目(频道)横向滚动条
 * 一屏最多显示 MAX_VISIBLE_COLUMNS 个栏目；左右还有未显示的栏目时显示对应一侧的阴影
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    /**
     * Caps the divisor in getItemWidth, so items get narrower only up to 5 per screen.
     */
    private static final int MAX_VISIBLE_COLUMNS = 5;

    private Activity activity;
    private int screenWidth;
    private int columnCount;
    private LinearLayout columnContent;
    private ImageView leftShade;
    private ImageView rightShade;
    private RelativeLayout columnLayout;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param screenWidth   屏幕宽度
     * @param count         栏目数
     * @param columnContent 放栏目的容器
     * @param leftShade     左侧阴影
     * @param rightShade    右侧阴影
     * @param columnLayout  整个栏目条
     */
    public void setup(Activity activity, int screenWidth, int count, LinearLayout columnContent,
                      ImageView leftShade, ImageView rightShade, RelativeLayout columnLayout) {
        this.activity = activity;
        this.screenWidth = screenWidth;
        this.columnCount = count;
        this.columnContent = columnContent;
        this.leftShade = leftShade;
        this.rightShade = rightShade;
        this.columnLayout = columnLayout;
        // The whole bar is made visible only once setup supplies its data.
        if (columnLayout != null) {
            columnLayout.setVisibility(View.VISIBLE);
        }
        // Called here so the shades are right even before the first scroll or layout callback.
        updateShades();
    }

    /**
     * 每个栏目的宽度
     */
    public int getItemWidth() {
        // Example: width 1080 and no reserve give 216 for 8 channels (capped at 5) and 360 for 3.
        // With 0 channels the divisor is clamped to 1, so a single item gets the full width.
        int count = Math.max(1, Math.min(columnCount, MAX_VISIBLE_COLUMNS));
        return (screenWidth - reservedWidth()) / count;
    }

    /** 栏目条右侧留给别的控件的宽度 */
    protected int reservedWidth() {
        // Subclasses override this to subtract space used by a control to the right of the bar.
        return 0;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateShades();
    }

    private void updateShades() {
        // Nothing happens until setup has run, or once the activity is finishing.
        if (activity == null || activity.isFinishing() || columnContent == null) {
            return;
        }
        int contentWidth = columnContent.getWidth();
        // Before the first layout getWidth is 0, so the expected width, screen minus reserve, is
        // used instead.
        int visibleWidth = getWidth() > 0 ? getWidth() : screenWidth - reservedWidth();
        int scrollX = getScrollX();
        if (leftShade != null) {
            // The left shade shows as soon as any content has been scrolled off the left edge.
            leftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
        }
        if (rightShade != null) {
            // Example: content 1500, visible 1080: at scrollX 0 the right shade shows, and at
            // scrollX 420 the sum reaches 1500 and it hides.
            rightShade.setVisibility(scrollX + visibleWidth < contentWidth ? View.VISIBLE : View.GONE);
        }
    }
}
