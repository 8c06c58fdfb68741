/*
 * Describes one view shown by Guide. getView supplies the view, and the shape, radius and offset
 * values tell Guide's layout where to put it relative to the padded target.
 */
package com.app.utils.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One piece of a guide (e.g. a picture with an arrow and a hint) shown beside the highlighted
 * target.
 */
public interface GuideContent {

    /**
     * Values of getShape(): the side of the target the view is put on.
     */
    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;

    /**
     * Values of getRadius(): how the view lines up with the target along that side.
     */
    int FIT_START = 16;
    int FIT_END = 32;
    int FIT_CENTER = 48;

    /**
     * Called once each time the guide is shown, with an inflater for the showing activity; the
     * view it returns becomes a child of the mask.
     */
    View getView(LayoutInflater inflater);

    /**
     * The side of the target the view goes on: one of the ANCHOR_ values.
     */
    int getShape();

    /**
     * How the view lines up with the target: one of the FIT_ values (start = left or top edges
     * together).
     */
    int getRadius();

    /**
     * Moves the view right by this many px (left if negative).
     */
    int getOffsetX();

    /**
     * Moves the view down by this many px (up if negative).
     */
    int getOffsetY();
}
