package com.app.wantoutiao.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.app.utils.util.ClipboardUtils;
import com.app.utils.util.DeviceUtil;
import com.app.utils.util.ToastUtil;
import com.app.utils.util.image.BitmapUtils;
import com.app.utils.util.image.ImageLoader;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.bean.DataBean;
import com.app.wantoutiao.bean.infor.GetTaskBean;
import com.app.wantoutiao.bean.news.ShareBean;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.config.PushConfig;
import com.app.wantoutiao.custom.components.RequestParams;
import com.app.wantoutiao.custom.view.CustomImageView;
import com.app.wantoutiao.custom.view.SlideSelectView;
import com.app.wantoutiao.custom.view.dialog.ReportDialog;
import com.app.wantoutiao.callback.HttpCallback;
import com.app.wantoutiao.listener.ShareListener;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.baidu.mobstat.StatService;
import com.blankj.utilcode.util.IntentUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Share panel controller. One instance holds a single lazily built "more" dialog, and the article
 * id and share type of the last share started, which the result report reads later.
 */
public class ShareManager implements OnClickListener {

    /**
     * Overwritten by every share* call except shareWebpage. reportShareResult sends whatever value
     * the most recent call left here.
     */
    public String articleId = "0";
    public String shareType = "0";
    /**
     * "appid" is the not-yet-loaded marker. loadConfig replaces it with the stored id, so later
     * instances skip loading unless the stored id is itself "appid".
     */
    public static String wxAppId = "appid";
    public static String wxSecret;
    /**
     * "0" and "2" send through the WeChat SDK directly. Any other value goes through
     * WxShareHelper. Static, so it is shared by every instance.
     */
    public static String shareMode;

    public Activity activity;

    private ShareBean shareBean;
    private ShareCallback callback;
    private String pageType;
    private ReportDialog reportDialog;

    private AlertDialog moreDialog;
    private View fontSizeLayout;
    private View shareLayout;
    private TextView cancelView;
    private SlideSelectView fontSlider;
    private boolean fontSizeShown;
    private SlideSelectView.OnSelectListener fontSizeListener;
    private static ShareManager instance;

    private ShareListener taskListener;

    /**
     * Used only by getInstance. The activity stays null, so showShareDialog returns at once and
     * share calls must pass their own activity.
     */
    private ShareManager() {
        loadConfig();
    }

    public ShareManager(Activity activity) {
        this.activity = activity;
        loadConfig();
    }

    /**
     * Only this constructor supplies a font listener. Without one the font button is hidden in the
     * panel.
     */
    public ShareManager(Activity activity, SlideSelectView.OnSelectListener fontSizeListener) {
        this.activity = activity;
        this.fontSizeListener = fontSizeListener;
        loadConfig();
    }

    /**
     * Runs in every constructor, but does work only while wxAppId still holds the "appid" marker.
     */
    private void loadConfig() {
        if (TextUtils.equals(wxAppId, "appid")) {
            // Without the QQ package the stored preference is ignored and mode "1" is forced.
            if (!DeviceUtil.isAppInstalled(AppApplication.getInstance(), "com.tencent.mobileqq"))
                shareMode = "1";
            else {
                // A failing preference read falls back to mode "1" rather than leaving shareMode
                // null.
                try {
                    shareMode = PreferenceManager2.getInstance().getString(PrefKeys.SHARE_MODE, "1");
                } catch (Exception e) {
                    shareMode = "1";
                }
            }
            wxAppId = PreferenceManager2.getInstance().getString(PrefKeys.WX_APP_ID, "");
            wxSecret = PreferenceManager2.getInstance().getString(PrefKeys.WX_SECRET, "");
        }
    }

    /**
     * Lazy singleton with no locking, so it must only be reached from one thread. The instance has
     * no activity.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Returns null when the activity is gone. Every other button is wired to this object's
     * onClick.
     */
    private View createShareView(Activity activity) {
        if (activity == null || activity.isFinishing())
            return null;
        View shareView = activity.getLayoutInflater().inflate(R.layout.dialog_more_set, null);
        View weChatFriends = shareView.findViewById(R.id.imageView_wechat);
        weChatFriends.setOnClickListener(this);
        View weChatMoments = shareView.findViewById(R.id.imageView_wechatmoments);
        weChatMoments.setOnClickListener(this);
        View qq = shareView.findViewById(R.id.imageView_qq);
        qq.setOnClickListener(this);
        View qzone = shareView.findViewById(R.id.imageView_qzone);
        qzone.setOnClickListener(this);
        View weibo = shareView.findViewById(R.id.imageView_weibo);
        weibo.setOnClickListener(this);
        View fontSize = shareView.findViewById(R.id.imageView_font);

        //share_gif
        CustomImageView share_logo = (CustomImageView) shareView.findViewById(R.id.share_logo);
        ImageLoader.getInstance().load(share_logo, R.drawable.icon_share_gif);
        // The font entry is only usable when a size listener was given to the constructor.
        if (fontSizeListener == null) {
            fontSize.setVisibility(View.GONE);
        } else {
            fontSize.setOnClickListener(this);
        }
        View copyUrl = shareView.findViewById(R.id.imageView_copyurl);
        copyUrl.setOnClickListener(this);
        View jubao = shareView.findViewById(R.id.imageView_jubao);
        jubao.setOnClickListener(this);
        View delete = shareView.findViewById(R.id.imageView_delete);
        delete.setOnClickListener(this);
        View defriend = shareView.findViewById(R.id.imageView_defriend);
        defriend.setOnClickListener(this);
        cancelView = (TextView) shareView.findViewById(R.id.share_cancel);
        cancelView.setOnClickListener(this);

        fontSizeLayout = shareView.findViewById(R.id.rl_setfontsize);
        shareLayout = shareView.findViewById(R.id.ll_setviewshow);
        //字体滑动设置
        fontSlider = (SlideSelectView) shareView.findViewById(R.id.slideSelectView);
        // Five labels, so slider positions run 0 to 4.
        String[] fontSizes = new String[]{"小", "中", "大", "特大", "超大"};
        fontSlider.setString(fontSizes);
        fontSlider.setOnSelectListener(fontSizeListener);
        return shareView;
    }

