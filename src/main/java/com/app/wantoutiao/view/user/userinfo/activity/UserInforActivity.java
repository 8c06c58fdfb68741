/*
 * Shows the signed-in user's profile screen (avatar, nickname, level, task values, phone binding,
 * signature and bound payment account), filled from UserInforManager on every onResume. Tapping a
 * row opens an editor screen, the phone or password screens, AlipayBinder, or a bottom dialog for
 * choosing a new avatar. A camera shot goes through ImageCropActivity first; the crop output or a
 * gallery pick is then decoded, compressed into a cache file on a worker thread and uploaded, and
 * the returned URL is saved into the cached user. Worker and upload callbacks report back through
 * the Handler's message codes, and cameraImagePath and selectedImagePath carry the file paths from
 * the launch step to the upload step, which deletes them.
 */
package com.app.wantoutiao.view.user.userinfo.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.imageselector.view.ImageCropActivity;
import com.app.utils.imageselector.view.ImageSelectorActivity;
import com.app.utils.util.file.FileUtils;
import com.app.utils.util.image.BitmapUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.utils.util.JsonParser;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.PermissionActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.infor.UploadFileResult;
import com.app.wantoutiao.bean.infor.UserInfor;
import com.app.wantoutiao.bean.infor.UserTask;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.custom.view.dialog.InputDialogHelper;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.helper.HttpHelper;
import com.app.wantoutiao.helper.alipay.AlipayBinder;
import com.app.wantoutiao.manager.ActivityStack;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.login.BindPhoneActivity;
import com.app.wantoutiao.view.login.ChangePassActivity;
import com.app.wantoutiao.view.login.ChangePhoneActivity;
import com.google.gson.reflect.TypeToken;
import com.blankj.utilcode.util.UriUtils;

