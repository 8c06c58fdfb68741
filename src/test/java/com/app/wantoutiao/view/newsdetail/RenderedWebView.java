/*
 * Robolectric shadow that gives every WebView in the tests using it the size a rendered page would
 * have. getContentHeight and getScale report pageHeight at scale 1, onMeasure takes pageHeight
 * unless the parent fixes the height exactly, and setFrame goes through View's own code so layout
 * stores real bounds. Tests set pageHeight before laying out the window.
 */
package com.app.wantoutiao.view.newsdetail;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Method;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's part for pages under Robolectric, whose WebView draws nothing and takes no size: a WebView
 * as a phone lays it out once its page has rendered to pageHeight pixels (its content height, and its
 * height where the layout wraps it).
 */
@Implements(WebView.class)
public class RenderedWebView extends ShadowWebView {

    /**
     * Static, so one value applies to every shadowed WebView until a test changes it.
     */
    public static int pageHeight;

    @RealObject
    private WebView real;

    @Implementation
    protected int getContentHeight() {
        return pageHeight;
    }

    @Implementation
    protected float getScale() {
        return 1f;
    }

    @Implementation
    protected void onMeasure(int widthSpec, int heightSpec) {
        // An exact height from the parent wins; an unbounded or at-most spec takes pageHeight.
        int height = View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.EXACTLY
                ? View.MeasureSpec.getSize(heightSpec) : pageHeight;
        try {
            // setMeasuredDimension is not reachable from the shadow, so it is called by reflection
            // on the real view; the width is always the spec's size.
            Method set = View.class.getDeclaredMethod("setMeasuredDimension", int.class, int.class);
            set.setAccessible(true);
            set.invoke(real, View.MeasureSpec.getSize(widthSpec), height);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // @Direct runs View's own setFrame on the real object instead of the shadow's, so the
        // WebView keeps the bounds that scrolling depends on.
        return reflector(ViewFrame.class, real).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
