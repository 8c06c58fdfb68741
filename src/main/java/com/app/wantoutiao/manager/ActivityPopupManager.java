/*
 * Decides which promotional popups to show and shows them one at a time. cacheActivityData splits
 * the server list by placement and display type, merges in the show dates already stored, and
 * writes the lists to preferences. loadActivities reads the stored list back and fills the static
 * home and detail queues according to each entry's show frequency. showPopup picks the first
 * eligible entry from the queue for a placement and opens either the built-in red-packet dialog or
 * an image ad dialog. Closing a dialog calls showPopup again, so the queue is walked until nothing
 * eligible is left; requestActivities runs the fetch, cache and load steps in that order.
 */
package com.app.wantoutiao.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.android.volley.VolleyError;
import com.app.utils.util.DateUtil;
import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.adapter.MainPagerAdapter;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.config.ServiceDeliveryData;
import com.app.wantoutiao.bean.news.NewsEntity;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.common.ImageResizeTransformer;
import com.app.wantoutiao.config.NewsRouter;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.helper.ShareHelper3;
import com.app.wantoutiao.view.user.usertask.TaskActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发红包的广告弹窗
 */

public class ActivityPopupManager {
    /**
     * Placement codes compared with getPositionType: home entries go to topPopups and detail
     * entries to bottomPopups.
     */
    public static final String POSITION_HOME = "0";
    public static final String POSITION_DETAIL = "1";
    /**
     * Display types: cacheActivityData keeps only plain home entries and plain or image detail
     * entries, and drops the rest.
     */
    public static final String DISPLAY_PLAIN = "0";
    public static final String DISPLAY_IMAGE = "1";
    /**
     * "0" means once ever, tracked by a boolean preference keyed by activity id; "1" means once
     * per day, tracked by the stored date; "2" means every time. Any other value, including the
     * "-1" set by loadActivities, is never queued.
     */
    public static final String FREQUENCY_NEVER = "0";
    public static final String FREQUENCY_ONCE_PER_DAY = "1";
    public static final String FREQUENCY_ALWAYS = "2";

    private static ActivityPopupManager instance;

    /**
     * Static queues are rebuilt only when a different provider reaches loadActivities; with the
     * same provider they are appended to.
     */
    private static ArrayList<ServiceDeliveryData> topPopups = new ArrayList<>();
    private static ArrayList<ServiceDeliveryData> bottomPopups = new ArrayList<>();
    /**
     * Last list parsed from TOP_POPUP_DATA; it stays null until loadActivities parses non-empty
     * data, and showAdDialog writes shown state back through it.
     */
    private static ArrayList<ServiceDeliveryData> cachedActivities;
    private Activity activity;
    private String position;
    /**
     * Entry picked by the latest showPopup, or null when nothing qualified.
     */
    private ServiceDeliveryData currentData = null;
    /**
     * Keeps its earlier queue when showPopup gets a position that matches neither placement.
     */
    private ArrayList<ServiceDeliveryData> currentQueue = null;
    /**
     * Adapter given to loadActivities, which the requestActivities callback reuses to reload.
     */
    private static MainPagerAdapter statusProvider;

    private ActivityPopupManager() {

    }

    /**
     * Lazily creates the single instance, checking again under the class lock so that two racing
     * callers don't both construct one.
     */
    public static ActivityPopupManager getInstance() {
        if (instance == null) {
            synchronized (ActivityPopupManager.class) {
                if (instance == null) {
                    instance = new ActivityPopupManager();
                }
            }
        }
        return instance;
    }

