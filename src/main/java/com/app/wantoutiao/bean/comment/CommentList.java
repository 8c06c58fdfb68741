/*
 * Holds an article's hot and latest comments and flattens them into one display list. Title rows
 * are NewsComment objects with only commentTypeName set.
 */
package com.app.wantoutiao.bean.comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表：热门评论和最新评论
 */
public class CommentList implements Serializable {

    private List<NewsComment> hotCmtList;
    private List<NewsComment> normalCmtList;

    public List<NewsComment> getHotCmtList() {
        return hotCmtList;
    }

    public List<NewsComment> getNormalCmtList() {
        return normalCmtList;
    }

    /**
     * 带分组标题的全部评论：热门标题、热门评论、最新标题、最新评论；没有评论时为空
     */
    public List<NewsComment> getAllCommentList() {
        // A new list is built on each call; the source lists are not modified.
        List<NewsComment> all = new ArrayList<>();
        boolean hasHot = hotCmtList != null && hotCmtList.size() > 0;
        boolean hasNormal = normalCmtList != null && normalCmtList.size() > 0;
        // With no comments at all, no title rows are added.
        if (!hasHot && !hasNormal) {
            return all;
        }
        if (hasHot) {
            NewsComment hotTitle = new NewsComment();
            hotTitle.setCommentTypeName("热门评论");
            all.add(hotTitle);
            all.addAll(hotCmtList);
        }
        // The latest title is added whenever any comment exists, even if all of them are hot. For
        // example, 2 hot and 0 latest gives [hot title, h1, h2, latest title]; 0 hot and 3 latest
        // gives [latest title, n1, n2, n3].
        NewsComment normalTitle = new NewsComment();
        normalTitle.setCommentTypeName("最新评论");
        all.add(normalTitle);
        if (hasNormal) {
            all.addAll(normalCmtList);
        }
        return all;
    }
}
