/*
 * Gathers facts about the app and the device through the application instance from
 * AppApplication.getInstance(), so that instance must exist before any of these methods is called.
 * The version getters share one PackageInfo lookup of the app's own package and turn a failed
 * lookup into "" or 0. getImei falls back to getDeviceId when the telephony service gives nothing
 * or refuses. getNetworkType maps the active connection to a short label by its type and mobile
 * subtype. Apart from the raw Build fields, every getter returns a non-null value.
 */
package com.app.utils.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.app.wantoutiao.app.AppApplication;

/**
 * Facts about the app and the device it runs on.
 */
public class DeviceUtil {

    /**
     * Looks up the app's own package with no extra flags; the result is null only when the package
     * manager reports the name as not found.
     */
    private static PackageInfo packageInfo() {
        Context context = AppApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's versionName, or "" if unknown.
     */
    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // A missing PackageInfo and a null versionName both give "", so callers can concatenate
        // the result without a null check.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getAppVersion() {
        // Returns exactly the same value as getVersionName.
        return getVersionName();
    }

    /**
     * The app's versionCode, or 0 if unknown.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        // versionCode is the deprecated int field; 0 means no PackageInfo could be read.
        return info != null ? info.versionCode : 0;
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(AppApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString returns null for a missing setting; that becomes "" here, so
        // the method never returns null.
        return id != null ? id : "";
    }

    /**
     * The phone's IMEI. Without READ_PHONE_STATE, on a device without telephony, or where the
     * system no longer gives it to apps, this is the ANDROID_ID instead.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getImei() {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) AppApplication.getInstance()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId throws SecurityException without the phone-state permission and may
                // return null; both cases leave imei null.
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            imei = null;
        } catch (RuntimeException e) {
            // Any other runtime failure from the telephony service is also treated as no IMEI, so
            // the exception never reaches the caller.
            imei = null;
        }
        // TextUtils.isEmpty covers null and "", so an empty IMEI also falls back to ANDROID_ID,
        // which getDeviceId never returns as null.
        return TextUtils.isEmpty(imei) ? getDeviceId() : imei;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The kind of device: brand and model.
     */
    public static String getTerminal() {
        return Build.BRAND + " " + Build.MODEL;
    }

    /**
     * Model, system and app version, one per line.
     */
    public static String getBuildInfo() {
        // Builds three labelled lines: manufacturer and model, then the Android release followed
        // by the SDK level in brackets, then the version name followed by the version code in
        // brackets.
        return "机型:" + Build.MANUFACTURER + " " + Build.MODEL
                + "\n系统:Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\n版本:" + getVersionName() + " (" + getVersionCode() + ")";
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile" (another mobile kind) or "none".
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType() {
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) AppApplication.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
        } catch (SecurityException e) {
            // A SecurityException from the connectivity service is treated like having no active
            // network.
            info = null;
        }
        // A network that exists but is not connected, for example one still connecting, also
        // counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // A connected network that is neither Wi-Fi nor mobile also gets the label "mobile", the
        // same label as an unlisted mobile subtype.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // The subtypes are grouped by radio generation: GPRS, EDGE, CDMA, 1xRTT and iDEN are 2g;
        // UMTS, the EVDO, HSPA and eHRPD variants are 3g; LTE is 4g; NR is 5g.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            // An unknown subtype, or one that the cases above do not name, ends up as "mobile".
            default:
                return "mobile";
        }
    }

    /**
     * Whether the package is installed on the device.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Null and empty names are rejected before the package manager is asked.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Only whether the lookup succeeds matters; the returned PackageInfo is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
