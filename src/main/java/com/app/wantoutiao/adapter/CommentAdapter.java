/*
 * Renders a mixed list of comment items as three row kinds. A null entry becomes the empty
 * placeholder row. An item with no comment id but a section title becomes a title row. Everything
 * else is bound as a comment through ICommentEntity and ILaud. Which comments this device has
 * praised comes from a static set that all adapters share, read once from the comment_zan table.
 * When openDetail is on, clicking a comment row remembers the item and starts a detail activity
 * for result; the host then calls updateHeader to raise that comment's praise count and mark it
 * praised.
 */
package com.app.wantoutiao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.utils.util.NumberUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.utils.util.view.expression.view.BiaoQinTextView;
import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseListAdapter;
import com.app.wantoutiao.bean.comment.NewsComment;
import com.app.wantoutiao.bean.comment.NormalComment;
import com.app.wantoutiao.bean.speak.ICommentEntity;
import com.app.wantoutiao.bean.speak.ILaud;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.db.DatabaseManager;
import com.app.wantoutiao.view.comment.SecondaryCommentDetailActivity;
import com.app.wantoutiao.view.newsdetail.CommentDetailActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @Description 评论列表（资讯、视频详情页的NewsComment，图集评论页的NormalComment）
 * 分组标题行只有标题；空条目显示暂无评论；点击评论打开评论详情
 */
public class CommentAdapter<T> extends BaseListAdapter<T> implements View.OnClickListener {
    /**
     * View type ids must stay within 0 to getViewTypeCount() - 1 for the list's view recycling,
     * which is why getViewTypeCount returns 3.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_COMMENT = 2;

    /** 本机赞过的评论id */
    private static Set<String> praisedIds;

    /** 热门评论数：第1到第hotCommentCount行是热门评论 */
    public int hotCommentCount;
    /** 点击评论是否打开评论详情 */
    private boolean openDetail;
    /** 最后点开的评论 */
    private T selectedComment;

    /**
     * The public constructor always enables opening details. Subclasses can pass false through the
     * protected one.
     */
    public CommentAdapter(List<T> data, Context context) {
        this(data, context, true);
    }

    protected CommentAdapter(List<T> data, Context context, boolean openDetail) {
        super(data, context);
        this.openDetail = openDetail;
    }

