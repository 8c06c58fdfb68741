/*
 * Drives an endless-looking banner carousel and also listens to the same ViewPager's page changes.
 * The page list holds a copy of the last banner, then the real banners, then a copy of the first.
 * instantiateItem reuses the prebuilt ImageViews and sends clicks either to the caller's listener
 * or to this adapter's onClick, which routes by the delivery data stored in each view's tag.
 * onPageSelected maps the page to a dot and resizes the dots. onPageScrollStateChanged jumps from
 * a copy to its real page once scrolling stops. Whether copies exist is inferred from the dot
 * count, so the container must hold exactly one dot per real banner.
 */
package com.app.wantoutiao.adapter.pager;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.utils.util.ScreenUtils;
import com.app.wantoutiao.bean.config.ServiceDeliveryData;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.view.user.usertask.TaskActivity;

import java.util.List;

/**
 * @Description 我的页面的运营banner轮播
 * 页面排列为 [最后一条的副本, 各条banner, 第一条的副本]，停在副本上时无动画跳到对应的真实页
 * 每页的tag是对应的投放数据，点击按投放的链接跳转
 */
public class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Prebuilt pages supplied by the caller; the adapter only stores this reference and hands out
     * these same instances.
     */
    private List<ImageView> pageViews;
    /**
     * Its child count doubles as the real banner count for hasCopies and getRealIndex.
     */
    private LinearLayout pointContainer;
    private View.OnClickListener clickListener;
    private Activity activity;
    private ViewPager viewPager;

    /**
     * @param pageViews      banner图片（含首尾副本）
     * @param pointContainer 圆点容器，只有一条banner时为空
     * @param bannerList     投放数据（每页的tag已是对应的数据）
     * @param clickListener  点击监听，为空时按投放数据跳转
     * @param activity       所在的Activity
     * @param viewPager      轮播的ViewPager
     */
    public BannerAdapter(List<ImageView> pageViews, LinearLayout pointContainer, List<ServiceDeliveryData> bannerList,
                         View.OnClickListener clickListener, Activity activity, ViewPager viewPager) {
        this.pageViews = pageViews;
        this.pointContainer = pointContainer;
        this.clickListener = clickListener;
        this.activity = activity;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return pageViews == null ? 0 : pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same ImageView is returned for a position every time, so it is detached from any
        // earlier parent first; addView throws for a view that still has a parent.
        ImageView imageView = pageViews.get(position);
        if (imageView.getParent() != null) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
        }
        // The caller's listener takes precedence, and this adapter's onClick only runs when none
        // was given.
        imageView.setOnClickListener(clickListener != null ? clickListener : this);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        // Clicks without delivery data in the tag, or arriving while the activity is gone or
        // finishing, are dropped, so nothing is started from a closing page.
        if (v == null || !(v.getTag() instanceof ServiceDeliveryData) || activity == null || activity.isFinishing()) {
            return;
        }
        ServiceDeliveryData data = (ServiceDeliveryData) v.getTag();
        String jumpUrl = data.getJumpUrl();
        // 签到链接打开任务页，其余按文章类型打开
        if (!TextUtils.isEmpty(jumpUrl) && jumpUrl.startsWith("activity://openSign")) {
            activity.startActivity(new Intent(activity, TaskActivity.class));
        } else {
            // Only the article id, type and jump URL are copied into a fresh NewsEntity, and
            // NewsRouter.openNews gets it with a null third argument.
            NewsEntity entity = new NewsEntity();
            entity.setArticleId(data.getArticleId());
            entity.setArticleType(data.getArticleType());
            entity.setJumpUrl(jumpUrl);
            NewsRouter.openNews(entity, activity, null);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // 圆点：选中的4dp，其余2.5dp
        if (pointContainer != null && pointContainer.getChildCount() > 0) {
            int pointCount = pointContainer.getChildCount();
            int selected = getRealIndex(position, pointCount);
            for (int i = 0; i < pointCount; i++) {
                View point = pointContainer.getChildAt(i);
                float size = i == selected ? 4 : 2.5f;
                // The cast relies on every dot being a child of the LinearLayout container; the
                // width and height are rewritten on every selection, not just for the changed
                // dots.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) point.getLayoutParams();
                params.width = ScreenUtils.dip2px(activity, size);
                params.height = ScreenUtils.dip2px(activity, size);
                point.setLayoutParams(params);
                // setSelected lets a state-list background tell the current dot apart, in addition
                // to its size.
                point.setSelected(i == selected);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 停在首尾副本上时跳到对应的真实页
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null && hasCopies()) {
            int current = viewPager.getCurrentItem();
            if (current == 0) {
                // Page 0 shows the last banner, whose real page is count minus 2; for example, 5
                // pages jump to page 3.
                viewPager.setCurrentItem(getCount() - 2, false);
            } else if (current == getCount() - 1) {
                // The last page shows the first banner, whose real page is 1; false disables the
                // animation so the swap is not seen.
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    /**
     * 有首尾两个副本页时，页数比圆点数多2
     */
    private boolean hasCopies() {
        // For example, 3 dots and 5 pages gives true; a single banner, a missing container or a
        // mismatched count never loops.
        return pointContainer != null && pointContainer.getChildCount() > 1
                && getCount() == pointContainer.getChildCount() + 2;
    }

    /**
     * 页面下标换算为圆点下标
     */
    private int getRealIndex(int position, int pointCount) {
        if (hasCopies()) {
            // With 3 dots: position 1 gives dot 0 and position 3 gives dot 2, the copy at 4 gives
            // (4-1+3)%3 = 0, and the copy at 0 gives (0-1+3)%3 = 2.
            return (position - 1 + pointCount) % pointCount;
        }
        // Without copies, pages map straight to dots, clamped to the last dot so extra pages
        // cannot index past the container.
        return Math.min(position, pointCount - 1);
    }
}
