/*
 * A report dialog built once per instance, with one CheckBox per entry of a string-array resource.
 * show stores the target ids, creates the dialog on first use, unchecks every box and shows it.
 * The submit button collects the checked reason texts and posts them with the stored ids through
 * HttpClient. The submitting flag stops a second post while one is running, and the dialog closes
 * only on a successful response.
 */
package com.app.wantoutiao.custom.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.config.ApiUrls;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.helper.HttpClient;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报对话框：勾选举报原因后提交到 REPORT_URL
 * 参数：objectId 被举报内容的id，pageType 页面类型，reportType 举报类型，reason 勾选的原因(以逗号分隔)
 */
public class ReportDialog {

    private static final String TAG = "ReportDialog";

    private final Context context;
    private Dialog dialog;
    /**
     * Filled once by createDialog in string-array order; submit reads them in the same order, so
     * reasons are joined in array order.
     */
    private final List<CheckBox> reasonBoxes = new ArrayList<CheckBox>();
    private String objectId;
    private String pageType;
    private String reportType;
    /**
     * Set in onStart and cleared on success or error; submit ignores clicks while it is true.
     */
    private boolean submitting;

    public ReportDialog(Context context) {
        this.context = context;
    }

    public void showReport(String objectId, String pageType, String reportType) {
        show(objectId, pageType, reportType);
    }

    /**
     * @param objectId   被举报内容的id
     * @param pageType   页面类型
     * @param reportType 举报类型
     */
    public void show(String objectId, String pageType, String reportType) {
        // Only an Activity context is checked for finishing; any other context always goes on to
        // show.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Stored on every call, so a reused dialog reports the latest target.
        this.objectId = objectId;
        this.pageType = pageType;
        this.reportType = reportType;
        // Built on the first show and reused afterwards, so the checkboxes are created only once.
        if (dialog == null) {
            dialog = createDialog();
        }
        // Every box is unchecked so choices from an earlier report do not carry over.
        for (CheckBox box : reasonBoxes) {
            box.setChecked(false);
        }
        dialog.show();
    }

    private Dialog createDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.report_dialog, null);
        LinearLayout reasonLayout = (LinearLayout) view.findViewById(R.id.report_reasons);
        for (String reason : context.getResources().getStringArray(R.array.report_reasons)) {
            CheckBox box = new CheckBox(context);
            box.setText(reason);
            reasonLayout.addView(box);
            reasonBoxes.add(box);
        }
        final Dialog reportDialog = new CustomDialog(context, R.style.CustomDialogStyle);
        reportDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reportDialog.setContentView(view);
        // Touching outside closes the dialog; back-key cancelling is left at the Dialog default.
        reportDialog.setCanceledOnTouchOutside(true);
        view.findViewById(R.id.report_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });
        view.findViewById(R.id.report_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return reportDialog;
    }

    private void submit() {
        List<String> reasons = new ArrayList<String>();
        for (CheckBox box : reasonBoxes) {
            if (box.isChecked()) {
                reasons.add(box.getText().toString());
            }
        }
        // With nothing checked, a toast asks for a reason and no request is sent.
        if (reasons.isEmpty()) {
            ToastUtil.showShort(context.getString(R.string.report_choose_reason));
            return;
        }
        // Ignores a click while a request is already running.
        if (submitting) {
            return;
        }
        RequestParams params = new RequestParams();
        // Null ids are sent as empty strings, so every parameter is always present.
        params.put("objectId", objectId == null ? "" : objectId);
        params.put("pageType", pageType == null ? "" : pageType);
        params.put("reportType", reportType == null ? "" : reportType);
        // Checked reasons are joined with commas, e.g. two boxes "A" and "B" give "A,B".
        params.put("reason", TextUtils.join(",", reasons));
        HttpClient.addCommonParams(params);
        HttpClient.post(ApiUrls.REPORT_URL, new TypeToken<DataBean<Object>>() {
        }.getType(), TAG, params, new HttpCallback<DataBean<Object>>() {
            @Override
            public void onStart() {
                submitting = true;
            }

            @Override
            public void onSuccess(DataBean<Object> response) {
                submitting = false;
                // noError decides success. Only then does the toast confirm and the dialog close;
                // otherwise it stays open for another try.
                if (response != null && response.noError()) {
                    ToastUtil.showShort(context.getString(R.string.report_success));
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    // The server's message is shown when there is one; otherwise the default
                    // failure text.
                    ToastUtil.showShort(response != null && !TextUtils.isEmpty(response.getMsg())
                            ? response.getMsg() : context.getString(R.string.report_fail));
                }
            }

            @Override
            public void onError(VolleyError error) {
                submitting = false;
                ToastUtil.showShort(context.getString(R.string.report_fail));
            }
        });
    }
}
