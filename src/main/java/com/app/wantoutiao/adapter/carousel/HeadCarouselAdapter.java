/*
 * Drives a looping banner ViewPager: it supplies prebuilt ImageViews as pages, listens to its own
 * page changes, and opens the tagged NewsEntity on click. It has to be set both as the adapter and
 * as the page-change listener of the same viewPager, since onPageSelected updates the title and
 * dots and onPageScrollStateChanged performs the wraparound jump. Whether the pages include wrap
 * copies is inferred by comparing the page count with the number of dot views.
 */
package com.app.wantoutiao.adapter.carousel;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.util.ScreenUtils;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.config.NewsRouter;

import java.util.List;

/**
 * @Description 新闻列表头部的轮播图
 * 页面排列为 [最后一条的副本, 各条轮播, 第一条的副本]，停在副本上时无动画跳到对应的真实页，实现循环
 * 每页的tag是对应的新闻，点击打开该新闻
 */
public class HeadCarouselAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Page views are reused for the adapter's lifetime rather than created per position; their
     * tags hold the NewsEntity used for click and title.
     */
    private List<ImageView> pageViews;
    private ViewGroup pointContainer;
    private TextView titleView;
    private Activity activity;
    private ViewPager viewPager;

    /**
     * @param pageViews      轮播图片（含首尾副本）
     * @param pointContainer 下方圆点的容器
     * @param carouselList   轮播新闻（每页的tag已是对应的新闻）
     * @param titleView      标题
     * @param activity       所在的Activity
     * @param viewPager      轮播的ViewPager
     */
    public HeadCarouselAdapter(List<ImageView> pageViews, ViewGroup pointContainer, List<NewsEntity> carouselList,
                               TextView titleView, Activity activity, ViewPager viewPager) {
        this.pageViews = pageViews;
        this.pointContainer = pointContainer;
        this.titleView = titleView;
        this.activity = activity;
        this.viewPager = viewPager;
    }

    /**
     * @return 页数（含首尾副本）
     */
    public int getPageCount() {
        return pageViews == null ? 0 : pageViews.size();
    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = pageViews.get(position);
        // Detaches the view from any previous parent before adding it, since a View can have only
        // one parent and the same instance is handed out again.
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        imageView.setOnClickListener(this);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks on untagged pages and clicks made while the Activity is finishing.
        if (v != null && v.getTag() instanceof NewsEntity && activity != null && !activity.isFinishing()) {
            NewsRouter.openNews((NewsEntity) v.getTag(), activity, "1");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (pageViews == null || position < 0 || position >= pageViews.size()) {
            return;
        }
        // 标题取当前页对应的新闻
        Object tag = pageViews.get(position).getTag();
        if (titleView != null && tag instanceof NewsEntity) {
            titleView.setText(((NewsEntity) tag).getArticleTitle());
        }
        // 圆点：选中的8x6dp，其余7x5dp
        if (pointContainer != null) {
            int pointCount = pointContainer.getChildCount();
            if (pointCount > 0) {
                // Dots get fresh layout params on every selection, so the selected and unselected
                // sizes are both reapplied each time.
                int selected = getRealIndex(position, pointCount);
                for (int i = 0; i < pointCount; i++) {
                    View point = pointContainer.getChildAt(i);
                    if (i == selected) {
                        point.setSelected(true);
                        point.setLayoutParams(new LinearLayout.LayoutParams(
                                ScreenUtils.dip2px(activity, 8), ScreenUtils.dip2px(activity, 6)));
                    } else {
                        point.setSelected(false);
                        point.setLayoutParams(new LinearLayout.LayoutParams(
                                ScreenUtils.dip2px(activity, 7), ScreenUtils.dip2px(activity, 5)));
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 停在首尾副本上时跳到对应的真实页
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null && hasCopies()) {
            int current = viewPager.getCurrentItem();
            if (current == 0) {
                viewPager.setCurrentItem(getPageCount() - 2, false);
            } else if (current == getPageCount() - 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    /**
     * 有首尾两个副本页时，页数比圆点数多2
     */
    private boolean hasCopies() {
        // Requires more than one dot, so a single-item carousel never loops even if extra pages
        // exist.
        return pointContainer != null && pointContainer.getChildCount() > 1
                && getPageCount() == pointContainer.getChildCount() + 2;
    }

    /**
     * 页面下标换算为圆点下标
     */
    private int getRealIndex(int position, int pointCount) {
        if (hasCopies()) {
            // Shifts past the leading copy and wraps: with 3 dots, pages 0, 1, 2, 3, 4 map to dots
            // 2, 0, 1, 2, 0.
            return (position - 1 + pointCount) % pointCount;
        }
        // Without copies the page index is the dot index, clamped so that an extra page selects
        // the last dot.
        return Math.min(position, pointCount - 1);
    }
}
