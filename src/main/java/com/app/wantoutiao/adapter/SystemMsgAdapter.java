/*
 * Binds system messages into recycled rows whose views are cached in a ViewHolder tag. The label
 * on every row comes from the adapter-wide type given at construction, not from the message
 * itself, so one adapter shows a single kind of message.
 */
package com.app.wantoutiao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseListAdapter;
import com.app.wantoutiao.bean.message.SystemMsgBean;

import java.util.List;

/**
 * @Description 消息中心的系统消息（通知、公告）
 */
public class SystemMsgAdapter extends BaseListAdapter<SystemMsgBean> {
    /** 消息类型："1" 通知，"2" 公告 */
    private String type;

    public SystemMsgAdapter(List<SystemMsgBean> data, Context context, String type) {
        super(data, context);
        this.type = type;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_system_msg, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SystemMsgBean bean = data.get(position);
        // A null message skips binding, leaving the recycled row's previous text in place.
        if (bean != null) {
            // Any type other than "2", including null, is labeled 通知.
            holder.typeView.setText(TextUtils.equals(type, "2") ? "公告" : "通知");
            holder.titleView.setText(bean.getTitle());
            holder.timeView.setText(bean.getTime());
            // An empty or null body hides the content view; both branches set visibility so a
            // recycled row does not keep the last item's state.
            if (TextUtils.isEmpty(bean.getContent())) {
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
                holder.contentView.setText(bean.getContent());
            }
        }
        return convertView;
    }

    /**
     * Caches the four text views so they are looked up once per inflated row.
     */
    class ViewHolder {
        TextView typeView;// 类型
        TextView titleView;// 标题
        TextView timeView;// 时间
        TextView contentView;// 内容

        ViewHolder(View itemView) {
            typeView = (TextView) itemView.findViewById(R.id.tv_msg_type);
            titleView = (TextView) itemView.findViewById(R.id.tv_msg_title);
            timeView = (TextView) itemView.findViewById(R.id.tv_msg_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_msg_content);
        }
    }
}
