/*
 * Holds the process-wide current user and its task data, loading the user lazily from DataCenter
 * and refreshing both over HTTP. A silent re-login in localWeiLogin stores the returned user as
 * pending, then calls fetchTaskCenter. Only when the task response arrives is that pending user
 * given its task and made current, and isLogin needs both parts. Each task refresh saves the task
 * and notifies Observable observers and EventBus subscribers, then may show a new-friend tip, a
 * store-rating dialog or a red-envelope prompt that a delayed Handler message closes after three
 * seconds.
 */
package com.app.wantoutiao.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.app.utils.util.DeviceUtil;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.infor.UserInfor;
import com.app.wantoutiao.bean.infor.UserTask;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.dialog.InputDialogHelper;
import com.app.wantoutiao.data.DataCenter;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.helper.BlacklistHelper;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.view.login.PhoneLoginNewActivity;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.google.gson.reflect.TypeToken;
import com.blankj.utilcode.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Singleton that is also the click listener for the store-rating dialog's three buttons; observers
 * registered through Observable hear every notifyChanged call.
 */
public class UserInforManager extends Observable  implements View.OnClickListener{

    /**
     * Created on the first getInstance call, with no locking.
     */
    private static UserInforManager instance;
    /**
     * Current user, or null until it is set or loaded from DataCenter by getUserInfor.
     */
    private UserInfor userInfor;
    /**
     * User returned by the weiLogin request, waiting for its task data; fetchTaskCenter promotes
     * it to userInfor and clears it.
     */
    private UserInfor pendingUserInfor;
    /**
     * Set through setHongbaoPending and cleared by showHongbaoDialog, so the prompt shows once per
     * request.
     */
    private boolean hongbaoPending;
    /**
     * Activity that last showed the store dialog; onClick uses it to launch the store and to play
     * the transition.
     */
    private Activity marketActivity;
    /**
     * Built on the first startPhoneLogin call and reused for later logins.
     */
    private Intent loginIntent;
    /**
     * Request code that startPhoneLogin passes to startActivityForResult, so the caller's
     * onActivityResult can match the login result.
     */
    public static final int REQUEST_LOGIN_CODE = 190;
    /**
     * 当前登录用户id，全局
     */
    private String currentUid;

    /**
     * Reads the field through hasTask, which does not load from disk, so a saved user that is not
     * yet loaded, or has no task, yields "0".
     */
    public String getCurrentUid() {
        if(getInstance().hasTask()){
            currentUid = getUserInfor().getUid();
        }else
            currentUid="0";
        return currentUid;
    }

    /**
     * setChanged must come first, because Observable.notifyObservers does nothing while the
     * changed flag is clear. The list is also posted on the default EventBus for subscribers that
     * take an ArrayList.
     */
    public void notifyChanged(){
        this.setChanged();
        this.notifyObservers();
        ArrayList<String> refreshpage = new ArrayList<>();
        refreshpage.add("7");
        EventBus.getDefault().post(refreshpage);
    }

    private UserInforManager(){
    }

    public static UserInforManager getInstance() {
        if (instance == null) {
            instance = new UserInforManager();
        }
        return instance;
    }

    /**
     * True only when both the user and its task are in memory; it never triggers the lazy load
     * that getUserInfor does.
     */
    public boolean hasTask(){
        return userInfor != null && userInfor.getTask() != null;
    }

    /**
     * 已登录：用户与其任务信息都已取得
     */
    public boolean isLogin() {
        return hasTask();
    }

    public UserInfor getUserInfo() {
        return getUserInfor();
    }

    public void startLogin(Activity activity) {
        startPhoneLogin(activity);
    }


    /**
     * Null is accepted and makes isLogin false. getIsGetTask is called on a non-null user with the
     * same argument that the weiLogin response handler uses.
     */
    public void setUserInfor(UserInfor userInfor) {
        this.userInfor = userInfor;
        if(this.userInfor !=null) {
            this.userInfor.getIsGetTask("每日登录");
        }
    }

    public void setPendingUserInfor(UserInfor infor){
        this.pendingUserInfor = infor;
    }

