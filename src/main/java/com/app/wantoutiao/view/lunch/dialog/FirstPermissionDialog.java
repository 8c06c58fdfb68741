/*
 * Lists the permissions still missing at first launch and hands the open and close taps to a
 * FirstCallback. Unlike ConfirmPermissionDialog, a true flag hides its row, so only the entries
 * that are false are shown. initData applies the flags through setPermissionState, which callers
 * can also invoke later to update the rows once initViews has looked up the layouts.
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
 * 首次权限获取授权 dialog
 */
public class FirstPermissionDialog extends BaseDialog {

    /**
     * Both default to false, which leaves both rows visible unless they are restored from a saved
     * state or set through setPermissionState.
     */
    private boolean phoneStatePermission;
    private boolean sdPermission;

    private ImageView closeView;
    private LinearLayout phoneStateLayout;
    private LinearLayout sdLayout;
    private Button openButton;

    private FirstCallback listener;

    public static FirstPermissionDialog newInstance(Bundle args) {
        FirstPermissionDialog dialog = new FirstPermissionDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_first_permission;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            phoneStatePermission = savedInstanceState.getBoolean(PermissionArgs.KEY_PHONE_STATE, false);
            sdPermission = savedInstanceState.getBoolean(PermissionArgs.KEY_SD, false);
        }
        openButton = rootView.findViewById(R.id.btnOpen);
        closeView = rootView.findViewById(R.id.ivClose);
        phoneStateLayout = rootView.findViewById(R.id.llPhoneState);
        sdLayout = rootView.findViewById(R.id.llSd);
    }

    @Override
    protected void initData() {
        setPermissionState(phoneStatePermission, sdPermission);
    }

    /**
     * Stores both flags and shows a row only when its flag is false. For example, (true, false)
     * hides the phone-state row and shows the storage row. Calling this before initViews would
     * dereference null layouts.
     */
    public void setPermissionState(boolean phoneState, boolean sd) {
        phoneStatePermission = phoneState;
        sdPermission = sd;
        if (phoneStatePermission) {
            phoneStateLayout.setVisibility(View.GONE);
        } else {
            phoneStateLayout.setVisibility(View.VISIBLE);
        }
        if (sdPermission) {
            sdLayout.setVisibility(View.GONE);
        } else {
            sdLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        closeView.setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                // With no listener set, the close icon neither dismisses nor reports.
                if (listener != null) {
                    dismiss();
                    listener.onClose();
                }
            }
        });
        openButton.setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                // Open leaves the dialog showing, so its rows can be refreshed afterwards through
                // setPermissionState.
                if (listener != null) {
                    listener.onOpen();
                }
            }
        });
    }

    public void setListener(FirstCallback listener) {
        this.listener = listener;
    }

    public interface FirstCallback {
        void onOpen();
        void onClose();
    }
}
