/*
 * Builds and launches Android send intents that share text or local image files, either straight
 * to a fixed activity of a named package or through the system chooser. All public share methods
 * funnel into dispatchShare (one file path) or dispatchShareFiles (a list of files). Both first
 * use UMShareAPI to check that a known target app is installed, then pick the action and MIME type
 * from the type flag and whether the files are usable, start the activity and log a StatService
 * event. shareImageFromUrl downloads a remote image through HttpHelper before dispatching, and
 * saveBase64Image writes an encoded image to disk, reporting through ShareCallback.
 */
package com.app.wantoutiao.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.app.utils.util.ToastUtil;
import com.app.utils.util.image.BitmapUtils;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.config.AppConfig;
import com.baidu.mobstat.StatService;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 分享工具类
 */
public class ShareHelper2 {

	// 分享文字
	public static int TYPE_TEXT = 0;

	// 分享图片
	public static int TYPE_IMAGE = 1;

	/**
	 * Used for toasts, install checks and startActivity. The install checks cast it to Activity,
	 * so sharing to a named package needs an Activity here.
	 */
	private Context context;

	/**
	 * One instance per process; getInstance replaces its context on every call, so shares run
	 * through whichever context was supplied last.
	 */
	private static ShareHelper2 instance;

	public ShareHelper2(Context context) {
		this.context = context;
	}

	public static ShareHelper2 getInstance(Context context) {
		if (instance == null) {
			instance = new ShareHelper2(context);
		}
		instance.context = context;
		return instance;
	}

	public void shareToQQ(String title, String text, int type, String url, String statLabel) {
		// The caller chooses the type; url is a local file path and is only used when type is
		// TYPE_IMAGE.
		dispatchShare("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", "QQ", title, text, type, url,statLabel);
	}

