/*
 * Takes plain strings and relies on the system font to draw any emoji in them, with no spans or
 * image substitution.
 */
package com.app.utils.util.view.expression.view;

import android.content.Context;
import android.util.AttributeSet;

import com.app.utils.util.view.BaseTextView;

/**
 * A text view for user text that may hold expressions (emoji). Expressions are Unicode emoji,
 * drawn by the system font.
 */
public class BiaoQinTextView extends BaseTextView {

    public BiaoQinTextView(Context context) {
        super(context);
    }

    public BiaoQinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BiaoQinTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the text with its expressions; null shows nothing.
     */
    public void setPicText(String text) {
        // Null becomes an empty string, so a missing value clears the view instead of leaving the
        // previous text.
        setText(text != null ? text : "");
    }
}
