/*
 * Every public method ends in makeAndShow or cancel. Both re-post themselves to the main looper
 * when called from another thread, so the shared toast field is read and written only on the main
 * thread. makeAndShow cancels the previous toast first, then builds either a standard text toast
 * or a centred custom view with an icon. It uses the application context, so no activity is held.
 * The many show variants differ only in duration and in the icon, where iconRes 0 means a plain
 * text toast.
 */
package com.app.utils.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;

/**
 * Toasts from any thread. A new toast replaces the one still showing; an empty text shows none.
 */
public class ToastUtil {

    /**
     * Bound to the main looper when the class loads, so any thread can use it to post work to the
     * UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The most recent toast, kept so that the next toast or cancel() can hide it; only main-thread
     * code touches it.
     */
    private static Toast toast;

    public static void show(CharSequence text) {
        makeAndShow(0, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showShort(CharSequence text) {
        show(text);
    }

    public static void showShortToast(CharSequence text) {
        show(text);
    }

    public static void showMessage(CharSequence text) {
        show(text);
    }

    public static void showError(CharSequence text) {
        show(text);
    }

    public static void showInfo(CharSequence text) {
        show(text);
    }

    public static void showLong(CharSequence text) {
        makeAndShow(0, text, Toast.LENGTH_LONG);
    }

    public static void showToastLong(CharSequence text) {
        showLong(text);
    }

    /**
     * A centred toast with the icon above the text.
     */
    public static void show(int iconRes, CharSequence text) {
        makeAndShow(iconRes, text, Toast.LENGTH_SHORT);
    }

    public static void showIconToast(int iconRes, CharSequence text) {
        show(iconRes, text);
    }

    public static void showWithIcon(int iconRes, CharSequence text) {
        show(iconRes, text);
    }

    /**
     * Hides the toast that is showing, if any.
     */
    public static void cancel() {
        // Off the main thread the call is posted instead of run; the posted call enters cancel
        // again and passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    cancel();
                }
            });
            return;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private static void makeAndShow(final int iconRes, final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The empty check runs before this hop, so empty text is dropped without posting anything.
        // On other threads the same arguments are re-posted to the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    makeAndShow(iconRes, text, duration);
                }
            });
            return;
        }
        // Cancelling first means a quick series of calls shows only the latest message instead of
        // queuing them all.
        cancel();
        Context context = AppApplication.getInstance();
        if (iconRes == 0) {
            toast = Toast.makeText(context, text, duration);
        } else {
            // Inflated without a parent because a toast view has none; the layout must contain the
            // utils_toast_icon and utils_toast_text views.
            View view = LayoutInflater.from(context).inflate(R.layout.utils_toast_icon, null);
            ((ImageView) view.findViewById(R.id.utils_toast_icon)).setImageResource(iconRes);
            ((TextView) view.findViewById(R.id.utils_toast_text)).setText(text);
            toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(duration);
            // Offsets 0, 0 put the toast at the exact centre of the screen.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
