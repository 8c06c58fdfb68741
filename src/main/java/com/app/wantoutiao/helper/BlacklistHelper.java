package com.app.wantoutiao.helper;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.adapter.CommentAdapter;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.infor.AttentionAndFansBean;
import com.app.wantoutiao.bean.interactive.IDefriend;
import com.app.wantoutiao.bean.speak.ILaud;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.config.ApiUrls;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.db.DatabaseManager;
import com.app.wantoutiao.listener.LaudListener;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.user.userinfo.BlacklistButton;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 黑名单（被拉黑用户的评论和点赞不显示）以及评论点赞
 */
public class BlacklistHelper {

    private static final String TAG = "BlacklistHelper";
    /**
     * 本地缓存的黑名单 uid，以逗号分隔
     */
    private static final String PREF_BLACKLIST = "blacklist_uids";

    private static BlacklistHelper instance;

    /**
     * 加载前为 null；整体替换而不修改，后台线程加载时主线程读到的总是完整的一份
     */
    private volatile Set<String> blacklist;

    /**
     * 本次启动后点过赞的评论 id
     */
    private final Set<String> sessionLauds = new HashSet<>();

    private BlacklistHelper() {
    }

    public static synchronized BlacklistHelper getInstance() {
        if (instance == null) {
            instance = new BlacklistHelper();
        }
        return instance;
    }

    /**
     * 已加载的黑名单 uid，尚未加载时为 null
     */
    public Set<String> getBlacklist() {
        return blacklist;
    }

    public boolean isBlacklisted(String uid) {
        Set<String> current = blacklist;
        return current != null && !TextUtils.isEmpty(uid) && current.contains(uid);
    }

    /**
     * 先读本地缓存，再从服务器更新（已登录时）。可在后台线程调用
     */
    public void load() {
        String cached = PreferenceManager2.getInstance().getString(PREF_BLACKLIST, "");
        Set<String> uids = new HashSet<>();
        if (!TextUtils.isEmpty(cached)) {
            Collections.addAll(uids, cached.split(","));
        }
        blacklist = uids;
        refresh();
    }

