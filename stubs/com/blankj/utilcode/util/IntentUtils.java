package com.blankj.utilcode.util;

import android.content.Intent;

/**
 * Stand-in for AndroidUtilCode's IntentUtils (see Utils).
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    /** A chooser for sending the given text. */
    public static Intent getShareTextIntent(String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent = Intent.createChooser(intent, "");
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
