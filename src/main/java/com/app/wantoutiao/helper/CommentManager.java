package com.app.wantoutiao.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.comment.CommentDetail;
import com.app.wantoutiao.bean.comment.NewsComment;
import com.app.wantoutiao.callback.CommentCallback;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.config.ApiUrls;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.manager.UserInforManager;
import com.google.gson.reflect.TypeToken;

/**
 * 文章评论输入框：发表评论或回复 commentDetail
 */
public class CommentManager {

    private static CommentManager instance;
    private CommentInputDialog inputDialog;

    private CommentManager() {
    }

    public static CommentManager getInstance() {
        if (instance == null) {
            instance = new CommentManager();
        }
        return instance;
    }

    /**
     * 打开评论输入框；commentDetail 不为空时是回复这条评论。未登录时打开登录
     */
    public void showCommentDialog(Activity activity, final String pageName, final String articleId,
                                  final CommentDetail commentDetail, final CommentCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!UserInforManager.getInstance().hasTask()) {
            UserInforManager.getInstance().startPhoneLogin(activity);
            return;
        }
        if (TextUtils.isEmpty(articleId)) {
            ToastUtil.show(DataBean.getErrorMsg());
            return;
        }
        release();
        String hint = commentDetail == null ? null
                : activity.getString(R.string.comment_input_reply, commentDetail.getNickName());
        inputDialog = new CommentInputDialog(activity, hint, new CommentInputDialog.OnSendListener() {
            @Override
            public void onSend(final CommentInputDialog dialog, String content) {
                RequestParams params = new RequestParams();
                params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
                params.put("articleId", articleId);
                params.put("content", content);
                params.put("parentCmtId", commentDetail == null ? "0" : commentDetail.getId());
                if (commentDetail != null) {
                    params.put("toUid", commentDetail.getUid());
                }
                HttpClient.addCommonParams(params);
                HttpClient.post(ApiUrls.PUBLISH_COMMENT_URL, new TypeToken<DataBean<NewsComment>>() {
                }.getType(), pageName, params, new HttpCallback<DataBean<NewsComment>>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.commentStart();
                        }
                    }

                    @Override
                    public void onSuccess(DataBean<NewsComment> response) {
                        dialog.setSending(false);
                        if (response.noError()) {
                            dialog.clearAndDismiss();
                            ToastUtil.show(AppApplication.getInstance().getString(R.string.comment_success));
                            if (callback != null) {
                                callback.commentSuccess(response.getData());
                            }
                        } else {
                            String msg = TextUtils.isEmpty(response.getMsg()) ? DataBean.getErrorMsg() : response.getMsg();
                            ToastUtil.show(msg);
                            if (callback != null) {
                                callback.commentFail(new VolleyError(msg));
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        dialog.setSending(false);
                        ToastUtil.show(AppApplication.getInstance().getString(R.string.neterror));
                        if (callback != null) {
                            callback.commentFail(error);
                        }
                    }
                });
            }
        });
        inputDialog.show();
    }

    /**
     * 页面销毁时关闭输入框并释放它持有的页面
     */
    public void release() {
        if (inputDialog != null) {
            try {
                inputDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputDialog = null;
        }
    }

    /**
     * 贴在屏幕底部的评论输入框，打开时弹出软键盘；CommentLoader 也使用它
     */
    static class CommentInputDialog extends Dialog {

        interface OnSendListener {
            /**
             * 点击发送且内容不为空时调用，此时发送按钮已禁用，请求结束后调用 setSending(false)
             */
            void onSend(CommentInputDialog dialog, String content);
        }

        private EditText input;
        private View send;

        CommentInputDialog(Context context, String hint, final OnSendListener listener) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_comment_input);
            setCanceledOnTouchOutside(true);
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            input = (EditText) findViewById(R.id.comment_input_edit);
            if (!TextUtils.isEmpty(hint)) {
                input.setHint(hint);
            }
            send = findViewById(R.id.comment_input_send);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = input.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.show(getContext().getString(R.string.comment_input_empty));
                        return;
                    }
                    setSending(true);
                    listener.onSend(CommentInputDialog.this, content);
                }
            });
        }

        void setSending(boolean sending) {
            send.setEnabled(!sending);
        }

        void clearAndDismiss() {
            input.setText("");
            if (isShowing()) {
                dismiss();
            }
        }
    }
}
