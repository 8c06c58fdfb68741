/*
 * Wraps a PopupWindow sized to its content and configured once through PopupBuilder. The window
 * can be shown at a window position, plainly below an anchor, or below an anchor with offsets and
 * gravity through PopupWindowCompat.
 */
package com.app.wantoutiao.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 气泡提示窗，由 PopupBuilder 构建
 */
public class PopupHelper {

    private PopupWindow popupWindow;

    private PopupHelper(PopupBuilder builder) {
        // The content view, focus and outside-touch settings are read from the builder only here;
        // later builder changes do not reach this window.
        popupWindow = new PopupWindow(builder.contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, builder.focusable);
        popupWindow.setOutsideTouchable(builder.outsideTouchable);
        // 没有背景时点击外部不会关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 显示在窗口的指定位置
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 显示在 anchor 的下方，左边对齐
     */
    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    /**
     * 显示在 anchor 下方，偏移 xOff、yOff，gravity 为与 anchor 的对齐方式
     */
    public void showAt(View anchor, int xOff, int yOff, int gravity) {
        // gravity decides which edge of the anchor the window lines up with before xOff and yOff
        // are applied.
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, xOff, yOff, gravity);
    }

    /**
     * Fields default to null and false, so build() without setContentView makes a window with no
     * content view.
     */
    public static class PopupBuilder {
        private View contentView;
        private boolean focusable;
        private boolean outsideTouchable;

        /**
         * 窗口依附于 activity 中的 anchor 显示，内容视图需由该 activity 创建
         */
        public PopupBuilder(Activity activity) {
        }

        public PopupBuilder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public PopupBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopupBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        /**
         * Each call makes a new PopupHelper with its own PopupWindow, so one builder can produce
         * several windows.
         */
        public PopupHelper build() {
            return new PopupHelper(this);
        }
    }
}
