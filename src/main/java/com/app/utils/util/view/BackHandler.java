/*
 * Declares the listener a full-screen image page implements for gestures it handles itself; only
 * onBack must be implemented, since long press and cancel default to doing nothing.
 */
package com.app.utils.util.view;

/**
 * Gestures on a full-screen image page that a page handles itself.
 */
public final class BackHandler {

    private BackHandler() {
    }

    public interface BackListener {

        /**
         * A tap that should close the page (or its chrome).
         */
        void onBack();

        /**
         * A long press on the image, e.g. to offer saving it.
         */
        default void onLongPress() {
        }

        /**
         * A gesture that started closing the page was called off.
         */
        default void onCancel() {
        }
    }
}
