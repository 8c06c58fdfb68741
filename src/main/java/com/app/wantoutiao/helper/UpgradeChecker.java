/*
 * Asks the version-info endpoint whether a newer build exists and shows the matching dialog.
 * checkUpdate can show a progress dialog, sends type, channel and current version code plus
 * HttpClient's common parameters, and passes the parsed AppVersion to showUpdateDialog. The dialog
 * depends on the status field: "2" builds a prompt that cannot be dismissed, "1" a dismissable
 * prompt whose button starts DownLoadService, and any other value shows an "already latest" notice
 * only when showProgress was true.
 */
package com.app.wantoutiao.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.utils.util.DeviceUtil;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.App;
import com.app.wantoutiao.bean.AppVersion;
import com.app.wantoutiao.custom.components.downandupload.DownProgressView_uprade;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.service.DownLoadService;

public class UpgradeChecker {

	/**
	 * 检测是否有更新
	 * 
	 * @param context
	 * @param showProgress
	 *            是否显示等待框
	 */
	public void checkUpdate(final Context context, final boolean showProgress) {

		// Always created but shown only when showProgress is true; both callbacks cancel it only
		// if it is showing, so background checks never display it.
		final ProgressDialog progressDialog = new ProgressDialog(context);

		if (showProgress) {
			progressDialog.setMessage("正在检测最新版本...");
			progressDialog.show();
		}

		// Falls back to "test" when no channel can be read, so the server receives a channel value
		// every time.
		String cuurrentChannel = ChannelHelper.getChannel(AppApplication.getInstance(), "test");

		String url = "https://api.news.example/sys/versionInfo";

		// 设置请求参数
		RequestParams params = new RequestParams();
		params.put("type", "1");
		params.put("channel", cuurrentChannel);
		params.put("versioncode", DeviceUtil.getVersionCode() + "");
		HttpClient.addCommonParams(params);

		HttpCallback callback = new HttpCallback() {

			@Override
			public void onSuccess(Object response) {
				// The raw cast relies on the TypeToken given to HttpClient.request having parsed
				// the body as DataBean<AppVersion>.
				handleResponse((DataBean) response);
			}

			@Override
			public void onError(com.android.volley.VolleyError e) {
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.cancel();
					} catch (Exception e1) {
					}
				}
				// Background checks fail silently; only a user-started check reports a connection
				// error.
				if (showProgress) {
					ToastUtil.showMessage("服务器连接失败,请稍后再试");
				}
			}

			public void handleResponse(final DataBean<AppVersion> dataBean) {
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.cancel();
					} catch (Exception e) {
					}
				}

				// A response that reports an error shows nothing, not even for a user-started
				// check.
				if (dataBean.noError()) {
					showUpdateDialog(dataBean.getData(), showProgress, context);
				}
			}
		};

		// The anonymous TypeToken subclass keeps the generic type DataBean<AppVersion> for Gson
		// deserialization.
		HttpClient.request(url, new com.google.gson.reflect.TypeToken<DataBean<AppVersion>>() {
		}.getType(), "", params, callback);
	}

	/**
	 * 更新对话框
	 * 
	 * @param showToastIfLatest
	 * @param context
	 */
	private void showUpdateDialog(final AppVersion appVersion, final boolean showToastIfLatest, final Context context) {
		// A missing version body always shows a failure toast, whatever showToastIfLatest is.
		if (appVersion == null) {
			ToastUtil.showToast("更新失败,请稍候再试");
		} else {
			final Dialog dialog = new Dialog(context, R.style.CustomDialogStyle);
			View v = LayoutInflater.from(context).inflate(R.layout.dialog_check_upgrade, null);

			// 如果发现新版本
			if ("2".equals(appVersion.getStatus())) {
				((TextView) v.findViewById(android.R.id.text1)).setText("亲爱的, 发现新版本 " + appVersion.getVarsionNum());
				((TextView) v.findViewById(android.R.id.text2)).setText(appVersion.getUpdateLog());
				// The App built from the response carries url, description, size and name and is
				// attached as the button's tag; this branch sets no click listener on the button.
				DownProgressView_uprade pb = ((DownProgressView_uprade) v.findViewById(android.R.id.button1));
				App app = new App(context);
				app.setApp_url(appVersion.getUrl());
				app.setDescribe(appVersion.getUpdateLog());
				app.setLogo("http://statics.example/web/app/icon.png");
				app.setSize(appVersion.getSize());
				app.setName(AppApplication.getInstance().getString(R.string.app_name) + appVersion.getVarsionNum());
				pb.setTag(app);

				// With the second button hidden and the dialog non-cancelable, the first button is
				// the only control left in this dialog.
				v.findViewById(android.R.id.button2).setVisibility(View.INVISIBLE);
				dialog.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
				dialog.setContentView(v);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
			} else if ("1".equals(appVersion.getStatus())) {
				((TextView) v.findViewById(android.R.id.text1)).setText("亲爱的, 发现新版本 " + appVersion.getVarsionNum());
				((TextView) v.findViewById(android.R.id.text2)).setText(appVersion.getUpdateLog());
				DownProgressView_uprade pb = ((DownProgressView_uprade) v.findViewById(android.R.id.button1));
				App app = new App(context);
				app.setApp_url(appVersion.getUrl());
				app.setDescribe(appVersion.getUpdateLog());
				app.setLogo("http://statics.example/web/app/icon.png");
				app.setSize(appVersion.getSize());
				app.setName(AppApplication.getInstance().getString(R.string.app_name) + appVersion.getVarsionNum());
				pb.setTag(app);

				// Dismisses first, then starts DownLoadService with the same url and a name made
				// of the app name plus the version number.
				pb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
						DownLoadService.startDownload(context, appVersion.getUrl(), AppApplication.getInstance().getString(R.string.app_name) + appVersion.getVarsionNum());
					}
				});

				v.findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
				dialog.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
				dialog.setContentView(v);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setCancelable(true);
			} else {
				// On a background check with nothing new, the method returns before any dialog is
				// shown.
				if (!showToastIfLatest) {
					return;
				}
				((TextView) v.findViewById(android.R.id.text1)).setText("亲爱的, 当前已经是最新版本 ");
				DownProgressView_uprade pb = ((DownProgressView_uprade) v.findViewById(android.R.id.button1));
				pb.setText("确定");
				pb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
				v.findViewById(android.R.id.button2).setVisibility(View.INVISIBLE);
				dialog.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
				dialog.setContentView(v);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setCancelable(true);
			}

			// The cast assumes an Activity. isFinishing keeps the dialog from attaching to an
			// Activity that is closing, and any exception, including a failed cast, is only
			// printed.
			try {
				if (!((Activity) context).isFinishing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
