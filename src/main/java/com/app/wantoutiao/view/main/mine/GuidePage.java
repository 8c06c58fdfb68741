/*
 * Describes one step of a guide overlay through the GuideContent interface. It supplies an
 * inflated view showing a given image, plus the shape, radius and offsets returned by the getters.
 * All values are fixed at construction.
 */
package com.app.wantoutiao.view.main.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.app.utils.guideview.GuideContent;
import com.app.wantoutiao.R;

/**
 * 功能：自定义引导view
 */
public class GuidePage implements GuideContent {
    private int shape = 2;
    private int radius = 48;
    private int offsetX = 0;
    private int offsetY = 0;
    private int imageResId;

    /**
     * Keeps the default shape 2 and radius 48 but shifts offsetX to -20.
     */
    public GuidePage(int res) {
        offsetX = -20;
        imageResId = res;
    }

    public GuidePage(int res, int shape, int radius, int offsetX, int offsetY) {
        imageResId = res;
        this.shape = shape;
        this.radius = radius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // here.
        View mView = inflater.inflate(R.layout.view_guide, null);
        ImageView imageView = (ImageView)mView.findViewById(R.id.showImage);
        imageView.setImageResource(imageResId);
        return mView;
    }

    @Override
    public int getShape() {
        return shape;
    }

    @Override
    public int getRadius() {
        return radius;
    }

    @Override
    public int getOffsetX() {
        return offsetX;
    }

    @Override
    public int getOffsetY() {
        return offsetY;
    }
}
