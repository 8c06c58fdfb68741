/*
 * Binds an Alipay account as a chain of asynchronous steps. bind asks ACCREDIT_URL for a signed
 * auth string, authorize passes it to AuthTask on a background thread, handleAuthResult checks the
 * result, and verify sends the auth code to ACCREDIT_VERIFY_URL. The loading dialog shown in bind
 * is closed on every later exit, by either the success branch or fail. The main-looper Handler
 * brings the SDK result back to the UI thread before any dialog or callback work.
 */
package com.app.wantoutiao.helper.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.android.volley.VolleyError;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.config.ApiUrls;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.UserInforManager;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 绑定支付宝：服务器签好授权串，支付宝客户端授权，再把授权码交给服务器核验
 */
public class AlipayBinder {

    private static final String TAG = "AlipayBinder";
    /**
     * Compared with the SDK's resultStatus; only this value can lead to verify, and STATUS_CANCEL
     * selects the cancel message.
     */
    private static final String STATUS_SUCCESS = "9000";
    private static final String STATUS_CANCEL = "6001";
    /**
     * Expected result_code inside the result string, checked together with STATUS_SUCCESS and a
     * non-empty auth code.
     */
    private static final String RESULT_CODE_SUCCESS = "200";

    public interface AlipayCallback {
        /**
         * @param account 服务器核验后返回的支付宝实名
         */
        void onBindSuccess(String account);

        void onBindFail(String errMsg);
    }

    private Activity activity;
    private AlipayCallback callback;
    private Handler handler = new Handler(Looper.getMainLooper());

    public AlipayBinder(Activity activity, AlipayCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 开始绑定，需要已登录；未登录时打开登录
     */
    public void bind() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // When hasTask() is false, the phone login screen opens and no request is made. The
        // callback gets neither success nor failure in that case.
        if (!UserInforManager.getInstance().hasTask()) {
            UserInforManager.getInstance().startPhoneLogin(activity);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
        // uid is put before addCommonParams, so putIfAbsent keeps it and the signature covers it.
        HttpClient.addCommonParams(params);
        DialogManager.getInstance().showLoading(activity, "正在授权");
        HttpClient.post(ApiUrls.ACCREDIT_URL, new TypeToken<DataBean<String>>() {
        }.getType(), TAG, params, new HttpCallback<DataBean<String>>() {
            @Override
            public void onSuccess(DataBean<String> response) {
                // An empty data string also goes to fail, carrying the server's message.
                if (response.noError() && !TextUtils.isEmpty(response.getData())) {
                    authorize(response.getData());
                } else {
                    fail(response.getMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                fail(AppApplication.getInstance().getString(R.string.neterror));
            }
        });
    }

    /**
     * 支付宝授权会阻塞，放在子线程
     */
    private void authorize(final String authInfo) {
        new Thread() {
            @Override
            public void run() {
                final Map<String, String> result = new AuthTask(activity).authV2(authInfo, true);
                // Posting to the main-looper handler keeps dialog and callback work on the UI
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleAuthResult(result);
                    }
                });
            }
        }.start();
    }

    /**
     * result 形如 success=true&result_code=200&auth_code=xxx&user_id=xxx
     */
    private void handleAuthResult(Map<String, String> result) {
        // A null map from the SDK leaves status and authResult null, which falls through to
        // fail(null) and the default message.
        String status = result == null ? null : result.get("resultStatus");
        String authResult = result == null ? null : result.get("result");
        // For example, "success=true&result_code=200&auth_code=ab" gives authCode "ab" and
        // result_code "200".
        String authCode = getValue(authResult, "auth_code");
        if (STATUS_SUCCESS.equals(status) && RESULT_CODE_SUCCESS.equals(getValue(authResult, "result_code"))
                && !TextUtils.isEmpty(authCode)) {
            verify(authCode);
        } else if (STATUS_CANCEL.equals(status)) {
            // Cancel gets its own message and never reaches verify.
            fail("已取消支付宝授权");
        } else {
            // Any other status shows the SDK's memo, or the default text when memo is missing or
            // empty.
            fail(result == null ? null : result.get("memo"));
        }
    }

    private void verify(String authCode) {
        RequestParams params = new RequestParams();
        // Sends the same uid as bind plus the auth code; addCommonParams then signs both.
        params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
        params.put("authCode", authCode);
        HttpClient.addCommonParams(params);
        HttpClient.post(ApiUrls.ACCREDIT_VERIFY_URL, new TypeToken<DataBean<String>>() {
        }.getType(), TAG, params, new HttpCallback<DataBean<String>>() {
            @Override
            public void onSuccess(DataBean<String> response) {
                if (response.noError()) {
                    // Loading is dismissed here only on success; every other path dismisses it
                    // through fail.
                    DialogManager.getInstance().dismissLoading();
                    if (callback != null) {
                        callback.onBindSuccess(response.getData());
                    }
                } else {
                    fail(response.getMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                fail(AppApplication.getInstance().getString(R.string.neterror));
            }
        });
    }

    /**
     * A null or empty message is replaced by the default text, so onBindFail never receives an
     * empty string.
     */
    private void fail(String msg) {
        DialogManager.getInstance().dismissLoading();
        if (callback != null) {
            callback.onBindFail(TextUtils.isEmpty(msg) ? "支付宝绑定失败,请稍后重试" : msg);
        }
    }

    /**
     * Splits on '&' and returns the text after the first '=' of the first pair whose key matches
     * exactly, with quotes removed, so auth_code="ab" yields ab. Pairs with no '=' or an empty key
     * are skipped. A missing key or empty input gives null.
     */
    private static String getValue(String result, String key) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        for (String pair : result.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0 && key.equals(pair.substring(0, index))) {
                return pair.substring(index + 1).replace("\"", "");
            }
        }
        return null;
    }
}
