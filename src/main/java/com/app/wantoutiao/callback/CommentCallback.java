/*
 * Three callbacks that report one comment post: it started, it failed with the VolleyError, or it
 * succeeded with the resulting NewsComment.
 */
package com.app.wantoutiao.callback;

import com.android.volley.VolleyError;
import com.app.wantoutiao.bean.comment.NewsComment;

/**
 * 文章评论输入框（CommentManager.showCommentDialog）的发表结果。
 * 评论列表页用的是 view.comment.CommentCallback，结果为 NormalComment
 */
public interface CommentCallback {

    void commentStart();

    void commentFail(VolleyError error);

    void commentSuccess(NewsComment comment);
}
