/*
 * Moves the attached video player between its place in a list layout and the activity's window for
 * full screen, and stores playback positions per video URL. attach must run first, and it keeps
 * only weak references, so enterFullScreen returns false once the activity or player is gone.
 * enterFullScreen records the player's parent, index and layout params; exitFullScreen uses them
 * to put the player back. Both methods keep the shared VideoPlayerManager flags isFullScreen and
 * scrollLocked in step. Progress is stored in a private SharedPreferences file keyed by URL.
 */
package com.app.wantoutiao.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * 播放器的全屏切换与播放进度的保存
 */
public class VideoPlayerHelper {

    private static final String PROGRESS_PREFS = "video_progress";

    private static VideoPlayerHelper instance;

    private Context appContext;
    private WeakReference<Activity> activityRef;
    private WeakReference<JCVideoPlayerStandard> playerRef;

    // 进入全屏前播放器所在的位置
    private ViewGroup originalParent;
    private int originalIndex;
    private ViewGroup.LayoutParams originalParams;

    private VideoPlayerHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used, and it is reduced to the application context so the
     * singleton does not hold an activity.
     */
    public static synchronized VideoPlayerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VideoPlayerHelper(context);
        }
        return instance;
    }

    /**
     * 关联播放器与所在的界面
     */
    public void attach(Activity activity, JCVideoPlayerStandard player) {
        activityRef = new WeakReference<Activity>(activity);
        playerRef = new WeakReference<JCVideoPlayerStandard>(player);
    }

    public boolean enterFullScreen() {
        Activity activity = activityRef == null ? null : activityRef.get();
        JCVideoPlayerStandard player = playerRef == null ? null : playerRef.get();
        // Returns false when already in full screen, so a second call cannot overwrite the saved
        // original position.
        if (activity == null || player == null || VideoPlayerManager.isFullScreen) {
            return false;
        }
        ViewGroup parent = (ViewGroup) player.getParent();
        if (parent == null) {
            return false;
        }
        // Set before the player leaves its parent, so list scroll handling ignores the layout
        // changes of the switch; exitFullScreen clears it.
        VideoPlayerManager.scrollLocked = true;
        originalParent = parent;
        originalIndex = parent.indexOfChild(player);
        originalParams = player.getLayoutParams();
        // A view can have only one parent, so the player must leave the list layout before it is
        // added to the decor view.
        parent.removeView(player);

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(player, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        VideoPlayerManager.isFullScreen = true;
        player.setScreen(JCVideoPlayerStandard.SCREEN_WINDOW_FULLSCREEN);
        return true;
    }

    public boolean exitFullScreen() {
        Activity activity = activityRef == null ? null : activityRef.get();
        JCVideoPlayerStandard player = playerRef == null ? null : playerRef.get();
        if (!VideoPlayerManager.isFullScreen) {
            return false;
        }
        // The flags are reset even if the player or activity has been collected, so the shared
        // state never stays stuck in full screen.
        VideoPlayerManager.isFullScreen = false;
        if (player != null) {
            ViewGroup parent = (ViewGroup) player.getParent();
            if (parent != null) {
                parent.removeView(player);
            }
            if (originalParent != null) {
                // Clamped in case the parent lost children in the meantime: with an original index
                // of 3 and only 2 children left, the player is inserted at 2, the end.
                int index = Math.min(originalIndex, originalParent.getChildCount());
                originalParent.addView(player, index, originalParams);
            }
            player.setScreen(JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL);
        }
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        originalParent = null;
        originalParams = null;
        VideoPlayerManager.scrollLocked = false;
        return true;
    }

    /**
     * An empty URL is ignored here, and getProgress returns 0 for an empty URL or for a URL that
     * was never saved.
     */
    public void saveProgress(String url, int position) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getProgressPrefs().edit().putInt(url, position).apply();
    }

    public int getProgress(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        return getProgressPrefs().getInt(url, 0);
    }

    /**
     * @param url 为空时清除全部
     */
    public void clearProgress(String url) {
        if (TextUtils.isEmpty(url)) {
            getProgressPrefs().edit().clear().apply();
        } else {
            getProgressPrefs().edit().remove(url).apply();
        }
    }

    private SharedPreferences getProgressPrefs() {
        return appContext.getSharedPreferences(PROGRESS_PREFS, Context.MODE_PRIVATE);
    }
}
