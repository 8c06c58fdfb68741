/*
 * Builds the reply list on CommentAdapter, passing the AppApplication instance and a fixed false
 * flag; commentType is accepted but not forwarded.
 */
package com.app.wantoutiao.adapter;

import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.bean.comment.NewsComment;

import java.util.List;

/**
 * @Description 评论详情页的回复列表；第一行是"全部评论"标题，没有回复时是一条空条目
 */
public class CommentDetailAdapter extends CommentAdapter<NewsComment> {

    /**
     * @param data        回复
     * @param commentType 评论类型（回复都按普通评论展示）
     */
    public CommentDetailAdapter(List<NewsComment> data, String commentType) {
        super(data, AppApplication.getInstance(), false);
    }
}
