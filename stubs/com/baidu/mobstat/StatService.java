package com.baidu.mobstat;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat, not served by any registry):
 * events are only written to the log, nothing is recorded or sent.
 */
public class StatService {

    private static final String TAG = "StatService";

    public static void onEvent(Context context, String eventId, String label, int acc) {
        Log.d(TAG, "event " + eventId + " " + label + " x" + acc);
    }

    /**
     * Empty, so no page sessions are tracked as the real SDK does with onResume and onPause.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** The id under which this device would be registered as a test device: its Android id. */
    public static String getTestDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
