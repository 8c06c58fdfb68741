/*
 * Extends the plain news list so that any entry carrying a native ad is drawn by AdUtils instead
 * of the news layout. getItemViewType splits rows into two kinds, and getItemView routes on that
 * kind, falling back to NewsListAdapter2 for every other row.
 */
package com.app.wantoutiao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.bean.news.NewsEntity;

import java.util.List;

/**
 * @Description 退出弹窗里推荐的新闻，中间一条是只带广告的条目
 */
public class ExitDialogAdapter extends NewsListAdapter2 {
    private static final int TYPE_NEWS = 0;
    private static final int TYPE_AD = 1;

    public ExitDialogAdapter(List<NewsEntity> data, Context context, String channelType) {
        super(data, context, channelType);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        NewsEntity item = data.get(position);
        // A null entry counts as news; both type values must stay below getViewTypeCount so the
        // list can recycle rows by type.
        return item != null && item.getNativeAd() != null ? TYPE_AD : TYPE_NEWS;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_AD) {
            View adView = AdUtils.createAdView(context, data.get(position).getNativeAd(), position, convertView);
            if (adView != null) {
                return adView;
            }
            // 广告类型无法展示时显示空白条目
            return new View(context);
        }
        return super.getItemView(position, convertView, parent);
    }
}
