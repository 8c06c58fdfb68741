package com.app.wantoutiao.custom.components.jsbridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.app.utils.util.ClipboardUtils;
import com.app.utils.util.ContactsLoader;
import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.bean.infor.UserInfor;
import com.app.wantoutiao.bean.other.ReshareData;
import com.app.wantoutiao.bean.share.ShareImgData;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.view.web.CustomWebView;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.ShareHelper3;
import com.app.wantoutiao.helper.alipay.AlipayBinder;
import com.app.wantoutiao.manager.ActivityStack;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.app.wantoutiao.view.user.userinfo.activity.WebActivity;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("JavascriptInterface")
public class WebJsBridge {

    private static final int MSG_SHARE_FAILED = 1;
    private static final int MSG_COPIED = 2;
    private static final int MSG_SHARE = 3;
    private static final int MSG_CONTACTS = 4;
    private static final int MSG_RESHARE = 5;
    private static final int MSG_OPEN_WEB = 6;
    private static final int MSG_END_PAGE = 7;
    private static final int MSG_TO_LOGIN = 8;

    private Activity activity;
    private CustomWebView webView;


    private Gson gson;
    private ShareImgData shareData;
    private String data;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHARE_FAILED:
                    ToastUtil.showToast("分享失败,请重试");
                    break;
                case MSG_COPIED:
                    ToastUtil.showIconToast(R.drawable.handle_success, "已复制到粘贴板");
                    break;
                case MSG_SHARE:
                    dispatchShare();
                    break;
                case MSG_CONTACTS:
                    String result = (String) msg.obj;
                    if (webView != null && !webView.getIsDestory()) {
                        // 转义后作为JS字符串参数传入
                        String escaped = String.valueOf(result).replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        webView.loadUrl("javascript:discernPrentice('" + escaped + "')");
                    }

                    break;
                case MSG_RESHARE:

                    if (activity == null || activity.isFinishing()) {
                        ToastUtil.showToast("分享失败,请重试");
                        return;
                    }
                    ReshareData reshareData = parseJson(data, ReshareData.class);

                    if (reshareData == null) {
                        ToastUtil.showToast("分享失败,请重试");
                        return;
                    }

                    long lastShareTime = PreferenceManager2.getInstance().getLong(PrefKeys.LAST_SHARE_TIME, 0L);
                    // 被封禁时间晚于记录时间, 且距上次弹窗超过一天
                    if (lastShareTime > 0 && NumberUtils.toLong(reshareData.getBlockedTime(), 0l) > lastShareTime &&
                            System.currentTimeMillis() - PreferenceManager2.getInstance().getLong(PrefKeys.RESHARE_DIALOG_TIME, 0L) > 86400000L) {
                        showReshareDialog(activity, reshareData);
                    }
                    break;

