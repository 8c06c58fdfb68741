/*
 * Shows the related-video list of a video detail page, where entries carrying a native ad are
 * rendered by AdUtils and all others as title-and-cover rows. The playing video is tracked by
 * articleId, set at construction or through setArticleId. Each bind compares it with the row's id
 * to choose the title colour.
 */
package com.app.wantoutiao.view.newsdetail.adapter;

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

import java.util.List;

/**
 * @Description 视频详情页的相关视频，正在播放的一条标题标红，插入的广告条目由AdUtils生成
 */
public class RelatedVideoAdapter extends BaseListAdapter<NewsEntity> {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AD = 1;
    /** 正在播放的视频 */
    private String articleId;

    public RelatedVideoAdapter(List<NewsEntity> data, Context context, String articleId) {
        super(data, context);
        this.articleId = articleId;
    }

    /**
     * 设置正在播放的视频
     */
    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    /**
     * Two types let the list recycle ad rows and video rows separately, so a convertView reaching
     * the video path always holds a ViewHolder tag.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A null item counts as a video row, and getItemView then blanks its title.
     */
    @Override
    public int getItemViewType(int position) {
        NewsEntity item = data.get(position);
        return item != null && item.getNativeAd() != null ? TYPE_AD : TYPE_VIDEO;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Ad rows return before the ViewHolder path, and the blank fallback view is typed as an ad
        // row too, so it is never cast to a video ViewHolder.
        if (getItemViewType(position) == TYPE_AD) {
            View adView = AdUtils.createAdView(context, data.get(position).getNativeAd(), position, convertView);
            if (adView != null) {
                return adView;
            }
            // 广告类型无法展示时显示空白条目
            return new View(context);
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_related_video, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewsEntity video = data.get(position);
        if (video != null) {
            holder.titleView.setText(video.getArticleTitle());
            // An empty articleId highlights nothing, so a row whose own id is empty is never
            // marked as playing.
            boolean playing = !TextUtils.isEmpty(articleId) && TextUtils.equals(articleId, video.getArticleId());
            holder.titleView.setTextColor(context.getResources().getColor(
                    playing ? R.color.adapter_text_highlight : R.color.adapter_text_title));
            String[] thumbs = video.getArticleThumb();
            // With no cover URL the thumbnail is left untouched, so a recycled row keeps the
            // previous video's image.
            if (thumbs != null && thumbs.length > 0) {
                ImageLoader.getInstance().displayThumb(holder.thumbView, thumbs[0]);
            }
        } else {
            holder.titleView.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        TextView titleView;// 标题
        CustomImageView thumbView;// 封面

        ViewHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_video_title);
            thumbView = (CustomImageView) itemView.findViewById(R.id.iv_video_thumb);
        }
    }
}
