package com.baidu.mobad.feeds;

/**
 * Stand-in for the Baidu ad SDK (com.baidu.mobad, not served by any registry): why a native
 * request failed.
 */
public enum NativeErrorCode {
    LOAD_AD_FAILED
}