    public void cacheActivityData(List<ServiceDeliveryData> list) {
        if (list != null && list.size() > 0) {
            ArrayList<ServiceDeliveryData> topPopup = null;
            ArrayList<ServiceDeliveryData> bottomPopup = null;

            Gson gson = new Gson();
            // Null entries and entries with an unknown position code are skipped.
            for (ServiceDeliveryData data : list) {
                if (data != null) {
                    String position = data.getPositionType();
                    String display = data.getDisplayType();
                    if (POSITION_HOME.equals(position)) {
                        if (DISPLAY_PLAIN.equals(display)) {
                            if (topPopup == null) {
                                topPopup = new ArrayList<>();
                            }
                            topPopup.add(data);
                        }
                    } else if (POSITION_DETAIL.equals(position)) {
                        // Plain detail entries are stored in the top list too, so loadActivities
                        // later routes them into bottomPopups by their position type.
                        if (DISPLAY_PLAIN.equals(display)) {
                            if (topPopup == null) {
                                topPopup = new ArrayList<>();
                            }
                            topPopup.add(data);
                        }
                        if (DISPLAY_IMAGE.equals(display)) {
                            if (bottomPopup == null) {
                                bottomPopup = new ArrayList<>();
                            }
                            bottomPopup.add(data);
                        }
                    }
                }
            }
            if (topPopup == null) {
                topPopup = new ArrayList<>();
            }
            // A built-in red-packet entry, marked by extra data 1 and id "-1", is put at the head
            // of the list and set to show every time, so it is considered before any server entry.
            ServiceDeliveryData hongbaoData = new ServiceDeliveryData();
            hongbaoData.setShowFrequency(FREQUENCY_ALWAYS);
            hongbaoData.setPositionType(POSITION_HOME);
            hongbaoData.setExtraData(1);
            hongbaoData.setActivityId("-1");
            topPopup.add(0, hongbaoData);//添加一个通用的红包

            if (topPopup != null && topPopup.size() >= 1) {
                // The previously stored list is read so show dates survive a refresh: a server
                // entry with id 7 inherits the date recorded when entry 7 was last shown, which
                // keeps a once-per-day entry already seen today hidden.
                ArrayList<ServiceDeliveryData> storedPopups = gson.fromJson(PreferenceManager2.getInstance().getString(PrefKeys.TOP_POPUP_DATA, ""),
                        new TypeToken<ArrayList<ServiceDeliveryData>>() {
                        }.getType());
                if (null != storedPopups && storedPopups.size() > 0) {
//                广告数据根据活动id缓存日期
                    for (int i = 0; i < topPopup.size(); i++) {
                        for (int j = 0; j < storedPopups.size(); j++) {
                            // If the stored list holds the same id more than once, the last
                            // match's date wins.
                            if (TextUtils.equals(topPopup.get(i).getActivityId(), storedPopups.get(j).getActivityId())) {
                                topPopup.get(i).setDate(storedPopups.get(j).getDate());
                            }
                        }
                    }
                }

                String json = gson.toJson(topPopup);
                if (!TextUtils.isEmpty(json)) {
                    PreferenceManager2.getInstance().setString(PrefKeys.TOP_POPUP_DATA, json);
                }
            } else {
                PreferenceManager2.getInstance().setString(PrefKeys.TOP_POPUP_DATA, "");
            }
            // Image detail entries are stored under their own key; an empty string is written when
            // there are none.
            if (bottomPopup != null && bottomPopup.size() > 0) {
                String json = gson.toJson(bottomPopup);
                PreferenceManager2.getInstance().setString(PrefKeys.BOTTOM_POPUP_DATA, json);
            } else {
                PreferenceManager2.getInstance().setString(PrefKeys.BOTTOM_POPUP_DATA, "");
            }
        } else {
            // A null or empty server list clears both keys, so not even the red-packet entry is
            // stored.
            PreferenceManager2.getInstance().setString(PrefKeys.BOTTOM_POPUP_DATA, "");
            PreferenceManager2.getInstance().setString(PrefKeys.TOP_POPUP_DATA, "");
        }
    }

    public int getStatusCode(){
        // Returns -1 when no provider has been registered.
        return statusProvider != null ? statusProvider.getStatusCode() : -1;
    }

