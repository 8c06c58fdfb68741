/*
 * Secondary comment detail: the base comment fields plus likers, replies and article info, all
 * read-only and filled by deserialization.
 */
package com.app.wantoutiao.bean.comment;

import java.util.List;

/**
 * 二级评论详情
 */
public class CommentSecondaryBean extends CommentEntity {

    private List<PariseBean> praiseList;
    private List<NormalComment> childList;
    /**
     * The article is named by newsId here, not articleId as in CommentDetail.
     */
    private String newsId;
    private String articleType;
    private String articleTitle;
    private List<String> articleThumb;

    public List<PariseBean> getPraiseList() {
        return praiseList;
    }

    public List<NormalComment> getChildList() {
        return childList;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public List<String> getArticleThumb() {
        return articleThumb;
    }
}
