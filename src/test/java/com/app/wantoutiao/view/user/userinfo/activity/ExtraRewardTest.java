/*
 * Checks that an ad task's web page pays its extra reward once per day. openAdTask launches
 * WebActivity with the task extras and then calls the WebViewClient's onPageFinished by hand,
 * because Robolectric's WebView does not finish loading pages by itself. The test compares the
 * server account's gold and the cached task gold after each opening.
 */
package com.app.wantoutiao.view.user.userinfo.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.manager.UserInforManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.ServerState;

import static org.junit.Assert.assertEquals;

public class ExtraRewardTest extends AppTest {

    /** An ad task's page opened from the task centre (TaskActivity's link task), its page loaded. */
    private static void openAdTask(String childType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("url", AppHost.server.url() + "/web/ad/11");
        intent.putExtra("title", "");
        intent.putExtra("rewardtime", "1");
        intent.putExtra("childtype", childType);
        WebActivity web = (WebActivity) AppHost.launch(intent);
        // The page's WebView is the first child of this container.
        WebView view = (WebView) ((FrameLayout) web.findViewById(R.id.webView_container)).getChildAt(0);
        // the web engine reports the page loaded
        Shadows.shadowOf(view).getWebViewClient().onPageFinished(view, Shadows.shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void adTaskGivesItsExtraRewardOnceADay() {
        final ServerState.Account user = AppHost.newUser();
        final int gold = user.gold;
        openAdTask("11");
        AppHost.runUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "任务奖励已到账".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        // The reward of 30 lands on the server, and the local task gold mirrors it as a string;
        // for example, 100 becomes "130".
        assertEquals(gold + 30, user.gold);
        assertEquals(String.valueOf(gold + 30), UserInforManager.getInstance().getUserInfor().getTask().getGold());
        // the same day again: nothing more
        openAdTask("11");
        // There is no toast to wait for, so the loop simply runs for 2500 ms before checking that
        // the gold is unchanged.
        AppHost.run(2500);
        assertEquals(gold + 30, user.gold);
    }
}
