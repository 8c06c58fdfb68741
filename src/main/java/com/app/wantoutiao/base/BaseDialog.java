/*
 * Base class for dialog fragments. onCreateView removes the window title and background and makes
 * the dialog non-cancelable. It then inflates the subclass layout and calls initViews with the
 * fragment arguments, initData and initListeners, in that order, so later steps can use views
 * found in initViews. showDialog tags the fragment with its simple class name and skips showing
 * when it is already present.
 */
package com.app.wantoutiao.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 弹框基类：子类给出布局，再依次 initViews（参数为 newInstance 时传入的 arguments）、initData、initListeners
 */
public abstract class BaseDialog extends DialogFragment {

    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListeners();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog can be null when the fragment is embedded rather than shown; requestFeature
        // has to run before the dialog's content is set, which DialogFragment does after
        // onCreateView.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Back presses and outside taps do not close the dialog, so every subclass has to dismiss
        // itself.
        setCancelable(false);
        rootView = inflater.inflate(getLayoutId(), container, false);
        // initViews receives the arguments, not the saved state, despite its parameter name; it
        // may be null when no arguments were set.
        initViews(getArguments());
        initData();
        initListeners();
        return rootView;
    }

    public void show(FragmentManager manager) {
        showDialog(manager);
    }

    /** 已在显示时不重复添加 */
    public void showDialog(FragmentManager manager) {
        // Stops the same instance from being added twice, for example on a double tap; a different
        // instance of the same class under the same tag is not blocked.
        if (isAdded() || manager.findFragmentByTag(getClass().getSimpleName()) == this) {
            return;
        }
        show(manager, getClass().getSimpleName());
    }
}
