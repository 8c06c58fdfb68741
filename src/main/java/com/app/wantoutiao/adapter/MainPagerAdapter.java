/*
 * Switches bottom-tab pages inside one container by hiding the visible fragment and showing or
 * adding the target in a single transaction. currentIndex is the only state: it starts at -1, so
 * the constructor's call to setCurrentIndex(0) adds the first page, and later calls skip repeats
 * and out-of-range indexes. getCurrentIndex and getStatusCode both read that same field.
 */
package com.app.wantoutiao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * @Description 主界面底部tab对应的页面切换（资讯、视频、邀请、我的）
 * 页面放在同一个容器里，切换时隐藏当前页、显示目标页，已添加的页面不会重建
 */
public class MainPagerAdapter {
    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private int containerId;
    private int count;
    /**
     * -1 means nothing is shown yet, which makes the first switch skip the hide step.
     */
    private int currentIndex = -1;

    /**
     * @param fragmentManager 主界面的FragmentManager
     * @param fragments       各tab的页面
     * @param containerId     页面容器的id
     * @param count           页面数
     */
    public MainPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, int containerId, int count) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.containerId = containerId;
        this.count = count;
        // 默认打开第一页（资讯）
        setCurrentIndex(0);
    }

    /**
     * 切换到指定页面
     *
     * @param index 页面下标
     */
    public void setCurrentIndex(int index) {
        // Checks the index against both count and the list size, since count is passed separately
        // from the list; reselecting the current tab does nothing.
        if (fragments == null || index < 0 || index >= count || index >= fragments.size() || index == currentIndex) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentIndex >= 0 && currentIndex < fragments.size()) {
            transaction.hide(fragments.get(currentIndex));
        }
        Fragment target = fragments.get(index);
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(containerId, target);
        }
        // 立即执行，连续切换时能正确判断页面是否已添加
        transaction.commitNowAllowingStateLoss();
        currentIndex = index;
    }

    /**
     * @return 当前显示的页面下标
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 活动弹窗按当前所在的页面决定是否弹出：0 资讯，1 视频，2 邀请，3 我的
     *
     * @return 当前显示的页面下标
     */
    public int getStatusCode() {
        return currentIndex;
    }
}
