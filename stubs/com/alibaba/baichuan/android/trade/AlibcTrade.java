package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcPage;

import java.util.Map;

/**
 * Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan, not served by any registry):
 * no shop can be opened and nothing is bought, so every trade ends in the failure callback, on
 * the main thread.
 */
public class AlibcTrade {

    public static final int ERROR_NOT_AVAILABLE = -1;

    public static void show(Activity activity, AlibcPage page, AlibcShowParams showParams, Object taokeParams,
                            Map<String, String> exParams, final AlibcTradeCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(ERROR_NOT_AVAILABLE, "交易服务不可用");
                }
            }
        });
    }
}
