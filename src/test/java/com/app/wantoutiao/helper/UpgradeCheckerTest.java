/*
 * Checks the app's version check at three points: the silent one when the main screen starts, the
 * one behind the settings button, and a download of the offered package. The installed versionCode
 * is changed between steps, which turns the reply into an optional update, a forced one or
 * "already latest". It ends with the server unreachable. Everything stays in one test method, so
 * state carries from step to step.
 */
package com.app.wantoutiao.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.app.wantoutiao.AppHost;
import com.app.wantoutiao.AppTest;
import com.app.wantoutiao.R;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.service.DownLoadService;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.set.SetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class UpgradeCheckerTest extends AppTest {

    @Test
    public void checkAtStartAndFromSettingsOffersTheNewVersionAndDownloadsIt() throws Exception {
        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The check at start shows the update dialog by itself, and the test waits until exactly
        // one is counted.
        AppHost.runUntil(10000, () -> updateDialogs() == 1);
        Activity set = openSettingsAndCheck();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("亲爱的, 发现新版本 1.1.0", text(dialog, android.R.id.text1));
        assertTrue(text(dialog, android.R.id.text2).contains("修复已知问题"));
        // An optional update can be dismissed.
        assertTrue(Shadows.shadowOf(dialog).isCancelable());

        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        Intent download = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records started services without running them, so the download service is
        // built and started by hand with the recorded intent.
        Robolectric.buildService(DownLoadService.class, download).create().startCommand(0, 1);
        // Once the download finishes, the service starts the package installer. That started
        // activity is the sign to go on.
        AppHost.runUntil(10000, () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the file the stand-in serves, kept as the app names it
        File apk = new File(AppConfig.DOWNLOAD_DIR, set.getString(R.string.app_name) + "1.1.0.apk");
        // The downloaded package is opened as a zip and must hold version.txt naming 1.1.0.
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(new String(readAll(zip.getInputStream(zip.getEntry("version.txt"))), "UTF-8")
                    .contains("versionName=1.1.0"));
        }
        NotificationManager nm = (NotificationManager) set.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download notification ends with the "download done" text.
        Notification done = Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals(set.getString(R.string.download_done), Shadows.shadowOf(done).getContentText());

        // one test method: AppConfig keeps the first test's files folder, which FileProvider must serve
        installedVersion(0);
        openSettingsAndCheck();
        Dialog forced = ShadowDialog.getLatestDialog();
        // With versionCode 0 installed, the reply makes the update forced. The dialog cannot be
        // cancelled and its second button is hidden.
        assertFalse(Shadows.shadowOf(forced).isCancelable());
        assertEquals(android.view.View.INVISIBLE, forced.findViewById(android.R.id.button2).getVisibility());
        TextView button = (TextView) forced.findViewById(android.R.id.button1);
        button.performClick();
        // During a forced download the button stays on screen, showing the download in progress
        // and disabled.
        assertEquals("正在下载...", button.getText().toString());
        assertFalse(button.isEnabled());
        assertNotNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        installedVersion(2);
        // The count before launching, so any dialog from the start check would raise it.
        int shown = updateDialogs();
        AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppHost.run(3000);
        assertEquals("the start checks silently", shown, updateDialogs());
        openSettingsAndCheck();
        assertEquals("亲爱的, 当前已经是最新版本 ", text(ShadowDialog.getLatestDialog(), android.R.id.text1));

        // A loopback port on which no connection is expected, so the settings check from a newly
        // launched screen fails to connect and shows a toast.
        System.setProperty(HttpClient.SERVER_PROPERTY, "http://127.0.0.1:1");
        Activity offline = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        offline.findViewById(R.id.option_vertion).performClick();
        AppHost.runUntil(10000, () -> "服务器连接失败,请稍后再试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Settings, 检查更新: the check runs with a progress dialog until the reply's dialog shows. */
    private static Activity openSettingsAndCheck() {
        // The settings screen is launched anew on every call, so the click always lands on a fresh
        // screen.
        Activity set = AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), SetActivity.class));
        set.findViewById(R.id.option_vertion).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog must be the newest dialog as soon as the button is tapped.
        assertTrue(progress instanceof android.app.ProgressDialog);
        // Waits until some other dialog has become the newest, which is the reply's dialog. The
        // progress dialog must be closed by then.
        AppHost.runUntil(10000, () -> ShadowDialog.getLatestDialog() != progress);
        assertFalse(progress.isShowing());
        return set;
    }

    private static int updateDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs includes dialogs that are already closed. Any dialog with both text1
            // and button1 is counted as an update dialog.
            n += d.findViewById(android.R.id.text1) != null && d.findViewById(android.R.id.button1) != null ? 1 : 0;
        }
        return n;
    }

    /** The build installed on the phone. */
    @SuppressWarnings("deprecation")
    private static void installedVersion(int versionCode) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionCode = versionCode;
        // Re-installing the app's own package info with a new versionCode changes the version the
        // checker sees.
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1; with a 4096-byte buffer it does not return 0 before the
        // end.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String text(Dialog dialog, int id) {
        // Throws if the dialog has no TextView with that id.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
