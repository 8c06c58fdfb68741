/*
 * Starts a password change for a signed-in user by first confirming that the number they type
 * matches the number on their account. The watcher enables the next button at 8 trimmed
 * characters. submitPhone rejects an empty or mismatched number locally, then posts a signed
 * checkMobile request with type 4. The requesting flag, set when the callback starts and cleared
 * on error or after the result is handled, blocks a second post. A passing check opens
 * ResetPwdActivity with action_type resetpwd for request code 1, and a RESULT_OK from that page is
 * passed up before this page closes.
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
import com.google.gson.reflect.TypeToken;

/***
 * 更改密码页面
 * 
 * 
 */
public class ChangePassActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private ImageView clearButton;
    private TextView nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the find-password layout, so it looks up the same view ids as FindPassActivity.
        addContentView(R.layout.activity_findpassword);
        pageName = "FindPassActivity";
        initViews();
        bindListeners();
    }

    private void initViews() {
        setTitle("更改密码");
        phoneInput = (EditText) findViewById(R.id.et_phonenum);
        clearButton = (ImageView) findViewById(R.id.iv_input_cancel);
        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setEnabled(false);
    }

    private void bindListeners() {
        clearButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        phoneInput.addTextChangedListener(phoneTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_input_cancel:
                clearPhone();
                break;
            case R.id.tv_next:
                submitPhone();
                break;
            default:
                break;
        }
    }

    private void clearPhone() {
        if (phoneInput != null) {
            phoneInput.setText("");
        }
    }

    private void submitPhone() {
        if (phoneInput == null) {
            ToastUtil.showError("程序异常,请重新打开页面");
        } else {
            // The number is trimmed once and kept final, so the callback forwards exactly the
            // value that was checked even if the field changes during the request.
            final String phone = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showToast("请填写手机号");
            } else if (UserInforManager.getInstance().getUserInfor() != null
                    && !TextUtils.equals(phone, UserInforManager.getInstance().getUserInfor().getMobile())) {
                // Reached when a user record exists and its mobile differs from the input. With no
                // user record this comparison is skipped entirely.
                ToastUtil.showToast("请填写绑定的手机号");
            } else if (!requesting) {
                RequestParams params = new RequestParams();
                params.put("mobile", phone);
                // type 4 marks this as the password-change check, and newMobile is empty because
                // no second number is involved.
                params.put("type", "4");
                // Falls back to uid "0" when no user record is loaded, which is also the case
                // where the mobile comparison above lets the number through unchecked.
                params.put("uid", UserInforManager.getInstance().getUserInfor() == null ? "0"
                        : UserInforManager.getInstance().getUserInfor().getUid());
                params.put("newMobile","");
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
                        DialogManager.getInstance().showLoading(ChangePassActivity.this, "正在跳转");
                    }

                    @Override
                    public void onError(VolleyError e) {
                        requesting = false;
                        ToastUtil.showToast(AppApplication.getInstance().getResources().getString(R.string.neterror));
                        DialogManager.getInstance().dismissLoading();
                    }

                    public void handleCheckResult(DataBean bean) {
                        // A false noError() shows the server's message. Both branches dismiss the
                        // loading dialog, and on success it is dismissed before ResetPwdActivity
                        // starts.
                        if (!bean.noError()) {
                            ToastUtil.showToast(bean.getMsg());
                            DialogManager.getInstance().dismissLoading();
                        } else {
                            DialogManager.getInstance().dismissLoading();
                            Intent i = new Intent(ChangePassActivity.this,
                                    ResetPwdActivity.class);
                            i.putExtra("phone", phone);
                            i.putExtra("action_type", "resetpwd");
                            startActivityForResult(i, 1);
                        }
                        // Cleared after both outcomes, so the button works again when the user
                        // returns.
                        requesting = false;
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this page and reports RESULT_OK upward only when the reset page opened with
        // request code 1 reports success.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(resultCode);
            onBackPressed();
        }
    }

    TextWatcher phoneTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (phoneInput != null && nextButton != null) {
                // Uses the same 8-character threshold on trimmed text as the other single-number
                // pages, so "1234567" keeps the button off.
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
