package com.alibaba.baichuan.android.trade.page;

/**
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan, not served by any registry):
 * a shop page, by its URL or item id.
 */
public class AlibcPage {

    private final String url;

    public AlibcPage(String url) {
        this.url = url;
    }
}
