/*
 * Builds 300 ms vertical slide animations measured in multiples of the view's own height, so the
 * same animation fits a bar of any size.
 */
package com.app.utils.util.anim;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for bars at the bottom of the screen.
 */
public class AnimationUtils {

    private static final long DURATION = 300;

    /**
     * Slides a view down out of its place, by its own height.
     */
    public static TranslateAnimation getHideAnim() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
        anim.setDuration(DURATION);
        // fillAfter keeps the view drawn at its end position, below its place. Its layout position
        // and visibility do not change, so it still takes up space there.
        anim.setFillAfter(true);
        return anim;
    }

    /**
     * Slides a view up into its place from its own height below.
     */
    public static TranslateAnimation getShowAnim() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
        anim.setDuration(DURATION);
        // Has no fillAfter, because the animation ends with the view back at its own place.
        return anim;
    }
}
