/*
 * Collects a guide's settings in package-private fields, which Guide's constructor copies, and
 * builds the Guide with create(). Every setter returns the builder so calls can be chained. The
 * second name of several setters, and of create(), simply calls the first.
 */
package com.app.utils.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up a Guide: the target to highlight, the dimming, the shape of the hole and the pieces
 * shown around it.
 */
public class GuideBuilder {

    /**
     * Told when show() has attached the mask and when the mask has been removed after dismiss().
     */
    public interface GuideListener {

        void onShown();

        void onDismiss();
    }

    View targetView;
    /**
     * Defaults: alpha 150 of 255, no corner radius or padding, graphStyle 0 (a rectangle), a hole
     * around the target, touches held by the mask, and -1 for no exit animation.
     */
    int alpha = 150;
    int corner;
    int graphStyle;
    int padding;
    boolean overlayTarget;
    boolean outsideTouchable;
    int exitAnimationId = -1;
    GuideListener listener;
    final List<GuideContent> contents = new ArrayList<GuideContent>();

    /**
     * The view to highlight.
     */
    public GuideBuilder setTargetView(View view) {
        targetView = view;
        return this;
    }

    /**
     * How dark the mask is, 0 (clear) to 255 (black).
     */
    public GuideBuilder setAlpha(int alpha) {
        // Values outside 0 to 255 are clamped: 300 becomes 255 and -5 becomes 0.
        this.alpha = Math.max(0, Math.min(255, alpha));
        return this;
    }

    /**
     * The corner radius of the highlight, in dp.
     */
    public GuideBuilder setCorner(int corner) {
        this.corner = corner;
        return this;
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        return setCorner(corner);
    }

    /**
     * The shape of the highlight: Guide.CIRCLE for a circle, anything else a (rounded) rectangle.
     */
    public GuideBuilder setHighTargetGraphStyle(int style) {
        graphStyle = style;
        return this;
    }

    /**
     * Space between the target and the edge of the highlight, in dp.
     */
    public GuideBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    /**
     * True dims the target like the rest (no highlight hole).
     */
    public GuideBuilder setOverlayTarget(boolean overlayTarget) {
        this.overlayTarget = overlayTarget;
        return this;
    }

    /**
     * True lets touches through to the page (the first one closes the guide); false keeps
     * them on the mask, where a tap closes the guide.
     */
    public GuideBuilder setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
        return this;
    }

    public GuideBuilder setOutsideCancel(boolean cancel) {
        return setOutsideTouchable(cancel);
    }

    /**
     * An animation resource played on the guide as it closes.
     */
    public GuideBuilder setExitAnimation(int animationId) {
        exitAnimationId = animationId;
        return this;
    }

    public GuideBuilder setExitAnimationId(int animationId) {
        return setExitAnimation(animationId);
    }

    public GuideBuilder setListener(GuideListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder setOnGuideListener(GuideListener listener) {
        return setListener(listener);
    }

    public GuideBuilder addComponent(GuideContent content) {
        // Pieces become the mask's children in the order they are added, so later ones are drawn
        // above earlier ones.
        contents.add(content);
        return this;
    }

    public GuideBuilder addGuidePage(GuideContent content) {
        return addComponent(content);
    }

    public Guide create() {
        // Each call makes a new Guide with its own copy of the current components.
        return new Guide(this);
    }

    public Guide createGuide() {
        return create();
    }
}
