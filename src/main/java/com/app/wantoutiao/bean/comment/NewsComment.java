package com.app.wantoutiao.bean.comment;

import com.app.wantoutiao.bean.speak.ICommentEntity;
import com.app.wantoutiao.bean.speak.ILaud;

import java.io.Serializable;

/**
 * 评论；只有 commentTypeName 的是分组标题行
 */
public class NewsComment implements Serializable, ICommentEntity, ILaud {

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
    private String commentTypeName;

    public String getUid() {
        return uid;
    }

    public String getCommentTypeName() {
        return commentTypeName;
    }

    public void setCommentTypeName(String commentTypeName) {
        this.commentTypeName = commentTypeName;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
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
