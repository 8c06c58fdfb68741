/*
 * Decodes image files in two steps: a power-of-two subsample while decoding, then an exact scale.
 * This means large photos do not have to be decoded at full size. decodeCompressed applies these
 * steps with an 800-px box for uploads. saveBitmap and compress both encode as JPEG: saveBitmap
 * writes to a file, while compress lowers the quality to meet a size cap and returns the
 * re-decoded result.
 */
package com.app.utils.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding images at a reduced size, compressing and saving them.
 */
public class BitmapUtils {

    /**
     * Uploads are decoded at most this many pixels on their longer side.
     */
    private static final int UPLOAD_MAX_SIDE = 800;

    /**
     * compress() reduces the JPEG quality until the image takes no more than this.
     */
    private static final int COMPRESS_MAX_BYTES = 300 * 1024;

    /**
     * Decodes the image scaled down to fit in maxWidth x maxHeight, keeping its shape; null if the
     * file is not an image.
     */
    public static Bitmap decodeFile(File file, double maxWidth, double maxHeight) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated, so the null return value is expected here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // The dimensions stay at -1 or 0 when the file cannot be decoded as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the halved image would still cover the box in both dimensions.
        // For a 4000x3000 photo and an 800x800 box: 2000x1500 fits, so sample becomes 2; 1000x750
        // does not, so the loop stops and decoding gives 2000x1500.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        // The tighter of the two ratios fits the whole image inside the box: for 2000x1500 in
        // 800x800, min(0.4, 0.533) = 0.4 gives 800x600.
        double scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
        // A bitmap already inside the box is returned unchanged, so small images are never
        // enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, (int) Math.round(bitmap.getWidth() * scale)),
                Math.max(1, (int) Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can return the same object when the size does not change; recycling
        // it then would return an unusable bitmap.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    public static Bitmap decodeBitmap(File file, double maxWidth, double maxHeight) {
        return decodeFile(file, maxWidth, maxHeight);
    }

    /**
     * Decodes the image at the path for upload: at most 800 px on its longer side.
     */
    public static Bitmap decodeCompressed(String path) {
        return decodeFile(new File(path), UPLOAD_MAX_SIDE, UPLOAD_MAX_SIDE);
    }

    /**
     * Writes the bitmap to the file as JPEG (quality 85). False if it cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            // Opening the stream creates the file or truncates an existing one before any encoding
            // happens.
            out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            return written;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closed in finally so that the stream is released after both success and failure.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The bitmap re-encoded as JPEG, lowering the quality until it takes at most 300 KB (or the
     * quality reaches 10), and decoded again; null if that fails.
     */
    public static Bitmap compress(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Starts at quality 90 and steps down by 10. The loop stops at 10 even if the output is
        // still over 300 KB, so there are at most nine encodings.
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > COMPRESS_MAX_BYTES && quality > 10) {
            quality -= 10;
            // reset() empties the buffer so that each attempt measures only its own output.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] data = out.toByteArray();
        // Returns a new, JPEG-degraded bitmap, or null if decoding fails; the input bitmap is
        // neither changed nor recycled.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
