/*
 * Drives the SMS-code step that is shared by registration and phone-number change; the
 * "action_type" extra ("register" or "change") picks the parameters, URLs and follow-up. On
 * creation, the page either resumes a running countdown or sends a fresh code. The countdown
 * seconds, its TimerTask and the last action type are static, so a reopened page continues where
 * an earlier instance left off. A Timer task decrements the seconds once per second and posts to a
 * Handler, which redraws the countdown view and turns it into a resend control at zero. A verified
 * code either opens PhoneRegisterOptionActivity for result with code 1, or saves the new mobile
 * and finishes with RESULT_OK.
 */
package com.app.wantoutiao.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 作用:手机注册,更换手机号公用
 */
public class PhoneResgiterCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created lazily by whichever method schedules a countdown first, then reused for later tasks
     * on this instance.
     */
    private Timer countdownTimer;

    private TextView phoneNumberView,promptView, countdownView, nextButton;
    private EditText codeInput;

    /**
     * In change mode this holds the current number from "phone", while the view shows "newphone".
     * captchaCode is filled from the input when Next is tapped.
     */
    private String phoneNumber;
    private String captchaCode;

    private Intent launchIntent;

    /**
     * codeSent becomes true once a send request starts and is never reset here, so it lasts as
     * long as the class stays loaded.
     */
    private static boolean autoSendDone, codeSent;
    private static TimerTask countdownTask;
    /**
     * Shared by all instances. A page reopened with seconds left resumes the display instead of
     * sending another code.
     */
    private static int countdownSeconds;

    /**
     * 操作类型
     */
    private String actionType;
    /**
     * Remembers the action type of the previous page, so switching between register and change
     * forces a fresh send even while an old countdown is running.
     */
    private static String lastActionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_phonecode);
        pageTag = "PhoneResgiterCodeActivity";
        launchIntent = getIntent();
        initViews();
        setListeners();
        // Runs last because it depends on actionType and the views set up in initViews.
        resumeOrSendCode();
    }

    /**
     * 初始化
     */
    private void initViews() {
        phoneNumberView = (TextView)findViewById(R.id.tv_phonenum);
        promptView = (TextView)findViewById(R.id.tv_propmt);
        codeInput = (EditText)findViewById(R.id.et_phonecode);
        countdownView = (TextView)findViewById(R.id.tv_countdown);
        nextButton = (TextView)findViewById(R.id.tv_next);
        // Stays disabled until codeWatcher sees at least 4 trimmed characters.
        nextButton.setEnabled(false);
        actionType = launchIntent.getStringExtra("action_type");

        // Seeds the static value on first use, so the very first page counts as "same type" in
        // resumeOrSendCode.
        if (TextUtils.isEmpty(lastActionType))
            lastActionType = actionType;

        if (nextButton == null && phoneNumberView == null) return;

        if (launchIntent == null) {
            phoneNumberView.setVisibility(View.INVISIBLE);
            return;
        }
        phoneNumberView.setVisibility(View.VISIBLE);
        // In change mode the new number is displayed, but phoneNumber keeps the old one, which
        // buildSendCodeRequest sends as "mobile".
        if (TextUtils.equals(actionType, "change")) {
            //  这里是处理更换手机操作的界面
            setTitle("更换手机号");
            nextButton.setText("确认更换");
            String newPhone = launchIntent.getStringExtra("newphone");
            phoneNumber = launchIntent.getStringExtra("phone");
            phoneNumberView.setText(newPhone);
        } else if (TextUtils.equals(actionType, "register")) {
            //  这里是处理注册的操作界面
            setTitle("注册");
            nextButton.setText("下一步");
            phoneNumber = launchIntent.getStringExtra("phone");
            phoneNumberView.setText(phoneNumber);
        }
    }

    private void setListeners() {
        countdownView.setOnClickListener(this);
        // The listener is attached now, but taps only work once the countdown reaches zero or a
        // send is rejected.
        countdownView.setClickable(false);
        nextButton.setOnClickListener(this);
        codeInput.addTextChangedListener(codeWatcher);
    }

    /**
     * 恢复倒计时或者发送验证码
     */
    private void resumeOrSendCode() {
        // Decision order: a changed, non-empty type sends a fresh code; the same type with no
        // seconds left also sends; remaining seconds resume the ticking display. The last two
        // branches run only when actionType is empty and differs from lastActionType. For example,
        // a register page closed at 42s and reopened as register shows "42s" and keeps counting
        // down.
        if (!TextUtils.isEmpty(actionType) && !TextUtils.equals(actionType, lastActionType)) {
            sendCode();
            lastActionType = actionType;
            return;
        }
        if (TextUtils.equals(lastActionType, actionType) && countdownSeconds <= 0) {
            sendCode();
        } else if (countdownSeconds > 0) {
            countdownView.setText(countdownSeconds + "s");
            // Any previous task is cancelled first, so two tasks never decrement the shared
            // counter at the same time.
            if (countdownTask != null) countdownTask.cancel();
            if (countdownTimer == null) countdownTimer = new Timer();
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's thread, so the view is updated through the Handler, and
                    // the task cancels itself once the count reaches zero.
                    countdownSeconds--;
                    if (countdownHandler != null)
                        countdownHandler.sendEmptyMessage(0);
                    if (countdownSeconds <= 0) cancel();
                }
            };
            // First tick after one second, then one tick every second.
            countdownTimer.schedule(countdownTask, 1000, 1000);
        } else if (!codeSent) {
            sendCode();
        } else {
            countdownView.setClickable(true);
            countdownView.setText("重新发送");
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and can touch views.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (countdownSeconds <= 0 && countdownView != null) {
                countdownView.setText("重新发送");
                countdownView.setClickable(true);
            } else if (countdownView != null) {
                countdownView.setText(countdownSeconds + "s");
            }
        }
    };

    /**
     * 发送验证码
     */
    private void sendCode() {
        // The countdown restarts at 60 before the request is built. The view shows "60s" at once
        // and "59s" after the first tick.
        countdownView.setClickable(false);

        if (countdownTask != null) countdownTask.cancel();
        if (countdownTimer == null) countdownTimer = new Timer();
        countdownSeconds = 60;
        countdownView.setText(countdownSeconds + "s");
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                countdownSeconds--;
                if (countdownHandler != null)
                    countdownHandler.sendEmptyMessage(0);
                if (countdownSeconds <= 0)
                    cancel();
            }
        };
        countdownTimer.schedule(countdownTask, 1000, 1000);
        RequestParams p = new RequestParams();
        buildSendCodeRequest(p, actionType);
        // An empty parameter set ends the send here with a toast, and no request is posted.
        if (p.size() <= 0) {
            ToastUtil.show("程序异常,请重新打开本页");
            return;
        }

        addPostRequest("https://api.newsreader.example/user/sendCode", new TypeToken<DataBean>(){}.getType(), p, new HttpCallback() {

            @Override
            public void onSuccess(Object o) {
                handleResult((DataBean) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Set when the request starts, before any response arrives.
                codeSent = true;
                DialogManager.getInstance().show(PhoneResgiterCodeActivity.this, "正在发送");
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure replaces the prompt and hides the phone number until a later
                // successful send shows it again.
                promptView.setText("发送失败");
                phoneNumberView.setVisibility(View.GONE);
                DialogManager.getInstance().dismiss();
                ToastUtil.show(AppApplication.getInstance().getResources().getString(R.string.neterror));
            }

            public void handleResult(DataBean result) {
                // A rejected send cancels the countdown and zeroes it, and the countdown view
                // becomes a clickable resend control.
                if (!result.noError()) {
                    if (promptView != null) {
                        promptView.setText(result.getMsg());
                    }
                    // A rejected send stops the countdown and zeroes it, so the next open of this
                    // page sends a code again rather than resuming, and the resend view takes taps.
                    if (countdownTask != null) countdownTask.cancel();
                    if (countdownView != null) {
                        countdownView.setText("重新发送");
                        countdownView.setClickable(true);
                    }
                    countdownSeconds = 0;
                } else {
                    // Makes the phone number visible again in case an earlier failure hid it.
                    promptView.setText("我们已经发送了验证码到您的手机");
                    phoneNumberView.setVisibility(View.VISIBLE);
                }
                // Runs after both branches, so the progress dialog closes whatever the server
                // returned.
                DialogManager.getInstance().dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v != null)
            switch (v.getId()) {
                // Tapping the countdown view resends the code; this only works while it is
                // clickable.
                case R.id.tv_countdown:
                    sendCode();
                    break;
                case R.id.tv_next:
                    onNextClick();
                    break;
            }
    }

    private void onNextClick() {
        // phoneNumber stays unset when actionType matches neither mode, so such a page ends here.
        if (codeInput == null || TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showError("程序异常,请重新注册");
            return;
        }
        // Only emptiness is checked here; the 4-character minimum is enforced by the button state
        // alone.
        captchaCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(captchaCode)) {
            ToastUtil.show("请输入验证码");
            return;
        }

        if (isRequesting) return;
        RequestParams p = new RequestParams();
        // Fills p and returns the endpoint for the current action type.
        String url = buildVerifyRequest(p, actionType);
        if (p.size() <= 0) {
            ToastUtil.show("程序异常,请重新打开本页");
            return;
        }

        addPostRequest(url, new TypeToken<DataBean>(){}.getType(), p, new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((DataBean) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                isRequesting = true;
                DialogManager.getInstance().show(PhoneResgiterCodeActivity.this, "正在跳转");
            }

            @Override
            public void onError(VolleyError error) {
                isRequesting = false;
                ToastUtil.show(AppApplication.getInstance().getResources().getString(R.string.neterror));
                DialogManager.getInstance().dismiss();
            }

            public void handleResult(DataBean result) {
                // On success, onVerifyResult drives navigation; isRequesting is lowered afterwards
                // on both paths.
                if (result.noError())
                    onVerifyResult(result, actionType);
                else {
                    DialogManager.getInstance().dismiss();
                    ToastUtil.show(result.getMsg());
                }
                isRequesting = false;
            }
        });
    }

    /**
     * 验证结果
     *
     * @param data       响应数据
     * @param actionType actionType
     */
    private void onVerifyResult(DataBean data, String actionType) {
        // Register opens the option page with the phone number and request code 1; its RESULT_OK
        // comes back through onActivityResult. Change updates the in-memory user's mobile to
        // "newphone", saves it, sets RESULT_OK and closes.
        if (TextUtils.isEmpty(actionType)) {
            ToastUtil.show("程序异常,请重新打开本页");
            return;
        }
        switch (actionType) {
            case "register":
                Intent i = new Intent(PhoneResgiterCodeActivity.this, PhoneRegisterOptionActivity.class);
                DialogManager.getInstance().dismiss();
                i.putExtra("phone", phoneNumber);
                startActivityForResult(i, 1);
                break;
            case "change":
                DialogManager.getInstance().dismiss();
                ToastUtil.show("更换手机号成功");
                UserInforManager.getInstance().getUserInfor().setMobile(launchIntent.getStringExtra("newphone"));
                UserInforManager.getInstance().saveUserInfor(UserInforManager.getInstance().getUserInfor());
                DialogManager.getInstance().dismiss();
                setResult(Activity.RESULT_OK);
                PhoneResgiterCodeActivity.this.onBackPressed();
                break;
        }
    }

    /**
     * 构建认证请求参数
     *
     * @param p          请求参数
     * @param actionType actionType
     * @return url
     */
    private String buildVerifyRequest(RequestParams p, String actionType) {
        // Register posts mobile and captcha to checkCaptcha. Change posts the new number, the
        // captcha and the uid to changeMobile. Any other type leaves the URL empty.
        p.clear();
        String url = "";
        switch (actionType) {
            case "register":
                p.put("mobile", phoneNumber);
                p.put("captcha", captchaCode);
                url = "https://api.newsreader.example/user/checkCaptcha";
                break;
            case "change":
                p.put("mobile", launchIntent.getStringExtra("newphone"));
                p.put("captcha", captchaCode);
                p.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
                url = "https://api.newsreader.example/user/changeMobile";
                break;
        }
        HttpClient.prepareParams(p);
        return url;
    }

    /**
     * 创建发送验证码请求参数
     *
     * @param p          请求参数
     * @param actionType actionType
     */
    private void buildSendCodeRequest(RequestParams p, String actionType) {
        // Register sends type "0" with an empty newMobile and uid. Change sends type "3", with the
        // old number as mobile and the new number as newMobile, plus the uid.
        p.clear();
        switch (actionType) {
            case "register":
                p.put("mobile", phoneNumber);
                p.put("type", "0");
                p.put("newMobile", "");
                p.put("uid", "");
                break;
            case "change":
                p.put("mobile", phoneNumber);
                p.put("type", "3");
                p.put("newMobile", launchIntent.getStringExtra("newphone"));
                p.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
                break;
        }
        HttpClient.prepareParams(p);
    }
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Enables Next at 4 or more trimmed characters. For example, "123" gives length 3, so
            // Next stays disabled.
            if (codeInput != null && nextButton != null) {
                int codeLen = codeInput.getText().toString().trim().length();
                if (codeLen >= 4)
                    nextButton.setEnabled(true);
                else
                    nextButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards a RESULT_OK from the option page, started with request code 1, to this page's
        // caller and closes this page.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setResult(resultCode);
            PhoneResgiterCodeActivity.this.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer tasks check this field on every tick, so once it is null they stop posting UI
        // updates, while the static seconds keep counting down.
        countdownHandler = null;
    }
}
