/*
 * Builds the user profile tab. onCreateView inflates the layout once, caches it in rootView,
 * points the tappable rows at the shared optionClickListener, and starts network loads for the
 * user's task stats, message count, share settings and a promoted ad. The response callbacks write
 * into the cached views. Preference flags decide which option rows appear and which banner items
 * get built. An onboarding guide walks guideStep from 0 to 4 across highlighted views. The
 * ActivityPopupManager popup check runs in onStart unless that guide is still pending. The
 * fragment registers with EventBus in onCreate and unregisters in onDestroy, and receives string
 * events on the main thread.
 */
package com.app.wantoutiao.view.main.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.guideview.Guide;
import com.app.utils.guideview.GuideBuilder;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.utils.util.ScreenUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.utils.util.view.image.CircleImageView;
import com.app.utils.util.view.pulltozoom.PullToZoomBase;
import com.app.utils.util.view.pulltozoom.PullToZoomScrollViewEx;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.adapter.pager.BannerAdapter;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.ad.NativedList;
import com.app.wantoutiao.bean.config.ServiceDeliveryData;
import com.app.wantoutiao.bean.infor.UserInfor;
import com.app.wantoutiao.bean.infor.UserTask;
import com.app.wantoutiao.bean.message.MsgNum;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.bean.share.MyShareBean;
import com.app.wantoutiao.bean.share.ShareImgData;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.components.OnViewClickListener;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.BannerViewPager;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.manager.ActivityPopupManager;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.helper.ShareHelper3;
import com.app.wantoutiao.view.login.PhoneLoginNewActivity;
import com.app.wantoutiao.view.main.msgcenter.UserMsgActivity;
import com.app.wantoutiao.view.set.AliFeedBackActivity;
import com.app.wantoutiao.view.set.SetActivity;
import com.app.wantoutiao.view.user.userinfo.activity.UserInforActivity;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.app.wantoutiao.view.user.usertask.TaskActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("JavascriptInterface")
public class MineFragment extends Fragment {

    /**
     * Message-center entry. Taps are handled by the user_msg_head case of optionClickListener.
     */
    private View msgHead;
    /**
     * loadMessageCount shows this dot when either message count parses above zero. Tapping msgHead
     * hides it.
     */
    private View msgDot;
    /**
     * Created lazily by showProgressDialog. It is reset to null when show() throws, so the next
     * call builds a fresh dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Set in onAttach. It is the host for the guide overlay, ad tracking, the face-to-face page
     * and the privacy page. Other launches go through getActivity() instead.
     */
    private Activity activity;
    private PullToZoomScrollViewEx scrollView;
    /**
     * True from fetchUserTask's onStart callback until its onSuccess or onError, and passed to
     * setLoadingState in each of those callbacks.
     */
    private boolean refreshing;
    private View loadProgress;
    private TextView loadText;
    private TextView goldText;
    private TextView cashText;
    private CircleImageView avatarView;
    private TextView nameText;
    private TextView signInText;
    private TextView settingsView;
    private View taskRedDot;
    /**
     * Overlay for the current guide step. showGuide replaces it on every step.
     */
    private Guide guideView;
    /**
     * Selects which view and drawable showGuide highlights (0 to 4). Each dismissal increments it.
     * Reaching 5 ends the chain and records that the guide was shown.
     */
    private int guideStep = 0;
    /**
     * First entry of the promoted-ad list from loadAdConfig. onHiddenChanged reuses it through
     * showAd when the tab is shown again.
     */
    private NativeAd nativeAd;
    private TextView apprenticeInfoText;
    private FrameLayout bannerContainer;
    /**
     * setupBanner only toggles this view between visible and gone. The banner dots go into a
     * separate LinearLayout created inside bannerContainer.
     */
    private LinearLayout bannerIndicator;
    private TextView adText;
    private RelativeLayout adLayout;

    /**
     * Cached root. onCreateView inflates only while this is null, so a recreated view returns the
     * same tree without rewiring listeners or reloading data.
     */
    private View rootView;
    private RelativeLayout inviteLayout;
    private RelativeLayout earnLayout;
    private RelativeLayout rankLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout withdrawLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout privacyLayout;
    private RelativeLayout faqLayout;

