/*
 * Pager adapter for a gallery: one full-screen image page per GalleryEntity, followed by a single
 * AboutImageView page. Image pages are built on each instantiation and forward click and long
 * click to the BackHandler listener set through setListener. The AboutImageView is created once,
 * kept, and exposed through getAboutImageView.
 */
package com.app.wantoutiao.view.newsdetail.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.app.utils.util.image.ImageLoader;
import com.app.utils.util.view.BackHandler;
import com.app.wantoutiao.bean.news.GalleryEntity;
import com.app.wantoutiao.bean.news.ImageDetailBean;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.view.newsdetail.view.AboutImageView;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.List;

/**
 * @Description 图集详情：每张图一页，最后一页是相关图集推荐
 * 单击图片切换标题栏和底部栏的显示，长按保存图片
 */
public class ImageDetailAdapter extends PagerAdapter implements View.OnClickListener, View.OnLongClickListener {
    private ImageDetailBean imageDetail;
    private BackHandler.BackListener listener;
    private AboutImageView aboutImageView;

    public ImageDetailAdapter(ImageDetailBean imageDetail) {
        this.imageDetail = imageDetail;
    }

    public void setListener(BackHandler.BackListener listener) {
        this.listener = listener;
    }

    /**
     * @return 最后一页的相关图集推荐，该页还没创建时为空
     */
    public AboutImageView getAboutImageView() {
        return aboutImageView;
    }

    private List<GalleryEntity> getGalleryList() {
        return imageDetail == null ? null : imageDetail.getGalleryList();
    }

    @Override
    public int getCount() {
        List<GalleryEntity> galleryList = getGalleryList();
        // 图片之后加一页推荐
        return galleryList == null ? 0 : galleryList.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        List<GalleryEntity> galleryList = getGalleryList();
        View page;
        if (position < galleryList.size()) {
            CustomImageView imageView = new CustomImageView(container.getContext());
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            GalleryEntity gallery = galleryList.get(position);
            if (gallery != null) {
                ImageLoader.getInstance().displayImage(imageView, gallery.getGalleryUrl());
            }
            imageView.setOnClickListener(this);
            imageView.setOnLongClickListener(this);
            page = imageView;
        } else {
            // Created once and reused, so getAboutImageView returns the same instance after the
            // page is destroyed and rebuilt.
            if (aboutImageView == null) {
                aboutImageView = new AboutImageView(container.getContext());
            }
            page = aboutImageView;
        }
        // The reused page may still sit in a container from an earlier instantiation. An Android
        // view that has a parent cannot be added again, so it is detached first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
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
        if (listener != null) {
            listener.onBack();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The long press is consumed only when a listener exists; otherwise returning false lets
        // the view handle it normally.
        if (listener != null) {
            listener.onLongPress();
            return true;
        }
        return false;
    }
}
