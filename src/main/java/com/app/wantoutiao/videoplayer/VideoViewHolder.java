/*
 * Tracks which video view currently owns the shared player, through a weak reference so a recycled
 * or destroyed view can still be collected.
 */
package com.app.wantoutiao.videoplayer;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 记录当前占用播放器的视频控件
 */
public class VideoViewHolder {

    private static WeakReference<JCVideoPlayerStandard> currentPlayer;

    public static void setCurrentPlayer(JCVideoPlayerStandard player) {
        currentPlayer = player == null ? null : new WeakReference<JCVideoPlayerStandard>(player);
    }

    public static JCVideoPlayerStandard getCurrentPlayer() {
        return currentPlayer == null ? null : currentPlayer.get();
    }

    /**
     * 正在播放（或准备播放）的视频控件，没有时返回 null
     */
    public static View getPlayingView() {
        JCVideoPlayerStandard player = getCurrentPlayer();
        // A view that is recorded but not in play counts as none.
        if (player != null && player.isInPlay()) {
            return player;
        }
        return null;
    }
}
