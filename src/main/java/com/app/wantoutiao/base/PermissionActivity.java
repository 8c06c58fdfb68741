/*
 * Requests Android runtime permissions for whichever activity is on top of ActivityStack and
 * reports the outcome through one static PermissionCallback. requestRuntimePermission stores the
 * callback, asks the system only for permissions not yet granted, and reports success at once when
 * none are missing. The system result goes to onRequestPermissionsResult of the activity that
 * asked, so it is handled here when that activity is a PermissionActivity; there, a full grant
 * calls onPermissionsGranted, and denials are reported only for permissions that can no longer be
 * prompted, followed by a dialog listing them.
 */
package com.app.wantoutiao.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.app.wantoutiao.custom.view.dialog.InputDialogHelper;
import com.app.wantoutiao.manager.ActivityStack;

import java.util.ArrayList;
import java.util.List;

/** @Description 动态权限申请 */
public class PermissionActivity extends AppCompatActivity {

    /**
     * Single static slot: each request replaces it, so only the latest caller receives a result,
     * and it stays referenced after that result arrives.
     */
    private static PermissionCallback sCallback;

    public interface PermissionCallback {
        void onPermissionsGranted();
        void onPermissionsDenied(ArrayList<String> deniedPermissions);
    }

    /** 判断是否有权限 */
    public static boolean hasPermissions(String... permissions) {
        // Below Android M the method returns true without checking; from M on it returns false
        // when there is no top activity, and true for an empty list.
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            } else {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    /**
     * Results carrying any other request code are ignored in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x3B;

    /** 在点击提交需要权限的时候 使用 */
    public static void requestRuntimePermission(String[] permissions, PermissionCallback callback) {
        // Stored before the top-activity check, so with no top activity the callback is kept but
        // never called by this method.
        sCallback = callback;
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        // Only missing permissions are requested; asking for two when one is already granted sends
        // just the other.
        List<String> requestPermissionsList = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionsList.add(permission);
            }
        }
        if (!requestPermissionsList.isEmpty()) {
            // The answer arrives later through onRequestPermissionsResult, not on return from this
            // call.
            ActivityCompat.requestPermissions(activity, requestPermissionsList.toArray(new String[requestPermissionsList.size()]), REQUEST_CODE_PERMISSION);
        } else {
            // 已经获得了全部的权限
            if (sCallback != null) {
                callback.onPermissionsGranted();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // An empty result array, which Android delivers for an interrupted request,
                // produces no callback.
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<String>();
                    ArrayList<String> foreverDeniedPermissions = new ArrayList<String>();
                    // permissions and grantResults are parallel arrays, so index i pairs each name
                    // with its result.
                    for (int i = 0; i < grantResults.length; i++) {
                        int grantResult = grantResults[i];
                        String permission = permissions[i];
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                            /** true的话表示用户拒绝过，没有点选“不再提示”; false的话有两种可能：1.用户第一次申请权限 2.用户选择了“不再提示” */
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                                foreverDeniedPermissions.add(permissions[i]);
                            }
                        }
                    }
                    if (deniedPermissions.isEmpty()) {
                        if (sCallback != null) {
                            sCallback.onPermissionsGranted();
                        }
                    } else {
                        // If some permissions were denied but all can still be asked again, no
                        // callback is made; onPermissionsDenied receives only the never-ask-again
                        // subset.
                        if (sCallback != null && !foreverDeniedPermissions.isEmpty()) {
                            sCallback.onPermissionsDenied(foreverDeniedPermissions);
                            // 弹窗提示被拒绝的权限
                            Activity activity = ActivityStack.getInstance().getTopActivity();
                            if (activity != null) {
                                // The denied permissions are passed to InputDialogHelper on the
                                // current top activity, which may differ from this one.
                                InputDialogHelper.getInstance().show(activity, false, foreverDeniedPermissions.toArray(new String[foreverDeniedPermissions.size()]));
                            }
                        }
                    }
                }
                break;
        }
    }
}
