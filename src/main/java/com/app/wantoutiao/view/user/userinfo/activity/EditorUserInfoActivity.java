/*
 * Edits either the user's nickname or signature, chosen by an intent extra, and posts the trimmed
 * value to the server. readIntentExtras runs first in onCreate and fills pageTitle and editType;
 * initView then shows only the matching input, pre-filled from the cached user info. The "done"
 * click goes through clickListener to checkAndSubmitNickname or submitSignature. On a successful
 * response, the cached user info is updated and saved, and the page closes through onBackPressed.
 */
package com.app.wantoutiao.view.user.userinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Type;

import com.android.volley.VolleyError;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.MaxByteLengthEditText;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.custom.components.OnViewClickListener;
import com.google.gson.reflect.TypeToken;

/**
 * 功能：编辑用户信息
 */
public class EditorUserInfoActivity extends BaseActivity {

    /**
     * Byte limits passed to each MaxByteLengthEditText; initView also checks them before placing
     * the cursor in pre-filled text.
     */
    private static final int NICKNAME_MAX_BYTES = 16;
    private static final int SIGNATURE_MAX_BYTES = 40;

    private String pageTitle;
    /**
     * "1" selects nickname mode, and any other value, null included, selects signature mode.
     * readIntentExtras overwrites this default whenever an intent exists.
     */
    private String editType = "1";//"1" : 昵称

    private LinearLayout nicknameLayout;
    private MaxByteLengthEditText nicknameEdit;
    private ImageView clearButton;

