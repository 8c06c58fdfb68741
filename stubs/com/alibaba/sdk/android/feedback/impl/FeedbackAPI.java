package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/**
 * Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback, not served by any
 * registry). The real feedback page is loaded from the service, which can't be reached here: the
 * fragment is an empty page, and it is reported ready on the main thread.
 */
public class FeedbackAPI {

    public static Activity activity;
    private static Fragment feedbackFragment;
    private static JSONObject appExtInfo;

    public static Fragment getFeedbackFragment() {
        if (feedbackFragment == null) {
            feedbackFragment = new Fragment();
        }
        return feedbackFragment;
    }

    public static void setFeedbackFragment(final Callable success, final Callable error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success != null) {
                    try {
                        success.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void cleanFeedbackFragment() {
        feedbackFragment = null;
    }

    public static void cleanActivity() {
        activity = null;
    }
}
