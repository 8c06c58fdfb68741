/*
 * Binds each hot-word string to a recycled text row in the search page's list.
 */
package com.app.wantoutiao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseListAdapter;

import java.util.List;

/**
 * @Description 搜索页的热词
 */
public class HotWordAdapter extends BaseListAdapter<String> {

    public HotWordAdapter(List<String> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        TextView wordView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hot_word, parent, false);
        }
        // The TextView is looked up on every call rather than cached in a holder, so new and
        // recycled rows follow the same path.
        wordView = (TextView) convertView.findViewById(R.id.tv_hot_word);
        wordView.setText(data.get(position));
        return convertView;
    }
}
