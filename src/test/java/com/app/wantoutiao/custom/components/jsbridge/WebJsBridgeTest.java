/*
 * Drives the JavaScript bridge that WebActivity registers as "android", calling its methods
 * directly as a page script would. The first test reaches the invite page from the main screen's
 * My tab. It then checks each bridge action against what it leaves behind: the clipboard, a
 * javascript: URL loaded back into the WebView, a started activity, a toast, a preference, a
 * dialog, the user's info and the page finishing. The second test follows toLogin through the
 * login screen and back, checking that the page reloads with the new user's uid.
 */
package com.app.wantoutiao.custom.components.jsbridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.ServerState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WebJsBridgeTest extends AppTest {

    /** The phone's contacts, as the contacts provider serves them. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, so each row's two values line up only when
            // exactly two columns are asked for; MatrixCursor.addRow rejects a row of any other
            // length.
            MatrixCursor c = new MatrixCursor(projection);
            // The numbers are written with spaces and dashes so the test can see that the bridge
            // strips them. The provider returns these same two rows for every uri, selection and
            // sort.
            c.addRow(new Object[]{"张三", "139 0000 1111"});
            c.addRow(new Object[]{"李四", "138-0000-2222"});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void invitePageActsThroughTheBridge() {
        // Registered under the contacts authority so that getContacts' query reaches this provider
        // instead of the empty one the test phone has.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        AppHost.newUser();
        AppHost.launchStarted();
        final Activity main = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.main_my_btn).performClick();
        // The My tab builds its options after the click, so the test polls up to 10 s for the
        // invite entry to exist.
        AppHost.runUntil(10000, () -> main.findViewById(R.id.option_task_shoutu_list) != null);
        // Called just before the click, so the list taken after it ends with the page this click
        // opened.
        AppHost.launchStarted();
        main.findViewById(R.id.option_task_shoutu_list).performClick();
        final Activity page = last(AppHost.launchStarted());
        final WebView web = find(page.getWindow().getDecorView());
        // The bridge object is taken from the WebView itself, so every call below acts on the same
        // page and activity.
        WebJsBridge bridge = (WebJsBridge) Shadows.shadowOf(web).getJavascriptInterface("android");

        bridge.copy("邀请码 A1B2C3");
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 A1B2C3", clip.getPrimaryClip().getItemAt(0).getText().toString());

        bridge.getContacts();
        // getContacts answers later by loading a javascript:discernPrentice(...) URL. The test
        // polls up to 5 s for that URL instead of reading it right away.
        AppHost.runUntil(5000, () -> Shadows.shadowOf(web).getLastLoadedUrl().startsWith("javascript:discernPrentice("));
        String js = Shadows.shadowOf(web).getLastLoadedUrl();
        // The separators are gone in what reaches the page: "139 0000 1111" arrives as
        // "13900001111".
        assertTrue(js, js.contains("张三") && js.contains("13900001111") && js.contains("13800002222"));

        bridge.openWeb("活动规则", "https://m.example/rule");
        AppHost.run(100);
        Intent opened = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("活动规则", opened.getStringExtra("title"));
        assertEquals("https://m.example/rule", opened.getStringExtra("url"));

        // hideInvite acts on the main screen that opened the page. It hides that screen's invite
        // entry, not anything inside the page.
        bridge.hideInvite();
        assertEquals(View.GONE, main.findViewById(R.id.option_task_shoutu_list).getVisibility());

        // An empty string is the case where the page gave nothing, and the user gets a toast
        // instead of a share.
        bridge.getData("");
        AppHost.run(100);
        assertEquals("分享失败,请重试", ShadowToast.getTextOfLatestToast());
        bridge.getData("{\"type\":\"3\",\"recordtime\":\"1\",\"shareUrl\":\"https://m.example/i\",\"title\":\"一起赚\"}");
        // The share with recordtime is known to be handled once LAST_SHARE_TIME holds a positive
        // value. The default of 0 means it was never written.
        AppHost.runUntil(5000, () -> PreferenceManager2.getInstance().getLong(PrefKeys.LAST_SHARE_TIME, 0L) > 0);

        // WeChat blocked the last shared link: the page asks for a re-share once a day
        long blocked = PreferenceManager2.getInstance().getLong(PrefKeys.LAST_SHARE_TIME, 0L) + 60;
        // The blocked time is 60 past the recorded share time, so the blocking comes after the
        // last share, and shareInfo carries the link to share again.
        String reshare = "{\"blockedTime\":\"" + blocked + "\",\"shareInfo\":{\"type\":\"3\",\"shareUrl\":\"https://m.example/i\"}}";
        bridge.openReShare(reshare);
        AppHost.run(100);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        TextView again = (TextView) dialog.findViewById(R.id.tv_msg);
        assertTrue(again.getText().toString().contains("再次分享"));
        // Tapping the message is itself the re-share action, and it closes the dialog.
        again.performClick();
        assertFalse(dialog.isShowing());
        bridge.openReShare(reshare);
        AppHost.run(100);
        // The second request on the same day adds no dialog. The count of re-share dialogs ever
        // shown stays at 1.
        assertEquals(1, reshareDialogs());

        bridge.bindAlipay();
        // Binding finishes through the server, so the test waits up to 10 s for the user info to
        // report Alipay bound.
        AppHost.runUntil(10000, () -> UserInforManager.getInstance().getUserInfor().getBindAli());

        bridge.endPage();
        AppHost.run(100);
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageAsksForLoginThenReloadsAsTheUser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("title", "活动");
        intent.putExtra("url", "https://m.example/activity");
        Activity page = AppHost.launch(intent);
        WebView web = find(page.getWindow().getDecorView());
        // Logged out, the page's address carries uid=0.
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().contains("uid=0&"));

        ((WebJsBridge) Shadows.shadowOf(web).getJavascriptInterface("android")).toLogin();
        AppHost.run(100);
        // toLogin starts the login screen for a result under REQUEST_LOGIN_CODE. The test takes
        // that intent and launches it itself.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(page).getNextStartedActivityForResult();
        assertEquals(UserInforManager.REQUEST_LOGIN_CODE, asked.requestCode);
        Intent loginIntent = asked.intent;
        // The account is created on the test server before the login form is filled in, so the
        // login can succeed.
        ServerState.Account user = AppHost.server.state().newAccount("13712345678", "123456", "网页用户");
        final Activity login = AppHost.launch(loginIntent);
        ((EditText) login.findViewById(R.id.et_phonenum)).setText(user.mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.tv_login).performClick();
        AppHost.runUntil(10000, login::isFinishing);
        // The login result is handed to the page by hand. It reacts by reloading.
        Shadows.shadowOf(page).receiveResult(loginIntent, Shadows.shadowOf(login).getResultCode(), null);
        String reloaded = Shadows.shadowOf(web).getLastLoadedUrl();
        // The reload goes to the test server's /activity with the new uid first and then
        // verifyMsg.
        assertTrue(reloaded, reloaded.startsWith(AppHost.server.url() + "/activity?uid=" + user.uid + "&verifyMsg="));
    }

    /**
     * ShadowDialog.getShownDialogs lists every dialog shown, closed ones included. A dialog counts
     * as a re-share dialog when it has both tv_msg and cancle_btn.
     */
    private static int reshareDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.tv_msg) != null && d.findViewById(R.id.cancle_btn) != null) {
                n++;
            }
        }
        return n;
    }

    private static Activity last(List<Activity> list) {
        // Throws on an empty list, so this needs at least one started activity.
        return list.get(list.size() - 1);
    }

    /**
     * A depth-first search in child order that returns the first WebView it finds, or null when
     * the tree has none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
