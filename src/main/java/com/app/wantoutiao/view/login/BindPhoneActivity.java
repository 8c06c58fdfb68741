/*
 * Lets a signed-in user enter a phone number to bind to the account. A text watcher enables the
 * next button once the trimmed input reaches 8 characters. Pressing the button posts a signed
 * checkMobile request with type 3 and the user's uid. The shared requesting flag is set in the
 * callback's onStart and cleared on error or after the result is handled, so a second tap cannot
 * post again while one request is pending. A passing check opens ResetPwdActivity with action_type
 * bindphone for request code 1, and when that page returns RESULT_OK this page passes the result
 * to its own caller and closes.
 */
package com.app.wantoutiao.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.google.gson.reflect.TypeToken;

/**
 * 绑定手机页面
 *
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private ImageView clearButton;
    private TextView nextButton;
    private TextView agreementView;
    /**
     * Set by every submitPhone call and read later by the success callback when it builds the
     * intent for the next page.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initViews looks up views by id.
        addContentView(R.layout.activity_phoneregister);
        pageName = "BindPhoneActivity";
        initViews();
        bindListeners();
    }

    private void initViews() {
        setTitle("绑定手机");
        phoneInput = (EditText) findViewById(R.id.et_phonenum);
        clearButton = (ImageView) findViewById(R.id.iv_input_cancel);
        nextButton = (TextView) findViewById(R.id.tv_next);
        agreementView = (TextView) findViewById(R.id.tv_agreement_desc);
        // Starts disabled, and in this class only the watcher turns it on, so the button cannot
        // submit an empty or short number.
        nextButton.setEnabled(false);
    }

    private void bindListeners() {
        clearButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        // The watcher is a field initialised when the object is constructed, so it already exists
        // when onCreate reaches this line.
        phoneInput.addTextChangedListener(phoneTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_input_cancel:
                clearPhone();
                break;
            case R.id.tv_agreement_desc:
                // Opens the user agreement in WebActivity, passing the page title and address as
                // extras.
                Intent i = new Intent(context, WebActivity.class);
                i.putExtra("title", "用户协议");
                i.putExtra("url", "https://web.newsapp.example/app/task/agreement");
                context.startActivity(i);
                break;
            case R.id.tv_next:
                submitPhone();
                break;
            default:
                break;
        }
    }

    private void submitPhone() {
        if (phoneInput == null) {
            ToastUtil.showToast("出现异常,请重新打开本页面");
        }
        // Unlike the watcher, this read is not trimmed, so any surrounding spaces are sent to the
        // server and forwarded exactly as typed.
        phoneNumber = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast("请输入手机号");
        } else {
            // requesting is a BaseActivity field shared with the callback below, and a tap while a
            // request is pending does nothing.
            if (!requesting) {
                RequestParams params = new RequestParams();
                params.put("mobile", phoneNumber);
                // This page sends type 3 to checkMobile, while FindPass, ChangePhone and
                // ChangePass send 1, 2 and 4. newMobile stays empty because only the phone change
                // supplies a second number.
                params.put("type", "3");
                params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
                params.put("newMobile","");
                // Runs after all four parameters are set and before the request is queued.
                HttpClient.signParams(params);
                addPostRequest("https://api.newsapp.example/user/checkMobile",
                        new TypeToken<DataBean>() {
                        }.getType(), params, new HttpCallback() {

                            @Override
                            public void onSuccess(Object t) {
                                handleCheckResult((DataBean) t);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                // The guard is raised here, when the request starts, and lowered
                                // either in onError or at the end of handleCheckResult.
                                requesting = true;
                                DialogManager.getInstance().showLoading(BindPhoneActivity.this, "正在跳转");
                            }

                            @Override
                            public void onError(VolleyError e) {
                                requesting = false;
                                DialogManager.getInstance().dismissLoading();
                                ToastUtil.showToast(AppApplication.getInstance().getResources().getString(R.string.neterror));
                            }

                            // Called from onSuccess with the parsed DataBean. When noError() is
                            // false, it shows the server's message and keeps the user on this
                            // page; otherwise it moves the number on to ResetPwdActivity.
                            public void handleCheckResult(DataBean bean) {
                                DialogManager.getInstance().dismissLoading();
                                if (!bean.noError()) {
                                    ToastUtil.showToast(bean.getMsg());
                                } else {
                                    Intent i = new Intent(BindPhoneActivity.this,
                                            ResetPwdActivity.class);
                                    i.putExtra("phone", phoneNumber);
                                    i.putExtra("action_type", "bindphone");
                                    // onActivityResult matches request code 1 to decide whether to
                                    // close this page.
                                    startActivityForResult(i, 1);
                                }
                                // Cleared on both branches, so the user can tap again after an
                                // error message or after coming back from the next page.
                                requesting = false;
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the request-code-1 page closes this page and forwards the result to
        // whoever opened it. A cancel leaves the user here to edit the number.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(resultCode);
            onBackPressed();
        }
    }

    private void clearPhone() {
        if (phoneInput != null) {
            // Setting empty text fires the watcher, which disables the next button again.
            phoneInput.setText("");
        }
    }

    TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (phoneInput != null && nextButton != null) {
                // For example, " 1234567 " trims to 7 characters and the button stays disabled,
                // while "12345678" enables it. The watcher reads the field rather than s, which
                // holds the same text.
                if (phoneInput.getText().toString().trim().length() >= 8) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
