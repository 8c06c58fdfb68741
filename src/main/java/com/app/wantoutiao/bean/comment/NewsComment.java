/*
 * Article comment; a row with only commentTypeName set is a group title built by
 * CommentList.getAllCommentList.
 */
package com.app.wantoutiao.bean.comment;

/**
 * 评论；只有 commentTypeName 的是分组标题行
 */
public class NewsComment extends CommentEntity {

    private String uid;
    private String articleId;
    private String commentTypeName;

    public String getUid() {
        return uid;
    }

    public String getCommentTypeName() {
        return commentTypeName;
    }

    /**
     * The only setter here; it is what turns a blank object into a title row.
     */
    public void setCommentTypeName(String commentTypeName) {
        this.commentTypeName = commentTypeName;
    }

    public String getArticleId() {
        return articleId;
    }
}
