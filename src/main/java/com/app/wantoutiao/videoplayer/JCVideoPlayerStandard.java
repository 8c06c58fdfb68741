/*
 * Custom FrameLayout that plays one video through the MediaPlayer held by the VideoAutoPlayConfig
 * singleton, which all player views share. A view is set up with a url, title and cover; startPlay
 * then makes it VideoViewHolder's current player, releases any other active player, asks
 * VideoAutoPlayConfig to prepare and attaches a fresh TextureView. MediaPlayer callbacks move
 * currentState through preparing, playing, pause, complete or error, and each first checks that
 * this view is still current, so a replaced view ignores late reports. Every state change goes
 * through updateUi, and playback position is saved per url through VideoPlayerHelper and restored
 * in onPrepared.
 */
package com.app.wantoutiao.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.utils.util.ToastUtil;
import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.bean.news.VideoContent;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.helper.ShareManager;

import java.util.Locale;

/**
 * 视频播放控件：标题、封面、开始按钮、进度条、全屏；播放使用 VideoAutoPlayConfig 中共用的 MediaPlayer
 */
public class JCVideoPlayerStandard extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {

    /**
     * Values of currentState; updateUi picks what to show from them, and isInPlay counts only
     * preparing and playing as active.
     */
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /**
     * Values of currentScreen; full screen shows the title even in the detail page and swaps the
     * enlarge icon for the shrink icon.
     */
    public static final int SCREEN_LAYOUT_NORMAL = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    // 控制栏自动隐藏的时间
    private static final int HIDE_CONTROL_DELAY = 3000;

    // 是否在视频详情页（详情页下方已显示标题，非全屏时不再显示）
    public boolean inDetailPage = false;

    /**
     * setUp always resets this to normal.
     */
    private int currentState = CURRENT_STATE_NORMAL;
    private int currentScreen = SCREEN_LAYOUT_NORMAL;
    /**
     * Compared in setUp to decide whether a running player must be released, and used as the key
     * for saved progress.
     */
    private String url;
    /**
     * When set, the share layer shows and its buttons act; null hides it.
     */
    private VideoContent shareBean;

    private FrameLayout surfaceContainer;
    private TextureView textureView;
    private CustomImageView thumbView;
    private TextView titleView;
    private ImageView startButton;
    private View loadingView;
    private View bottomLayout;
    private TextView currentTimeView;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private ImageView fullscreenButton;
    private View completeLayout;
    private View shareLayout;
    private TextView messageView;

    /**
     * True while the user drags the seek bar, so updateProgress does not move the thumb under the
     * finger.
     */
    private boolean touchingSeekBar;
    /**
     * Bound to the thread that creates the view; both timer tasks below run on it.
     */
    private Handler handler = new Handler();

    /**
     * Refreshes times and seek bar every 500 ms and reschedules itself only while playing or
     * paused, so the loop ends by itself once the state leaves those two.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
                updateProgress();
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Hides the controls only if still playing when it fires; updateUi cancels it on every state
     * change, so pausing within the 3000 ms keeps them visible.
     */
    private Runnable hideControlTask = new Runnable() {
        @Override
        public void run() {
            if (currentState == CURRENT_STATE_PLAYING) {
                startButton.setVisibility(GONE);
                bottomLayout.setVisibility(GONE);
                titleView.setVisibility(GONE);
            }
        }
    };

