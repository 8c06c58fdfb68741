/*
 * One gallery image: its URL and caption, both read-only raw strings.
 */
package com.app.wantoutiao.bean.news;

import java.io.Serializable;

public class GalleryEntity implements Serializable {

    private String galleryUrl;
    private String galleryTitle;

    public String getGalleryUrl() {
        return galleryUrl;
    }

    public String getGalleryTitle() {
        return galleryTitle;
    }
}
