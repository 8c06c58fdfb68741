/*
 * Pager adapter for full-size images: one page per URL, plus one trailing advertisement page when
 * a NativeAd was given. Pages are built anew on each instantiateItem and removed in destroyItem.
 * Image pages call the back listener on click, while the ad page has no click handling here.
 */
package com.app.wantoutiao.view.newsdetail.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.utils.util.image.ImageLoader;
import com.app.utils.util.view.BackHandler;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.List;

/**
 * @Description 大图浏览：每张图一页，有广告时最后一页是广告；单击图片返回
 */
public class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {
    private List<String> imageUrls;
    private NativeAd nativeAd;
    private BackHandler.BackListener backListener;

    public ImagePagerAdapter(List<String> imageUrls, NativeAd nativeAd) {
        this.imageUrls = imageUrls;
        this.nativeAd = nativeAd;
    }

    public void setBackListener(BackHandler.BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public int getCount() {
        int count = imageUrls == null ? 0 : imageUrls.size();
        // For example, 4 URLs and an ad give 5 pages; with null URLs and an ad there is just the
        // ad page.
        return nativeAd != null ? count + 1 : count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;
        // Any position past the URLs, or every position when imageUrls is null, is treated as the
        // ad page; getCount allows that only when nativeAd is set.
        if (imageUrls != null && position < imageUrls.size()) {
            CustomImageView imageView = new CustomImageView(container.getContext());
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(imageView, imageUrls.get(position));
            imageView.setOnClickListener(this);
            page = imageView;
        } else {
            // 广告页：广告条目居中显示
            FrameLayout adLayout = new FrameLayout(container.getContext());
            // A fresh ad view is made on each instantiation using the page position; if none is
            // returned, the page is an empty frame.
            View adView = AdUtils.createAdView(container.getContext(), nativeAd, position, null);
            if (adView != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                adLayout.addView(adView, params);
            }
            page = adLayout;
        }
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a tap does nothing.
        if (backListener != null) {
            backListener.onBack();
        }
    }
}
