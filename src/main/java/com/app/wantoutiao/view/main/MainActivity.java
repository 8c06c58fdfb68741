/*
 * Hosts the app's main screen: a bottom tab bar that switches four fragments (news, video, invite
 * web page, mine) through MainPagerAdapter, plus status bar tinting, push prompts and the exit
 * flow. onCreate builds the views, then initViews wires the tab bar, creates the fragments,
 * registers for EventBus events and starts background loads. The exit dialog's news and ad are
 * fetched at start-up into exitNewsList and exitAd, which handleBackPress later uses up two news
 * items at a time. Tab clicks, dialog buttons and push prompt buttons all go through the single
 * clickListener, which dispatches on the clicked view's id.
 */
package com.app.wantoutiao.view.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.StatusBarTinter;
import com.app.utils.util.ToastUtil;
import com.app.utils.util.image.BitmapUtils;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.feed.AdBannerView;
import com.app.wantoutiao.ad.feed.AdFeedView;
import com.app.wantoutiao.ad.feed2.TouTiaoAdLoader;
import com.app.wantoutiao.ad.sogou.NativeAdLoader;
import com.app.wantoutiao.adapter.ExitDialogAdapter;
import com.app.wantoutiao.adapter.MainPagerAdapter;
import com.app.wantoutiao.base.PermissionActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.infor.GetTaskBean;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.bean.news.NewsList;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.components.OnViewClickListener;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.helper.AlarmScheduler;
import com.app.wantoutiao.helper.BlacklistHelper;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.helper.HttpHelper;
import com.app.wantoutiao.helper.ShareHelper3;
import com.app.wantoutiao.helper.UpgradeChecker;
import com.app.wantoutiao.manager.ActivityPopupManager;
import com.app.wantoutiao.manager.ActivityStack;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.PushManager;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.videoplayer.VideoPlayerManager;
import com.app.wantoutiao.view.lunch.LunchActivity;
import com.app.wantoutiao.view.lunch.dialog.AgreeDialog;
import com.app.wantoutiao.view.main.fragment.HomeFragment;
import com.app.wantoutiao.view.main.fragment.VideoHomeFragment;
import com.app.wantoutiao.view.main.mine.MineFragment;
import com.app.wantoutiao.view.newsdetail.fragment.NewWebFragment;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.baidu.mobstat.StatService;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Taps that need a user for whom hasTask() is false are sent to phone login instead of opening the
 * target tab.
 */
public class MainActivity extends PermissionActivity {
    private LinearLayout bottomBar;
    private ImageView newsImage;
    private ImageView activityButton;
    private View newsButton;
    private View videoButton;
    private View mineButton;
    private TextView inviteButton;
    private HomeFragment homeFragment;
    private VideoHomeFragment videoFragment;
    private NewWebFragment inviteFragment;
    private MineFragment mineFragment;
    private MainPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * is always outside the 2000 ms window.
     */
    private long lastBackPressTime;
    /**
     * Filled by loadOutAppNews and drained by handleBackPress, which removes two entries for each
     * exit dialog it shows.
     */
    private List<NewsEntity> exitNewsList;
    /**
     * Shown as the middle row of the exit dialog; while it is null the exit dialog is skipped and
     * the double-press exit is used.
     */
    private NativeAd exitAd;


    public static final int REQUEST_CODE_LOGIN = 1;
    private String TAG = "MainActivity";
    public static final int REQUEST_CODE_RELOAD = 2;
    public static final int REQUEST_CODE_MINE = 3;
    private int state = 0;
    StatusBarTinter statusBarTint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes every other activity on the stack except LunchActivity before this one registers
        // itself, so MainActivity becomes the root screen.
        ActivityStack.getInstance().finishAllExcept(LunchActivity.class);
        StatService.getTestDeviceId(this);
        boolean isPushEnabled = PreferenceManager2.getInstance().getBoolean(PrefKeys.PUSH_ENABLED, true);
        setContentView(R.layout.activity_main);
        ActivityStack.getInstance().addActivity(this);

