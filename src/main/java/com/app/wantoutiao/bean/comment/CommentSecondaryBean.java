package com.app.wantoutiao.bean.comment;

import com.app.wantoutiao.bean.speak.ICommentEntity;
import com.app.wantoutiao.bean.speak.ILaud;

import java.io.Serializable;
import java.util.List;

/**
 * 二级评论详情
 */
public class CommentSecondaryBean implements Serializable, ICommentEntity, ILaud {

    private String id;
    private String headPic;
    private String nickName;
    private String rankName;
    private String rankIcon;
    private String content;
    private String publishTime;
    private String praiseNum;
    private List<PariseBean> praiseList;
    private List<NormalComment> childList;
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
