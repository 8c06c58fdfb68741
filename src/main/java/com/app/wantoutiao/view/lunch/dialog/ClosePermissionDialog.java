/*
 * Asks the user to confirm turning off permission granting, and forwards the cancel and OK taps to
 * a CloseCallback set through setListener. Cancel dismisses the dialog and then calls onCancel,
 * while OK only calls onConfirm and leaves closing the dialog to the callback.
 */
package com.app.wantoutiao.view.lunch.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseDialog;
import com.blankj.utilcode.util.ClickUtils;

/**
 * 关闭权限授予 dialog
 */
public class ClosePermissionDialog extends BaseDialog {

    private TextView cancelView;
    private TextView okView;

    private CloseCallback listener;

    public static ClosePermissionDialog newInstance() {
        ClosePermissionDialog dialog = new ClosePermissionDialog();
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_close_permission;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        cancelView = rootView.findViewById(R.id.tvCancel);
        okView = rootView.findViewById(R.id.tvOk);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        // If no listener is set, cancel neither dismisses nor reports, so setListener has to be
        // called before the buttons react at all.
        cancelView.setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                if (listener != null) {
                    dismiss();
                    listener.onCancel();
                }
            }
        });
        okView.setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                // The dialog stays open after onConfirm, so the receiver decides whether to
                // dismiss it.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setListener(CloseCallback listener) {
        this.listener = listener;
    }

    public interface CloseCallback {
        void onCancel();
        void onConfirm();
    }
}