        // 着色状态栏
        initStatusBar();

        /** 初始化各个控件 */
        initViews();

        AlarmScheduler.getInstance().scheduleReminders();
        ActivityPopupManager.getInstance().loadActivities(pagerAdapter);
        // The agreement dialog keeps appearing on each creation until something stores false under
        // SHOW_AGREE_DIALOG; the default is true.
        if (SPUtils.getInstance().getBoolean(PrefKeys.SHOW_AGREE_DIALOG, true)) {
            AgreeDialog.newInstance().show(getSupportFragmentManager());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onResume(this);
        // Runs on every resume, so the push prompt can reappear when the user returns from
        // settings, limited by the interval check inside.
        checkPushPrompt();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
        // Stops any playing video when the screen leaves the foreground.
        VideoPlayerManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews.
        EventBus.getDefault().unregister(this);
        BlacklistHelper.getInstance().release();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 主页下面的按钮
        initBottomBar();
        // 初始化主页的各个fragment
        initFragments();
        // Fragments are created before this login call and before events are registered, so
        // handlers that touch homeFragment or pagerAdapter find them set.
        UserInforManager.getInstance().localWeiLogin(this);

        // 检测应用升级
        UpgradeChecker upgradeChecker = new UpgradeChecker();
        upgradeChecker.checkUpdate(this, false);

        // Done once here and not in recreateContent, which rebuilds views and fragments without
        // calling initViews again.
        EventBus.getDefault().register(this);

        // 预加载数据
        preloadData();

        GetTaskBean.initSound();

        // 加载退出弹窗的新闻和广告
        loadOutAppNews();
    }

    /**
     * Starts a background load of the blacklist when none is cached yet, or when hasTask() is
     * false; otherwise nothing is loaded here.
     */
    private void preloadData() {
        // 预加载黑名单数据
        if (BlacklistHelper.getInstance().getBlacklist() == null || !UserInforManager.getInstance().hasTask()) {
            // Runs on a plain thread so the load does not block onCreate on the main thread.
            Thread loadDataThread = new Thread() {
                @Override
                public void run() {
                    BlacklistHelper.getInstance().load();
                }
            };
            loadDataThread.start();
        }
    }

