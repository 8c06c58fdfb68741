package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay auth SDK's AuthTask (com.alipay.sdk.app), which no package registry
 * serves. Only the member the app calls is here. There is no Alipay client to authorise against,
 * so every request ends as if the user cancelled it (resultStatus "6001").
 */
public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /**
     * Returns the SDK's result map: resultStatus, memo and result (the result stays empty because
     * nothing was authorised).
     */
    public synchronized Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
