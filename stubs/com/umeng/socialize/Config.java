package com.umeng.socialize;

import android.app.Dialog;

/**
 * Stand-in for the UMeng share SDK (com.umeng.socialize, not served by any registry): its global
 * settings.
 */
public class Config {

    /** The progress dialog the share SDK would show while a share is sent. */
    public static Dialog dialog;
}