    /**
     * 获取退出弹窗的新闻和广告
     */
    private void loadOutAppNews() {
        RequestParams requestParams = new RequestParams();
        String tag = "";
        // Errors are ignored, which leaves exitNewsList and exitAd null; handleBackPress then
        // falls back to the double-press exit.
        HttpClient.request("http://api.news-app.example/news/outAppNews", new TypeToken<DataBean<NewsList>>() {
        }.getType(), tag, requestParams, new HttpCallback() {
            @Override
            public void onSuccess(Object object) {
                onNewsLoaded((DataBean) object);
            }

            @Override
            public void onError(VolleyError volleyError) {
            }

            public void onNewsLoaded(DataBean<NewsList> dataBean) {
                // Only responses that pass noErrorData replace the stored list and ad.
                if (dataBean.noErrorData()) {
                    exitNewsList = dataBean.getData().getNewsList();
                    exitAd = dataBean.getData().getCircleAdConfig();
                    // Each ad type string selects one loader class; a loader is constructed for
                    // the ad id only when that class's static cache exists and has no entry under
                    // that id, so repeated start-ups do not create a second one for the same ad.
                    if (exitAd != null) {
                        if ("9".equals(exitAd.getAdType()) && AdBannerView.cache != null) {
                            if (AdBannerView.cache.get(exitAd.getAdId()) == null) {
                                new AdBannerView(MainActivity.this, exitAd.getAdId());
                            }
                        } else if ("13".equals(exitAd.getAdType()) && AdFeedView.cache != null) {
                            if (AdFeedView.cache.get(exitAd.getAdId()) == null) {
                                new AdFeedView(MainActivity.this, exitAd.getAdId());
                            }
                        } else if ("32".equals(exitAd.getAdType()) && NativeAdLoader.cache != null) {
                            if (NativeAdLoader.cache.get(exitAd.getAdId()) == null) {
                                new NativeAdLoader(MainActivity.this, exitAd);
                            }
                        } else if ("31".equals(exitAd.getAdType()) && TouTiaoAdLoader.cache != null) {
                            if (TouTiaoAdLoader.cache.get(exitAd.getAdId()) == null) {
                                new TouTiaoAdLoader(MainActivity.this, exitAd);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shared by the tab bar, the exit dialog buttons and the push prompt buttons; it ignores null
     * views and unknown ids.
     */
    OnViewClickListener clickListener = new OnViewClickListener() {

        @Override
        public void onViewClick(View v) {
            if (v != null) {
                switch (v.getId()) {
                    // "Continue reading" in the exit dialog only closes the dialog.
                    case R.id.btn_positive:
                        DialogManager.getInstance().dismissCurrent();
                        break;
                    case R.id.btn_negative:
                        try {
                            ActivityStack.getInstance().exitApp(getApplicationContext());
                        } catch (Exception e) {
                        }
                        break;
                    // 点击资讯事件
                    case R.id.main_news_btn:
                        // Tapping the news tab while it is already selected plays the refresh
                        // animation and reloads instead of switching.
                        if (pagerAdapter != null) {
                            StatService.onEvent(MainActivity.this, "001", "资讯", 1);
                            if (pagerAdapter.getCurrentIndex() == 0) {
                                playNewsRefreshAnimation();
                                break;
                            } else {
                                // Share mode is set before the switch so the news tab is shown
                                // with that mode in effect.
                                ShareHelper3.getInstance().setShareMode(6);
                                // Bottom bar child indices and pager indices differ: news 0/0 and
                                // video 1/1, but invite is child 3 for page 2 and mine is child 4
                                // for page 3. No call here selects child 2.
                                selectTab(0);
                                pagerAdapter.setCurrentIndex(0);
                            }
                        }
                        break;
                    // 点击视频事件
                    case R.id.main_video_btn:
                        if (pagerAdapter != null) {
                            StatService.onEvent(MainActivity.this, "001", "视频", 1);
                            // A second tap on the video tab pauses playback and refreshes the
                            // current video page instead of switching.
                            if (pagerAdapter.getCurrentIndex() == 1) {
                                VideoPlayerManager.pause();
                                if (videoFragment != null) {
                                    videoFragment.refreshCurrentPage(null);
                                }
                                break;
                            } else {
                                selectTab(1);
                                pagerAdapter.setCurrentIndex(1);
                            }
                        }
                        break;
                    // 点击收徒事件
                    case R.id.main_shoutu:
                        if (!UserInforManager.getInstance().hasTask()) {
                            UserInforManager.getInstance().startPhoneLogin(MainActivity.this);
                            break;
                        } else {
                            StatService.onEvent(MainActivity.this, "001", "邀请", 1);
                            if (pagerAdapter != null && pagerAdapter.getCurrentIndex() != 2) {
                                selectTab(3);
                                pagerAdapter.setCurrentIndex(2);
                            }
                        }
                        break;
                    // 点击活动事件
                    case R.id.main_huodong:
                        if (!UserInforManager.getInstance().hasTask()) {
                            UserInforManager.getInstance().startPhoneLogin(MainActivity.this);
                            break;
                        } else {
                            // The URL and title come from the tags set in initBottomBar; the
                            // activity button is hidden when no URL was stored, so it cannot be
                            // tapped without them.
                            String activityUrl = v.getTag(R.id.tag_first).toString();
                            String activityName = v.getTag(R.id.tag_secong).toString();
                            Intent i = new Intent(MainActivity.this, WebActivity.class);
                            i.putExtra("url", activityUrl);
                            i.putExtra("title", activityName);
                            startActivity(i);
                            StatService.onEvent(MainActivity.this, "001", "活动", 1);
                        }
                        break;
                    // 点击我的事件
                    case R.id.main_my_btn:
                        if (!UserInforManager.getInstance().hasTask()) {
                            UserInforManager.getInstance().startPhoneLogin(MainActivity.this);
                            break;
                        } else {
                            // Switches to the mine page only when another page is showing; the
                            // statistics event is counted only on an actual switch.
                            if (pagerAdapter != null && pagerAdapter.getCurrentIndex() != 3) {
                                StatService.onEvent(MainActivity.this, "001", "我的", 1);
                                selectTab(4);
                                pagerAdapter.setCurrentIndex(3);
                            }
                        }
                        break;
                    case R.id.iv_main_logo:
                        // 刷新界面
                        if (homeFragment != null) {
                            homeFragment.refreshCurrentFragment(newsImage);
                        }
                        break;
                    // Accepting the push prompt turns push on both in PushManager and in the local
                    // preference that checkPushPrompt reads.
                    case R.id.push_pos:
                        DialogManager.getInstance().dismissCurrent();
                        // 确定开启推送
                        PushManager.getInstance().enablePush();
                        PreferenceManager2.getInstance().putBoolean(PrefKeys.PUSH_ENABLED, true);
                        // 跳转通知设置
                        if (Build.VERSION.SDK_INT >= 19) {
                            if (!NotificationManagerCompat.from(MainActivity.this).areNotificationsEnabled()) {
                                PushManager.openSettings(MainActivity.this);
                            }
                        } else if (Build.VERSION.SDK_INT < 19) {
                            PushManager.openSettings(MainActivity.this);
                        }
                        break;
                    case R.id.push_na:
                        // 取消开启推送
                        DialogManager.getInstance().dismissCurrent();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 按下返回键
     */
    private void handleBackPress() {
        // The exit dialog needs a loaded ad and at least two news items. Each showing removes two
        // items from the front, so a list of 5 supports two dialogs and leaves 1, after which the
        // double-press path takes over.
        if (!isFinishing() && exitNewsList != null && exitAd != null && exitNewsList.size() >= 2) {
            // Rows are ordered news, ad, news; the ad row is a NewsEntity carrying only the native
            // ad.
            final List<NewsEntity> items = new ArrayList<>();
            items.add(exitNewsList.remove(0));
            NewsEntity ad = new NewsEntity();
            ad.setNativeAd(exitAd);
            items.add(ad);
            items.add(exitNewsList.remove(0));
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
            ExitDialogAdapter adapter = new ExitDialogAdapter(items, this, "1");
            ListView listView = (ListView) dialogView.findViewById(R.id.listview);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position is clamped into 0..2 before lookup, so a position
                    // outside the three rows opens the nearest valid one.
                    if (position >= items.size()) {
                        position = items.size() - 1;
                    } else if (position < 0) {
                        position = 0;
                    }
                    NewsRouter.openNews(items.get(position), MainActivity.this, "1");
                    DialogManager.getInstance().dismissCurrent();
                }
            });
            TextView button = (TextView) dialogView.findViewById(R.id.btn_negative);
            button.setText("退出");
            button.setOnClickListener(clickListener);
            TextView btn_positive = (TextView) dialogView.findViewById(R.id.btn_positive);
            btn_positive.setText("继续阅读");
            btn_positive.setOnClickListener(clickListener);

            HashMap<String, Object> map = new HashMap<>();
            map.put("width", 280);
            map.put("touchOutside", true);
            map.put("anim", R.style.dialogWindowAnim2);
            // Any open dialog is closed first so that only the exit dialog is shown.
            DialogManager.getInstance().dismissAll();
            DialogManager.getInstance().show(dialogView, this, map, null);
        } else {
            // First press shows the toast and records the time; a second press within 2000 ms
            // exits. For example, presses at 10,000 ms and 11,500 ms exit, but a press at 12,500
            // ms only shows the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                try {
                    ToastUtil.show("再按一次退出");
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lastBackPressTime = System.currentTimeMillis();
            } else {
                try {
                    ActivityStack.getInstance().exitApp(getApplicationContext());
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 检查通知开启弹窗
     */
    private void checkPushPrompt() {
        if (UserInforManager.getInstance().hasTask()) {
            // 弹出开启推送提示
            long lastPromptTimestamp = PreferenceManager2.getInstance().getLong(PrefKeys.LAST_PUSH_PROMPT_TIME, 0L);
            boolean isLocalPushOn = PreferenceManager2.getInstance().getBoolean(PrefKeys.PUSH_ENABLED, true);
            boolean isSystemPushOn = NotificationManagerCompat.from(this).areNotificationsEnabled();
            // Evaluates as: either the local push preference or the system notification permission
            // is off, and either no prompt has been shown yet (timestamp 0) or more than
            // PUSH_PROMPT_INTERVAL has passed since the last one.
            if ((!isLocalPushOn || !isSystemPushOn) && lastPromptTimestamp == 0 || (!isLocalPushOn || !isSystemPushOn) && lastPromptTimestamp != 0 && System.currentTimeMillis() - lastPromptTimestamp > AppConfig.PUSH_PROMPT_INTERVAL) {
                View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_push_prompt, null);
                TextView push_na = (TextView) contentView.findViewById(R.id.push_na);
                TextView push_pos = (TextView) contentView.findViewById(R.id.push_pos);
                push_pos.setOnClickListener(clickListener);
                push_na.setOnClickListener(clickListener);
                HashMap<String, Object> map = new HashMap<>();
                map.put("width", 300);
                map.put("height", -1);
                map.put("anim", R.style.dialogWindowAnim2);
                DialogManager.getInstance().show(contentView, this, map, null);
                // The timestamp is written when the prompt is shown, not when it is answered, so
                // dismissing the dialog still waits a full interval before the next prompt.
                PreferenceManager2.getInstance().putLong(PrefKeys.LAST_PUSH_PROMPT_TIME, System.currentTimeMillis());
            }
        }
    }

    /**
     * 底部按钮
     */
    private void initBottomBar() {
        bottomBar = (LinearLayout) findViewById(R.id.main_bottom);
        // 资讯
        newsButton = findViewById(R.id.main_news_btn);
        newsButton.setOnClickListener(clickListener);
        // The news tab starts selected to match the pager's first page, and it has no visibility
        // switch, unlike the other tabs.
        newsButton.setSelected(true);
        // 视频
        videoButton = findViewById(R.id.main_video_btn);
        videoButton.setOnClickListener(clickListener);
        boolean isVideoModuleOn = PreferenceManager2.getInstance().getBoolean(PrefKeys.VIDEO_TAB_ENABLED, true);
        if (isVideoModuleOn) {
            videoButton.setVisibility(View.VISIBLE);
        } else {
            videoButton.setVisibility(View.GONE);
        }
        // 收徒
        inviteButton = (TextView) findViewById(R.id.main_shoutu);
        inviteButton.setOnClickListener(clickListener);
        boolean isApprenticeModuleOn = PreferenceManager2.getInstance().getBoolean(PrefKeys.INVITE_TAB_ENABLED, true);
        if (isApprenticeModuleOn) {
            inviteButton.setVisibility(View.VISIBLE);
        } else {
            inviteButton.setVisibility(View.GONE);
        }
        // 活动
        activityButton = (ImageView) findViewById(R.id.main_huodong);
        activityButton.setOnClickListener(clickListener);
        // The activity entry appears only when a link URL is stored; its name and logo come from
        // the same preference group.
        String activityUrl = PreferenceManager2.getInstance().getString("linkUrl", "");
        if (!TextUtils.isEmpty(activityUrl)) {

            findViewById(R.id.main_web).setVisibility(View.VISIBLE);
            String huodongName = PreferenceManager2.getInstance().getString("linkName", "");
            activityButton.setTag(R.id.tag_first, activityUrl);
            activityButton.setTag(R.id.tag_secong, huodongName);
            String huodongLogo = PreferenceManager2.getInstance().getString("linkLogo", "");
            // The cached file name is the last path segment of the logo URL plus ".png"; for
            // example a URL ending in "/img/abc" is saved as "abc.png", and an existing file is
            // reused instead of downloaded again.
            String logoName = huodongLogo.substring(huodongLogo.lastIndexOf("/") + 1);
            String logoPath = logoName + ".png";
            HttpHelper.getInstance().downloadFileIfAbsent(huodongLogo, AppConfig.DOWNLOAD_DIR, logoPath, new HttpHelper
                    .DownloadListener() {

                @Override
                public void onSucess(File logoFile) {
                    if (logoFile != null) {
                        // The logo is decoded with 150 by 150 as its size limits, keeping the
                        // bitmap small for the tab bar.
                        Bitmap logoBitmap = BitmapUtils.decodeFile(logoFile, 150d, 150d);
                        Message message = new Message();
                        message.obj = logoBitmap;
                        // The image view is updated through a handler on the main looper, so the
                        // listener callback may run on any thread.
                        Handler handler = new Handler(getMainLooper()) {

                            @Override
                            public void handleMessage(Message msg) {
                                Bitmap logoBitmap = (Bitmap) msg.obj;
                                activityButton.setImageBitmap(logoBitmap);
                                activityButton.setVisibility(View.VISIBLE);
                                activityButton.setOnClickListener(clickListener);
                            }

                        };
                        handler.sendMessage(message);

                    }

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure() {

                    // If the download fails, the bundled activity icon is shown so the entry stays
                    // visible and clickable.
                    Handler handler = new Handler(getMainLooper()) {

                        @Override
                        public void handleMessage(Message msg) {
                            activityButton.setImageResource(R.drawable.icon_huodong);
                            activityButton.setVisibility(View.VISIBLE);
                            activityButton.setOnClickListener(clickListener);
                        }

                    };
                    handler.sendEmptyMessage(0);
                }

            });
        } else {
            findViewById(R.id.main_web).setVisibility(View.GONE);
            activityButton.setVisibility(View.GONE);
        }
        newsImage = (ImageView) findViewById(R.id.main_news_img);
        // 我的
        mineButton = findViewById(R.id.main_my_btn);
        mineButton.setOnClickListener(clickListener);
        boolean isEntryModuleOn = PreferenceManager2.getInstance().getBoolean(PrefKeys.MINE_TAB_ENABLED, true);
        if (isEntryModuleOn) {
            mineButton.setVisibility(View.VISIBLE);
        } else {
            mineButton.setVisibility(View.GONE);
        }

        // 如果视频、邀请和我的按钮都被隐藏了，就隐藏底部栏
        if (videoButton.getVisibility() == View.GONE && inviteButton.getVisibility() == View.GONE && mineButton.getVisibility() == View.GONE) {
            if (bottomBar.getLayoutParams() != null) bottomBar.getLayoutParams().height = 0;
            bottomBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 绑定fragment
     */
    private void initFragments() {
        // The order of this list sets the pager indices used throughout: 0 home, 1 video, 2
        // invite, 3 mine.
        fragments = new ArrayList<>();
        homeFragment = new HomeFragment();
        fragments.add(homeFragment);
        videoFragment = new VideoHomeFragment();
        fragments.add(videoFragment);
        inviteFragment = new NewWebFragment();
        Bundle bd = new Bundle();
        bd.putString("url", "https://web.news-app.example/apps/apprentice/acceptApprentice");
        bd.putString("title", "邀请");
        inviteFragment.setArguments(bd);
        fragments.add(inviteFragment);
        mineFragment = new MineFragment();
        fragments.add(mineFragment);
        // The adapter places fragments into the given container and receives the fragment count, 4
        // here.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments, R.id.fl_main_fragment_content, fragments.size());
    }


    private void resetPendingState() {

    }


    Animation refreshAnimation;

    /**
     * 播放资讯刷新动画
     */
    private void playNewsRefreshAnimation() {
        if (newsImage != null) {
            VideoPlayerManager.pause();
            newsImage.setImageResource(R.drawable.tabbar_break_sel);
            // The rotation animation is created once and reused; its listener puts the normal news
            // icon back when each run ends.
            if (refreshAnimation == null) {
                refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_360);
                LinearInterpolator interpolator = new LinearInterpolator();
                refreshAnimation.setInterpolator(interpolator);

                refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (newsImage != null) {
                            newsImage.setImageResource(R.drawable.main_news);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            // The icon spins while the home fragment refreshes, and the same image view is passed
            // to the fragment.
            newsImage.startAnimation(refreshAnimation);
            if (homeFragment != null) {
                homeFragment.refreshCurrentFragment(newsImage);
            }
        }
    }

    private void onTaskFinished() {

    }

    /**
     * Marks exactly one bottom bar child as selected by child index, pauses video, and tints the
     * status bar: a separate color for the video tab (index 1), the theme color for every other
     * tab.
     */
    private void selectTab(int index) {
        if (bottomBar != null) {
            VideoPlayerManager.pause();
            for (int i = 0; i < bottomBar.getChildCount(); i++) {
                if (i == index) {
                    bottomBar.getChildAt(i).setSelected(true);
                } else {
                    bottomBar.getChildAt(i).setSelected(false);
                }
            }
            if (3 == index && inviteButton != null) {
                inviteButton.setText("邀请");
            } else if (inviteButton != null) {
                inviteButton.setText("邀请");
            }
            if (index == 1) {
                setStatusBarColor(R.color.common_font_color_4);
            } else {
                setStatusBarColor(R.color.app_theme);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event != null) {
            // 按下返回键
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // In full-screen video the back key is consumed without starting the exit flow.
                if (!VideoPlayerManager.isFullScreen()) {
                    handleBackPress();
                }
                // Back always returns true, so the system's default finish never runs; leaving
                // goes only through handleBackPress.
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                // 菜单键不做处理
            } else {
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        // A null event is also consumed.
        return true;
    }

    // 着色状态栏
    private void initStatusBar() {
        // Tinting is applied only when the app config enables it; otherwise statusBarTint stays
        // null until setStatusBarColor creates one.
        if (AppConfig.TINT_STATUS_BAR) {
            setTranslucentStatus(true);
            statusBarTint = new StatusBarTinter(this);
            statusBarTint.setStatusBarTintEnabled(true);
            statusBarTint.setStatusBarTintResource(R.color.app_theme);
        }
    }

    /**
     * Creates the tinter lazily, so tab switches work even when initStatusBar skipped tinting.
     */
    private void setStatusBarColor(int resId) {
        if (statusBarTint == null) {
            statusBarTint = new StatusBarTinter(this);
        }
        statusBarTint.setStatusBarTintResource(resId);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent status flag and leaves the other window flags as
            // they are.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with data are handed to UMShareAPI first so share and login callbacks complete;
        // its exceptions are only logged.
        if (data != null) {
            try {
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                // 登录成功后点击资讯
                if (!UserInforManager.getInstance().hasTask()) {
                    newsButton.performClick();
                }
                if (resultCode == Activity.RESULT_OK && newsButton != null) {
                    newsButton.performClick();
                    if (pagerAdapter != null && homeFragment != null) {
                        pagerAdapter.setCurrentIndex(0);
                    }
                }
                break;
            case REQUEST_CODE_RELOAD:
                // 重新加载主页
                if (resultCode == Activity.RESULT_OK) {
                    // RESULT_OK from a reload request rebuilds the whole screen while keeping the
                    // home page position.
                    recreateContent();
                }
                break;
            case REQUEST_CODE_MINE:
                // Without a user the mine tab cannot stay open, so the screen returns to news;
                // otherwise the result is forwarded to the mine fragment, unless the pager or home
                // fragment is missing.
                if (!UserInforManager.getInstance().hasTask()) {
                    newsButton.performClick();
                } else {
                    if (resultCode == Activity.RESULT_OK && newsButton != null) {
                        newsButton.performClick();
                        if (pagerAdapter == null || homeFragment == null) {
                            break;
                        }
                        pagerAdapter.setCurrentIndex(0);
                    }
                    if (mineFragment != null) {
                        mineFragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            case 1111:
                if (resultCode == Activity.RESULT_OK && newsButton != null) {
                    newsButton.performClick();
                }
                break;
            case 1000:
                // 用户退出
                try {
                    // Exit failures are swallowed so the result handler does not crash.
                    ActivityStack.getInstance().exitApp(getApplicationContext());
                } catch (Exception e) {
                }
                break;
            default:
                break;

        }
    }

    private void recreateContent() {
        // The home fragment's page is read before the old fragments are removed, because
        // afterwards homeFragment points to a new instance.
        int pageIndex = homeFragment.getCurrentPage();
        setContentView(R.layout.activity_main);
        adjustStatusPadding();
        initStatusBar();
        initBottomBar();
        // Old fragments are removed in one transaction that runs immediately and is allowed after
        // state saving, so initFragments starts from an empty container.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                transaction.remove(fragments.get(i));
            }
            fragments.clear();
        }
        transaction.commitNowAllowingStateLoss();
        initFragments();
        // The saved page is restored with a delay, since the new home fragment is not yet attached
        // at this point.
        homeFragment.setCurrentPageDelayed(pageIndex);
    }

    /**
     * 获取当前主页的tab下标
     */
    public int getCurrentTab() {
        // Returns -1 before the pager adapter has been created.
        return pagerAdapter != null ? pagerAdapter.getCurrentIndex() : -1;
    }

    /**
     * EventBus delivers this on the main thread; the first list element is an event code string
     * and later elements carry that event's data.
     */
    public void onEventMainThread(ArrayList<Object> list) {
        if (list != null && list.size() != 0) {
            String event = list.get(0).toString();
            if (!TextUtils.isEmpty(event)) {
                switch (event) {
                    // 获取未读消息数
                    case "4":
                        int count = 0;
                        try {
                            // A missing or unparsable second element leaves the count at 0.
                            count = NumberUtils.parseInt(list.get(1).toString(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        onUnreadCount(count);
                        break;
                    // 更新红点
                    case "5":
                        resetPendingState();
                        break;
                    // 领取红包提示
                    case "7":
                        if (homeFragment != null) {
                            homeFragment.updateHongbaoIcon();
                        }
                        break;
                    case "8":
                        // 切换到资讯tab而已
                        if (newsButton != null) {
                            // Uses the same path as a tap, so if the news tab is already showing
                            // this plays the refresh animation and reloads.
                            newsButton.performClick();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // 更新消息未读数量
    public void onUnreadCount(int count) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait change the shared flag; any other orientation value leaves
        // it as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            VideoPlayerManager.isLandscape = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            VideoPlayerManager.isLandscape = false;
        }
    }

    @TargetApi(19)
    private void adjustStatusPadding() {
        // The platform's status bar height resource id is looked up by name; 0 means it was not
        // found and no padding is added.
        int height = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (height > 0) {
            findViewById(R.id.container).getFitsSystemWindows();
            // From API 19, where the status bar can be translucent, the container is padded at the
            // top by the status bar height so content starts below it.
            if (Build.VERSION.SDK_INT >= 19) {
                findViewById(R.id.container).setPadding(0,
                        getResources().getDimensionPixelSize(height), 0, 0);
            }
        }
    }
}
