/*
 * Serializable description of one share image, with a size and an x, y position alongside the
 * image data and the link.
 */
package com.app.wantoutiao.bean.other;

import java.io.Serializable;

/**
 * 分享图片，convert 为 1 时 img 是 base64 数据；share 为要生成二维码的链接
 */
public class WebShareImg implements Serializable {

    private String img;
    private String convert;
    private String share;
    private int size;
    private int x;
    private int y;

    public String getImg() {
        return img;
    }

    /**
     * Only the exact string "1" yields true; any other value, null included, means img is not
     * taken as base64.
     */
    public boolean getConvert() {
        return "1".equals(convert);
    }

    public String getShare() {
        return share;
    }

    public int getSize() {
        return size;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
