/*
 * Converts dp to px and resizes views by writing their LayoutParams, scaling design sizes by the
 * ratio of the real screen width to a reference design width. Screen width, height and density
 * come from Resources.getSystem(), which gives the whole display's metrics rather than those of
 * any particular context or window. All resizing ends in setHeight and setSize, which ignore a
 * null view and create LayoutParams when the view has none. Setting the params through
 * setLayoutParams makes the view lay itself out again.
 */
package com.app.utils.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Screen sizes, dp conversion and sizing of views relative to the screen width.
 */
public class ScreenUtils {

    /**
     * setViewSize takes sizes from a design drawn 1080 px wide.
     */
    private static final int DESIGN_WIDTH = 1080;

    /**
     * setViewHeight takes heights from a design drawn 560 px wide (where the video player is
     * 560 x 315, i.e. 16:9).
     */
    private static final int DESIGN_WIDTH_SMALL = 560;

    /**
     * A null context falls back to the system metrics, which describe the device display rather
     * than the context's own resource configuration.
     */
    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    /**
     * dp to px; a null context uses the system's display metrics.
     */
    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28 px.
        return Math.round(dp * metrics(context).density);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getDensityDpi() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    /**
     * Sizes the view to width x height of a 1080-px-wide design, scaled to this screen's width.
     */
    public static void setViewSize(View view, int width, int height) {
        int screenWidth = getScreenWidth();
        // Multiplies before dividing so integer division does not lose precision early. For
        // example, a 540-px design width on a 720-px screen gives 540 * 720 / 1080 = 360. The
        // product must stay within the int range.
        setSize(view, width * screenWidth / DESIGN_WIDTH, height * screenWidth / DESIGN_WIDTH);
    }

    public static void setFixedSize(View view, int width, int height) {
        setViewSize(view, width, height);
    }

    /**
     * Sets the height to the given height of a 560-px-wide design, scaled to this screen's width.
     */
    public static void setViewHeight(View view, int height) {
        // For example, the 315-px player height on a 1080-px screen becomes 315 * 1080 / 560 =
        // 607.5, truncated to 607 px.
        setHeight(view, height * getScreenWidth() / DESIGN_WIDTH_SMALL);
    }

    /**
     * Sets the height to ratio times the screen width.
     */
    public static void setHeightRatio(View view, float ratio) {
        // For example, ratio 0.5625 (9:16) on a 1080-px screen gives 607.5, rounded to 608 px.
        setHeight(view, Math.round(getScreenWidth() * ratio));
    }

    /**
     * Gives a list that sits inside another scrolling view the height of all its rows, each
     * rowHeightDp high, plus the dividers and paddings.
     */
    public static void setListViewHeight(ListView listView, int rowHeightDp) {
        ListAdapter adapter = listView.getAdapter();
        int count = adapter != null ? adapter.getCount() : 0;
        // Dividers lie only between rows, hence count - 1, kept at 0 for an empty list. Three
        // 48-dp rows at density 2 with 1-px dividers and no padding give 288 + 2 = 290 px. Every
        // row is assumed to be exactly rowHeightDp high; rows are not measured.
        int height = count * dip2px(listView.getContext(), rowHeightDp)
                + Math.max(0, count - 1) * listView.getDividerHeight()
                + listView.getPaddingTop() + listView.getPaddingBottom();
        setHeight(listView, height);
    }

    private static void setHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Keeps the current width, or MATCH_PARENT for a view without LayoutParams, so that only
        // the height changes.
        setSize(view, params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    private static void setSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no LayoutParams yet gets plain ViewGroup.LayoutParams. Otherwise the
        // existing params object, with any margins or weights it carries, is kept and only its
        // width and height change.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
