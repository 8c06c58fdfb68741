/*
 * Puts a dimmed layer over an activity's whole window, cuts a hole in it around a target view, and
 * places each GuideContent's view beside that hole. show() inflates the contents into a private
 * MaskView and adds it to the window's decor view. Before every frame the mask reads the target's
 * position again, so the hole and the pieces move with it. dismiss() removes the mask, after an
 * optional exit animation, and the listener hears of both the showing and the removal. maskView is
 * non-null exactly while the guide is up, and the same Guide can be shown again once it has been
 * dismissed.
 */
package com.app.utils.guideview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A coach mark: dims the whole window except a hole around the target view, and shows the
 * guide's pieces beside the hole. The hole follows the target if it moves (e.g. while the page
 * scrolls).
 */
public class Guide {

    /**
     * Highlight style for a circle around the target.
     */
    public static final int CIRCLE = 1;

    /**
     * Settings taken from the builder when the guide is created; later builder calls do not change
     * them.
     */
    private final View targetView;
    private final int alpha;
    private final int corner;
    private final int graphStyle;
    private final int padding;
    private final boolean overlayTarget;
    private final boolean outsideTouchable;
    private final int exitAnimationId;
    private final GuideBuilder.GuideListener listener;
    private final List<GuideContent> contents;

    private boolean shouldCheckLocation = true;
    /**
     * dismissing blocks a second dismiss() while the exit animation runs; removeMask() resets it
     * together with maskView.
     */
    private MaskView maskView;
    private boolean dismissing;

    Guide(GuideBuilder builder) {
        targetView = builder.targetView;
        alpha = builder.alpha;
        corner = builder.corner;
        graphStyle = builder.graphStyle;
        padding = builder.padding;
        overlayTarget = builder.overlayTarget;
        outsideTouchable = builder.outsideTouchable;
        exitAnimationId = builder.exitAnimationId;
        listener = builder.listener;
        // A copy of the list, so components added to the builder after create() do not reach this
        // guide. Its order is the order of the mask's children, which onLayout relies on.
        contents = new ArrayList<GuideContent>(builder.contents);
    }

    /**
     * True (the default) shows the guide only if the target is on screen when show() is called.
     */
    public void setShouldCheckLocation(boolean check) {
        shouldCheckLocation = check;
    }

    /**
     * Same as setShouldCheckLocation.
     */
    public void setShouldCheckLocInWindow(boolean check) {
        setShouldCheckLocation(check);
    }

    public void show(Activity activity) {
        // Does nothing if the activity is gone or finishing, if this guide is already showing, or
        // if there is no target.
        if (activity == null || activity.isFinishing() || maskView != null || targetView == null) {
            return;
        }
        // getGlobalVisibleRect returns false when no part of the target is visible on screen. A
        // target that is scrolled out of view or not yet laid out therefore gets no guide.
        if (shouldCheckLocation && !targetView.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // The decor view is the window's root, so the mask covers everything, the title or action
        // bar included, and sits on top as its last child.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        maskView = new MaskView(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (GuideContent content : contents) {
            // Each content's view is inflated once per show(); child i belongs to contents.get(i).
            maskView.addView(content.getView(inflater));
        }
        decor.addView(maskView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            // Called right after the mask is added, before it has been laid out or drawn.
            listener.onShown();
        }
    }

