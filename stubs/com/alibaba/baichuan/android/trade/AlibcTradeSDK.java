package com.alibaba.baichuan.android.trade;

/**
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan, not served by any registry).
 */
public class AlibcTradeSDK {

    /** Releases the SDK; the stand-in holds nothing. */
    public static void destory() {
    }
}