	public void shareToWeixin(String title, String text, String url, String statLabel) {
		// The type is derived from url: an empty url shares text, anything else is tried as an
		// image file.
		dispatchShare("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "微信", title, text, TextUtils.isEmpty(url) ? TYPE_TEXT : TYPE_IMAGE, url, statLabel);
	}

	public void shareToTimeline(String title, String text, String shareUrl, String statLabel) {
		// Always asks for an image; if shareUrl is not a readable image file, dispatchShare falls
		// back to text/plain.
		dispatchShare("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信", title, text, TYPE_IMAGE, shareUrl, statLabel);
	}

	/**
	 * 分享图片 url 图片链接
	 */
	public void shareImageFromUrl(final String title, final String text, final String url, final String statLabel) {
		// With no url, only a toast is shown. The Activity cast sits inside the try, so a
		// non-Activity context just prints the exception.
		if (TextUtils.isEmpty(url)) {
			try {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "图片获取失败,请重试", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 下载分享图片
			final String fileName = url.substring(url.lastIndexOf("/") + 1) + ".jpg";
			// The file name is the last path segment plus ".jpg", so ".../pics/abc" becomes
			// "abc.jpg" under AppConfig.IMAGE_DIR, and the same URL always maps to the same file.
			HttpHelper.getInstance().downloadFileIfAbsent(url, AppConfig.IMAGE_DIR, fileName, new HttpHelper.DownloadListener() {

				@Override
				public void onStart() {
					// The loading dialog needs an Activity, so it is skipped for other contexts,
					// while the dismiss calls below still run.
					if (context instanceof Activity) {
						LoadingHelper.getInstance().show((Activity) context, "正在分享...");
					}
				}

				@Override
				public void onSucess(File imgFullName) {
					LoadingHelper.getInstance().dismiss();

					// The downloaded file is shared to the same timeline activity as
					// shareToTimeline. A null file ends the flow silently after the dialog is
					// dismissed.
					if (imgFullName != null) {
						dispatchShare("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信", title, text, TYPE_IMAGE, imgFullName.getAbsolutePath(), statLabel);
					}

				}

				@Override
				public void onFailure() {
					// The toast goes through runOnUiThread so it appears on the UI thread
					// whichever thread delivers the failure.
					LoadingHelper.getInstance().dismiss();

					// 图片下载失败
					try {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "分享图片下载失败,请重试", Toast.LENGTH_SHORT).show();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * 分享一组图片到朋友圈
	 * 
	 * @param title
	 * @param text
	 * @param images
	 */
	public void shareImagesToTimeline(String title, String text, ArrayList<File> images, String statLabel) {
		dispatchShareFiles("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信", title, text, TYPE_IMAGE, images, statLabel);
	}

	public void shareToOther(String title, String text, int type, String url, String statLabel) {
		// An empty package name skips the install check and the explicit component, so
		// dispatchShare opens the system chooser titled with "其他".
		dispatchShare("", "", "其他", title, text, type, url, statLabel);
	}

	/**
	 * 显示分享菜单。
	 * 
	 * @param type
	 * @param url
	 *            本地文件路径
	 */
	@SuppressLint("NewApi")
	private void dispatchShare(String packageName, String activeName, final String actioName, String title, String text, int type, String url, String statLabel) {

		// The install check applies only to the two known package names. If the app is missing, it
		// shows "请先安装" plus actioName and returns before any intent is built.
		if ("com.tencent.mm".equals(packageName)) {
			boolean isInstall = UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.WEIXIN);
			if (!isInstall) {
				try {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "请先安装" + actioName, Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		} else if ("com.tencent.mobileqq".equals(packageName)) {
			boolean isInstall = UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.QQ);
			if (!isInstall) {
				try {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "请先安装" + actioName, Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}

		// Starts as a single ACTION_SEND. An image share needs a non-empty path naming an existing
		// regular file that BitmapUtils can decode; only then does the intent become
		// ACTION_SEND_MULTIPLE with a one-element EXTRA_STREAM list. Every failed check falls back
		// to text/plain, so the share still carries EXTRA_TEXT.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		if (type == TYPE_TEXT) {
			intent.setType("text/plain");
		} else if (type == TYPE_IMAGE) {
			if (!TextUtils.isEmpty(url)) {
				File shareFile = new File(url);
				if (shareFile != null && shareFile.exists() && shareFile.isFile()) {
					// The decode at 100x100 bounds only checks that the file is a readable image;
					// the bitmap itself is not used afterwards.
					if (BitmapUtils.decodeBitmap(shareFile, 100.0, 100.0) == null) {// 图片读取失败,按照分享文字处理
						intent.setType("text/plain");
					} else {// 图片读取成功
						final ArrayList<Uri> imageUris = new ArrayList<Uri>();
						intent.setAction(Intent.ACTION_SEND_MULTIPLE);
						intent.setType("image/*");
						Uri u = Uri.fromFile(shareFile);
						imageUris.add(u);
						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
					}
				} else {// 图片有问题，也按照分享文字来处理
					intent.setType("text/plain");
				}
			} else {// 图片有问题，也按照分享文字来处理
				intent.setType("text/plain");
			}
		} else {
			intent.setType("text/plain");
		}

		// Every share sends the subject actioName + "分享" and the text; title is not placed in the
		// intent.
		intent.putExtra(Intent.EXTRA_SUBJECT, actioName + "分享");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		// QQ分享需要这个
		intent.putExtra("Kdescription", text);

		// A non-empty package name targets packageName/activeName directly, otherwise the chooser
		// is used. The StatService event is logged only if startActivity returns without throwing;
		// exceptions are only printed.
		if (!(packageName == null || "".equals(packageName))) {
			ComponentName comp = new ComponentName(packageName, activeName);
			intent.setComponent(comp);
			if (context != null) {
				try {
					context.startActivity(intent);
					StatService.onEvent(context, "003", statLabel, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showToast("分享失败,请重试");
			}
		} else {
			if (context != null) {
				try {
					context.startActivity(Intent.createChooser(intent, actioName + "分享"));
					StatService.onEvent(context, "003", statLabel, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showToast("分享失败,请重试");
			}
		}
	}

	/**
	 * 分享一组图片或分享文字
	 * 
	 * @param packageName
	 * @param activeName
	 * @param actioName
	 * @param title
	 * @param text
	 * @param type
	 * @param images
	 */
	@SuppressLint("NewApi")
	private void dispatchShareFiles(String packageName, String activeName, final String actioName, String title, String text, int type, ArrayList<File> images, String statLabel) {

		// Same install gate as dispatchShare, with the same early return and toast.
		if ("com.tencent.mm".equals(packageName)) {
			boolean isInstall = UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.WEIXIN);
			if (!isInstall) {
				try {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "请先安装" + actioName, Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		} else if ("com.tencent.mobileqq".equals(packageName)) {
			boolean isInstall = UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.QQ);
			if (!isInstall) {
				try {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "请先安装" + actioName, Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		if (type == TYPE_TEXT) {
			intent.setType("text/plain");
		} else if (type == TYPE_IMAGE) {
			// Only non-null files that exist are kept, so a list of three with one deleted shares
			// two Uris. If none survive, the share falls back to text/plain. Unlike dispatchShare,
			// files are not decoded, and the text travels only in "Kdescription", not EXTRA_TEXT.
			if (null != images && !images.isEmpty()) {
				ArrayList<Uri> imageUris = new ArrayList<Uri>();
				for (File file : images) {
					if (null != file && file.exists()) {
						imageUris.add(Uri.fromFile(file));
					}
				}
				if (imageUris.size() > 0) {
					// 设置可携带多个文件的action
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
				} else {
					intent.setType("text/plain");
				}
			} else {// 图片有问题，也按照分享文字来处理
				intent.setType("text/plain");
			}
		} else {
			intent.setType("text/plain");
		}

		intent.putExtra(Intent.EXTRA_SUBJECT, actioName + "分享");
		intent.putExtra("Kdescription", text);

		if (!(packageName == null || "".equals(packageName))) {
			ComponentName comp = new ComponentName(packageName, activeName);
			intent.setComponent(comp);
			if (context != null) {
				try {
					context.startActivity(intent);
					StatService.onEvent(context, "003", statLabel, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showToast("分享失败,请重试");
			}
		} else {
			if (context != null) {
				try {
					context.startActivity(Intent.createChooser(intent, actioName + "分享"));
					StatService.onEvent(context, "003", statLabel, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showToast("分享失败,请重试");
			}
		}
	}

	/**
	 * 判断当前应用是否安装
	 * 
	 * @param context
	 *            上下文
	 * @param packageName
	 *            要判断应用的包名
	 * @return boolean
	 */
	public boolean isAppInstalled(Context context, String packageName) {
		// Uses the application instance when context is null. A NameNotFoundException from the
		// package lookup means the package is not installed and yields false.
		PackageInfo packageInfo = null;
		Context localcontext = null;
		if (context == null) {
			localcontext = AppApplication.getInstance();
		} else {
			localcontext = context;
		}

		try {

			packageInfo = localcontext.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			packageInfo = null;
		}

		if (packageInfo != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 保存Base64图片
	 * 
	 * @param base64Str
	 * @param savePath
	 */
	public void saveBase64Image(String base64Str, String savePath, String imageName, ShareCallback callback) {
		// Calls onStart before any work, then reports exactly one of onFailure or onSuccess,
		// synchronously on the caller's thread. An empty savePath defaults to the app's external
		// cache directory.
		if (callback != null) {
			callback.onStart();
		}

		byte[] bytes;
		String newSavePath = savePath;

		if (TextUtils.isEmpty(savePath)) {
			// 默认保存在缓存目录
			newSavePath = "" + AppApplication.getInstance().getExternalCacheDir();
		}

		try {
			// Everything up to the first comma is dropped, so "data:image/png;base64,QUJD" decodes
			// only "QUJD". With no comma, indexOf gives -1, +1 gives 0, and the whole string is
			// decoded. Malformed input ends in onFailure.
			bytes = Base64.decode(base64Str.substring(base64Str.indexOf(",") + 1).getBytes(), Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			if (callback != null) {
				callback.onFailure();
			}
			return;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

		FileOutputStream fos;

		try {
			// The path is savePath + "/" + imageName. A missing directory surfaces as
			// FileNotFoundException and ends in onFailure.
			String path = newSavePath + "/" + imageName;
			fos = new FileOutputStream(path);
			byte[] buffer = new byte[1024];
			int len = 0;
			try {
				// Copies in 1024-byte chunks. onSuccess fires only after every byte is written,
				// before the streams are closed; an error while closing is only printed.
				while ((len = bais.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				if (callback != null) {
					callback.onSuccess(path);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onFailure();
				}
			} finally {
				try {
					fos.close();
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onFailure();
			}
		}
	}

	/**
	 * Progress callbacks for saveBase64Image: onStart, then either onSuccess with the written path
	 * or onFailure.
	 */
	public interface ShareCallback {
		void onStart();

		void onSuccess(String path);

		void onFailure();
	}
}
