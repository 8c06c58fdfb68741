/*
 * Drives ShareHelper3's sharing through a WebActivity's bridge by calling getData with JSON shaped
 * like a page's share data. It then watches the toasts, the dialogs and the activities started on
 * the application, and the card image written to SHARE_IMAGE_DIR. The first test checks missing
 * apps and bad input, then cards with a QR code drawn at a given spot, read back from the saved
 * file. The second test checks the older ShareHelper falling back to text when a card cannot be
 * made.
 */
package com.app.wantoutiao.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.ViewGroup;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.bean.other.WebShareBean;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.custom.components.jsbridge.WebJsBridge;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 37: a server-made card (image plus QR code) shared through ShareHelper3.share2, here from a web
 * page through the web bridge (window.android.getData).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareHelper3Test extends AppTest {

    /**
     * The package every QQ share intent is sent to.
     */
    private static final String QQ = "com.tencent.mobileqq";

    /** The page's bridge in WebActivity, as the page's script reaches it. */
    private static WebJsBridge openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("title", "邀请");
        intent.putExtra("url", "https://m.newsapp.example/apps/apprentice/shareMaster");
        Activity web = AppHost.launch(intent);
        // The page's WebView is the first child of webView_container, and that is where the bridge
        // is found.
        ViewGroup container = (ViewGroup) web.findViewById(R.id.webView_container);
        return (WebJsBridge) shadowOf((android.webkit.WebView) container.getChildAt(0)).getJavascriptInterface("android");
    }

    private static Intent waitForShare() {
        // The one-element array carries the intent out of the anonymous Callable.
        final Intent[] sent = new Intent[1];
        AppHost.runUntil(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll pops the next activity the application started, so the intent returned
                // is the first one started since the last pop.
                sent[0] = ShareManagerTest.nextStarted();
                return sent[0] != null;
            }
        });
        return sent[0];
    }

    private static String readQr(Bitmap card, int x, int y, int size) throws Exception {
        // Crops the QR square with a 20-pixel margin on every side, which gives the reader a blank
        // border. For (180, 560, 240) this is the 280×280 area at (160, 540), which fits inside a
        // 600×900 card.
        Bitmap qr = Bitmap.createBitmap(card, x - 20, y - 20, size + 40, size + 40);
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }

    private static String qrInsert(String link) {
        // One QR insert: type 1 draws the share link as a 240 square at (180, 560) on the card.
        return "{\"type\":\"1\",\"share\":\"" + link + "\",\"size\":240,\"x\":180,\"y\":560}";
    }

    @Test
    public void inviteCardsWithQrCode() throws Exception {
        WebJsBridge page = openPage();
        String link = AppHost.server.url() + "/invite?code=AB12";
        // the phone has no WeChat yet
        page.getData("{\"type\":\"2\",\"shareTitle\":\"邀请好友\",\"shareWxurl\":\"" + link + "\"}");
        ShareManagerTest.waitForToast("请先安装微信客户端");
        // Without WeChat nothing is started, only the toast.
        assertNull(ShareManagerTest.nextStarted());
        // the page gave nothing
        page.getData("");
        ShareManagerTest.waitForToast("分享失败,请重试");

        ShareManagerTest.installShareApps();
        // QZone through the share SDK: the loading dialog closes once it is handed over
        int dialogs = ShadowDialog.getShownDialogs().size();
        page.getData("{\"type\":\"8\",\"shareTitle\":\"邀请好友\",\"shareUrl\":\"" + link + "\"}");
        AppHost.runUntil(5000, () -> ShadowDialog.getShownDialogs().size() > dialogs);
        // The newest dialog is the loading dialog, and it is already closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a card the server no longer has, an empty one or one of bad data: no share, and the user is told
        String[] cards = {"{\"img\":\"" + AppHost.server.url() + "/img/fff0d8_600_900.png\"},{\"img\":\""
                + AppHost.server.url() + "/cards/gone.png\"}", "null", "{\"img\":\"data:image/png;base64,abc=d\",\"convert\":\"1\"}"};
        for (String card : cards) {
            // Cleared so that each case must raise its own toast; otherwise the previous case's
            // identical toast would end the wait at once.
            ShadowToast.reset();
            page.getData("{\"type\":\"3\",\"shareSummary\":\"一起看新闻赚零钱\",\"thumbList\":[" + card + "]}");
            ShareManagerTest.waitForToast("分享失败,请重试");
            assertNull(ShareManagerTest.nextStarted());
        }

        // the second card comes as a data URL
        Bitmap plain = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        plain.eraseColor(0xfff5f5f5);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        plain.compress(Bitmap.CompressFormat.PNG, 100, png);
        String dataUrl = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // one card at a time: the host's native graphics are drawn on one thread at a time
        page.getData("{\"type\":\"3\",\"shareTitle\":\"邀请好友\",\"shareSummary\":\"一起看新闻赚零钱\","
                + "\"thumbList\":[{\"img\":\"" + AppHost.server.url() + "/img/fff0d8_600_900.png\",\"insertList\":["
                + qrInsert(link) + "]}]}");
        Intent sent = waitForShare();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(QQ, sent.getComponent().getPackageName());
        assertEquals("一起看新闻赚零钱", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // The drawn card is saved as 0_sharecode.jpg. It keeps the source width of 600, and the QR
        // is read back at the position the insert gave.
        Bitmap first = BitmapFactory.decodeFile(new File(AppConfig.SHARE_IMAGE_DIR, "0_sharecode.jpg").getPath());
        assertEquals(600, first.getWidth());
        assertEquals(link, readQr(first, 180, 560, 240));
        page.getData("{\"type\":\"3\",\"shareSummary\":\"一起看新闻赚零钱\",\"thumbList\":[{\"img\":\"" + dataUrl
                + "\",\"convert\":\"1\",\"insertList\":[" + qrInsert(link + "&n=2") + "]}]}");
        waitForShare();
        // The same file name is written again, so this read only passes if the new card replaced
        // the first.
        Bitmap second = BitmapFactory.decodeFile(new File(AppConfig.SHARE_IMAGE_DIR, "0_sharecode.jpg").getPath());
        assertEquals(link + "&n=2", readQr(second, 180, 560, 240));

        // a WeChat friend card: its link straight to WeChat's share screen
        page.getData("{\"type\":\"2\",\"shareWxurl\":\"" + link + "\"}");
        sent = waitForShare();
        // With WeChat installed, type 2 goes straight to WeChat's share screen with the link as
        // the text.
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.getComponent().getClassName());
        assertEquals(link, sent.getStringExtra(Intent.EXTRA_TEXT));

        // a QQ card without images goes as text
        page.getData("{\"type\":\"3\",\"shareTitle\":\"邀请好友\",\"shareSummary\":\"一起看新闻赚零钱\","
                + "\"shareWxurl\":\"" + link + "\"}");
        sent = waitForShare();
        assertEquals(QQ, sent.getComponent().getPackageName());
        assertEquals("text/plain", sent.getType());
        // With no thumbList, title, summary and link are joined by newlines into one plain-text
        // share.
        assertEquals("邀请好友\n一起看新闻赚零钱\n" + link, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void olderHelpersShareWhatTheyCouldMake() {
        ShareManagerTest.installShareApps();
        Activity activity = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), Activity.class));
        Gson gson = new Gson();
        // a card that is no picture or of bad data: the text alone goes to WeChat
        String[] cards = {"{\"img\":\"" + AppHost.server.url() + "/web/activity\"",
                "{\"img\":\"data:image/png;base64,AAAA\",\"convert\":\"1\"", "{\"img\":\"data:image/png;base64,abc=d\",\"convert\":\"1\""};
        for (String card : cards) {
            // Each of these cards fails to become an image, and the share still goes to WeChat as
            // text.
            ShareHelper.getInstance().sharePlain(activity, gson.fromJson("{\"shareSummary\":\"一起看新闻赚零钱\",\"thumbList\":["
                    + card + ",\"share\":\"http://127.0.0.1/invite\",\"size\":120}]}", WebShareBean.class), "晒收入");
            Intent sent = waitForShare();
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            assertEquals("text/plain", sent.getType());
        }
        // Moments with an empty card among them: the others go
        ShareHelper.getInstance().shareImages(activity, gson.fromJson("{\"thumbList\":[null,{\"img\":\""
                + AppHost.server.url() + "/img/fff0d8.png\"}]}", WebShareBean.class), new ArrayList<File>(), "晒收入");
        assertEquals(1, waitForShare().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }
}