    /**
     * A null result from DataCenter leaves the field null, so the next call tries the load again.
     */
    public UserInfor getUserInfor() {
        if(userInfor ==null){
            userInfor = DataCenter.getInstance().loadUserInfor(AppApplication.getInstance());
        }
        return userInfor;
    }

    /**
     * Needs a stored user, because its uid identifies the re-login. Device IMEI, version code,
     * type and the common parameters go with it.
     */
    public void localWeiLogin(final Context mContext) {
        if(getUserInfor() == null){
            return;
        }
        String uid = userInfor.getUid();
        RequestParams params = new RequestParams();
        params.add("uid",uid);
        params.add("imei", DeviceUtil.getImei());
        params.add("version", DeviceUtil.getVersionCode() + "");
        params.add("type", "1");
        HttpClient.addCommonParams(params);

        postRequest("https://server.example/user/weiLogin"
                , new TypeToken<DataBean<UserInfor>>(){}.getType()
                , params, new HttpCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((DataBean) response);
            }

            @Override
            public void onError(VolleyError volleyError) {
                LogUtils.e("localWeiLogin error" + volleyError);
            }

            public void handleResponse(DataBean<UserInfor> response) {
                if (response.noError()) {
                    // The pending user is kept even while its task is unknown. fetchTaskCenter
                    // attaches the task and makes it current.
                    pendingUserInfor = response.getData();
                    if (pendingUserInfor != null) {
                        // 记录新返回用户的token
                        if(userInfor != null){
                            userInfor.setToken(pendingUserInfor.getToken());
                        }
                        pendingUserInfor.getIsGetTask("每日登录");
                        // Persisted before the task arrives, so storage holds the new user even if
                        // the task request fails.
                        UserInforManager.getInstance().saveUserInfor(pendingUserInfor);
                        AppApplication.getInstance().sendOrderedBroadcast(new Intent("com.wantoutiao.USER_LOGIN_IN"), null);
                        // finishAfter is false, so no Activity is finished. The red-envelope
                        // prompt and the store dialog may still follow.
                        UserInforManager.getInstance().fetchTaskCenter(mContext,false);
                    }
                }
            }
        });

    }

    /**
     * 用户任务信息获取
     */
    public void fetchTaskCenter(final Context mContext, final boolean finishAfter) {

        // With no user or an empty uid there is nothing to request. A caller that passes
        // finishAfter showed a loading dialog, so that dialog is closed and a toast is shown.
        if(getUserInfor() == null || TextUtils.isEmpty(getInstance().getUserInfor().getUid())) {
            if (finishAfter) {
                ToastUtil.showShort("获取用户信息失败,请稍后再试");
                DialogManager.getInstance().dismissLoading();
            }
            return;
        }
        RequestParams params = new RequestParams();
        params.add("uid",getInstance().getUserInfor().getUid());
        HttpClient.addCommonParams(params);
        postRequest("https://server.example/taskcenter/fightCenter"
                , new TypeToken<DataBean<UserTask>>(){}.getType()
                , params,
                new HttpCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((DataBean) response);
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // A network failure closes any loading dialog and leaves the current user
                        // and task unchanged.
                        ToastUtil.showShort(AppApplication.getInstance().getResources().getString(R.string.neterror));
                        DialogManager.getInstance().dismissLoading();
                    }

                    public void handleResponse(DataBean<UserTask> userTaskDataBean) {
                        // Server-reported error: the loading dialog is closed and the stored task
                        // is kept.
                        if (!userTaskDataBean.noError()) {
                            DialogManager.getInstance().dismissLoading();
                            return;
                        }
                        UserTask task = userTaskDataBean.getData();
                        if (task == null) {
                            ToastUtil.showShort("获取用户信息失败,请稍后重试");
                            DialogManager.getInstance().dismissLoading();
                            return;
                        }
                        // The tip runs before the swap, while getUserInfor still returns the
                        // previous user with its old task. That old friend count is the baseline
                        // for the new one.
                        if (pendingUserInfor != null) {
                            if(mContext!=null&&mContext instanceof Activity){
                                showNewApprenticeTip((Activity) mContext,task);
                            }
                            pendingUserInfor.setTask(task);
                            setUserInfor(pendingUserInfor);
                            pendingUserInfor = null;
                        } else if (getUserInfor() != null) {
                            getUserInfor().setTask(task);
                        }
                        // Saving and notifying come after the user object is updated, so observers
                        // read the new task.
                        saveUserTask(task);
                        notifyChanged();
                        // The rating dialog is only offered on a plain refresh from an Activity,
                        // and only when the task reports the evaluated flag.
                        if (task.getIsEvaluated() && !finishAfter && mContext instanceof Activity){
                            checkMarketDialog((Activity)mContext);
                        }
                        // Runs after the task is stored.
                        BlacklistHelper.getInstance().refresh();
                        // A non-Activity context fails the cast, which is caught and logged.
                        if (finishAfter && mContext != null) {
                            DialogManager.getInstance().dismissLoading();
                            try {
                                ((Activity) mContext).setResult(Activity.RESULT_OK);
                                ((Activity) mContext).onBackPressed();
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Only a non-finishing refresh shows the red-envelope prompt, which itself
                        // closes the Activity later.
                        if (!finishAfter && hongbaoPending && mContext != null) {
                            showHongbaoDialog(mContext);
                        }
                    }
                });
    }

    /**
     * Shows nothing unless the current user already has a task. Counts are parsed with 0 as the
     * fallback, so a non-numeric value counts as 0. For example, old "3" and new "5" give diff 2,
     * which is formatted into the main_newshoutu string.
     */
    public void showNewApprenticeTip(final Activity activity , UserTask task) {
        final UserInfor userInfor = getUserInfor();
        if(userInfor !=null && userInfor.getTask() !=null && activity!=null && !activity.isFinishing()){
            String aPrentice=userInfor.getTask().getPrenticeNum();
            int diff= NumberUtils.parseInt(task.getPrenticeNum(),0)-NumberUtils.parseInt(aPrentice,0);
            if(diff>0){
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_shoutu_tishi
                        , null);
                String content = String.format(AppApplication.getInstance().getString(R.string.main_newshoutu), diff+"");
                TextView text = (TextView)view.findViewById(R.id.text);
                text.setText(content);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v != null && activity != null && !activity.isFinishing()) {
                            // 打开webview
                            Intent intent = new Intent(activity, WebActivity.class);
                            // Tapping text2 opens the reward rules page. A tap anywhere else on
                            // the view opens the friend list. Either one closes the dialog.
                            if(v.getId() == R.id.text2){
                                intent.putExtra("url", "https://pages.example/pages/rule/reward.html");
                                intent.putExtra("title", "奖励规则");
                            }else{
                                intent.putExtra("url", "https://pages.example/apps/apprentice/list");
                                intent.putExtra("title", "我的好友");
                            }
                            activity.startActivity(intent);

                            DialogManager.getInstance().dismissViewDialog();
                        }
                    }
                };
                view.findViewById(R.id.text2).setOnClickListener(onClickListener);
                view.setOnClickListener(onClickListener);
                HashMap<String, Object> viewParams = new HashMap<>();
                // Keys read by DialogManager.showViewDialog: width 280, no dismissal by touching
                // outside, and a custom window animation.
                viewParams.put("width", 280);
                viewParams.put("touchOutside", false);
                viewParams.put("anim", R.style.dialogWindowAnim2);
                DialogManager.getInstance().showViewDialog(view, activity, viewParams, null);
            }
        }
    }

    /**
     * The flag is cleared first so that a later refresh does not show the prompt again. Any
     * loading dialog is closed before the prompt opens.
     */
    private void showHongbaoDialog(final Context context){
        hongbaoPending = false;
        DialogManager.getInstance().dismissLoading();
        Map params = new HashMap();
        params.put("title", context.getResources().getString(R.string.hongbao_sucess));
        params.put("desc", context.getResources().getString(R.string.hongbao_promt));
        params.put("btnPosi", context.getResources().getString(R.string.hongbao_confirm));
        DialogManager.getInstance().setPromptCallback(new DialogManager.DialogCallback() {

            @Override
            public void onNegative() {
            }

            @Override
            public void onPositive() {
                DialogManager.getInstance().dismissPromptDialog();
                try {
                    // Removes the pending auto-close message so the timer cannot close the
                    // Activity a second time after this tap.
                    handler.removeCallbacksAndMessages(null);
                    ((Activity) context).setResult(Activity.RESULT_OK);
                    ((Activity) context).onBackPressed();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        DialogManager.getInstance().showPromptDialog(context, params);
        // Auto-closes after 3000 ms. The what code -1 is the one handleMessage matches, and the
        // context travels in obj.
        Message msg = Message.obtain();
        msg.what = -1;
        msg.obj = context;
        handler.sendMessageDelayed(msg, 3000);
    }

    public void setHongbaoPending(boolean isPending){
        this.hongbaoPending = isPending;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first builds the singleton,
     * and messages run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case -1:
                        // If the user already closed the prompt, the timer does nothing more, so
                        // only one path sets the result and goes back.
                        if (!DialogManager.getInstance().isPromptDismissed()) {
                            DialogManager.getInstance().dismissPromptDialog();
                            try {
                                ((Activity) msg.obj).setResult(Activity.RESULT_OK);
                                ((Activity) msg.obj).onBackPressed();
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Every request carries the class's simple name as its tag.
     */
    protected void postRequest(@NonNull String url, @NonNull Type clazz, Map<String, String> params, @NonNull HttpCallback<?> callback) {
        HttpClient.post(url, clazz, tag, params, callback);
    }

    private String tag = UserInforManager.class.getSimpleName();


    /**
     * The stored value has the form "<boolean>_<versionName>". When it is empty, the dialog shows.
     * Otherwise it shows only when the version differs and the flag is false. showMarketDialog
     * writes "true_" plus the version, so a stored "true_1.2" never shows again. A version name
     * containing "_" splits into more than two parts and also shows nothing.
     */
    private void checkMarketDialog(final Activity activity ) {
        String status = PreferenceManager2.getInstance().getString(PrefKeys.MARKET_DIALOG_STATE, "");
        if(TextUtils.isEmpty(status)){
            ToastUtil.cancel();
            showMarketDialog(activity);
        }else{
            String[] split = status.split("_");
            if(split!=null && split.length==2 && !TextUtils.equals(DeviceUtil.getVersionName(),split[1])){
                if(!Boolean.valueOf(split[0])){
                    ToastUtil.cancel();
                    showMarketDialog(activity);
                }
            }
        }
    }

    /**
     * This manager handles the buttons' clicks. The shown state is written as soon as the dialog
     * opens, whichever button is pressed later.
     */
    private void showMarketDialog(final Activity activity) {
            this.marketActivity = activity;
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_market,null);
            View tvOk = view.findViewById(R.id.tv_ok);
            View tvRefuse = view.findViewById(R.id.tv_refuse);
            View tvCancel = view.findViewById(R.id.tv_cancel);
            tvOk.setOnClickListener(this);
            tvRefuse.setOnClickListener(this);
            tvCancel.setOnClickListener(this);
            Map params = new HashMap<>();
            params.put("width", 300);
            DialogManager.getInstance().showViewDialog(view, activity, params, null);
            String markValue = "true_"+ DeviceUtil.getVersionName();
            PreferenceManager2.getInstance().putString(PrefKeys.MARKET_DIALOG_STATE, markValue);
    }


    /**
     * Tries the save with false, and repeats it with true only when the first call returns false.
     */
    public void saveUserTask(UserTask task) {
        if (task == null) {
            return;
        }
        if (!DataCenter.getInstance().saveUserTask(task, false)) {
            DataCenter.getInstance().saveUserTask(task, true);
        }
    }

    /**
     * Same two-step save as saveUserTask, using the application context.
     */
    public void saveUserInfor(UserInfor info) {
        if (info == null) {
            return;
        }
        if (!DataCenter.getInstance().saveUserInfor(AppApplication.getInstance(), info, false)) {
            DataCenter.getInstance().saveUserInfor(AppApplication.getInstance(), info, true);
        }
    }

    /**
     * A null Activity throws at the Intent construction. The exception is caught and printed, so
     * no page opens.
     */
    public void openWebActivity(Activity mActivity,String title ,String url) {
        try {
                Intent intent = new Intent(mActivity, WebActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                mActivity.startActivity(intent);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips a null or finishing Activity, and skips when PhoneLoginNewActivity is already on
     * ActivityStack, so two login screens never stack.
     */
    public void startPhoneLogin(Activity activity){
        if(activity != null && !activity.isFinishing() && !ActivityStack.getInstance().contains(PhoneLoginNewActivity.class)){
            if (loginIntent == null) {
                loginIntent = new Intent(activity,PhoneLoginNewActivity.class);
            }
            activity.startActivityForResult(loginIntent,REQUEST_LOGIN_CODE);
            activity.overridePendingTransition(R.anim.translate_slide_in_bottom,R.anim.slide_out_left);
        }
    }

    /**
     * Shows the dialog once, then sets the level-up flag to "0" in memory so later calls stay
     * quiet until a new task says otherwise.
     */
    public void showLevelUpDialog(Activity activity){
        if (getInstance().getUserInfor() == null || getInstance().getUserInfor().getTask() == null) {
            return;
        }
        UserTask userTask = getInstance().getUserInfor().getTask();
        if (userTask != null && userTask.getIsLevelUp()) {
            InputDialogHelper.getInstance().showLevelUp(activity,userTask.getPrevRankName(),userTask.getRankName());
            userTask.setIsLevelUp("0");
        }
    }

    @Override
    public void onClick(View v) {
        if(v!=null){
            switch (v.getId()){
                case R.id.tv_ok:
                    // Opens the app's own store page through the market: scheme. With no store app
                    // installed, a toast is shown instead. All three buttons close the dialog.
                    Uri uri = Uri.parse("market://details?id=" + marketActivity.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        marketActivity.startActivity(intent);
                        marketActivity.overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
                    } catch (ActivityNotFoundException e) {
                        // 没有安装Android应用市场
                        ToastUtil.show(AppApplication.getInstance().getString(R.string.set_nomark));
                    }
                    DialogManager.getInstance().dismissViewDialog();
                    break;
                case R.id.tv_refuse:
                    DialogManager.getInstance().dismissViewDialog();
                    break;
                case R.id.tv_cancel:
                    DialogManager.getInstance().dismissViewDialog();
                    break;
            }
        }

    }

    /**
     * Returns "" when no user or no mobile number is stored. Numbers shorter than 6 characters are
     * returned unmasked.
     */
    public String getMaskedMobile() {
        String activePhone = "";
        if(getUserInfor() == null){
            return activePhone;
        }

        activePhone = getUserInfor().getMobile();
        String jiamiPhone = getUserInfor().getJiamiphone();
        if(TextUtils.isEmpty(activePhone)){
            activePhone = "";
        }else if(!TextUtils.isEmpty(jiamiPhone)){
            String mobileEnd = "";
            String jiamiPhoneEnd = "";
            try{
                // 若加密电话号码的末两位和登录电话的末两位相同，显示加密电话
                mobileEnd = activePhone.substring(activePhone.length() - 2, activePhone.length());
                jiamiPhoneEnd =jiamiPhone.substring(jiamiPhone.length() - 2, jiamiPhone.length());
            }catch (Exception e){
                e.printStackTrace();
            }
            if(TextUtils.equals(mobileEnd,jiamiPhoneEnd)){
                activePhone = jiamiPhone;
            }else{
                // 电话号码脱敏显示
                if(activePhone.length() >= 6){
                    String before = activePhone.substring(0,3);
                    String end = activePhone.substring(activePhone.length()-2);
                    String mask = activePhone.substring(3,activePhone.length()-2);
                    String masked = "";
                    for (int i = 0; i <mask.length() ; i++) {
                        masked = masked + "*";
                    }
                    activePhone = before + masked + end;
                }
            }
        }else{
            // 加密电话号码为空
            if(activePhone.length() >= 6){
                String before = activePhone.substring(0,3);
                String end = activePhone.substring(activePhone.length() - 2);
                String mask = activePhone.substring(3,activePhone.length() - 2);
                String masked = "";
                for (int i = 0; i <mask.length() ; i++) {
                    masked = masked + "*";
                }
                activePhone = before + masked + end;
            }
        }
        return activePhone;
    }
}
