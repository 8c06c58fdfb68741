/*
 * A form screen for editing the user's Alipay account and real name, prefilled from the cached
 * user info. Both fields are capped at MAX_LENGTH bytes by MaxByteLengthEditText. The title-bar
 * done button goes through clickListener to submitAlipay. That method posts both trimmed values
 * only when at least one differs from the cached ones, and on success updates and saves the cache,
 * then closes the screen. The enter key is consumed in the account field.
 */
package com.app.wantoutiao.view.user.userinfo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.infor.UserInfor;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.custom.components.OnViewClickListener;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.MaxByteLengthEditText;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.UserInforManager;
import com.google.gson.reflect.TypeToken;

public class EditorIpayActivity extends BaseActivity {
    /**
     * The limit is in bytes, not characters, and both fields get it through setMaxByteLength.
     */
    private static final int MAX_LENGTH = 30;
    private LinearLayout alipayFormLayout;
    private MaxByteLengthEditText alipayEdit;
    private MaxByteLengthEditText autonymEdit;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        addContentView(R.layout.activity_editor_ipay);
        initViews();
    }

    private void initViews() {
        setTitleRightText(AppApplication.getInstance().getString(R.string.common_done)).setOnClickListener(clickListener);
        alipayFormLayout = (LinearLayout) findViewById(R.id.ll_nickname);
        alipayEdit = (MaxByteLengthEditText) findViewById(R.id.et_content_phone);
        autonymEdit = (MaxByteLengthEditText) findViewById(R.id.et_content_autonym);
        alipayEdit.setMaxByteLength(MAX_LENGTH);
        autonymEdit.setMaxByteLength(MAX_LENGTH);
        alipayFormLayout.setVisibility(View.VISIBLE);
        // Prefills only when hasTask() is true; otherwise both fields start empty.
        if (UserInforManager.getInstance().hasTask()) {
            alipayEdit.setText(UserInforManager.getInstance().getUserInfor().getAlipay());
            autonymEdit.setText(UserInforManager.getInstance().getUserInfor().getAutonym());
            // Moves the cursor to the end of the trimmed account text only when the prefilled
            // value fits the byte limit. For example, a stored value longer than 30 bytes skips
            // setSelection.
            if (alipayEdit.getCurrentByteLen() <= MAX_LENGTH) {
                alipayEdit.setSelection(alipayEdit.getText().toString().trim().length());
            }
        }
        alipayEdit.setOnEditorActionListener(editorActionListener);
    }

    // 拦截回车键
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        // Returning true for any enter key event marks it as handled, so enter does nothing in the
        // account field. Editor actions that come without a key event return false and get the
        // default handling.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        }
    };

    OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            if (v != null) {
                int id = v.getId();

                switch (id) {
                    case R.id.page_head_function_text:
                        // 完成
                        if (UserInforManager.getInstance().hasTask()) {
                            submitAlipay();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void submitAlipay() {
        if (alipayEdit != null && autonymEdit != null) {
            if (UserInforManager.getInstance().hasTask()) {
                UserInfor info = UserInforManager.getInstance().getUserInfor();
                final String alipay = alipayEdit.getText().toString().trim();
                // Both fields are compared after trimming. If neither changed, no request is sent
                // and nothing is shown.
                if (!TextUtils.equals(alipay, info.getAlipay())
                        || !TextUtils.equals(autonymEdit.getText().toString().trim(), info.getAutonym())) {

                    // Both values are kept in final locals so the callback writes exactly what was
                    // sent into the cache.
                    final String autonym = autonymEdit.getText().toString().trim();

                    RequestParams params = new RequestParams();
                    params.put("uid", info.getUid());
                    params.put("alipay", alipay);
                    params.put("autonym", autonym);
                    HttpClient.addCommonParams(params);
                    HttpCallback httpCallback = new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResult((DataBean) result);
                        }

                        @Override
                        public void onStart() {
                            DialogManager.getInstance().showLoading(EditorIpayActivity.this, "正在提交");
                        }

                        @Override
                        public void onError(VolleyError volleyError) {
                            // On a network failure the loading dialog is closed and the form stays
                            // open with its edits.
                            ToastUtil.show(AppApplication.getInstance().getResources().getString(R.string.neterror));
                            DialogManager.getInstance().dismissLoading();
                        }

                        public void handleResult(DataBean<String> t) {
                            DialogManager.getInstance().dismissLoading();
                            // On success the cache is updated only if user info still exists, but
                            // the screen closes either way. On a server error its message is shown
                            // and the form stays open.
                            if (t.noError()) {
                                if (UserInforManager.getInstance().getUserInfor() != null) {
                                    UserInforManager.getInstance().getUserInfor().setAlipay(alipay);
                                    UserInforManager.getInstance().getUserInfor().setAutonym(autonym);
                                    UserInforManager.getInstance().saveUserInfor(UserInforManager.getInstance().getUserInfor());
                                }
                                ToastUtil.show("修改成功");
                                onBackPressed();
                            } else {
                                ToastUtil.show(t.getMsg());
                            }
                        }
                    };
                    // This submit uses addPostRequest, while the avatar screen uses
                    // addPostCacheRequest.
                    addPostRequest("http://api.sample-news.example/user/editAliPay", (new TypeToken<DataBean<String>>() {
                    }).getType(), params, httpCallback);
                }
            }
        }
    }
}
