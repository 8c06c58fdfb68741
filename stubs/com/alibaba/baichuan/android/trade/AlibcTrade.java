package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcPage;

import java.util.Map;

/**
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan, not served by any registry):
 * show() opens the page (the item's page) with a view intent, on the main thread; nothing is bought,
 * so the callback hears of no trade.
 */
public class AlibcTrade {

    /**
     * Unlike the real SDK, the show, taoke and extra params and the callback are ignored, so no
     * trade result or failure is ever reported.
     */
    public static void show(final Activity activity, final AlibcPage page, AlibcShowParams showParams,
                            Object taokeParams, Map<String, String> exParams, AlibcTradeCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.getUrl())));
            }
        });
    }
}
