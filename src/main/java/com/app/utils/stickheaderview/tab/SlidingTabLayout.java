/*
 * Builds one text tab per adapter page and draws the selection bar itself in onDraw. A page change
 * listener on the pager feeds scrollPosition and scrollOffset while pages scroll, and recolours
 * the tabs when one is selected. onDraw reads those two fields to place the bar between the
 * current tab and the next. Call setViewPager after the pager has its adapter, since the tabs are
 * made from it once.
 */
package com.app.utils.stickheaderview.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.wantoutiao.R;

/**
 * A row of tabs, one per page of a ViewPager (titled by the adapter's page titles), with a bar
 * under the selected tab that slides along as the pages scroll. Tapping a tab shows its page.
 */
public class SlidingTabLayout extends LinearLayout {

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar thickness in pixels; the bar is drawn along the bottom edge.
     */
    private final int indicatorHeight;
    private final int normalColor;
    private final int selectedColor;

    private ViewPager viewPager;
    private int viewWidth;
    /**
     * Index of the page the bar is at, or is leaving during a scroll; onDraw draws nothing when it
     * is out of range.
     */
    private int scrollPosition;
    /**
     * Fraction from 0 to 1 of the way to the next tab.
     */
    private float scrollOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default; without this line the bar would never be drawn.
        setWillNotDraw(false);
        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.utils_tab_indicator_height);
        normalColor = getResources().getColor(R.color.utils_tab_text);
        selectedColor = getResources().getColor(R.color.utils_tab_selected);
        indicatorPaint.setColor(selectedColor);
    }

    /**
     * The width the tabs share equally; 0 lets them share the layout's own width.
     */
    public void setViewWidth(int width) {
        viewWidth = width;
        updateTabWidths();
    }

    /**
     * Makes one tab per page of the pager's adapter (set the adapter first) and follows the
     * pager.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Drops the old tabs, so a second call does not add a second row.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            CharSequence title = adapter.getPageTitle(i);
            // A missing title gives a blank tab rather than a null text.
            tab.setText(title != null ? title : "");
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field, so the tab drives whichever pager was set last.
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        updateTabWidths();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position;
                scrollOffset = positionOffset;
                // Redraws so the bar follows each scroll frame.
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                setTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Marks the pager's current page at once, before any scroll event comes.
        setTabSelected(pager.getCurrentItem());
    }

    /**
     * Marks the tab at the position as selected and puts the bar under it.
     */
    public void setTabSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == position);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == position ? selectedColor : normalColor);
            }
        }
        scrollPosition = position;
        // A zero offset puts the bar exactly under the chosen tab.
        scrollOffset = 0;
        invalidate();
    }

    private void updateTabWidths() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
            if (viewWidth > 0) {
                // Example: a width of 1000 and 3 tabs gives 333 px each; the 1 px remainder stays
                // unused.
                params.width = viewWidth / count;
                params.weight = 0;
            } else {
                params.width = 0;
                // Weight 1 with width 0 shares the layout's own width equally.
                params.weight = 1.0f;
            }
            getChildAt(i).setLayoutParams(params);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scrollPosition < 0 || scrollPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(scrollPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Interpolates both edges. Example: tabs at 0–200 and 200–400 with an offset of 0.25 give
        // 50–250, and the quarter insets draw the bar from 100 to 200.
        if (scrollOffset > 0 && scrollPosition + 1 < getChildCount()) {
            View next = getChildAt(scrollPosition + 1);
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        // The bar is half as wide as the tab, centred under it.
        float inset = (right - left) / 4;
        canvas.drawRect(left + inset, getHeight() - indicatorHeight, right - inset, getHeight(), indicatorPaint);
    }
}
