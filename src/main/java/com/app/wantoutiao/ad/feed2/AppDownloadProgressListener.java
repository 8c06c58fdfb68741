/*
 * Global download listener for the ad SDK. It shows a toast while an app download reported as
 * active is still below one percent and ignores every other download event. Progress comes from
 * computeProgressPercent, which turns the byte counts into a whole percentage.
 */
package com.app.wantoutiao.ad.feed2;

import android.content.Context;

import com.app.utils.util.ToastUtil;
import com.bytedance.sdk.openadsdk.TTAppDownloadInfo;
import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadListener;

public class AppDownloadProgressListener implements TTGlobalAppDownloadListener {

    private Context appContext;

    public AppDownloadProgressListener(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void onDownloadActive(TTAppDownloadInfo appDownloadInfo) {
        // Integer truncation makes this true for any progress below 1%: 5 of 1000 bytes gives
        // 0.005, times 100 is 0.5, and the cast makes it 0.
        if (computeProgressPercent(appDownloadInfo) == 0) {
            // 下载刚开始时提示
            ToastUtil.show("");
        }
    }


    @Override
    public void onDownloadFinished(final TTAppDownloadInfo appDownloadInfo) {
    }

    @Override
    public void onDownloadPaused(final TTAppDownloadInfo appDownloadInfo) {
    }

    @Override
    public void onInstalled(final String packageName, final String appName,final long id, final int status) {
    }

    @Override
    public void onDownloadFailed(final TTAppDownloadInfo appDownloadInfo) {
    }



    /**
     * Returns current over total bytes as a whole percent, truncated and floored at 0; a null info
     * or a getter that throws yields 0. With doubles a zero total does not throw: 0/0 is NaN,
     * which casts to 0, and a positive count over 0 is Infinity, which casts to Integer.MAX_VALUE.
     */
    private int computeProgressPercent(TTAppDownloadInfo appDownloadInfo) {
        int percent = 0;
        if (appDownloadInfo != null) {
            double progress = 0.0D;
            try {
                progress = (double)appDownloadInfo.getCurrBytes() / (double)appDownloadInfo.getTotalBytes();
            } catch (Exception e) {
                e.printStackTrace();
            }
            percent = (int)(100.0D * progress);
            if (percent < 0) {
                percent = 0;
            }
        }
        return percent;
    }

    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
    public static final int STATUS_4 = 4;
    public static final int STATUS_5 = 5;
}
