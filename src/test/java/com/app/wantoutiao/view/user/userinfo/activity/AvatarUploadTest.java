/*
 * Changes the avatar from the profile screen twice, by camera and then by gallery, each time
 * through the crop screen and an upload. A third camera attempt has its cropped file deleted
 * before the upload. Gallery is a ContentProvider registered under the MediaStore authority. It
 * answers every query with one row naming the file in its static picture field, so the picker sees
 * exactly one image. writePicture produces real JPEG bytes for the camera's output URI or the
 * gallery file. awaitUploadedAvatar waits until the server account, the cached user info, the
 * toast and the server log all show the new picture. The account and profile fields must be set
 * before the private helpers run.
 */
package com.app.wantoutiao.view.user.userinfo.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.app.utils.imageselector.view.ImageCropActivity;
import com.app.utils.imageselector.view.ImageSelectorActivity;
import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.manager.UserInforManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import server.ServerState;

import static com.app.wantoutiao.view.login.AccountJobsTest.LOG;
import static com.app.wantoutiao.view.login.AccountJobsTest.awaitToast;
import static com.app.wantoutiao.view.login.AccountJobsTest.finishInto;
import static com.app.wantoutiao.view.login.AccountJobsTest.launch;
import static com.app.wantoutiao.view.login.AccountJobsTest.started;
import static com.app.wantoutiao.view.login.AccountJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 47: the avatar from the camera or the gallery, cropped and uploaded. Real bitmaps (the upload is a
 * JPEG), and a class of its own: the app keeps its photo folder for the process, as a phone does.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarUploadTest extends AppTest {

    /** The phone's gallery (MediaStore), holding the pictures of the test. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is registered. The provider instance is made by
         * Robolectric, so the path reaches it only through this static field.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores uri, projection, selection and sort. Every query gets one DATA column with
            // one row holding picture, which is null if it was never set.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives no uri, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ServerState.Account account;
    private Activity profile;

    static void writePicture(OutputStream out, int color) throws Exception {
        // Fills a 320x240 bitmap with one colour and compresses it at quality 90, so the upload
        // carries a decodable JPEG. The stream is closed here, so each call needs a fresh one.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private void chooseInHeadDialog(int id) {
        // Opens the avatar dialog and clicks the option with the given id in the latest dialog. In
        // this test, tv_top leads to the camera and tv_bottom to the gallery.
        tap(profile, R.id.rl_userhead);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private void awaitUploadedAvatar(final String before) {
        // True only once the server's headPic differs from before and the cached user info holds
        // that same value, meaning the upload finished and the app stored the result.
        AppHost.runUntil(15000, () -> !before.equals(account.headPic)
                && account.headPic.equals(UserInforManager.getInstance().getUserInfor().getHeadPic()));
        awaitToast("修改成功");
        // the profile shows it: the picture is fetched from where the stand-in keeps it
        final String name = account.headPic.substring(account.headPic.indexOf("name=") + 5);
        // A logged file fetch for that name shows the profile screen loaded the new picture.
        AppHost.runUntil(15000, () -> LOG.toString().contains("/user/file {name=" + name + "} -> file"));
    }

    @Test
    public void changeTheAvatarByCameraThenByGallery() throws Exception {
        UserInforManager.getInstance();
        account = AppHost.newUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        profile = launch(UserInforActivity.class);
        // Without a registered activity, the package manager has nothing to answer
        // ACTION_IMAGE_CAPTURE.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        chooseInHeadDialog(R.id.tv_top);
        // The camera launch is only recorded. The test acts as the camera app by writing to the
        // requested URI and delivering RESULT_OK with no data.
        ShadowActivity.IntentForResult shot = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the camera app writes its photo where the app asked
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(profile.getContentResolver().openOutputStream(output), Color.RED);
        shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ImageCropActivity crop = started(ImageCropActivity.class);
        tap(crop, R.id.utils_crop_done);
        finishInto(profile, crop);
        awaitUploadedAvatar("");
        // Kept so the gallery upload must produce a headPic different from the camera's.
        String byCamera = account.headPic;

        File picture = new File(profile.getExternalFilesDir(null), "gallery.jpg");
        writePicture(new FileOutputStream(picture), Color.BLUE);
        Gallery.picture = picture.getAbsolutePath();
        // Registered only after picture is set, so the selector's MediaStore query returns that
        // file.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        chooseInHeadDialog(R.id.tv_bottom);
        ImageSelectorActivity selector = started(ImageSelectorActivity.class);
        final GridView grid = (GridView) selector.findViewById(R.id.utils_picker_grid);
        // Waits until the grid holds exactly the one image the provider returns.
        AppHost.runUntil(10000, () -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(null, 0, 0);
        crop = started(ImageCropActivity.class);
        tap(crop, R.id.utils_crop_done);
        // Results go back in stack order, first from crop to selector, then from selector to
        // profile.
        finishInto(selector, crop);
        finishInto(profile, selector);
        awaitUploadedAvatar(byCamera);

        // the cropped picture is gone before it is read: the wait ends and the user is told
        chooseInHeadDialog(R.id.tv_top);
        shot = shadowOf(profile).getNextStartedActivityForResult();
        writePicture(profile.getContentResolver().openOutputStream((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.GREEN);
        shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_OK, null);
        crop = started(ImageCropActivity.class);
        tap(crop, R.id.utils_crop_done);
        // The crop's result names its output file in outputPath. delete returning true proves the
        // file existed, and removing it makes the later upload fail.
        assertTrue(new File(shadowOf(crop).getResultIntent().getStringExtra("outputPath")).delete());
        finishInto(profile, crop);
        awaitToast("上传失败，请重新上传...");
        // After the failure toast, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