    public void loadActivities(MainPagerAdapter provider) {
        if (provider != null) {
            // A new provider starts both queues from empty; the same provider keeps them and
            // relies on the duplicate marking below.
            if (statusProvider == null || statusProvider != provider) {
                statusProvider = provider;
                topPopups.clear();
                bottomPopups.clear();
            }

            String topPopup = PreferenceManager2.getInstance().getString(PrefKeys.TOP_POPUP_DATA, "");
            if (!TextUtils.isEmpty(topPopup)) {
                cachedActivities = new Gson().fromJson(topPopup, new TypeToken<ArrayList<ServiceDeliveryData>>() {
                }.getType());
                if (cachedActivities != null && cachedActivities.size() > 0) {
                    for (ServiceDeliveryData data : cachedActivities) {
                        for (ServiceDeliveryData data2 : topPopups) {
                            // An entry already queued gets frequency "-1" on this freshly parsed
                            // copy, so it matches no branch below and isn't added twice.
                            if (data2.getActivityId().equals(data.getActivityId())) {//如果已经投放过这里不需要添加
                                data.setShowFrequency("-1");
                            }
                        }
                        for (ServiceDeliveryData data2 : bottomPopups) {
                            if (data2.getActivityId().equals(data.getActivityId())) {//如果已经投放过这里不需要添加
                                data.setShowFrequency("-1");
                            }
                        }
                        String show = data.getShowFrequency();
                        if (FREQUENCY_NEVER.equals(show)) {
//                        只显示一次，本地没有此活动的展示记录时才显示
                            if (!PreferenceManager2.getInstance().getBoolean(data.getActivityId(), false)) {
                                if (POSITION_HOME.equals(data.getPositionType())) {
                                    topPopups.add(data);
                                    continue;
                                }
                                if (POSITION_DETAIL.equals(data.getPositionType())) {
                                    bottomPopups.add(data);
                                }

                            }
                        } else if (FREQUENCY_ONCE_PER_DAY.equals(show)) {

                            // No date means the entry was never shown, so it qualifies at once.
                            if (TextUtils.isEmpty(data.getDate())) {
//                            还没有记录展示日期
                                if (POSITION_HOME.equals(data.getPositionType())) {
                                    topPopups.add(data);
                                    continue;
                                }
                                if (POSITION_DETAIL.equals(data.getPositionType())) {
                                    bottomPopups.add(data);
                                }
                                continue;
                            }
                            String today = DateUtil.formatNow("yyyy-MM-dd");
//                   比较一下日期
                            if (data.getDate().compareTo(today) < 0) {
                                if (POSITION_HOME.equals(data.getPositionType())) {
                                    topPopups.add(data);
                                    continue;
                                }
                                if (POSITION_DETAIL.equals(data.getPositionType())) {
                                    bottomPopups.add(data);
                                }
                            }

                        } else if (FREQUENCY_ALWAYS.equals(show)) {
//                        总是显示,不需要判断直接添加
                            if (POSITION_HOME.equals(data.getPositionType())) {
                                // The red-packet entry takes this branch and lands at the head of
                                // topPopups.
                                topPopups.add(data);
                                continue;
                            }
                            if (POSITION_DETAIL.equals(data.getPositionType())) {
                                bottomPopups.add(data);
                            }
                        }
                    }
                }
            }
        }
    }

