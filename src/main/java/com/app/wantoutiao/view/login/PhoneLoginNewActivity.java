/*
 * Signs a user in with phone and password, and also links to registration and to user and privacy
 * protocol pages. Two text fields share a watcher that gates the login button. The register,
 * clear, toggle, login and forgot-password controls route through one onClick switch. doLogin
 * posts one request guarded by the loading flag; on success the callback stores the user, sends a
 * login broadcast, fetches the task center and hides the keyboard. Registration is started for a
 * result: when it returns OK, this screen passes OK to its own caller and closes.
 */
package com.app.wantoutiao.view.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.ActivityStack;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.google.gson.reflect.TypeToken;
import com.blankj.utilcode.util.ClickUtils;

public class PhoneLoginNewActivity extends BaseActivity implements View.OnClickListener{

	private EditText phoneEdit;
	private EditText passwordEdit;
	private ImageView clearButton;
	/**
	 * Unlike a checkable button, this image shows the visibility state only through the drawable
	 * that togglePasswordVisibility swaps in.
	 */
	private ImageView showPwdImage;
	private TextView loginButton;
	private TextView forgotPwdText;
	
	private boolean passwordVisible;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_new_login);
		pageTag = "PhoneLoginActivity";
		initViews();
		bindListeners();
	}
	
	private void initViews(){
		setTitle("登录");
		phoneEdit = (EditText)findViewById(R.id.et_phonenum);
		passwordEdit = (EditText)findViewById(R.id.et_password);
		clearButton = (ImageView)findViewById(R.id.iv_input_cancel);
		showPwdImage = (ImageView)findViewById(R.id.rb_show_or_hide_pwd);
		loginButton = (TextView)findViewById(R.id.tv_login);
		forgotPwdText = (TextView)findViewById(R.id.tv_forgot_pwd);

		// The register row is bound here rather than in bindListeners, but it goes to the same
		// onClick switch.
		findViewById(R.id.rl_register).setOnClickListener(this);

		loginButton.setEnabled(false);
	}
	
	private void bindListeners(){
		clearButton.setOnClickListener(this);
		showPwdImage.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		forgotPwdText.setOnClickListener(this);
		
		phoneEdit.addTextChangedListener(textWatcher);
		passwordEdit.addTextChangedListener(textWatcher);

		// Both protocol URLs are read once, with an empty default, and captured by the listeners
		// below, so a preference changed later is not seen by this screen.
		SharedPreferences preferences = PreferenceManager2.getInstance().getPreferences();
		final String userProtocolUrl = preferences.getString(PrefKeys.USER_PROTOCOL_URL, "");
		final String privacyProtocolUrl = preferences.getString(PrefKeys.PRIVACY_PROTOCOL_URL, "");

		// The debouncing listener drops rapid repeat taps. The web page opens only when
		// NumberUtils.isEmpty reports the stored URL non-empty; otherwise the tap does nothing.
		findViewById(R.id.tvUserProtocol).setOnClickListener(new ClickUtils.OnDebouncingClickListener() {

			@Override
			public void onDebouncingClick(View v) {

				if (!NumberUtils.isEmpty(userProtocolUrl)) {
					Intent intent = new Intent(activity, WebActivity.class);
					intent.putExtra("title", "用户协议");
					intent.putExtra("url", userProtocolUrl);
					intent.putExtra("encryption", false);
					activity.startActivity(intent);
				}

			}
		});

		findViewById(R.id.tvPrivacyProtocol).setOnClickListener(new ClickUtils.OnDebouncingClickListener() {

			@Override
			public void onDebouncingClick(View v) {

				if (!NumberUtils.isEmpty(privacyProtocolUrl)) {
					Intent intent = new Intent(activity, WebActivity.class);
					intent.putExtra("title", "隐私协议");
					intent.putExtra("url", privacyProtocolUrl);
					intent.putExtra("encryption", false);
					activity.startActivity(intent);
				}
			}
		});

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
		case R.id.rl_register:
			// Does nothing if a register screen is already in the activity stack.
			if(ActivityStack.getInstance().containsActivity(PhoneRegisterActivity.class)){
				return;
			}

			// Request code 1 is what onActivityResult checks to close this screen after a
			// successful registration.
			startActivityForResult(new Intent(this, PhoneRegisterActivity.class), 1);
			break;
		case R.id.tv_forgot_pwd:
			{
				if(ActivityStack.getInstance().containsActivity(FindPassActivity.class)){
					return;
				}
				
				startActivity(new Intent(this, FindPassActivity.class));
			}
			break;
		}
	}
	
	/**
	 * Returns at the first failed check: views present, phone non-empty, password non-empty, no
	 * request running. The first three show a toast. The length limits are enforced separately by
	 * the watcher on trimmed text.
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
		
		// The callback's onStart sets loading, so a tap while a request runs returns here.
		if(loading){
			return;
		}
		
		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		params.put("password", password);
		params.put("imei", DeviceUtil.getImei());
		params.put("version", ""+DeviceUtil.getVersionCode());
		params.put("type", "1");

		// Common fields are added after the login fields, into the same params.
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
						DialogManager.getInstance().showLoading(PhoneLoginNewActivity.this, "正在登录");
					}

					@Override
					public void onError(VolleyError error) {
						ToastUtil.showShort(AppApplication.getInstance().getResources().getString(R.string.neterror));
						loading = false;
						DialogManager.getInstance().dismissLoading();
					}
					
					// Called from onSuccess after the cast. A server error or missing user data
					// each hide the dialog, toast and reset loading; only a user object reaches
					// the steps below.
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

						// The user is stored in memory and persisted before the broadcast, so
						// receivers can already read the logged-in user.
						UserInforManager.getInstance().setUserInfor(infor);
						UserInforManager.getInstance().saveUserInfor(infor);

						// Sent as an ordered broadcast with no receiver permission, before the
						// task center fetch.
						AppApplication.getInstance().sendOrderedBroadcast (new Intent ("com.wantoutiao.USER_LOGIN_IN"), null);//广播事件，有用户已经登录


						UserInforManager.getInstance().fetchTaskCenter (PhoneLoginNewActivity.this, true);

						// Failure to get or use the input method service is caught and printed, so
						// loading is still reset below.
						try {
							InputMethodManager imm = (InputMethodManager) PhoneLoginNewActivity.this.getSystemService (Context.INPUT_METHOD_SERVICE);
							if (imm!=null && imm.isActive ()) {
								//关闭键盘
								imm.hideSoftInputFromWindow (passwordEdit.getWindowToken (), 0);
							}
						} catch (Exception e) {
							e.printStackTrace ();
						}

						loading = false;
					}
		});
		
		
	}

	private void clearPhone(){
		if(null != phoneEdit)
			phoneEdit.setText("");
	}
	
	/**
	 * Alternates between masked and plain text. When the password is hidden, a tap shows the
	 * open-eye drawable, sets the flag and applies HideReturnsTransformationMethod; the next tap
	 * reverses all three.
	 */
	private void togglePasswordVisibility(){
		if((null == showPwdImage) || (null == passwordEdit)) return;
		
		if(passwordVisible){
			showPwdImage.setImageResource (R.drawable.login_input_hide);
			passwordVisible = false;
			
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}else{
			showPwdImage.setImageResource (R.drawable.login_input_show);
			passwordVisible = true;
			
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
	}
	
	@Override
	public void onBackPressed () {
		super.onBackPressed ();
		// Called after super so this screen leaves by sliding out at the bottom, with no enter
		// animation for the screen beneath.
		overridePendingTransition (0, R.anim.translate_slide_out_bottom);
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if((null == phoneEdit) || (null == passwordEdit) || (null == loginButton)) return;
				// Requires at least 6 trimmed password characters and 8 trimmed phone characters.
				// Example: "abc12" (5) keeps the button disabled whatever the phone holds.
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

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
		// Only the register screen's OK result closes this screen. The OK code is handed to this
		// screen's caller first, then the back path runs, which also plays the slide-out
		// animation.
		if (requestCode==1 && resultCode==RESULT_OK) {
			this.setResult (resultCode);
			onBackPressed ();
		}

	}
}
