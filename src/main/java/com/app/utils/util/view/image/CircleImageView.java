/*
 * A SimpleDraweeView that sets circular rounding on its hierarchy in every constructor, so images
 * and placeholders shown in it are clipped to a circle.
 */
package com.app.utils.util.view.image;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * An image view that shows its image (and placeholder) cut to a circle, e.g. an avatar.
 */
public class CircleImageView extends SimpleDraweeView {

    public CircleImageView(Context context) {
        super(context);
        makeCircle();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        makeCircle();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        makeCircle();
    }

    /**
     * Must run after the super constructor, which builds the hierarchy that getHierarchy returns.
     */
    private void makeCircle() {
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }
}