    public synchronized void showPopup(Activity context, String position) {
        this.activity = context;
        this.position = position;
        // The activity and position are stored before this check, so the close handlers reuse them
        // even when nothing is shown.
        if (!(activity != null && !activity.isFinishing())) return;
        if (POSITION_DETAIL.equals(this.position)) {
            currentQueue = bottomPopups;
        } else if (POSITION_HOME.equals(this.position)) {
            currentQueue = topPopups;
        }
        if (null != currentQueue && currentQueue.size() > 0) {
//           需要先检查用户任务状态，然后根据任务状态检查是否已经登录
            boolean hasTask = UserInforManager.getInstance().hasTask();
            for (ServiceDeliveryData data : currentQueue) {
                // Reset on every pass, so if the loop ends without a break, currentData is null.
                currentData = null;//清空上一次选中的弹窗
                // Skipping entries already shown this launch is what lets repeated calls move on
                // through the queue.
                if (data.isShowInThisLaunch()) continue;//这一次启动已经展示过这个弹窗就跳过
                // Extra data 1 marks the built-in red-packet entry, which is shown only when the
                // user has no task.
                if (data.getExtraData() == 1) {
//                    这个是首页红包弹窗
                    if (hasTask) continue;//如果有任务，直接不显示
                    currentData = data;//否则直接显示即可
                    break;
                } else {
                    // With a task, any ad entry qualifies; without one, entries whose getIsLogin
                    // is true are passed over.
                    if (hasTask) {
//                        直接显示即可
                        currentData = data;
                        break;
                    } else {
                        if (data.getIsLogin()) continue;
                        currentData = data;
                        break;
                    }

                }

            }

            if (currentData == null) {
//                没有可显示的弹窗
                return;
            }
            if (currentData.getExtraData() == 1) {
                showHongbaoDialog(null, dismissListener);
            } else {
                showAdDialog();
            }
        }
    }

