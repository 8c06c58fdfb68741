/*
 * Collects the currently bound phone number and a new one, and checks both with the server before
 * sending the user on to a verification-code page. A focus listener shows or hides a nearby view
 * for the focused field. One text watcher on both fields enables the next button when both are
 * non-empty after trimming. submitChange validates the fields and the user state, then posts a
 * signed checkMobile request with type 2 carrying both numbers, and the requesting flag blocks
 * repeat posts until the callback clears it. On success it opens PhoneResgiterCodeActivity with
 * action_type change for request code 1, and a RESULT_OK from there closes this page with the same
 * result.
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
import android.widget.LinearLayout;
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
import com.google.gson.reflect.TypeToken;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText currentPhoneInput;
    private ImageView clearCurrentButton;
    private EditText newPhoneInput;
    private ImageView clearNewButton;
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_changephone);
        pageName = "ChangePhoneActivity";
        initViews();
        bindListeners();
    }

    private void initViews() {
        setTitle("更换手机号");
        currentPhoneInput = (EditText) findViewById(R.id.et_currentphonenum);
        clearCurrentButton = (ImageView) findViewById(R.id.iv_input_cancel1);
        newPhoneInput = (EditText) findViewById(R.id.et_newphonenum);
        clearNewButton = (ImageView) findViewById(R.id.iv_input_cancel2);
        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setEnabled(false);
    }

    private void bindListeners() {
        // One focus listener serves both fields. It finds the view to toggle from the field's
        // position in the layout, not by id.
        currentPhoneInput.setOnFocusChangeListener(focusChangeListener);
        newPhoneInput.setOnFocusChangeListener(focusChangeListener);
        // Both fields share one watcher that rereads both of them, so an edit in either field
        // refreshes the button.
        currentPhoneInput.addTextChangedListener(phoneTextWatcher);
        newPhoneInput.addTextChangedListener(phoneTextWatcher);
        clearCurrentButton.setOnClickListener(this);
        clearNewButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_input_cancel1:
                    clearCurrentPhone();
                    break;
                case R.id.iv_input_cancel2:
                    clearNewPhone();
                    break;
                case R.id.tv_next:
                    submitChange();
                    break;
                default:
                    break;
            }
        }
    }

    private void submitChange() {
        // If either field was not found in initViews, the else branch shows an error toast instead
        // of submitting.
        if (currentPhoneInput != null && newPhoneInput != null) {
            if (TextUtils.isEmpty(currentPhoneInput.getText().toString().trim())) {
                ToastUtil.showToast("请输入当前绑定手机号");
            } else if (TextUtils.isEmpty(newPhoneInput.getText().toString().trim())) {
                ToastUtil.showToast("请输入新手机号");
            } else if(!UserInforManager.getInstance().hasTask()){
                ToastUtil.showToast("请重新登录");
            } else if (!requesting) {
                // Both numbers are trimmed and captured as finals, so the callback uses the same
                // values that were sent.
                final String phone = currentPhoneInput.getText().toString().trim();
                final String newPhone = newPhoneInput.getText().toString().trim();
                RequestParams params = new RequestParams();
                if (UserInforManager.getInstance().hasTask()) {
                    params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
                } else {
                    params.put("uid", "0");
                }
                // type 2 is the one check on these pages that fills newMobile, and both the
                // current and new numbers go out in the same request.
                params.put("type", "2");
                params.put("mobile", phone);
                params.put("newMobile", newPhone);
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
                                requesting = true;
                                DialogManager.getInstance().showLoading(ChangePhoneActivity.this, "正在提交");
                            }

                            @Override
                            public void onError(VolleyError e) {
                                requesting = false;
                                DialogManager.getInstance().dismissLoading();
                                ToastUtil.showToast(AppApplication.getInstance().getResources().getString(R.string.neterror));
                            }

                            public void handleCheckResult(DataBean bean) {
                                // On failure the dialog closes and the server's message is shown.
                                // On success the dialog closes just before the code page starts.
                                if (!bean.noError()) {
                                    DialogManager.getInstance().dismissLoading();
                                    ToastUtil.showToast(bean.getMsg());
                                } else {
                                    Intent i = new Intent(ChangePhoneActivity.this,
                                            PhoneResgiterCodeActivity.class);
                                    // The numbers checked are forwarded, whatever is typed while
                                    // the check runs.
                                    i.putExtra("newphone", newPhone);
                                    i.putExtra("phone", phone);
                                    // This page sets action_type to change, while the other pages
                                    // send bindphone, resetpwd or findpwd to ResetPwdActivity
                                    // instead.
                                    i.putExtra("action_type", "change");
                                    DialogManager.getInstance().dismissLoading();
                                    startActivityForResult(i, 1);
                                }
                                // Reset whatever the outcome, so another tap can post again.
                                requesting = false;
                            }
                        });
            }
        } else {
            ToastUtil.showError("程序异常,请重新打开页面");
        }
    }

    private void clearCurrentPhone() {
        if (currentPhoneInput != null) {
            currentPhoneInput.setText("");
        }
    }

    private void clearNewPhone() {
        if (currentPhoneInput != null) {
            newPhoneInput.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from the code page opened with request code 1 is handed to this page's
        // caller, and then the page closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(resultCode);
            onBackPressed();
        }
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Climbs two levels from the field, so the layout must nest each field inside two
            // LinearLayouts for these casts to hold.
            LinearLayout parent = (LinearLayout) view.getParent();
            if (parent != null) {
                LinearLayout grandparent = (LinearLayout) parent.getParent();
                if (grandparent != null) {
                    if (hasFocus && view != null) {
                        // The grandparent's child at index 1 is shown while the field has focus
                        // and hidden once it loses focus.
                        grandparent.getChildAt(1).setVisibility(View.VISIBLE);
                    } else {
                        grandparent.getChildAt(1).setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, " " and "139" keep the button off because the first trims to empty,
            // while "138" and "139" turn it on.
            if (newPhoneInput != null && currentPhoneInput != null) {
                if (!TextUtils.isEmpty(newPhoneInput.getText().toString().trim())
                        && !TextUtils.isEmpty(currentPhoneInput.getText().toString()
                        .trim())) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }

            } else {
                // Reached only if either field is missing, in which case the user is told to
                // reopen the page.
                ToastUtil.showError("请重新打开本页面");
            }
        }
    };
}
