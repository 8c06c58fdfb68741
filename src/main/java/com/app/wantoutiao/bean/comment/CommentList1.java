/*
 * Does the same flattening as CommentList but with NormalComment, marking title rows through
 * commentTitle instead of commentTypeName.
 */
package com.app.wantoutiao.bean.comment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 图集的评论列表：热门评论和最新评论
 */
public class CommentList1 implements Serializable {

    private List<NormalComment> hotCmtList;
    private List<NormalComment> normalCmtList;

    public List<NormalComment> getHotCmtList() {
        return hotCmtList;
    }

    public List<NormalComment> getNormalCmtList() {
        return normalCmtList;
    }

    /**
     * 带标题行的全部评论：热门标题、热门评论、最新标题、最新评论；没有评论时为空
     */
    public List<NormalComment> getAllCommentList() {
        List<NormalComment> all = new ArrayList<>();
        boolean hasHot = hotCmtList != null && hotCmtList.size() > 0;
        boolean hasNormal = normalCmtList != null && normalCmtList.size() > 0;
        // Both lists empty or null gives an empty result with no title rows.
        if (!hasHot && !hasNormal) {
            return all;
        }
        if (hasHot) {
            NormalComment hotTitle = new NormalComment();
            hotTitle.setCommentTitle("热门评论");
            all.add(hotTitle);
            all.addAll(hotCmtList);
        }
        // The latest title always follows, so 1 hot and 0 latest gives [hot title, h1, latest
        // title].
        NormalComment normalTitle = new NormalComment();
        normalTitle.setCommentTitle("最新评论");
        all.add(normalTitle);
        if (hasNormal) {
            all.addAll(normalCmtList);
        }
        return all;
    }
}
