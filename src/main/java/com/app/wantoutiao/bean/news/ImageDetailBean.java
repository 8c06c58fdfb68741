/*
 * Extends ShareBean with the author avatar, comment and share counts as strings, the next article
 * id and the gallery images. getIsCollect is true only for exactly "1".
 */
package com.app.wantoutiao.bean.news;

import java.util.List;

/**
 * 图集详情
 */
public class ImageDetailBean extends ShareBean {

    private String authorHeadPic;
    private String commentNum;
    private String shareNum;
    private String isCollect;
    private String nextArticleId;
    private List<GalleryEntity> galleryList;

    public String getAuthorHeadPic() {
        return authorHeadPic;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getShareNum() {
        return shareNum;
    }

    public boolean getIsCollect() {
        return "1".equals(isCollect);
    }

    public String getNextArticleId() {
        return nextArticleId;
    }

    public List<GalleryEntity> getGalleryList() {
        return galleryList;
    }
}
