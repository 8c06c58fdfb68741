/*
 * Holds the single MediaPlayer shared by every video view, so starting one video always tears down
 * the previous player first. prepare builds a fresh player, routes all of its callbacks to the
 * given JCVideoPlayerStandard, and starts asynchronous preparation. setSurfaceTexture attaches the
 * display surface whenever a texture and a player both exist. releaseMediaPlayer frees the player
 * and surface, clears the saved texture and resets the static isPlaying flag.
 */
package com.app.wantoutiao.videoplayer;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import com.app.wantoutiao.manager.PreferenceManager2;

/**
 * 全局共用的播放器：同一时间只有一个视频在播放
 */
public class VideoAutoPlayConfig {

    // 列表中是否自动播放（服务端配置 isListPlay）
    public static boolean autoPlay = PreferenceManager2.getInstance().getPreferences().getBoolean("isListPlay", false);
    // 当前是否有视频在播放
    public static boolean isPlaying = false;

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static VideoAutoPlayConfig instance;

    public MediaPlayer mediaPlayer;
    // 切换全屏时保留画面
    public SurfaceTexture savedSurfaceTexture;
    /**
     * Surface built from savedSurfaceTexture; it is owned here and released whenever it is
     * replaced or the player is released.
     */
    private Surface surface;

    private VideoAutoPlayConfig() {
    }

    public static synchronized VideoAutoPlayConfig getInstance() {
        if (instance == null) {
            instance = new VideoAutoPlayConfig();
        }
        return instance;
    }

    /**
     * 用新的 MediaPlayer 异步准备视频
     */
    public void prepare(String url, JCVideoPlayerStandard listener) throws Exception {
        // Releasing first keeps at most one MediaPlayer alive at a time.
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(listener);
        mediaPlayer.setOnCompletionListener(listener);
        mediaPlayer.setOnErrorListener(listener);
        mediaPlayer.setOnBufferingUpdateListener(listener);
        mediaPlayer.setOnInfoListener(listener);
        mediaPlayer.setScreenOnWhilePlaying(true);
        if (savedSurfaceTexture != null) {
            setSurfaceTexture(savedSurfaceTexture);
        }
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepareAsync();
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        savedSurfaceTexture = surfaceTexture;
        // The texture is remembered even when there is no player yet. A Surface is built only once
        // both exist, and the old Surface is released before a new one replaces it.
        if (mediaPlayer != null && surfaceTexture != null) {
            if (surface != null) {
                surface.release();
            }
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
        }
    }

    public void releaseMediaPlayer() {
        isPlaying = false;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        savedSurfaceTexture = null;
    }
}
