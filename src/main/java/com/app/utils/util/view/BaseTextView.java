/*
 * Common TextView base for the library's text views; it adds no behaviour and passes each
 * constructor's arguments straight to TextView.
 */
package com.app.utils.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The base of the library's text views and buttons.
 */
public class BaseTextView extends TextView {

    public BaseTextView(Context context) {
        super(context);
    }

    public BaseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
