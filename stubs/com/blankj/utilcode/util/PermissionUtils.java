package com.blankj.utilcode.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.app.wantoutiao.manager.ActivityStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidUtilCode's PermissionUtils (see Utils): the request is made by a headless
 * fragment added to the app's top activity, which receives the result.
 */
public final class PermissionUtils {

    private static final String FRAGMENT_TAG = "PermissionUtils";

    private final List<String> permissions = new ArrayList<String>();
    private OnRationaleListener rationaleListener;
    private FullCallback fullCallback;

    /**
     * Only the storage group is expanded here; the real class expands every group it knows, so
     * another group name is passed on as if it were one permission.
     */
    private PermissionUtils(String... permissions) {
        for (String permission : permissions) {
            if (Manifest.permission_group.STORAGE.equals(permission)) {
                addPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                addPermission(permission);
            }
        }
    }

    private void addPermission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
    }

    public static boolean isGranted(String... permissions) {
        Context context = Utils.getApp();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens the system settings page of this app. */
    public static void launchAppDetailsSettings() {
        Context context = Utils.getApp();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Permissions or permission groups (a group stands for its permissions). */
    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        rationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        fullCallback = callback;
        return this;
    }

    public void request() {
        final List<String> toRequest = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                toRequest.add(permission);
            }
        }
        final Activity activity = ActivityStack.getInstance().getTopActivity();
        // Unlike the real class, which opens its own transparent activity, nothing is asked when
        // the top activity is not a FragmentActivity, and the callback gets the current state.
        if (toRequest.isEmpty() || !(activity instanceof FragmentActivity)) {
            // Nothing to ask, or no screen to ask on: the answer is the current state.
            deliverResult(activity);
            return;
        }
        if (rationaleListener != null) {
            for (String permission : toRequest) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    rationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                        @Override
                        public void again(boolean again) {
                            if (again) {
                                startRequest((FragmentActivity) activity, toRequest);
                            } else {
                                deliverResult(activity);
                            }
                        }
                    });
                    return;
                }
            }
        }
        startRequest((FragmentActivity) activity, toRequest);
    }

    private void startRequest(FragmentActivity activity, List<String> toRequest) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.request = this;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        fragment.requestPermissions(toRequest.toArray(new String[toRequest.size()]), 1);
    }

    private void deliverResult(Activity activity) {
        if (fullCallback == null) {
            return;
        }
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        List<String> deniedForever = new ArrayList<String>();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    deniedForever.add(permission);
                }
            }
        }
        if (denied.isEmpty()) {
            fullCallback.onGranted(granted);
        } else {
            fullCallback.onDenied(deniedForever, denied);
        }
    }

    /** Asks for the permissions and hands the answer back to the request that added it. */
    public static class PermissionFragment extends Fragment {

        PermissionUtils request;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            Activity activity = getActivity();
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (request != null) {
                request.deliverResult(activity);
            }
        }
    }

    public interface OnRationaleListener {

        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface FullCallback {

        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }
}
