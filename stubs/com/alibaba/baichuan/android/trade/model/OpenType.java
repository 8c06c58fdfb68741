package com.alibaba.baichuan.android.trade.model;

/**
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan, not served by any registry):
 * how a page is opened.
 */
public enum OpenType {
    Native
}
