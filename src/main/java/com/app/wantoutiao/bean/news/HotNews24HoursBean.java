/*
 * Keeps hot news as a today list and a yesterday list, and derives a bit code and a merged list
 * from them.
 */
package com.app.wantoutiao.bean.news;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 24小时热闻
 */
public class HotNews24HoursBean implements Serializable {

    private List<NewsEntity> todayList;
    private List<NewsEntity> yesterdayList;

    public List<NewsEntity> getTodayList() {
        return todayList;
    }

    /**
     * 1：只有今天，2：只有昨天，3：今天和昨天都有，0：都没有
     */
    public int getNewsNum() {
        int num = 0;
        if (todayList != null && todayList.size() > 0) {
            num += 1;
        }
        if (yesterdayList != null && yesterdayList.size() > 0) {
            // Bit flags: a non-empty today list adds 1 and a non-empty yesterday list adds 2. Both
            // non-empty gives 3; three today items with an empty yesterday list gives 1.
            num += 2;
        }
        return num;
    }

    /**
     * 今天的在前，昨天的在后
     */
    public List<NewsEntity> getAllList() {
        // A new list is built on each call, so adding to it or removing from it never touches the
        // stored lists.
        List<NewsEntity> all = new ArrayList<>();
        if (todayList != null) {
            all.addAll(todayList);
        }
        if (yesterdayList != null) {
            all.addAll(yesterdayList);
        }
        return all;
    }
}
