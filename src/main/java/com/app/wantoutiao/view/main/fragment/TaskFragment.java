/*
 * Runs the task center screen: a header with a scrolling message strip, the user's gold, a
 * seven-day sign-in strip and a sign button, above an expandable task list that TaskAdapter fills.
 * On first view creation the fragment loads the task list and the message pages. refreshSignState
 * fills the sign strip and tags the sign button with the signable day's index, which the sign
 * request later reads. A successful sign-in may open a free bonus dialog, whose open request leads
 * on to a share dialog. Two preference flags, FREE_BONUS_RECEIVED and SIGN_BONUS_SHARE_PENDING
 * keyed by the current uid, decide whether the floating bonus view shows.
 */
package com.app.wantoutiao.view.main.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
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
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.ad.AdUtils;
import com.app.wantoutiao.adapter.TaskAdapter;
import com.app.wantoutiao.base.BaseFragment;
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
import com.app.wantoutiao.manager.PrefsManager;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.helper.AdPicker;
import com.app.wantoutiao.helper.ShareHelper3;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * One click listener serves the header views, the floating bonus view, the share buttons in the
 * share dialog and tv_button views carrying tag_first strings. The fragment also observes
 * UserInforManager so that gold can be redrawn when user data changes.
 */
public class TaskFragment extends BaseFragment implements OnClickListener, Observer {

