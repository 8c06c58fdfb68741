/*
 * A grid that measures itself tall enough to show every row, leaving scrolling to an enclosing
 * scroll view.
 */
package com.app.wantoutiao.custom.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 频道管理中"更多频道"的表格，放在 ScrollView 里，高度随内容展开
 */
public class OtherGridView extends GridView {

    public OtherGridView(Context context) {
        super(context);
    }

    public OtherGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，显示全部行，由外层 ScrollView 滚动
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Only the height spec is replaced; Integer.MAX_VALUE >> 2 is the largest size the
        // MeasureSpec size bits can hold, and the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
