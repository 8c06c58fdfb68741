package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served by any registry): a request
 * sent to WeChat.
 */
public abstract class BaseReq {

    public String transaction;
}
