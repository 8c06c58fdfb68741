/*
 * Collects a password and nickname for the phone number passed in the launching Intent under
 * "phone", checks them, and posts a registration request. One TextWatcher is shared by both inputs
 * and keeps the submit button enabled only while the nickname and password lengths reach their
 * minimums. onClick routes taps to clearing the password, toggling its visibility, or submitting.
 * When the response carries user data, the user is handed to UserInforManager and a task-center
 * fetch follows. The inherited isRequesting flag is raised in the request's onStart and lowered on
 * error and after every response, so a second tap cannot start a parallel request.
 */
package com.app.wantoutiao.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.DeviceUtil;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.infor.UserInfor;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.UserInforManager;
import com.google.gson.reflect.TypeToken;

/**
 * 手机注册: 设置账号信息
 */
public class PhoneRegisterOptionActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordInput, nicknameInput;
    private RadioButton showPasswordCheck;
    private ImageView clearButton;
    private TextView loginButton;

    /**
     * Starts false, so the first toggle reveals the password and the next one masks it again.
     */
    private boolean passwordVisible;

    /**
     * Kept so submitRegister can read the "phone" extra at submit time rather than at creation.
     */
    private Intent launchIntent;

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before setListeners runs, because it dereferences each of them.
        addContentView(R.layout.activity_registeroption);
        pageTag = "PhoneRegisterOptionActivity";
        launchIntent = getIntent();
        initViews();
        setListeners();
    }

    /**
     * 初始化
     */
    private void initViews() {
        setTitle("设置账号信息");
        passwordInput = (EditText)findViewById(R.id.et_password);
        nicknameInput = (EditText)findViewById(R.id.et_nickname);
        showPasswordCheck = (RadioButton)findViewById(R.id.rb_show_or_hide_pwd);
        clearButton = (ImageView)findViewById(R.id.iv_input_cancel);
        loginButton = (TextView)findViewById(R.id.tv_login);
    }

    private void setListeners() {
        showPasswordCheck.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Both fields share one watcher, so editing either one re-checks the pair together.
        passwordInput.addTextChangedListener(inputWatcher);
        nicknameInput.addTextChangedListener(inputWatcher);
        // The button starts disabled; inputWatcher enables it once the trimmed nickname has at
        // least 1 character and the trimmed password at least 6.
        loginButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored, and ids outside these three cases fall through with no action.
        if (v != null)
            switch (v.getId()) {
                case R.id.iv_input_cancel:
                    clearPassword();
                    break;
                case R.id.rb_show_or_hide_pwd:
                    togglePasswordVisibility();
                    break;
                case R.id.tv_login:
                    submitRegister();
                    break;
            }
    }

    /**
     * 显示密码切换
     */
    private void togglePasswordVisibility() {
        if (showPasswordCheck != null && passwordInput != null) {
            // The RadioButton's checked state is set by hand on both branches because a
            // RadioButton does not uncheck itself when tapped again. The masked state uses
            // PasswordTransformationMethod, and the visible state uses
            // HideReturnsTransformationMethod to show plain text.
            if (passwordVisible) {
                showPasswordCheck.setChecked(false);
                passwordVisible = false;
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                showPasswordCheck.setChecked(true);
                passwordVisible = true;
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
    }

    /**
     * 提交注册
     */
    private void submitRegister() {
        // A missing phone extra, or an unbound input, ends the submit with an error toast before
        // any checks run.
        String phoneNum = launchIntent.getStringExtra("phone");
        if (passwordInput == null || nicknameInput == null || phoneNum == null) {
            ToastUtil.showError("程序异常,清重新注册");
            return;
        }
        String password = passwordInput.getText().toString().trim();
        // The password is trimmed before the 6 to 20 length check. For example, "  abc12  " trims
        // to 5 characters and is rejected. The watcher only enforces the lower bound, so a
        // 21-character password enables the button but is stopped here.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
            ToastUtil.show("请输入6-20位的密码");
            return;
        }
        String nickname = nicknameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.show(getResources().getString(R.string.user_nickname_noempty));
            return;
        }
        // Runs only after the empty check, so an empty nickname gets its own message rather than
        // the format error.
        if (!NumberUtils.isValidNickname(nickname)) {
            ToastUtil.show(getResources().getString(R.string.user_nickname_error));
            return;
        }

        // All validation toasts still appear while a request is in flight; only the network call
        // is skipped.
        if (isRequesting) return;
        RequestParams p = new RequestParams();
        p.add("mobile", phoneNum);
        p.add("password", password);
        p.add("name", nickname);
        p.add("imei", DeviceUtil.getImei());
        // The version code is sent as a string by concatenating it with "".
        p.add("version", "" + DeviceUtil.getVersionCode());
        p.add("type", "1");

        HttpClient.prepareParams(p);

        // The TypeToken keeps the generic DataBean<UserInfor> type, so the response is parsed with
        // a typed data payload.
        addPostRequest("https://api.newsreader.example/user/register",  new TypeToken<DataBean<UserInfor>>(){}.getType(), p, new HttpCallback() {

            @Override
            public void onSuccess(Object o) {
                handleResult((DataBean) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                isRequesting = true;
                DialogManager.getInstance().show(PhoneRegisterOptionActivity.this, "正在提交");
            }

            @Override
            public void onError(VolleyError error) {
                isRequesting = false;
                ToastUtil.show(AppApplication.getInstance().getResources().getString(R.string.neterror));
                DialogManager.getInstance().dismiss();
            }

            public void handleResult(DataBean<UserInfor> result) {
                // A server-side failure dismisses the progress dialog and shows the message
                // returned by the server.
                if (!result.noError()) {
                    DialogManager.getInstance().dismiss();
                    ToastUtil.show(result.getMsg());
                } else {
                    UserInfor userInfor = result.getData();
                    if (userInfor == null) {
                        DialogManager.getInstance().dismiss();
                        ToastUtil.show("注册失败,请稍后再试");
                    } else {
                        // The user is set in memory, then saved, then marked hongbao pending, and
                        // the task-center fetch runs last with this activity and false.
                        UserInforManager.getInstance().setUserInfor(userInfor);
                        UserInforManager.getInstance().saveUserInfor(userInfor);
                        UserInforManager.getInstance().setHongbaoPending(true);
                        UserInforManager.getInstance().fetchTaskCenter(PhoneRegisterOptionActivity.this, false);
                    }
                }
                // Reached on both success and failure responses, so a later submit is allowed
                // again.
                isRequesting = false;
            }
        });
    }

    private void clearPassword() {
        if (passwordInput != null)
            passwordInput.setText("");
    }

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Recomputed from both fields on every keystroke. For example, nickname "a" with
            // password "12345" has length 5 < 6, so the button is disabled; one more password
            // character enables it.
            if (nicknameInput != null && passwordInput != null && loginButton != null) {
                int nicknameLength = nicknameInput.getText().toString().trim().length();
                int passwordLength= passwordInput.getText().toString().trim().length();
                if (nicknameLength >= 1 && passwordLength >= 6)
                    loginButton.setEnabled(true);
                else
                    loginButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a child started with request code 1 returns RESULT_OK, the result is forwarded to
        // this page's caller and this page closes too.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            this.setResult(resultCode);
            PhoneRegisterOptionActivity.this.onBackPressed();
        }
    }
}
