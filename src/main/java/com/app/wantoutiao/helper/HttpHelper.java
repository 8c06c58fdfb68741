/*
 * Wraps one lazily created OkHttp client with a 10 MiB disk cache and uses it for file downloads,
 * bitmap fetches and signed multipart uploads. The callback methods enqueue their call and report
 * network results through DownloadListener or UploadListener from OkHttp's callback thread.
 * downloadSync and downloadBitmap block the calling thread instead. Downloads stream the body to
 * dir/fileName in 2048-byte chunks, and uploads get their body from buildMultipartBody, which adds
 * a verifyMsg digest over the sorted parameters.
 */
package com.app.wantoutiao.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.app.utils.util.DeviceUtil;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.manager.UserInforManager;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class HttpHelper {

	/**
	 * Set once by initClient. If building throws, the exception is only printed and this stays
	 * null.
	 */
	private okhttp3.OkHttpClient client;
	public static final okhttp3.MediaType TEXT_MEDIA_TYPE = okhttp3.MediaType
			.parse("text/x-markdown; charset=utf-8");
	/**
	 * Content type sent for the file part in buildMultipartBody, whatever format the file really
	 * has.
	 */
	private final static okhttp3.MediaType IMAGE_MEDIA_TYPE = okhttp3.MediaType.parse("image/jpg");
	private static HttpHelper instance;

	private HttpHelper() {
		if (client == null) {
			initClient();
		}
	}

	/**
	 * Creates the instance on the first call; every later call returns that same object and its
	 * client.
	 */
	public static HttpHelper getInstance() {
		if (instance == null) {
			instance = new HttpHelper();
		}
		return instance;
	}

	/**
	 * Timeouts are 15 s to connect and 20 s to read or write, and the cache holds up to 10 * 1024
	 * * 1024 = 10,485,760 bytes under AppConfig.HTTP_CACHE_PATH.
	 */
	private void initClient() {
		File sdcache = new File(AppConfig.HTTP_CACHE_PATH);
		try {
			client = new okhttp3.OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
					.writeTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS)
					.cache(new okhttp3.Cache(sdcache.getAbsoluteFile(), 10 * 1024 * 1024))// 創建http的緩存
					.build();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If dir/fileName already exists, onSucess fires at once on the calling thread, with no
	 * onStart and no request. Otherwise onStart runs and the download is enqueued. A malformed url
	 * calls onFailure without the toast that downloadFile shows.
	 */
	public void downloadFileIfAbsent(String url, final String dir,
			final String fileName, final DownloadListener listener) {
		if (TextUtils.isEmpty(url)) {
			ToastUtil.show("下载链接为空,下载失败");
			if (listener != null) {
				listener.onFailure();
			}
			return;
		}
		File targetFile = new File(dir + File.separator + fileName);
		boolean exists = targetFile.exists();
		if (!exists) {
			if (listener != null) {
				listener.onStart();
			}
			Request request = null;
			try {
				request = new Request.Builder().url(url).build();
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onFailure();
				}
				return;
			}
			client.newCall(request).enqueue(new okhttp3.Callback() {

				@Override
				public void onFailure(okhttp3.Call call, IOException e) {
					if (listener != null) {
						listener.onFailure();
					}
				}

				@Override
				public void onResponse(okhttp3.Call call, Response response) {
					// A non-success status closes the response to release its connection and
					// reports failure without touching the file.
					if (!response.isSuccessful()) {
						response.close();
						if (listener != null) {
							listener.onFailure();
						}
						return;
					}
					InputStream is = response.body().byteStream();
					FileOutputStream fos = null;

					// Missing parent directories are created first, otherwise opening the
					// FileOutputStream would fail.
					File dirFile = new File(dir);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					try {
						File file = new File(dirFile, fileName);
						fos = new FileOutputStream(file);
						byte[] buffer = new byte[2048];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
						if (listener != null) {
							listener.onSucess(file);
						}
					} catch (IOException e) {
						e.printStackTrace();
						// The partial file is removed so that the exists check above does not
						// later treat it as a finished download.
						new File(dirFile, fileName).delete();
						if (listener != null) {
							listener.onFailure();
						}
					} finally {
						try {
							if (is != null)
								is.close();
							if (fos != null)
								fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		} else {
			if (listener != null) {
				// An existing file counts as success, with no check of its size or content.
				listener.onSucess(targetFile);
			}
		}
	}

	/**
	 * This always requests and, on a success status, overwrites dir/fileName, even when the file exists. A bad url shows
	 * a toast here, unlike in downloadFileIfAbsent.
	 */
	public void downloadFile(String url, final String dir,
			final String fileName, final DownloadListener listener) {
		if (TextUtils.isEmpty(url)) {
			ToastUtil.show("下载链接为空,下载失败");
			if (listener != null) {
				listener.onFailure();
			}
			return;
		}
		if (listener != null) {
			listener.onStart();
		}
		Request request = null;
		try {
			request = new Request.Builder().url(url).build();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show("下载链接有误,下载失败");
			if (listener != null) {
				listener.onFailure();
			}
			return;
		}

		client.newCall(request).enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
				if (listener != null) {
					listener.onFailure();
				}
			}

			@Override
			public void onResponse(okhttp3.Call call, Response response) {
				if (!response.isSuccessful()) {
					response.close();
					if (listener != null) {
						listener.onFailure();
					}
					return;
				}
				InputStream is = response.body().byteStream();
				FileOutputStream fos = null;

				File dirFile = new File(dir);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				try {
					File file = new File(dirFile, fileName);
					fos = new FileOutputStream(file);
					byte[] buffer = new byte[2048];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					fos.flush();
					if (listener != null) {
						listener.onSucess(file);
					}
				} catch (IOException e) {
					// Unlike downloadFileIfAbsent, this leaves the partly written file in place.
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure();
					}
				} finally {
					try {
						if (is != null)
							is.close();
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * This returns the absolute path, or null for a bad url, a null response, an error status or an
	 * IO error.
	 * Unlike the callback variants it does not create dir, so dir must already exist.
	 */
	public String downloadSync(String url, final String dir,
			final String fileName) {
		Request request = null;
		try {
			request = new Request.Builder().url(url).build();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// execute blocks the calling thread until the response arrives; on Android's main
			// thread, network calls throw NetworkOnMainThreadException.
			Response response = client.newCall(request).execute();
			if (response == null) {
				return null;
			}
			if (!response.isSuccessful()) {
				response.close();
				return null;
			}
			is = response.body().byteStream();

			File file = new File(dir, fileName);
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[2048];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public Bitmap downloadBitmap(String url) {
		Request request = null;

		try {
			request = new Request.Builder().url(url).build();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		InputStream is = null;
		try {
			// Blocks like downloadSync, but the status is not checked: whatever body arrives is
			// decoded, and decodeStream gives null for bytes it cannot decode.
			Response response = client.newCall(request).execute();
			if (response == null) {
				return null;
			}
			is = response.body().byteStream();
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * onStart runs synchronously before the request is built. Any HTTP status goes to onResponse,
	 * so the listener must check it and close the Response; only transport errors reach onFailure.
	 * The token header comes from the current user, and cv comes from the app version.
	 */
	public void uploadFile(String url, File file,
			HashMap<String, String> params, final UploadListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		RequestBody requestBody = buildMultipartBody(params, file);
		Request request = new Request.Builder()
				.url(HttpClient.rewriteUrl(url))
				.addHeader(
						"token",
						UserInforManager.getInstance().getUserInfor()
								.getToken())
				.addHeader("cv", DeviceUtil.getAppVersion()).post(requestBody).build();
		client.newCall(request).enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
				if (listener != null) {
					listener.onFailure();
				}
			}

			@Override
			public void onResponse(okhttp3.Call call, Response response) throws IOException {
				if (listener != null) {
					listener.onResponse(response);
				}
			}
		});
	}

	/**
	 * The file is sent as a form part named filename. Parameter keys are sorted ascending, then
	 * added from last to first, so both the form parts and the signature string follow descending
	 * key order. Example: {a=1, b=x y} gives the string b=x+y&a=1& plus the fixed suffix, because
	 * URLEncoder turns the space into +. The form parts carry the raw values.
	 */
	public RequestBody buildMultipartBody(HashMap<String, String> params, File file) {
		okhttp3.MultipartBody.Builder builder = new okhttp3.MultipartBody.Builder();
		RequestBody fileBody = RequestBody.create(IMAGE_MEDIA_TYPE, file);
		builder.setType(okhttp3.MultipartBody.FORM)
				.addPart(okhttp3.Headers.of("Content-Disposition",
						"form-data; name=\"filename\"; filename=\""
								+ file.getName() + "\""), fileBody);
		// An empty map sends the file part alone, without verifyMsg.
		if (params.keySet().toArray().length == 0) {
			return builder.build();
		} else {
			Object[] param = params.keySet().toArray();
			Arrays.sort(param);

			StringBuffer sb = new StringBuffer();
			try {
				for (int i = param.length - 1; i >= 0; i--) {
					builder.addFormDataPart(param[i].toString(), params.get(param[i]));
					sb.append(param[i]
							+ "="
							+ URLEncoder.encode(params.get(param[i])
									.toString(), "utf-8" // 参数值经过UTF-8编码
									) + "&");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// verifyMsg is the digest of the encoded pairs followed by this suffix, so changing
			// the suffix, the key order or the encoding changes it.
			sb.append("YOUR_SIGN_KEY");
			builder.addFormDataPart("verifyMsg", NumberUtils.digest(sb.toString()));
			return builder.build();
		}
	}

	/**
	 * The methods have empty bodies, so callers override only the events they need. onSucess may
	 * run on the calling thread or on OkHttp's callback thread.
	 */
	public abstract static class DownloadListener {
		public void onStart() {
		};

		public void onFailure() {
		};

		public void onSucess(File file) {
		};
	}

	/**
	 * Empty default bodies, as in DownloadListener. onResponse receives the live Response, which
	 * the listener must close.
	 */
	public abstract static class UploadListener {
		public void onStart() {
		};

		public void onFailure() {
		};

		public void onResponse(Response response) {
		};
	}
}
