package com.app.wantoutiao.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.comment.CommentSecondaryBean;
import com.app.wantoutiao.bean.comment.NormalComment;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.config.ApiUrls;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.comment.CommentCallback;
import com.google.gson.reflect.TypeToken;

/**
 * 评论列表页的评论输入：评论文章（或话题），commentDetail 不为空时回复这条评论
 */
public class CommentLoader {

    private static CommentLoader instance;
    private CommentManager.CommentInputDialog inputDialog;

    private CommentLoader() {
    }

    public static CommentLoader getInstance() {
        if (instance == null) {
            instance = new CommentLoader();
        }
        return instance;
    }

    /**
     * isArticle 为 true 时 targetId 是文章 id，否则是话题 id
     */
    public void showCommentDialog(Context context, final String pageName, final String targetId,
                                  final CommentSecondaryBean commentDetail, final CommentCallback callback,
                                  final boolean isArticle) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (!UserInforManager.getInstance().hasTask()) {
            UserInforManager.getInstance().startPhoneLogin((Activity) context);
            return;
        }
        if (TextUtils.isEmpty(targetId)) {
            ToastUtil.show(DataBean.getErrorMsg());
            return;
        }
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
        String hint = commentDetail == null ? null
                : context.getString(R.string.comment_input_reply, commentDetail.getINickName());
        inputDialog = new CommentManager.CommentInputDialog(context, hint, new CommentManager.CommentInputDialog.OnSendListener() {
            @Override
            public void onSend(final CommentManager.CommentInputDialog dialog, String content) {
                RequestParams params = new RequestParams();
                params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
                params.put(isArticle ? "articleId" : "topicId", targetId);
                params.put("content", content);
                params.put("parentCmtId", commentDetail == null ? "0" : commentDetail.getICommentId());
                HttpClient.addCommonParams(params);
                HttpClient.post(ApiUrls.PUBLISH_COMMENT_URL, new TypeToken<DataBean<NormalComment>>() {
                }.getType(), pageName, params, new HttpCallback<DataBean<NormalComment>>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(DataBean<NormalComment> response) {
                        dialog.setSending(false);
                        if (response.noError()) {
                            dialog.clearAndDismiss();
                            ToastUtil.show(AppApplication.getInstance().getString(R.string.comment_success));
                            if (callback != null) {
                                callback.onSuccess(response.getData());
                            }
                        } else {
                            String msg = TextUtils.isEmpty(response.getMsg()) ? DataBean.getErrorMsg() : response.getMsg();
                            ToastUtil.show(msg);
                            if (callback != null) {
                                callback.onError(new VolleyError(msg));
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        dialog.setSending(false);
                        ToastUtil.show(AppApplication.getInstance().getString(R.string.neterror));
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
            }
        });
        inputDialog.show();
    }
}
