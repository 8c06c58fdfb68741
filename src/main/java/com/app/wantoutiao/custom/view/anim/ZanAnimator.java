/*
 * Shows a short text that floats up from an anchor view and fades out, using one reusable
 * PopupWindow whose only content is a TextView. setText styles the TextView and should run before
 * show, because show measures the TextView to size the window. Each show call first closes any
 * popup still playing. It then places a window taller than the text by the rise distance, with its
 * bottom edge on the anchor's top. Finally it runs a combined move-up and fade animation, and the
 * animation's end posts the dismissal.
 */
package com.app.wantoutiao.custom.view.anim;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 点赞后在按钮上方飘起并淡出的文字(如 "+1")
 */
public class ZanAnimator {

    /**
     * Length in milliseconds shared by the rise and the fade, since the AnimationSet applies one
     * duration to both children.
     */
    private static final int DURATION = 800;
    /**
     * Rise distance in dp; show turns it into pixels with the screen density, e.g. 40 dp at
     * density 3 gives 120 px.
     */
    private static final int RISE_DP = 40;

    private final Activity activity;
    private final PopupWindow popupWindow;
    private final TextView textView;

    public ZanAnimator(Activity activity) {
        this.activity = activity;
        textView = new TextView(activity);
        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not touchable, so taps pass through to the views below and the button under the floating
        // text stays usable.
        popupWindow.setTouchable(false);
        // Clipping off lets the window sit where showAsDropDown puts it, above the anchor, even
        // when that is partly off screen.
        popupWindow.setClippingEnabled(false);
    }

    /**
     * @param text       文字
     * @param color      文字颜色
     * @param textSizeSp 文字大小(sp)
     */
    public void setText(String text, int color, int textSizeSp) {
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
    }

    /**
     * 在 anchor 上方显示并播放动画，结束后自动消失
     */
    public void show(View anchor) {
        // Showing needs an attached anchor (non-null window token) and a live activity; otherwise
        // the call does nothing.
        if (anchor == null || activity.isFinishing() || anchor.getWindowToken() == null) {
            return;
        }
        // A second show while one is playing restarts it: the old animation is cleared and the
        // window closed before being placed again.
        if (popupWindow.isShowing()) {
            textView.clearAnimation();
            popupWindow.dismiss();
        }
        // UNSPECIFIED on both axes makes the TextView report its natural size for the current text
        // and text size.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(unspecified, unspecified);
        // Pixel rise is used both for the extra window height and for the translate distance, so
        // the text ends exactly at the window top.
        float rise = RISE_DP * activity.getResources().getDisplayMetrics().density;
        // 窗口比文字高出上升的距离，文字从窗口底部升起；窗口水平居中于 anchor，底边贴着 anchor 顶部
        int width = textView.getMeasuredWidth();
        int height = textView.getMeasuredHeight() + (int) rise;
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        // Centres the window on the anchor, e.g. anchor 100 px wide and text 40 px wide gives xoff
        // 30.
        int xoff = (anchor.getWidth() - width) / 2;
        // showAsDropDown places the window below the anchor, so moving up by the anchor height
        // plus the window height puts its bottom on the anchor's top, e.g. anchor 60 px and window
        // 150 px give yoff -210.
        int yoff = -anchor.getHeight() - height;
        popupWindow.showAsDropDown(anchor, xoff, yoff);

        // true makes both children share this set's interpolator.
        AnimationSet set = new AnimationSet(true);
        // The text starts at the window bottom (gravity BOTTOM) and moves up by rise, so it stays
        // inside the taller window the whole time.
        set.addAnimation(new TranslateAnimation(0, 0, 0, -rise));
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(DURATION);
        // fillAfter keeps the text at its final faded, raised state until the window closes, so it
        // does not jump back visible.
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dismissal is posted to run after the current animation callback returns. It is
                // skipped if the window is already closed or the activity is finishing.
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindow.isShowing() && !activity.isFinishing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textView.startAnimation(set);
    }
}
