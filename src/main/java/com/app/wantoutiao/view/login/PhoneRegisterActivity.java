/*
 * First step of phone registration. The entered number is checked with the server, and if it
 * passes, the code-entry screen opens for a result. A text watcher enables the next button once
 * the trimmed number has 8 or more characters. doRegisterCheck posts the check, guarded by the
 * loading flag, which the callback sets on start and clears on every outcome. When the code screen
 * returns OK, this screen passes OK to its caller and closes. Protocol links open web pages using
 * URLs read from preferences, or a fixed agreement address.
 */
package com.app.wantoutiao.view.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.google.gson.reflect.TypeToken;
import com.blankj.utilcode.util.ClickUtils;

public class PhoneRegisterActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Kept as a field because the request callback reads it to pass the number to the code-entry
	 * screen.
	 */
	private String phone;
	private EditText phoneEdit;
	private ImageView clearButton;
	private TextView nextButton;
	
	private TextView agreementText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_phoneregister);
		pageTag = "PhoneRegisterActivity";
		initViews();
		bindListeners();
	}
	
	private void initViews(){
		setTitle("注册");
		
		phoneEdit = (EditText)findViewById(R.id.et_phonenum);
		clearButton = (ImageView)findViewById(R.id.iv_input_cancel);
		nextButton = (TextView)findViewById(R.id.tv_next);
		agreementText = (TextView)findViewById(R.id.tv_agreement_desc);
		
		// Only the text watcher enables it, once the number is long enough.
		nextButton.setEnabled(false);
	}
	
	private void bindListeners(){
		clearButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		phoneEdit.addTextChangedListener(textWatcher);

		// Read once with an empty default; the listeners below capture these values and open a
		// page only when NumberUtils.isEmpty reports the URL non-empty.
		SharedPreferences preferences = PreferenceManager2.getInstance().getPreferences();
		final String userProtocolUrl = preferences.getString(PrefKeys.USER_PROTOCOL_URL, "");
		final String privacyProtocolUrl = preferences.getString(PrefKeys.PRIVACY_PROTOCOL_URL, "");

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
		case R.id.tv_next:
			{
				doRegisterCheck();
			}
			break;
		case R.id.tv_agreement_desc:
			{
				 // Unlike the protocol links, this opens a fixed agreement address rather than a
				 // URL from preferences.
				 Intent intent = new Intent(activity, WebActivity.class);
				 intent.putExtra("title", "用户协议");
			     intent.putExtra("url", "https://web.newsreader.example/app/task/agreement");
				 intent.putExtra("encryption", false);
				 activity.startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * Reads the number into the phone field and returns with a toast if it is empty. It also
	 * returns while a request is running, then posts the mobile check.
	 */
	private void doRegisterCheck(){
		if(null == phoneEdit){
			ToastUtil.showShort("出现异常,请重新打开本页面");
		}
		
		 phone = phoneEdit.getText().toString();
		if(TextUtils.isEmpty(phone)){
			ToastUtil.showShort("请输入手机号");
			return;
		}
		
		if(loading){
			return;
		}
		
		// type is a fixed code, and newMobile and uid are sent as empty strings; the common fields
		// are appended after them.
		RequestParams params = new RequestParams();
		params.put("mobile", phone);//手机号码
		params.put("type", "3");
		params.put("newMobile", "");//新手机号码
		params.put("uid", "");

		HttpClient.appendCommonParams(params);
		
		addPostRequest("https://api.newsreader.example/user/checkMobile", 
				 new TypeToken<DataBean>(){}.getType(),
				 params, 
				 new HttpCallback(){

					@Override
					public void onSuccess(Object result) {
						onCheckResult((DataBean)result);
					}

					@Override
					public void onStart() {
						super.onStart();
						loading = true;
						DialogManager.getInstance().showLoading(PhoneRegisterActivity.this, "正在跳转");
					}

					@Override
					public void onError(VolleyError error) {
						loading = false;
						DialogManager.getInstance().dismissLoading();
						ToastUtil.showShort(AppApplication.getInstance().getResources().getString(R.string.neterror));
					}
					
					// Not an override; onSuccess casts and calls it. On no error it dismisses the
					// dialog and opens code entry with the number and a register action. Otherwise
					// it dismisses the dialog and toasts the server message. loading is reset on
					// both paths.
					public void onCheckResult(DataBean dataBean){
						if(dataBean.noError()){
							Intent intent = new Intent(PhoneRegisterActivity.this, PhoneResgiterCodeActivity.class);
							intent.putExtra("phone", phone);
							intent.putExtra("action_type", "register");
							DialogManager.getInstance().dismissLoading();
							// Request code 1 is the value onActivityResult matches.
							startActivityForResult(intent, 1);
						}else{
							DialogManager.getInstance().dismissLoading();
							ToastUtil.showShort(dataBean.getMsg());
						}
						loading = false;
				}
		});
		
		
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Only an OK result from code entry passes OK to this screen's caller and leaves through
		// the back path.
		if (requestCode == 1 && resultCode==RESULT_OK) {
			this.setResult (resultCode);
			onBackPressed ();
		}
	}

	private void clearPhone(){
		if(null != phoneEdit)
			phoneEdit.setText("");
	}
	
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if((null == phoneEdit) || (null == nextButton)) return;
				// The number is trimmed before counting. Example: "12345678" (8) enables the
				// button, while "1234567" (7) or an edit back below 8 disables it.
				if(phoneEdit.getText().toString().trim().length()>=8) {
					nextButton.setEnabled(true);
				}else{
					nextButton.setEnabled(false);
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
