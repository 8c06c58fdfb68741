/*
 * Runs the task-center screen: it loads the user's task list and seven-day sign-in row from the
 * server, shows them in an expandable list under a header, and drives daily sign-in, a sign-in
 * red-packet bonus and a scrolling message marquee. onCreate registers the activity as an observer
 * of UserInforManager, builds the views, then starts the task-list and marquee requests, and signs
 * in at once when launched with the sign extra. A successful sign-in redraws the day row and may
 * open a bonus dialog. Opening the bonus posts to the server and, after 500 ms, replaces that
 * dialog with a share dialog whose buttons come back into onClick. Preference flags
 * SIGN_HONGBAO_HIDE and a per-uid SIGN_HONGBAO_SHOW, together with taskData, bonusData and the two
 * dialogs, decide whether the floating red-packet entry is shown.
 */
package com.app.wantoutiao.view.user.usertask;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.utils.util.ScreenUtils;
import com.app.wantoutiao.R;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.adapter.TaskAdapter;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.ad.AdIdBean;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.bean.infor.BonusInfo;
import com.app.wantoutiao.bean.infor.ChildTaskBean;
import com.app.wantoutiao.bean.infor.NewTaskBean;
import com.app.wantoutiao.bean.infor.OpenBouns;
import com.app.wantoutiao.bean.infor.ReplaceBean;
import com.app.wantoutiao.bean.infor.SignBean;
import com.app.wantoutiao.bean.infor.SignHongBaoBean;
import com.app.wantoutiao.bean.infor.TaskBean;
import com.app.wantoutiao.bean.share.ShareImgData;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.LoadView2;
import com.app.wantoutiao.custom.view.MarqueeView;
import com.app.wantoutiao.custom.view.dialog.CustomDialog;
import com.app.wantoutiao.helper.AdPicker;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.helper.ShareHelper3;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.main.MainActivity;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TaskActivity extends BaseActivity implements OnClickListener, Observer {
    /**
     * Values compared with the R.id.tag_first tag of a tapped task button in onClick; IS_SIGIN is
     * used both as the intent extra key and as the value expected under it in onCreate.
     */
    private static final String IS_YAOQING = "is_yaoqing";
    private static final String IS_SHOUTU = "is_shoutu";
    private static final String IS_LINK = "is_link";
    private static final String IS_READ = "is_read";
    private static final String IS_SIGIN = "is_sigin";

    /**
     * The path constants below are appended to this host to form each request URL.
     */
    private static final String API_HOST = "https://api.app.example";
    private static final String OPEN_BOUNS = "/taskcenter/openBonus";
    private static final String NEW_TASK_LIST = "/taskcenter/newTaskList";
    private static final String DO_SIGN = "/taskcenter/daySign";
    private static final String ROLL_MESSAGE = "/taskcenter/randWithdrawMsg";

    private ExpandableListView expandableList;

    private MarqueeView marqueeView;

    private TextView signRewardText;
    private TextView goldText;
    private TextView questionText;

    private LoadView2 loadView;

    /**
     * 签到
     */
    private LinearLayout signContainer;

    /**
     * Body of the last successful task-list response; updateSignView reads gold, earnUrl and the
     * sign list from it.
     */
    private NewTaskBean taskData;

    /**
     * Help page URL taken from taskData and opened when the question text is tapped; while empty,
     * that tap does nothing.
     */
    private String earnUrl;

    /**
     * Result of the open-bonus request, kept so showShareDialog can build the share dialog after
     * the 500 ms delay.
     */
    private OpenBouns bonusData;

    /**
     * Floating red-packet entry; only updateSignHongbaoVisibility, requestOpenBonus and
     * showShareDialog change its visibility.
     */
    private View signHongbaoView;
    private Dialog signDialog;
    private Dialog shareDialog;

    /**
     * Counts marquee requests since the last non-empty page; it is reset to 0 on such a page, and
     * retries stop once it reaches 3.
     */
    private int retryCount = 0;

    /**
     * Page number sent with each marquee request; it advances only after a non-empty page, so the
     * next load asks for the following page.
     */
    private int pageIndex = 1;

    /**
     * Reads gold from the shared user info, not from taskData, so it stays current after
     * fetchTaskCenter; runs at start and on every observer notification.
     */
    private void updateGoldText() {
        if (goldText != null && UserInforManager.getInstance().hasTask()) {
            goldText.setText("金币: " + UserInforManager.getInstance().getUserInfor().getTask().getGold());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_task);
        // Registered before any request so the refresh triggered by a later sign-in reaches
        // update(); onDestroy removes it again.
        UserInforManager.getInstance().addObserver(this);
        initViews();

        updateGoldText();

        // The task-list and marquee requests are independent and may complete in either order.
        loadTaskList();
        loadMarqueeMessages();

        // Signs in automatically only when task info exists, today is not yet signed and the
        // launching intent carries IS_SIGIN as the value of the IS_SIGIN extra.
        if (UserInforManager.getInstance().hasTask() && !UserInforManager.getInstance().getUserInfor().getTask().getSignIn()) {
            Intent intent = getIntent();
            if (intent != null) {
                String is_sigin = intent.getStringExtra(IS_SIGIN);
                if (IS_SIGIN.equals(is_sigin)) {
                    doDaySign();
                }
            }
        }
    }

    private void initViews() {
        expandableList = (ExpandableListView) findViewById(R.id.exListView);
        signHongbaoView = findViewById(R.id.signHongbao);
        signHongbaoView.setVisibility(View.GONE);

        // The header is inflated without a parent because the list itself becomes its parent
        // through addHeaderView.
        View header = getLayoutInflater().inflate(R.layout.view_task_head, null);

        marqueeView = (MarqueeView) header.findViewById(R.id.marqueeView);
        signRewardText = (TextView) header.findViewById(R.id.signReward);

        goldText = (TextView) header.findViewById(R.id.leftGold);
        questionText = (TextView) header.findViewById(R.id.rightQuestion);
        signContainer = (LinearLayout) header.findViewById(R.id.sign_container);

        // The header is added here, before loadTaskList sets an adapter; older platform versions
        // reject addHeaderView once an adapter is set.
        expandableList.addHeaderView(header);

        questionText.setOnClickListener(this);

        loadView = (LoadView2) findViewById(R.id.loadview);
        // Tapping the error page simply repeats the task-list request.
        loadView.setErrorPageClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadTaskList();
            }
        });

        signRewardText.setOnClickListener(this);
    }

    /**
     * Without task info the screen closes with a toast; otherwise it GETs the task list for the
     * current uid plus the common params and, on success, inserts section title rows and installs
     * a new TaskAdapter.
     */
    private void loadTaskList() {
        if (!UserInforManager.getInstance().hasTask()) {
            onBackPressed();
            ToastUtil.showMessage("未检测到账户信息,请重新登录");
            return;
        }
        RequestParams params = new RequestParams();
        params.add("uid", UserInforManager.getInstance().getUserInfor().getUid());
        HttpClient.addCommonParams(params);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onStart() {
                // The loading page covers the list until handleData dismisses it or swaps it for
                // the empty or error page.
                loadView.showLoading("");
            }

            @Override
            public void onSuccess(Object t) {
                handleData((DataBean<NewTaskBean>) t);
            }

            @Override
            public void onError(VolleyError error) {
                loadView.showError();
            }

            void handleData(DataBean<NewTaskBean> nt) {
                // An error or a missing body shows the retry message; an empty or null task list
                // shows the "no tasks" page and leaves the header unfilled.
                if (nt.noErrorData()) {
                    taskData = nt.getData();
                    List<TaskBean> taskBeans = taskData.getTaskList();
                    if (taskBeans == null || taskBeans.size() == 0) {
                        loadView.showEmpty("没有任务了!!!");
                        return;
                    }
                    // Runs before the title rows are inserted; it reads only the sign list and
                    // gold, not the task list.
                    updateSignView();
                    // 在每类任务的第一项前插入一个标题项
                    for (int i = 0; i < taskBeans.size(); i++) {
                        if ("0".equals(taskBeans.get(i).getTastType())) {
                            TaskBean task = new TaskBean();
                            task.setShowType(1);
                            taskBeans.add(i, task);
                            break;
                        }
                    }
                    for (int i = 0; i < taskBeans.size(); i++) {
                        if ("2".equals(taskBeans.get(i).getTastType())) {
                            TaskBean task = new TaskBean();
                            task.setShowType(3);
                            taskBeans.add(i, task);
                            break;
                        }
                    }
                    for (int i = 0; i < taskBeans.size(); i++) {
                        if ("1".equals(taskBeans.get(i).getTastType())) {
                            TaskBean task = new TaskBean();
                            task.setShowType(2);
                            taskBeans.add(i, task);
                            break;
                        }
                    }
                    // The activity is passed as the click listener, so task buttons built by the
                    // adapter are handled by onClick through their tags.
                    TaskAdapter adapter = new TaskAdapter(TaskActivity.this, taskBeans, TaskActivity.this);
                    expandableList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Run after the list is built because it depends on the sign-in state in the
                    // shared user info.
                    updateSignHongbaoVisibility();
                    loadView.dismiss();
                } else {
                    loadView.showEmpty("打开失败,请重试");
                }
            }
        };

        HttpClient.get(API_HOST + NEW_TASK_LIST, new TypeToken<DataBean<NewTaskBean>>() {
        }.getType(), requestTag, params, callback);
    }

    /**
     * When today is not signed, it sets the per-uid show flag to true and hides the entry. When
     * signed, the entry stays hidden while SIGN_HONGBAO_HIDE is true; otherwise it is shown only
     * if the per-uid flag is still true, which a completed share clears in onClick.
     */
    private void updateSignHongbaoVisibility() {
        if (signHongbaoView == null)
            return;
        boolean signIn = UserInforManager.getInstance().getUserInfor().getTask().getSignIn();
        // Defaults to true, so before any bonus dialog has stored a value the entry stays hidden.
        boolean isNoShowHongbaoNotice = PreferenceManager2.getInstance().getBoolean(PrefKeys.SIGN_HONGBAO_HIDE, true);
        if (signIn) {
            // 已签到
            if (isNoShowHongbaoNotice) {
                signHongbaoView.setVisibility(View.GONE);
            } else {
                // The key carries the uid, so each account on the device keeps its own flag.
                String signKey = PrefKeys.SIGN_HONGBAO_SHOW + "_" + UserInforManager.getInstance().getCurrentUid();
                boolean showHongbaoNotice = PreferenceManager2.getInstance().getBoolean(signKey, false);
                if (showHongbaoNotice) {
                    signHongbaoView.setVisibility(View.VISIBLE);
                    signHongbaoView.setOnClickListener(this);
                } else {
                    signHongbaoView.setVisibility(View.GONE);
                }
            }
        } else {
            String signKey = PrefKeys.SIGN_HONGBAO_SHOW + "_" + UserInforManager.getInstance().getCurrentUid();
            PreferenceManager2.getInstance().putBoolean(signKey, true);
            signHongbaoView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header from taskData: gold text, the help URL and the seven day cells with their
     * status drawing and colour.
     */
    private void updateSignView() {
        if (taskData == null) {
            return;
        }
        earnUrl = taskData.getEarnUrl();
        String gold = taskData.getGold();
        if (goldText != null) {
            goldText.setText("金币: " + gold);
        }
        List<SignBean> signs = taskData.getSignList();

        // The row is drawn only when there are exactly seven sign entries and seven child cells;
        // otherwise it keeps its previous state.
        if (signs == null || signs.size() != 7)
            return;
        if (signContainer == null || signContainer.getChildCount() != 7 || signRewardText == null) {
            return;
        }
        // Starts from the disabled "signed" state; a day with status "1" turns the button back on
        // in the loop below.
        signRewardText.setText(getString(R.string.signed_text));
        signRewardText.setEnabled(false);
        signRewardText.setSelected(false);
        signContainer.setVisibility(View.VISIBLE);
        for (int i = 0; i < signs.size(); i++) {
            if (signs.get(i) != null) {
                SignBean signBean = signs.get(i);
                String rewardStatus = signBean.getRewardStatus();
                TextView textView = ((TextView) signContainer.getChildAt(i));
                // The top compound drawable's level follows the numeric status, and non-numeric
                // values give level 0; every cell must have a top drawable.
                textView.getCompoundDrawables()[1].setLevel(NumberUtils.parseInt(rewardStatus, 0));
                // Status "1" marks the day that can be signed: the button is enabled and selected,
                // and its tag stores index i for doDaySign. If several days have "1", the last one
                // wins.
                if ("1".equals(rewardStatus)) {
                    signRewardText.setSelected(true);
                    signRewardText.setText(getString(R.string.sign_text));
                    signRewardText.setEnabled(true);
                    signRewardText.setTag(i);
                    textView.setTextColor(AppApplication.getInstance().getResources().getColor(R.color.common_font_color_6));
                } else if ("0".equals(rewardStatus)) {
                    textView.setTextColor(AppApplication.getInstance().getResources().getColor(R.color.common_font_color_6));
                } else if ("2".equals(rewardStatus)) {
                    textView.setTextColor(AppApplication.getInstance().getResources().getColor(R.color.common_font_color_13));
                } else {
                    textView.setTextColor(AppApplication.getInstance().getResources().getColor(R.color.common_font_color_6));
                }
                textView.setText(signBean.getCondition() + "\n" + signBean.getRewardGold());
            } else {
                signContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps on task buttons, the question text, the sign button, the floating red
        // packet and the three share targets of the share dialog.
        switch (v.getId()) {
            case R.id.tv_button:
                // Task buttons carry their kind under tag_first and, for link tasks, a
                // ChildTaskBean under tag_secong.
                String taskTag = (String) v.getTag(R.id.tag_first);
                if (IS_YAOQING.equals(taskTag)) {
                    String url = "https://web.app.example/apps/my/invite";
                    openWebPage("输入邀请码", url);
                    break;
                }
                if (IS_SHOUTU.equals(taskTag)) {
                    Intent intent = new Intent(TaskActivity.this, WebActivity.class);
                    intent.putExtra("url", "https://web.app.example/apps/apprentice/shareMaster");
                    intent.putExtra("title", "邀请");
                    startActivity(intent);
                    break;
                }

                if (IS_READ.equals(taskTag)) {
                    // The read task returns RESULT_OK with an intent aimed at MainActivity and
                    // closes this screen, leaving the caller to react.
                    setResult(Activity.RESULT_OK, new Intent(this, MainActivity.class));
                    onBackPressed();
                    break;
                }

                if (IS_LINK.equals(taskTag)) {
                    ChildTaskBean bean = (ChildTaskBean) v.getTag(R.id.tag_secong);
                    // Link tasks open the jump URL in WebActivity with the reward time and child
                    // type as extras; an empty URL does nothing, and only a missing bean shows the
                    // invalid-link toast.
                    if (bean != null) {
                        if (!TextUtils.isEmpty(bean.getJumpUrl())) {
                            Intent intent = new Intent(TaskActivity.this, WebActivity.class);
                            intent.putExtra("url", bean.getJumpUrl());
                            intent.putExtra("title", "");
                            intent.putExtra("rewardtime", bean.getRewardTime());
                            intent.putExtra("childtype", bean.getChildType());
                            this.startActivity(intent);
                        }
                    } else {
                        ToastUtil.showMessage("链接失效");
                    }
                    break;
                }

                // Any other tag value is ignored.
                break;

            case R.id.rightQuestion:
                if (!TextUtils.isEmpty(earnUrl)) {
                    openWebPage("如何赚钱", earnUrl);
                }
                break;
            case R.id.signReward:
                if (!UserInforManager.getInstance().hasTask()) {
                    ToastUtil.showMessage(getString(R.string.user_expired));
                    break;
                }
                // When not signed it sends the sign request; when already signed it only relabels
                // the button and stores "1/1" as the local sign state.
                boolean hasSign = UserInforManager.getInstance().getUserInfor().getTask().getSignIn();
                if (!hasSign) {
                    doDaySign();
                } else {
                    signRewardText.setText(getString(R.string.signed_text));
                    UserInforManager.getInstance().getUserInfor().getTask().setSignIn("1/1");
                }
                break;
            case R.id.signHongbao:
                // The floating entry opens the bonus without an error label, so a network failure
                // only stops the animation.
                requestOpenBonus(v, null);
                break;
            case R.id.wx:
            case R.id.circle:
            case R.id.qq:
                // Only views tagged by showShareDialog react. Type "2" or "5" is reported as
                // WeChat, "3" as QQ and every other type as Moments; the label is appended to the
                // share event name.
                if (v.getTag() != null && v.getTag() instanceof ShareImgData) {
                    ShareImgData shareImgData = (ShareImgData) v.getTag();
                    String type = shareImgData.getType();
                    String stringType = "朋友圈";
                    if ("2".equals(type) || "5".equals(type)) {
                        stringType = "微信";
                    } else if ("3".equals(type)) {
                        stringType = "QQ";
                    }
                    ShareHelper3.getInstance().share2(shareImgData, "签到红包分享-" + stringType);
                    String signKey = PrefKeys.SIGN_HONGBAO_SHOW + "_" + UserInforManager.getInstance().getCurrentUid();
                    // Clearing the per-uid flag after a share makes updateSignHongbaoVisibility
                    // hide the entry while the day stays signed.
                    PreferenceManager2.getInstance().putBoolean(signKey, false);
                }

                break;

        }
    }

    /**
     * Posts the daily sign-in for the current uid, with "" as the request tag where loadTaskList
     * passes requestTag. On success it marks today's cell, refreshes the user info and may open
     * the bonus dialog.
     */
    private void doDaySign() {
        if (!UserInforManager.getInstance().hasTask()) {
            ToastUtil.showToast(getString(R.string.user_expired));
            return;
        }
        RequestParams params = new RequestParams();
        params.add("uid", UserInforManager.getInstance().getUserInfor().getUid());
        HttpClient.addCommonParams(params);
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object t) {
                handleData((DataBean<SignHongBaoBean>) t);
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtil.showToast("签到失败,请重试");
            }

            void handleData(DataBean<SignHongBaoBean> data) {
                // Success here is judged with noError rather than noErrorData, then the body is
                // read directly.
                if (data.noError()) {
                    if (signRewardText != null) {
                        signRewardText.setText(getString(R.string.signed_text));
                        signRewardText.setSelected(false);
                        // The local sign state is updated at once so later taps see the day as
                        // signed before the server refresh returns.
                        UserInforManager.getInstance().getUserInfor().getTask().setSignIn("0/1");
                    }
                    SignHongBaoBean bean = data.getData();
                    bean.getIsGetTask("领取成功");
                    if (signContainer != null && signContainer.getChildCount() == 7 && signRewardText != null) {

                        // The day index comes from the tag set in updateSignView; if no Integer
                        // tag is present, the cast fails, is caught and day stays 0. Example: a
                        // tag of 3 colours the fourth cell.
                        int day = 0;
                        try {
                            day = (Integer) signRewardText.getTag();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TextView textView = (TextView) signContainer.getChildAt(day);
                        textView.setTextColor(AppApplication.getInstance().getResources()
                                .getColor(R.color.common_font_color_13));
                        // Level 2 plus colour 13 draw the cell the same way updateSignView draws
                        // status "2".
                        textView.getCompoundDrawables()[1].setLevel(2);


                    }

                    // Refreshes the shared user info; its observer notification then calls
                    // update() and refreshes the gold text.
                    UserInforManager.getInstance().fetchTaskCenter(TaskActivity.this, false);
                    // A null bonus info opens no dialog and only sets SIGN_HONGBAO_HIDE to true.
                    showBonusDialog(data.getData().getBonusInfo());
                } else {
                    // On failure the server message is shown and the button label goes back to the
                    // sign text.
                    ToastUtil.showMessage(data.getUnderstoodMsg());
                    // 修改文字还原
                    if (signRewardText != null) {
                        signRewardText.setText(getString(R.string.sign_text));
                    }
                }
            }
        };
        HttpClient.post(API_HOST + DO_SIGN, new TypeToken<DataBean<SignHongBaoBean>>() {
        }.getType(), "", params, callback);
    }

    private void openWebPage(String title, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(TaskActivity.this, WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    /**
     * Content view shared by the bonus and share dialogs; each show method inflates a new one and
     * overwrites it.
     */
    View dialogView;

    /**
     * A back-key release refreshes the entry's visibility; returning false lets the dialog still
     * handle back, so a cancelable dialog closes.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    updateSignHongbaoVisibility();
                }
            }
            return false;
        }
    };

    /**
     * Builds and shows the bonus dialog from the sign-in response: notice text, an open button
     * that calls requestOpenBonus with the dialog's error label, a close button and an optional
     * native ad.
     */
    private void showBonusDialog(BonusInfo data) {
        if (data != null) {
            // 有数据显示签到红包
            PreferenceManager2.getInstance().putBoolean(PrefKeys.SIGN_HONGBAO_HIDE, false);
            dialogView = getLayoutInflater().inflate(R.layout.dialog_sign_hongbao, null);

            View cancel = dialogView.findViewById(R.id.cancle);
            TextView msg = (TextView) dialogView.findViewById(R.id.bonusNotice);
            View openHongbao = dialogView.findViewById(R.id.btn);
            TextView error_promot = (TextView) dialogView.findViewById(R.id.error_promot);
            msg.setText(data.getBonusNotice());

            openHongbao.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestOpenBonus(openHongbao, error_promot);
                }
            });

            cancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (signDialog != null) {
                        signDialog.dismiss();
                    }
                    updateSignHongbaoVisibility();
                }
            });
            FrameLayout container = (FrameLayout) dialogView.findViewById(R.id.adContainer);
            showNativeAds(data.getAdList(), container);

            // The window feature is requested before any content is set, and the content view is
            // set last, after the window width is fixed.
            signDialog = new CustomDialog(this, R.style.CustomDialogStyle);
            signDialog.setCanceledOnTouchOutside(false);
            signDialog.setOnKeyListener(keyListener);

            signDialog.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
            try {
                // Show is skipped while the activity is finishing, and any exception from show is
                // printed; the window settings below still run.
                if (!isFinishing()) {
                    signDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (signDialog.getWindow() != null) {
                signDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                signDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim2);
                WindowManager.LayoutParams lp = signDialog.getWindow().getAttributes();
                // Fixes the dialog width at 310 dp converted to pixels for the current screen
                // density.
                lp.width = ScreenUtils.dp2px(this, 310);
                signDialog.getWindow().setAttributes(lp);
                signDialog.setCancelable(true);
            }
            signDialog.setContentView(dialogView);
        } else {
            PreferenceManager2.getInstance().putBoolean(PrefKeys.SIGN_HONGBAO_HIDE, true);
        }
    }

    /**
     * Sends the open-bonus request while the button pulses horizontally: its x scale runs from 0
     * to 1 and back every 300 ms around its centre. The pulse starts in onStart and stops on
     * error, on failure, or 500 ms after success.
     */
    private void requestOpenBonus(final View openHongbao, final TextView error_promot) {
        final ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setFillAfter(false);

        RequestParams params = new RequestParams();
        params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
        HttpClient.addCommonParams(params);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
                openHongbao.startAnimation(animation);
                // error_promot is null when called from the floating entry, so every use of it is
                // guarded.
                if (error_promot != null)
                    error_promot.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object t) {
                handleData((DataBean<OpenBouns>) t);
            }

            @Override
            public void onError(VolleyError error) {
                openHongbao.clearAnimation();
                if (error_promot != null)
                    error_promot.setVisibility(View.VISIBLE);
            }

            void handleData(DataBean<OpenBouns> data) {
                if (error_promot != null)
                    error_promot.setVisibility(View.GONE);
                if (data.noErrorData()) {
                    // Kept for showShareDialog, which runs after the delay and reads only this
                    // field.
                    bonusData = data.getData();
                    // 打开分享界面
                    // 更新，不再显示
                    PreferenceManager2.getInstance().putBoolean(PrefKeys.SIGN_HONGBAO_HIDE, false);

                    // The 500 ms delay keeps the pulse visible before the switch. postDelayed on a
                    // view already runs on the UI thread, so the inner runOnUiThread runs its body
                    // at once.
                    openHongbao.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    openHongbao.clearAnimation();
                                    if (signDialog != null) {
                                        signDialog.dismiss();
                                    }
                                    showShareDialog();
                                }
                            });
                        }
                    }, 500);


                } else {
                    openHongbao.clearAnimation();
                    ToastUtil.showMessage(data.getMsg());
                    // Code "18" sets the hide flag, hides the entry and closes the bonus dialog;
                    // other failure codes leave the dialog open so the user can tap again.
                    if ("18".equals(data.getCode())) {
                        PreferenceManager2.getInstance().putBoolean(PrefKeys.SIGN_HONGBAO_HIDE, true);
                        if (signHongbaoView != null)
                            signHongbaoView.setVisibility(View.GONE);
                        if (signDialog != null) {
                            signDialog.dismiss();
                        }
                    }
                }
            }
        };

        // Sent through the base-class helper addPostRequest rather than HttpClient directly.
        addPostRequest(API_HOST + OPEN_BOUNS, new TypeToken<DataBean<OpenBouns>>() {
        }.getType(), params, callback);
    }

    /**
     * Builds the share dialog from bonusData: amount, highlighted description, three share buttons
     * tagged with their share data and an optional ad. It returns early with no data or while the
     * activity is finishing.
     */
    private void showShareDialog() {
        if (bonusData == null || isFinishing())
            return;
        dialogView = getLayoutInflater().inflate(R.layout.dialog_sign_hongbao2share, null);

        dialogView.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                updateSignHongbaoVisibility();
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            }
        });
        String amount = bonusData.getRewardMoney();
        TextView money = (TextView) dialogView.findViewById(R.id.money);
        // An empty amount leaves the layout's default text in place.
        if (!TextUtils.isEmpty(amount)) {
            money.setText(amount);
        }
        TextView msg = (TextView) dialogView.findViewById(R.id.hongbaoDesc);
        // Each "<::>" in the description is filled from the replace list and coloured.
        setHighlightText(msg, bonusData.getDesc(), bonusData.getReplaceList(), "<::>");
        View circle = dialogView.findViewById(R.id.circle);
        View wx = dialogView.findViewById(R.id.wx);
        View qq = dialogView.findViewById(R.id.qq);
        List<ShareImgData> list = bonusData.getShareList();
        // Share data is routed by type: "2" or "5" to WeChat, "4" or "1" to Moments, "3" to QQ. A
        // later entry of the same group overwrites the earlier tag, and a button left untagged
        // does nothing in onClick.
        if (list != null && list.size() > 0) {
            for (ShareImgData imgData : list) {
                if (imgData != null) {
                    String type = imgData.getType();
                    if ("2".equals(type) || "5".equals(type)) {
                        wx.setTag(imgData);
                    } else if ("4".equals(type) || "1".equals(type)) {
                        circle.setTag(imgData);
                    } else if ("3".equals(type)) {
                        qq.setTag(imgData);
                    }
                }
            }
        }
        qq.setOnClickListener(this);
        wx.setOnClickListener(this);
        circle.setOnClickListener(this);

        FrameLayout container = (FrameLayout) dialogView.findViewById(R.id.adContainerShare);
        showNativeAds(bonusData.getAdList(), container);
        // The floating entry is hidden while the share dialog is up; cancel and back restore it
        // through updateSignHongbaoVisibility.
        if (signHongbaoView != null) {
            signHongbaoView.setVisibility(View.GONE);
        }
        shareDialog = new CustomDialog(this, R.style.CustomDialogStyle);
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        shareDialog.setOnKeyListener(keyListener);
        shareDialog.show();
        if (shareDialog.getWindow() != null) {
            shareDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            shareDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim2);
            WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
            lp.width = ScreenUtils.dp2px(this, 310);
            shareDialog.getWindow().setAttributes(lp);
            shareDialog.setCancelable(true);
        }
        shareDialog.setContentView(dialogView);
    }

    /**
     * Replaces each "<::>" in order with the next replacement's text and records where it starts,
     * then colors that range. Example: "得<::>元,共<::>" with "5" and "10" becomes "得5元,共10", with
     * spans [1,2) and [5,7). Each position is kept with the bean it came from; null entries are
     * skipped. Text and list must be non-null.
     */
    private void setHighlightText(TextView textView, String text, List<ReplaceBean> replaceBeans, String replaceFlag) {
        List<Integer> position = new ArrayList<Integer>();
        List<ReplaceBean> positionBeans = new ArrayList<ReplaceBean>();
        for (int i = 0; i < replaceBeans.size(); i++) {
            if (replaceBeans.get(i) != null) {
                // Extra beans beyond the number of placeholders are ignored; placeholders left
                // over when beans run out stay as literal "<::>".
                if (text.indexOf(replaceFlag) != -1) {
                    position.add(text.indexOf(replaceFlag));
                    positionBeans.add(replaceBeans.get(i));
                    // replaceFirst reads the flag as a regular expression and the bean text as a
                    // replacement string, so a "$" or "\" in that text is taken as a group
                    // reference or escape.
                    text = text.replaceFirst(replaceFlag, replaceBeans.get(i).getText());
                }
            }
        }

        SpannableString string = new SpannableString(text);
        for (int i = 0; i < position.size(); i++) {
            // Colour strings go through Color.parseColor, for example "#FF0000"; an unparseable
            // value throws IllegalArgumentException.
            int color = Color.parseColor(positionBeans.get(i).getColor());
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            string.setSpan(span, position.get(i), position.get(i)
                    + positionBeans.get(i).getText().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A fully transparent highlight colour keeps tapped text from showing a selection colour.
        textView.setHighlightColor(0x00000000);
        textView.setText(string);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Copies every non-null ad entry into an AdIdBean list, lets AdPicker choose one and copies
     * its id, type and serial into the combined NativeAd. The container becomes visible only when
     * AdUtils returns a view; a null or empty list leaves it untouched.
     */
    private void showNativeAds(List<NativeAd> adList, FrameLayout container) {
        if (null != adList && !adList.isEmpty()) {
            NativeAd nativeAd = new NativeAd();
            for (NativeAd bean : adList) {
                if (bean != null) {
                    nativeAd.addAdBean(new AdIdBean(bean.getAdType(), bean.getAdId(), bean.getSerialId(), bean.getRates(), bean.getStyle()));
                }
            }

            AdIdBean adBean = new AdPicker().pickAd(nativeAd.getAdIdBeanList());
            if (adBean != null) {
                nativeAd.setAdId(adBean.getAdId());
                nativeAd.setAdType(adBean.getAdType());
                nativeAd.setSerialId(adBean.getSerialId());

                View view = AdUtils.createActivityAdView(this, nativeAd, null);
                if (null != view) {
                    container.addView(view);
                    container.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fetches the next page of marquee messages for the current uid and starts the marquee with
     * them; errors and failed responses retry while retryCount is below 3.
     */
    private void loadMarqueeMessages() {
        if (!UserInforManager.getInstance().hasTask()) {
            ToastUtil.showToast(getString(R.string.user_expired));
            return;
        }
        // Counted before sending. Example: three failures in a row give counts 1, 2 and 3, and the
        // third does not retry, so there are at most three attempts.
        retryCount++;
        RequestParams params = new RequestParams();
        params.add("uid", UserInforManager.getInstance().getUserInfor().getUid());
        params.add("page", pageIndex + "");
        HttpClient.addCommonParams(params);
        HttpCallback callback = new HttpCallback() {

            @Override
            public void onSuccess(Object t) {
                handleData((DataBean<List<String>>) t);
            }

            @Override
            public void onError(VolleyError error) {
                if (retryCount < 3) {
                    loadMarqueeMessages();
                }
            }

            void handleData(DataBean<List<String>> data) {
                if (data.noErrorData()) {
                    List<String> messages = data.getData();
                    // An empty page neither resets the count, advances the page nor retries, so
                    // loading stops until something calls this method again.
                    if (messages.size() > 0 && marqueeView != null) {
                        retryCount = 0;
                        pageIndex++;
                        // The listener is passed so that the end of the marquee animation can
                        // request the next page.
                        marqueeView.startWithList(messages, marqueeAnimListener);
                    }
                } else {
                    if (retryCount < 3) {
                        loadMarqueeMessages();
                    }
                }
            }
        };

        HttpClient.post(API_HOST + ROLL_MESSAGE, new TypeToken<DataBean<List<String>>>() {
        }.getType(), "", params, callback);
    }

    /**
     * Triggers the next marquee page when the marquee reaches its last entry.
     */
    Animation.AnimationListener marqueeAnimListener = new AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (marqueeView != null) {
                int position = marqueeView.getPosition();
                int childCount = marqueeView.getChildCount();
                // Loads more once the current position is the last child. Example: with 5
                // children, position 4 gives 5 >= 5 and starts a request.
                if (position + 1 >= childCount) {
                    loadMarqueeMessages();
                }
            }
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        updateGoldText();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the observer list no longer refers to this destroyed
        // activity.
        UserInforManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }
}
