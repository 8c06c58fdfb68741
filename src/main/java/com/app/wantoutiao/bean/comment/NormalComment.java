/*
 * Comment used in gallery comment lists and as a reply. A row with only commentTitle set is a
 * title built by CommentList1, and type marks a comment as just posted.
 */
package com.app.wantoutiao.bean.comment;

/**
 * 评论；只有 commentTitle 的是标题行，type 为 1 表示刚发表的
 */
public class NormalComment extends CommentEntity {

    private String uid;
    private String articleId;
    private String type;
    private String commentTitle;

    public String getUid() {
        return uid;
    }

    public String getType() {
        return type;
    }

    /**
     * The setter lets app code mark a comment it has just posted, which a response from the server
     * would not otherwise carry.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getCommentTitle() {
        return commentTitle;
    }

    public void setCommentTitle(String commentTitle) {
        this.commentTitle = commentTitle;
    }

    public String getArticleId() {
        return articleId;
    }
}