    private View rootView;
    private MarqueeView marqueeView;
    private ExpandableListView expandableList;
    private TextView signReward, goldView, rightQuestion;
    /**
     * Set in onAttach. Used as the context for the adapter, the dialogs and the ad views, and to
     * post the share dialog onto the UI thread.
     */
    private Activity activity;
    private LoadView2 loadview;
    /**
     * Last task payload that arrived with no error. refreshSignState reads it, and
     * handleSignResponse reads it again to find the signed day's reward text.
     */
    private NewTaskBean taskData;
    private LinearLayout sign_container;
    /**
     * Filled from taskData in refreshSignState. While it is null or empty, a click on
     * rightQuestion does nothing.
     */
    private String earnUrl;
    /**
     * Payload from a successful open-bonus request. showShareDialog draws nothing while it is
     * null.
     */
    private OpenBouns bonusData;
    /**
     * retryCount counts message requests since the last non-empty page and goes up before each
     * request. Example: first call makes it 1, an error retries at 2, another error retries at 3,
     * and a third error stops because 3 < 3 is false. pageNumber is the page sent to the message
     * endpoint and goes up after each non-empty page.
     */
    private int retryCount = 0, pageNumber = 1;
    /**
     * Holds whichever dialog layout was built last. Both showBonusDialog and showShareDialog
     * overwrite it.
     */
    View dialogView;
    private Dialog bonusDialog, shareDialog;
    /**
     * Floating bonus view in the root layout. Only updateSignHongbao, the open-bonus results and
     * showShareDialog change whether it is visible.
     */
    private View signHongbao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy. Until then every notification runs update(),
        // which redraws the gold.
        UserInforManager.getInstance().addObserver(this);
        loadMarqueeMessages();
    }


    @Override
    public void onAttach(Context context) {
        // The cast needs the host to be an Activity. Any other Context throws ClassCastException
        // before super runs.
        activity = (Activity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is cached, so inflation, listener wiring and the first loads run only on the
        // first call. Later calls return the same hierarchy with its current state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_task, null);
            expandableList = (ExpandableListView) rootView.findViewById(R.id.exListView);
            //签到红包
            signHongbao = rootView.findViewById(R.id.signHongbao);
            // Kept hidden until updateSignHongbao decides, which runs only after a non-empty task
            // list has loaded.
            signHongbao.setVisibility(View.GONE);
            View taskHead = inflater.inflate(R.layout.view_task_head, null);
            marqueeView = (MarqueeView) taskHead.findViewById(R.id.marqueeView);
            signReward = (TextView) taskHead.findViewById(R.id.signReward);
            goldView = (TextView) taskHead.findViewById(R.id.leftGold);
            rightQuestion = (TextView) taskHead.findViewById(R.id.rightQuestion);
            sign_container = (LinearLayout) taskHead.findViewById(R.id.sign_container);
            // The header is attached here, before any adapter exists. handleTaskList sets the
            // adapter later, each time the list loads.
            expandableList.addHeaderView(taskHead);
            rightQuestion.setOnClickListener(this);
            loadview = ((LoadView2) rootView.findViewById(R.id.loadview));
            // Tapping the error page sends the task list request again.
            loadview.setErrorPageClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTaskList();
                }
            });
            signReward.setOnClickListener(this);
            // Shows the gold cached in user info right away. refreshSignState replaces it with
            // taskData's gold once the list arrives.
            refreshGold();
            loadTaskList();
            loadMarqueeMessages();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        UserInforManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    boolean hidden;

    @Override
    public void onHiddenChanged(boolean hidden) {
        this.hidden = hidden;
        super.onHiddenChanged(hidden);
    }

    /**
     * Without task data on the user, only a toast is shown and no request is sent. Otherwise the
     * signed uid is posted, and the loading, error or result page is shown as the request moves
     * along.
     */
    public void loadTaskList() {
        if (!UserInforManager.getInstance().hasTask()) {
            ToastUtil.showMessage("未检测到账户信息,请重新登录");
            return;
        }
        RequestParams params = new RequestParams();
        params.add("uid", UserInforManager.getInstance().getUserInfor().getUid());
        HttpClient.signParams(params);
        HttpCallback<DataBean<NewTaskBean>> callback = new HttpCallback<DataBean<NewTaskBean>>() {

            @Override
            public void onStart() {
                loadview.showLoading("");
            }

            @Override
            public void onSuccess(DataBean<NewTaskBean> result) {
                handleTaskList(result);
            }

            @Override
            public void onError(VolleyError error) {
                loadview.showError();
            }

            public void handleTaskList(DataBean<NewTaskBean> result) {
                // Only a result with no error and with data is parsed. Any other result shows the
                // retry message on the empty page.
                if (result.noErrorData()) {
                    taskData = result.getData();
                    List<TaskBean> taskList = taskData.getTaskList();
                    if (null != taskList && taskList.size() != 0) {
                        // Runs before the list is built, so earnUrl, the gold and the sign strip
                        // reflect the same payload the adapter shows.
                        refreshSignState();
                        int indexDay = 0;
                        //首先判断是从新手任务开始的,则要增加一个新手任务tab分割
                        if ("0".equals(taskList.get(indexDay).getTastType())) {
                            TaskBean newbieHeader = new TaskBean();
                            newbieHeader.setShowType(1);
                            taskList.add(indexDay, newbieHeader);
                        }
                        //然后再添加日常任务说明
                        TaskBean dailyHeader = new TaskBean();
                        dailyHeader.setShowType(2);
                        // Puts the showType 2 header just before the first type "1" task. The
                        // break is required: after the insert, the same task sits at i+1, so the
                        // loop would find it again and keep inserting. Example: [H1,0,0,1,1] gives
                        // a hit at i=3 and becomes [H1,0,0,D2,1,1]. Header beans have no task
                        // type, so they never match. A list with no type "1" task gets no daily
                        // header.
                        for (int i = 0; i < taskList.size(); i++) {
                            TaskBean bean = taskList.get(i);
                            if ("1".equals(bean.getTastType())) {
                                taskList.add(i, dailyHeader);
                                break;
                            }
                        }
                        // A new adapter is built on every load from the edited list. The fragment
                        // is passed to it.
                        TaskAdapter adapter = new TaskAdapter(activity, taskList, TaskFragment.this);
                        expandableList.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // The floating bonus view is re-evaluated each time the list loads.
                        updateSignHongbao();
                        loadview.showContent();
                    } else {
                        loadview.showEmpty("没有任务了!!!");
                    }
                } else {
                    loadview.showEmpty("打开失败,请重试");
                }
            }
        };
        HttpClient.request("https://api.taskapp.example/taskcenter/newTaskList",
                new TypeToken<DataBean<NewTaskBean>>() {
                }.getType(),
                "TaskFragment", params, callback);
    }


    /**
     * When not signed in, the share flag for this uid is set to true and the view is hidden. When
     * signed in, the view shows, and takes this fragment's click, only if the free bonus is not
     * marked received and the flag is still true. Every other case hides it.
     */
    private void updateSignHongbao() {
        if (signHongbao != null) {
            //签在状态
            boolean isSign = UserInforManager.getInstance().getUserInfor().getTask().getSignIn();
            //免费红包是否已领取
            boolean hadGiftRed = PrefsManager.getInstance().getBoolean(PrefKeys.FREE_BONUS_RECEIVED, true);
            if (isSign) {
                if (hadGiftRed) {
                    signHongbao.setVisibility(View.GONE);
                } else {
                    // This flag is cleared in onClick as soon as a share button has passed its
                    // data to ShareHelper3.
                    boolean shareSuc = PrefsManager.getInstance().getBoolean(PrefKeys.SIGN_BONUS_SHARE_PENDING + "_" + UserInforManager.getInstance().getCurrentUid(), false);
                    if (shareSuc) {
                        signHongbao.setVisibility(View.VISIBLE);
                        signHongbao.setOnClickListener(this);
                    } else {
                        signHongbao.setVisibility(View.GONE);
                    }
                }
            } else {
                PrefsManager.getInstance().putBoolean(PrefKeys.SIGN_BONUS_SHARE_PENDING + "_" + UserInforManager.getInstance().getCurrentUid(), true);
                signHongbao.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The strip is drawn only when the payload has exactly seven days and the container has
     * exactly seven children. Otherwise earnUrl and the gold still update but the strip is left as
     * it is. The sign button starts disabled and is enabled only by a day with status "1". If
     * several days have that status, the last one sets the button's text and tag.
     */
    private void refreshSignState() {
        if (taskData != null) {
            earnUrl = taskData.getEarnUrl();
            String gold = taskData.getGold();
            if (goldView != null) {
                goldView.setText("金币: " + gold);
            }
            List<SignBean> signList = taskData.getSignList();
            if (null != signList && signList.size() == 7 && sign_container != null && sign_container.getChildCount() == 7 && signReward != null) {
                signReward.setEnabled(false);
                signReward.setSelected(false);
                sign_container.setVisibility(View.VISIBLE);
                for (int i = 0; i < signList.size(); i++) {
                    if (null != signList.get(i)) {
                        SignBean signBean = signList.get(i);
                        String rewardStatus = signBean.getRewardStatus();
                        // Each child's top compound drawable gets a level equal to the numeric
                        // status, or 0 if it isn't a number. Each child therefore needs a top
                        // drawable.
                        TextView chileView = (TextView) sign_container.getChildAt(i);
                        int level = NumberUtils.parseInt(rewardStatus, 0);
                        chileView.getCompoundDrawables()[1].setLevel(level);
                        // Status "2" uses color 13 and every other status uses color 6. Example:
                        // statuses [2,2,1,0,0,0,0] color days 0 and 1 with color 13, tag the
                        // button with 2, and show day 2's reward gold on it.
                        if ("1".equals(rewardStatus)) {
                            signReward.setSelected(true);
                            signReward.setText(signBean.getRewardGold());
                            signReward.setEnabled(true);
                            signReward.setTag(i);
                            chileView.setTextColor(AppApplication.getInstance().getResources().getColor(R.color.common_font_color_6));
                        } else if ("0".equals(rewardStatus)) {
                            chileView.setTextColor(AppApplication.getInstance().getResources().getColor(R.color.common_font_color_6));
                        } else if ("2".equals(rewardStatus)) {
                            chileView.setTextColor(AppApplication.getInstance().getResources().getColor(R.color.common_font_color_13));
                        } else {
                            chileView.setTextColor(AppApplication.getInstance().getResources().getColor(R.color.common_font_color_6));
                        }
                        chileView.setText(signBean.getCondition() + "\n" + signBean.getRewardGold());
                    } else {
                        // A null day hides the whole container, but the loop still draws the days
                        // after it.
                        sign_container.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Reads the cached user task, not taskData. Runs at view creation and on every observer
     * update.
     */
    private void refreshGold() {
        if (goldView != null && UserInforManager.getInstance().hasTask()) {
            goldView.setText("金币: " + UserInforManager.getInstance().getUserInfor().getTask().getGold());
        }
    }

    /**
     * Posts the uid and the current page number. Each call counts toward the three-attempt limit
     * that the callback enforces.
     */
    private void loadMarqueeMessages() {
        if (!UserInforManager.getInstance().hasTask()) {
            ToastUtil.show(getString(R.string.user_expired));
            return;
        }
        retryCount++;
        RequestParams params = new RequestParams();
        params.add("uid", UserInforManager.getInstance().getUserInfor().getUid());
        params.add("page", "" + pageNumber);
        HttpClient.signParams(params);
        HttpCallback<DataBean<List<String>>> callback = new HttpCallback<DataBean<List<String>>>() {

            @Override
            public void onSuccess(DataBean<List<String>> stringDataBean) {
                handleMarqueeResponse(stringDataBean);
            }

            @Override
            public void onError(VolleyError error) {
                // Each failed attempt calls the loader again until retryCount reaches 3. After
                // that nothing more is requested until a marquee animation end or a new view
                // creation calls it.
                if (retryCount < 3) {
                    //有错，再请求一次
                    loadMarqueeMessages();
                }
            }

            public void handleMarqueeResponse(DataBean<List<String>> stringArrayDataBean) {
                if (stringArrayDataBean.noErrorData()) {
                    List<String> data = stringArrayDataBean.getData();
                    // A non-empty page resets the retry count and moves on to the next page. An
                    // empty page does neither and does not retry, and it starts no marquee.
                    if (data.size() > 0 && marqueeView != null) {
                        retryCount = 0;
                        pageNumber++;
                        marqueeView.startWithList(data, marqueeAnimationListener);
                    }
                } else {
                    // A result flagged with an error counts toward the same three-attempt limit as
                    // a network error.
                    if (retryCount < 3) {
                        loadMarqueeMessages();
                    }
                }
            }

        };
        HttpClient.submit("https://api.taskapp.example/taskcenter/randWithdrawMsg",
                new TypeToken<DataBean<List<String>>>() {
                }.getType(), "", params, callback);
    }

    /**
     * Lets the message strip page itself. Whenever an animation ends while position + 1 has
     * reached the child count, the next page is requested. Example: with 5 children, the end at
     * position 4 triggers a load.
     */
    Animation.AnimationListener marqueeAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (null != marqueeView) {
                int position = marqueeView.getPosition();
                int count = marqueeView.getChildCount();
                if ((position + 1) >= count) {
                    loadMarqueeMessages();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //分享到微信之类的
            case R.id.circle:
            case R.id.qq:
            case R.id.wx:
                // Share buttons get ShareImgData tags only in showShareDialog, for types found in
                // the bonus payload. An untagged button does nothing.
                if (v.getTag() == null || !(v.getTag() instanceof ShareImgData)) {
                    return;
                }
                ShareImgData data = (ShareImgData) v.getTag();
                String type = data.getType();
                String shareType = "朋友圈";
                // Types "2" and "5" get one label and "3" another. Every other type, "4" included,
                // falls to the default label, which is added to the share event name.
                if ("2".equals(type) || "5".equals(type)) {
                    shareType = "微信";
                } else if ("3".equals(type)) {
                    shareType = "QQ";
                } else {
                    shareType = "朋友圈";
                }
                ShareHelper3.getInstance().share2(data, "签到红包分享-" + shareType);
                //分享成功标识
                PrefsManager.getInstance().putBoolean(PrefKeys.SIGN_BONUS_SHARE_PENDING + "_" + UserInforManager.getInstance().getCurrentUid(), false);

                break;
            case R.id.rightQuestion:
                //每日任务说明跳到访问
                if (!TextUtils.isEmpty(earnUrl)) {
                    openWebPage("如何赚钱", earnUrl);
                }
                break;
            // The floating view is its own animated button. Passing null means no error text is
            // shown when the request fails.
            case R.id.signHongbao:
                requestOpenBonus(v, null);
                break;
            case R.id.signReward:
                // Without task data, the user-expired toast is shown and nothing is sent.
                if (!UserInforManager.getInstance().hasTask()) {
                    ToastUtil.showMessage(getString(R.string.user_expired));
                    break;
                }
                boolean signIn = UserInforManager.getInstance().getUserInfor().getTask().getSignIn();
                // When not yet signed in, the sign request is sent. Otherwise the button is
                // switched off and the cached sign state is set to "1/1" with no request.
                if (!signIn) {
                    requestDaySign();
                } else {
                    signReward.setSelected(false);
                    signReward.setEnabled(false);
                    UserInforManager.getInstance().getUserInfor().getTask().setSignIn("1/1");
                }
                break;
            case R.id.tv_button:
                // tag_first picks the action. "is_read" does nothing here. "is_link" needs a
                // ChildTaskBean in tag_secong, and a missing one shows the broken-link toast.
                String tag = (String) v.getTag(R.id.tag_first);
                if ("is_yaoqing".equals(tag)) {
                    String url = "https://h5.taskapp.example/apps/my/invite";
                    openWebPage("输入邀请码", url);
                } else if ("is_shoutu".equals(tag)) {
                    String url = "https://h5.taskapp.example/apps/apprentice/shareMaster";
                    // Starts WebActivity directly rather than through openWebPage, since this URL
                    // is a constant.
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "邀请");
                    startActivity(intent);
                } else if ("is_read".equals(tag)) {
                } else if ("is_link".equals(tag)) {
                    ChildTaskBean childTask = (ChildTaskBean) v.getTag(R.id.tag_secong);
                    if (childTask != null) {
                        String jumpUrl = childTask.getJumpUrl();
                        openWebPage(childTask.getChildTitle(), jumpUrl);
                    } else {
                        ToastUtil.showMessage("链接失效");
                    }
                }
                break;
        }

    }

    /**
     * A null or empty URL is ignored silently. Otherwise WebActivity is opened with the given
     * title.
     */
    private void openWebPage(String title, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    /**
     * Does nothing beyond a toast when there is no task data. A successful sign-in turns the
     * button off, stores "0/1" as the cached sign state, and redraws the tagged day as signed. It
     * then refreshes task info through fetchTaskCenter and hands the returned bonus info to
     * showBonusDialog.
     */
    private void requestDaySign() {
        if (!UserInforManager.getInstance().hasTask()) {
            ToastUtil.show(getString(R.string.user_expired));
            return;
        }
        RequestParams params = new RequestParams();
        params.add("uid", UserInforManager.getInstance().getUserInfor().getUid());
        HttpClient.signParams(params);
        HttpCallback<DataBean<SignHongBaoBean>> callback = new HttpCallback<DataBean<SignHongBaoBean>>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(DataBean<SignHongBaoBean> result) {
                handleSignResponse(result);
            }

            public void handleSignResponse(DataBean<SignHongBaoBean> result) {
                if (result.noError()) {
                    if (null != signReward) {
                        signReward.setSelected(false);
                        UserInforManager.getInstance().getUserInfor().getTask().setSignIn("0/1");
                    }
                    result.getData().getIsGetTask("领取成功");
                    // signReward.getTag() holds the index set in refreshSignState.
                    if (sign_container != null && sign_container.getChildCount() == 7 && signReward.getTag() != null) {
                        // Reads the signable day's index that refreshSignState tagged signReward
                        // with. With no day tagged the strip is left as it is.
                        int index = (int) signReward.getTag();
                        if (taskData != null) {
                            List<SignBean> list = taskData.getSignList();
                            if (null != list && list.get(index) != null) {
                                // The button shows that day's reward gold. If the day entry is
                                // null, it shows the signed text instead.
                                signReward.setText(list.get(index).getRewardGold());
                            } else {
                                signReward.setText(getString(R.string.signed_text));
                            }
                        }
                        TextView chileView = (TextView) sign_container.getChildAt(index);
                        chileView.setTextColor(AppApplication.getInstance().getResources().getColor(R.color.common_font_color_13));
                        // Level 2 and color 13 match what refreshSignState draws for status "2",
                        // so the day looks signed without a reload.
                        chileView.getCompoundDrawables()[1].setLevel(2);
                    }
                    // Passes false as the second argument while refreshing the user's task center
                    // data.
                    UserInforManager.getInstance().fetchTaskCenter(activity, false);
                    //获取免费红包
                    showBonusDialog(result.getData().getBonusInfo());
                } else {
                    // On failure the button and strip stay as they are, and the server's readable
                    // message is shown.
                    ToastUtil.showMessage(result.getUnderstoodMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtil.show("签到失败,请重试");
            }
        };

        HttpClient.submit("https://api.taskapp.example/taskcenter/daySign",
                new TypeToken<DataBean<SignHongBaoBean>>() {
                }.getType(), "", params, callback);
    }

    @Override
    public void update(Observable observable, Object data) {
        //请求刷新金币
        refreshGold();
    }

    /**
     * 签到第一次分享免费拆红包弹窗
     */
    private void showBonusDialog(BonusInfo data) {
        //data为null时表示今天已签到红包已领取过
        if (data != null) {
            // Marks the free bonus as not yet received. From then on, updateSignHongbao can show
            // the floating view once the user has signed in and the share flag is still set.
            PrefsManager.getInstance().putBoolean(PrefKeys.FREE_BONUS_RECEIVED, false);
            dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_sign_hongbao, null);
            View cancle = dialogView.findViewById(R.id.cancle);
            TextView bonusNotice = (TextView) dialogView.findViewById(R.id.bonusNotice);
            final View btn = dialogView.findViewById(R.id.btn);
            final TextView errorPromot = (TextView) dialogView.findViewById(R.id.error_promot);
            bonusNotice.setText(data.getBonusNotice());
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog button opens the bonus with the dialog's error text. The error
                    // text is hidden when the request starts and shown on a network error.
                    requestOpenBonus(btn, errorPromot);
                }
            });
            // Closing the dialog re-checks the floating view, which shows it if the bonus is still
            // unopened.
            cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bonusDialog != null) {
                        bonusDialog.dismiss();
                    }
                    updateSignHongbao();
                }
            });
            FrameLayout view = (FrameLayout) dialogView.findViewById(R.id.adContainer);
            addAdView(data.getAdList(), view);
            bonusDialog = new CustomDialog(activity, R.style.CustomDialogStyle);
            // Touches outside the dialog do nothing. The back key runs backKeyListener and still
            // cancels the dialog, since it is cancelable.
            bonusDialog.setCanceledOnTouchOutside(false);
            bonusDialog.setOnKeyListener(backKeyListener);
            // Called before setContentView, as Android requires for window features.
            bonusDialog.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
            bonusDialog.show();
            Window window = bonusDialog.getWindow();
            if (window != null) {
                window.getAttributes().gravity = Gravity.CENTER;
                window.setWindowAnimations(R.style.dialogWindowAnim2);

                WindowManager.LayoutParams lp = bonusDialog.getWindow().getAttributes();
                // Sets the dialog width to 310 dp in pixels. The height keeps the window's current
                // value.
                lp.width = ScreenUtils.dip2px(null, 310.0F);
                bonusDialog.getWindow().setAttributes(lp);
                bonusDialog.setCancelable(true);
            }
            bonusDialog.setContentView(dialogView);
        } else {
            // A null bonus counts as already received, which keeps the floating view hidden.
            PrefsManager.getInstance().putBoolean(PrefKeys.FREE_BONUS_RECEIVED, true);
        }

    }

    /**
     * Null or empty lists add nothing. Each non-null entry is copied into a candidate list on a
     * fresh NativeAd, and AdPicker chooses one. The chosen id, type and serial are copied back
     * before the view is built. The container is shown only when a view is actually created, so it
     * keeps its layout visibility otherwise.
     */
    private void addAdView(List<NativeAd> adList, FrameLayout view) {
        if (adList == null || adList.isEmpty()
                || adList == null || adList.isEmpty()) {
            return;
        }
        NativeAd nativeAd = new NativeAd();
        for (NativeAd item : adList) {
            if (item != null) {
                nativeAd.addAdBean(new AdIdBean(item.getAdType(), item.getAdId(), item.getSerialId(), item.getRates(), item.getStyle()));
            }
        }
        AdIdBean adIdBean = new AdPicker().pickAd(nativeAd.getAdIdBeanList());
        if (adIdBean != null) {
            nativeAd.setAdId(adIdBean.getAdId());
            nativeAd.setAdType(adIdBean.getAdType());
            nativeAd.setSerialId(adIdBean.getSerialId());
            View adView = AdUtils.createActivityAdView(activity, nativeAd, null);
            if (adView != null) {
                view.addView(adView);
                view.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Shared by both dialogs. On back key release the floating view is re-checked. Returning false
     * leaves the normal back handling in place, so the dialog still cancels.
     */
    DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                updateSignHongbao();
            }
            return false;
        }
    };

    private void requestOpenBonus(final View btn, final TextView errorPromot) {
        // Scales X from 0 to 1 and back about the center every 300 ms, with Y fixed at 1. It
        // repeats until clearAnimation runs: on a network error, on a failed result, or 500 ms
        // after a success.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setFillAfter(false);

        RequestParams params = new RequestParams();
        params.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
        HttpClient.signParams(params);
        HttpCallback<DataBean<OpenBouns>> callback = new HttpCallback<DataBean<OpenBouns>>() {

            @Override
            public void onStart() {
                super.onStart();
                btn.startAnimation(scaleAnimation);
                if (errorPromot != null) {
                    errorPromot.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(DataBean<OpenBouns> task) {
                handleOpenBonusResponse(task);
            }

            @Override
            public void onError(VolleyError error) {
                btn.clearAnimation();
                if (errorPromot != null) {
                    errorPromot.setVisibility(View.VISIBLE);
                }
            }

            public void handleOpenBonusResponse(DataBean<OpenBouns> task) {
                if (errorPromot != null) {
                    errorPromot.setVisibility(View.GONE);
                }
                // A success stores the payload and marks the bonus not received. After 500 ms it
                // stops the animation, closes the bonus dialog and opens the share dialog, in that
                // order.
                if (task.noErrorData()) {
                    bonusData = task.getData();
                    PrefsManager.getInstance().putBoolean(PrefKeys.FREE_BONUS_RECEIVED, false);
                    btn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btn.clearAnimation();
                                    if (bonusDialog != null) {
                                        bonusDialog.dismiss();
                                    }
                                    //开始弹窗
                                    showShareDialog();
                                }
                            });
                        }
                    }, 500);
                } else {
                    btn.clearAnimation();
                    ToastUtil.showMessage(task.getMsg());
                    String code = task.getCode();
                    // Only server code "18" marks the bonus received and closes both the floating
                    // view and the dialog. Other failures only show the message.
                    if ("18".equals(code)) {
                        PrefsManager.getInstance().putBoolean(PrefKeys.FREE_BONUS_RECEIVED, true);
                        if (signHongbao != null) {
                            signHongbao.setVisibility(View.GONE);
                        }
                        if (bonusDialog != null) {
                            bonusDialog.dismiss();
                        }

                    }
                }
            }

        };
        HttpClient.request("https://api.taskapp.example/taskcenter/openBonus",
                new TypeToken<DataBean<OpenBouns>>() {
                }.getType(),
                "TaskFragment", params, callback);
    }

    private void showShareDialog() {
        // Draws nothing without a bonus payload or when the activity is gone or finishing.
        if (bonusData != null && activity != null && !activity.isFinishing()) {
            dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_sign_hongbao2share, null);
            dialogView.findViewById(R.id.cancle).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSignHongbao();
                    if (shareDialog != null) {
                        shareDialog.dismiss();
                    }
                }
            });
            TextView money = (TextView) dialogView.findViewById(R.id.money);
            String rewardMoney = bonusData.getRewardMoney();
            if (!TextUtils.isEmpty(rewardMoney)) {
                money.setText(rewardMoney);
            }
            TextView hongbaoDesc = (TextView) dialogView.findViewById(R.id.hongbaoDesc);
            // "<::>" is the marker that setHighlightText replaces with each colored text.
            setHighlightText(hongbaoDesc, bonusData.getDesc(), bonusData.getReplaceList(), "<::>");
            //分享
            View circle = dialogView.findViewById(R.id.circle);
            View wx = dialogView.findViewById(R.id.wx);
            View qq = dialogView.findViewById(R.id.qq);
            List<ShareImgData> shareList = bonusData.getShareList();
            // Types "2"/"5", "4" and "3" tag the three share buttons. A later entry of the same
            // type overwrites an earlier tag, and other types are ignored.
            if (null != shareList && shareList.size() > 0) {
                for (ShareImgData shareImgData : shareList) {
                    if (shareImgData == null) {
                        continue;
                    }
                    String type = shareImgData.getType();
                    if ("2".equals(type) || "5".equals(type)) {
                        wx.setTag(shareImgData);
                    } else if ("4".equals(type)) {
                        circle.setTag(shareImgData);
                    } else if ("3".equals(type)) {
                        qq.setTag(shareImgData);
                    }
                }
            }
            // All three buttons get this fragment's click, but onClick returns at once for any
            // button left untagged.
            qq.setOnClickListener(this);
            wx.setOnClickListener(this);
            circle.setOnClickListener(this);
            //广告
            FrameLayout view = (FrameLayout) dialogView.findViewById(R.id.adContainerShare);
            addAdView(bonusData.getAdList(), view);
            // The floating view is hidden while the share dialog is up. Cancel or back then
            // re-checks it through updateSignHongbao.
            if (signHongbao != null) {
                signHongbao.setVisibility(View.GONE);
            }
            shareDialog = new CustomDialog(activity, R.style.CustomDialogStyle);
            shareDialog.setCanceledOnTouchOutside(false);
            shareDialog.requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
            shareDialog.setOnKeyListener(backKeyListener);
            shareDialog.show();
            Window window = shareDialog.getWindow();
            if (window != null) {
                window.getAttributes().gravity = Gravity.CENTER;
                window.setWindowAnimations(R.style.dialogWindowAnim2);

                WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
                lp.width = ScreenUtils.dip2px(null, 310.0F);
                shareDialog.getWindow().setAttributes(lp);
                shareDialog.setCancelable(true);
            }
            shareDialog.setContentView(dialogView);
        }
    }

    /**
     * Each non-null bean replaces the first remaining marker and records where its text starts.
     * Markers are used left to right, so a later replacement never moves an earlier start.
     * Example: "Get <::> or <::>" with texts "10" and "20" records 4, then 10, giving "Get 10 or
     * 20" with spans [4,6) and [10,12). Extra beans are skipped and extra markers stay in the
     * text. Each bean's color must be a string Color.parseColor accepts.
     */
    private void setHighlightText(TextView tipText, String text, List<ReplaceBean> replaceBeanList, String sign) {
        ArrayList<Integer> spanStarts = new ArrayList<>();
        ArrayList<ReplaceBean> spanBeans = new ArrayList<>();
        for (int i = 0; i < replaceBeanList.size(); i++) {
            if (replaceBeanList.get(i) == null) {
                continue;
            }
            if (text.indexOf(sign) != -1) {
                int startIndex = text.indexOf(sign);
                spanStarts.add(startIndex);
                spanBeans.add(replaceBeanList.get(i));
                text = text.replaceFirst(sign, replaceBeanList.get(i).getText());
            }
        }

        SpannableString spannableString = new SpannableString(text);
        for (int i = 0; i < spanStarts.size(); i++) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(spanBeans.get(i).getColor()));
            spannableString.setSpan(colorSpan, spanStarts.get(i), spanStarts.get(i) + spanBeans.get(i).getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A highlight color of 0 means no press highlight is drawn over the text.
        tipText.setHighlightColor(0);
        tipText.setText(spannableString);
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
