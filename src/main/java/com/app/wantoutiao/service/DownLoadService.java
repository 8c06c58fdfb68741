/*
 * Started service that downloads an APK into AppConfig.DOWNLOAD_DIR, shows a progress
 * notification, and on success replaces it with a tappable done notification and opens the
 * installer. Callers use startDownload, which passes url and name as extras; onStartCommand turns
 * away an empty url or one already in the downloading set, so repeated taps do not start a second
 * copy. HttpHelper reports on another thread, so both outcomes are posted to the main-thread
 * handler, which is also the only place the set shrinks. The service stops itself whenever a
 * download ends and none other is running.
 */
package com.app.wantoutiao.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.helper.HttpHelper;

import java.io.File;
import java.util.HashSet;

/**
 * 下载升级安装包，在通知栏显示进度，下载完成后打开安装界面
 */
public class DownLoadService extends Service {

    /**
     * Extra keys shared by startDownload and onStartCommand.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_NAME = "name";
    private static final String CHANNEL_ID = "download";

    /**
     * 正在下载的地址，同一地址不重复下载
     */
    private final HashSet<String> downloading = new HashSet<>();
    private Handler handler;
    private NotificationManager notificationManager;

    /**
     * 开始下载，name 为安装包的名称（不含扩展名），也用作通知标题
     */
    public static void startDownload(Context context, String url, String name) {
        // A null context returns silently; an empty url shows a toast and starts nothing.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show("下载链接为空,下载失败");
            return;
        }
        Intent intent = new Intent(context, DownLoadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NAME, name);
        // Each call reaches onStartCommand of the single running instance, so all downloads share
        // one downloading set.
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the main looper so download callbacks can be brought back to the UI thread.
        handler = new Handler(Looper.getMainLooper());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Low importance keeps the progress and result notifications silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.download_channel_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing to do without an intent; the service still stops if no other download is
        // running.
        if (intent == null) {
            stopSelfIfIdle();
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra(EXTRA_URL);
        String name = intent.getStringExtra(EXTRA_NAME);
        if (TextUtils.isEmpty(name)) {
            // A missing name falls back to the app name, which then serves as both notification
            // title and file name.
            name = getString(R.string.app_name);
        }
        final String title = name;
        // An empty url is dropped without a message, a url already downloading only gets a toast;
        // either way the service stops if nothing else is running.
        if (TextUtils.isEmpty(url) || downloading.contains(url)) {
            if (!TextUtils.isEmpty(url)) {
                ToastUtil.show("正在下载中,请稍候");
            }
            stopSelfIfIdle();
            return START_NOT_STICKY;
        }
        downloading.add(url);
        // The url's hashCode is both the notification id and the install PendingIntent request
        // code, so the result notification for a url replaces its own progress notification.
        final int notificationId = url.hashCode();
        ToastUtil.show("开始下载" + title);
        showProgress(notificationId, title);
        // The file is saved as title plus .apk, so a name of Foo gives Foo.apk.
        HttpHelper.getInstance().downloadFile(url, AppConfig.DOWNLOAD_DIR, title + ".apk", new HttpHelper.DownloadListener() {

            @Override
            public void onFailure() {
                // 回调在网络线程，通知与提示回到主线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the url first lets it be downloaded again and lets
                        // stopSelfIfIdle see the set empty.
                        downloading.remove(url);
                        showResult(notificationId, title, getString(R.string.download_failed), null);
                        ToastUtil.show(getString(R.string.download_failed));
                        stopSelfIfIdle();
                    }
                });
            }

            @Override
            public void onSucess(final File file) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloading.remove(url);
                        Intent install;
                        try {
                            // FileProvider throws IllegalArgumentException when the file lies
                            // outside its configured paths; that case is shown as a failed
                            // download.
                            install = buildInstallIntent(file);
                        } catch (IllegalArgumentException e) {
                            // 文件不在 FileProvider 配置的目录中
                            e.printStackTrace();
                            showResult(notificationId, title, getString(R.string.download_failed), null);
                            stopSelfIfIdle();
                            return;
                        }
                        // The done notification carries the same install intent, so the user can
                        // still install by tapping it if the installer below fails to open or is
                        // closed.
                        showResult(notificationId, title, getString(R.string.download_done), install);
                        try {
                            // Failures to open the installer are only logged; the notification
                            // stays.
                            startActivity(install);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        stopSelfIfIdle();
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * Shows an indeterminate bar, since progress is never updated here; ongoing keeps it from
     * being swiped away until showResult replaces it under the same id.
     */
    private void showProgress(int notificationId, String title) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(getString(R.string.download_running))
                .setProgress(0, 0, true)
                .setOngoing(true);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * 下载结束的通知，install 不为空时点击通知打开安装界面
     */
    private void showResult(int notificationId, String title, String text, Intent install) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(install == null ? android.R.drawable.stat_notify_error : android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        if (install != null) {
            // Using the notification id as request code gives each url its own install
            // PendingIntent; FLAG_UPDATE_CURRENT refreshes an existing one with the new intent.
            builder.setContentIntent(PendingIntent.getActivity(this, notificationId, install, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * From Android N a file uri handed to another app throws FileUriExposedException, so a content
     * uri from the app's FileProvider authority is used with read permission granted; older
     * versions take the file uri directly.
     */
    private Intent buildInstallIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * Called after every outcome; the service stops only when the set is empty, so one finished
     * download does not end another still running.
     */
    private void stopSelfIfIdle() {
        if (downloading.isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so the service is driven through startService.
        return null;
    }
}
