package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served by any registry): with no
 * WeChat app here, a request is taken as handed over and only logged.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return true;
            }

            // Always true in this stub; WeChat's sendReq returns false when the request fails its
            // checks or WeChat is missing.
            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                    Log.d("WXAPI", registeredAppId + " " + req.transaction + " scene " + send.scene
                            + (send.message != null ? ": " + send.message.title : ""));
                }
                return true;
            }
        };
    }
}
