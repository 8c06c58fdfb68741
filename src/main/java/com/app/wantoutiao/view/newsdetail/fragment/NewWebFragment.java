/*
 * Hosts a web page as a main-screen tab and reloads it whenever the signed-in user differs from
 * the one it was last loaded for. onResume and onHiddenChanged call loadIfUserChanged, which
 * compares the current uid with loadedUid and calls load. load signs the url with
 * WebActivity.signUrl, rewrites it through HttpClient and records it in loadedUrl. The
 * WebViewClient uses loadedUrl to tell a failure of the main page from failures of sub-resources.
 */
package com.app.wantoutiao.view.newsdetail.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.app.wantoutiao.R;
import com.app.wantoutiao.custom.components.jsbridge.WebJsBridge;
import com.app.wantoutiao.custom.view.LoadView2;
import com.app.wantoutiao.custom.view.web.CustomWebView;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;

/**
 * 主界面中的网页页签。参数：url（按当前用户签名后加载）、title
 */
public class NewWebFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private CustomWebView webView;
    private LoadView2 loadView;
    private String url;
    /**
     * 已加载页面所用的 uid；用户变了（登录、退出）时重新签名加载
     */
    private String loadedUid;
    private String loadedUrl;
    /**
     * True from load until the first onPageFinished or main-page error, so the loading view is
     * hidden once per load rather than on every later navigation.
     */
    private boolean firstPageLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view and web view are built once for the fragment's lifetime. When the view is
        // recreated, the cached root is detached from its old parent so it can be returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_web, container, false);
            url = getArguments() == null ? null : getArguments().getString("url");
            FrameLayout webContainer = (FrameLayout) rootView.findViewById(R.id.webView_container);
            webView = new CustomWebView(getActivity());
            webContainer.addView(webView);
            loadView = (LoadView2) rootView.findViewById(R.id.loadview);
            loadView.setErrorPageClickListener(this);
            setupWebView();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Empty links and http/https links stay inside the web view. Any other scheme is
                // handed to the system as an ACTION_VIEW intent, and a missing handler only prints
                // the exception.
                if (TextUtils.isEmpty(link) || link.startsWith("http:") || link.startsWith("https:")) {
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                if (firstPageLoad) {
                    firstPageLoad = false;
                    loadView.hide();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (failingUrl != null && failingUrl.equals(loadedUrl)) {
                    loadView.setVisibility(View.VISIBLE);
                    loadView.showError();
                    // Clearing the flag keeps a later onPageFinished for the failed page from
                    // hiding the error view.
                    firstPageLoad = false;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels that load.
                handler.cancel();
            }
        });
        webView.addJavascriptInterface(new WebJsBridge(getActivity(), webView), "android");
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab is skipped here, and onHiddenChanged loads it when it is shown.
        if (!isHidden()) {
            loadIfUserChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadIfUserChanged();
        }
    }

    private void loadIfUserChanged() {
        // Nothing loads once onDestroy has destroyed and cleared the web view.
        if (webView == null) {
            return;
        }
        String uid = UserInforManager.getInstance().getCurrentUid();
        if (!TextUtils.equals(uid, loadedUid)) {
            load();
        }
    }

    private void load() {
        // An empty url shows the message and leaves loadedUid unchanged, so every later resume
        // tries again.
        if (TextUtils.isEmpty(url)) {
            loadView.showMessage("加载的网址为空");
            return;
        }
        // The uid is recorded before the page finishes, so a failed load is not retried on resume
        // for the same user. Only a click on the error page calls load again.
        loadedUid = UserInforManager.getInstance().getCurrentUid();
        firstPageLoad = true;
        loadView.showLoading(null);
        webView.clearHistory();
        loadedUrl = HttpClient.rewriteUrl(WebActivity.signUrl(url));
        webView.loadUrl(loadedUrl);
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getId() == R.id.error_page) {
            load();
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the field after destroy turns later loadIfUserChanged calls into no-ops.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
