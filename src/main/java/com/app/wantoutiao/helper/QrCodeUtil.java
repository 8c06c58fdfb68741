/*
 * Renders text as a QR code bitmap with ZXing, optionally draws a logo over its center, and can
 * write a JPEG copy to a path. createQrBitmap encodes the matrix, turns it into black and white
 * pixels and hands the result to overlayLogo. generateQrAsync runs this on a new thread without
 * saving and reports through QrCallback.
 */
package com.app.wantoutiao.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.TextUtils;

import com.google.zxing.EncodeHintType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QrCodeUtil {

	/**
	 * Returns null for empty content or a failed encode. If only the file write fails, the bitmap
	 * is still returned. Sizes above 800 are clamped to 800 before encoding.
	 */
	public static Bitmap createQrBitmap(String content, int width, int height,
			Bitmap logo, String path) {
		Bitmap bitmap = null;
		try {
			if (content == null || "".equals(content)) {
				return null;
			}
			Map<EncodeHintType, Object> hints = new HashMap<>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H is the highest correction level, which leaves room for the logo that
			// overlayLogo draws over the middle.
			hints.put(EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.H);// 设置纠错等级
			hints.put(EncodeHintType.MARGIN, 0);
			if (width > 800) {
				width = 800;
			}
			if (height > 800) {
				height = 800;
			}
			com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(content,
					com.google.zxing.BarcodeFormat.QR_CODE, width, height, hints);

			// Pixels are filled row by row, and matrix.get takes (x, y). With width 800, the
			// module at x=3, y=2 lands at index 2 * 800 + 3 = 1603.
			int[] pixels = new int[width * height];

			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					if (matrix.get(j, i)) {
						pixels[i * width + j] = 0xff000000;
					} else {
						pixels[i * width + j] = 0xffffffff;
					}
				}
			}
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

			if (logo != null) {
				bitmap = overlayLogo(bitmap, logo);
			}

			if (bitmap != null && !TextUtils.isEmpty(path)) {
				try (FileOutputStream out = new FileOutputStream(path)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
			}

		} catch (com.google.zxing.WriterException | IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private static Bitmap overlayLogo(Bitmap bm, Bitmap logo) {
		if (bm != null) {
			if (logo == null) {
				return bm;
			} else {
				int width = bm.getWidth();
				int height = bm.getHeight();
				int logoWidth = logo.getWidth();
				int logoHeight = logo.getHeight();
				if (width == 0 || height == 0) {
					return null;
				}
				if (logoWidth == 0 || logoHeight == 0) {
					return bm;
				}
				// Scaling about the center by width / 5 / logoWidth makes the logo one fifth of
				// the QR width and keeps it centered. For example, width 500 and logo 200 give
				// 0.5, so a logo drawn at 150..350 ends up at 200..300.
				float scaleFactor = width * 1.0f / 5 / logoWidth;
				Bitmap newBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				try {
					Canvas canvas = new Canvas(newBitmap);
					canvas.drawBitmap(bm, 0, 0, null);
					canvas.scale(scaleFactor, scaleFactor, width / 2,
							height / 2);
					canvas.drawBitmap(logo, (width - logoWidth) / 2,
							(height - logoHeight) / 2, null);
					canvas.save();
					canvas.restore();
				} catch (Exception e) {
					newBitmap = null;
					e.getStackTrace();
				}
				return newBitmap;
			}
		}
		return null;
	}

	/**
	 * Uses the app's external files directory when storage is mounted and that directory is
	 * available, and the internal files directory otherwise.
	 */
	private static String getStorageDir(Context context) {
		String cacheDir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = context.getExternalFilesDir(null);
			if (dir != null) {
				cacheDir = dir.getAbsolutePath();
			} else {
				cacheDir = context.getFilesDir().getAbsolutePath();
			}
		} else {
			cacheDir = context.getFilesDir().getAbsolutePath();
		}
		return cacheDir;
	}

	/**
	 * The callback runs on the new worker thread, not the main thread, so any UI work inside it
	 * must be posted back. The empty path means no file is saved.
	 */
	public static void generateQrAsync(Context context, final String content,
			final int size, final Bitmap logo, final SharedPreferences sp,
			final QrCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = createQrBitmap(content, size, size, logo, "");
				if (callback != null) {
					if (bmp != null)
						callback.onQrGenerated(bmp);
					else
						callback.onQrFailed("生成二维码失败");
				}
			}
		}).start();
	}

	public interface QrCallback {
		public void onQrGenerated(Bitmap bitmap);

		public void onQrFailed(String errMsg);
	}
}
