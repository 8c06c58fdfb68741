/*
 * Grid screen over the device's images. onCreate reads the mode, limit and crop flag from the
 * intent and sets up the bar buttons and the grid. loadImages then queries MediaStore on a worker
 * thread and hands the paths to the adapter on the UI thread. Taps go through onImageClick, which
 * returns one path, opens the crop screen, or toggles the image in selected. Every exit with
 * images goes through returnImages, and a crop's output arrives in onActivityResult. images and
 * selected are changed only on the UI thread, and both feed ImageAdapter.
 */
package com.app.utils.imageselector.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.app.utils.util.ScreenUtils;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the device's pictures (MediaStore), newest first. The chosen file paths go
 * back in the "outputList" extra (an ArrayList of String) of the result of request 66. In single
 * mode a tap picks the image, and with crop on, the picked image is first cropped to a square by
 * ImageCropActivity and the cropped file is returned instead. In multiple mode taps mark up to
 * maxSelectNum images and the title bar's done button returns them.
 */
public class ImageSelectorActivity extends Activity {

    public static final int REQUEST_IMAGE = 66;
    public static final String REQUEST_OUTPUT = "outputList";

    public static final int MODE_MULTIPLE = 1;
    public static final int MODE_SINGLE = 2;

    private static final String EXTRA_MAX_SELECT_NUM = "maxSelectNum";
    private static final String EXTRA_SELECT_MODE = "selectMode";
    private static final String EXTRA_ENABLE_CROP = "enableCrop";
    private static final int COLUMNS = 3;

    private int maxSelectNum;
    private int selectMode;
    private boolean enableCrop;
    private int cellSize;

    private final List<String> images = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private ImageAdapter adapter;
    private TextView doneView;
    private TextView emptyView;

