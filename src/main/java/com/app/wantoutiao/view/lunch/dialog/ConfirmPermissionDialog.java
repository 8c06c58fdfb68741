/*
 * Shows which permissions need confirming, with one row for phone state and one for storage, and
 * hands the open and close taps to a ConfirmCallback. A row is visible when its boolean is true.
 * initData reads both booleans to set visibility, so initViews, which restores the booleans and
 * looks up the views, must run first.
 */
package com.app.wantoutiao.view.lunch.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseDialog;
import com.app.wantoutiao.config.PermissionConstants.PermissionArgs;
import com.blankj.utilcode.util.ClickUtils;

/**
 * 权限确认 dialog
 */
public class ConfirmPermissionDialog extends BaseDialog {

    /**
     * Both default to false and are only assigned from a saved instance state, under the
     * PermissionArgs keys.
     */
    private boolean phoneStatePermission;
    private boolean sdPermission;

    private ImageView closeView;
    private LinearLayout phoneStateLayout;
    private LinearLayout sdLayout;
    private Button openButton;
    private View lineView;

    private ConfirmCallback listener;

    public static ConfirmPermissionDialog newInstance(Bundle args) {
        ConfirmPermissionDialog dialog = new ConfirmPermissionDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_confirm_permission;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // When savedInstanceState is null, both flags keep their default of false.
        if (savedInstanceState != null) {
            phoneStatePermission = savedInstanceState.getBoolean(PermissionArgs.KEY_PHONE_STATE, false);
            sdPermission = savedInstanceState.getBoolean(PermissionArgs.KEY_SD, false);
        }
        openButton = rootView.findViewById(R.id.btnOpen);
        closeView = rootView.findViewById(R.id.ivClose);
        phoneStateLayout = rootView.findViewById(R.id.llPhoneState);
        sdLayout = rootView.findViewById(R.id.llSd);
        lineView = rootView.findViewById(R.id.viewLine);
    }

    @Override
    protected void initData() {
        // The divider depends on both flags: it is hidden as soon as either flag is false. For
        // example, phone true and sd false leaves the phone row visible and hides the storage row
        // and the divider.
        if (phoneStatePermission) {
            phoneStateLayout.setVisibility(View.VISIBLE);
        } else {
            phoneStateLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        if (sdPermission) {
            sdLayout.setVisibility(View.VISIBLE);
        } else {
            sdLayout.setVisibility(View.GONE);
            // Nothing here sets lineView back to VISIBLE, so it keeps its layout visibility only
            // when both flags are true.
            lineView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        closeView.setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                // With no listener set, the close icon does nothing, not even dismiss.
                if (listener != null) {
                    dismiss();
                    listener.onClose();
                }
            }
        });
        openButton.setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                // Open does not dismiss the dialog; the callback decides what happens next.
                if (listener != null) {
                    listener.onOpen();
                }
            }
        });
    }

    public void setListener(ConfirmCallback listener) {
        this.listener = listener;
    }

    public interface ConfirmCallback {
        void onOpen();
        void onClose();
    }
}
