/*
 * Holds app-wide constants, directory paths and mutable static flags. The paths are computed while
 * the class initializes, from the application's external cache or files directory, with internal
 * storage as the fallback. AppApplication.getInstance() must therefore already return a context
 * the first time this class is touched. The non-final statics are plain globals with no
 * synchronization.
 */
package com.app.wantoutiao.config;

import android.content.Context;

import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;

import java.io.File;

/**
 * 应用的全局配置和目录。目录在第一次用到本类时按应用的外部缓存/文件目录算出（应用创建之后）。
 */
public class AppConfig {

    /** 是否着色状态栏 */
    public static final boolean TINT_STATUS_BAR = true;

    /** 开启推送提示的最短间隔：3 天 */
    public static final long PUSH_PROMPT_INTERVAL = 3L * 24 * 60 * 60 * 1000;

    /**
     * Must stay above the path fields. Static initializers run in text order, so a path declared
     * above these roots would be built from a null root and read "null/...".
     */
    private static final String CACHE_ROOT = cacheRoot();
    private static final String FILES_ROOT = filesRoot();

    /** 临时文件 */
    public static final String TEMP_DIR = CACHE_ROOT + File.separator + "temp";
    /** 文件缓存 */
    public static final String FILE_CACHE_DIR = CACHE_ROOT + File.separator + "file";
    /**
     * Alias of FILE_CACHE_DIR. IMAGE_DIR, DOWNLOAD_PATH and downloadDir are aliases in the same
     * way and share their targets' values.
     */
    public static final String FILE_CACHE_PATH = FILE_CACHE_DIR;
    /** 视频缓存 */
    public static final String MEDIA_CACHE_DIR = CACHE_ROOT + File.separator + "media";
    /** 图片缓存 */
    public static final String IMAGE_CACHE_PATH = CACHE_ROOT + File.separator + "image";
    /** 网络请求缓存 */
    public static final String HTTP_CACHE_PATH = CACHE_ROOT + File.separator + "http";
    /** 分享用的图片 */
    public static final String SHARE_IMAGE_DIR = CACHE_ROOT + File.separator + "share";
    public static final String IMAGE_DIR = SHARE_IMAGE_DIR;
    /** 下载的文件和保存的图片 */
    public static final String DOWNLOAD_DIR = FILES_ROOT + File.separator + "download";
    public static final String DOWNLOAD_PATH = DOWNLOAD_DIR;
    public static final String downloadDir = DOWNLOAD_DIR;
    /** 拍照的头像 */
    public static final String PHOTO_PATH = FILES_ROOT + File.separator + "photo";

    /** 网页缓存方式：0 优先用缓存 */
    public static int envType = 1;
    public static int cacheType = 1;

    /** 请求头里附带的额外信息 */
    public static String extraInfo = "";

    /** 今天第一次启动 */
    public static boolean firstLaunchToday;
    /** 是否加载图片（仅 wifi 下加载图片时，移动网络为 false） */
    public static boolean imageEnabled = true;
    /** 是否播放提示音 */
    public static boolean soundEnabled = PreferenceManager2.getInstance().getBoolean("isSound", true);
    /** 详情页是否显示横幅广告，由启动配置设置 */
    public static boolean bannerAdEnabled;
    /** 列表数据的版本，变化时列表重绘 */
    public static int listVersion;

    /**
     * Not cached: each call asks UserInforManager for the current uid.
     */
    public static String getUserId() {
        return UserInforManager.getInstance().getCurrentUid();
    }

    private static String cacheRoot() {
        Context context = AppApplication.getInstance();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // getExternalCacheDir returns null when shared storage is unavailable, which is why the
        // internal fallback is there.
        return dir.getAbsolutePath();
    }

    private static String filesRoot() {
        Context context = AppApplication.getInstance();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
