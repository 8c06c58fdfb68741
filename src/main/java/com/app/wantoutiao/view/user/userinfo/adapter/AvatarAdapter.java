/*
 * A grid adapter for preset avatars. Each cell shows the image, the name and a select mark driven
 * by the bean's selected flag, which AvatarActivity changes before calling notifyDataSetChanged.
 */
package com.app.wantoutiao.view.user.userinfo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.util.ScreenUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseListAdapter;
import com.app.wantoutiao.bean.infor.AvatarBean;
import com.app.wantoutiao.custom.view.CustomImageView;

import java.util.List;

public class AvatarAdapter extends BaseListAdapter<AvatarBean> {
	public AvatarAdapter(List<AvatarBean> data, Context context) {
		super(data, context);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		AvatarViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_avater_layout, null);
			holder = new AvatarViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AvatarViewHolder) convertView.getTag();
		}
		AvatarBean info = data.get(position);
		if (info != null) {
			// A null or empty url or name skips the matching call, so that view keeps whatever it
			// showed before.
			if (info.url != null && !TextUtils.isEmpty(info.url)) {
				// 设置头像图片
				ImageLoader.getInstance().displayImage(holder.avatar, info.url);
			}

			if (info.name != null && !TextUtils.isEmpty(info.name)) {
				// 设置名称
				holder.name.setText(info.name);
			}
			// The mark always follows info.selected, so each redraw replaces any visibility set
			// directly on the view.
			if (info.selected) {
				// 设置选中标志
				holder.selectMark.setVisibility(View.VISIBLE);
			} else {
				holder.selectMark.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class AvatarViewHolder {
		public CustomImageView avatar;// 头像
		public TextView name;// 名称
		private ImageView selectMark;// 选择标记

		AvatarViewHolder(View itemView) {
			avatar = (CustomImageView) itemView.findViewById(R.id.mieravatar_item_icon);
			// Sized once per inflated cell, with 200 by 200 passed to ScreenUtils.setViewSize.
			ScreenUtils.setViewSize(avatar, 200, 200);
			name = (TextView) itemView.findViewById(R.id.mieravatar_item_name);
			selectMark = (ImageView) itemView.findViewById(R.id.mieravatar_item_select);
		}
	}
}
