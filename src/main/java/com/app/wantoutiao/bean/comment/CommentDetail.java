/*
 * A comment with its author, likers, replies and the article it belongs to, for a comment detail
 * view. It declares all its own fields instead of extending CommentEntity. Only praiseNum and
 * praiseList have setters, so a like can update the count and the liker list in place while
 * everything else stays as parsed.
 */
package com.app.wantoutiao.bean.comment;

import java.io.Serializable;
import java.util.List;

/**
 * 评论详情及其回复
 */
public class CommentDetail implements Serializable {

    private String id;
    private String uid;
    private String nickName;
    private String headPic;
    private String rankName;
    private String rankIcon;
    private String content;
    private String publishTime;
    /**
     * The like count is a string, so any increment means parsing and formatting it again.
     */
    private String praiseNum;
    private List<PariseBean> praiseList;
    /**
     * Replies use NewsComment, the same type used in article comment lists.
     */
    private List<NewsComment> childList;
    private String articleId;
    private String articleType;
    private String commentTypeName;
    private String articleTitle;
    /**
     * Thumbnails here are an array, while CommentSecondaryBean holds them as a List.
     */
    private String[] articleThumb;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getRankName() {
        return rankName;
    }

    public String getRankIcon() {
        return rankIcon;
    }

    public String getContent() {
        return content;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    /**
     * Callers that change the count here should also keep praiseList in step, since the two are
     * stored separately.
     */
    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public List<PariseBean> getPraiseList() {
        return praiseList;
    }

    public void setPraiseList(List<PariseBean> praiseList) {
        this.praiseList = praiseList;
    }

    public List<NewsComment> getChildList() {
        return childList;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getCommentTypeName() {
        return commentTypeName;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String[] getArticleThumb() {
        return articleThumb;
    }
}
