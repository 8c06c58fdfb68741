/*
 * A list adapter for users, with a follow button on each row. getItemView fills recycled rows
 * through ViewHolder and decides for each row whether the button shows. The button is hidden when
 * source is "1" and showOwnButton is false, and on the signed-in user's own row. Otherwise
 * bindFollowButton draws it from the row's status and stores the bean as the button's tag. Taps
 * reach onFollowClick with the adapter as the click listener; it reads that tag, posts a follow or
 * unfollow request, and on success stores the server's new status in the bean and redraws. Without
 * hasTask(), a tap opens phone login instead.
 */
package com.app.wantoutiao.view.user.userinfo.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.ToastUtil;
import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseListAdapter;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.infor.AttentionAndFansBean;
import com.app.wantoutiao.bean.infor.AttentionStautsBean;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.UserInforManager;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionAndFansAdapter extends BaseListAdapter<AttentionAndFansBean> implements View.OnClickListener {
    /**
     * Compared with "1", together with showOwnButton, to decide whether follow buttons are hidden
     * on every row.
     */
    private String source;
    private boolean showOwnButton;

    public AttentionAndFansAdapter(List<AttentionAndFansBean> data, Context context, String source, boolean showOwnButton) {
        super(data, context);
        this.source = source;
        this.showOwnButton = showOwnButton;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are reused, so each non-null bean resets the badge, signature and button visibility
        // instead of keeping another user's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myhome_attentionandfans, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AttentionAndFansBean bean = data.get(position);
        if (bean != null) {
            ImageLoader.getInstance().displayHeadImage(holder.avatar, bean.getHeadPic());
            holder.nickname.setText(bean.getNickName());
            if (bean.getIsAuthor()) {
                holder.authorBadge.setVisibility(View.VISIBLE);
            } else {
                holder.authorBadge.setVisibility(View.GONE);
            }
            // An empty or null signature falls back to the default signature string.
            if (TextUtils.isEmpty(bean.getSignature())) {
                holder.signature.setText(AppApplication.getInstance().getString(R.string.user_signature));
            } else {
                holder.signature.setText(bean.getSignature());
            }
            //显示关注按钮逻辑

            String uid = bean.getUid();

            // The source check comes first and hides the button no matter who is signed in. The
            // own-row check runs only when hasTask() is true, so getUserInfor() is read only in
            // that case.
            if (TextUtils.equals(source, "1") && !showOwnButton) {
                holder.attentionButton.setVisibility(View.GONE);
            } else if (UserInforManager.getInstance().hasTask()) {
                if (TextUtils.equals(UserInforManager.getInstance().getUserInfor().getUid(), uid)) {
                    holder.attentionButton.setVisibility(View.GONE);
                } else {
                    bindFollowButton(holder, bean);
                }
            } else { //没有登录则显示
                // The button still shows when hasTask() is false. A tap then leads to login in
                // onFollowClick.
                bindFollowButton(holder, bean);
            }
        }

        return convertView;
    }

    private void bindFollowButton(ViewHolder holder, AttentionAndFansBean bean) {
        holder.attentionButton.setVisibility(View.VISIBLE);
        // Index 0 is the left compound drawable and is used without a null check, so the row
        // layout must give the button one. Status "0" gives level 4, selected and the follow
        // label. Status "1" gives level 5, unselected and the followed label. Any other value,
        // including null, gives level 1, unselected and the mutual label.
        String status = bean.getStatus();
        if (TextUtils.equals(status, "0")) { //0未关注，1已关注，其他互粉
            holder.attentionButton.getCompoundDrawables()[0].setLevel(4);
            holder.attentionButton.setSelected(true);
            holder.attentionButton.setText(context.getResources().getString(R.string.homepage_attention));
        } else if (TextUtils.equals(status, "1")) {
            holder.attentionButton.getCompoundDrawables()[0].setLevel(5);
            holder.attentionButton.setSelected(false);
            holder.attentionButton.setText(context.getResources().getString(R.string.homepage_attentioned));
        } else {
            holder.attentionButton.getCompoundDrawables()[0].setLevel(1);
            holder.attentionButton.setSelected(false);
            holder.attentionButton.setText(context.getResources().getString(R.string.homepage_attention_eachother));
        }
        // The tag carries the bean to onFollowClick. It is set on every bind, so a recycled button
        // always points at its current row.
        holder.attentionButton.setTag(bean);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            // Only the follow button is given this listener, in ViewHolder, and the id check keeps
            // any other view out.
            if (id == R.id.tv_attention) {
                onFollowClick(v);
            }
        }
    }


    public void onFollowClick(View v) {
        if (v != null) {
            if (UserInforManager.getInstance().hasTask()) {
                Object tag = v.getTag();

                if (tag instanceof AttentionAndFansBean) {
                    final AttentionAndFansBean item = (AttentionAndFansBean) tag;

                    Map<String, String> paramsMap = new HashMap<String, String>();

                    String uid;
                    if (UserInforManager.getInstance().hasTask()) {
                        uid = UserInforManager.getInstance().getUserInfor().getUid();
                    } else {
                        uid = "0";
                    }
                    paramsMap.put("uid", uid);//我的ID
                    paramsMap.put("toUid", item.getUid());
                    // Type is "1" (follow) when the status is "0", else "2" (unfollow), so tapping
                    // a mutual-follow row also unfollows.
                    paramsMap.put("type", TextUtils.equals(item.getStatus(), "0") ? "1" : "2");//1添加关注，2取消关注
                    HttpCallback httpCallback = new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResult((DataBean) result);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The dialog call casts context to Activity, as does the login call
                            // below, so the adapter must be built with an Activity context.
                            if (context != null) {
                                DialogManager.getInstance().showLoading((Activity) context, AppApplication.getInstance().getResources().getString(R.string.homepage_attention_start));
                            }
                        }

                        @Override
                        public void onError(VolleyError volleyError) {
                            DialogManager.getInstance().dismissLoading();
                            if (context != null) {
                                ToastUtil.show(context.getResources().getString(R.string.neterror));

                            }
                        }


                        public void handleResult(DataBean<AttentionStautsBean> t) {
                            DialogManager.getInstance().dismissLoading();
                            if (t.noError() && t.getData() != null) {
                                AttentionStautsBean bean = t.getData();
                                if (bean != null) {
                                    // 关注 关注成功  取消关注成功
                                    if (TextUtils.equals(item.getStatus(), "0"))
                                        ToastUtil.show(AppApplication.getInstance().getResources().getString(R.string.homepage_attentionsucc));
                                    else
                                        ToastUtil.show(AppApplication.getInstance().getResources().getString(R.string.homepage_attentioncanclesucc));
                                    item.setStatus(bean.getStatus());
                                    notifyDataSetChanged();


                                } else {
                                    // Reached only if getData() returns null on its second call,
                                    // because the outer check already requires non-null data.
                                    ToastUtil.show(AppApplication.getInstance().getResources().getString(R.string.dataerror));
                                }
                            } else {
                                ToastUtil.show(t.getUnderstoodMsg());
                            }
                        }

                    };
                    HttpClient.postRequest("http://api.sample-news.example/my/follow", (new TypeToken<DataBean<AttentionStautsBean>>() {
                    }).getType(), "", paramsMap, httpCallback);
                }
            } else {
                if (context != null) {
                    UserInforManager.getInstance().startPhoneLogin((Activity) context);
                }
            }
        }
    }

    class ViewHolder {
        CustomImageView avatar;//头像
        TextView nickname;//昵称
        TextView signature;//签名
        TextView attentionButton;//关注按钮
        View authorBadge;//媒体号

        ViewHolder(View itemView) {
            avatar = (CustomImageView) itemView.findViewById(R.id.civ_head);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            attentionButton = (TextView) itemView.findViewById(R.id.tv_attention);
            signature = (TextView) itemView.findViewById(R.id.tv_signature);
            authorBadge = itemView.findViewById(R.id.prodate_head);
            // Each inflated row registers the adapter once as its button's click listener. Later
            // binds only change the tag.
            attentionButton.setOnClickListener(AttentionAndFansAdapter.this);
        }
    }
}
