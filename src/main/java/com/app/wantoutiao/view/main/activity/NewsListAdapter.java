/*
 * An adapter that turns a list of news entries into list rows of five kinds: blank placeholder,
 * slogan header, "more" row, inserted native ad and regular news item. getItemViewType picks the
 * kind from each entry's fields, and getItemView inflates or reuses a view for that kind. Only
 * news rows use a ViewHolder and are bound fully. A static set of read article ids is shared by
 * every adapter instance and shows read titles as disabled.
 */
package com.app.wantoutiao.view.main.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.base.BaseListAdapter;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.custom.view.CustomImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @Description 新闻列表的Adapter
 */
public class NewsListAdapter extends BaseListAdapter<NewsEntity> {

    public NewsListAdapter(List<NewsEntity> list, Context context) {
        super(list, context);
    }

    /**
     * 频道列表用：各频道的条目都按这里的新闻样式展示，channelType 不影响显示
     */
    public NewsListAdapter(List<NewsEntity> list, Context context, String channelType) {
        this(list, context);
    }

    /**
     * 点开过的文章 id，所有列表共用；这些条目的标题显示为已读（禁用状态）
     */
    private static final Set<String> readIds = new HashSet<String>();

    /**
     * Can be called before any adapter exists. Empty ids are ignored, and a duplicate id does
     * nothing because a set is used.
     */
    public static void addReadId(String articleId) {
        if (!TextUtils.isEmpty(articleId)) {
            readIds.add(articleId);
        }
    }

    private static final int TYPE_EMPTY = 0; // 布局是空的（占位符）
    private static final int TYPE_SLOGAN = 1; // 标语（热点新闻）
    private static final int TYPE_NEWS = 2; // 普通新闻
    private static final int TYPE_AD = 3; // 插入的广告
    private static final int TYPE_MORE = 4; // 加载更多（点击刷新）

    @Override
    public int getViewTypeCount() {
        // Must match the five TYPE_ constants (0 to 4), since the list view uses each type value
        // as an index when reusing row views.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so an entry with a native ad is always an ad row, whatever its
        // type or id. An entry with id "-1" but an empty slogan falls through to a news row.
        NewsEntity item = list.get(position);
        if (item == null)
            return TYPE_EMPTY;
        else if (item.getNativeAd() != null)
            return TYPE_AD;
        else if ("100".equals(item.getArticleType()))
            return TYPE_MORE;
        else if ("-1".equals(item.getArticleId()) && !TextUtils.isEmpty(item.getSlogan())) {
            return TYPE_SLOGAN;
        } else
            return TYPE_NEWS;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_AD) {
            // The recycled view is handed to AdUtils to reuse. When no ad view can be built, a
            // fresh empty View is returned and never reused.
            View adView = AdUtils.createAdView(context, list.get(position).getNativeAd(), position, convertView);
            if (adView != null) {
                return adView;
            }
            // 广告类型无法展示时显示空白条目
            return new View(context);
        }
        if (convertView == null) {
            switch (type) {
                case TYPE_EMPTY:
                    // Placeholder, slogan and "more" rows are returned early, so only news rows
                    // reach the binding code below.
                    convertView = inflater.inflate(R.layout.item_layout_gone, null);
                    return convertView;
                case TYPE_SLOGAN:
                    convertView = inflater.inflate(R.layout.item_hotnewstitle, null);
                    TextView title = (TextView) convertView.findViewById(R.id.title);
                    title.setText(list.get(position).getSlogan());
                    return convertView;
                case TYPE_MORE:
                    convertView = inflater.inflate(R.layout.item_hotnewstitle, null);
                    ((TextView) convertView.findViewById(R.id.title)).setText(R.string.news_list_more);
                    return convertView;
                case TYPE_NEWS:
                    convertView = inflater.inflate(R.layout.item_hotnews, null);
                    ViewHolder holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.item_layout_gone, null);
                    return convertView;
            }
        } else {
            switch (type) {
                case TYPE_EMPTY:
                    return convertView;
                case TYPE_SLOGAN:
                    // Slogan rows have no holder, so the title is found again and rebound each
                    // time the row is reused.
                    TextView title = (TextView) convertView.findViewById(R.id.title);
                    title.setText(list.get(position).getSlogan());
                    return convertView;
                case TYPE_NEWS:
                    break;
                default:
                    return convertView;
            }
        }

        // Only news rows get here, and each news row was tagged with a ViewHolder when it was
        // inflated.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.timeView.setText(list.get(position).getArticleTime());
        holder.titleView.setText(list.get(position).getArticleTitle());
        // A disabled title marks an article whose id was recorded through addReadId.
        holder.titleView.setEnabled(!readIds.contains(list.get(position).getArticleId()));

        // Only the first thumbnail is shown; a null or empty array hides the image so a reused row
        // does not keep an old picture.
        if ((list.get(position).getArticleThumb() != null) && (list.get(position).getArticleThumb().length > 0)) {
            ImageLoader.getInstance().display(holder.thumbView, list.get(position).getArticleThumb()[0]);
            holder.thumbView.setVisibility(View.VISIBLE);
        } else {
            holder.thumbView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holder
     */
    class ViewHolder {
        private TextView timeView, titleView;
        private CustomImageView thumbView;

        public ViewHolder(View view) {
            timeView = (TextView) view.findViewById(R.id.time);
            thumbView = (CustomImageView) view.findViewById(R.id.thumb);
            titleView = (TextView) view.findViewById(R.id.desc);
        }
    }
}
