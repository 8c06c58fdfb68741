/*
 * Serializable share content for a web page: a title, a summary and a list of WebShareImg
 * thumbnails, all returned as stored and with no setters.
 */
package com.app.wantoutiao.bean.other;

import java.io.Serializable;
import java.util.List;

public class WebShareBean implements Serializable {

    private String shareTitle;
    private String shareSummary;
    private List<WebShareImg> thumbList;

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareSummary() {
        return shareSummary;
    }

    public List<WebShareImg> getThumbList() {
        return thumbList;
    }
}