    private RelativeLayout signatureLayout;
    private MaxByteLengthEditText signatureEdit;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before setTitle and initView because both depend on pageTitle and
        // editType.
        super.onCreate(savedInstanceState);
        //读取上一页传的标题和类型
        readIntentExtras();
        //设置标题
        setTitle(pageTitle);
        //内容
        addContentView(R.layout.activity_editor_userinfo);
        //初始化
        initView();
    }

    private void initView () {
        // The done button shares clickListener with the clear icon; the listener tells them apart
        // by view id.
        setTitleRightText(AppApplication.getInstance().getString(R.string.common_done)).setOnClickListener(clickListener);
        nicknameLayout = (LinearLayout) findViewById(R.id.ll_nickname);
        nicknameEdit = (MaxByteLengthEditText) findViewById(R.id.et_content_nickname);
        clearButton = (ImageView) findViewById(R.id.iv_cancel);

        signatureLayout = (RelativeLayout) findViewById(R.id.rl_signature);
        signatureEdit = (MaxByteLengthEditText) findViewById(R.id.et_content_signature);
        countText = (TextView) findViewById(R.id.tv_count);

        // Both fields get their limit and the shared watcher in either mode; the watcher itself
        // checks which field is visible.
        nicknameEdit.setMaxByteLength(NICKNAME_MAX_BYTES);
        nicknameEdit.addTextChangedListener(countWatcher);
        signatureEdit.setMaxByteLength(SIGNATURE_MAX_BYTES);
        // Starting counter value, equal to SIGNATURE_MAX_BYTES / 2 (40 / 2 = 20), the same scale
        // countWatcher uses.
        countText.setText("20");
        signatureEdit.addTextChangedListener(countWatcher);

        clearButton.setOnClickListener(clickListener);
        // Only one layout is shown, and the field is pre-filled from cached user info only when
        // hasTask() is true; otherwise it starts empty.
        if (isNicknameEditType()) {
            nicknameLayout.setVisibility(View.VISIBLE);
            signatureLayout.setVisibility(View.GONE);
            if (UserInforManager.getInstance().hasTask()) {
                nicknameEdit.setText(UserInforManager.getInstance().getUserInfor().getNickName());
                // The cursor is moved to the end of the trimmed text only when the stored value
                // fits the byte limit.
                if(nicknameEdit.getCurrentByteLen() <= NICKNAME_MAX_BYTES){
                    nicknameEdit.setSelection(nicknameEdit.getText().toString().trim().length());
                }
            }
        } else {
            nicknameLayout.setVisibility(View.GONE);
            signatureLayout.setVisibility(View.VISIBLE);
            if (UserInforManager.getInstance().hasTask()) {
                signatureEdit.setText(UserInforManager.getInstance().getUserInfor().getSignature());
                if(signatureEdit.getCurrentByteLen() <= SIGNATURE_MAX_BYTES){
                    signatureEdit.setSelection(signatureEdit.getText().toString().trim().length());
                }
            }
        }
        // Both fields share one listener so Enter is handled the same way in either mode.
        signatureEdit.setOnEditorActionListener(editorActionListener);
        nicknameEdit.setOnEditorActionListener(editorActionListener);
    }
    /**
     * 是否是编辑昵称
     */
    private boolean isNicknameEditType () {
        // TextUtils.equals accepts null, so a missing "parameter2" extra yields false and
        // signature mode.
        return (TextUtils.equals("1",editType));
    }
    /**
     * 提交签名
     */
    private void submitSignature() {
        final String signature = signatureEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(signature) || signature.length() <= 30) {
            // The request carries uid, the trimmed signature and the common parameters added by
            // HttpClient.
            RequestParams params = new RequestParams();
            params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
            params.put("signature", signature);
            HttpClient.addCommonParams(params);
            // The anonymous TypeToken subclass captures DataBean as the response type for parsing.
            Type type = new TypeToken<DataBean> () {}.getType();
            addPostRequest("https://api.newsapp.example/user/editSign", type, params, new HttpCallback() {

                @Override
                public void onSuccess(Object result) {
                    handleResult((DataBean) result);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The loading dialog opened here is dismissed in both onError and
                    // handleResult, so both outcomes close it.
                    DialogManager.getInstance().showLoading(EditorUserInfoActivity.this, "正在提交");
                }

                @Override
                public void onError(VolleyError error) {
                    ToastUtil.show(AppApplication.getInstance().getResources().getString(R.string.neterror));
                    DialogManager.getInstance().dismissLoading();
                }

                public void handleResult(DataBean result) {
                    DialogManager.getInstance().dismissLoading();
                    // On success, the cached user info takes the trimmed signature and is saved
                    // before the page closes. On failure, the server message is shown and the page
                    // stays open for another try.
                    if (result.noError()) {
                        ToastUtil.show("修改成功");
                        UserInforManager.getInstance().getUserInfor().setSignature(signature);
                        UserInforManager.getInstance().saveUserInfor(UserInforManager.getInstance().getUserInfor());
                        EditorUserInfoActivity.this.onBackPressed();
                    } else {
                        ToastUtil.show(result.getMsg());
                    }
                }
            });
        } else {
            if (TextUtils.isEmpty(signature)) {
                ToastUtil.show(getResources().getString(R.string.user_signature_tolong));
            }
        }
    }

    /**
     * 检查输入合法性，并提交
     */
    private void checkAndSubmitNickname() {
        // The text is trimmed before both checks, so input of only spaces counts as empty.
        final String nickName = nicknameEdit.getText().toString().trim();
        boolean nickNameIsGood = NumberUtils.isValidNickname(nickName);
        // Both conditions must hold to submit. The empty case is checked first in the else branch,
        // so empty input gets the "no empty" message rather than the format error.
        if (!TextUtils.isEmpty(nickName) && nickNameIsGood) {//没毛病
            submitNickname(nickName);
        } else {
            if (TextUtils.isEmpty(nickName)) {
                ToastUtil.show(getResources().getString(R.string.user_nickname_noempty));
            } else if (!nickNameIsGood) {
                ToastUtil.show(getResources().getString(R.string.user_nickname_error));
            }
        }
    }

    /**
     * 提交到服务器，修改用户昵称
     */
    private void submitNickname(final String nickName) {
        // Same request shape as the signature request, except it sends "nickname" to a different
        // endpoint.
        RequestParams params = new RequestParams();
        params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
        params.put("nickname", nickName);
        HttpClient.addCommonParams(params);
        Type type = new TypeToken<DataBean> () {}.getType();
        addPostRequest("https://api.newsapp.example/user/editNickname", type, params, new HttpCallback() {

            @Override
            public void onSuccess(Object result) {
                handleResult((DataBean) result);
            }

            @Override
            public void onStart() {
                super.onStart();
                DialogManager.getInstance().showLoading(EditorUserInfoActivity.this, "正在提交");
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtil.show(AppApplication.getInstance().getResources().getString(R.string.neterror));
                DialogManager.getInstance().dismissLoading();
            }

            public void handleResult(DataBean result) {
                DialogManager.getInstance().dismissLoading();
                // The stored nickname is the trimmed value passed in, which matches what was sent
                // to the server.
                if (result.noError()) {
                    ToastUtil.show("修改成功");
                    UserInforManager.getInstance().getUserInfor().setNickName(nickName);
                    UserInforManager.getInstance().saveUserInfor(UserInforManager.getInstance().getUserInfor());
                    EditorUserInfoActivity.this.onBackPressed();
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }
    /**
     * 读取页面提交的参数
     */
    private void readIntentExtras () {
        // Both extras are read whenever an intent exists. getStringExtra returns null for a
        // missing key, which makes editType null and selects signature mode.
        Intent intent = getIntent();
        if (intent != null) {
            pageTitle = intent.getStringExtra("parameter1");
            editType = intent.getStringExtra("parameter2");
        }
    }

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            //如果是回车键
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return true;//消费回车键
            }
            return false;
        }
    };

    TextWatcher countWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Updates the counter only while the signature field is visible, so nickname edits
            // leave it unchanged. With 10 bytes used, 10/2 = 5 and the counter shows 15. With 11
            // bytes, integer division also gives 5. At the 40-byte limit it shows 0.
            if (signatureEdit.getVisibility() == View.VISIBLE) {
                int usedCount = signatureEdit.getCurrentByteLen()/2;
                countText.setText("" + (20 - usedCount));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * 界面点击事件回调
     */
    OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            if (v != null) {
                switch (v.getId()) {
                    // Submission runs only when hasTask() is true; otherwise tapping done does
                    // nothing.
                    case R.id.page_head_function_text://提交
                        if (UserInforManager.getInstance().hasTask()) {
                            // Dispatches on the same editType check that chose which layout
                            // initView showed.
                            if (isNicknameEditType()) {
                                checkAndSubmitNickname();
                            } else {
                                submitSignature();
                            }
                        }
                        break;
                    // The clear icon empties only the nickname field, which triggers countWatcher
                    // but leaves the hidden counter unchanged.
                    case R.id.iv_cancel://清空
                        if (nicknameEdit != null) {
                            nicknameEdit.setText("");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