                case MSG_OPEN_WEB:
                    if (msg.obj != null) {
                        String[] data = (String[]) msg.obj;
                        if (activity != null && !activity.isFinishing() && data.length >= 2) {
                            Intent intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("url", data[1]);
                            intent.putExtra("title", data[0]);
                            activity.startActivity(intent);
                        }
                    }
                    break;
                case MSG_END_PAGE:
                    if (activity != null && !activity.isFinishing()) {
                        ActivityStack.getInstance().finishCurrentActivity();
                        activity.overridePendingTransition(0, R.anim.base_slide_right_out);
                        ArrayList<String> tags = new ArrayList<>();
                        tags.add("8");
                        EventBus.getDefault().post(tags);
                    }
                    break;
                case MSG_TO_LOGIN:
                    if (activity != null && !activity.isFinishing()) {
                        UserInforManager.getInstance().startLogin(activity);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public WebJsBridge(Activity activity, CustomWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    private void dispatchShare() {
        shareData = parseJson(data, ShareImgData.class);

        if (shareData == null) {
            ToastUtil.showToast("分享失败,请重试");
            return;
        }

        String type = shareData.getType();
        String shareOperateType = shareData.getShareOperateType();

        int shareLabelType = ShareHelper3.getInstance().getShareMode();
        String shareLabel = "";
        if (ShareHelper3.SHARE_MODE_APPRENTICE == shareLabelType) {
            shareLabel = "收徒-";
        } else if (ShareHelper3.SHARE_MODE_INVITE == shareLabelType) {
            shareLabel = "邀请-";
        } else if (ShareHelper3.SHARE_MODE_SHOW_OFF == shareLabelType) {
            shareLabel = "我的晒晒-";
        } else if (ShareHelper3.SHARE_MODE_EARNINGS == shareLabelType) {
            shareLabel = "我的明细-";
        } else if (ShareHelper3.SHARE_MODE_CAMPAIGN == shareLabelType) {
            shareLabel = "活动-";
        } else if (ShareHelper3.SHARE_MODE_FEED == shareLabelType) {
            shareLabel = "信息流-";
        } else {
            shareLabel = "-";
        }


        if ("1".equals(shareOperateType)) {
            shareLabel += "邀请码-";
        } else if ("2".equals(shareOperateType)) {
            shareLabel += "晒收入-";
        } else if ("3".equals(shareOperateType)) {
            shareLabel += "唤醒-";
        } else if ("1".equals(shareOperateType)) {
            shareLabel += "面对面-";
        } else {
            shareLabel += "-";
        }

        if ("2".equals(type) || "5".equals(type)) {
            shareLabel += "微信";
        } else if ("3".equals(type)) {
            shareLabel += "QQ";
        } else if ("4".equals(type)) {
            shareLabel += "朋友圈";
        } else if ("1".equals(type)) {

        } else if ("6".equals(type)) {
            shareLabel += "短信";
        } else if ("8".equals(type)) {

            shareLabel += "空间";
        } else {
            shareLabel += "Chooser分享";
        }

        if ("4".equals(shareData.getType())) {// 类型4(朋友圈)按类型1分享
            shareData.setType("1");
        }

        ShareHelper3.getInstance().share2(shareData, shareLabel);
    }

    @JavascriptInterface
    public void getData(String data) {
        this.data = data;
        if (TextUtils.isEmpty(data)) {
            handler.sendEmptyMessage(MSG_SHARE_FAILED);
            return;
        }
        handler.sendEmptyMessage(MSG_SHARE);
    }


    @JavascriptInterface
    public void bindAlipay() {

        new AlipayBinder(activity, new AlipayBinder.AlipayCallback() {
            @Override
            public void onBindSuccess(String data) {
                if (UserInforManager.getInstance().isLogin()) {
                    UserInfor user = UserInforManager.getInstance().getUserInfor();
                    user.setAutonym(data);
                    user.setBindAli("1");
                }

                // 刷新网页
                if (webView != null) {
                    webView.reload();
                }
            }

            @Override
            public void onBindFail(String errMsg) {
                HashMap<String, String> msgMap = new HashMap<>();
                msgMap.put("title", AppApplication.getInstance().getResources().getString(R.string.common_prompt));
                msgMap.put("desc", errMsg);
                msgMap.put("btnPosi", AppApplication.getInstance().getResources().getString(R.string.common_confirm));
                DialogManager.getInstance().showPromptDialog(activity, msgMap);
            }
        }).bind();
    }


    @JavascriptInterface
    public void ShareImage(String data) {
        this.data = data;
        if (TextUtils.isEmpty(data)) {
            handler.sendEmptyMessage(MSG_SHARE_FAILED);
            return;
        }
        handler.sendEmptyMessage(MSG_SHARE);
    }

    @JavascriptInterface
    public void copy(String data) {
        ClipboardUtils.copyText(data, AppApplication.getInstance());
        handler.sendEmptyMessage(MSG_COPIED);
    }

    @JavascriptInterface
    public void openReShare(String data) {
        this.data = data;
        if (TextUtils.isEmpty(data)) {
            handler.sendEmptyMessage(MSG_SHARE_FAILED);
        } else {
            handler.sendEmptyMessage(MSG_RESHARE);
        }
    }

    @JavascriptInterface
    public void hideInvite() {
        EventBus.getDefault().post("UserPageFragment");
    }

    @JavascriptInterface
    public void openWeb(String title, String url) {

        String[] data = new String[]{title, url};
        Message msg = new Message();
        msg.obj = data;
        msg.what = MSG_OPEN_WEB;
        if (handler != null) {
            handler.sendMessage(msg);
        }

    }


    @JavascriptInterface
    public void getContacts() {
        ContactsLoader.getInstance().loadContacts(new ContactsLoader.ContactsCallback() {
            @Override
            public void onLoaded(String data) {
                Message message = Message.obtain();
                message.what = MSG_CONTACTS;
                message.obj = data;
                handler.sendMessage(message);
            }
        });
    }

    @JavascriptInterface
    public void endPage() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_END_PAGE);
        }
    }

    @JavascriptInterface
    public void toLogin() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_TO_LOGIN);
        }
    }


    /**
     * 将json字符串解析为特定的bean
     */
    private <T> T parseJson(String result, Class<T> classOfT) {
        if (gson == null) {
            gson = new Gson();
        }
        try {
            return gson.fromJson(result, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private void showReshareDialog(Activity activity, final ReshareData data) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_reshare, null);
        final View cancelBtn = view.findViewById(R.id.cancle_btn);
        TextView msgView = (TextView) view.findViewById(R.id.tv_msg);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.getInstance().dismissDialog();
            }
        });
        msgView.setText(Html.fromHtml("<font color='#222222' >您上次分享已超出微信访问量限制,无法打开,为了不影响您收徒,请</font><font color='#f00000' >再次分享</font>"));
        msgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    ShareHelper3.getInstance().share2(data.getShareInfo(), "被封禁分享");
                    DialogManager.getInstance().dismissDialog();
                }
            }
        });
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("width", 300);

        DialogManager.getInstance().showCustomDialog(view, this.activity, paramsMap, null);

        PreferenceManager2.getInstance().putLong(PrefKeys.RESHARE_DIALOG_TIME, System.currentTimeMillis());
    }


}
