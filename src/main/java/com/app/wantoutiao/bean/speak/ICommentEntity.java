/*
 * Lets any type expose its avatar, nickname, rank, content and time as display strings.
 */
package com.app.wantoutiao.bean.speak;

/**
 * 可以显示为一条评论的内容
 */
public interface ICommentEntity {

    String getIHeadPic();

    String getINickName();

    String getIRankIcon();

    String getIRankName();

    String getIContent();

    String getIPublishTime();
}
