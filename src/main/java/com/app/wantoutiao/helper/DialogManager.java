package com.app.wantoutiao.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.utils.util.ScreenUtils;
import com.app.wantoutiao.R;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * 加载框、提示框（标题/内容/确定/取消）和自定义 View 弹框。
 * 自定义 View 弹框叠放显示：关闭的是最上面一个（用户正在操作的），下面的随之露出。
 * 参数 Map：title、desc、btnPosi、btnNega（提示框）；width(dp)、height(dp，-1 为铺满)、touchOutside、anim、local（弹框）
 */
public class DialogManager {

    private static final DialogManager instance = new DialogManager();

    private ProgressDialog loadingDialog;
    private final Deque<Dialog> dialogs = new ArrayDeque<Dialog>();
    private Dialog promptDialog;
    private DialogCallback callback;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        return instance;
    }

    /** 提示框按钮回调；确定为 onPositive / onConfirm，取消为 onNegative / onCancel */
    public interface DialogCallback {
        default void onPositive() {
            onConfirm();
        }

        default void onNegative() {
            onCancel();
        }

        default void onConfirm() {
        }

        default void onCancel() {
        }
    }

    // ---------------- 加载框 ----------------

    public void showLoading(Activity activity) {
        showLoading(activity, "");
    }

    public void showLoading(Activity activity, String msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissLoading();
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setMessage(TextUtils.isEmpty(msg) ? "加载中..." : msg);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void show(Activity activity, String msg) {
        showLoading(activity, msg);
    }

    public void showProgress(Activity activity, String msg) {
        showLoading(activity, msg);
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            dismissSafely(loadingDialog);
            loadingDialog = null;
        }
    }

    public void dismissProgress() {
        dismissLoading();
    }

    // ---------------- 自定义 View 弹框 ----------------

    public void show(View view, Activity activity, Map<String, ?> params, DialogInterface.OnKeyListener keyListener) {
        if (activity == null || activity.isFinishing() || view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        Dialog dialog = new Dialog(activity, R.style.CustomDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        applyParams(dialog, activity, params);
        dialogs.push(dialog);
        dialog.show();
    }

    public void showDialog(View view, Activity activity, Map<String, ?> params, DialogInterface.OnKeyListener keyListener) {
        show(view, activity, params, keyListener);
    }

    public void showViewDialog(View view, Activity activity, Map<String, ?> params, DialogInterface.OnKeyListener keyListener) {
        show(view, activity, params, keyListener);
    }

    public void showCustomDialog(View view, Activity activity, Map<String, ?> params, DialogInterface.OnKeyListener keyListener) {
        show(view, activity, params, keyListener);
    }

    private void applyParams(Dialog dialog, Context context, Map<String, ?> params) {
        boolean touchOutside = true;
        Window window = dialog.getWindow();
        if (params != null) {
            if (params.get("touchOutside") instanceof Boolean) {
                touchOutside = (Boolean) params.get("touchOutside");
            }
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (params.get("width") instanceof Integer) {
                    lp.width = size(context, (Integer) params.get("width"));
                }
                if (params.get("height") instanceof Integer) {
                    lp.height = size(context, (Integer) params.get("height"));
                }
                if (params.get("local") instanceof Integer) {
                    lp.gravity = (Integer) params.get("local");
                }
                window.setAttributes(lp);
                if (params.get("anim") instanceof Integer) {
                    window.setWindowAnimations((Integer) params.get("anim"));
                }
            }
        }
        dialog.setCanceledOnTouchOutside(touchOutside);
    }

    private int size(Context context, int dp) {
        return dp < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : ScreenUtils.dip2px(context, dp);
    }

    /** 最上面仍在显示的弹框 */
    public Dialog getCurrentDialog() {
        while (!dialogs.isEmpty() && !dialogs.peek().isShowing()) {
            dialogs.pop();
        }
        return dialogs.peek();
    }

    public void dismissCurrent() {
        if (getCurrentDialog() != null) {
            dismissSafely(dialogs.pop());
        }
    }

    public void dismissViewDialog() {
        dismissCurrent();
    }

    public void dismissDialog() {
        dismissCurrent();
    }

    /** 关闭加载框和当前弹框 */
    public void dismiss() {
        dismissLoading();
        dismissCurrent();
    }

    public void dismissAll() {
        dismiss();
        dismissPromptDialog();
    }

    // ---------------- 提示框 ----------------

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public void setPromptCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public void showDialog(Activity activity, Map<String, ?> params) {
        showPromptDialog(activity, params);
    }

    public void showPromptDialog(Context context, Map<String, ?> params) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dismissPromptDialog();
        final DialogCallback dialogCallback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_prompt, null);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView desc = (TextView) view.findViewById(R.id.tv_desc);
        TextView positive = (TextView) view.findViewById(R.id.btn_positive);
        TextView negative = (TextView) view.findViewById(R.id.btn_negative);
        setText(title, params, "title");
        setText(desc, params, "desc");
        setText(positive, params, "btnPosi");
        setText(negative, params, "btnNega");

        final Dialog dialog = new Dialog(context, R.style.CustomDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely(dialog);
                if (dialogCallback != null) {
                    dialogCallback.onPositive();
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely(dialog);
                if (dialogCallback != null) {
                    dialogCallback.onNegative();
                }
            }
        });
        promptDialog = dialog;
        dialog.show();
    }

    private void setText(TextView view, Map<String, ?> params, String key) {
        Object value = params == null ? null : params.get(key);
        if (value == null || TextUtils.isEmpty(value.toString())) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(value.toString());
            view.setVisibility(View.VISIBLE);
        }
    }

    public boolean isPromptDismissed() {
        return promptDialog == null || !promptDialog.isShowing();
    }

    public void dismissPromptDialog() {
        if (promptDialog != null) {
            dismissSafely(promptDialog);
            promptDialog = null;
        }
    }

    /** 页面恢复时丢掉已不在显示的弹框 */
    public void onResume() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog = null;
        }
        getCurrentDialog();
        if (promptDialog != null && !promptDialog.isShowing()) {
            promptDialog = null;
        }
    }

    private void dismissSafely(Dialog dialog) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
