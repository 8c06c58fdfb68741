/*
 * Variant of the channel bar that reserves room for a "more channels" view at its right. The extra
 * setup stores that view and then delegates to the base setup. From then on, the base class's item
 * width and shade calculations subtract the width reported by reservedWidth.
 */
package com.app.wantoutiao.custom.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 栏目(频道)横向滚动条，右侧留出"更多栏目"按钮的宽度
 */
public class ColumnHorizontalScrollView1 extends ColumnHorizontalScrollView {

    /**
     * Read by reservedWidth; when it is null, nothing is reserved.
     */
    private View moreColumnsView;

    public ColumnHorizontalScrollView1(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param moreColumns "更多栏目"按钮，其余参数同 ColumnHorizontalScrollView
     */
    public void setup(Activity activity, int screenWidth, int count, LinearLayout columnContent,
                      ImageView leftShade, ImageView rightShade, View moreColumns, RelativeLayout columnLayout) {
        // Must be assigned before the base setup, because that setup immediately calls
        // updateShades, which calls reservedWidth.
        this.moreColumnsView = moreColumns;
        setup(activity, screenWidth, count, columnContent, leftShade, rightShade, columnLayout);
    }

    @Override
    protected int reservedWidth() {
        // A hidden or absent button takes no space, so the items spread over the full screen
        // width.
        if (moreColumnsView == null || moreColumnsView.getVisibility() == View.GONE) {
            return 0;
        }
        // Once laid out, the real width is used.
        if (moreColumnsView.getWidth() > 0) {
            return moreColumnsView.getWidth();
        }
        // 还没布局时先测量一次
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED gives the view's natural width, so item widths come out right
        // even when they are computed before layout.
        moreColumnsView.measure(unspecified, unspecified);
        return moreColumnsView.getMeasuredWidth();
    }
}