    public JCVideoPlayerStandard(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Looks up every child once, makes this view the click listener for the buttons and for taps
     * on the picture itself, and draws the initial normal state.
     */
    private void init(Context context) {
        inflate(context, R.layout.video_player_standard, this);
        surfaceContainer = (FrameLayout) findViewById(R.id.video_surface_container);
        thumbView = (CustomImageView) findViewById(R.id.video_thumb);
        titleView = (TextView) findViewById(R.id.video_title);
        startButton = (ImageView) findViewById(R.id.video_start);
        loadingView = findViewById(R.id.video_loading);
        bottomLayout = findViewById(R.id.video_bottom_layout);
        currentTimeView = (TextView) findViewById(R.id.video_current_time);
        seekBar = (SeekBar) findViewById(R.id.video_seek);
        totalTimeView = (TextView) findViewById(R.id.video_total_time);
        fullscreenButton = (ImageView) findViewById(R.id.video_fullscreen);
        completeLayout = findViewById(R.id.video_complete_layout);
        shareLayout = findViewById(R.id.video_share_layout);
        messageView = (TextView) findViewById(R.id.video_message);

        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        messageView.setOnClickListener(this);
        findViewById(R.id.video_replay).setOnClickListener(this);
        findViewById(R.id.video_share_weixin).setOnClickListener(this);
        findViewById(R.id.video_share_pyq).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        setOnClickListener(this);
        updateUi();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度未指定时按 16:9 显示
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @param url     视频地址
     * @param screen  SCREEN_LAYOUT_NORMAL 或 SCREEN_WINDOW_FULLSCREEN
     * @param objects 标题、封面图地址
     */
    public void setUp(String url, int screen, Object... objects) {
        // Only when this view is the current player, is not in normal state and gets a different
        // url is everything released first; the same url does not release.
        if (VideoViewHolder.getCurrentPlayer() == this && currentState != CURRENT_STATE_NORMAL
                && !TextUtils.equals(this.url, url)) {
            releaseAllVideos();
        }
        this.url = url;
        this.currentScreen = screen;
        // objects[0] is the title and objects[1] the cover url; a missing or null title becomes
        // empty, and a missing cover leaves the previous image in place.
        String title = objects != null && objects.length > 0 && objects[0] != null ? objects[0].toString() : "";
        titleView.setText(title);
        if (objects != null && objects.length > 1 && objects[1] != null && !TextUtils.isEmpty(objects[1].toString())) {
            ImageLoader.getInstance().display(thumbView, objects[1].toString());
        }
        setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
    }

    public void setShareBean(VideoContent shareBean) {
        this.shareBean = shareBean;
    }

    /**
     * Only the state is changed; updateUi redraws using the current screen as well.
     */
    public void setUiWitStateAndScreen(int state) {
        currentState = state;
        updateUi();
    }

    public void setScreen(int screen) {
        currentScreen = screen;
        updateUi();
    }

    /**
     * 是否正在准备或播放
     */
    public boolean isInPlay() {
        return currentState == CURRENT_STATE_PREPARING || currentState == CURRENT_STATE_PLAYING;
    }

    /**
     * 开始播放（停止其他正在播放的视频）
     */
    public void startPlay() {
        // An empty url shows a toast and leaves the state unchanged.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.show("视频地址无效");
            return;
        }
        // The previous current player saves its position first; if it is another view,
        // releaseAllVideos stops the shared MediaPlayer and resets that view, while restarting
        // this same view releases nothing here.
        JCVideoPlayerStandard current = VideoViewHolder.getCurrentPlayer();
        if (current != null) {
            current.saveProgress();
            if (current != this) {
                releaseAllVideos();
            }
        }
        // Registered as current before prepare, because onPrepared and the other callbacks only
        // act when getCurrentPlayer() returns this view.
        VideoViewHolder.setCurrentPlayer(this);
        Activity activity = findActivity(getContext());
        if (activity != null) {
            VideoPlayerHelper.getInstance(activity).attach(activity, this);
        }
        try {
            // If prepare throws, the shared MediaPlayer is released and the error layer shows;
            // tapping its message calls startPlay again.
            VideoAutoPlayConfig.getInstance().prepare(url, this);
        } catch (Exception e) {
            e.printStackTrace();
            VideoAutoPlayConfig.getInstance().releaseMediaPlayer();
            setUiWitStateAndScreen(CURRENT_STATE_ERROR);
            return;
        }
        // A new TextureView is created and placed in the container on every start before the state
        // becomes preparing and the loading layer shows.
        prepareSurface();
        attachSurface();
        setUiWitStateAndScreen(CURRENT_STATE_PREPARING);
    }

    /**
     * 新建显示画面的 TextureView
     */
    public void prepareSurface() {
        // The old view's listener is cleared so its surface events no longer reach this player.
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * 把 TextureView 放入画面容器
     */
    public void attachSurface() {
        if (textureView == null) {
            return;
        }
        // The container is cleared and the view detached from any other parent first, since
        // addView throws when a child already has a parent.
        surfaceContainer.removeAllViews();
        if (textureView.getParent() != null) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        surfaceContainer.addView(textureView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void pausePlay() {
        MediaPlayer mediaPlayer = VideoAutoPlayConfig.getInstance().mediaPlayer;
        // Pausing while playing saves the position; while still preparing the MediaPlayer cannot
        // be paused, so everything is released back to normal instead. Other states do nothing.
        if (currentState == CURRENT_STATE_PLAYING && mediaPlayer != null) {
            mediaPlayer.pause();
            saveProgress();
            VideoAutoPlayConfig.isPlaying = false;
            setUiWitStateAndScreen(CURRENT_STATE_PAUSE);
        } else if (currentState == CURRENT_STATE_PREPARING) {
            releaseAllVideos();
        }
    }

    public void resumePlay() {
        MediaPlayer mediaPlayer = VideoAutoPlayConfig.getInstance().mediaPlayer;
        // Only a paused view resumes; the shared isPlaying flag is set alongside every start and
        // pause in this class.
        if (currentState == CURRENT_STATE_PAUSE && mediaPlayer != null) {
            mediaPlayer.start();
            VideoAutoPlayConfig.isPlaying = true;
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
        }
    }

    /**
     * 停止播放并释放播放器，控件回到初始状态
     */
    public static void releaseAllVideos() {
        // Acts on whatever view VideoViewHolder holds, not on the caller. Full screen is left and
        // the position saved while the MediaPlayer still exists; then it is released, that view's
        // surface dropped and its state reset, and finally no view is current.
        JCVideoPlayerStandard player = VideoViewHolder.getCurrentPlayer();
        if (player != null) {
            if (VideoPlayerManager.isFullScreen) {
                VideoPlayerHelper.getInstance(player.getContext()).exitFullScreen();
            }
            player.saveProgress();
        }
        VideoAutoPlayConfig.getInstance().releaseMediaPlayer();
        if (player != null) {
            player.surfaceContainer.removeAllViews();
            player.textureView = null;
            player.setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
        }
        VideoViewHolder.setCurrentPlayer(null);
    }

    /**
     * Saves only while playing or paused; an IllegalStateException from a player in a bad state is
     * logged and the save is skipped.
     */
    private void saveProgress() {
        MediaPlayer mediaPlayer = VideoAutoPlayConfig.getInstance().mediaPlayer;
        if (mediaPlayer != null && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
            try {
                VideoPlayerHelper.getInstance(getContext()).saveProgress(url, mediaPlayer.getCurrentPosition());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateUi() {
        // Any pending auto-hide is cancelled first, so each redraw while playing restarts the 3000
        // ms timer.
        handler.removeCallbacks(hideControlTask);
        boolean fullscreen = currentScreen == SCREEN_WINDOW_FULLSCREEN;
        // The title shows in full screen, or outside the detail page.
        titleView.setVisibility(fullscreen || !inDetailPage ? VISIBLE : GONE);
        fullscreenButton.setImageResource(fullscreen ? R.drawable.video_shrink : R.drawable.video_enlarge);
        loadingView.setVisibility(currentState == CURRENT_STATE_PREPARING ? VISIBLE : GONE);
        completeLayout.setVisibility(currentState == CURRENT_STATE_AUTO_COMPLETE ? VISIBLE : GONE);
        shareLayout.setVisibility(shareBean != null ? VISIBLE : GONE);
        messageView.setVisibility(currentState == CURRENT_STATE_ERROR ? VISIBLE : GONE);
        switch (currentState) {
            case CURRENT_STATE_PLAYING:
                thumbView.setVisibility(GONE);
                startButton.setVisibility(VISIBLE);
                startButton.setImageResource(R.drawable.video_pause);
                bottomLayout.setVisibility(VISIBLE);
                // Removing before posting keeps a single progress loop even when updateUi runs
                // repeatedly while playing, such as on each tap on the picture.
                handler.removeCallbacks(progressTask);
                handler.post(progressTask);
                handler.postDelayed(hideControlTask, HIDE_CONTROL_DELAY);
                break;
            case CURRENT_STATE_PAUSE:
                thumbView.setVisibility(GONE);
                startButton.setVisibility(VISIBLE);
                startButton.setImageResource(R.drawable.video_play);
                bottomLayout.setVisibility(VISIBLE);
                break;
            case CURRENT_STATE_PREPARING:
                thumbView.setVisibility(VISIBLE);
                startButton.setVisibility(GONE);
                bottomLayout.setVisibility(GONE);
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
            case CURRENT_STATE_ERROR:
                thumbView.setVisibility(VISIBLE);
                startButton.setVisibility(GONE);
                bottomLayout.setVisibility(GONE);
                break;
            // Normal state: cover and play button, with seek bar and both times reset to zero.
            default:
                thumbView.setVisibility(VISIBLE);
                startButton.setVisibility(VISIBLE);
                startButton.setImageResource(R.drawable.video_play);
                bottomLayout.setVisibility(GONE);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                currentTimeView.setText(formatTime(0));
                totalTimeView.setText(formatTime(0));
                break;
        }
    }

    /**
     * Skipped while dragging or without a player.
     */
    private void updateProgress() {
        MediaPlayer mediaPlayer = VideoAutoPlayConfig.getInstance().mediaPlayer;
        if (mediaPlayer == null || touchingSeekBar) {
            return;
        }
        try {
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            if (duration > 0) {
                // Progress is a percentage of duration: 30000 ms of 120000 ms gives 25. The long
                // multiply avoids int overflow on long videos, since 30000000 ms times 100 is
                // 3000000000, past the int maximum of 2147483647. A zero duration leaves the bar
                // where it is.
                seekBar.setProgress((int) (position * 100L / duration));
            }
            currentTimeView.setText(formatTime(position));
            totalTimeView.setText(formatTime(duration));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Truncates to whole seconds: 3725400 ms gives 3725 s, i.e. 1 h 2 min 5 s, shown as 1:02:05;
     * 65000 ms shows 01:05; zero or negative shows 00:00.
     */
    private static String formatTime(int millis) {
        if (millis <= 0) {
            return "00:00";
        }
        int totalSeconds = millis / 1000;
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds / 60 % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * Follows base contexts until an Activity is found, since a view's context may be a wrapper
     * around it; returns null when the chain ends without one.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The start button toggles by state: pause when playing, resume when paused, start from
        // normal; in preparing, complete or error it does nothing, and updateUi hides it in those
        // states anyway.
        if (id == R.id.video_start) {
            if (currentState == CURRENT_STATE_PLAYING) {
                pausePlay();
            } else if (currentState == CURRENT_STATE_PAUSE) {
                resumePlay();
            } else if (currentState == CURRENT_STATE_NORMAL) {
                startPlay();
            }
        } else if (id == R.id.video_replay || id == R.id.video_message) {
            startPlay();
        } else if (id == R.id.video_fullscreen) {
            Activity activity = findActivity(getContext());
            if (activity == null) {
                return;
            }
            VideoPlayerHelper helper = VideoPlayerHelper.getInstance(activity);
            // Full screen is left or entered through VideoPlayerHelper; it is attached to this
            // view before entering.
            if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                helper.exitFullScreen();
            } else {
                helper.attach(activity, this);
                helper.enterFullScreen();
            }
        } else if (id == R.id.video_share_weixin) {
            Activity activity = findActivity(getContext());
            if (activity != null && shareBean != null) {
                ShareManager.getInstance().shareToWeixin(activity, shareBean, null);
            }
        } else if (id == R.id.video_share_pyq) {
            Activity activity = findActivity(getContext());
            if (activity != null && shareBean != null) {
                ShareManager.getInstance().shareToMoments(activity, shareBean, null);
            }
        } else if (v == this) {
            // 播放中点击画面显示/隐藏控制栏
            if (currentState == CURRENT_STATE_PLAYING) {
                if (bottomLayout.getVisibility() == VISIBLE) {
                    hideControlTask.run();
                } else {
                    updateUi();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // During a drag only the time label follows the thumb: progress 25 of a 120000 ms video
        // shows 00:30. The seek itself waits for onStopTrackingTouch.
        if (fromUser) {
            MediaPlayer mediaPlayer = VideoAutoPlayConfig.getInstance().mediaPlayer;
            if (mediaPlayer != null) {
                try {
                    currentTimeView.setText(formatTime((int) (progress * (long) mediaPlayer.getDuration() / 100)));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Auto-hide is cancelled so the controls stay up while dragging.
        touchingSeekBar = true;
        handler.removeCallbacks(hideControlTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        touchingSeekBar = false;
        MediaPlayer mediaPlayer = VideoAutoPlayConfig.getInstance().mediaPlayer;
        // Seeks once on release to the same percentage of duration, and only while playing or
        // paused; auto-hide is rescheduled only when playing.
        if (mediaPlayer != null && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
            try {
                mediaPlayer.seekTo((int) (seekBar.getProgress() * (long) mediaPlayer.getDuration() / 100));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (currentState == CURRENT_STATE_PLAYING) {
            handler.postDelayed(hideControlTask, HIDE_CONTROL_DELAY);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        VideoAutoPlayConfig config = VideoAutoPlayConfig.getInstance();
        // The first surface is stored in VideoAutoPlayConfig; a later TextureView for this player,
        // after a restart or a full-screen switch, is given that stored texture back so the
        // picture carries over to the new view.
        if (config.savedSurfaceTexture == null) {
            config.setSurfaceTexture(surface);
        } else if (textureView != null && textureView.getSurfaceTexture() != config.savedSurfaceTexture) {
            // 全屏切换后重新显示原来的画面
            textureView.setSurfaceTexture(config.savedSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // 正在使用的画面保留，供重新显示
        return VideoAutoPlayConfig.getInstance().savedSurfaceTexture != surface;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignored unless this view is current and still preparing, for example after a pause
        // during preparing has released everything.
        if (VideoViewHolder.getCurrentPlayer() != this || currentState != CURRENT_STATE_PREPARING) {
            return;
        }
        int position = VideoPlayerHelper.getInstance(getContext()).getProgress(url);
        // Resumes from the saved position only if it lies strictly inside the video; a saved 0 or
        // a value at or past the duration starts from the beginning.
        if (position > 0 && position < mp.getDuration()) {
            mp.seekTo(position);
        }
        mp.start();
        VideoAutoPlayConfig.isPlaying = true;
        setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (VideoViewHolder.getCurrentPlayer() != this) {
            return;
        }
        VideoAutoPlayConfig.isPlaying = false;
        // Saved progress for the url is cleared, so a replay does not resume near the end.
        VideoPlayerHelper.getInstance(getContext()).clearProgress(url);
        seekBar.setProgress(100);
        setUiWitStateAndScreen(CURRENT_STATE_AUTO_COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (VideoViewHolder.getCurrentPlayer() == this) {
            // The shared MediaPlayer is released and the surface dropped, but the view stays
            // current so tapping the message can call startPlay again. Returning true marks the
            // error handled, so MediaPlayer does not also call onCompletion.
            VideoAutoPlayConfig.getInstance().releaseMediaPlayer();
            surfaceContainer.removeAllViews();
            textureView = null;
            setUiWitStateAndScreen(CURRENT_STATE_ERROR);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (VideoViewHolder.getCurrentPlayer() == this) {
            // Buffered percent uses the same 0 to 100 scale as the main progress.
            seekBar.setSecondaryProgress(percent);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (VideoViewHolder.getCurrentPlayer() == this) {
            // The loading layer follows buffering start and end; returning false reports the info
            // as not handled.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                loadingView.setVisibility(VISIBLE);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                loadingView.setVisibility(GONE);
            }
        }
        return false;
    }
}
