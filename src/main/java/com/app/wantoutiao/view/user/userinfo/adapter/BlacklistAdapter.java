/*
 * Supplies the rows of a blacklist screen's list. A row view is inflated only when the list offers
 * none to reuse, and its child views are looked up once into a ViewHolder kept in the row's tag.
 * Each call refills those views from the bean at the position and sets that bean as the button's
 * tag, so the button's own code can act on that user.
 */
package com.app.wantoutiao.view.user.userinfo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseListAdapter;
import com.app.wantoutiao.bean.infor.AttentionAndFansBean;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.view.user.userinfo.BlacklistButton;

import java.util.List;

/**
 * 黑名单中的用户：头像、昵称和拉黑按钮（按钮的 tag 是这个用户）
 */
public class BlacklistAdapter extends BaseListAdapter<AttentionAndFansBean> {

    public BlacklistAdapter(List<AttentionAndFansBean> data, Context context) {
        super(data, context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder, so findViewById runs once per inflated view,
        // not once per bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_blacklist, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AttentionAndFansBean bean = data.get(position);
        // A null bean leaves a recycled row showing the avatar, name and tag of the user it last
        // displayed.
        if (bean != null) {
            ImageLoader.getInstance().loadAvatar(holder.avatar, bean.getHeadPic());
            holder.nickname.setText(bean.getNickName());
            holder.button.setTag(bean);
        }
        return convertView;
    }

    class ViewHolder {
        CustomImageView avatar;// 头像
        TextView nickname;// 昵称
        BlacklistButton button;// 拉黑

        ViewHolder(View itemView) {
            avatar = (CustomImageView) itemView.findViewById(R.id.civ_head);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            button = (BlacklistButton) itemView.findViewById(R.id.tv_blacklist);
        }
    }
}
