/*
 * Signs a user in with a phone number and password. Both text fields feed one watcher that enables
 * the login button, and every click listener routes through the onClick switch. doLogin posts a
 * single request, and its callback stores the returned user. The loading flag links these steps:
 * the callback sets it when the request starts and clears it on every outcome, and doLogin refuses
 * to send while it is set.
 */
package com.app.wantoutiao.view.login;

import android.content.Intent;
import android.os.Bundle;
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
import com.app.utils.util.DeviceUtil;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.infor.UserInfor;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.ActivityStack;
import com.app.wantoutiao.manager.UserInforManager;
import com.google.gson.reflect.TypeToken;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener{

	private EditText phoneEdit;
	private EditText passwordEdit;
	private ImageView clearButton;
	private RadioButton showPwdCheck;
	private TextView loginButton;
	private TextView forgotPwdText;
	
	/**
	 * True while the password shows as plain text; togglePasswordVisibility flips it and keeps the
	 * radio button and the field's transformation in step with it.
	 */
	private boolean passwordVisible;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_phonelogin);
		pageTag = "PhoneLoginActivity";
		initViews();
		bindListeners();
	}
	
	private void initViews(){
		setTitle("登录");
		phoneEdit = (EditText)findViewById(R.id.et_phonenum);
		passwordEdit = (EditText)findViewById(R.id.et_password);
		clearButton = (ImageView)findViewById(R.id.iv_input_cancel);
		showPwdCheck = (RadioButton)findViewById(R.id.rb_show_or_hide_pwd);
		loginButton = (TextView)findViewById(R.id.tv_login);
		forgotPwdText = (TextView)findViewById(R.id.tv_forgot_pwd);
		
		// Starts disabled; only the text watcher turns it on, once both fields reach their minimum
		// lengths.
		loginButton.setEnabled(false);
	}
	
	private void bindListeners(){
		clearButton.setOnClickListener(this);
		showPwdCheck.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgotPwdText.setOnClickListener(this);
		
		phoneEdit.addTextChangedListener(textWatcher);
		passwordEdit.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_input_cancel:
			{
				clearPhone();
			}
			break;
		case R.id.rb_show_or_hide_pwd:
			{
				togglePasswordVisibility();
			}
			break;
		case R.id.tv_login:
			{
				doLogin();
			}
			break;
		case R.id.tv_forgot_pwd:
			{
				// Does nothing when a recovery screen is already in the activity stack, so
				// repeated taps don't open extra copies.
				if(ActivityStack.getInstance().containsActivity(FindPassActivity.class)){
					return;
				}
				
				startActivity(new Intent(this, FindPassActivity.class));
			}
			break;
		}
	}
	
	/**
	 * Checks in order that the views exist, the phone is non-empty, the password is non-empty and
	 * no request is running, and returns at the first failure. Only then does it build and post
	 * the request. These checks use the raw text, while the watcher's length limits use trimmed
	 * text.
	 */
	private void doLogin(){
		if((null == passwordEdit) || (null == phoneEdit)){
			ToastUtil.showLong("程序异常,请重新登录");
			return;
		}
		
		final String phone = phoneEdit.getText().toString();
		if(TextUtils.isEmpty(phone)){
			ToastUtil.showShort("请输入帐号");
			return;
		}
		

		final String password = passwordEdit.getText().toString();
		if(TextUtils.isEmpty(password)){
			ToastUtil.showShort("请输入密码");
			return;
		}
		
		// Blocks a second request while one is running; the flag is set in the callback's onStart,
		// not here.
		if(loading){
			return;
		}
		
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		params.put("password", password);
		params.put("imei", DeviceUtil.getImei());
		params.put("version", ""+DeviceUtil.getVersionCode());
		params.put("type", "1");

		// Shared request fields are added to the same params object after the login-specific ones.
		HttpClient.appendCommonParams(params);
		
		addPostRequest("https://api.newsreader.example/user/login", 
				new TypeToken<DataBean<UserInfor>>(){}.getType(),
				params, 
				new HttpCallback(){

					@Override
					public void onSuccess(Object result) {
						onLoginResult((DataBean<UserInfor>)result);
					}

					@Override
					public void onStart() {
						super.onStart();
						loading = true;
						DialogManager.getInstance().showLoading(PhoneLoginActivity.this, "正在登录");
					}

					// Resets loading and hides the dialog so a later tap can retry.
					@Override
					public void onError(VolleyError error) {
						ToastUtil.showShort(AppApplication.getInstance().getResources().getString(R.string.neterror));
						loading = false;
						DialogManager.getInstance().dismissLoading();
					}
					
					// Not an override: onSuccess casts the parsed result and calls this. A server
					// error or a missing data payload each hide the dialog, show a toast and reset
					// loading; only a present user object goes on.
					public void onLoginResult(DataBean<UserInfor> dataBean){
						if(!dataBean.noError()){
							DialogManager.getInstance().dismissLoading();
							ToastUtil.showShort(dataBean.getMsg());
							loading = false;
							return;
						}

						UserInfor infor = dataBean.getData();
						
						if (null == infor) {
							DialogManager.getInstance().dismissLoading();
						    ToastUtil.showShort("登录失败,请稍后再试");
							loading = false;
							return;
						}

						// The user is set in memory first, then persisted, before the task center
						// is fetched with this activity as context.
						UserInforManager.getInstance().setUserInfor(infor);
						UserInforManager.getInstance().saveUserInfor(infor);

						UserInforManager.getInstance().fetchTaskCenter(PhoneLoginActivity.this, true);
						loading = false;
					}
		});
		
		
	}

	private void clearPhone(){
		if(null != phoneEdit)
			phoneEdit.setText("");
	}
	
	/**
	 * Each call flips between masked and plain text: from hidden, a tap checks the button, sets
	 * the flag and swaps in HideReturnsTransformationMethod; the next tap reverses all three.
	 */
	private void togglePasswordVisibility(){
		if((null == showPwdCheck) || (null == passwordEdit)) return;
		
		if(passwordVisible){
			showPwdCheck.setChecked(false);
			passwordVisible = false;
			
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}else{
			showPwdCheck.setChecked(true);
			passwordVisible = true;
			
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if((null == phoneEdit) || (null == passwordEdit) || (null == loginButton)) return;
				// Both fields are trimmed before measuring and re-checked on any edit. Example:
				// password "abc123" (6) with phone "12345678" (8) enables the button; phone
				// "1234567" (7) disables it again.
				if((passwordEdit.getText().toString().trim().length()>=6) &&
						(phoneEdit.getText().toString().trim().length()>=8)) {
					loginButton.setEnabled(true);
				}else{
					loginButton.setEnabled(false);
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