    /**
     * Opens the selector for a result (request 66). This selector has no camera tile and no
     * preview page, so enableCamera and enablePreview do not change it.
     */
    public static void start(Activity activity, int maxSelectNum, int mode, boolean enableCamera,
                             boolean enablePreview, boolean enableCrop) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum);
        intent.putExtra(EXTRA_SELECT_MODE, mode);
        intent.putExtra(EXTRA_ENABLE_CROP, enableCrop);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.utils_activity_image_selector);
        // A missing or non-positive limit becomes 1. A missing mode means single, and any mode
        // other than MODE_MULTIPLE behaves as single.
        maxSelectNum = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_SELECT_NUM, 1));
        selectMode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_SINGLE);
        enableCrop = getIntent().getBooleanExtra(EXTRA_ENABLE_CROP, false);

        ((TextView) findViewById(R.id.utils_picker_title)).setText(R.string.utils_picker_title);
        findViewById(R.id.utils_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        doneView = (TextView) findViewById(R.id.utils_picker_done);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while no image is chosen; otherwise it passes a copy of the list.
                if (!selected.isEmpty()) {
                    returnImages(new ArrayList<String>(selected));
                }
            }
        });
        // The done button is made visible only in multiple mode, where its text shows the count.
        if (selectMode == MODE_MULTIPLE) {
            doneView.setVisibility(View.VISIBLE);
            updateDoneText();
        }
        emptyView = (TextView) findViewById(R.id.utils_picker_empty);

        int spacing = ScreenUtils.dip2px(this, 2);
        // Splits the screen width into three equal cells with 2 dp between them. Example: a width
        // of 1080 px and a spacing of 6 px give (1080 - 12) / 3 = 356 px.
        cellSize = (getResources().getDisplayMetrics().widthPixels - spacing * (COLUMNS - 1)) / COLUMNS;
        GridView grid = (GridView) findViewById(R.id.utils_picker_grid);
        // The grid shows emptyView while the adapter is empty, including before loading finishes.
        grid.setEmptyView(emptyView);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes images directly, since the adapter serves that list.
                onImageClick(images.get(position));
            }
        });
        loadImages();
    }

    private void loadImages() {
        // The query and the file checks run off the UI thread; only the results are applied on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> found = queryImages();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        images.clear();
                        images.addAll(found);
                        adapter.notifyDataSetChanged();
                        // The empty text is set only once the query has finished, so an empty grid
                        // says there are no images only after they have been looked for.
                        emptyView.setText(R.string.utils_picker_empty);
                    }
                });
            }
        }).start();
    }

    /**
     * Paths of the images in MediaStore whose files exist, newest first.
     */
    @SuppressWarnings("deprecation")
    private List<String> queryImages() {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Rows with size 0 are left out by the query, and the newest additions come first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.SIZE + ">?",
                    new String[]{"0"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose path is null or no longer names a file are dropped.
                if (path != null && new File(path).isFile()) {
                    paths.add(path);
                }
            }
        } catch (SecurityException e) {
            // Without permission to read the images, the list comes back empty rather than
            // failing.
            paths.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    private void onImageClick(String path) {
        // In single mode a tap ends the choice at once, or sends the image to the crop screen and
        // waits for its result.
        if (selectMode != MODE_MULTIPLE) {
            if (enableCrop) {
                ImageCropActivity.start(this, path);
            } else {
                ArrayList<String> result = new ArrayList<String>();
                result.add(path);
                returnImages(result);
            }
            return;
        }
        // Tapping a marked image unmarks it. A new image is added only while the count is below
        // the limit; otherwise a toast names the limit and nothing changes.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < maxSelectNum) {
            selected.add(path);
        } else {
            ToastUtil.show(getString(R.string.utils_picker_max, maxSelectNum));
            return;
        }
        updateDoneText();
        // Redraws every cell, since removing an image shifts the numbers shown on the ones chosen
        // after it.
        adapter.notifyDataSetChanged();
    }

    private void updateDoneText() {
        // With 2 of 9 chosen, for example, the text is built from 2 and 9; the button is disabled
        // while nothing is chosen.
        doneView.setText(getString(R.string.utils_picker_done, selected.size(), maxSelectNum));
        doneView.setEnabled(!selected.isEmpty());
    }

    private void returnImages(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putExtra(REQUEST_OUTPUT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed crop leaves the selector open so another image can be chosen.
        if (requestCode == ImageCropActivity.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            String output = data.getStringExtra(ImageCropActivity.OUTPUT_PATH);
            if (output != null) {
                ArrayList<String> result = new ArrayList<String>();
                result.add(output);
                returnImages(result);
            }
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are built once and then reused: child 0 is the image and child 1 is the mark
            // laid over it.
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(ImageSelectorActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                SimpleDraweeView image = new SimpleDraweeView(ImageSelectorActivity.this);
                GenericDraweeHierarchy hierarchy = image.getHierarchy();
                hierarchy.setPlaceholderImage(R.color.utils_picker_cell);
                cell.addView(image, new FrameLayout.LayoutParams(cellSize, cellSize));
                TextView mark = new TextView(ImageSelectorActivity.this);
                mark.setGravity(Gravity.CENTER);
                mark.setTextColor(Color.WHITE);
                mark.setBackgroundResource(R.color.utils_picker_checked);
                cell.addView(mark, new FrameLayout.LayoutParams(cellSize, cellSize));
            }
            String path = images.get(position);
            SimpleDraweeView image = (SimpleDraweeView) cell.getChildAt(0);
            Uri uri = Uri.fromFile(new File(path));
            // The URI is kept as the image's tag, so a reused cell that already shows this file
            // doesn't start loading again. setOldController reuses the previous controller, and
            // ResizeOptions asks for a decode near the cell size instead of the full picture.
            if (!uri.equals(image.getTag())) {
                image.setTag(uri);
                image.setController(Fresco.newDraweeControllerBuilder()
                        .setOldController(image.getController())
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                                .setResizeOptions(new ResizeOptions(cellSize, cellSize)).build())
                        .build());
            }
            // In multiple mode a marked image is darkened and shows its place in the choice.
            TextView mark = (TextView) cell.getChildAt(1);
            // index is the image's place in selected, so the first image chosen shows 1. Images
            // not chosen (index -1) hide the mark, and in single mode that holds for every image.
            int index = selected.indexOf(path);
            mark.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            mark.setText(String.valueOf(index + 1));
            return cell;
        }
    }
}