    /**
     * Closes the guide, after the exit animation if there is one.
     */
    public void dismiss() {
        // Ignored when nothing is shown or a dismissal is already under way, so repeated taps
        // start only one animation.
        if (maskView == null || dismissing) {
            return;
        }
        dismissing = true;
        // -1 is the builder's default and means there is no exit animation.
        if (exitAnimationId != -1) {
            Animation animation = AnimationUtils.loadAnimation(maskView.getContext(), exitAnimationId);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removing a view inside its own animation callback is unsafe; do it after.
                    maskView.post(new Runnable() {
                        @Override
                        public void run() {
                            removeMask();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            maskView.startAnimation(animation);
        } else {
            removeMask();
        }
    }

    /**
     * Detaches the mask and clears the state so show() can run again, then tells the listener. The
     * null check makes a second call harmless.
     */
    private void removeMask() {
        if (maskView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) maskView.getParent();
        if (parent != null) {
            parent.removeView(maskView);
        }
        maskView = null;
        dismissing = false;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * A full-window ViewGroup that paints the dim layer with the hole, lays its children out
     * around the target and takes the touches.
     */
    private class MaskView extends ViewGroup implements ViewTreeObserver.OnPreDrawListener {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF targetRect = new RectF();
        private final int[] targetLocation = new int[2];
        private final int[] maskLocation = new int[2];
        private final float density;

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            density = context.getResources().getDisplayMetrics().density;
            paint.setColor(Color.argb(alpha, 0, 0, 0));
            // With EVEN_ODD, the area inside both the window rectangle and the hole shape counts
            // as outside the path, so drawPath leaves the hole clear.
            path.setFillType(Path.FillType.EVEN_ODD);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Registered on attach and removed on detach, so the per-frame check runs only while
            // the mask is in a window. The first rect is computed here so the first layout already
            // knows where the target is.
            getViewTreeObserver().addOnPreDrawListener(this);
            updateTargetRect();
        }

        @Override
        protected void onDetachedFromWindow() {
            getViewTreeObserver().removeOnPreDrawListener(this);
            super.onDetachedFromWindow();
        }

        @Override
        public boolean onPreDraw() {
            // Only when the rect has changed are layout and redraw requested, so a target that
            // stays still costs only the comparison. Returning true lets the frame draw.
            if (updateTargetRect()) {
                requestLayout();
                invalidate();
            }
            return true;
        }

        /**
         * Puts the target's bounds (plus padding) in this view's coordinates; true if they moved.
         */
        private boolean updateTargetRect() {
            // Both positions are in window coordinates, so their difference is the target's place
            // inside the mask. Example: a target at (100, 300), a mask at (0, 0) and padding 8 dp
            // on a density-2 screen give pad 16, left 84 and top 284, with the width and height
            // each grown by 32.
            targetView.getLocationInWindow(targetLocation);
            getLocationInWindow(maskLocation);
            float pad = padding * density;
            float left = targetLocation[0] - maskLocation[0] - pad;
            float top = targetLocation[1] - maskLocation[1] - pad;
            float right = left + targetView.getWidth() + 2 * pad;
            float bottom = top + targetView.getHeight() + 2 * pad;
            if (left == targetRect.left && top == targetRect.top
                    && right == targetRect.right && bottom == targetRect.bottom) {
                return false;
            }
            targetRect.set(left, top, right, bottom);
            return true;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes whatever size the parent offers; as a MATCH_PARENT child of the decor view,
            // that is the full window. Children are measured against the same specs.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            for (int i = 0; i < getChildCount(); i++) {
                measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Places each child against targetRect by its content's side and alignment, then
            // shifts it by the content's offsets. The child keeps its measured size and may reach
            // past the mask's edges.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                GuideContent content = contents.get(i);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                int x;
                int y;
                switch (content.getShape()) {
                    case GuideContent.ANCHOR_LEFT:
                        // The child's right edge touches the hole's left edge.
                        x = Math.round(targetRect.left) - w;
                        y = fit(content.getRadius(), targetRect.top, targetRect.bottom, h);
                        break;
                    case GuideContent.ANCHOR_TOP:
                        x = fit(content.getRadius(), targetRect.left, targetRect.right, w);
                        y = Math.round(targetRect.top) - h;
                        break;
                    case GuideContent.ANCHOR_RIGHT:
                        x = Math.round(targetRect.right);
                        y = fit(content.getRadius(), targetRect.top, targetRect.bottom, h);
                        break;
                    case GuideContent.ANCHOR_OVER:
                        x = Math.round(targetRect.centerX() - w / 2f);
                        y = Math.round(targetRect.centerY() - h / 2f);
                        break;
                    default:
                        // ANCHOR_BOTTOM, and any value not listed, puts the child just below the
                        // hole.
                        x = fit(content.getRadius(), targetRect.left, targetRect.right, w);
                        y = Math.round(targetRect.bottom);
                        break;
                }
                x += content.getOffsetX();
                y += content.getOffsetY();
                child.layout(x, y, x + w, y + h);
            }
        }

        /**
         * Example: start 84, end 316 and size 100 give 84 for FIT_START, 216 for FIT_END and 150
         * for any other value, which centers the child.
         */
        private int fit(int fit, float start, float end, int size) {
            if (fit == GuideContent.FIT_START) {
                return Math.round(start);
            } else if (fit == GuideContent.FIT_END) {
                return Math.round(end) - size;
            }
            return Math.round((start + end - size) / 2f);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // The path is rebuilt on every draw from the full mask rectangle plus the hole shape,
            // which is left out when overlayTarget is set.
            path.reset();
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!overlayTarget) {
                if (graphStyle == CIRCLE) {
                    // The circle is centered on the padded rect, with half its longer side as
                    // radius; a 200 x 100 rect gives radius 100.
                    float radius = Math.max(targetRect.width(), targetRect.height()) / 2f;
                    path.addCircle(targetRect.centerX(), targetRect.centerY(), radius, Path.Direction.CW);
                } else {
                    // corner is in dp and is turned into px with the screen density.
                    float radius = corner * density;
                    path.addRoundRect(targetRect, radius, radius, Path.Direction.CW);
                }
            }
            // The dim layer is drawn first and the children after it, so the pieces are never
            // dimmed.
            canvas.drawPath(path, paint);
            super.dispatchDraw(canvas);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With outsideTouchable, a touch that no piece takes is left unconsumed here, so it
            // goes on to the views beneath the mask; the down also starts the dismissal.
            if (outsideTouchable) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                return false;
            }
            // Otherwise the mask consumes every touch that reaches it, so the page gets none, and
            // the guide closes when the finger lifts.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
    }
}
