/*
 * Exposes a comment id and a like count, held as a string, that can be read and written.
 */
package com.app.wantoutiao.bean.speak;

/**
 * 可以点赞的内容
 */
public interface ILaud {

    String getICommentId();

    String getILaudNum();

    void setILaudNum(String laudNum);
}
