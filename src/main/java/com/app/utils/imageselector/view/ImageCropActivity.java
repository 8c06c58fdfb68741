/*
 * Screen for cropping one image file to a square. onCreate decodes the file upright and hands the
 * bitmap to CropView. CropView fits the bitmap in the view, lets the user slide a square frame
 * over it, and on crop() turns the frame back into bitmap pixels. saveCrop() scales that square
 * down if needed, writes it out and finishes with the path. A cancel, a missing path or a failed
 * decode all end the screen with RESULT_CANCELED.
 */
package com.app.utils.imageselector.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.app.utils.util.ToastUtil;
import com.app.utils.util.image.BitmapUtils;
import com.app.wantoutiao.R;

import java.io.File;
import java.io.IOException;

/**
 * Crops an image to a square. The image is shown whole; a square frame as large as its shorter
 * side can be dragged along its longer side. Done writes the framed part (at most 500 x 500
 * px) as a JPEG in the cache folder and returns its path in the "outputPath" extra of the result
 * of request 69.
 */
public class ImageCropActivity extends Activity {

    public static final int REQUEST_CROP = 69;
    public static final String OUTPUT_PATH = "outputPath";

    private static final String EXTRA_PATH = "path";
    private static final int MAX_INPUT_SIDE = 1280;
    private static final int MAX_OUTPUT_SIDE = 500;

    private CropView cropView;

    /**
     * The result reaches the caller's onActivityResult with REQUEST_CROP.
     */
    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.utils_activity_image_crop);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // A missing path skips decoding and lands in the same failure branch as an unreadable
        // file.
        Bitmap bitmap = path != null ? loadUpright(path) : null;
        if (bitmap == null) {
            ToastUtil.show(getString(R.string.utils_crop_failed));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView = new CropView(this, bitmap);
        ((FrameLayout) findViewById(R.id.utils_crop_container)).addView(cropView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.utils_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.utils_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    /**
     * Decodes the image reduced to at most 1280 px a side, turned the way its EXIF data says
     * (camera photos are often stored sideways).
     */
    private Bitmap loadUpright(String path) {
        Bitmap bitmap = BitmapUtils.decodeFile(new File(path), MAX_INPUT_SIDE, MAX_INPUT_SIDE);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            // Only the three plain rotations are handled; any other EXIF value, mirrored ones
            // included, leaves the image as decoded.
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            // A file whose EXIF data can't be read is shown as decoded, without rotation.
            degrees = 0;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The last argument filters while rotating. A turn of 90 or 270 swaps width and height,
        // and CropView works from the rotated bitmap's sides.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private void saveCrop() {
        Bitmap cropped = cropView.crop();
        // The crop is always square, so the width alone decides: a 960 px crop is scaled to 500 x
        // 500, and a 400 px one is kept as it is.
        if (cropped.getWidth() > MAX_OUTPUT_SIDE) {
            cropped = Bitmap.createScaledBitmap(cropped, MAX_OUTPUT_SIDE, MAX_OUTPUT_SIDE, true);
        }
        // The time in the name gives each crop its own file.
        File output = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        // On failure the screen stays open so the user can try again.
        if (!BitmapUtils.saveBitmap(cropped, output)) {
            ToastUtil.show(getString(R.string.utils_crop_failed));
            return;
        }
        Intent data = new Intent();
        data.putExtra(OUTPUT_PATH, output.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Shows the bitmap fitted in the view, darkened outside the square frame.
     */
    private static class CropView extends View {

        private final Bitmap bitmap;
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint maskPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF imageRect = new RectF();
        private final RectF frameRect = new RectF();
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            maskPaint.setColor(context.getResources().getColor(R.color.utils_crop_mask));
            framePaint.setColor(context.getResources().getColor(R.color.utils_crop_frame));
            framePaint.setStyle(Paint.Style.STROKE);
            // A 2 dp line, converted to px.
            framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Fits the whole bitmap inside the view and centers it, and any size change puts the
            // frame back in the center. Example: a 1280 x 960 bitmap in a 1080 x 1600 view gives
            // scale 0.84375 and an image 1080 x 810 from y 395 to 1205. The frame is then 810 px
            // wide, from x 135 to 945, and can slide only sideways.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float imageWidth = bitmap.getWidth() * scale;
            float imageHeight = bitmap.getHeight() * scale;
            imageRect.set((w - imageWidth) / 2, (h - imageHeight) / 2,
                    (w + imageWidth) / 2, (h + imageHeight) / 2);
            float side = Math.min(imageWidth, imageHeight);
            frameRect.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                    imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
            // Four bands cover the image outside the frame: full-width bands above and below, then
            // the parts left and right at the frame's height. The area outside the image is not
            // dimmed.
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frameRect.top, maskPaint);
            canvas.drawRect(imageRect.left, frameRect.bottom, imageRect.right, imageRect.bottom, maskPaint);
            canvas.drawRect(imageRect.left, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
            canvas.drawRect(frameRect.right, frameRect.top, imageRect.right, frameRect.bottom, maskPaint);
            canvas.drawRect(frameRect, framePaint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A drag may start anywhere in the view, not only inside the frame.
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Each move shifts the frame by the finger's travel, clamped so the frame
                    // stays inside the image. Along the side the frame fills, both limits are
                    // zero, so it doesn't move that way. In the example, dx starts out held
                    // between -135 and 135.
                    float dx = clamp(event.getX() - lastX, imageRect.left - frameRect.left,
                            imageRect.right - frameRect.right);
                    float dy = clamp(event.getY() - lastY, imageRect.top - frameRect.top,
                            imageRect.bottom - frameRect.bottom);
                    frameRect.offset(dx, dy);
                    // The last position is taken even when the move was clamped, so dragging back
                    // moves the frame at once instead of first making up the lost distance.
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    return true;
                default:
                    return true;
            }
        }

        private static float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }

        /**
         * The part of the bitmap inside the frame.
         */
        Bitmap crop() {
            // Maps view px to bitmap px. In the example, a scale of 1280 / 1080 ≈ 1.185 turns the
            // 810 px frame into a 960 px side, and the frame at x 135 gives left 160 and top 0.
            float scale = bitmap.getWidth() / imageRect.width();
            int side = Math.round(frameRect.width() * scale);
            // Rounding can push the side or corner a pixel past the bitmap; these clamps keep the
            // source square inside it and at least 1 px.
            side = Math.max(1, Math.min(side, Math.min(bitmap.getWidth(), bitmap.getHeight())));
            int left = Math.round((frameRect.left - imageRect.left) * scale);
            int top = Math.round((frameRect.top - imageRect.top) * scale);
            left = Math.max(0, Math.min(left, bitmap.getWidth() - side));
            top = Math.max(0, Math.min(top, bitmap.getHeight() - side));
            Rect source = new Rect(left, top, left + side, top + side);
            return Bitmap.createBitmap(bitmap, source.left, source.top, source.width(), source.height());
        }
    }
}
