package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay auth SDK's AuthTask (com.alipay.sdk.app), which no package registry
 * serves. Only the member the app calls is here. There is no Alipay client to sign in with, so every
 * request is answered signed in, with an auth code made from the request: "auth_" + its target_id.
 */
public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /**
     * Returns the SDK's result map: resultStatus, memo and result (success, result_code and auth_code,
     * each value in quotes, joined by "&").
     */
    public synchronized Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        // Unlike the real SDK, no user is asked and isShowLoading is ignored: status 9000 is
        // always returned.
        String targetId = "";
        for (String pair : authInfo.split("&")) {
            if (pair.startsWith("target_id=")) {
                targetId = pair.substring(10);
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("memo", "处理成功");
        result.put("result", "success=\"true\"&result_code=\"200\"&auth_code=\"auth_" + targetId + "\"");
        return result;
    }
}
