/*
 * Shows the user-agreement and privacy-policy dialog. Each of the two links opens WebActivity with
 * a URL read from the app preferences, and the agree button stores a flag and reports back through
 * AgreeCallback. initViews must run before initListeners, because the listeners are attached to
 * the views it looks up. initData must run before a link is tapped so that the URL fields are
 * filled. All clicks go through ClickUtils debouncing, so rapid repeat taps are dropped.
 */
package com.app.wantoutiao.view.lunch.dialog;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.utils.util.StringUtils;
import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseDialog;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ClickUtils;

/**
 * 用户协议和隐私条款 dialog
 */
public class AgreeDialog extends BaseDialog {

    /**
     * Both URLs fall back to the empty string when the preference is missing, and in that case
     * tapping the matching link does nothing.
     */
    private String userProtocolUrl;
    private String privacyProtocolUrl;

    private TextView userProtocolView;
    private TextView privacyProtocolView;
    private Button agreeButton;

    /**
     * Optional: when it is null, the agree button still stores the flag and dismisses the dialog.
     */
    private AgreeCallback listener;

    public static AgreeDialog newInstance() {
        AgreeDialog dialog = new AgreeDialog();
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_agree;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        userProtocolView = rootView.findViewById(R.id.tvUserProtocol);
        privacyProtocolView = rootView.findViewById(R.id.tvPrivacyProtocol);
        agreeButton = rootView.findViewById(R.id.btnAgree);
    }

    @Override
    protected void initData() {
        // The URLs are read once per initData call, so a value changed in the preferences later is
        // not picked up until initData runs again.
        SharedPreferences preferences = PreferenceManager2.getInstance().getPreferences();
        userProtocolUrl = preferences.getString(PrefKeys.USER_PROTOCOL_URL, "");
        privacyProtocolUrl = preferences.getString(PrefKeys.PRIVACY_PROTOCOL_URL, "");
    }

    @Override
    protected void initListeners() {
        privacyProtocolView.setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                // An empty or unset URL makes the tap a no-op, so no blank web page is opened.
                if (!StringUtils.isEmpty(privacyProtocolUrl)) {
                    // WebActivity receives the page title, the URL and an encryption flag of false
                    // as intent extras.
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("title", "隐私协议");
                    intent.putExtra("url", privacyProtocolUrl);
                    intent.putExtra("encryption", false);
                    startActivity(intent);
                }
            }
        });
        userProtocolView.setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                if (!StringUtils.isEmpty(userProtocolUrl)) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("url", userProtocolUrl);
                    intent.putExtra("encryption", false);
                    startActivity(intent);
                }
            }
        });
        agreeButton.setOnClickListener(new ClickUtils.OnDebouncingClickListener() {
            @Override
            public void onDebouncingClick(View v) {
                SPUtils.getInstance().put(PrefKeys.AGREE_PRIVACY, false);
                // The dialog is dismissed before the callback runs, so the callback sees the
                // dialog already closing.
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
    }

    public void setListener(AgreeCallback listener) {
        this.listener = listener;
    }

    /**
     * The caller implements this interface; in this dialog, the agree button is what triggers
     * onAgree.
     */
    public interface AgreeCallback {
        void onAgree();
        void onDisagree();
    }
}
