/*
 * Shows the last page of an image gallery: a grid of related galleries and a "next gallery"
 * button, both reporting to one AboutImageClickListener. Data arrives in two steps. Attaching a
 * listener while the grid is empty asks it once for data through onAboutImageLoad. The caller
 * later supplies the list with setData, which refills the galleries list that the inner adapter
 * reads from.
 */
package com.app.wantoutiao.view.newsdetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.bean.news.RecommendGalleryEntity;
import com.app.wantoutiao.custom.view.CustomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图集最后一页：相关图集表格和"下一图集"
 * 设置监听后如果还没有数据，回调 onAboutImageLoad 请求数据，再由 setData 显示
 * 点击表格中的图集时回调 gridViewClick，被点的View以 R.id.aboutImageGridView 为key带着对应的 RecommendGalleryEntity
 */
public class AboutImageView extends LinearLayout {

    public interface AboutImageClickListener {
        void gridViewClick(View v);

        void onAboutImageLoad();

        void onNextArticle();
    }

    /**
     * Owned by this view. setData copies the caller's elements into it, so later changes to the
     * caller's list don't reach the grid until setData is called again.
     */
    private final List<RecommendGalleryEntity> galleries = new ArrayList<RecommendGalleryEntity>();
    private final GalleryAdapter adapter = new GalleryAdapter();
    private AboutImageClickListener listener;
    /**
     * Set on the first load request and never cleared, so onAboutImageLoad runs at most once per
     * view, even if the listener is replaced or setData delivers an empty list.
     */
    private boolean loadRequested;

    public AboutImageView(Context context) {
        this(context, null);
    }

    public AboutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.about_image_view, this, true);
        GridView gridView = (GridView) findViewById(R.id.aboutImageGridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The listener receives only the row view, not the position.
                    listener.gridViewClick(view);
                }
            }
        });
        findViewById(R.id.about_image_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextArticle();
                }
            }
        });
    }

    public void setOnImageDetailAboutClickListener(AboutImageClickListener listener) {
        this.listener = listener;
        if (listener != null && galleries.isEmpty() && !loadRequested) {
            loadRequested = true;
            listener.onAboutImageLoad();
        }
    }

    public void setData(List<RecommendGalleryEntity> list) {
        // A null list simply empties the grid.
        galleries.clear();
        if (list != null) {
            galleries.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return galleries.size();
        }

        @Override
        public Object getItem(int position) {
            return galleries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused without a holder, so each bind looks up its child views again.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.about_image_item, parent, false);
            }
            RecommendGalleryEntity entity = galleries.get(position);
            // The tag is rewritten on every bind, so a recycled row always reports the entity it
            // now shows.
            convertView.setTag(R.id.aboutImageGridView, entity);
            ((TextView) convertView.findViewById(R.id.about_image_item_title)).setText(entity.getArticleTitle());
            CustomImageView thumb = (CustomImageView) convertView.findViewById(R.id.about_image_thumb);
            String[] thumbs = entity.getArticleThumb();
            // A missing or empty first thumbnail leaves the image view as it was, which on a
            // recycled row is the earlier gallery's picture.
            if (thumbs != null && thumbs.length > 0 && !TextUtils.isEmpty(thumbs[0])) {
                ImageLoader.getInstance().display(thumb, thumbs[0]);
            }
            return convertView;
        }
    }
}