    /**
     * Acts only on the dialog DialogManager currently holds. Releasing the back key dismisses it
     * and shows the next popup. Every key on that dialog is consumed; keys on other dialogs are
     * passed on.
     */
    DialogInterface.OnKeyListener dismissListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            Dialog originDialog = DialogManager.getInstance().getCurrentDialog();
            if (dialog == originDialog) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    DialogManager.getInstance().dismiss();
                    showPopup(activity, position);
                }
            } else {
                return false;
            }
            return true;
        }
    };


    /**
     * The dialog is shown only after the thumbnail finishes loading, and bookkeeping happens only
     * after it is shown, so an image that never loads leaves the entry unmarked.
     */
    private void showAdDialog() {
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_activity, null);
        View iv_cancle = view.findViewById(R.id.iv_cancle);
        final CustomImageView thumb = (CustomImageView) view.findViewById(R.id.thumb);
        final String thumbUrl = currentData.getThumb();
        ImageLoader.getInstance().load(thumbUrl, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onReady() {
                // The load callback's thread is not guaranteed, so view and dialog work is posted
                // to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().display(thumb, thumbUrl, new ImageResizeTransformer(thumb, 560));
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        // Touching outside does not close it, so only the cancel button or the
                        // back key moves on to the next popup.
                        map.put("touchOutside", false);
                        map.put("anim", R.style.dialogWindowAnim2);
                        DialogManager.getInstance().show(view, activity, map, dismissListener);
//                        展示弹窗之后然后设置这个活动被展示过了，防止以后再次展示
                        if(ActivityPopupManager.this.currentData != null) {
                            // A once-ever entry sets its id preference to true; a once-per-day
                            // entry records today's date.
                            if(FREQUENCY_NEVER.equals(ActivityPopupManager.this.currentData.getShowFrequency())) {
                                PreferenceManager2.getInstance().setBoolean(ActivityPopupManager.this.currentData.getActivityId(), true);
                            } else if(FREQUENCY_ONCE_PER_DAY.equals(ActivityPopupManager.this.currentData.getShowFrequency())) {
                                String today = DateUtil.formatNow("yyyy-MM-dd");
                                ActivityPopupManager.this.currentData.setDate(today);
                            }

                            ActivityPopupManager.this.currentData.setShowInThisLaunch(true);

                            try {
                                // The date and flag are copied into the matching cachedActivities
                                // entry and TOP_POPUP_DATA is saved again, so the next
                                // cacheActivityData merge finds the date. Any exception, including
                                // a null cachedActivities, is caught and printed.
                                for (ServiceDeliveryData data : cachedActivities) {
                                    if(TextUtils.equals(data.getActivityId(), ActivityPopupManager.this.currentData.getActivityId())) {
                                        data.setDate(ActivityPopupManager.this.currentData.getDate());
                                        data.setShowInThisLaunch(ActivityPopupManager.this.currentData.isShowInThisLaunch());
                                    }
                                }

                                String json = new Gson().toJson(cachedActivities);
                                PreferenceManager2.getInstance().setString(PrefKeys.TOP_POPUP_DATA, json);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }
                });
            }
        });
        // Built from the entry chosen at creation time and captured by the click handler.
        final NewsEntity entity = new NewsEntity();
        entity.setArticleId(currentData.getArticleId());
        entity.setArticleType(currentData.getArticleType());
        entity.setJumpUrl(currentData.getJumpUrl());
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismiss();
                if (entity != null) {
                    String jumpUrl = entity.getJumpUrl();
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        if (jumpUrl.startsWith("activity://openSign")) {
                            activity.startActivity(new Intent(activity, TaskActivity.class));
                        } else {
                            ShareHelper3.getInstance().setShareMode(ShareHelper3.SHARE_MODE_CAMPAIGN);
                            NewsRouter.openNews(entity, activity, null);
                        }
                    } else {
                        NewsRouter.openNews(entity, activity, null);
                    }
                }
            }
        });
        iv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogManager.getInstance().dismiss();
                // Closing advances to the next eligible entry in the same queue.
                showPopup(activity, position);

            }
        });
    }


    /**
     * Can also be called from outside: a null acty falls back to the activity stored by the last
     * showPopup, and the caller supplies the key listener.
     */
    public void showHongbaoDialog(final Activity acty, final DialogInterface.OnKeyListener listener) {
        if (UserInforManager.getInstance().hasTask()) return;//有任务的时候不显示
        final Activity dialogActivity;
        if (acty == null) {
            dialogActivity = activity;
        } else {
            dialogActivity = acty;
        }
        if (dialogActivity == null || dialogActivity.isFinishing()) return;
        final View v = LayoutInflater.from(dialogActivity).inflate(R.layout.dialog_newhongbao_1, null);
        View img = v.findViewById(R.id.img);

        // Tapping the image dismisses the dialog and starts phone login; tapping anywhere else on
        // the root view dismisses it and shows the next popup.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismiss();
                UserInforManager.getInstance().startPhoneLogin(dialogActivity);
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismiss();
                showPopup(activity, position);
            }
        });
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("width", 280);
        map.put("touchOutside", true);
        map.put("anim", R.style.dialogWindowAnim2);
        DialogManager.getInstance().show(v, dialogActivity, map, listener);
        // Marks whatever currentData holds, which is the red-packet entry when showPopup made the
        // call.
        if (currentData != null) {
            currentData.setShowInThisLaunch(true);
        }

    }

    public void requestActivities() {
        HashMap<String, String> params = new HashMap<>();
        // Sends an empty uid when no user info is present.
        if (UserInforManager.getInstance().getUserInfor() != null) {
            params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
        } else {
            params.put("uid", "");
        }
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onSuccess(Object response) {
                // The response is cast to DataBean, matching the type token passed to
                // HttpClient.post.
                handleResponse((DataBean) response);
            }

            @Override
            public void onError(VolleyError volleyError) {

            }


            public void handleResponse(DataBean<List<ServiceDeliveryData>> data) {
                // Caching before loading means the queues are rebuilt from the freshly stored
                // list; loadActivities does nothing while statusProvider is null.
                if (data.noErrorData()) {
                    ActivityPopupManager.getInstance().cacheActivityData(data.getData());
                    loadActivities(statusProvider);
                }
            }
        };

        HttpClient.post("https://api.newsapp.example/user/userActivity", new TypeToken<DataBean<List<ServiceDeliveryData>>>() {
        }.getType(), "", params, callback);
    }
}
