/*
 * Backs the grid of channels not yet chosen, with add, lookup and removal all working on the
 * shared data list. Removal is split so the caller can first record a position with
 * setRemovePosition, read that channel through getRemoveChannel, then drop it with removeChannel,
 * which always resets the position to -1. setLastVisible only flips a flag read during binding, so
 * a redraw is needed for it to take effect.
 */
package com.app.wantoutiao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseListAdapter;
import com.app.wantoutiao.bean.config.ChannelItem;

import java.util.List;

/**
 * @Description 频道管理：更多频道
 * 新加入的最后一项在飞入动画结束前不显示
 */
public class OtherChannelAdapter extends BaseListAdapter<ChannelItem> {
    /** 最后一项是否显示 */
    private boolean isLastVisible = true;
    /** 待移除的位置 */
    private int removePosition = -1;

    public OtherChannelAdapter(Context context, List<ChannelItem> channels) {
        super(channels, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_channel, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.text_item);
        nameView.setText(data.get(position).getName());
        // Visibility is set on both paths because a recycled cell may still be INVISIBLE from a
        // hidden last item; INVISIBLE keeps the cell's space in the grid.
        if (!isLastVisible && position == data.size() - 1) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * @return 指定位置的频道
     */
    public ChannelItem getChannel(int position) {
        // Out-of-range positions, including the -1 reset value, return null.
        if (data != null && position >= 0 && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    /**
     * 添加到最后
     */
    public void addChannel(ChannelItem channel) {
        data.add(channel);
        notifyDataSetChanged();
    }

    /**
     * 设置最后一项是否显示
     */
    public void setLastVisible(boolean visible) {
        isLastVisible = visible;
    }

    /**
     * 记录待移除的位置，由removeChannel移除
     */
    public void setRemovePosition(int position) {
        removePosition = position;
    }

    /**
     * @return 待移除的频道
     */
    public ChannelItem getRemoveChannel() {
        return getChannel(removePosition);
    }

    /**
     * 移除setRemovePosition记录的频道
     */
    public void removeChannel() {
        if (removePosition >= 0 && removePosition < data.size()) {
            data.remove(removePosition);
        }
        removePosition = -1;
        notifyDataSetChanged();
    }

    /**
     * @return 当前的频道列表
     */
    public List<ChannelItem> getChannels() {
        return data;
    }
}
