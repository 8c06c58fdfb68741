/*
 * Shared base for comment beans. It holds the author, content, time and like count, and exposes
 * them through ICommentEntity and ILaud so list views and like handling can treat every subclass
 * the same way. The fields have no setters apart from the like count, so they come from
 * deserialization.
 */
package com.app.wantoutiao.bean.comment;

import com.app.wantoutiao.bean.speak.ICommentEntity;
import com.app.wantoutiao.bean.speak.ILaud;

import java.io.Serializable;

/**
 * 评论的共同部分：作者、内容、发表时间和点赞数
 */
public abstract class CommentEntity implements Serializable, ICommentEntity, ILaud {

    private String id;
    private String nickName;
    private String headPic;
    private String rankName;
    private String rankIcon;
    private String content;
    private String publishTime;
    /**
     * A single field backs both getPraiseNum/setPraiseNum and getILaudNum/setILaudNum, so a like
     * recorded through either pair changes the same value.
     */
    private String praiseNum;

    public String getId() {
        return id;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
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
        // Returns the same id as getId.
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
