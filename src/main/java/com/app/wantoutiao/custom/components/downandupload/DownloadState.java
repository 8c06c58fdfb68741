/*
 * Holds one process-wide download status in a static mutable field, starting at STATUS_NONE and
 * shared by every reader.
 */
package com.app.wantoutiao.custom.components.downandupload;

/**
 * 下载状态
 * status 为 0 表示没有下载发生过；开始下载后变为 STATUS_DOWNLOADING，列表据此刷新下载按钮
 */
public class DownloadState {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 1;

    public static int status = STATUS_NONE;
}
