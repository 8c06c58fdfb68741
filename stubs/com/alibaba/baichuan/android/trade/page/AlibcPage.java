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

    /** The page's address: the URL as given, or the item's page for an item id. */
    public String getUrl() {
        return url.contains("://") ? url : "https://item.taobao.com/item.htm?id=" + url;
    }
}
