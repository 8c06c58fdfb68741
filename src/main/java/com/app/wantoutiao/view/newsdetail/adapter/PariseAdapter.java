/*
 * Binds the list of users who liked a comment to rows showing an avatar and a nickname, reusing
 * each inflated row through a ViewHolder stored as the view's tag.
 */
package com.app.wantoutiao.view.newsdetail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseListAdapter;
import com.app.wantoutiao.bean.comment.PariseBean;
import com.app.wantoutiao.custom.view.CustomImageView;

import java.util.List;

/**
 * @Description 赞过评论的人
 */
public class PariseAdapter extends BaseListAdapter<PariseBean> {

    public PariseAdapter(List<PariseBean> data, Context context) {
        super(data, context);
    }

    /**
     * Rows recycled by the list arrive as convertView, and only a null one is inflated, so every
     * row built here carries the ViewHolder tag that the else branch relies on. A null bean leaves
     * a recycled row showing its previous user.
     */
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_parise, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PariseBean bean = data.get(position);
        if (bean != null) {
            ImageLoader.getInstance().loadAvatar(holder.avatar, bean.getHeadPic());
            holder.nickname.setText(bean.getNickName());
        }
        return convertView;
    }

    class ViewHolder {
        CustomImageView avatar;// 头像
        TextView nickname;// 昵称

        ViewHolder(View itemView) {
            avatar = (CustomImageView) itemView.findViewById(R.id.civ_parise_head);
            nickname = (TextView) itemView.findViewById(R.id.tv_parise_name);
        }
    }
}
