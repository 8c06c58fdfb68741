/*
 * Read-only serializable holder for one recommended gallery, with an id, a title and an array of
 * thumbnail strings, exposed through getters and no setters.
 */
package com.app.wantoutiao.bean.news;

import java.io.Serializable;

/**
 * 图集末尾推荐的图集
 */
public class RecommendGalleryEntity implements Serializable {

    private String articleId;
    private String articleTitle;
    private String[] articleThumb;

    public String getArticleId() {
        return articleId;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String[] getArticleThumb() {
        return articleThumb;
    }
}
