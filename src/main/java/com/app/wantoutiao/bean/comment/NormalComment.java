package com.app.wantoutiao.bean.comment;

import com.app.wantoutiao.bean.speak.ICommentEntity;
import com.app.wantoutiao.bean.speak.ILaud;

import java.io.Serializable;

/**
 * 评论；只有 commentTitle 的是标题行，type 为 1 表示刚发表的
 */
public class NormalComment implements Serializable, ICommentEntity, ILaud {

    private String uid;
    private String id;
    private String articleId;
    private String nickName;
    private String headPic;
    private String rankName;
    private String rankIcon;
    private String content;
    private String publishTime;
    private String praiseNum;
    private String type;
    private String commentTitle;

    public String getUid() {
        return uid;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCommentTitle() {
        return commentTitle;
    }

    public void setCommentTitle(String commentTitle) {
        this.commentTitle = commentTitle;
    }

    public String getId() {
        return id;
    }

    public String getArticleId() {
        return articleId;
    }

    @Override
    public String getIHeadPic() {
        return headPic;
    }

    @Override
    public String getINickName() {
        return nickName;
    }

    @Override
    public String getIRankIcon() {
        return rankIcon;
    }

    @Override
    public String getIRankName() {
        return rankName;
    }

    @Override
    public String getIContent() {
        return content;
    }

    @Override
    public String getIPublishTime() {
        return publishTime;
    }

    @Override
    public String getICommentId() {
        return id;
    }

    @Override
    public String getILaudNum() {
        return praiseNum;
    }

    @Override
    public void setILaudNum(String laudNum) {
        this.praiseNum = laudNum;
    }
}
