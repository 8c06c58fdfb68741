package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served by any registry): a message
 * with its media.
 */
public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Declares nothing in this stub; WeChat's IMediaObject declares serialize, unserialize, type
     * and checkArgs.
     */
    public interface IMediaObject {
    }
}