    /**
     * Empty until onViewCreated sets it. While it is empty, onHiddenChanged does nothing, so
     * hide/show changes before the view exists are ignored.
     */
    private String stateFlag = "";

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, listener wiring and the initial loads run only on the first call. Later calls
        // return the cached rootView unchanged.
        if (rootView == null) {

            // Inflated with a null parent, so the root element's layout_ attributes are not
            // resolved against any container here.
            rootView = inflater.inflate(R.layout.fragment_userpage, null);

            rootView.findViewById(R.id.option_task_yaoqing).setOnClickListener(optionClickListener);
            shareLayout = rootView.findViewById(R.id.option_task_shoutu);
            shareLayout.setOnClickListener(optionClickListener);
            rootView.findViewById(R.id.option_guanfangQQ).setOnClickListener(optionClickListener);

            rootView.findViewById(R.id.apprenticeInfoLayout).setOnClickListener(optionClickListener);

            rootView.findViewById(R.id.tv_user_shoucang_layout).setOnClickListener(optionClickListener);
            rootView.findViewById(R.id.tv_user_shouyi_layout).setOnClickListener(optionClickListener);
            inviteLayout = rootView.findViewById(R.id.option_task_shoutu_list);
            inviteLayout.setOnClickListener(optionClickListener);
            // adLayout gets no click listener here. Only loadAdConfig and showAd change its
            // visibility.
            adLayout = rootView.findViewById(R.id.option_ad);
            earnLayout = rootView.findViewById(R.id.option_task_zhuanqian);
            earnLayout.setOnClickListener(optionClickListener);
            faqLayout = rootView.findViewById(R.id.option_task_wenti);
            faqLayout.setOnClickListener(optionClickListener);
            rankLayout = rootView.findViewById(R.id.option_task_jifenpaihangbang);
            rankLayout.setOnClickListener(optionClickListener);
            adText = rootView.findViewById(R.id.option_ad_text);
            withdrawLayout = rootView.findViewById(R.id.option_task_tixian);
            withdrawLayout.setOnClickListener(optionClickListener);
            feedbackLayout = rootView.findViewById(R.id.option_task_yijianfankui);
            feedbackLayout.setOnClickListener(optionClickListener);
            privacyLayout = rootView.findViewById(R.id.rlPrivacyProtocol);
            privacyLayout.setOnClickListener(optionClickListener);


            // These text and image views are reused by updateUserInfo, fetchUserTask and the
            // logged-out placeholders.
            goldText = (TextView) rootView.findViewById(R.id.tv_user_shoucang);
            cashText = (TextView) rootView.findViewById(R.id.tv_user_shouyi);
            signInText = (TextView) rootView.findViewById(R.id.option_qiandao);
            avatarView = (CircleImageView) rootView.findViewById(R.id.user_avatar);
            nameText = (TextView) rootView.findViewById(R.id.user_name);
            settingsView = (TextView) rootView.findViewById(R.id.user_shezhi_head);

            avatarView.setOnClickListener(optionClickListener);
            nameText.setOnClickListener(optionClickListener);
            signInText.setOnClickListener(optionClickListener);
            settingsView.setOnClickListener(optionClickListener);
            taskRedDot = rootView.findViewById(R.id.reddot);
            msgDot = rootView.findViewById(R.id.msg_dot);
            msgHead = rootView.findViewById(R.id.user_msg_head);
            msgHead.setOnClickListener(optionClickListener);

            loadProgress = rootView.findViewById(R.id.login_load_pro);
            loadText = (TextView) rootView.findViewById(R.id.login_load_text);
            apprenticeInfoText = (TextView) rootView.findViewById(R.id.apprenticeInfo);
            bannerIndicator = rootView.findViewById(R.id.circleView);
            bannerContainer = (FrameLayout) rootView.findViewById(R.id.bannerHeight);

            scrollView = (PullToZoomScrollViewEx) rootView.findViewById(R.id.scroll_view);
            // On release of a pull-zoom gesture, task stats and message count reload only while
            // UserInforManager.hasTask() is true. Otherwise the gesture is a no-op.
            scrollView.setOnPullZoomListener(new PullToZoomBase.OnPullZoomListener() {

                @Override
                public void onPullZooming(int scrollValue) {
                }

                @Override
                public void onPullZoomEnd() {
                    if (UserInforManager.getInstance().hasTask()) {
                        refreshData();
                    }
                }

            });

            // Request order: task stats and message count first, then share config and ad config.
            // If hasTask() is false, loadShareConfig starts phone login from here on the first
            // inflate.
            refreshData();
            loadShareConfig();
            loadAdConfig();
            // Applied after the requests are sent. updateUserInfo and onEventMainThread can later
            // override inviteLayout's visibility set here.
            applyOptionVisibility();

        }
        return rootView;

    }

    /**
     * Each of the eight rows is visible only when its preference flag is true. Every flag defaults
     * to false, so a missing key hides its row.
     */
    private void applyOptionVisibility() {

        PreferenceManager2 instance = PreferenceManager2.getInstance();

        // This flag only sets the initial state. updateUserInfo shows or hides inviteLayout again
        // based on the task's getIsBbonus value.
        if (instance.getBoolean(PrefKeys.KEY_SHOW_INVITE_CODE, false)) {
            inviteLayout.setVisibility(View.VISIBLE);
        } else {
            inviteLayout.setVisibility(View.GONE);
        }
        if (instance.getBoolean(PrefKeys.KEY_SHOW_EARN, false)) {
            earnLayout.setVisibility(View.VISIBLE);
        } else {
            earnLayout.setVisibility(View.GONE);
        }
        if (instance.getBoolean(PrefKeys.KEY_SHOW_FAQ, false)) {
            faqLayout.setVisibility(View.VISIBLE);
        } else {
            faqLayout.setVisibility(View.GONE);
        }
        if (instance.getBoolean(PrefKeys.KEY_SHOW_RANK, false)) {
            rankLayout.setVisibility(View.VISIBLE);
        } else {
            rankLayout.setVisibility(View.GONE);
        }
        if (instance.getBoolean(PrefKeys.KEY_SHOW_SHARE, false)) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }
        if (instance.getBoolean(PrefKeys.KEY_SHOW_WITHDRAW, false)) {
            withdrawLayout.setVisibility(View.VISIBLE);
        } else {
            withdrawLayout.setVisibility(View.GONE);
        }
        if (instance.getBoolean(PrefKeys.KEY_SHOW_FEEDBACK, false)) {
            feedbackLayout.setVisibility(View.VISIBLE);
        } else {
            feedbackLayout.setVisibility(View.GONE);
        }
        if (instance.getBoolean(PrefKeys.KEY_SHOW_PRIVACY, false)) {
            privacyLayout.setVisibility(View.VISIBLE);
        } else {
            privacyLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the view as created so that onHiddenChanged starts reacting. It is set once and
        // never cleared.
        if (TextUtils.isEmpty(stateFlag)) {
            stateFlag = "already";
        }
        // The guide runs only when it has not been shown and is enabled. Both flags default to
        // false, so nothing shows unless the enabled flag is stored.
        boolean hasGuide = PreferenceManager2.getInstance().getBoolean(PrefKeys.KEY_MINE_GUIDE_SHOWN, false);
        boolean showGuide = PreferenceManager2.getInstance().getBoolean(PrefKeys.KEY_MINE_GUIDE_ENABLED, false);
        if (!hasGuide && showGuide) {
            // Posted through rootView, so showGuide runs on the UI thread after 500 ms. guideStep
            // is not reset here, so a recreated view resumes from the current step.
            rootView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showGuide();
                }
            }, 500);
        }
    }

    /**
     * fetchUserTask shows the user_expired toast and returns when hasTask() is false.
     * loadMessageCount still runs in that case, sending uid "0".
     */
    private void refreshData() {
        fetchUserTask();
        loadMessageCount();
    }

    /**
     * Fetches the promoted-ad list with empty params. A usable first entry is stored in nativeAd
     * and shown. Every other outcome, including network errors, hides adLayout.
     */
    public void loadAdConfig() {

        RequestParams params = new RequestParams();

        TypeToken<DataBean<NativedList>> typeToken = new TypeToken<DataBean<NativedList>>() {
        };
        Type type = typeToken.getType();

        HttpCallback<DataBean<NativedList>> requestCallback = new HttpCallback<DataBean<NativedList>>() {

            @Override
            public void onSuccess(DataBean<NativedList> dataBean) {

                // When noErrorData() is false, control falls through to the hide step below.
                if (dataBean.noErrorData()) {

                    NativedList list = dataBean.getData();

                    if (list.getPromoteAdList() != null && list.getPromoteAdList().size() > 0) {

                        // Only index 0 is used. Further entries in the list are ignored.
                        nativeAd = list.getPromoteAdList().get(0);

                        // A null first element also falls through and hides the ad row.
                        if (nativeAd != null) {
                            showAd();
                            return;
                        }

                    }

                }

                // The null checks cover callbacks that arrive before the views are bound.
                if (adLayout != null) {
                    adLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(VolleyError volleyError) {

                if (adLayout != null) {
                    adLayout.setVisibility(View.GONE);
                }

            }

        };

        HttpClient.get("https://api.newsapp.example/sys/commonAdConfig", type, "", params, requestCallback);
    }

    /**
     * Passes nativeAd with the host activity and adLayout to AdUtils.trackAdClick and renders the
     * ad it returns. Called on the first load and on every unhide while hasTask() is true.
     */
    private void showAd() {
        if (nativeAd != null) {

            NativeAd ad = AdUtils.trackAdClick(nativeAd, activity, adLayout);

            // An empty title leaves adLayout as it was. This method can make the row visible but
            // never hides it.
            if (!TextUtils.isEmpty(ad.getTitle()) && adLayout != null && adText != null) {
                if (adLayout.getVisibility() == View.GONE) {
                    adLayout.setVisibility(View.VISIBLE);
                }
                adText.setText(ad.getTitle());

            }
        }
    }

    //分享数据获取
    private void loadShareConfig() {

        // With hasTask() false, no request is made and phone login starts instead. The share texts
        // and icon tags then keep their layout defaults.
        if (!UserInforManager.getInstance().hasTask()) {
            UserInforManager.getInstance().startPhoneLogin(activity);
        } else {

            RequestParams params = new RequestParams();
            UserInfor userInfor = UserInforManager.getInstance().getUserInfor();
            params.put("uid", userInfor.getUid());

            TypeToken<DataBean<MyShareBean>> typeToken = new TypeToken<DataBean<MyShareBean>>() {
            };
            Type type = typeToken.getType();

            HttpCallback<DataBean<MyShareBean>> requestCallback = new HttpCallback<DataBean<MyShareBean>>() {

                @Override
                public void onSuccess(DataBean<MyShareBean> dataBean) {
                    // rootView is checked because the response can arrive after this fragment's
                    // state has changed.
                    if (dataBean.noErrorData() && rootView != null) {
                        TextView yaoqingpengyou = rootView.findViewById(R.id.yaoqingpengyou);
                        TextView yaoqingpengyouDesc = rootView.findViewById(R.id.yaoqingpengyou_desc);
                        // Title and description are replaced only when both are non-empty.
                        // Otherwise the layout's own texts stay.
                        if (!TextUtils.isEmpty(dataBean.getData().getActivityTitle()) && !TextUtils.isEmpty(dataBean.getData().getActivityDesc()) && yaoqingpengyou != null && yaoqingpengyouDesc != null) {
                            yaoqingpengyou.setText(dataBean.getData().getActivityTitle());
                            yaoqingpengyouDesc.setText(dataBean.getData().getActivityDesc());
                        }

                        // These four share icons get their listener only here, after a successful
                        // response. Before that, tapping them does nothing.
                        View wcpy = rootView.findViewById(R.id.imageView_wechatmoments);
                        View wx = rootView.findViewById(R.id.imageView_wechat);
                        View qq = rootView.findViewById(R.id.imageView_qq);
                        View face = rootView.findViewById(R.id.imageView_face);

                        wcpy.setOnClickListener(optionClickListener);
                        wx.setOnClickListener(optionClickListener);
                        qq.setOnClickListener(optionClickListener);
                        face.setOnClickListener(optionClickListener);

                        List<ShareImgData> shareList = dataBean.getData().getShareList();

                        if (shareList != null && shareList.size() > 0) {

                            ShareImgData tag;

                            // Sorts entries onto icons by type code: "2"/"5" to moments, "1"/"4"
                            // to wechat, "3" to qq, "7" to face. Unknown codes are skipped. A
                            // later entry in the same group overwrites an earlier one; for types
                            // "2" then "5", wcpy ends with the "5" entry.
                            for (int i = 0; i < shareList.size(); i++) {
                                tag = shareList.get(i);
                                if ("2".equals(tag.getType()) || "5".equals(tag.getType())) {
                                    wcpy.setTag(tag);
                                } else if ("1".equals(tag.getType()) || "4".equals(tag.getType())) {
                                    wx.setTag(tag);
                                } else if ("3".equals(tag.getType())) {
                                    qq.setTag(tag);
                                } else if ("7".equals(tag.getType())) {
                                    face.setTag(tag);
                                }
                            }
                        }
                    }
                }

                // A failed request leaves the share texts, listeners and tags unchanged.
                @Override
                public void onError(VolleyError volleyError) {
                }

            };

            HttpClient.get("https://api.newsapp.example/sys/mineShareConfig", type, "", params, requestCallback);

        }


    }


    /**
     * Chooses the target view and overlay drawable from guideStep. When no step matches or the
     * view is missing, it returns without showing anything, and that return is what ends the
     * chain.
     */
    private void showGuide() {
        View container = null;
        int layoutID = 0;
        if (guideStep == 0) {
            container = rootView.findViewById(R.id.tv_user_shouyi);
            layoutID = R.drawable.guide_a;
        } else if (guideStep == 1) {
            container = rootView.findViewById(R.id.option_task_yaoqing);
            layoutID = R.drawable.guide_b;
        } else if (guideStep == 2) {
            container = rootView.findViewById(R.id.option_task_zhuanqian);
            layoutID = R.drawable.guide_c;
        } else if (guideStep == 3) {
            container = rootView.findViewById(R.id.option_task_wenti);
            layoutID = R.drawable.guide_d;
        } else if (guideStep == 4) {
            // Step 4 highlights the false_gone view, after onDismiss has queued a scroll to the
            // bottom of the pull root view.
            container = rootView.findViewById(R.id.false_gone);
            layoutID = R.drawable.guide_e;
        }

        // For guideStep 5 no branch matches, container stays null, and the method returns. The
        // completion logic in onDismiss then runs.
        if (container == null || layoutID == 0) {
            return;

        }

        GuideBuilder builder = new GuideBuilder();
        // Alpha 150 dims the surroundings. Padding 10 and corner 0 shape the highlight cut-out
        // around the target.
        builder.setTargetView(container).setAlpha(150).setPadding(10).setCorner(0);
        builder.setOverlayTarget(false).setOutsideTouchable(false);

        // Only the last step gets a fade-out exit animation.
        if (guideStep == 4) {
            builder.setExitAnimation(android.R.anim.fade_out);
        }
        builder.setListener(new GuideBuilder.GuideListener() {

            @Override
            public void onDismiss() {
                // Trace: dismissing step 3 sets guideStep to 4, posts the scroll, then builds step
                // 4. Dismissing step 4 sets it to 5, showGuide returns at once, and the shown flag
                // is stored.
                guideStep++;
                if (guideStep == 4) {
                    ((ScrollView) scrollView.getPullRootView()).post(new Runnable() {

                        @Override
                        public void run() {
                            ((ScrollView) scrollView.getPullRootView()).fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
                // The recursive call happens before the guideStep == 5 check. On the final
                // dismissal it returns without showing anything.
                showGuide();

                // Marks the guide as shown so onViewCreated never schedules it again.
                if (guideStep == 5) {
                    PreferenceManager2.getInstance().putBoolean(PrefKeys.KEY_MINE_GUIDE_SHOWN, true);

                    // This is the same popup check that onStart skipped while the guide was
                    // pending, so the popup appears after the guide instead.
                    if (ActivityPopupManager.getInstance().getStatusCode() == 3) {
                        ActivityPopupManager.getInstance().showPopup(getActivity(), "1");
                    }
                }

            }

            @Override
            public void onShown() {

            }
        });
        // GuidePage receives the drawable id chosen for this step.
        builder.addComponent(new GuidePage(layoutID));
        guideView = builder.create();
        guideView.setShouldCheckLocation(false);
        // Falls back to getActivity() when onAttach has not stored an activity.
        guideView.show(activity == null ? getActivity() : activity);
    }


    @Override
    public void onResume() {
        super.onResume();
        // With hasTask() false, updateUserInfo takes its placeholder branch, resetting the profile
        // views on every resume.
        if (!UserInforManager.getInstance().hasTask()) {
            updateUserInfo();
        }
        // Resume is forwarded to the DialogManager singleton on every resume, whatever the user
        // state.
        DialogManager.getInstance().onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Same guide condition as onViewCreated. While the guide is pending, the popup is deferred
        // to the guide's final dismissal.
        boolean hasGuide = PreferenceManager2.getInstance().getBoolean(PrefKeys.KEY_MINE_GUIDE_SHOWN, false);
        boolean showGuide = PreferenceManager2.getInstance().getBoolean(PrefKeys.KEY_MINE_GUIDE_ENABLED, false);
        if (!hasGuide && showGuide) {
            // dont pop when do the guide.
        } else {
            if (ActivityPopupManager.getInstance().getStatusCode() == 3) {
                ActivityPopupManager.getInstance().showPopup(getActivity(), "1");
            }
        }

        // The banner is rebuilt from the stored preference on every start, because setupBanner
        // first removes all existing child views.
        setupBanner();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide/show events before onViewCreated are ignored. With hasTask() false, placeholders
        // are reapplied whether the tab is hidden or shown.
        if (!TextUtils.isEmpty(stateFlag)) {
            if (!UserInforManager.getInstance().hasTask()) {
                updateUserInfo();
            } else {
                // Hiding the tab while hasTask() is true triggers nothing. Only showing it reloads
                // data and re-renders the ad.
                if (!hidden) {
                    refreshData();
                    showAd();
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on any request or result code. Launches started through
        // getActivity().startActivityForResult deliver their result to the host activity, so this
        // runs for them only if the host forwards the result.
        refreshData();
    }


    /**
     * Builds a chat URI for a fixed account and fires ACTION_VIEW. Any exception, such as no app
     * handling the scheme, shows a toast and returns false; success returns true.
     */
    public boolean openQQChat() {
        String qqNum = "123456789";
        boolean isOpened = false;
        String url;
        try {
            url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum + "&version=1";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            isOpened = true;
        } catch (Exception e) {
            ToastUtil.showShort("当前QQ版本不支持直接跳转");
        }

        return isOpened;
    }


    /**
     * EventBus calls this on the main thread for posted String events. Only the exact value
     * "UserPageFragment" hides inviteLayout; any other string is ignored.
     */
    public void onEventMainThread(String updateEvent) {
        if (TextUtils.equals(updateEvent, "UserPageFragment")) {
            if (inviteLayout != null) {
                inviteLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 刷新消息中心的数量
     */
    private void loadMessageCount() {
        RequestParams params = new RequestParams();
        // Without a user, uid "0" is sent, so the request still goes out when hasTask() is false.
        if (UserInforManager.getInstance().hasTask()) {
            UserInfor userInfor = UserInforManager.getInstance().getUserInfor();
            params.add("uid", userInfor.getUid());
        } else {
            params.add("uid", "0");
        }
        // Common parameters are added after uid, via the shared HttpClient helper.
        HttpClient.addCommonParams(params);
        HttpCallback<DataBean<MsgNum>> requestCallback = new HttpCallback<DataBean<MsgNum>>() {

            @Override
            public void onSuccess(DataBean<MsgNum> dataBean) {

                // msgDot is checked because the response may arrive after the view state has
                // changed.
                if (dataBean.noErrorData() && msgDot != null) {
                    MsgNum msgNum = dataBean.getData();
                    String sysMsgNum = msgNum.getSysMsgNum();
                    String boardMsg = msgNum.getBoardMsg();
                    // && binds tighter than ||, so the dot shows when either count parses above
                    // zero, with 0 as the parse fallback. Example: sysMsgNum "3" and boardMsg ""
                    // gives visible; "0" and "0" gives gone.
                    if (!TextUtils.isEmpty(sysMsgNum) && NumberUtils.parseInt(sysMsgNum, 0) > 0
                            || (!TextUtils.isEmpty(boardMsg)) && NumberUtils.parseInt(boardMsg, 0) > 0) {
                        msgDot.setVisibility(View.VISIBLE);
                    } else {
                        msgDot.setVisibility(View.GONE);
                    }

                }
            }

            // On failure the dot keeps its current state.
            @Override
            public void onError(VolleyError volleyError) {

            }

        };
        TypeToken<DataBean<MsgNum>> typeToken = new TypeToken<DataBean<MsgNum>>() {
        };

        Type type = typeToken.getType();

        HttpClient.get("https://api.newsapp.example/my/myMsgNum", type, "", params, requestCallback);

    }

    /**
     * Renders the profile from the cached UserInfor when hasTask() is true, or resets to
     * logged-out placeholders otherwise. fetchUserTask, onResume and onHiddenChanged all call it.
     */
    private void updateUserInfo() {
        if (UserInforManager.getInstance().hasTask()) {
            // nameText is null until onCreateView has run, in which case the logged-in branch does
            // nothing.
            if (nameText != null) {
                UserInfor userInfo = UserInforManager.getInstance().getUserInfor();
                ImageLoader.getInstance().loadAvatar(getActivity(), avatarView, userInfo.getHeadPic(),
                        R.drawable.task_head_nologging_nor, R.drawable.task_head_nologging_nor);
                nameText.setText(userInfo.getNickName());
                // Gold and cash strings from the task object are shown as received, with no
                // formatting.
                goldText.setText(userInfo.getTask().getGold());
                cashText.setText(userInfo.getTask().getCash());

                if (userInfo.getTask().getSignIn()) {
                    signInText.setText("已签到");
                } else {
                    signInText.setText("签到");
                }

                // getIsBbonus true hides the invite-code row and false shows it, overriding the
                // preference flag applied in applyOptionVisibility.
                if (userInfo.getTask().getIsBbonus()) {
                    if (inviteLayout.getVisibility() == View.VISIBLE) {
                        inviteLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (inviteLayout.getVisibility() == View.GONE) {
                        inviteLayout.setVisibility(View.VISIBLE);
                    }
                }

                apprenticeInfoText.setText(userInfo.getTask().getPrenticeNum());
            }
        } else {
            // Logged-out placeholders: fixed name text, "0.00" for both balances, the unsigned
            // sign-in text, and "0" friends.
            nameText.setText("点击登录");
            goldText.setText("0.00");
            cashText.setText("0.00");
            signInText.setText("签到");
            apprenticeInfoText.setText("0");


            // An empty URL makes loadAvatar fall back to the default head drawable passed for both
            // placeholder and error.
            ImageLoader.getInstance().loadAvatar(getActivity(), avatarView, "",
                    R.drawable.task_head_nologging_nor, R.drawable.task_head_nologging_nor);

            // The invite-code row is always shown when logged out.
            if (inviteLayout.getVisibility() == View.GONE) {
                inviteLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Both states hide loadProgress and set loadText to infoText. An empty infoText clears the
     * message.
     */
    private void setLoadingState(boolean isRefreshing, String infoText) {
        if (loadProgress != null && loadText != null) {
            if (isRefreshing) {
                loadProgress.setVisibility(View.GONE);
                loadText.setText(infoText);
            } else {
                loadProgress.setVisibility(View.GONE);
                loadText.setText(infoText);
            }
        }
    }

    /**
     * POSTs uid plus common params to fetch the user's task stats. On success the result is stored
     * on the shared UserInfor and the profile is re-rendered. Without a user it only shows the
     * user_expired toast.
     */
    private void fetchUserTask() {
        if (!UserInforManager.getInstance().hasTask()) {
            ToastUtil.showShort(getString(R.string.user_expired));
            return;
        }

        RequestParams params = new RequestParams();
        UserInfor userInfor = UserInforManager.getInstance().getUserInfor();
        params.add("uid", userInfor.getUid());
        HttpClient.addCommonParams(params);

        HttpCallback<DataBean<UserTask>> requestCallback = new HttpCallback<DataBean<UserTask>>() {

            @Override
            public void onSuccess(DataBean<UserTask> dataBean) {
                // The flag is cleared before any state update, so setLoadingState below always
                // receives false.
                refreshing = false;
                if (dataBean.noErrorData()) {
                    UserTask task = dataBean.getData();
                    UserInforManager userInforManager = UserInforManager.getInstance();
                    UserInfor userInfor = userInforManager.getUserInfor();
                    // The user may be cleared while the request is in flight. The task is then
                    // discarded and the failure text is shown instead.
                    if (userInfor == null || TextUtils.isEmpty(userInfor.getUid())) {
                        setLoadingState(refreshing, "刷新失败,请稍候再试");
                        return;
                    }

                    // Stores the task on the shared UserInfor, so other readers of
                    // UserInforManager see the new values, then re-renders.
                    userInfor.setTask(task);
                    updateUserInfo();
                    setLoadingState(refreshing, "");
                } else {
                    // On a server-side error, the message from getUnderstoodMsg is shown in the
                    // loading text.
                    String message = dataBean.getUnderstoodMsg();
                    setLoadingState(refreshing, message);
                }
            }

            @Override
            public void onStart() {
                // Marks the request as in flight and shows the cached gold and cash immediately,
                // before the response arrives.
                refreshing = true;
                setLoadingState(refreshing, "");
                if (UserInforManager.getInstance().hasTask()) {
                    if (goldText != null && cashText != null) {
                        goldText.setText(UserInforManager.getInstance().getUserInfor().getTask().getGold());
                        cashText.setText(UserInforManager.getInstance().getUserInfor().getTask().getCash());
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // On network failure, the failure text is shown and the profile is re-rendered
                // from whatever task data is already cached.
                refreshing = false;
                setLoadingState(refreshing, "刷新失败,请稍候再试");
                updateUserInfo();

            }

        };

        TypeToken<DataBean<UserTask>> typeToken = new TypeToken<DataBean<UserTask>>() {
        };

        Type type = typeToken.getType();

        HttpClient.post("https://api.newsapp.example/taskcenter/fightCenter", type, "", params, requestCallback);
    }


    /**
     * Opens WebActivity with the given title and URL using request code 3. An empty URL does
     * nothing.
     */
    private void openWebPage(String title, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            getActivity().startActivityForResult(intent, 3);
        }
    }



    /**
     * Single click handler for the profile rows, header views and share icons, dispatching on view
     * id. Several branches need hasTask() true and return early otherwise.
     */
    OnViewClickListener optionClickListener = new OnViewClickListener() {

        @Override
        public void onViewClick(View v) {

            // A null view shows an error toast and skips dispatch.
            if (v == null) {
                ToastUtil.showShort("程序异常,请重新打开");
                return;
            }

            switch (v.getId()) {
                case R.id.imageView_qq:
                    // The share label is picked from the tag's type. A tag of type "3", the one
                    // loadShareConfig puts here, keeps the default label.
                    if (v.getTag() != null && v.getTag() instanceof ShareImgData) {
                        Object tag = v.getTag();
                        String type = ((ShareImgData) tag).getType();
                        String name = "QQ";
                        if ("2".equals(type) || "5".equals(type)) {
                            name = "微信";
                        } else if ("1".equals(type) || "4".equals(type)) {
                            name = "朋友圈";
                        }
                        ShareHelper3.getInstance().share((ShareImgData) tag, "我的页面分享-" + name);
                    }
                    break;
                case R.id.imageView_wechat:
                    if (v.getTag() != null && v.getTag() instanceof ShareImgData) {
                        Object tag = v.getTag();
                        ((ShareImgData) tag).setType("1");
                        ShareHelper3.getInstance().share((ShareImgData) tag, "我的页面分享-" + "朋友圈");
                    }
                    break;
                case R.id.imageView_wechatmoments://微信
                    if (v.getTag() != null && v.getTag() instanceof ShareImgData) {
                        Object tag = v.getTag();
                        ((ShareImgData) tag).setType("2");
                        ShareHelper3.getInstance().share((ShareImgData) tag, "我的页面分享-" + "微信");
                    }
                    break;
                case R.id.imageView_face://面对面
                    // Opens the face-to-face page at the tag's share URL, using the stored
                    // activity. It is not started for a result.
                    if (activity != null) {
                        if (v.getTag() != null && v.getTag() instanceof ShareImgData) {
                            Object tag = v.getTag();
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("title", "面对面邀请");
                            intent.putExtra("url", ((ShareImgData) tag).getShareUrl());
                            activity.startActivity(intent);
                        }
                    }
                    break;
                case R.id.option_task_shoutu_list: {//输入邀请码
                    openWebPage("输入邀请码", "https://m.newsapp.example/apps/my/invite");
                }
                break;
                case R.id.apprenticeInfoLayout:
                    openWebPage("我的好友", "https://m.newsapp.example/apps/apprentice/list");
                    break;
                case R.id.option_guanfangQQ://联系官方QQ
                    openQQChat();
                    break;
                // Name and avatar taps share one path: the profile screen when hasTask() is true,
                // otherwise the login screen, both with request code 3.
                case R.id.user_name:
                case R.id.user_avatar:
                    if (UserInforManager.getInstance().hasTask()) {
                        Intent i = new Intent(getActivity(), UserInforActivity.class);
                        getActivity().startActivityForResult(i, 3);
                    } else {
                        Intent intent1 = new Intent(getActivity(), PhoneLoginNewActivity.class);
                        getActivity().startActivityForResult(intent1, 3);
                    }

                    break;
                case R.id.tv_user_shoucang:
                case R.id.tv_user_shouyi:
                    openWebPage("收入明细", "https://m.newsapp.example/apps/my/myearn");
                    break;
                case R.id.option_task_wenti:
                    openWebPage("常见问题", "https://m.newsapp.example/app/problem");// 常见问题
                    break;
                // Requires hasTask() true. The return exits the whole listener, so the red dot
                // stays when the user check fails.
                case R.id.option_task_zhuanqian: {
                    if (!UserInforManager.getInstance().hasTask()) {
                        ToastUtil.showLong(getString(R.string.user_expired));
                        return;
                    }
                    Intent intent3 = new Intent(getActivity(), TaskActivity.class);
                    getActivity().startActivityForResult(intent3, 3);
                    // The task red dot is hidden locally after launching the task screen. Nothing
                    // here shows it again.
                    if (taskRedDot != null && taskRedDot.getVisibility() == View.VISIBLE) {
                        taskRedDot.setVisibility(View.GONE);
                    }

                    break;
                }
                case R.id.option_task_shoutu: {//排行榜

                    openWebPage("零钱排行榜", "https://m.newsapp.example/apps/my/sChangeList");

                    break;
                }
                // The rank row and the earnings layout share this branch. Share mode 4 is set on
                // the ShareHelper3 singleton before the earnings page opens.
                case R.id.option_task_jifenpaihangbang:
                case R.id.tv_user_shouyi_layout: {//收入明细
                    ShareHelper3.getInstance().setShareMode(4);
                    openWebPage("收入明细", "https://m.newsapp.example/apps/my/myearn");
                    break;
                }
                case R.id.tv_user_shoucang_layout: {//收入明细
                    ShareHelper3.getInstance().setShareMode(4);
                    openWebPage("收入明细", "https://m.newsapp.example/apps/my/myearn");
                    break;
                }
                case R.id.option_task_yaoqing: { //邀请好友
                    // Share mode 2 is set on ShareHelper3 before the invite page opens.
                    ShareHelper3.getInstance().setShareMode(2);
                    openWebPage("邀请", "https://m.newsapp.example/apps/apprentice/shareMaster");// 邀请好友
                    break;
                }
                case R.id.option_task_yijianfankui: //意见反馈
                    getActivity().startActivity(new Intent(getActivity(), AliFeedBackActivity.class));
                    break;
                case R.id.user_msg_head:
                    // Without a user this starts phone login and returns, leaving the dot
                    // untouched.
                    if (!UserInforManager.getInstance().hasTask()) {
                        UserInforManager.getInstance().startPhoneLogin(getActivity());
                        return;
                    }
                    // The dot is cleared locally before opening messages. The next
                    // loadMessageCount can show it again.
                    if (msgDot != null) {
                        msgDot.setVisibility(View.GONE);
                    }

                    Intent intent2 = new Intent(getActivity(), UserMsgActivity.class);
                    getActivity().startActivity(intent2);
                    break;

                case R.id.user_shezhi_head:
                    Intent intent1 = new Intent(getActivity(), SetActivity.class);
                    // Settings uses request code 1, unlike the other screens, which use 3.
                    getActivity().startActivityForResult(intent1, 1);
                    break;
                case R.id.option_task_tixian:
                    // The withdraw page gets extra right-button text and URL extras in addition to
                    // its own title and URL.
                    Intent intent4 = new Intent(getActivity(), WebActivity.class);
                    intent4.putExtra("url", "https://m.newsapp.example/apps/my/withdrawalsInformation");
                    intent4.putExtra("title", "提现");
                    intent4.putExtra("rightStr", "提现记录");
                    intent4.putExtra("rightUrl", "https://m.newsapp.example/apps/my/withdrawalsList");// 提现记录
                    getActivity().startActivityForResult(intent4, 3);

                    break;
                case R.id.option_qiandao:
                    // Same gate and red-dot handling as the earn row, also opening the task
                    // screen.
                    if (!UserInforManager.getInstance().hasTask()) {
                        ToastUtil.showLong(getString(R.string.user_expired));
                        return;
                    }
                    Intent intent5 = new Intent(getActivity(), TaskActivity.class);
                    getActivity().startActivityForResult(intent5, 3);
                    if (taskRedDot != null && taskRedDot.getVisibility() == View.VISIBLE) {
                        taskRedDot.setVisibility(View.GONE);
                    }

                    break;
                case R.id.rlPrivacyProtocol://隐私政策
                    PreferenceManager2 prefs2 = PreferenceManager2.getInstance();
                    // The privacy URL comes from preferences with an empty default, so nothing
                    // opens until a URL has been stored.
                    String privacyUrl = prefs2.getPreferences().getString(PrefKeys.KEY_PRIVACY_URL, "");
                    if (!NumberUtils.isEmpty(privacyUrl)) {
                        Intent intentPrivacyPolicy = new Intent(activity, WebActivity.class);
                        intentPrivacyPolicy.putExtra("title", "隐私政策");
                        intentPrivacyPolicy.putExtra("url", privacyUrl);
                        intentPrivacyPolicy.putExtra("encryption", false);
                        activity.startActivity(intentPrivacyPolicy);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds a dialog from a banner-style ServiceDeliveryData. Tapping the image opens the article
     * via NewsRouter and dismisses; the cancel view only dismisses. Both dismissals go through the
     * DialogManager singleton.
     */
    private void showActivityDialog(ServiceDeliveryData data) {

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_activity, null);

        View ivCancle = view.findViewById(R.id.iv_cancle);
        CustomImageView imageView = (CustomImageView) view.findViewById(R.id.thumb);

        ImageLoader.getInstance().loadImage(imageView, data.getThumb());

        // The entity carries only article id, type and jump URL, the fields NewsRouter receives
        // from this dialog.
        final NewsEntity news = new NewsEntity();

        news.setArticleId(data.getArticleId());
        news.setArticleType(data.getArticleType());
        news.setJumpUrl(data.getJumpUrl());

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewsRouter.openNews(news, activity, null);
                DialogManager.getInstance().dismiss();
            }
        });

        ivCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismiss();
            }
        });

        HashMap<String, Object> extraData = new HashMap<>();
        // touchOutside false is passed in the extras map given to DialogManager.show.
        extraData.put("touchOutside", false);
        DialogManager.getInstance().show(view, activity, extraData, null);
    }



    /**
     * Rebuilds the banner from a JSON list stored in preferences. It clears the container, adds a
     * pager and, for more than one item, a dot row, then fills the pages. Without a container it
     * does nothing.
     */
    private void setupBanner() {
        if (bannerContainer != null) {

            bannerContainer.removeAllViews();

            // An empty or missing preference hides bannerIndicator and leaves the cleared
            // container empty.
            String configString = PreferenceManager2.getInstance().getString(PrefKeys.KEY_MINE_BANNER, "");

            if (!TextUtils.isEmpty(configString)) {

                Gson gson = new Gson();

                TypeToken<ArrayList<ServiceDeliveryData>> typeToken = new TypeToken<ArrayList<ServiceDeliveryData>>() {
                };

                Type type = typeToken.getType();

                // Gson throws on malformed JSON, and that exception would escape setupBanner into
                // onStart.
                ArrayList<ServiceDeliveryData> bannerList = gson.fromJson(configString, type);

                if (bannerList != null && bannerList.size() > 0) {
                    ViewGroup.LayoutParams params;

                    int screenWidth = ScreenUtils.getScreenWidth();

                    float heightRate = 0.17f;

                    // Height is 17 percent of screen width. Example: a width of 1080 gives 0.17 ×
                    // 1080 = 183.6, truncated to 183.
                    int bannerHeight = (int) (heightRate * screenWidth);

                    params = new LinearLayout.LayoutParams(screenWidth, bannerHeight);
                    bannerContainer.setLayoutParams(params);
                    bannerContainer.invalidate();

                    BannerViewPager viewPager = new BannerViewPager(getActivity());

                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                    viewPager.setLayoutParams(params2);

                    bannerContainer.addView(viewPager);

                    LinearLayout circleViews = null;
                    // Dots are created only for more than one item, so circleViews stays null for
                    // a single banner.
                    if (bannerList.size() > 1) {

                        circleViews = new LinearLayout(getActivity());

                        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);

                        circleViews.setOrientation(LinearLayout.HORIZONTAL);

                        params3.setMargins(0, 0, 0, ScreenUtils.dip2px(AppApplication.getInstance(), 5));

                        params3.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

                        circleViews.setLayoutParams(params3);

                        bannerContainer.addView(circleViews);

                    }

                    bannerIndicator.setVisibility(View.VISIBLE);

                    ArrayList<ImageView> imageViews = new ArrayList<ImageView>();

                    ServiceDeliveryData localBanner;
                    // With two or more items, the pages wrap as [last, items..., first] for
                    // circular paging. Example: A, B, C all with thumbs gives pages C, A, B, C, A
                    // and three dots.
                    for (int i = 0; i < bannerList.size(); i++) {

                        localBanner = bannerList.get(i);

                        if (localBanner != null) {
                            // for circular paging, a copy of the last item goes before the first one
                            if (i == 0 && bannerList.get(bannerList.size() - 1) != null && bannerList.size() > 1) {

                                ServiceDeliveryData temp = bannerList.get(bannerList.size() - 1);

                                // Items with no thumbnail get no page, no copy and no dot, while
                                // the adapter still receives the full bannerList.
                                if (!TextUtils.isEmpty(temp.getThumb())) {
                                    CustomImageView customImageView = new CustomImageView(getActivity());
                                    customImageView.setTag(temp);

                                    customImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                                    customImageView.setTag(bannerList.get(bannerList.size() - 1));
                                    ImageLoader.getInstance().loadBannerImage(customImageView, temp.getThumb());
                                    imageViews.add(customImageView);
                                }
                            }

                            if (!TextUtils.isEmpty(localBanner.getThumb())) {
                                CustomImageView customImageView = new CustomImageView(getActivity());
                                // The tag holds the data item, one per page, and the adapter
                                // receives it alongside the list.
                                customImageView.setTag(localBanner);

                                customImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                                customImageView.setTag(localBanner);
                                ImageLoader.getInstance().loadBannerImage(customImageView, localBanner.getThumb());
                                imageViews.add(customImageView);

                                View pointView = new View(getActivity());

                                LinearLayout.LayoutParams params4;

                                // The first dot is 4 dp and the rest 2.5 dp, each with a 5 dp
                                // right margin, all using the same selector background.
                                if (i == 0) {
                                    params4 = new LinearLayout.LayoutParams(ScreenUtils.dip2px(AppApplication.getInstance(), 4), ScreenUtils.dip2px(AppApplication.getInstance(), 4));

                                } else {
                                    params4 = new LinearLayout.LayoutParams(ScreenUtils.dip2px(AppApplication.getInstance(), 2.5f), ScreenUtils.dip2px(AppApplication.getInstance(), 2.5f));
                                }

                                params4.gravity = Gravity.CENTER;
                                params4.rightMargin = ScreenUtils.dip2px(activity, 5);
                                pointView.setLayoutParams(params4);
                                pointView.setBackgroundResource(R.drawable.news_list_head_yuandian_selector);

                                if (circleViews != null) {
                                    circleViews.addView(pointView);
                                }

                            }

                            // and a copy of the first item goes after the last one
                            if (i == bannerList.size() - 1 && bannerList.get(0) != null && bannerList.size() > 1) {

                                ServiceDeliveryData temp = bannerList.get(0);
                                if (!TextUtils.isEmpty(temp.getThumb())) {
                                    CustomImageView customImageView = new CustomImageView(getActivity());
                                    customImageView.setTag(temp);

                                    customImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                                    customImageView.setTag(temp);
                                    ImageLoader.getInstance().loadBannerImage(customImageView, temp.getThumb());
                                    imageViews.add(customImageView);
                                }
                            }

                        }

                    }
                    // The adapter receives the page views, the dot row (null for a single item),
                    // the parsed list and the pager.
                    BannerAdapter bannerAdapter = new BannerAdapter(imageViews, circleViews, bannerList, null, getActivity(), viewPager);
                    // The offscreen limit equals the page count, so every page view is kept alive.
                    viewPager.setOffscreenPageLimit(imageViews.size());
                    viewPager.setAdapter(bannerAdapter);
                    // Index 1 is the first real item when the leading copy exists. With one page,
                    // ViewPager clamps the index to 0.
                    viewPager.setCurrentItem(1);
                    viewPager.setOnPageChangeListener(bannerAdapter);

                    // The first dot starts selected to match the starting page.
                    if (circleViews != null && circleViews.getChildAt(0) != null) {
                        circleViews.getChildAt(0).setSelected(true);
                    }

                    // Auto-scroll runs only when there is more than one item.
                    if (bannerList.size() > 1) {
                        viewPager.startAutoScroll();
                    }
                } else {
                    bannerIndicator.setVisibility(View.GONE);
                }
            } else {
                bannerIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregister in onDestroy, so onEventMainThread receives
        // events for the fragment's whole lifetime, even while its view is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates the dialog once with a title and a fixed message, then shows it unless it is already
     * showing.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(AppApplication.getInstance().getResources().getString(R.string.public_dialog_title));
            progressDialog.setMessage("正在绑定请稍后");
        }
        try {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            // If show() throws, the dialog is dropped so the next call creates a new one.
            progressDialog = null;
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        // Dismiss errors are caught and printed, and progressDialog keeps its reference.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
