/*
 * Static entry points for pausing, stopping and back-key handling of the player recorded in
 * VideoViewHolder, plus the shared full-screen and scroll-lock flags that VideoPlayerHelper sets.
 * The stop and release variants are all identical: each one calls
 * JCVideoPlayerStandard.releaseAllVideos.
 */
package com.app.wantoutiao.videoplayer;

import android.content.Context;

/**
 * 全局的视频播放控制：暂停、停止、全屏返回、播放进度缓存
 */
public class VideoPlayerManager {

    // 当前是否全屏播放
    public static boolean isFullScreen = false;
    // 当前界面是否横屏
    public static boolean isLandscape = false;
    // 全屏切换时锁定列表的滚动处理
    public static boolean scrollLocked = false;

    public static boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * 暂停正在播放的视频
     */
    public static void pause() {
        // Only the player recorded in VideoViewHolder is paused; with none recorded, nothing
        // happens.
        JCVideoPlayerStandard player = VideoViewHolder.getCurrentPlayer();
        if (player != null) {
            player.pausePlay();
        }
    }

    /**
     * 停止所有视频（切换频道、翻页时）
     */
    public static void pauseAll() {
        JCVideoPlayerStandard.releaseAllVideos();
    }

    public static void stopPlayback() {
        JCVideoPlayerStandard.releaseAllVideos();
    }

    /**
     * 正在播放的视频滑出屏幕时停止
     */
    public static void stopPlay() {
        JCVideoPlayerStandard.releaseAllVideos();
    }

    public static void release() {
        JCVideoPlayerStandard.releaseAllVideos();
    }

    public static void releaseAllVideos() {
        JCVideoPlayerStandard.releaseAllVideos();
    }

    /**
     * 全屏时返回键退出全屏
     *
     * @return 是否处理了返回键
     */
    public static boolean backPress() {
        // Returns exitFullScreen's result so the caller knows whether to consume the back key. It
        // returns false when not in full screen or when no current player is recorded.
        if (isFullScreen) {
            JCVideoPlayerStandard player = VideoViewHolder.getCurrentPlayer();
            if (player != null) {
                return VideoPlayerHelper.getInstance(player.getContext()).exitFullScreen();
            }
        }
        return false;
    }

    /**
     * 清除保存的播放进度
     *
     * @param url 视频地址，为空时清除全部
     */
    public static void clearCache(Context context, String url) {
        VideoPlayerHelper.getInstance(context).clearProgress(url);
    }
}
