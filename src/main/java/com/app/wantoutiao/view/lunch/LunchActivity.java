/*
 * Runs the splash screen. It first checks that the phone-state and storage permissions are
 * granted, and walks the user through a chain of permission dialogs until both are granted or the
 * app exits. Once they are granted, startInit binds the views and may show a splash ad chosen from
 * the ad list cached on the previous launch. It also creates loaders for the preload ads and
 * requests the start-up config, whose reply refreshes many preference keys. Every second a Timer
 * posts to the main-thread handler, which counts down and then calls navigateNext. navigateNext
 * either routes a push payload or opens MainActivity, and finishes this activity.
 */
package com.app.wantoutiao.view.lunch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.DateUtil;
import com.app.utils.util.DeviceUtil;
import com.app.utils.util.file.FileUtils;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.feed.AdBannerView;
import com.app.wantoutiao.ad.feed.AdFeedView;
import com.app.wantoutiao.ad.sogou.NativeAdLoader;
import com.app.wantoutiao.ad.feed2.TouTiaoAdLoader;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.ad.AdIdBean;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.config.AppControl;
import com.app.wantoutiao.bean.config.ChannelConfig;
import com.app.wantoutiao.bean.config.ChannelItem;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.config.PermissionConstants;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.db.DatabaseManager;
import com.app.wantoutiao.helper.AdPicker;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.helper.ShareManager;
import com.app.wantoutiao.manager.ActivityPopupManager;
import com.app.wantoutiao.manager.ActivityStack;
import com.app.wantoutiao.manager.ChannelManager;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.view.lunch.dialog.ClosePermissionDialog;
import com.app.wantoutiao.view.lunch.dialog.ConfirmPermissionDialog;
import com.app.wantoutiao.view.lunch.dialog.FirstPermissionDialog;
import com.app.wantoutiao.videoplayer.VideoPlayerManager;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.baidu.mobstat.StatService;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LunchActivity extends FragmentActivity  {
    /**
     * Seconds left before leaving the splash. It starts at 3, becomes 4 when a cached ad is chosen
     * and 5 for ad type "13", and the handler lowers it by one on each tick.
     */
    private int countdown = 3;
    /**
     * One dialog instance is kept and shown again from several callbacks, so its listener is set
     * only once, in onCreate.
     */
    private FirstPermissionDialog permissionDialog;
    private CustomImageView startImage;
    private View bottomImageLayout;
    private FrameLayout startImageLayout;
    private View loadingProgress;
    private TextView skipText;
    /**
     * Set true only when setupSplashAd picks a cached ad with a non-empty id; while true,
     * loadStartImage leaves the start image alone so it cannot cover the ad.
     */
    private boolean hasAd;
    /**
     * Passed as the request tag to both HttpClient.request calls in this activity.
     */
    private String tag = "LunchActivity";
    /**
     * Read from preferences at launch, so a SHOW_BOTTOM_IMG value written by the start-up config
     * reply only takes effect on the next launch.
     */
    private boolean showBottomImg;
    /**
     * Null whenever the countdown is stopped; onResume treats null as the signal to start it
     * again, and every stop path sets it back to null.
     */
    private Timer countdownTimer;
    private FrameLayout guideContainer;

    /**
     * Removes this activity from the shared ActivityStack, pairing the add done in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * Registers the activity, goes full screen and sets the layout, then decides between starting
     * at once and asking for permissions. startInit runs here only when both permissions are
     * already granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lunch);

        // These two checks decide the flow, and the same flags are passed to the dialog so it can
        // reflect which permission is missing.
        boolean hasPhonePermi = PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE);
        boolean hasStoragePermi = PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bundle bundle = new Bundle();
        bundle.putBoolean(PermissionConstants.PermissionArgs.HAS_PHONE_STATE, hasPhonePermi);
        bundle.putBoolean(PermissionConstants.PermissionArgs.HAS_STORAGE, hasStoragePermi);
        // The dialog is created even when both permissions are granted, because the later
        // callbacks reuse this same instance.
        permissionDialog = FirstPermissionDialog.newInstance(bundle);

        // With both permissions granted no dialog is shown. Otherwise startInit is postponed until
        // PermissionUtils reports a grant in requestPermissions.
        if (hasPhonePermi && hasStoragePermi) {
            startInit();
        } else {
            permissionDialog.showDialog(getSupportFragmentManager());
        }

        // The listener is attached after showDialog. That works because its callbacks run only on
        // later user input, not during the show call.
        permissionDialog.setListener(new FirstPermissionDialog.FirstCallback() {
            @Override
            public void onOpen() {
                permissionDialog.dismiss();
                requestPermissions();
            }

            @Override
            public void onClose() {
                // Closing the first dialog does not exit directly; it first shows a second dialog
                // that asks the user to confirm leaving.
                ClosePermissionDialog dialog = ClosePermissionDialog.newInstance();
                dialog.showDialog(getSupportFragmentManager());
                dialog.setListener(new ClosePermissionDialog.CloseCallback() {
                    @Override
                    public void onCancel() {
                        // Choosing cancel returns the user to the same first permission dialog, so
                        // the flow loops until permissions are granted or the user confirms exit.
                        permissionDialog.showDialog(getSupportFragmentManager());
                    }

                    @Override
                    public void onConfirm() {
                        // Confirming exit quits the whole app, not just this activity.
                        com.blankj.utilcode.util.AppUtils.exitApp();
                    }
                });
            }
        });
    }

    private void startInit() {
        bindViews();
        setupSplashAd();
        preloadAds();

        requestAppControl();

        ActivityPopupManager.getInstance().requestActivities();
        clearCache();
        startCountdown();
    }

    /**
     * Requests the storage permission group and READ_PHONE_STATE together through PermissionUtils.
     * A grant starts the splash, and a denial shows a dialog that depends on whether any
     * permission was denied permanently.
     */
    @SuppressLint("WrongConstant")
    private void requestPermissions() {
        PermissionUtils.permission(Manifest.permission_group.STORAGE, Manifest.permission.READ_PHONE_STATE)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        // Whenever the system asks for a rationale, the request is repeated at
                        // once instead of showing an extra explanation.
                        shouldRequest.again(true);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        // This is the only place, besides onCreate, where startInit runs, so
                        // views, ads and the countdown begin only after permissions are granted.
                        startInit();
                    }

                    @Override
                    public void onDenied(List<String> deniedForever, List<String> denied) {

                        // With no permanent denial the system prompt can appear again. The current
                        // grant state is re-read and stored on the reused dialog, which is shown
                        // again.
                        if (deniedForever.isEmpty()) {
                            boolean hasPhonePermi = PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE);
                            boolean hasStoragePermi = PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(PermissionConstants.PermissionArgs.HAS_PHONE_STATE, hasPhonePermi);
                            bundle.putBoolean(PermissionConstants.PermissionArgs.HAS_STORAGE, hasStoragePermi);
                            permissionDialog.setArguments(bundle);
                            permissionDialog.showDialog(getSupportFragmentManager());
                        } else {
                            // Some permission was denied permanently. The flags passed here record
                            // whether each permission is in the denied list, and a different
                            // dialog is shown that can send the user to the app settings.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(PermissionConstants.PermissionArgs.HAS_PHONE_STATE, denied.contains(Manifest.permission.READ_PHONE_STATE));
                            bundle.putBoolean(PermissionConstants.PermissionArgs.HAS_STORAGE, denied.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
                            ConfirmPermissionDialog dialog = ConfirmPermissionDialog.newInstance(bundle);
                            dialog.showDialog(getSupportFragmentManager());
                            dialog.setListener(new ConfirmPermissionDialog.ConfirmCallback() {
                                @Override
                                public void onOpen() {
                                    // Opens the system details page for this app and then exits,
                                    // so the new permission state is checked again from onCreate
                                    // on the next start.
                                    PermissionUtils.launchAppDetailsSettings();
                                    com.blankj.utilcode.util.AppUtils.exitApp();
                                }

                                @Override
                                public void onClose() {
                                    // Same exit confirmation as in onCreate: cancel re-shows the
                                    // first permission dialog, and confirm exits the app.
                                    ClosePermissionDialog closeDialog = ClosePermissionDialog.newInstance();
                                    closeDialog.showDialog(getSupportFragmentManager());
                                    closeDialog.setListener(new ClosePermissionDialog.CloseCallback() {
                                        @Override
                                        public void onCancel() {
                                            permissionDialog.showDialog(getSupportFragmentManager());
                                        }

                                        @Override
                                        public void onConfirm() {
                                            com.blankj.utilcode.util.AppUtils.exitApp();
                                        }
                                    });
                                    // Dismisses the first dialog in case it is still open, so the
                                    // confirmation dialog is the only one left.
                                    permissionDialog.dismiss();
                                }
                            });

                        }
                    }
                }).request();
    }

    /**
     * Must run before setupSplashAd and the countdown, because those read and change these view
     * fields. Until this runs, skipText stays null and onResume does not start a timer.
     */
    private void bindViews() {
        startImage = (CustomImageView) findViewById(R.id.app_start_img);
        bottomImageLayout = findViewById(R.id.bottom_img_layout);
        startImageLayout = (FrameLayout) findViewById(R.id.start_img_layout);
        loadingProgress = findViewById(R.id.pb_loading_progress);
        skipText = (TextView) findViewById(R.id.tv_tiaoguo);
        guideContainer = (FrameLayout) findViewById(R.id.guideContainer);
        // The guide container starts hidden; nothing else in this activity shows it.
        guideContainer.setVisibility(View.GONE);
    }

    /**
     * Chooses whether a splash ad is shown on this launch. The first launch of a day records the
     * day and shows no ad. On later launches that day, one ad is picked from the AD_LIST_JSON
     * cache saved by the previous start-up reply and rendered through the SDK for its type.
     */
    private void setupSplashAd() {
        showBottomImg = PreferenceManager2.getInstance().getBoolean(PrefKeys.SHOW_BOTTOM_IMG, true);
        if (!showBottomImg) {
        }

        // 每日第一次不显示广告
        String currDate = DateUtil.formatNow("dd");
        // Only the two-digit day of the month is compared. For example, a stored "05" against
        // today's "06" counts as the first launch today.
        String lastShowDateStr = PreferenceManager2.getInstance().getString(PrefKeys.LAST_LAUNCH_DAY, "");
        if (!TextUtils.equals(currDate, lastShowDateStr)) {
            SharedPreferences.Editor editor = PreferenceManager2.getInstance().getPreferences().edit();
            editor.putString(PrefKeys.LAST_LAUNCH_DAY, currDate);
            editor.putBoolean(PrefKeys.DAILY_FIRST_LAUNCH, true);
            editor.apply();
            // Both the DAILY_FIRST_LAUNCH preference and the static AppConfig flag are set, so
            // other screens can tell this is the day's first launch.
            AppConfig.firstLaunchToday = true;
        } else {
            String adRatio = PreferenceManager2.getInstance().getString(PrefKeys.AD_RATIO, "");
            String adCache = PreferenceManager2.getInstance().getString(PrefKeys.AD_LIST_JSON, "");

            // The cache holds the JSON array written by saveAdCache during an earlier launch, so
            // this launch shows ads the server sent last time.
            if (!TextUtils.isEmpty(adCache)) {
                final NativeAd nativeAd = parseNativeAd(adCache);
                if (nativeAd != null && !TextUtils.isEmpty(nativeAd.getAdId())) {
                    // From here on loadStartImage is skipped, and the countdown grows to give the
                    // ad an extra second.
                    hasAd = true;
                    countdown = 4;
                    // The ad type string selects the SDK: "9" uses SplashAd, "13" uses SplashAD,
                    // "31" uses TTAdNative, and "5" is an image loaded straight into startImage.
                    // Any other type still gets the longer countdown and the skip handler, but no
                    // ad view.
                    if (TextUtils.equals("9", nativeAd.getAdType())) {
                        SplashAdListener splashAdListener = new SplashAdListener() {
                            @Override
                            public void onAdDismissed() {
                            }

                            @Override
                            public void onAdPresent() {
                                // The SDK drew the ad, so the start image is hidden and the skip
                                // label is shown over it.
                                onAdPresented();
                                skipText.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdFailed(String s) {
                            }

                            @Override
                            public void onAdClick() {
                                if (nativeAd != null
                                        && !TextUtils.isEmpty(nativeAd.getSerialId())) {
                                    // A click is logged only when the chosen ad has a serial id
                                    // from the cached JSON.
                                    com.app.wantoutiao.ad.AdUtils.sendAdLog(nativeAd.getSerialId(), "", "");
                                }
                            }
                        };
                        String mAdPlacenId = nativeAd.getAdId();
                        // The SDK renders into startImageLayout itself; the object is not kept
                        // because all further work happens in the listener.
                        new SplashAd(this, startImageLayout, splashAdListener, mAdPlacenId, true);


                    } else if (TextUtils.equals("13", nativeAd.getAdType())) {
                        // This type gets one more second than the other ad types, which matches
                        // the 5000 ms value passed to the SplashAD constructor below.
                        countdown = 5;
                        SplashADListener listener = new SplashADListener() {
                            @Override
                            public void onADDismissed() {
                            }

                            @Override
                            public void onNoAD(AdError error) {
                            }

                            @Override
                            public void onADPresent() {
                                onAdPresented();
                                skipText.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onADClicked() {
                                if (nativeAd != null
                                        && !TextUtils.isEmpty(nativeAd.getSerialId())) {
                                    com.app.wantoutiao.ad.AdUtils.sendAdLog(nativeAd.getSerialId(), "", "");
                                }
                            }

                            @Override
                            public void onADTick(long tick) {
                            }
                        };
                        String mAdPlacenId = nativeAd.getAdId();
                        // skipText is handed to the SDK as its skip view, and 5000 is the value
                        // the SDK is given in milliseconds.
                        new SplashAD(this, startImageLayout, skipText, "", mAdPlacenId, listener, 5000);

                    } else if (TextUtils.equals("31", nativeAd.getAdType())) {
                        // Builds a slot for a full-screen image, 1080 by 1920, with deep links
                        // allowed, using the cached ad id as the code id.
                        TTAdNative mTTAdNative = com.app.wantoutiao.ad.feed2.AdSdkInitializer.getAdManager(this).createAdNative(this);
                        AdSlot adSlot = new AdSlot.Builder()
                                .setCodeId(nativeAd.getAdId())
                                .setSupportDeepLink(true)
                                .setImageAcceptedSize(1080, 1920)
                                .build();

                        // Loads the splash with a 3000 ms timeout. A failure or timeout does
                        // nothing, so the countdown alone ends the screen.
                        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                            @Override
                            @MainThread
                            public void onError(int i, String s) {
                            }

                            @Override
                            @MainThread
                            public void onTimeout() {
                            }

                            @Override
                            @MainThread
                            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                                if(ttSplashAd != null) {
                                    onAdPresented();
                                    skipText.setVisibility(View.VISIBLE);
                                    View splashView = ttSplashAd.getSplashView();
                                    startImageLayout.addView(splashView);
                                    // Turns off the SDK's own countdown, so this activity's timer
                                    // alone decides when the splash ends.
                                    ttSplashAd.setNotAllowSdkCountdown();

                                    ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                                        @Override
                                        public void onAdClicked(View view, int type) {

                                        }

                                        @Override
                                        public void onAdShow(View view, int type) {

                                        }

                                        @Override
                                        public void onAdSkip() {
                                        }

                                        @Override
                                        public void onAdTimeOver() {
                                        }
                                    });
                                }
                            }
                        }, 3000);

                    } else if (TextUtils.equals("5", nativeAd.getAdType()) && nativeAd.getThumbList() != null && nativeAd.getThumbList().length > 0) {
                        // Ad type "5" is an image ad. Its first thumb is loaded into startImage,
                        // and the skip label appears only once the final image is set, so a failed
                        // load leaves skip hidden.
                        com.app.utils.util.image.ImageLoader.getInstance().loadImage(startImage, nativeAd.getThumbList()[0], new ControllerListener() {
                            @Override
                            public void onSubmit(String id, Object callerContext) {
                            }

                            @Override
                            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                showFinalImage(id, (ImageInfo) imageInfo, animatable);
                            }

                            @Override
                            public void onIntermediateImageSet(String id, Object imageInfo) {
                                showIntermediateImage(id, (ImageInfo) imageInfo);
                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                            }

                            @Override
                            public void onRelease(String id) {
                            }

                            public void showFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                                if (isFinishing()) {
                                    return;
                                }
                                // When the bottom image is enabled, the background is painted
                                // behind the image so the layout around it has a solid color.
                                if (showBottomImg) {
                                    startImageLayout.setBackgroundColor(getResources().getColor(R.color.common_font_color_6));
                                }
                                skipText.setVisibility(View.VISIBLE);

                            }

                            public void showIntermediateImage(String id, ImageInfo imageInfo) {
                            }

                        });
                        // Tapping the image opens WebActivity with the jump URL that parseNativeAd
                        // took from the last type "5" entry.
                        startImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(LunchActivity.this, WebActivity.class);
                                intent.putExtra("url", nativeAd.getJumpUrl());
                                startActivity(intent);
                            }
                        });
                    }
                    // Shows the current countdown (4, or 5 for type "13") in colored HTML next to
                    // the skip text; the handler rewrites this text on every tick.
                    skipText.setText(Html.fromHtml("跳过\n<font color='#E55D5D'>" + countdown + "</font>s"));
                    // Skip hides the label, shows the progress view and leaves at once, without
                    // waiting for the countdown.
                    skipText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (skipText != null) {
                                skipText.setVisibility(View.GONE);
                            }
                            if (loadingProgress != null) {
                                loadingProgress.setVisibility(View.VISIBLE);
                            }
                            navigateNext();
                        }
                    });
                }
            }
        }
    }

    /**
     * Called when an SDK splash appears. When the bottom image is enabled, it paints the layout
     * background and hides startImage so the SDK view is not covered; otherwise nothing changes.
     */
    private void onAdPresented() {
        if (showBottomImg) {
            startImageLayout.setBackgroundColor(getResources()
                    .getColor(R.color.common_font_color_6));
            startImage.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a loader for each ad cached by AdUtils, choosing the loader class by ad type ("9",
     * "13", "32", "31"). Entries that are null, have an empty id or have another type are skipped.
     */
    private void preloadAds() {
        ArrayList<NativeAd> nativeAds = com.app.wantoutiao.ad.AdUtils.loadCachedAds();
        // With no cached list, for example on a fresh install, nothing is preloaded until the
        // start-up reply saves a list.
        if (nativeAds == null || nativeAds.size() <= 0) {
            return;
        }

        for (NativeAd nativeAd : nativeAds) {
            if (nativeAd == null) {
                continue;
            }

            // This type mapping differs from setupSplashAd: here "9" and "13" create feed and
            // banner loaders, not splash ads.
            if ("9".equals(nativeAd.getAdType())) {
                if (!TextUtils.isEmpty(nativeAd.getAdId())) {
                    new AdBannerView(this, nativeAd.getAdId());
                }
            } else if ("13".equals(nativeAd.getAdType())) {
                if (!TextUtils.isEmpty(nativeAd.getAdId())) {
                    new AdFeedView(this, nativeAd.getAdId());
                }
            } else if ("32".equals(nativeAd.getAdType())) {
                if (!TextUtils.isEmpty(nativeAd.getAdId())) {
                    new NativeAdLoader(this, nativeAd);
                }
            } else if ("31".equals(nativeAd.getAdType())) {
                if (!TextUtils.isEmpty(nativeAd.getAdId())) {
                    new TouTiaoAdLoader(this, nativeAd);
                }
            }
        }
    }

    /**
     * Posts device, version and token parameters to the start-up endpoint. The reply is the
     * AppControl config that drives the start image, the channel list, the ad caches and many
     * preference keys. Any failure falls back to the cached start image.
     */
    private void requestAppControl() {
        RequestParams params = new RequestParams();
        params.put("imei", DeviceUtil.getImei());
        params.put("version", DeviceUtil.getVersionCode() + "");
        params.put("type", "1");
        params.put("umengToken", "");
        params.put("", "");
        String aixinToken = PreferenceManager2.getInstance().getString("aixin_token", "");
        params.put("aixinToken", aixinToken);
        params.put("terminal", DeviceUtil.getTerminal());

        // Common parameters are added after the page-specific ones, so the request carries both
        // sets.
        HttpClient.addCommonParams(params);

        HttpCallback<DataBean<AppControl>> callback = new HttpCallback<DataBean<AppControl>>() {

            @Override
            public void onError(VolleyError error) {
                // On a network error, null makes loadStartImage use the URL saved by an earlier
                // successful reply.
                loadStartImage(null);
            }

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(DataBean<AppControl> result) {
                handleAppControl(result);
            }

            public void handleAppControl(DataBean<AppControl> result) {
                // Only a reply with no error and non-null data is applied; otherwise the else
                // branch falls back to the cached start image.
                if (result.noError() && result.getData() != null) {
                    AppControl appControl = result.getData();

                    // Passing the new URL both saves it for later launches and shows it, unless an
                    // ad was chosen on this launch.
                    loadStartImage(appControl.getAppStartImg());
                    // The channel nav version from the config decides whether the channel lists
                    // are downloaded again.
                    requestChannelNav(appControl.getAppChannelData());
                    // This saves the ad list JSON that setupSplashAd reads on the next launch, not
                    // on this one.
                    saveAdCache(appControl.getAdUptime(), appControl.adListToJson());

                    appControl.setAdRevertValue();
                    // All the writes below share one editor and are applied once at the end, so
                    // they become visible together.
                    SharedPreferences.Editor editor = PreferenceManager2.getInstance().getPreferences().edit();
                    editor.putString(PrefKeys.REG_REWARD,appControl.getRegReward());
                    editor.putBoolean(PrefKeys.SHOW_VIDEO,appControl.getShowVideo());
                    editor.putBoolean(PrefKeys.SHOW_PRENTICE,appControl.getShowPrentice());
                    editor.putBoolean(PrefKeys.SHOW_PERSONAL,appControl.getShowPersonal());

                    // Stored for the next launch, since showBottomImg was already read when
                    // setupSplashAd ran.
                    editor.putBoolean(PrefKeys.SHOW_BOTTOM_IMG, appControl.getShowBottomImg());
                    editor.putString(PrefKeys.AD_RATIO, appControl.getAdRatio());
                    editor.putString(PrefKeys.COUPON_URL, appControl.getCouponUrl());
                    editor.putBoolean(PrefKeys.SHOW_GUIDE, appControl.getShowGuide());
                    
                    if (appControl.getLinkInfo() != null) {
                        editor.putString("linkUrl", appControl.getLinkInfo().getLinkUrl());
                        editor.putString("linkName", appControl.getLinkInfo().getLinkName());
                        editor.putString("linkLogo", appControl.getLinkInfo().getLinkLogo());
                    }


                    AppControl.MenuPermission menuPermission = appControl.getMenuPermission();
                    LogUtils.e("menuPermission->"+menuPermission);
                    if (menuPermission != null) {
                        editor.putBoolean(PrefKeys.SHOW_INVITATION_CODE, menuPermission.isShowInvitationCode());
                        editor.putBoolean(PrefKeys.SHOW_MISSION_SYSTEM, menuPermission.isShowMissionSystem());
                        editor.putBoolean(PrefKeys.SHOW_QUESTIONS, menuPermission.isShowQuestions());
                        editor.putBoolean(PrefKeys.SHOW_INCOME, menuPermission.isShowIncome());
                        editor.putBoolean(PrefKeys.SHOW_SMALL_CHANGE, menuPermission.isShowSmallChange());
                        editor.putBoolean(PrefKeys.SHOW_CASH_OUT, menuPermission.isShowCashOut());
                        editor.putBoolean(PrefKeys.SHOW_FEEDBACK, menuPermission.isShowFeedback());
                        editor.putBoolean(PrefKeys.SHOW_PRIVACY_PROTOCOL, menuPermission.isShowPrivacyProtocol());
                    }

                    // The preload list is saved for preloadAds on the next launch. A loader is
                    // created here only when the type's static cache exists and has no entry for
                    // that ad id, which avoids a second loader for an id already cached.
                    com.app.wantoutiao.ad.AdUtils.saveCachedAds(appControl.getPreloadAdList());
                    if (appControl.getPreloadAdList() == null || appControl.getPreloadAdList().size() <= 0) {
                    } else {
                        for (int i = 0; i < appControl.getPreloadAdList().size(); i++) {
                            NativeAd nativeAd = appControl.getPreloadAdList().get(i);
                            if (nativeAd == null) {
                                continue;
                            }

                            // When a type's static cache is null, the condition fails and no other
                            // branch matches that type, so no loader is created for it.
                            if ("9".equals(nativeAd.getAdType())
                                    && AdBannerView.cache != null) {
                                if (AdBannerView.cache.get(nativeAd.getAdId()) == null) {
                                    new AdBannerView(LunchActivity.this, nativeAd.getAdId());
                                }
                            } else if ("13".equals(nativeAd.getAdType())
                                    && AdFeedView.cache != null) {
                                if (AdFeedView.cache.get(nativeAd.getAdId()) == null) {
                                    new AdFeedView(LunchActivity.this, nativeAd.getAdId());
                                }
                            } else if ("32".equals(nativeAd.getAdType())
                                    && NativeAdLoader.cache != null) {
                                if (NativeAdLoader.cache.get(nativeAd.getAdId()) == null) {
                                    new NativeAdLoader(LunchActivity.this, nativeAd);
                                }
                            } else if ("31".equals(nativeAd.getAdType())
                                    && TouTiaoAdLoader.cache != null) {
                                if (TouTiaoAdLoader.cache.get(nativeAd.getAdId()) == null) {
                                    new TouTiaoAdLoader(LunchActivity.this, nativeAd);
                                }
                            }
                        }
                    }

                    editor.putString("ad_circle", appControl.getAdCircle());
                    editor.putString(PrefKeys.TOPIC_EXPIRE_TIME, appControl.getTopicExpireTime());
                    editor.putString(PrefKeys.PUSH_EXPIRE_TIME, appControl.getPushExpireTime());
                    editor.putString(PrefKeys.BASK_REWARD, appControl.getBaskReward());
                    editor.putBoolean("isListPlay", appControl.getIsListPlay());

                    if (appControl.getShareConfig() != null) {
                        ShareManager.wxAppId = "appid";
                        // The first app in the server's list that is installed on the device
                        // supplies the share app id, package and activity. If none is installed,
                        // those three keys keep their earlier values.
                        List<AppControl.ShareApp> appList = appControl.getShareConfig().getShareApps();
                        if (appList != null && appList.size() > 0) {
                            for (int i = 0; i < appList.size(); i++) {
                                if (DeviceUtil.isAppInstalled(AppApplication.getInstance(), appList.get(i).getSharePackage())) {
                                    editor.putString(PrefKeys.SHARE_APP_ID, appList.get(i).getAppId());
                                    editor.putString(PrefKeys.SHARE_PACKAGE, appList.get(i).getSharePackage());
                                    editor.putString("shareAppActivity", appList.get(i).getShareAppActivity());
                                    break;
                                }
                            }
                        } else {
                            // With a null or empty app list, fixed defaults are written: an empty
                            // app id plus a preset package and activity.
                            editor.putString(PrefKeys.SHARE_APP_ID, "");
                            editor.putString(PrefKeys.SHARE_PACKAGE, "com.tencent.mobileqq");
                            editor.putString("shareAppActivity", "com.tencent.mobileqq.activity.JumpActivity");
                        }

                        editor.putString(PrefKeys.SHARE_WAY, appControl.getShareConfig().getShareWay());
                        editor.putString(PrefKeys.SHOUTU_SHARE_WAY, appControl.getShareConfig().getShoutuShareWay());
                    }

                    editor.putString(PrefKeys.AGREEMENT_URL, appControl.getAgreementUrl());
                    editor.putString(PrefKeys.USER_AGREEMENT_URL, appControl.getUserAgreementUrl());
                    editor.putString(PrefKeys.PRIVATE_AGREEMENT_URL, appControl.getPrivateAgreementUrl());
                    // Writes every change made through this editor in one asynchronous apply.
                    editor.apply();

                } else {
                    // A reply that carries an error or no data is treated like a network error.
                    loadStartImage(null);
                }
            }
        };

        // The Gson TypeToken keeps the generic type DataBean<AppControl>, so HttpClient can parse
        // the reply into the typed callback.
        Type type = new com.google.gson.reflect.TypeToken<DataBean<AppControl>>() {
        }.getType();

        HttpClient.request("https://api.host.example/sys/appStartUp",
                type, tag, params, callback);
    }

    /**
     * 获取启动页图片
     */
    private void loadStartImage(String startImgUrl) {

        // Skipped completely once a cached ad was chosen, so a late network reply cannot replace
        // the ad with the start image.
        if (!hasAd) {
            // Null means no new URL from the server, so the saved one is used. An empty string
            // from the server is saved as well, which stops the image from loading until a later
            // reply sends a URL.
            if (startImgUrl == null) {
                startImgUrl = PreferenceManager2.getInstance().getString(PrefKeys.START_IMG_URL, "");
            } else {
                PreferenceManager2.getInstance().putString(PrefKeys.START_IMG_URL, startImgUrl);
            }


            // Loads the image only when there is a URL and the views are bound; an empty saved URL
            // leaves the default layout as it is.
            if (!TextUtils.isEmpty(startImgUrl) && startImage != null) {
                com.app.utils.util.image.ImageLoader.getInstance().loadImage(startImage, startImgUrl, new ControllerListener() {
                    @Override
                    public void onSubmit(String id, Object callerContext) {

                    }

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        showFinalImage(id, (ImageInfo) imageInfo, animatable);
                    }

                    @Override
                    public void onIntermediateImageSet(String id, Object imageInfo) {
                        showIntermediateImage(id, (ImageInfo) imageInfo);
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                    }


                    @Override
                    public void onFailure(String id, Throwable throwable) {
                    }

                    @Override
                    public void onRelease(String id) {
                    }

                    public void showFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                        // The image load can finish after the activity has begun finishing, so the
                        // view is not changed then.
                        if (isFinishing()) {
                            return;
                        }
                        if (showBottomImg) {
                            startImageLayout.setBackgroundColor(getResources()
                                    .getColor(R.color.common_font_color_6));
                        }
                    }

                    public void showIntermediateImage(String id, ImageInfo imageInfo) {

                    }
                });
            }
        }
    }

    /**
     * Stores the ad list JSON under AD_LIST_JSON, the key setupSplashAd parses on the next launch;
     * the update time argument is not stored.
     */
    private void saveAdCache(String adUpTime, String adListJson) {
        PreferenceManager2.getInstance().putString(PrefKeys.AD_LIST_JSON, adListJson);
    }

    /**
     * Downloads the news and video channel lists when the app version changed or the server nav
     * version differs from the stored one. The new version is stored only after a successful save,
     * so a failed save is retried on the next launch.
     */
    private void requestChannelNav(final String navVersion) {
        String lastVersionName = DeviceUtil.getVersionName();
        // A new app version clears the stored nav version. That forces a download even when the
        // server sent no nav version.
        if (!TextUtils.equals(lastVersionName, PreferenceManager2.getInstance().getString(PrefKeys.LAST_VERSION_NAME, ""))) {
            //如果app版本更新了，忽略navVersion
            PreferenceManager2.getInstance().putString(PrefKeys.LAST_VERSION_NAME, lastVersionName);
            PreferenceManager2.getInstance().putString(PrefKeys.NAV_VERSION, "");
        } else {
            // With the same app version and no nav version from the server, there is nothing to
            // compare, so no request is made.
            if (TextUtils.isEmpty(navVersion)) {
                return;
            }
        }

        String currNavVersion = PreferenceManager2.getInstance().getString(PrefKeys.NAV_VERSION, "");
        // Example: stored "7" and server "8" fetch again, while stored "8" and server "8" skip the
        // request.
        if (TextUtils.isEmpty(currNavVersion) || !currNavVersion.equals(navVersion)) {

            HttpCallback<DataBean<ChannelConfig>> callback = new HttpCallback<DataBean<ChannelConfig>>() {

                @Override
                public void onError(VolleyError error) {
                }

                @Override
                public void onSuccess(DataBean<ChannelConfig> result) {
                    handleChannels(result);
                }

                public void handleChannels(DataBean<ChannelConfig> result) {
                    if (result.noError() && result.getData() != null) {
                        List<ChannelItem> commonItems = result.getData().getCommonCateList();
                        boolean bres = false;
                        // Each list is saved only when it is non-empty, so an empty list from the
                        // server never replaces the saved channels.
                        if (commonItems != null && commonItems.size() > 0) {
                            bres = ChannelManager.getInstance().saveCommonChannels(commonItems);
                        }

                        List<ChannelItem> videoItems = result.getData().getVideoCateList();
                        boolean vres = false;
                        if (videoItems != null && videoItems.size() > 0) {
                            vres = ChannelManager.getInstance().saveVideoChannels(videoItems);
                        }

                        // The nav version is recorded if either save reports success; if both fail
                        // or both lists are empty, the next launch tries again.
                        if (bres || vres) {
                            PreferenceManager2.getInstance().putString(PrefKeys.NAV_VERSION, navVersion);
                        }
                    }
                }
            };

            Type type = new com.google.gson.reflect.TypeToken<DataBean<ChannelConfig>>() {
            }.getType();

            HttpClient.request("https://api.host.example/news/appNavList",
                    type, tag, null, callback);
        }
    }

    /**
     * Runs clean-up on a new background thread so the splash is not blocked: it clears expired
     * database rows, clears the video player cache, and deletes cache directories that have grown
     * past their size limits.
     */
    private void clearCache() {

        new Thread() {
            public void run() {
                DatabaseManager.getInstance().clearExpiredData();

                VideoPlayerManager.clearCache(AppApplication.getInstance(), "");

                File file = new File(AppConfig.TEMP_DIR);
                // The temp directory is created if it is missing, so its size can be measured and
                // later writers find it.
                if (file != null && !file.exists()) {
                    file.mkdirs();
                }

                long sizeTemp = FileUtils.getSize(file);
                // Integer division rounds down. 52,428,800 bytes gives 50, which is not over 50,
                // so the directory must reach a full 51 MiB, for example 53,477,376 bytes, before
                // it is deleted.
                if ((sizeTemp / 1024 / 1024) > 50) { //超过50M
                    FileUtils.deleteFile(file);
                }

                // The file and media caches are summed and judged together. If a size read throws,
                // the total stays at whatever was summed before the failure.
                double cacheSize = 0d;
                try {
                    cacheSize = FileUtils.getSize(new File(AppConfig.FILE_CACHE_DIR));
                    cacheSize += FileUtils.getSize(new File(AppConfig.MEDIA_CACHE_DIR));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Floating division has no rounding, so any combined total just over 200 MiB
                // deletes both directories, not only the larger one.
                if ((cacheSize / 1024.0 / 1024.0) > 200) {
                    FileUtils.deleteFile(new File(AppConfig.FILE_CACHE_DIR));
                    FileUtils.deleteFile(new File(AppConfig.MEDIA_CACHE_DIR));
                }
            }
        }.start();
    }

    /**
     * Turns the cached JSON array into one NativeAd and lets AdPicker choose which entry supplies
     * the final type, id and serial id. It returns null for an empty string or malformed JSON.
     */
    private NativeAd parseNativeAd(String adJson) {
        NativeAd nativeAd = null;
        // An empty cache returns null, and the caller treats that as no ad.
        if (TextUtils.isEmpty(adJson)) {
            return nativeAd;
        }

        nativeAd = new NativeAd();
        try {
            JSONArray adJsonArray = new JSONArray(adJson);
            for (int i = 0; i < adJsonArray.length(); i++) {
                JSONObject adJsonObjec = adJsonArray.getJSONObject(i);
                // Missing fields default to an empty string, or 0 for rates, so a partial entry is
                // still added to the candidate list.
                AdIdBean adIds = new AdIdBean(adJsonObjec.optString("adType", ""),
                        adJsonObjec.optString("adId", ""),
                        adJsonObjec.optString("serialId", ""),
                        adJsonObjec.optInt("rates", 0), "");
                nativeAd.addAdBean(adIds);

                // Only type "5" entries carry a jump URL and thumb. If several exist, the last one
                // overwrites the earlier ones, even when the picker chooses a different entry.
                if (TextUtils.equals(adJsonObjec.optString("adType", ""), "5")) {
                    nativeAd.setJumpUrl(adJsonObjec.optString("jumpUrl", ""));
                    nativeAd.setThumbList(new String[]{adJsonObjec.optString("thumb", "")});
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure throws away the whole list, so no ad is shown on this launch.
            return null;
        }

        // If the picker returns null, type, id and serial id are never set, and setupSplashAd's
        // empty-id check then shows no ad.
        AdPicker picker = new AdPicker();
        AdIdBean bean = picker.pickAd(nativeAd.getAdIdBeanList());
        if (bean != null) {
            nativeAd.setAdType(bean.getAdType());
            nativeAd.setAdId(bean.getAdId());
            nativeAd.setSerialId(bean.getSerialId());
        }
        return nativeAd;
    }

    /**
     * Starts a Timer that posts message 0 every second, after a first delay of one second. With
     * countdown at 3 the splash ends about three seconds after this call.
     */
    private void startCountdown() {
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so the view update is sent to the handler
                // instead of being done here.
                handler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    /**
     * Created when the activity is constructed, so it runs on the main thread and can change
     * views. Message 0 is the countdown tick.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Leaves right away if the countdown had already reached zero before this
                    // tick.
                    if (countdown <= 0) {
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                        navigateNext();
                    }
                    // Trace with countdown 3: the first tick shows 2, the second shows 1, and the
                    // third shows 0, which stops the timer and leaves.
                    countdown--;

                    // Refreshes the label with the new value, in the same format setupSplashAd
                    // used.
                    skipText.setText(Html.fromHtml("跳过\n<font color='#E55D5D'>" + countdown + "</font>s"));
                    // The timer is cancelled and cleared before leaving, so no further ticks are
                    // posted.
                    if (countdown <= 0) {
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }

                        navigateNext();
                    }
                    break;
                case 1:
                    if (countdown <= 0) {
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }

                        DialogManager.getInstance().dismissLoading();
                        navigateNext();
                        break;
                    }
                    DialogManager.getInstance().showLoading(LunchActivity.this, "");
                    handler.sendEmptyMessageDelayed(1, countdown);
                    break;
            }
        }
    };

    /**
     * Leaves the splash. The launch intent's push extras (article id, type, jump URL and push
     * type) are given to NewsRouter. MainActivity is opened only when NewsRouter did not open
     * anything, and this activity finishes in both cases.
     */
    private void navigateNext() {
        boolean isJumpToNewsDetail = false;
        Intent intent = getIntent();
        if (intent != null) {
            String articleId = intent.getStringExtra("parameter1");

            String jumpUrl = intent.getStringExtra("url");
            String articleType = intent.getStringExtra("parameter2");

            NewsEntity newsEntity = new NewsEntity();
            newsEntity.setArticleId(articleId);
            newsEntity.setArticleType(articleType);
            newsEntity.setJumpUrl(jumpUrl);

            String pushType = intent.getStringExtra("push_type");
            // A true result means NewsRouter handled the push, so MainActivity is not started.
            isJumpToNewsDetail = NewsRouter.openFromPush(newsEntity, this, pushType);
        }
        // The slide animation is applied only on the path to MainActivity.
        if (!isJumpToNewsDetail) {
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
            finish();
        } else {
            finish();
        }
    }

    /**
     * Resumes the statistics SDKs and restarts a countdown that onPause stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        com.umeng.analytics.MobclickAgent.onResume(this);
        // onPause 中停掉的倒计时，回到启动页时接着走
        if (skipText != null && countdownTimer == null) {
            startCountdown();
        }
    }

    /**
     * Pauses the statistics SDKs and stops the countdown, so the splash cannot leave while the
     * activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        com.umeng.analytics.MobclickAgent.onPause(this);

        // countdown keeps its value, so onResume continues from where it stopped instead of
        // starting over.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Drops ticks that were already queued, so a tick sent just before the pause cannot change
        // the count after the pause.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns true for every key, so the back and menu keys are consumed and cannot close the
     * splash.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽菜单和返回键
        return true;
    }
}