    @SuppressWarnings("rawtypes")
    public void showShareDialog(ShareBean shareBean, String pageType) {
        // Also returns when the manager was built without an activity.
        if (activity == null || activity.isFinishing())
            return;
        this.pageType = pageType;
        this.shareBean = shareBean;
        // The panel is built once per manager. Later calls only re-show it, so button visibility
        // stays as set for the first pageType, while shareBean and pageType are updated on every
        // call.
        if (moreDialog == null) {
            View shareView = createShareView(activity);
            // A null pageType throws here, because a switch on a String dereferences it.
            switch (pageType) {
                case "1"://新闻页面
                case "7":
                    shareView.findViewById(R.id.imageView_delete).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_defriend).setVisibility(View.GONE);
                    break;
                case "13":
                    shareView.findViewById(R.id.imageView_delete).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_defriend).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_copyurl).setVisibility(View.GONE);
                    break;
                case "3"://非自己的帖子页面
                    shareView.findViewById(R.id.imageView_jubao).setVisibility(View.VISIBLE);
                    shareView.findViewById(R.id.imageView_delete).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_defriend).setVisibility(View.GONE);
                    break;
                case "4"://是自己帖子页面
                    shareView.findViewById(R.id.imageView_jubao).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_delete).setVisibility(View.VISIBLE);
                    shareView.findViewById(R.id.imageView_defriend).setVisibility(View.GONE);
                    break;
                case "5":
                case "6":
                    shareView.findViewById(R.id.imageView_jubao).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_delete).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_defriend).setVisibility(View.GONE);
                    break;
                case "8"://个人主页
                    shareView.findViewById(R.id.imageView_jubao).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_delete).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_defriend).setVisibility(View.GONE);
                    break;
                case "9"://别人的主页
                    shareView.findViewById(R.id.imageView_jubao).setVisibility(View.VISIBLE);
                    shareView.findViewById(R.id.imageView_delete).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_defriend).setVisibility(View.VISIBLE);

                    break;
                case "12":
                    shareView.findViewById(R.id.imageView_jubao).setVisibility(View.VISIBLE);
                    shareView.findViewById(R.id.imageView_delete).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_defriend).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_copyurl).setVisibility(View.VISIBLE);

                    break;
                case "14"://作者主页  举报
                    shareView.findViewById(R.id.imageView_jubao).setVisibility(View.VISIBLE);
                    shareView.findViewById(R.id.imageView_delete).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_defriend).setVisibility(View.GONE);
                    break;
                // Hides the whole share row, leaving only the other actions.
                case "15"://分享的布局隐藏
                    shareView.findViewById(R.id.ll_setviewshow).setVisibility(View.GONE);
                    break;
                // Hides every extra action, including copy link and font size.
                case "0":
                    shareView.findViewById(R.id.imageView_jubao).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_delete).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_defriend).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_copyurl).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_font).setVisibility(View.GONE);
                    break;
                // Unknown codes hide report, delete and defriend but keep copy link and font size.
                default:
                    shareView.findViewById(R.id.imageView_jubao).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_defriend).setVisibility(View.GONE);
                    shareView.findViewById(R.id.imageView_delete).setVisibility(View.GONE);
                    break;
            }
            if (shareView == null) {
                ToastUtil.showError("分享数据获取失败,请重试");
            } else {
                moreDialog = new AlertDialog.Builder(activity).create();
                moreDialog.setCanceledOnTouchOutside(true);
                if (activity != null && !activity.isFinishing()) {
                    moreDialog.show();
                    Window window = moreDialog.getWindow();
                    window.setWindowAnimations(R.style.dialogWindowAnim);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.setGravity(Gravity.BOTTOM);
                    window.setContentView(shareView);
                }
                //实例化出错
                try {
                    ProgressDialog progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("正在分享");
                    // The share library's global Config gets this progress dialog. Creating it can
                    // throw, so any failure is only logged and the panel stays usable.
                    Config.dialog = progressDialog;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Re-shows the existing panel without rebuilding it.
            moreDialog.show();
        }
    }

    /**
     * Human-readable label for a page code. Empty or unlisted codes, such as "7", "13" and "15",
     * become "无类型".
     */
    private String getPageTypeName(String pageType) {
        String pageTypeName;
        if (TextUtils.isEmpty(pageType))
            pageTypeName = "无类型";
        else
            switch (pageType) {
                case "1":
                    pageTypeName = "新闻页面";
                    break;
                case "2":
                    pageTypeName = "评论页面";
                    break;
                case "3":
                    pageTypeName = "别人的帖子页面";
                    break;
                case "4":
                    pageTypeName = "我的帖子页面";
                    break;
                case "5":
                    pageTypeName = "原创房间页面";
                    break;
                case "6":
                    pageTypeName = "话题详情页面";
                    break;
                case "8":
                    pageTypeName = "个人主页";
                    break;
                case "9":
                    pageTypeName = "别人的主页";
                    break;
                case "14":
                    pageTypeName = "作者主页";
                    break;
                default:
                    pageTypeName = "无类型";
                    break;
            }
        return pageTypeName;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // Every branch acts on the shareBean and pageType from the last showShareDialog call.
        if (v == null)
            return;
        String typeName = getPageTypeName(pageType);
        switch (v.getId()) {
            case R.id.imageView_wechat:
                shareWeixin(activity, shareBean, null);
                break;
            case R.id.imageView_wechatmoments:
                // Closes the panel first. shareBean must be non-null here, since its share URL is
                // read directly.
                moreDialog.dismiss();
                com.blankj.utilcode.util.ActivityUtils.startActivity(IntentUtils.getShareTextIntent(shareBean.getShareUrl()));
                break;
            case R.id.imageView_qq:
                shareQQ(activity, shareBean, null);
                break;
            case R.id.imageView_qzone:
                shareQZone(activity, shareBean);
                break;
            case R.id.imageView_weibo:
                shareWeibo(activity, shareBean);
                break;
            // Swaps the share row for the font slider and seeds the slider from
            // PushConfig.textSize. fontSizeShown changes what cancel does.
            case R.id.imageView_font: {
                shareLayout.setVisibility(View.GONE);
                fontSizeLayout.setVisibility(View.VISIBLE);
                fontSlider.setCurrentPosition(PushConfig.textSize);
                fontSizeShown = true;
                break;
            }
            case R.id.imageView_copyurl: {
                copyUrl();
                break;
            }
            case R.id.imageView_jubao: {
                showReport();
                break;
            }
            // The panel closes before the delete callback runs. With no callback set, the button
            // does nothing.
            case R.id.imageView_delete: {
                if (callback != null) {
                    dismissDialog();
                    callback.onDelete();
                }
                break;
            }
            // Unlike delete, defriend leaves the panel open.
            case R.id.imageView_defriend: {
                if (callback != null) {
                    callback.onDefriend();
                }
                break;
            }
            // The first cancel after opening the font slider only returns to the share row. Only a
            // cancel from the share row closes the dialog.
            case R.id.share_cancel: {
                if (fontSizeShown) {
                    shareLayout.setVisibility(View.VISIBLE);
                    fontSizeLayout.setVisibility(View.GONE);
                    fontSizeShown = false;
                } else
                    dismissDialog();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The report dialog is created once and stays tied to the activity it was first built with.
     * The object id is null when no bean was set.
     */
    private void showReport() {
        if (reportDialog == null)
            reportDialog = new ReportDialog(activity);
        String objectId = null;
        if (shareBean != null)
            objectId = shareBean.getArticleId();
        dismissDialog();
        reportDialog.show(objectId, pageType, getReportType());
    }

    /**
     * Maps the page code to a report category: "10" gives "4", "11" gives "5", "9" and "14" give
     * "6", and content pages give "1". Anything else gives "". A null pageType throws in the
     * switch.
     */
    private String getReportType() {
        String reportType = "";
        switch (pageType) {
            case "2":
                reportType = "2";
                break;
            case "10":
                reportType = "4";
                break;
            case "3":
                reportType = "3";
                break;
            case "11":
                reportType = "5";
                break;
            case "9":
            case "14":
                reportType = "6";
                break;
            case "5":
            case "6":
            case "13":
            case "7":
            case "1":
                reportType = "1";
                break;
            default:
                break;
        }
        return reportType;
    }

    /**
     * Without a bean, only a failure toast is shown and the panel stays open.
     */
    private void copyUrl() {
        if (shareBean == null)
            ToastUtil.show(R.drawable.handle_success, "复制失败");
        else {
            ClipboardUtils.copy(shareBean.getShareUrl(), AppApplication.getInstance());
            dismissDialog();
            ToastUtil.show(R.drawable.handle_success, "已复制");
        }
    }


    /**
     * Exceptions from dismissing, for example once the window is gone, are only logged. The dialog
     * reference is kept so it can be shown again.
     */
    @SuppressWarnings("deprecation")
    public void dismissDialog() {
        try {
            if (moreDialog != null && moreDialog.isShowing()) {
                moreDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends to WeChat Moments. A null bean is replaced by an empty ShareBean. The share-count
     * request is reported under shareType "3".
     */
    public void shareWeixinMoments(final Activity activity, ShareBean shareBean, final UMShareListener shareListener) {
        if (activity == null || activity.isFinishing()) {
            ToastUtil.showError("分享失败,请重试");
            return;
        }
        if (shareBean == null)
            shareBean = new ShareBean();
        // Stored in fields so that the report at the end and reportShareResult can read them.
        articleId = shareBean.getArticleId();
        shareType = shareBean.getShareType();
        // Mode "0": one SDK request, with a thumbnail from the downloaded share image.
        if (TextUtils.equals(shareMode, "0")) {
            IWXAPI api = WXAPIFactory.createWXAPI(new WXContextWrapper(activity, wxSecret), wxAppId);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareBean.getShareWxurl();
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareBean.getShareTitle(null);
            msg.description = shareBean.getShareSummary();
            // 下载图片
            String localFilename = shareBean.getShareImg().substring(
                    shareBean.getShareImg()
                            .lastIndexOf("/") + 1)
                    + ".jpg";
            // The local name is the URL's last path segment plus ".jpg", so ".../c.png" gives
            // "c.png.jpg". With no "/", lastIndexOf gives -1 and the whole string is used.
            HttpHelper.getInstance()
                    .downloadFileIfAbsent(
                            shareBean.getShareImg(),
                            AppConfig.SHARE_IMAGE_DIR, localFilename,
                            new HttpHelper.DownloadListener() {

                                @Override
                                public void onStart() {
                                    DialogManager.getInstance().show(activity, "正在分享...");
                                }

                                @Override
                                public void onSucess(File file) {
                                    DialogManager.getInstance().dismiss();
                                    // A null file sends nothing. The progress dialog closes but
                                    // the share panel stays open.
                                    if (file != null) {
                                        // The thumbnail is decoded at 100 x 100. If decoding
                                        // yields null, bitmapToBytes substitutes the app icon.
                                        Bitmap bitmap = BitmapUtils.decodeFile(file, 100.0, 100.0);
                                        byte[] bmpData = bitmapToBytes(bitmap, true);
                                        msg.thumbData = bmpData;
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        req.transaction = buildTransaction("webpage");
                                        req.message = msg;
                                        req.scene = SendMessageToWX.Req.WXSceneTimeline; // 发送给朋友圈
                                        api.sendReq(req);
                                        dismissDialog();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    DialogManager.getInstance().dismiss();
                                    // Without a downloaded image, the app icon scaled to 150 x 150
                                    // becomes the thumbnail. The full-size icon is released once
                                    // scaled.
                                    Bitmap bmp = BitmapFactory.decodeResource(AppApplication.getInstance().getResources(), R.mipmap.icon);
                                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                                    bmp.recycle();
                                    msg.thumbData = bitmapToBytes(thumbBmp, true);
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.transaction = buildTransaction("webpage");
                                    req.message = msg;
                                    req.scene = SendMessageToWX.Req.WXSceneTimeline; // 发送给朋友圈
                                    api.sendReq(req);
                                    dismissDialog();
                                }
                            });

            // Counted as soon as the download starts, not after WeChat confirms the send.
            StatService.onEvent(activity, "003", "sdk微信朋友圈分享", 1);
        } else if (TextUtils.equals(shareMode, "2")) {
            // Mode "2": the same as mode "0", but each request is also sent a second time through
            // another IWXAPI registered under a fixed id.
            IWXAPI api = WXAPIFactory.createWXAPI(new WXContextWrapper(activity, wxSecret), wxAppId);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareBean.getShareWxurl();
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareBean.getShareTitle(null);
            msg.description = shareBean.getShareSummary();
            // 下载图片
            String localFilename = shareBean.getShareImg().substring(
                    shareBean.getShareImg()
                            .lastIndexOf("/") + 1)
                    + ".jpg";
            HttpHelper.getInstance()
                    .downloadFileIfAbsent(
                            shareBean.getShareImg(),
                            AppConfig.SHARE_IMAGE_DIR, localFilename,
                            new HttpHelper.DownloadListener() {

                                @Override
                                public void onStart() {
                                    DialogManager.getInstance().show(activity, "正在分享...");
                                }

                                @Override
                                public void onSucess(File file) {
                                    DialogManager.getInstance().dismiss();
                                    if (file != null) {
                                        Bitmap bitmap = BitmapUtils.decodeFile(file, 100.0, 100.0);
                                        byte[] bmpData = bitmapToBytes(bitmap, true);
                                        msg.thumbData = bmpData;
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        req.transaction = buildTransaction("webpage");
                                        req.message = msg;
                                        req.scene = SendMessageToWX.Req.WXSceneTimeline; // 发送给朋友圈
                                        api.sendReq(req);
                                        // The same req object is sent again, so both APIs receive
                                        // an identical transaction id.
                                        IWXAPI wapi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                                        wapi.registerApp("YOUR_WECHAT_APP_ID");
                                        wapi.sendReq(req);
                                        dismissDialog();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    DialogManager.getInstance().dismiss();
                                    Bitmap bmp = BitmapFactory.decodeResource(AppApplication.getInstance().getResources(), R.mipmap.icon);
                                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                                    bmp.recycle();
                                    msg.thumbData = bitmapToBytes(thumbBmp, true);
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.transaction = buildTransaction("webpage");
                                    req.message = msg;
                                    req.scene = SendMessageToWX.Req.WXSceneTimeline; // 发送给朋友圈
                                    api.sendReq(req);
                                    IWXAPI wapi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                                    wapi.registerApp("YOUR_WECHAT_APP_ID");
                                    wapi.sendReq(req);
                                    dismissDialog();
                                }
                            });

            StatService.onEvent(activity, "003", "sdk微信朋友圈分享", 1);
        } else {
            // Other modes hand title, URL and image to WxShareHelper and close the panel
            // immediately.
            WxShareHelper.getInstance(activity).shareWxFriendsCircle(shareBean.getShareTitle(),
                    shareBean.getShareTitle() + "\n" + shareBean.getShareWxurl(),
                    shareBean.getShareImg(), "sdk微信朋友圈分享");
            dismissDialog();
        }

        // The server report goes out whenever an article id exists, whichever mode was used and
        // whether or not the send succeeded. Its errors are ignored.
        if (!TextUtils.isEmpty(articleId)) {
            RequestParams requestParams = new RequestParams();
            if (UserInforManager.getInstance().hasTask()) {
                requestParams.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
            } else
                requestParams.put("uid", "0");
            // "3" matches the WEIXIN_CIRCLE code in reportShareResult.
            requestParams.put("shareType", "3");
            if (TextUtils.isEmpty(shareType))
                shareType = "1";
            requestParams.put("operatorType", shareType);
            requestParams.put("articleId", articleId);
            HttpClient.addCommonParams(requestParams);
            HttpCallback responseListener = new HttpCallback() {
                @Override
                public void onSuccess(Object s) {
                    this.handleTaskResult((DataBean) s);
                }

                @Override
                public void onError(com.android.volley.VolleyError error) {
                }

                public void handleTaskResult(DataBean<GetTaskBean> result) {
                    if (result.noError() && result.getData() != null) {
                        if (result.getData().getIsGetTask("分享文章")) {
                            UserInforManager.getInstance().fetchTaskCenter(ShareManager.this.activity, false);
                        }
                    }
                }
            };
            HttpClient.post("http://api.example/my/share", new com.google.gson.reflect.TypeToken<DataBean<GetTaskBean>>() {
            }.getType(), null, requestParams, responseListener);
        }
    }

    /**
     * Encodes the bitmap as PNG, where the quality value 100 has no effect. A null bitmap is
     * replaced by the app icon, which is then recycled too if needRecycle is true. Recycling the
     * caller's bitmap makes it unusable afterwards.
     */
    public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (bmp == null)
            bmp = BitmapFactory.decodeResource(AppApplication.getInstance().getResources(), R.mipmap.icon);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        // The bytes are taken before close. Closing a ByteArrayOutputStream has no effect; the try
        // exists only for the checked exception.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the type followed by the millisecond clock, so "webpage" becomes "webpage" plus the
     * current millis. Two calls in the same millisecond get the same id.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Sends to a WeChat friend chat. It mirrors shareWeixinMoments with the session scene and
     * reports shareType "2".
     */
    public void shareWeixin(final Activity activity, ShareBean shareBean, final UMShareListener shareListener) {
        if (activity == null || activity.isFinishing()) {
            ToastUtil.showError("分享失败,请重试");
            return;
        }
        if (shareBean == null)
            shareBean = new ShareBean();
        articleId = shareBean.getArticleId();
        shareType = shareBean.getShareType();
        // Mode "0": one SDK request, with a thumbnail from the downloaded share image.
        if (TextUtils.equals(shareMode, "0")) {
            IWXAPI api = WXAPIFactory.createWXAPI(new WXContextWrapper(activity, wxSecret), wxAppId);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareBean.getShareWxurl();
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareBean.getShareTitle(null);
            msg.description = shareBean.getShareSummary();
            // 下载图片
            String localFilename = shareBean.getShareImg().substring(
                    shareBean.getShareImg()
                            .lastIndexOf("/") + 1)
                    + ".jpg";
            HttpHelper.getInstance()
                    .downloadFileIfAbsent(
                            shareBean.getShareImg(),
                            AppConfig.SHARE_IMAGE_DIR, localFilename,
                            new HttpHelper.DownloadListener() {

                                @Override
                                public void onStart() {
                                    DialogManager.getInstance().show(activity, "正在分享...");
                                }

                                @Override
                                public void onSucess(File file) {
                                    DialogManager.getInstance().dismiss();
                                    if (file != null) {
                                        Bitmap bitmap = BitmapUtils.decodeFile(file, 100.0, 100.0);
                                        byte[] bmpData = bitmapToBytes(bitmap, true);
                                        msg.thumbData = bmpData;
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        req.transaction = buildTransaction("webpage");
                                        req.message = msg;
                                        req.scene = SendMessageToWX.Req.WXSceneSession; // 发送给好友
                                        api.sendReq(req);
                                        dismissDialog();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    DialogManager.getInstance().dismiss();
                                    Bitmap bmp = BitmapFactory.decodeResource(AppApplication.getInstance().getResources(), R.mipmap.icon);
                                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                                    bmp.recycle();
                                    msg.thumbData = bitmapToBytes(thumbBmp, true);
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.transaction = buildTransaction("webpage");
                                    req.message = msg;
                                    req.scene = SendMessageToWX.Req.WXSceneSession; // 发送给好友
                                    api.sendReq(req);
                                    dismissDialog();
                                }
                            });
            // Counted as soon as the download starts, not after the send.
            StatService.onEvent(activity, "003", "sdk微信分享", 1);
        } else if (TextUtils.equals(shareMode, "2")) {
            IWXAPI api = WXAPIFactory.createWXAPI(new WXContextWrapper(activity, wxSecret), wxAppId);
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareBean.getShareWxurl();
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareBean.getShareTitle(null);
            msg.description = shareBean.getShareSummary();
            // 下载图片
            String localFilename = shareBean.getShareImg().substring(
                    shareBean.getShareImg()
                            .lastIndexOf("/") + 1)
                    + ".jpg";
            HttpHelper.getInstance()
                    .downloadFileIfAbsent(
                            shareBean.getShareImg(),
                            AppConfig.SHARE_IMAGE_DIR, localFilename,
                            new HttpHelper.DownloadListener() {

                                @Override
                                public void onStart() {
                                    DialogManager.getInstance().show(activity, "正在分享...");
                                }

                                @Override
                                public void onSucess(File file) {
                                    DialogManager.getInstance().dismiss();
                                    if (file != null) {
                                        Bitmap bitmap = BitmapUtils.decodeFile(file, 100.0, 100.0);
                                        byte[] bmpData = bitmapToBytes(bitmap, true);
                                        msg.thumbData = bmpData;
                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                        req.transaction = buildTransaction("webpage");
                                        req.message = msg;
                                        req.scene = SendMessageToWX.Req.WXSceneSession; // 发送给好友
                                        api.sendReq(req);
                                        // Mode "2" also sends the same request through a second
                                        // IWXAPI registered under a fixed id.
                                        IWXAPI wapi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                                        wapi.registerApp("YOUR_WECHAT_APP_ID");
                                        wapi.sendReq(req);
                                        dismissDialog();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    DialogManager.getInstance().dismiss();
                                    Bitmap bmp = BitmapFactory.decodeResource(AppApplication.getInstance().getResources(), R.mipmap.icon);
                                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                                    bmp.recycle();
                                    msg.thumbData = bitmapToBytes(thumbBmp, true);
                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.transaction = buildTransaction("webpage");
                                    req.message = msg;
                                    req.scene = SendMessageToWX.Req.WXSceneSession; // 发送给好友
                                    api.sendReq(req);
                                    IWXAPI wapi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
                                    wapi.registerApp("YOUR_WECHAT_APP_ID");
                                    wapi.sendReq(req);
                                    dismissDialog();
                                }
                            });
            StatService.onEvent(activity, "003", "sdk微信分享", 1);
        } else {
            // The image argument is empty here, unlike the Moments path, which passes the share
            // image.
            WxShareHelper.getInstance(activity).shareWxFriend(shareBean.getShareTitle(),
                    shareBean.getShareTitle() + "\n" + shareBean.getShareWxurl(),
                    "", "sdk微信分享");
            dismissDialog();
        }
        // The report is sent whenever an article id exists, independent of the send result.
        if (!TextUtils.isEmpty(articleId)) {
            RequestParams requestParams = new RequestParams();
            if (UserInforManager.getInstance().hasTask()) {
                requestParams.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
            } else
                requestParams.put("uid", "0");
            // "2" matches the WEIXIN code in reportShareResult.
            requestParams.put("shareType", "2");
            if (TextUtils.isEmpty(shareType))
                shareType = "1";
            requestParams.put("operatorType", shareType);
            requestParams.put("articleId", articleId);
            HttpClient.addCommonParams(requestParams);
            HttpCallback responseListener = new HttpCallback() {
                @Override
                public void onSuccess(Object s) {
                    this.handleTaskResult((DataBean) s);
                }

                @Override
                public void onError(com.android.volley.VolleyError error) {
                }

                public void handleTaskResult(DataBean<GetTaskBean> result) {
                    if (result.noError() && result.getData() != null) {
                        if (result.getData().getIsGetTask("分享文章")) {
                            UserInforManager.getInstance().fetchTaskCenter(ShareManager.this.activity, false);
                        }
                    }
                }
            };
            HttpClient.post("http://api.example/my/share", new com.google.gson.reflect.TypeToken<DataBean<GetTaskBean>>() {
            }.getType(), null, requestParams, responseListener);
        }
    }

    /**
     * Always sends to a friend chat with the app icon as thumbnail, without any download. It
     * leaves articleId and shareType untouched, and no share report is sent.
     */
    public void shareWebpage(Activity activity,
                             ShareBean shareBean, String statSdkEventId, boolean shareAll) {
        if (activity == null || activity.isFinishing()) {
            ToastUtil.showError("分享失败,请重试");
            return;
        }
        if (shareBean == null)
            shareBean = new ShareBean();
        IWXAPI api = WXAPIFactory.createWXAPI(new WXContextWrapper(activity, wxSecret), wxAppId);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareBean.getShareWxurl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareBean.getShareTitle(null);
        msg.description = shareBean.getShareSummary();

        Bitmap bmp = BitmapFactory.decodeResource(AppApplication.getInstance().getResources(), R.mipmap.icon);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = bitmapToBytes(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
        // With shareAll, the same request also goes through a second IWXAPI registered under a
        // fixed id.
        if (shareAll) {
            IWXAPI wapi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
            wapi.registerApp("YOUR_WECHAT_APP_ID");
            wapi.sendReq(req);
        }
        StatService.onEvent(activity, "003",
                statSdkEventId, 1);
    }

    // 分享到QQ好友
    public void shareQQ(Activity activity,
                        ShareBean shareBean, final UMShareListener shareListener) {
        if (activity == null || activity.isFinishing()) {
            ToastUtil.showError("分享失败,请重试");
            return;
        }
        if (shareBean == null)
            shareBean = new ShareBean();
        articleId = shareBean.getArticleId();
        shareType = shareBean.getShareType();
        // Falls back to the manager's own shareListener when no listener is passed, so that a
        // result triggers reportShareResult.
        com.umeng.socialize.media.UMImage image = new com.umeng.socialize.media.UMImage(activity, shareBean.getShareImg());
        new ShareAction(activity)
                .setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.QQ)
                .setCallback(shareListener == null ? this.shareListener : shareListener)
                .withText(shareBean.getShareSummary())
                .withTargetUrl(shareBean.getShareUrl())
                .withMedia(image)
                .withTitle(shareBean.getShareTitle(null)).share();
        // The panel closes as soon as the share is started, without waiting for the result.
        dismissDialog();
        StatService.onEvent(activity, "003",
                "sdk的QQ分享", 1);
    }

    // 分享到QQ空间
    public void shareQZone(Activity activity, ShareBean shareBean) {
        if (activity == null || activity.isFinishing()) {
            ToastUtil.showError("分享失败,请重试");
            return;
        }
        if (shareBean == null)
            shareBean = new ShareBean();
        articleId = shareBean.getArticleId();
        shareType = shareBean.getShareType();
        com.umeng.socialize.media.UMImage image = new com.umeng.socialize.media.UMImage(activity, shareBean.getShareImg());
        // Always uses the manager's own listener, so a completed share is reported with media "5".
        new ShareAction(activity)
                .setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.QZONE)
                .setCallback(shareListener)
                .withTitle(shareBean.getShareTitle(null))
                .withText(shareBean.getShareSummary())
                .withMedia(image)
                .withTargetUrl(shareBean.getShareUrl())
                .share();
        dismissDialog();
        StatService.onEvent(activity, "003",
                "sdk的QQ空间分享", 1);
    }

    // 分享到微博
    public void shareWeibo(Activity activity, ShareBean shareBean) {
        if (activity == null || activity.isFinishing()) {
            ToastUtil.showError("分享失败,请重试");
            return;
        }
        if (shareBean == null) {
            shareBean = new ShareBean();
        }
        articleId = shareBean.getArticleId();
        shareType = shareBean.getShareType();
        com.umeng.socialize.media.UMImage image = new com.umeng.socialize.media.UMImage(activity, shareBean.getShareImg());
        // Always uses the manager's own listener, so a completed share is reported with media "1".
        new ShareAction(activity)
                .setPlatform(com.umeng.socialize.bean.SHARE_MEDIA.SINA)
                .setCallback(shareListener)
                .withTitle(shareBean.getShareTitle(null))
                .withText(shareBean.getShareSummary())
                .withMedia(image)
                .withTargetUrl(shareBean.getShareUrl())
                .share();
        dismissDialog();
        StatService.onEvent(activity, "003",
                "sdk新浪分享", 1);
    }

    public Dialog getDialog() {
        return moreDialog;
    }

    public void dismiss() {
        dismissDialog();
    }

    public void shareToWeixin(Activity activity, ShareBean shareBean, UMShareListener shareListener) {
        shareWeixin(activity, shareBean, shareListener);
    }

    public void shareToMoments(Activity activity, ShareBean shareBean, UMShareListener shareListener) {
        shareWeixinMoments(activity, shareBean, shareListener);
    }

    /**
     * Only a completed share is reported to the server. Errors and cancels just show a toast.
     */
    public UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            reportShareResult(platform);
        }

        @Override
        public void onError(com.umeng.socialize.bean.SHARE_MEDIA platform, Throwable t) {
            ToastUtil.show(R.drawable.handle_fail, "分享失败");
        }

        @Override
        public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA platform) {
            ToastUtil.showInfo("分享取消");
        }

    };

    /**
     * Reports a finished share using the articleId and shareType fields from the last share call.
     * Unlike the WeChat paths, it does not check for an empty article id.
     */
    @SuppressWarnings("deprecation")
    public void reportShareResult(com.umeng.socialize.bean.SHARE_MEDIA platform) {
        RequestParams requestParams = new RequestParams();
        // Platform codes: SINA "1", WEIXIN "2", WEIXIN_CIRCLE "3", QQ "4", QZONE "5". A null or
        // other platform stays "0".
        String media = "0";

        if (platform != null)
            if (com.umeng.socialize.bean.SHARE_MEDIA.SINA.equals(platform.toSnsPlatform().mPlatform)) {
                media = "1";
            } else if (com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN.equals(platform.toSnsPlatform().mPlatform)) {
                media = "2";
            } else if (com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE.equals(platform.toSnsPlatform().mPlatform)) {
                media = "3";
            } else if (com.umeng.socialize.bean.SHARE_MEDIA.QQ.equals(platform.toSnsPlatform().mPlatform)) {
                media = "4";
            } else if (com.umeng.socialize.bean.SHARE_MEDIA.QZONE.equals(platform.toSnsPlatform().mPlatform)) {
                media = "5";
            }

        // The user id is sent only when hasTask is true. Otherwise "0" is sent.
        if (UserInforManager.getInstance().hasTask()) {
            requestParams.put("uid", UserInforManager.getInstance().getUserInfor().getUid());
        } else
            requestParams.put("uid", "0");
        requestParams.put("shareType", media);
        if (TextUtils.isEmpty(shareType))
            shareType = "1";
        requestParams.put("operatorType", shareType);
        requestParams.put("articleId", articleId);

        HttpClient.addCommonParams(requestParams);
        HttpCallback responseListener = new HttpCallback() {
            @Override
            public void onSuccess(Object s) {
                handleTaskResult((DataBean) s);
            }

            // A failed report still tells the user the share succeeded, since the share itself
            // already completed.
            @Override
            public void onError(com.android.volley.VolleyError error) {
                ToastUtil.show(R.drawable.handle_success, "分享成功");
            }

            // When the response says the share task was earned, the task center is refreshed
            // instead of showing the success toast.
            public void handleTaskResult(DataBean<GetTaskBean> result) {
                if (result.noError() && result.getData() != null) {
                    if (result.getData().getIsGetTask("分享文章")) {
                        UserInforManager.getInstance().fetchTaskCenter(activity, false);
                    } else
                        ToastUtil.show(R.drawable.handle_success, "分享成功");
                } else {
                    ToastUtil.show(R.drawable.handle_success, "分享成功");
                }
            }
        };
        HttpClient.post("http://api.example/my/share", new com.google.gson.reflect.TypeToken<DataBean<GetTaskBean>>() {
        }.getType(), null, requestParams, responseListener);
    }


    /**
     * Actions for the delete and defriend buttons. Without a callback, those buttons do nothing.
     */
    public interface ShareCallback {
        void onDelete();

        void onDefriend();
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    private AlertDialog moneyDialog;

    public void setTaskListener(final ShareListener listener) {
        this.taskListener = listener;
    }

    /**
     * Each call builds a new money dialog and replaces the stored reference. Without a listener,
     * both buttons do nothing. Any exception is swallowed silently and no dialog appears.
     */
    public void showShareMoneyDialog(final Activity activity, final OnClickListener listener) {
        if (activity == null || activity.isFinishing())
            return;
        try {
            View shareView = activity.getLayoutInflater().inflate(R.layout.dialog_share_money, null);
            final View weChatMoments = shareView.findViewById(R.id.share_money_to_weixin);
            View cancel = shareView.findViewById(R.id.share_money_cancle);
            if (listener != null) {
                weChatMoments.setOnClickListener(listener);
                cancel.setOnClickListener(listener);
            }
            moneyDialog = new AlertDialog.Builder(activity).create();
            moneyDialog.setCanceledOnTouchOutside(true);
            if (!activity.isFinishing()) {
                moneyDialog.show();
                Window window = moneyDialog.getWindow();
                if (window != null) {
                    window.setWindowAnimations(R.style.dialogWindowAnim);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.setGravity(Gravity.BOTTOM);
                    window.setContentView(shareView);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Codes: "1" WeChat friend, "2" Moments, "3" QQ, "4" QZone, "5" Weibo. Other codes do nothing.
     * A null bean is rejected with an error toast here, unlike the share methods, which substitute
     * an empty bean. The shareType parameter hides the field of the same name.
     */
    public void shareByType(Activity activity, String shareType, ShareBean shareBean) {
        if (TextUtils.isEmpty(shareType) || shareBean == null) {
            ToastUtil.showError(AppApplication.getInstance().getString(R.string.share_error));
            return;
        }
        switch (shareType) {
            case "1":
                shareWeixin(activity, shareBean, null);
                break;
            case "2":
                shareWeixinMoments(activity, shareBean, null);
                break;
            case "3":
                shareQQ(activity, shareBean, null);
                break;
            case "4":
                shareQZone(activity, shareBean);
                break;
            case "5":
                shareWeibo(activity, shareBean);
                break;

        }
    }

    public void showShareDialog(Activity activity, OnClickListener listener) {
        showShareMoneyDialog(activity, listener);
    }

    public void dismissShareDialog() {
        dismissMoneyDialog();
    }

    /**
     * The reference is cleared only when the dialog was showing. A hidden money dialog keeps its
     * reference until the next showShareMoneyDialog replaces it.
     */
    public void dismissMoneyDialog() {
        try {
            if (moneyDialog != null && moneyDialog.isShowing()) {
                moneyDialog.dismiss();
                moneyDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
