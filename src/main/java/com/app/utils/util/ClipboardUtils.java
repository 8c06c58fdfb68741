/*
 * Copies a string to the system clipboard as plain text labelled "text"; a null string is stored
 * as empty text, and nothing happens if the clipboard service is unavailable.
 */
package com.app.utils.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardUtils {

    public static void copyText(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    public static void copy(String text, Context context) {
        copyText(text, context);
    }
}
