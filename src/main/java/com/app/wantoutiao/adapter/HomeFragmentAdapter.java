/*
 * Serves a caller-built list of channel fragments to a ViewPager through
 * FragmentStatePagerAdapter; getItem hands back the stored instance rather than creating one, and
 * a null list yields zero pages.
 */
package com.app.wantoutiao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * @Description 首页和视频页的频道列表页面
 * 频道变化时会重新创建适配器，页面直接使用传入列表中的Fragment
 */
public class HomeFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public HomeFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
