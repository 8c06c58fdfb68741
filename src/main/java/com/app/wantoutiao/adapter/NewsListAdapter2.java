/*
 * Renders simple news rows: getItemView inflates or recycles a row with a ViewHolder cached in its
 * tag, and bindNews fills title, time, comment count and thumbnails from a NewsEntity. The title
 * goes through highlight, which reads the public keyword field, so callers must set keyword before
 * the list redraws for the coloring to appear.
 */
package com.app.wantoutiao.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseListAdapter;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.custom.view.CustomImageView;

import java.util.List;

/**
 * @Description 简单的新闻列表（搜索结果等）：标题、时间、评论数，无图、右侧单图或三图
 */
public class NewsListAdapter2 extends BaseListAdapter<NewsEntity> {
    /** 搜索关键字，标题中出现的关键字标红 */
    public String keyword;
    /**
     * @param data        新闻
     * @param context     所在的Activity
     * @param channelType 频道类型（这里的列表都按普通资讯展示）
     */
    public NewsListAdapter2(List<NewsEntity> data, Context context, String channelType) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news_list2, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsEntity news = data.get(position);
        // A null entry skips binding, so a recycled row keeps whatever the previous item bound.
        if (news != null) {
            bindNews(holder, news);
        }
        return convertView;
    }

    private void bindNews(ViewHolder holder, NewsEntity news) {
        holder.titleView.setText(highlight(news.getArticleTitle()));
        holder.timeView.setText(news.getArticleTime());
        // Both an empty value and the literal "0" hide the count; otherwise the raw string gets
        // the 评论 suffix, e.g. "12" shows as "12评论".
        if (TextUtils.isEmpty(news.getCommentNum()) || "0".equals(news.getCommentNum())) {
            holder.commentView.setVisibility(View.GONE);
        } else {
            holder.commentView.setVisibility(View.VISIBLE);
            holder.commentView.setText(news.getCommentNum() + "评论");
        }
        // 三张及以上显示三图，一两张显示右侧单图
        String[] thumbs = news.getArticleThumb();
        // Every branch sets both image views' visibility explicitly because rows are recycled; a
        // row that once showed three images must hide them for a single-image item.
        int thumbCount = thumbs == null ? 0 : thumbs.length;
        if (thumbCount >= 3) {
            holder.rightImage.setVisibility(View.GONE);
            holder.picsLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayThumb(holder.pic1, thumbs[0]);
            ImageLoader.getInstance().displayThumb(holder.pic2, thumbs[1]);
            ImageLoader.getInstance().displayThumb(holder.pic3, thumbs[2]);
        } else if (thumbCount > 0) {
            holder.picsLayout.setVisibility(View.GONE);
            holder.rightImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayThumb(holder.rightImage, thumbs[0]);
        } else {
            holder.picsLayout.setVisibility(View.GONE);
            holder.rightImage.setVisibility(View.GONE);
        }
    }

    /**
     * 标题中的关键字标红（不区分大小写）
     */
    private CharSequence highlight(String title) {
        // Returns the plain title when either string is empty, so no span is built and no color
        // resource is read.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(keyword)) {
            return title;
        }
        SpannableString span = new SpannableString(title);
        // Both strings are lowercased so the search ignores case; the indexes found are then used
        // as span offsets in the original title.
        String lowerTitle = title.toLowerCase();
        String lowerKeyword = keyword.toLowerCase();
        int color = context.getResources().getColor(R.color.adapter_text_highlight);
        int start = lowerTitle.indexOf(lowerKeyword);
        while (start >= 0) {
            int end = start + lowerKeyword.length();
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes at the end of the previous hit, so matches never overlap: title
            // "aaaa" with keyword "aa" gets spans at 0-2 and 2-4.
            start = lowerTitle.indexOf(lowerKeyword, end);
        }
        return span;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class ViewHolder {
        TextView titleView;// 标题
        TextView timeView;// 时间
        TextView commentView;// 评论数
        CustomImageView rightImage;// 右侧单图
        View picsLayout;// 三图
        CustomImageView pic1, pic2, pic3;

        ViewHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.item_public_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_news_time);
            commentView = (TextView) itemView.findViewById(R.id.tv_news_comment);
            rightImage = (CustomImageView) itemView.findViewById(R.id.iv_news_right);
            picsLayout = itemView.findViewById(R.id.ll_news_pics);
            pic1 = (CustomImageView) itemView.findViewById(R.id.iv_news_pic1);
            pic2 = (CustomImageView) itemView.findViewById(R.id.iv_news_pic2);
            pic3 = (CustomImageView) itemView.findViewById(R.id.iv_news_pic3);
        }
    }
}
