/*
 * Serializable wrapper holding one list of hot search words, returned as stored without copying.
 */
package com.app.wantoutiao.bean.news;

import java.io.Serializable;
import java.util.List;

public class SearchHotList implements Serializable {

    private List<String> hotWordsList;

    public List<String> getHotWordsList() {
        return hotWordsList;
    }
}