import okhttp3.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UserInforActivity extends BaseActivity implements OnClickListener {
	private RelativeLayout headLayout;
	private CustomImageView avatarView;
	private RelativeLayout nicknameLayout;
	private TextView nicknameText;
	private RelativeLayout levelLayout;
	private TextView levelText;
	private TextView militaryExploitText;
	private TextView militaryPayText;

	private RelativeLayout phoneLayout;
	private TextView phoneText;
	private RelativeLayout resetPwdLayout;

	private LinearLayout signatureLayout;
	private TextView signatureText;
	private TextView alipayText;

	/**
	 * Snapshots taken from UserInforManager by refreshUserInfo. Both stay null until a cached user
	 * that has a task exists, and while they are null onResume skips the phone row and the phone
	 * click does nothing.
	 */
	private UserInfor userInfor;
	private UserTask userTask;

	/**
	 * onActivityResult tests request codes in a fixed order, so this value must not equal
	 * ImageSelectorActivity.REQUEST_IMAGE, ImageCropActivity.REQUEST_CROP or 1, or the earlier
	 * branch would take the result.
	 */
	private static final int REQUEST_CAPTURE_IMAGE = 0x43;

	/**
	 * Built on first use in showHeadDialog and reused on every later tap.
	 */
	Dialog headDialog;

	/**
	 * Set just before the camera is launched, so onActivityResult can find the EXTRA_OUTPUT file
	 * and uploadHeadImage can delete it afterwards.
	 */
	private String cameraImagePath;

	private ViewTreeObserver viewTreeObserver;

	/**
	 * Codes sent from the worker thread and the upload callback. The Handler below is created with
	 * the activity, so it handles them on the main thread.
	 */
	private final int MSG_HEAD_UPDATED = 0x67;
	private final int MSG_UPLOAD_FAILED = 0x6f;
	private final int MSG_NET_ERROR = 0x7a;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HEAD_UPDATED:
				if (userInfor != null && avatarView != null) {
					ToastUtil.show("修改成功");
					ImageLoader.getInstance().displayImage(avatarView, userInfor.getHeadPic());
				}
				break;
			case MSG_UPLOAD_FAILED:
				DialogManager.getInstance().dismissProgress();
				ToastUtil.show("上传失败，请重新上传...");
				break;
			case MSG_NET_ERROR:
				ToastUtil.show(getResources().getString(R.string.neterror));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are bound here, but data is filled in onResume instead, so values changed on the
		// editor, phone or avatar screens show up when the user returns.
		addContentView(R.layout.activity_userinfor);
		initViews();

	}

	/**
	 * Does nothing unless both the user and its task are non-null, in which case the fields and
	 * views keep their previous contents. When the data is present, each view is null-checked
	 * before it is written.
	 */
	private void refreshUserInfo() {
		if (UserInforManager.getInstance().getUserInfor() != null
				&& UserInforManager.getInstance().getUserInfor().getTask() != null) {
			userInfor = UserInforManager.getInstance().getUserInfor();
			userTask = userInfor.getTask();
			if (avatarView != null) {
				ImageLoader.getInstance().displayImage(avatarView, userInfor.getHeadPic());
			}
			if (nicknameText != null) {
				nicknameText.setText(userInfor.getNickName());
			}
			if (levelText != null) {
				levelText.setText(userTask.getLevel());
			}
			if (militaryExploitText != null) {
				militaryExploitText.setText(userTask.getCash());
			}
			if (militaryPayText != null) {
				militaryPayText.setText(userTask.getMilitarPay());
			}

			if (signatureText != null) {
				signatureText.setText(
						TextUtils.isEmpty(userInfor.getSignature()) ? getResources().getString(R.string.user_signature_empty)
								: userInfor.getSignature());
			}

			if (signatureText != null) {
				// Align a single-line signature to the right, a two-line one to the left
				signatureText.post(new Runnable() {
							@Override
							public void run() {
								if (signatureText != null && signatureText.getLayoutParams() != null) {
									if (signatureText.getLineCount() == 1) {
										signatureText.setGravity(Gravity.RIGHT);
									} else if (signatureText.getLineCount() == 2) {
										signatureText.setGravity(Gravity.LEFT);
									}
								}
							}
						});
			}

			// Only the bound case writes text, so an unbound account keeps the label from the
			// layout.
			if (userInfor.getBindAli() && alipayText != null) {
				alipayText.setText("已绑定 " + userInfor.getAutonym());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refresh must come first, so that userInfor and userTask are current before the phone row
		// is decided.
		refreshUserInfo();
		if (userInfor != null && userTask != null && phoneText != null) {
			// A bound mobile with a non-empty number shows the masked number in normal color and
			// reveals the password-reset row. Any other case shows a bind prompt in the theme
			// color and hides that row, so password reset is offered only with a bound phone.
			if (userTask.getMobileBind() && !TextUtils.isEmpty(userInfor.getMobile())) {
				phoneText.setTextColor(getResources().getColor(R.color.userinfor_text_color));
				phoneText.setText(UserInforManager.getInstance().getMaskedMobile());
				if (resetPwdLayout != null) {
					resetPwdLayout.setVisibility(View.VISIBLE);
				}
			} else {
				phoneText.setTextColor(getResources().getColor(R.color.app_theme));
				phoneText.setText("绑定手机号");
				if (resetPwdLayout != null) {
					resetPwdLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Every id below must exist in activity_userinfor, because the listener calls dereference the
	 * findViewById results without a null check.
	 */
	private void initViews() {

		setTitle("个人中心");

		headLayout = (RelativeLayout) findViewById(R.id.rl_userhead);
		avatarView = (CustomImageView) findViewById(R.id.civ_userinfor_avater);
		nicknameLayout = (RelativeLayout) findViewById(R.id.rl_nickname);
		nicknameText = (TextView) findViewById(R.id.tv_nickname);
		levelLayout = (RelativeLayout) findViewById(R.id.rl_level);
		levelText = (TextView) findViewById(R.id.tv_level);
		militaryExploitText = (TextView) findViewById(R.id.tv_militaryexploit);
		militaryPayText = (TextView) findViewById(R.id.tv_militarypay);

		phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
		phoneText = (TextView) findViewById(R.id.tv_phonenum);

		resetPwdLayout = (RelativeLayout) findViewById(R.id.rl_resetpwd);

		signatureLayout = (LinearLayout) findViewById(R.id.ll_signature);
		signatureText = (TextView) findViewById(R.id.tv_signaturestr);
		alipayText = (TextView) findViewById(R.id.user_lipay);

		headLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		levelLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		findViewById(R.id.rl_ipay).setOnClickListener(this);

		resetPwdLayout.setOnClickListener(this);

		signatureLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.rl_userhead:
				showHeadDialog();
				break;
			case R.id.rl_nickname:
				// EditorUserInfoActivity gets a label in "parameter1" and a type code in
				// "parameter2": "1" for the nickname here, and "2" for the signature below.
				Intent intent = new Intent(this, EditorUserInfoActivity.class);
				intent.putExtra("parameter1", "昵称");
				intent.putExtra("parameter2", "1");
				startActivity(intent);
				break;

			case R.id.ll_signature:
				Intent signIntent = new Intent(this, EditorUserInfoActivity.class);
				signIntent.putExtra("parameter1", "个性签名");
				signIntent.putExtra("parameter2", "2");
				startActivity(signIntent);
				break;

			case R.id.rl_phone:
				// This local shadows the field and is read fresh from the manager, while userTask
				// is still the field from the last refresh.
				UserInfor userInfor = UserInforManager.getInstance().getUserInfor();
				if (userInfor != null && userTask != null) {
					String loginType = userInfor.getLoginType();
					boolean mobileBind = userTask.getMobileBind();

					if (!TextUtils.isEmpty(loginType)) {
						// Login type "3" always goes to ChangePhoneActivity, and "1" or "2" go
						// there only with a bound mobile. Every other non-empty type goes to
						// BindPhoneActivity; for example, type "1" with no bound mobile goes to
						// BindPhoneActivity. An empty type does nothing.
						if (TextUtils.equals(loginType, "3")
								|| (TextUtils.equals(loginType, "1") && userTask.getMobileBind())
								|| (TextUtils.equals(loginType, "2") && userTask.getMobileBind())) {
							// The ActivityStack check keeps a second copy of the screen from
							// opening on a repeated tap. Request code 1 makes onActivityResult
							// show the level-up dialog when the screen returns OK.
							if (!ActivityStack.getInstance().hasActivity(ChangePhoneActivity.class)) {
								startActivityForResult(new Intent(this, ChangePhoneActivity.class), 1);
							}
						} else {
							if (!ActivityStack.getInstance().hasActivity(BindPhoneActivity.class)) {
								startActivityForResult(new Intent(this, BindPhoneActivity.class), 1);
							}
						}
					}
				}

				break;

			case R.id.rl_ipay:
				// An account that is already bound first gets a confirm dialog naming the current
				// account, and only onConfirm starts rebinding. The callback is set before
				// showDialog so that the dialog uses it. An unbound account starts binding right
				// away.
				if (UserInforManager.getInstance().hasTask()
						&& UserInforManager.getInstance().getUserInfor().getBindAli()) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("title", context.getResources().getString(R.string.common_prompt));
					params.put("desc", "是否更换当前已绑定的支付宝\n(" + UserInforManager.getInstance().getUserInfor().getAutonym() + ")");
					params.put("btnPosi", "立即更换");
					params.put("btnNega", getString(R.string.common_cancel));
					DialogManager.getInstance().setCallback(new DialogManager.DialogCallback() {
						@Override
						public void onConfirm() {
							startAlipayBind();
						}

						@Override
						public void onCancel() {

						}
					});
					DialogManager.getInstance().showDialog(this, params);
				} else {
					startAlipayBind();
				}

				break;

			case R.id.rl_resetpwd:
				if (!ActivityStack.getInstance().hasActivity(ChangePassActivity.class)) {
					startActivityForResult(new Intent(this, ChangePassActivity.class), 1);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * On success the label is updated and, when a task exists, the cached UserInfor object gets
	 * the account name and bind flag "1" in memory. On failure the server's description is shown
	 * as a toast.
	 */
	private void startAlipayBind() {
		AlipayBinder alipayBinder = new AlipayBinder(this, new AlipayBinder.AlipayCallback() {
			@Override
			public void onBindSuccess(String account) {
				if (alipayText != null) {
					alipayText.setText("已绑定 " + account);
				}
				ToastUtil.show("绑定成功");
				if (UserInforManager.getInstance().hasTask()) {
					UserInfor info = UserInforManager.getInstance().getUserInfor();
					info.setAutonym(account);
					info.setBindAli("1");
				}
			}

			@Override
			public void onBindFail(String desc) {
				ToastUtil.show(desc);
			}
		});
		alipayBinder.bind();
	}

	/**
	 * Each option first dismisses the dialog and then acts on the tapped view's id; tv_cancel has
	 * no case, so it only dismisses. isFinishing keeps the dialog from being shown on a closing
	 * activity, and show errors are only logged.
	 */
	public void showHeadDialog() {
		if (headDialog == null) {
			View headDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_head1, null);
			TextView tvTop = (TextView) headDialogView.findViewById(R.id.tv_top);
			TextView tvBottom = (TextView) headDialogView.findViewById(R.id.tv_bottom);
			TextView tvAppHead = (TextView) headDialogView.findViewById(R.id.tv_apphead);
			TextView tvCancel = (TextView) headDialogView.findViewById(R.id.tv_cancel);
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view != null) {
						if (headDialog != null) {
							try {
								headDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						switch (view.getId()) {
						case R.id.tv_top:
							String[] cameraPermission = new String[1];
							cameraPermission[0] = Manifest.permission.CAMERA;
							// With camera permission already held, the camera starts at once;
							// otherwise it starts from the grant callback, and a denial does
							// nothing. resolveActivity skips the launch when no app can handle the
							// capture intent.
							if (PermissionActivity.hasPermissions(cameraPermission)) {
								Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								if (cameraIntent.resolveActivity(getPackageManager()) != null) {
									File imageFile = FileUtils.createFile(UserInforActivity.this, AppConfig.PHOTO_PATH);
									cameraImagePath = imageFile.getAbsolutePath();
									// With EXTRA_OUTPUT set, the camera writes the image to this
									// file, so onActivityResult works from cameraImagePath rather
									// than from the returned Intent.
									cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.file2Uri(imageFile));
									try {
										startActivityForResult(cameraIntent,
												REQUEST_CAPTURE_IMAGE);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {

								PermissionActivity.requestRuntimePermission(cameraPermission, new PermissionActivity.PermissionCallback() {
									@Override
									public void onPermissionsGranted() {
										Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										if (cameraIntent.resolveActivity(getPackageManager()) != null) {
											File imageFile = FileUtils.createFile(UserInforActivity.this,
													AppConfig.PHOTO_PATH);
											cameraImagePath = imageFile.getAbsolutePath();
											cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
													UriUtils.file2Uri(imageFile));
											startActivityForResult(cameraIntent,
													REQUEST_CAPTURE_IMAGE);
										}
									}

									@Override
									public void onPermissionsDenied(ArrayList<String> permissionRefused) {
									}
								});
							}

							break;
						case R.id.tv_bottom:
							String[] storagePermission = new String[1];
							storagePermission[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
							// Same permission pattern as the camera branch, using read-storage
							// permission. The selector's result comes back under
							// ImageSelectorActivity.REQUEST_IMAGE.
							if (PermissionActivity.hasPermissions(storagePermission)) {
								ImageSelectorActivity.start(UserInforActivity.this, 1,
										ImageSelectorActivity.MODE_SINGLE, false, false, true);
							} else {
								PermissionActivity.requestRuntimePermission(storagePermission, new PermissionActivity.PermissionCallback() {
									@Override
									public void onPermissionsGranted() {
										ImageSelectorActivity.start(UserInforActivity.this, 1,
												ImageSelectorActivity.MODE_SINGLE, false, false,
												true);
									}

									@Override
									public void onPermissionsDenied(ArrayList<String> permissionRefused) {

									}
								});
							}

							break;
						case R.id.tv_apphead:
							// Started without a request code, so nothing from AvatarActivity is
							// handled in onActivityResult.
							Intent intent = new Intent(context, AvatarActivity.class);
							startActivity(intent);

							break;
						}
					}
				}
			};
			tvTop.setOnClickListener(onClickListener);
			tvBottom.setOnClickListener(onClickListener);
			tvAppHead.setOnClickListener(onClickListener);
			tvCancel.setOnClickListener(onClickListener);
			headDialog = new Dialog(this, R.style.CustomDialogStyle);
			// The dialog is anchored to the bottom of the window and closes on a touch outside it.
			headDialog.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
			headDialog.getWindow().setGravity(Gravity.BOTTOM);
			headDialog.setCanceledOnTouchOutside(true);
			headDialog.setContentView(headDialogView);
		}
		if (!isFinishing()) {
			try {
				headDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes used here: REQUEST_CAPTURE_IMAGE for the camera, REQUEST_IMAGE for the
		// image selector, REQUEST_CROP for a result carrying "outputPath", and 1 for the phone and
		// password screens.
		if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
			// A result that is not RESULT_OK falls through every branch and is ignored. For a
			// camera shot, the media-scan broadcast makes the saved photo visible to other apps
			// before it is handed to the crop screen.
			if (!TextUtils.isEmpty(cameraImagePath)) {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(cameraImagePath))));
				ImageCropActivity.start(this, cameraImagePath);
			}
		} else if (requestCode == ImageSelectorActivity.REQUEST_IMAGE && resultCode == RESULT_OK) {
			if (data != null) {
				handleMultiImageResult(data);
			}
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// Request code 1 comes only from the phone and password screens started in onClick.
			UserInforManager.getInstance().showLevelUpDialog(this);
		} else if (requestCode == ImageCropActivity.REQUEST_CROP && resultCode == RESULT_OK) {
			if (data != null) {
				handleCropResult(data);
			}
		}
	}

	/**
	 * The crop path is stored in the field, so the upload response can delete it later. An empty
	 * path shows a toast before any progress dialog opens, so there is nothing to dismiss.
	 */
	private void handleCropResult(Intent data) {
		selectedImagePath = data.getStringExtra("outputPath");
		if (TextUtils.isEmpty(selectedImagePath)) {
			ToastUtil.show("获取图片失败,请重新选择");
			return;
		}
		DialogManager.getInstance().showProgress(this, "正在提交");
		// Decoding, compressing and saving run off the main thread. Every failing step (missing
		// source file, undecodable bitmap, failed save) posts MSG_UPLOAD_FAILED, which closes the
		// progress dialog on the main thread, and success goes on to uploadHeadImage on this same
		// thread.
		new Thread(new Runnable() {
			public void run() {
				File imageFile = new File(selectedImagePath);
				File compressedF = null;
				try {
					compressedF = FileUtils.createCacheFile(getCacheDir().getAbsolutePath());
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (imageFile != null && imageFile.exists()) {
					Bitmap compressBitmap = BitmapUtils.decodeCompressed(imageFile.getAbsolutePath());
					if (compressBitmap == null) {
						handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
					} else {
						boolean compressState = BitmapUtils.saveBitmap(compressBitmap, compressedF);
						if (compressedF != null && compressState) {
							uploadHeadImage(compressedF);
						} else {
							handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
						}
					}
				} else {
					handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Written by both result handlers before their worker thread starts, and read by that thread
	 * and by the upload response. Its initial value of "" makes the deletion step skip it until it
	 * is set.
	 */
	private String selectedImagePath = "";

	/**
	 * Takes only the first entry of "outputList"; a missing list, an empty list or a failed cast
	 * leaves imagePath as "". Unlike the crop path, the progress dialog opens even then: new
	 * File("") does not exist, so the worker sends MSG_UPLOAD_FAILED, which closes it.
	 */
	private void handleMultiImageResult(Intent data) {
		ArrayList<String> imagePathList = null;
		String imagePath = "";
		try {
			imagePathList = (ArrayList<String>) data.getSerializableExtra("outputList");
			if (imagePathList != null && imagePathList.size() > 0) {
				imagePath = imagePathList.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		DialogManager.getInstance().showProgress(this, "正在提交");
		selectedImagePath = imagePath;
		// Same decode, compress and upload pipeline as handleCropResult.
		new Thread(new Runnable() {
			public void run() {
				File imageFile = new File(selectedImagePath);
				File compressedF = null;
				try {
					compressedF = FileUtils.createCacheFile(getCacheDir().getAbsolutePath());
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (imageFile != null && imageFile.exists()) {
					Bitmap compressBitmap = BitmapUtils.decodeCompressed(imageFile.getAbsolutePath());
					if (compressBitmap == null) {
						handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
					} else {
						boolean compressState = BitmapUtils.saveBitmap(compressBitmap, compressedF);
						if (compressedF != null && compressState) {
							uploadHeadImage(compressedF);
						} else {
							handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
						}
					}
				} else {
					handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
				}
			}
		}).start();
	}

	/**
	 * Called from the worker thread, and it requires the manager to hold a user, since getUid is
	 * read without a check. A response whose data is present writes the new URL into userInfor,
	 * saves it through the manager and posts MSG_HEAD_UPDATED. The compressed file and any camera
	 * or selected original are then deleted whenever the body is read without an exception, even
	 * when no data came back.
	 */
	private void uploadHeadImage(final File imageFile) {
		HashMap<String, String> params = new HashMap<>();
		params.put("type", "1");
		params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
		params.put("filename", "filename");
		params.put("timestamp", System.currentTimeMillis() + "");

		HttpHelper.getInstance().uploadFile("https://api.news.example/user/upFile", imageFile, params, new HttpHelper.UploadListener() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure() {
				// Only closes the progress dialog; the file deletions happen only in onResponse.
				super.onFailure();
				DialogManager.getInstance().dismissProgress();
			}

			@Override
			public void onResponse(Response response) {
				super.onResponse(response);
				DialogManager.getInstance().dismissProgress();
				if (response != null) {
					try {
						// The response body can be read only once, so its text is kept in
						// jsonString for parsing.
						String jsonString = response.body().string();
						DataBean<UploadFileResult> result = JsonParser.getInstance().getGson().fromJson(jsonString,
								new TypeToken<DataBean<UploadFileResult>>() {
								}.getType());
						if (result != null && result.getData() != null) {
							UploadFileResult fileResult = result.getData();
							if (UserInforActivity.this.userInfor != null) {
								UserInforActivity.this.userInfor.setHeadPic(fileResult.getUrl());
								UserInforManager.getInstance().saveUserInfor(UserInforActivity.this.userInfor);
							}
							handler.sendEmptyMessage(MSG_HEAD_UPDATED);
						}
						// Deleting cameraImagePath as well removes the full-size photo the crop
						// was made from.
						FileUtils.deleteFile(AppApplication.getInstance(), imageFile);
						if (!TextUtils.isEmpty(cameraImagePath)) {
							FileUtils.deleteFile(AppApplication.getInstance(), new File(cameraImagePath));
						}
						if (!TextUtils.isEmpty(selectedImagePath)) {
							FileUtils.deleteFile(AppApplication.getInstance(), new File(selectedImagePath));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * The progress dialog opens in onStart and closes on both the error path and the success path.
	 * A result with an error shows the server's message and leaves the cached name alone. On
	 * success the manager's user gets the new name and is saved before the label is updated.
	 * HttpClient.prepareParams is called only after every field has been put.
	 */
	private void updateNickname(final String nickname) {
		RequestParams params = new RequestParams();
		params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
		params.put("nickname", nickname);
		HttpClient.prepareParams(params);
		addPostRequest("https://api.news.example/user/editNickname", new TypeToken<DataBean>() {
		}.getType(), params, new HttpCallback() {
			@Override
			public void onStart() {
				super.onStart();
				DialogManager.getInstance().showProgress(UserInforActivity.this, "正在提交");
			}

			@Override
			public void onError(VolleyError result) {
				ToastUtil.show(AppApplication.getInstance().getResources().getString(R.string.neterror));
				DialogManager.getInstance().dismissProgress();
			}

			@Override
			public void onSuccess(Object data) {
				handleResult((DataBean) data);
			}

			public void handleResult(DataBean result) {
				if (!result.noError()) {
					ToastUtil.show(result.getMsg());
				} else {
					ToastUtil.show("修改成功");
					UserInforManager.getInstance().getUserInfor().setNickName(nickname);
					UserInforManager.getInstance().saveUserInfor(UserInforManager.getInstance().getUserInfor());
					nicknameText.setText(UserInforManager.getInstance().getUserInfor().getNickName());
				}
				DialogManager.getInstance().dismissProgress();
			}
		});

	}

	/**
	 * onConfirm compares trimmed texts and sends a request only when the new name is non-empty,
	 * different from the current one and accepted by NumberUtils.isValidName. For example, with
	 * the current name "Tom" and input " Tom ", both trim to "Tom", so no request is sent and no
	 * toast is shown. The empty check comes before the validity check, so blank input always gets
	 * the "no empty" message.
	 */
	private InputDialogHelper.InputDialogListener inputDialogListener = new InputDialogHelper.InputDialogListener() {
		@Override
		public void onConfirm() {
			String nickname = nicknameText.getText().toString().trim();
			String newnickname = InputDialogHelper.getInstance().getEditText().getText().toString().trim();
			boolean validName = NumberUtils.isValidName(newnickname);
			if ((!TextUtils.equals(nickname, newnickname)) && !TextUtils.isEmpty(newnickname) && validName) {
				updateNickname(newnickname);
			} else if (TextUtils.isEmpty(newnickname)) {
				ToastUtil.show(getResources().getString(R.string.user_nickname_noempty));
			} else if (!validName) {
				ToastUtil.show(getResources().getString(R.string.user_nickname_error));
			}
		}

		@Override
		public void onClear() {
			EditText nameEdit = InputDialogHelper.getInstance().getEditText();
			String name = nameEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(name)) {
				nameEdit.setText("");
			}
		}

		@Override
		public void onCancel() {

		}
	};
}
