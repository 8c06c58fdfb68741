/*
 * Runs the verification-code screen that resets a password, recovers a forgotten one or binds a
 * phone number, depending on the action_type extra. On creation it reads the phone extra and sets
 * the title. It then either resumes a running 60-second resend countdown or requests a new code.
 * The countdown lives in static fields, so it survives leaving and reopening the screen. A Timer
 * thread decrements the counter every second and posts to a Handler that redraws the label on the
 * main thread. When the code and password are entered, submit posts signed fields to the endpoint
 * for the action and updates the stored user data on success.
 */
package com.app.wantoutiao.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.infor.GetTaskBean;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.google.gson.reflect.TypeToken;

import java.util.Timer;
import java.util.TimerTask;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOCAL_TYPE_KEY = "local_type";
    /**
     * Seconds left before another code may be requested. It is static, so a new instance of the
     * screen sees a countdown started by an earlier one. It is decremented on the Timer thread and
     * read on the main thread.
     */
    private static int countdownSeconds;
    /**
     * The current tick task. It is static so that a later instance can cancel the earlier
     * instance's task before scheduling its own, which keeps the counter at one decrement per
     * second.
     */
    private static TimerTask countdownTask;
    /**
     * Set once a send request has started. It lets restoreCountdown show the resend label instead
     * of sending again.
     */
    private static boolean codeSent;
    /**
     * Action type of the last code request. When a later visit arrives with a different action, a
     * fresh code is sent, because the earlier one was requested with different send parameters.
     */
    private static String lastActionType;

    private EditText phoneCodeInput;
    private TextView countdownView;
    private EditText passwordInput;
    private RadioButton showPasswordCheck;
    private ImageView clearInputIcon;
    private TextView confirmButton;
    private TextView promptView;
    private TextView phoneNumView;

    /**
     * Per-instance Timer whose thread runs countdownTask. It is created lazily by sendCode or
     * restoreCountdown.
     */
    private Timer countdownTimer;
    /**
     * Tracks whether the password is shown in plain text; togglePasswordVisibility reads this flag
     * rather than the RadioButton's checked state.
     */
    private boolean passwordVisible;
    private Intent intent;
    private String actionType;
    private String phone;
    private String captcha;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must exist before listeners are bound. restoreCountdown comes
        // last because it writes to countdownView and may call sendCode, which needs the phone and
        // actionType read in initViews.
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_resetpassword);
        pageName = "ResetPwdActivity";
        intent = getIntent();
        initViews();
        bindListeners();
        restoreCountdown();
    }

    private void initViews() {
        phoneCodeInput = (EditText) findViewById(R.id.et_phonecode);
        countdownView = (TextView) findViewById(R.id.tv_countdown);
        passwordInput = (EditText) findViewById(R.id.et_password);
        showPasswordCheck = (RadioButton) findViewById(R.id.rb_show_or_hide_pwd);
        clearInputIcon = (ImageView) findViewById(R.id.iv_input_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        promptView = (TextView) findViewById(R.id.tv_prompt);
        phoneNumView = (TextView) findViewById(R.id.tv_phonenum);

        // Confirm stays disabled until inputWatcher sees a long enough code and password.
        confirmButton.setEnabled(false);
        if (phoneNumView != null) {
            if (intent == null) {
                phoneNumView.setVisibility(View.INVISIBLE);
            } else {
                phoneNumView.setVisibility(View.VISIBLE);
                // The phone number comes only from this extra; submit refuses to proceed while it
                // is empty.
                phone = intent.getStringExtra("phone");
                phoneNumView.setText(phone);
            }
        }
        actionType = intent.getStringExtra("action_type");
        // Only a visit that finds lastActionType empty seeds it. Later instances keep the earlier
        // value so that restoreCountdown can detect a changed action.
        if (TextUtils.isEmpty(lastActionType)) {
            lastActionType = actionType;
        }
        if (TextUtils.equals(actionType,"resetpwd")) {
            setTitle("重置密码");
        }else if (TextUtils.equals(actionType,"findpwd")){
            setTitle("找回密码");
        }else if (TextUtils.equals(actionType,"bindphone")){
            setTitle("绑定手机");
        }
    }

    private void bindListeners() {
        // 添加点击事件
        countdownView.setOnClickListener(this);
        // Setting a click listener makes a view clickable, so clickability is switched off
        // afterwards. It stays off until the countdown reaches zero or a send fails.
        countdownView.setClickable(false);
        confirmButton.setOnClickListener(this);
        clearInputIcon.setOnClickListener(this);
        showPasswordCheck.setOnClickListener(this);
        // 文本框添加监听
        phoneCodeInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);
    }

    /**
     * Decides whether to reuse the static countdown or request a new code. For example, the first
     * visit with "findpwd" finds 0 seconds left and the same type, so it sends. Reopening after 18
     * seconds finds 42 left and resumes the ticking from 42s.
     */
    private void restoreCountdown() {
        // A different non-empty action than last time always gets a new code, even while an old
        // countdown is still running.
        if (!TextUtils.isEmpty(actionType) && !TextUtils.equals(actionType, lastActionType)) {
            sendCode();
            lastActionType = actionType;
        } else if (TextUtils.equals(lastActionType, actionType) && countdownSeconds <= 0) {
            sendCode();
        } else if (countdownSeconds > 0) {
            countdownView.setText(countdownSeconds + "s");
            // Cancelling the static task stops a previous instance's ticks, so two tasks never
            // decrement the shared counter together.
            if (countdownTask != null) {
                countdownTask.cancel();
            }
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            if (countdownTimer == null) {
                countdownTimer = new Timer();
            }
            // Runs on the Timer thread. It only touches the counter and messages the Handler,
            // which does the view updates on the main thread.
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    countdownSeconds--;
                    if (countdownHandler != null) {
                        countdownHandler.sendEmptyMessage(0);
                    }
                    if (countdownSeconds <= 0) {
                        cancel();
                    }
                }
            };
            // First tick one second after scheduling, then one per second.
            countdownTimer.schedule(countdownTask, 1000, 1000);
        } else if (!codeSent) {
            sendCode();
        } else {
            countdownView.setClickable(true);
            countdownView.setText("重新发送");
        }
    }

    /**
     * Bound to the main thread's looper because it is created with the activity. Each empty
     * message redraws the label from countdownSeconds. For example, 3 shows "3s"; 0 switches to
     * the resend text and makes the label tappable.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (countdownSeconds <= 0 && countdownView != null) {
                countdownView.setClickable(true);
                countdownView.setText("重新发送");
            } else {
                if (countdownView != null) {
                    countdownView.setText(countdownSeconds + "s");
                }
            }
        }
    };

    /**
     * Resets the countdown to 60, prepares a fresh tick task and posts the send-code request. The
     * ticks start only when the server answers, and a failure re-enables the resend label.
     */
    private void sendCode() {
        countdownView.setClickable(false);
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        // 发送隐私码
        countdownSeconds = 60;
        countdownView.setText(countdownSeconds + "s");
        // Only created here; it is scheduled in handleResult once a response arrives.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                countdownSeconds--;
                if (countdownHandler != null) {
                    countdownHandler.sendEmptyMessage(0);
                }
                if (countdownSeconds <= 0) {
                    cancel();
                }
            }
        };
        RequestParams params = new RequestParams();
        buildSendCodeParams(params, actionType);
        // An empty parameter set ends with a toast and no request.
        if (params.size() <= 0) {
            ToastUtil.showToast("程序异常,请重新打开本页");
        } else {
            addPostRequest("https://api.news-portal.example/user/sendCode", new TypeToken<DataBean>() {}.getType(), params, new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    handleResult((DataBean) result);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Marked as soon as the request starts, before any reply, so a reopened screen
                    // treats the code as sent.
                    codeSent = true;
                    DialogManager.getInstance().showLoading(ResetPwdActivity.this, "正在发送");
                }

                @Override
                public void onError(VolleyError error) {
                    promptView.setText("发送失败");
                    phoneNumView.setVisibility(View.GONE);
                    // No code went out: no countdown, the resend view takes taps at once.
                    countdownSeconds = 0;
                    countdownView.setClickable(true);
                    countdownView.setText("重新发送");
                    DialogManager.getInstance().dismissLoading();
                    ToastUtil.showToast(AppApplication.getInstance().getResources().getString(R.string.neterror));
                }

                public void handleResult(DataBean result) {
                    // The countdown starts on any server reply, then is stopped below if the reply
                    // reports an error.
                    countdownTimer.schedule(countdownTask, 1000, 1000);
                    if (!result.noError()) {
                        if (promptView != null) {
                            promptView.setText(result.getMsg());
                        }
                        if (countdownTask != null) {
                            countdownTask.cancel();
                        }
                        if (countdownView != null) {
                            countdownView.setText("重新发送");
                            countdownView.setClickable(true);
                        }
                        // Zero lets a later visit with the same action send a new code
                        // immediately.
                        countdownSeconds = 0;
                    } else {
                        promptView.setText("我们已经发送了验证码到您的手机");
                        phoneNumView.setVisibility(View.VISIBLE);
                    }
                    DialogManager.getInstance().dismissLoading();
                }
            });
        }
    }

    /**
     * Validates the inputs and posts them once. The password must be 6 to 20 characters after
     * trimming, which is stricter than the watcher that only enables the button.
     */
    private void submit() {
        /**获取手机号不为空&&验证码不为空&&密码是6到20位*/
        if (phoneCodeInput != null && !TextUtils.isEmpty(phone) && passwordInput != null) {
            captcha = phoneCodeInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(captcha)) {
                ToastUtil.showToast("请输入验证码");
            } else if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
                ToastUtil.showToast("请输入6-20位的密码");
            } else if (!submitting) {
                RequestParams params = new RequestParams();
                String url = buildSubmitParams(params, intent.getStringExtra("action_type"));
                // Binding a phone expects a DataBean wrapping a GetTaskBean; the other actions
                // only read the status and message.
                if (!TextUtils.equals(intent.getStringExtra("action_type"),"bindphone")){
                    addPostRequest(url, new TypeToken<DataBean>() {}.getType(), params, new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResult((DataBean) result);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            submitting = true;
                            DialogManager.getInstance().showLoading(ResetPwdActivity.this, "正在提交");
                        }

                        @Override
                        public void onError(VolleyError error) {
                            submitting = false;
                            ToastUtil.showToast(AppApplication.getInstance().getResources().getString(R.string.neterror));
                            DialogManager.getInstance().dismissLoading();
                        }

                        public void handleResult(DataBean result) {
                            if (!result.noError()) {
                                ToastUtil.showToast(result.getMsg());
                                DialogManager.getInstance().dismissLoading();
                            } else {
                                // Only "resetpwd" updates the saved password; "findpwd" leaves the
                                // stored user data untouched.
                                if (TextUtils.equals(intent.getStringExtra("action_type"),"resetpwd")) {
                                    UserInforManager.getInstance().getUserInfor().setPassword(password);
                                    UserInforManager.getInstance().saveUserInfor(UserInforManager.getInstance().getUserInfor());
                                }
                                ToastUtil.showToast("重置密码成功");
                                DialogManager.getInstance().dismissLoading();
                                // The result is set before leaving so the caller receives
                                // RESULT_OK.
                                setResult(RESULT_OK);
                                onBackPressed();
                            }
                            submitting = false;
                        }
                    });
                }else{
                    addPostRequest(url, new TypeToken<DataBean<GetTaskBean>>() {}.getType(), params, new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResult((DataBean<GetTaskBean>) result);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            submitting = true;
                            DialogManager.getInstance().showLoading(ResetPwdActivity.this, "正在提交");
                        }

                        @Override
                        public void onError(VolleyError error) {
                            submitting = false;
                            ToastUtil.showToast(AppApplication.getInstance().getResources().getString(R.string.neterror));
                            DialogManager.getInstance().dismissLoading();
                        }

                        public void handleResult(DataBean<GetTaskBean> result) {
                            if (!result.noError()) {
                                ToastUtil.showToast(result.getMsg());
                                DialogManager.getInstance().dismissLoading();
                            } else {
                                DialogManager.getInstance().dismissLoading();
                                //绑定手机不会旧手机号码，需要更新保存到的
                                UserInforManager.getInstance().getUserInfor().setMobile(phone);
                                UserInforManager.getInstance().saveUserInfor(UserInforManager.getInstance().getUserInfor());
                                GetTaskBean bean = result.getData();
                                if (bean != null) {
                                    UserInforManager.getInstance().getUserInfor().getTask().setMobileBind("1");
                                    UserInforManager.getInstance().saveUserTask(UserInforManager.getInstance().getUserInfor().getTask());
                                    setResult(RESULT_OK);
                                    onBackPressed();
                                }
                            }
                            submitting = false;
                        }
                    });
                }
            }
        }else {
            ToastUtil.showToastLong("程序异常,请重新注册");
        }
    }

    /**
     * Fills params for the action and returns the matching endpoint. "resetpwd" sends type "1"
     * with the user's uid, "findpwd" sends type "2" with an empty uid, and "bindphone" sends no
     * type to a different endpoint.
     */
    private String buildSubmitParams(RequestParams params, String actionType) {
        params.clear();
        String  url = "";
        switch (actionType) {
            case "resetpwd":
                params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
                params.put("captcha", captcha);
                params.put("password", password);
                params.put("mobile", phone);
                params.put("type", "1");
                url = "https://api.news-portal.example/user/changePassword";
                break;
            case "findpwd":
                params.put("captcha", captcha);
                params.put("password", password);
                params.put("mobile", phone);
                params.put("type", "2");
                params.put("uid", "");
                url = "https://api.news-portal.example/user/changePassword";
                break;
            case "bindphone":
                params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
                params.put("captcha", captcha);
                params.put("password", password);
                params.put("mobile", phone);
                url = "https://api.news-portal.example/user/boundMobile";
                break;
        }
        // Signing runs after every field has been put.
        HttpClient.sign(params);
        return url;
    }

    /**
     * Fills the send-code request. The action decides the type: "resetpwd" sends "4", "findpwd"
     * sends "1" and "bindphone" sends "2". Only "findpwd" sends an empty uid.
     */
    private void buildSendCodeParams(RequestParams params, String actionType) {
        params.clear();
        switch (actionType) {
            case "resetpwd":
                params.put("mobile", phone);
                params.put("newMobile", "");
                params.put("type", "4");
                params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
                break;
            case "findpwd":
                params.put("mobile", phone);
                params.put("newMobile", "");
                params.put("type", "1");
                params.put("uid", "");
                break;
            case "bindphone":
                params.put("mobile", phone);
                params.put("type", "2");
                params.put("newMobile", "");
                params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
                break;
        }
        HttpClient.sign(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.iv_input_cancel:
                    clearPassword();
                    break;
                case R.id.tv_confirm:
                    submit();
                    break;
                case R.id.tv_countdown:
                    //发送隐私码
                    sendCode();
                    break;
                case R.id.rb_show_or_hide_pwd:
                    togglePasswordVisibility();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child started with request code 1 that finishes with RESULT_OK closes this screen as
        // well.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                onBackPressed();
            }
        }
    }

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (passwordInput != null && phoneCodeInput != null && confirmButton != null) {
                // For example, code "1234" with password "abc123" enables confirm, while a 3-digit
                // code keeps it disabled whatever the password.
                if (passwordInput.getText().toString().trim().length() >= 6 && phoneCodeInput.getText().toString().trim().length() >= 4) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Drives the RadioButton's checked state from passwordVisible, because a checked RadioButton
     * does not uncheck itself on a tap. The plain-text mode uses HideReturnsTransformationMethod.
     */
    private void togglePasswordVisibility() {
        if (showPasswordCheck != null && passwordInput != null) {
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
     * Clears only the password; the typed code stays. The watcher then disables confirm.
     */
    private void clearPassword() {
        if (passwordInput != null) {
            passwordInput.setText("");
        }
    }
}
