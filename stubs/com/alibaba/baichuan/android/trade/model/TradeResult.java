package com.alibaba.baichuan.android.trade.model;

/**
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan, not served by any registry):
 * the result of a finished trade (the stand-in never finishes one).
 */
public class TradeResult {
}