    /**
     * 本机赞过的评论id，首次使用时从数据库(comment_zan)读取
     */
    public static synchronized Set<String> getPraisedIds() {
        // Loaded once per process. Later inserts into the table are not read again, so in-memory
        // changes must be added directly, as updateHeader does.
        if (praisedIds == null) {
            praisedIds = new HashSet<String>();
            Cursor cursor = null;
            try {
                cursor = DatabaseManager.getInstance().getDbHelper().getReadableDatabase()
                        .rawQuery("select * from comment_zan", null);
                while (cursor.moveToNext()) {
                    // Only the first column of each row is taken as the comment id.
                    praisedIds.add(cursor.getString(0));
                }
            } catch (Exception e) {
                // A failed query leaves the set holding whatever rows were read before the error,
                // possibly none. Since the set is already non-null, the query is not retried.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return praisedIds;
    }

    /**
     * @return 最后点开的评论
     */
    public T getSelectedComment() {
        return selectedComment;
    }

    /**
     * 从评论详情返回且在详情里赞过：最后点开的评论赞数加一
     */
    public void updateHeader() {
        // When no comment was opened, or the opened item is not ILaud, only the list refresh
        // happens.
        if (selectedComment instanceof ILaud) {
            ILaud laud = (ILaud) selectedComment;
            // A missing or unparsable count falls back to 0 before adding one, so "12" becomes
            // "13" and an empty count becomes "1".
            String praiseNum = (NumberUtils.parseInt(laud.getILaudNum(), 0) + 1) + "";
            // Only NewsComment and NormalComment get the new count written back. Any other ILaud
            // type is only marked praised.
            if (selectedComment instanceof NewsComment) {
                ((NewsComment) selectedComment).setPraiseNum(praiseNum);
            } else if (selectedComment instanceof NormalComment) {
                ((NormalComment) selectedComment).setPraiseNum(praiseNum);
            }
            // Marks the comment praised in the shared set, so its zan view shows as selected after
            // the refresh.
            if (!TextUtils.isEmpty(laud.getICommentId())) {
                getPraisedIds().add(laud.getICommentId());
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the placeholder row and is checked before any title test.
        T item = data.get(position);
        if (item == null) {
            return TYPE_EMPTY;
        }
        if (isTitle(item)) {
            return TYPE_TITLE;
        }
        return TYPE_COMMENT;
    }

    /**
     * 分组标题行：没有评论id，只有标题
     */
    private boolean isTitle(T item) {
        // Items that are not ILaud count as having no id, so they become title rows whenever
        // getSectionTitle returns text.
        String commentId = item instanceof ILaud ? ((ILaud) item).getICommentId() : null;
        // A NewsComment with an empty id and a type name becomes a title row. One with an id stays
        // a comment row even if it also has a type name.
        return TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(getSectionTitle(item));
    }

    private String getSectionTitle(T item) {
        // Other item types have no section title, so they are never title rows.
        if (item instanceof NewsComment) {
            return ((NewsComment) item).getCommentTypeName();
        } else if (item instanceof NormalComment) {
            return ((NormalComment) item).getCommentTitle();
        }
        return null;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (type == TYPE_EMPTY) {
            // Placeholder rows carry no data, so a recycled view is returned unchanged.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_comment_empty, parent, false);
            }
            return convertView;
        }
        if (type == TYPE_TITLE) {
            // Title rows are rebound every time, since a recycled title view may still show
            // another section's name.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_comment_title, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.comment_section_title)).setText(getSectionTitle(data.get(position)));
            return convertView;
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_comment, parent, false);
            holder = new ViewHolder(convertView);
            // The ViewHolder goes in the plain tag, separate from the clicked item, which is
            // stored under R.id.tag_first.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        T item = data.get(position);
        bindComment(holder, item);
        // 热门评论的最后一条下面紧接着是"最新评论"标题，不显示分割线
        holder.divider.setVisibility(hotCommentCount > 0 && position == hotCommentCount ? View.GONE : View.VISIBLE);
        // The item stored under R.id.tag_first is what onClick reads to build the intent.
        if (openDetail) {
            convertView.setTag(R.id.tag_first, item);
            convertView.setOnClickListener(this);
        }
        return convertView;
    }

    private void bindComment(ViewHolder holder, T item) {
        // Fields are bound only through the interfaces, so any item type that implements them can
        // be shown.
        if (item instanceof ICommentEntity) {
            ICommentEntity entity = (ICommentEntity) item;
            ImageLoader.getInstance().loadAvatar(holder.avatar, entity.getIHeadPic());
            holder.nickname.setText(entity.getINickName());
            ImageLoader.getInstance().loadImage(holder.rankIcon, entity.getIRankIcon());
            holder.rankName.setText(entity.getIRankName());
            holder.content.setPicText(entity.getIContent());
            holder.time.setText(getPublishTime(item));
        }
        if (item instanceof ILaud) {
            ILaud laud = (ILaud) item;
            String num = laud.getILaudNum();
            // A missing or zero count shows the fixed label instead of a number.
            holder.zan.setText(TextUtils.isEmpty(num) || "0".equals(num) ? "赞" : num);
            // Selection state comes from the device-wide praised set. The first bind may trigger
            // the one-time database read.
            holder.zan.setSelected(getPraisedIds().contains(laud.getICommentId()));
        }
    }

    /**
     * @return 评论显示的发表时间
     */
    protected String getPublishTime(T item) {
        // Subclasses override this to format the time. The cast assumes every comment row
        // implements ICommentEntity.
        return ((ICommentEntity) item).getIPublishTime();
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.tag_first);
        // startActivityForResult needs an Activity context, so clicks in other contexts are
        // ignored.
        if (!(context instanceof Activity) || tag == null) {
            return;
        }
        Activity activity = (Activity) context;
        Intent intent = null;
        // 资讯的评论打开评论详情，图集的评论打开评论回复详情
        if (tag instanceof NewsComment) {
            NewsComment comment = (NewsComment) tag;
            intent = new Intent(activity, CommentDetailActivity.class);
            intent.putExtra("parameter1", comment.getArticleId());
            intent.putExtra("parameter2", comment.getId());
        } else if (tag instanceof NormalComment) {
            NormalComment comment = (NormalComment) tag;
            intent = new Intent(activity, SecondaryCommentDetailActivity.class);
            intent.putExtra("parameter1", comment.getArticleId());
            intent.putExtra("parameter2", comment.getId());
            intent.putExtra(SecondaryCommentDetailActivity.EXTRA_COMMENT_OR_POST, true);
        }
        if (intent != null) {
            // The comment is remembered only when an intent was built, so updateHeader later
            // targets the comment actually opened.
            selectedComment = (T) tag;
            // Both detail screens are started with request code 1, which is the code the host
            // receives when the detail screen returns.
            activity.startActivityForResult(intent, 1);
        }
    }

    class ViewHolder {
        CustomImageView avatar;// 头像
        TextView nickname;// 昵称
        CustomImageView rankIcon;// 等级图标
        TextView rankName;// 等级
        BiaoQinTextView content;// 内容
        TextView time;// 发表时间
        TextView zan;// 赞数
        View divider;// 分割线

        ViewHolder(View itemView) {
            avatar = (CustomImageView) itemView.findViewById(R.id.comment_usericon);
            nickname = (TextView) itemView.findViewById(R.id.comment_username);
            rankIcon = (CustomImageView) itemView.findViewById(R.id.comment_rank);
            rankName = (TextView) itemView.findViewById(R.id.comment_rank_name);
            content = (BiaoQinTextView) itemView.findViewById(R.id.comment_message);
            time = (TextView) itemView.findViewById(R.id.comment_time);
            zan = (TextView) itemView.findViewById(R.id.comment_zan);
            divider = itemView.findViewById(R.id.comment_divider);
        }
    }
}
