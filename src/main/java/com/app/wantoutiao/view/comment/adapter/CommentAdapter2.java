/*
 * Reply-list adapter built on CommentAdapter with false as its third argument; it changes only how
 * the publish time is shown.
 */
package com.app.wantoutiao.view.comment.adapter;

import android.content.Context;

import com.app.wantoutiao.adapter.CommentAdapter;
import com.app.wantoutiao.bean.comment.NormalComment;

import java.util.List;

/**
 * @Description 评论回复详情页的回复列表；第一行是"全部回复"标题，刚发表的回复显示为"刚刚"
 */
public class CommentAdapter2 extends CommentAdapter<NormalComment> {

    public CommentAdapter2(List<NormalComment> data, Context context) {
        super(data, context, false);
    }

    @Override
    protected String getPublishTime(NormalComment item) {
        // Items of type "1" show the fixed label 刚刚 instead of the base class's time.
        if ("1".equals(item.getType())) {
            return "刚刚";
        }
        return super.getPublishTime(item);
    }
}
