/*
 * Shows prompt dialogs from one shared instance: a level-up notice, and a denied-permissions
 * notice whose positive button opens this app's system settings page. Both public entry points
 * build a title and description and hand them to the private show. The private show closes any
 * dialog this helper still holds, inflates the prompt layout, wires the buttons and stores the new
 * dialog. Only one dialog is tracked at a time, so a new prompt replaces the one before it.
 */
package com.app.wantoutiao.custom.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.app.wantoutiao.R;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 简单对话框：升级提示、权限被永久拒绝的提示
 */
public class InputDialogHelper {

    public interface InputDialogListener {
        void onConfirm();

        void onClear();

        void onCancel();
    }

    /**
     * Created eagerly; the instance and its dialog field are shared by every caller.
     */
    private static final InputDialogHelper instance = new InputDialogHelper();

    /**
     * The last dialog shown by this helper; dismiss closes it and sets it back to null.
     */
    private Dialog dialog;
    /**
     * 输入框对话框的输入框；没有显示过输入框对话框时为 null
     */
    private EditText editText;

    private InputDialogHelper() {
    }

    public static InputDialogHelper getInstance() {
        return instance;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * 等级提升提示
     *
     * @param prevRankName 原等级
     * @param rankName     新等级
     */
    public void showLevelUp(Activity activity, String prevRankName, String rankName) {
        // Example: with prevRankName empty the text is "您已升级为 " plus the new name; otherwise both
        // names appear.
        String desc = TextUtils.isEmpty(prevRankName)
                ? "您已升级为 " + rankName
                : "您已从 " + prevRankName + " 升级为 " + rankName;
        // A null negative text hides the second button, and a null action means the positive
        // button only closes the dialog.
        show(activity, "恭喜升级", desc, "知道了", null, true, null);
    }

    /**
     * 权限被永久拒绝时提示去系统设置里开启
     *
     * @param cancelable  是否可以通过返回键或点外面关闭
     * @param permissions 被拒绝的权限
     */
    public void show(final Activity activity, boolean cancelable, String[] permissions) {
        // LinkedHashSet keeps first-seen order and drops duplicates, so READ and WRITE external
        // storage both become "存储" and are listed once.
        Set<String> names = new LinkedHashSet<String>();
        if (permissions != null) {
            for (String permission : permissions) {
                names.add(permissionName(permission));
            }
        }
        // With a null or empty permissions array, the joined list after the colon is empty.
        String desc = "以下权限已被禁止：" + TextUtils.join("、", names) + "\n请在 设置-应用-权限 中开启";
        show(activity, "权限申请", desc, "去设置", "取消", cancelable, new Runnable() {
            @Override
            public void run() {
                // Opens this app's details page in system settings. If starting the activity
                // throws, the error is printed and ignored.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Null gives an empty name. Unknown permissions fall back to the text after the last dot, e.g.
     * "android.permission.RECORD_AUDIO" gives "RECORD_AUDIO"; a string without a dot is kept
     * whole, because lastIndexOf returns -1.
     */
    private static String permissionName(String permission) {
        if (permission == null) {
            return "";
        }
        switch (permission) {
            case "android.permission.READ_PHONE_STATE":
                return "电话";
            case "android.permission.WRITE_EXTERNAL_STORAGE":
            case "android.permission.READ_EXTERNAL_STORAGE":
                return "存储";
            case "android.permission.CAMERA":
                return "相机";
            case "android.permission.READ_CONTACTS":
                return "通讯录";
            default:
                return permission.substring(permission.lastIndexOf('.') + 1);
        }
    }

    private void show(Activity activity, String title, String desc, String positiveText, String negativeText,
                      boolean cancelable, final Runnable onPositive) {
        // Nothing is shown for a null or finishing activity, and in that case the previous dialog
        // is left as it was.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The previous dialog is closed before the new one is built, keeping at most one on
        // screen.
        dismiss();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_prompt, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_desc)).setText(desc);
        TextView positive = (TextView) view.findViewById(R.id.btn_positive);
        TextView negative = (TextView) view.findViewById(R.id.btn_negative);
        positive.setText(positiveText);
        // A null negative text hides the second button and gives a single-button dialog.
        if (negativeText == null) {
            negative.setVisibility(View.GONE);
        } else {
            negative.setText(negativeText);
        }
        final Dialog current = new CustomDialog(activity, R.style.CustomDialogStyle);
        current.requestWindowFeature(Window.FEATURE_NO_TITLE);
        current.setContentView(view);
        current.setCancelable(cancelable);
        // The cancelable flag governs both the back key and touches outside the dialog.
        current.setCanceledOnTouchOutside(cancelable);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the positive action runs, so the settings screen opens
                // over a closed prompt.
                current.dismiss();
                if (onPositive != null) {
                    onPositive.run();
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current.dismiss();
            }
        });
        // Stored before show so the next call to this method can close it.
        dialog = current;
        current.show();
    }

    /**
     * Errors while closing are printed and ignored, and the field is cleared either way.
     */
    private void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }
}
