package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served by any registry): a web page
 * as message media.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
