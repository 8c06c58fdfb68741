/*
 * Describes a base share image and the items to draw onto it. Each InsertData carries a position,
 * size, radius, colour and text, plus a logo that is decoded from base64 on demand. A decoded or
 * loaded Bitmap can be attached to an item with setBitmap for later drawing.
 */
package com.app.wantoutiao.bean.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;
import java.util.List;

/**
 * 要合成的分享图片，convert 为 1 时 img 是 base64 数据
 */
public class Img2Share implements Serializable {

    private String img;
    private String convert;
    private List<InsertData> insertList;

    public String getImg() {
        return img;
    }

    public boolean getConvert() {
        return "1".equals(convert);
    }

    public List<InsertData> getInsertList() {
        return insertList;
    }

    /**
     * 插到底图上的内容：type 1 二维码，2 远程图片，3 文字
     */
    public static class InsertData implements Serializable {

        private String type;
        private String share;
        private int size;
        private String logoData;
        private String img;
        private String text;
        private String color;
        private int x;
        private int y;
        private int radius;
        /**
         * Transient, so serialization skips it: after deserializing, this is null and must be set
         * again.
         */
        private transient Bitmap bitmap;

        public String getType() {
            return type;
        }

        public String getShare() {
            return share;
        }

        public int getSize() {
            return size;
        }

        /**
         * 二维码中间的图标，服务器以 base64 图片数据下发
         */
        public Bitmap getLogoData() {
            if (TextUtils.isEmpty(logoData)) {
                return null;
            }
            // Drops everything up to the first comma, such as a data-URI header. With no comma,
            // indexOf returns -1, so substring(0) keeps the whole string.
            String data = logoData.substring(logoData.indexOf(",") + 1);
            try {
                // Base64.decode throws IllegalArgumentException on malformed input, which is
                // caught below. decodeByteArray returns null when the bytes are not an image, so
                // callers get null in both cases. The bitmap is decoded again on every call and is
                // not kept.
                byte[] bytes = Base64.decode(data, Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        public String getImg() {
            return img;
        }

        public String getText() {
            return text;
        }

        public String getColor() {
            return color;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getRadius() {
            return radius;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }
}