    /**
     * 从服务器取当前用户的黑名单，未登录时不请求
     */
    public void refresh() {
        if (!UserInforManager.getInstance().hasTask()) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
        HttpClient.addCommonParams(params);
        HttpClient.post(ApiUrls.BLACK_LIST_URL, new TypeToken<DataBean<List<AttentionAndFansBean>>>() {
        }.getType(), TAG, params, new HttpCallback<DataBean<List<AttentionAndFansBean>>>() {
            @Override
            public void onSuccess(DataBean<List<AttentionAndFansBean>> response) {
                if (!response.noError()) {
                    return;
                }
                Set<String> uids = new HashSet<>();
                if (response.getData() != null) {
                    for (AttentionAndFansBean user : response.getData()) {
                        if (user != null && !TextUtils.isEmpty(user.getUid())) {
                            uids.add(user.getUid());
                        }
                    }
                }
                save(uids);
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 拉黑或取消拉黑 friend，成功后更新按钮；未登录时打开登录
     */
    public void toggleBlacklist(Context context, final IDefriend friend, final BlacklistButton button) {
        if (!UserInforManager.getInstance().hasTask()) {
            if (context instanceof Activity) {
                UserInforManager.getInstance().startPhoneLogin((Activity) context);
            }
            return;
        }
        final String friendUid = friend.getIUid();
        final boolean add = !friend.getIInBlacklist();
        RequestParams params = new RequestParams();
        params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
        params.put("blackUid", friendUid);
        // 1 拉黑，0 取消拉黑
        params.put("operateType", add ? "1" : "0");
        HttpClient.addCommonParams(params);
        button.setEnabled(false);
        HttpClient.post(ApiUrls.OPERATE_BLACK_URL, new TypeToken<DataBean<Object>>() {
        }.getType(), TAG, params, new HttpCallback<DataBean<Object>>() {
            @Override
            public void onSuccess(DataBean<Object> response) {
                button.setEnabled(true);
                if (!response.noError()) {
                    ToastUtil.show(TextUtils.isEmpty(response.getMsg()) ? DataBean.getErrorMsg() : response.getMsg());
                    return;
                }
                friend.setIInBlacklist(add);
                button.setBlacklisted(add);
                Set<String> uids = blacklist == null ? new HashSet<String>() : new HashSet<>(blacklist);
                if (add) {
                    uids.add(friendUid);
                } else {
                    uids.remove(friendUid);
                }
                save(uids);
                ToastUtil.show(add ? "已加入黑名单" : "已移出黑名单");
            }

            @Override
            public void onError(VolleyError error) {
                button.setEnabled(true);
                ToastUtil.show(AppApplication.getInstance().getString(R.string.neterror));
            }
        });
    }

    /**
     * 退出登录：清空黑名单和它的缓存
     */
    public void clear() {
        HttpClient.cancel(TAG);
        blacklist = new HashSet<>();
        PreferenceManager2.getInstance().putString(PREF_BLACKLIST, "");
    }

    /**
     * 主界面销毁时取消未完成的请求并释放内存中的黑名单，下次启动从缓存重新加载
     */
    public void release() {
        HttpClient.cancel(TAG);
        blacklist = null;
    }

    /**
     * 评论是否已赞过。includeStored 为 true 时包括以前点的赞（本地 comment_zan 表记录的），
     * 为 false 时只看本次启动后在这里点的赞
     */
    public boolean isLauded(String commentId, boolean includeStored) {
        if (TextUtils.isEmpty(commentId)) {
            return false;
        }
        return includeStored ? CommentAdapter.getPraisedIds().contains(commentId) : sessionLauds.contains(commentId);
    }

    /**
     * 给 container 的 tag（ILaud）点赞；tag 为 true 表示已赞过。container 中 id 为 comment_zan 的
     * TextView 显示点赞数
     */
    public void laud(final FrameLayout container, final LaudListener listener) {
        if (container == null) {
            return;
        }
        Object tag = container.getTag();
        if (tag instanceof Boolean && (Boolean) tag) {
            ToastUtil.show("您已经赞过");
            return;
        }
        if (!(tag instanceof ILaud)) {
            return;
        }
        final ILaud entity = (ILaud) tag;
        final String commentId = entity.getICommentId();
        // 请求期间再点视为已赞，失败后恢复
        container.setTag(true);
        if (listener != null) {
            listener.onLaudStart(entity);
        }
        RequestParams params = new RequestParams();
        params.put("uid", UserInforManager.getInstance().hasTask()
                ? UserInforManager.getInstance().getUserInfor().getUid() : "0");
        params.put("type", "1");
        params.put("commentId", commentId);
        params.put("operateType", "0");
        params.put("parentCmtId", "0");
        HttpClient.addCommonParams(params);
        HttpClient.post(ApiUrls.PRAISE_URL, new TypeToken<DataBean<Object>>() {
        }.getType(), TAG, params, new HttpCallback<DataBean<Object>>() {
            @Override
            public void onSuccess(DataBean<Object> response) {
                if (!response.noError()) {
                    container.setTag(entity);
                    ToastUtil.show(TextUtils.isEmpty(response.getMsg()) ? DataBean.getErrorMsg() : response.getMsg());
                    return;
                }
                String laudNum = (NumberUtils.parseInt(entity.getILaudNum(), 0) + 1) + "";
                entity.setILaudNum(laudNum);
                CommentAdapter.getPraisedIds().add(commentId);
                sessionLauds.add(commentId);
                storeLaud(commentId);
                View countView = container.findViewById(R.id.comment_zan);
                if (countView instanceof TextView) {
                    ((TextView) countView).setText(laudNum);
                    countView.setEnabled(false);
                }
                if (listener != null) {
                    listener.onLaudSuccess(entity);
                }
            }

            @Override
            public void onError(VolleyError error) {
                container.setTag(entity);
                ToastUtil.show(AppApplication.getInstance().getString(R.string.neterror));
            }
        });
    }

    private void save(Set<String> uids) {
        blacklist = uids;
        PreferenceManager2.getInstance().putString(PREF_BLACKLIST, TextUtils.join(",", uids));
    }

    private void storeLaud(String commentId) {
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDbHelper().getWritableDatabase();
            db.execSQL("insert into comment_zan values (?)", new Object[]{commentId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
