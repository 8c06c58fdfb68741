/*
 * A dialog whose whole content is an indeterminate ProgressBar; touches outside it do not dismiss
 * it, though the back key still can.
 */
package com.app.utils.util.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A small dialog with a spinner, shown while something loads.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
