/*
 * Builds and launches shares of a ShareImgData, choosing the target from the data's type and the
 * stored share channel. share2 either hands off to a direct path (shareWebLink for a plain link,
 * shareToQq or shareToQZone through the ShareAction builder) or prepares local image files and
 * calls sendShareIntent, which fires an explicit-component intent or a chooser. Images are
 * downloaded or base64-decoded on one background thread per entry, and optionally composed with QR
 * codes, remote pictures and text by composeImage; the intent goes out once every entry has
 * finished. The static handler shows and dismisses the loading dialog and toasts, so worker
 * threads never touch the UI directly. getInstance must run before a share, because it sets
 * cacheDir, where every image is written.
 */
package com.app.wantoutiao.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.app.utils.util.ToastUtil;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.bean.news.ShareBean;
import com.app.wantoutiao.bean.share.Img2Share;
import com.app.wantoutiao.bean.share.ShareImgData;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.helper.share.ShareLauncher;
import com.app.wantoutiao.manager.ActivityStack;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.baidu.mobstat.StatService;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.UriUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享
 */
public class ShareHelper3 {

    /**
     * Static, so it is shared by every instance; it is written by setShareMode and read only
     * through getShareMode.
     */
    private static int shareMode;

    /**
     * Loads the channel and the QQ package and activity from preferences. If an exception is
     * thrown, only shareChannel falls back to "1"; the two QQ fields keep their defaults or any
     * value already read. qqPackage and qqShareActivity are static, so creating the instance
     * overwrites them for the whole class.
     */
    private ShareHelper3() {
        try {
            shareChannel = PreferenceManager2.getInstance().getString(PrefKeys.SHARE_CHANNEL, "1");
            qqPackage = PreferenceManager2.getInstance().getString(PrefKeys.QQ_PACKAGE, "com.tencent.mobileqq");
            qqShareActivity = PreferenceManager2.getInstance().getString("shareAppActivity", "com.tencent.mobileqq.activity.JumpActivity");
        } catch (Exception e) {
            shareChannel = "1";
        }
    }

    /**
     * The what codes handled by handler. Every code except MSG_SHOW_LOADING dismisses the loading
     * dialog.
     */
    private static final int MSG_APP_NOT_INSTALLED = 0x01;
    private static final int MSG_SHARE_FAILED = 0x02;
    private static final int MSG_SHOW_LOADING = 0x03;
    private static final int MSG_SHARE_DONE = 0x04;

    /**
     * Event id passed to StatService.onEvent, together with the caller's event label and a count
     * of 1, after each launched share.
     */
    public static final String statEventId = "004";
    /**
     * Share mode values; in this code they are only stored and returned through setShareMode and
     * getShareMode.
     */
    public static final int SHARE_MODE_APPRENTICE = 1;
    public static final int SHARE_MODE_INVITE = 2;
    public static final int SHARE_MODE_SHOW_OFF = 3;
    public static final int SHARE_MODE_EARNINGS = 4;
    public static final int SHARE_MODE_CAMPAIGN = 5;
    public static final int SHARE_MODE_FEED = 6;

    /**
     * Compared against ShareImgData.getType() in share2, whose inline comments map 1 to the
     * timeline, 2 to friends and 3 to QQ. share2 also compares the type against CHANNEL_SINA ("5")
     * and CHANNEL_MORE ("8"), so type values and channel values are drawn from one string space.
     */
    public static final String SHARE_TYPE_TEXT = "1";
    public static final String SHARE_TYPE_IMAGE = "2";
    public static final String SHARE_TYPE_LINK = "3";
    public static final String SHARE_TYPE_VIDEO = "4";

    /**
     * Values of the stored share channel. For type "2", share2 takes the direct web-link path when
     * the channel is "0", "1" or "2".
     */
    public static final String DEFAULT_CHANNEL = "1";
    public static final String CHANNEL_WECHAT = "2";
    public static final String CHANNEL_QQ = "3";
    public static final String CHANNEL_QZONE = "4";
    public static final String CHANNEL_SINA = "5";
    public static final String CHANNEL_COPY = "6";
    public static final String CHANNEL_SMS = "7";
    public static final String CHANNEL_MORE = "8";

    /**
     * Explicit component targets that share2 hands to sendShareIntent when the share goes through
     * the image or text intent path.
     */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String WECHAT_SHARE_IMG_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String WECHAT_TIMELINE_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
     /**
      * Overwritten by the constructor from preferences, so the QQ branch of isAppInstalled matches
      * whatever package name was stored there.
      */
     public static String qqPackage = "com.tencent.mobileqq";
    public static String qqShareActivity = "com.tencent.mobileqq.activity.JumpActivity";

    /**
     * Reset at the start of each share2 call. Background threads read them only when the last
     * image completes, so they use the values in effect at that moment.
     */
    private String targetPackage = "";
    private String targetActivity = "";
    private static ShareHelper3 instance;
    /**
     * Stays empty until getInstance assigns AppConfig.SHARE_IMAGE_DIR. Downloads, decoded base64
     * images and composed images are all written here.
     */
    private static String cacheDir = "";
    private String unusedTextA;
    private String unusedTextB;
    /**
     * Turned into the strings "0" and "1" and passed as the tag to shareWebLink: "0" opens the
     * friends share activity, and any other value uses a generic text share.
     */
    private static int DEFAULT_SHARE_STATE = 0;
    private static int DEFAULT_SHARE_FLAG = 1;
    /**
     * Loaded in the constructor, and loaded again by share2 when it is empty. It decides whether
     * types "2" and "3" take their direct paths.
     */
    private String shareChannel;

    /**
     * Creates the singleton lazily under the class lock. Then, on every call while cacheDir is
     * still empty, it assigns the directory and creates it. Exceptions are swallowed and the
     * result of mkdirs is not checked, so the directory may not exist even though cacheDir is set.
     */
    public static ShareHelper3 getInstance() {
        if (instance == null) {
            synchronized (ShareHelper3.class) {
                if (instance == null) {
                    instance = new ShareHelper3();
                }
            }
        }
        if (TextUtils.isEmpty(cacheDir)) {
            try {
                cacheDir = AppConfig.SHARE_IMAGE_DIR;
                File file = new File(cacheDir);
                if (file != null) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                }
            } catch (Exception e) {
            }
        }
        return instance;
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * first loads this class. Worker threads post codes here instead of touching dialogs
     * themselves.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case MSG_APP_NOT_INSTALLED:
                        // obj holds the app label posted by isAppInstalled. Only the "微信" label
                        // shows a toast; the QQ label just dismisses the dialog.
                        String shareType = (String) msg.obj;
                        if (TextUtils.equals("微信", shareType)) {
                            ToastUtil.show("请先安装" + shareType + "客户端");
                        }
                        DialogManager.getInstance().dismissLoading();
                        break;
                    case MSG_SHARE_FAILED:
                        ToastUtil.show("分享失败,请重试");
                        DialogManager.getInstance().dismissLoading();
                        break;
                    case MSG_SHOW_LOADING:
                        // The dialog is attached to the activity that ActivityStack reports as
                        // current when the message is handled.
                        DialogManager.getInstance().showLoading(ActivityStack.getInstance().getCurrentActivity(), "分享跳转中,请稍候");
                        break;
                    case MSG_SHARE_DONE:
                        DialogManager.getInstance().dismissLoading();
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * Plain delegate; share and share2 behave identically.
     */
    public void share(ShareImgData data, String event) {
        share2(data, event);
    }

    /**
     * Entry point. A null data reports failure at once; otherwise it shows loading, records the
     * share time if requested, and then chooses either a direct path that returns early or the
     * image and text intent path below.
     */
    public void share2(final ShareImgData data, final String event) {
        if (data == null) {
            handler.sendEmptyMessage(MSG_SHARE_FAILED);
            return;
        }
        // Shows the loading dialog; each finishing path sends MSG_SHARE_DONE, MSG_SHARE_FAILED or
        // MSG_APP_NOT_INSTALLED, and all three dismiss it.
        handler.sendEmptyMessage(MSG_SHOW_LOADING);

        //记录本次分享的时间（秒）
        if (data.getRecordtime()) {
            // Stored in whole seconds, e.g. 12,345 ms becomes 12.
            PreferenceManager2.getInstance().putLong(PrefKeys.LAST_SHARE_TIME, System.currentTimeMillis() / 1000);
        }

        // The targets are cleared so that a type matching no branch reaches sendShareIntent with
        // an empty package, which opens the chooser.
        final String type = data.getType();
        targetPackage = "";
        targetActivity = "";
        // Type "1": with a live activity and the WECHAT_PACKAGE app present, it shares the link
        // with tag "1" (a generic text share). Otherwise it falls through to the intent path,
        // aimed at the timeline activity. A missing app makes isAppInstalled post
        // MSG_APP_NOT_INSTALLED here, and sendShareIntent checks again later.
        if (SHARE_TYPE_TEXT.equals(type)) {// 1、朋友圈
            Activity activity = ActivityStack.getInstance().getCurrentActivity();
            if (activity != null && !activity.isFinishing() && isAppInstalled(activity, WECHAT_PACKAGE)) {
                shareWebLink(data, event, DEFAULT_SHARE_FLAG + "");
                return;
            }
            targetPackage = WECHAT_PACKAGE;
            targetActivity = WECHAT_TIMELINE_ACTIVITY;
        } else if (SHARE_TYPE_IMAGE.equals(type) || CHANNEL_SINA.equals(type)) {// 2、微信好友
            if (TextUtils.isEmpty(shareChannel)) {
                try {
                    // The channel is read again only when it is empty; a failed read falls back to
                    // "1", which takes the direct path.
                    shareChannel = PreferenceManager2.getInstance().getString(PrefKeys.SHARE_CHANNEL, "1");
                } catch (Exception e) {
                    shareChannel = "1";
                }
            }
            // Channels "0", "1" and "2" try the direct link share with tag "0". Any other channel,
            // or a missing app, falls through to the intent path.
            if (CHANNEL_WECHAT.equals(shareChannel) || "0".equals(shareChannel) || DEFAULT_CHANNEL.equals(shareChannel)) {
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && !activity.isFinishing() && isAppInstalled(activity, WECHAT_PACKAGE)) {
                    shareWebLink(data, event, DEFAULT_SHARE_STATE + "");
                    return;
                }
            }
            targetPackage = WECHAT_PACKAGE;
            targetActivity = WECHAT_SHARE_IMG_ACTIVITY;
        } else if (SHARE_TYPE_LINK.equals(type)) {// 3、QQ好友
            // && binds tighter than ||, so this reads: channel "2", or channel "0", or (channel
            // "3" with no thumbnails). For example, channel "3" with two thumbnails skips the
            // direct QQ share and goes through the image path.
            if (CHANNEL_WECHAT.equals(shareChannel) || "0".equals(shareChannel)
                    || CHANNEL_QQ.equals(shareChannel) && (data.getThumbList() == null || data.getThumbList().size() <= 0)) {
                Activity activity = ActivityStack.getInstance().getCurrentActivity();
                if (activity != null && !activity.isFinishing() && isAppInstalled(activity, qqPackage)) {
                    shareToQq(data, activity, event);
                    return;
                }
            }
            targetPackage = qqPackage;
            targetActivity = qqShareActivity;
        } else if (SHARE_TYPE_VIDEO.equals(type)) {
            targetPackage = "com.tencent.mm";
            targetActivity = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
        }else if (CHANNEL_MORE.equals(type)){
            Activity activity = ActivityStack.getInstance().getCurrentActivity();
            if (activity != null && !activity.isFinishing() && isAppInstalled(activity, qqPackage)) {
                shareToQZone(data, activity, event);
                return;
            }
            targetPackage = qqPackage;
            targetActivity = qqShareActivity;
            return;
        }
        // With thumbnails, each entry is prepared on its own thread; with none, the title, summary
        // and URL are sent as text.
        List<Img2Share> thumbList = data.getThumbList();
        if (thumbList != null && thumbList.size() > 0) {
            // thumbFiles is indexed by entry position, so the final list keeps the input order
            // whichever thread finishes first. pathList also serves as a completion counter under
            // its own lock.
            final File[] thumbFiles = new File[thumbList.size()];
            final ArrayList<String> pathList = new ArrayList<String>();
            for (int i = 0; i < thumbList.size(); i++) {
                final Img2Share img = thumbList.get(i);
                final int index = i;
                // An entry with no image posts a failure instead of starting a thread. The count
                // in pathList then cannot reach thumbFiles.length, so no intent is sent for this
                // share.
                if (img != null && !TextUtils.isEmpty(img.getImg())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String basePath;
                            // getConvert true means the string is base64 data to decode; otherwise
                            // it is downloaded into cacheDir. Either way the file is named by
                            // index, e.g. entry 2 writes "2_baseImg.jpg".
                            if (img.getConvert()) {
                                basePath = saveBase64Image(img.getImg(), index + "_baseImg.jpg");
                            } else {
                                basePath = HttpHelper.getInstance().downloadSync(img.getImg(), cacheDir, index + "_baseImg.jpg");
                            }

                            // An empty path means the download or decode failed; the share then
                            // fails, as when composing fails.
                            if (!TextUtils.isEmpty(basePath)) {
                                // Entries with insert data are composed into a new image; entries
                                // without it are shared as downloaded.
                                List<Img2Share.InsertData> insertList = img.getInsertList();
                                if (insertList != null && insertList.size() > 0) {
                                    //按类型准备要插入的图片
                                    for (int j = 0; j < insertList.size(); j++) {
                                        Img2Share.InsertData insertData = insertList.get(j);
                                        if (insertData != null) {
                                            Bitmap bitmap = null;
                                            String insertType = insertData.getType();
                                            // Type "1" builds a square QR bitmap of the given size
                                            // from getShare(), type "2" downloads a bitmap
                                            // synchronously, and type "3" (text) needs no bitmap
                                            // because composeImage draws it directly.
                                            if ("1".equals(insertType)) {//二维码生成
                                                bitmap = QrCodeUtil.createQrBitmap(insertData.getShare(), insertData.getSize(), insertData.getSize(), insertData.getLogoData(), "");
                                            } else if ("2".equals(insertType)) { // 远程图片，先使用同步请求下载后拼接到原图之上
                                                String insertImg = insertData.getImg();
                                                bitmap = HttpHelper.getInstance().downloadBitmap(insertImg);
                                            } else if ("3".equals(insertType)) {//文字
                                            }
                                            if (bitmap != null) {
                                                // Only a non-null bitmap is stored, so a failed QR
                                                // build or download leaves none, and composeImage
                                                // skips that entry.
                                                insertData.setBitmap(bitmap);
                                            }
                                        }

                                    }
                                    // The composed image gets its own name, e.g.
                                    // "0_sharecode.jpg", so it does not overwrite "0_baseImg.jpg".
                                    String composePath = cacheDir + File.separator + index + "_sharecode.jpg";
                                    //合成分享图
                                    File file = composeImage(basePath, insertList, composePath);
                                    // A failed compose returns without adding to pathList, so the
                                    // count never completes and no intent is sent.
                                    if (file == null) {
                                        handler.sendEmptyMessage(MSG_SHARE_FAILED);
                                        return;
                                    } else {
                                        thumbFiles[index] = file;
                                        // Under the lock, only the thread whose add brings the
                                        // size up to thumbFiles.length sends the share. For
                                        // example, with three entries finishing in the order 2, 0,
                                        // 1, entry 1's add triggers the send.
                                        synchronized (pathList) {
                                            if (file != null) {
                                                pathList.add(file.getAbsolutePath());
                                            } else {
                                                pathList.add("");
                                            }
                                            if (pathList.size() == thumbFiles.length) {
                                                String imagePath;
                                                // The list is rebuilt from thumbFiles so paths
                                                // follow entry order; in the example above it
                                                // becomes 0, 1, 2 rather than 2, 0, 1.
                                                pathList.clear();
                                                for (File item : thumbFiles) {
                                                    if (item != null) {
                                                        imagePath = item.getAbsolutePath();
                                                        pathList.add(imagePath);
                                                    }
                                                }
                                                // Reads targetPackage and targetActivity as they are
                                                // now. The summary alone becomes the text that goes
                                                // with the images.
                                                sendShareIntent(targetPackage, targetActivity, data.getShareSummary(), pathList, event);
                                                handler.sendEmptyMessage(MSG_SHARE_DONE);
                                            }
                                        }
                                    }
                                } else {
                                    // With no inserts, the base file itself is shared.
                                    thumbFiles[index] = new File(basePath);
                                    synchronized (pathList) {
                                        pathList.add(basePath);
                                        if (pathList.size() == thumbFiles.length) {
                                            pathList.clear();
                                            String imagePath;
                                            for (File item : thumbFiles) {
                                                if (item != null) {
                                                    imagePath = item.getAbsolutePath();
                                                    pathList.add(imagePath);
                                                }
                                            }
                                            sendShareIntent(targetPackage, targetActivity, data.getShareSummary(), pathList, event);
                                            handler.sendEmptyMessage(MSG_SHARE_DONE);
                                            return;
                                        }
                                    }
                                }
                            } else {
                                handler.sendEmptyMessage(MSG_SHARE_FAILED);
                            }
                        }
                    }).start();
                } else {
                    handler.sendEmptyMessage(MSG_SHARE_FAILED);
                }
            }
        } else {
            // With title "T", summary "S" and URL "U", the text is "T\nS\nU". Passing a null list
            // makes sendShareIntent use text/plain.
            String text = data.getShareTitle() + "\n" + data.getShareSummary() + "\n" + data.getShareWxurl();
            sendShareIntent(targetPackage, targetActivity, text, null, event);
            handler.sendEmptyMessage(MSG_SHARE_DONE);
        }
    }

    /**
     * Shares the summary, target URL, title and an image built from getShareImg() through
     * ShareAction on the QQ platform. The callback is null, so the result is not observed; the
     * stat event and MSG_SHARE_DONE are sent right after share() is called.
     */
    private void shareToQq(ShareImgData shareBean, Activity activity, String event) {
        UMImage image = new UMImage(activity, shareBean.getShareImg());
        new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ).setCallback(null)
                .withText(shareBean.getShareSummary())
                .withTargetUrl(shareBean.getShareUrl())
                .withMedia(image).withTitle(shareBean.getShareTitle(null))
                .share();
        StatService.onEvent(AppApplication.getContext(), statEventId, event, 1);
        handler.sendEmptyMessage(MSG_SHARE_DONE);
    }

    /**
     * Same sequence as shareToQq, but on the QZONE platform.
     */
    private void shareToQZone(ShareImgData shareBean, Activity activity, String event) {
        UMImage image = new UMImage(activity, shareBean.getShareImg());
        new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE).setCallback(null)
                .withText(shareBean.getShareSummary())
                .withTargetUrl(shareBean.getShareUrl())
                .withMedia(image).withTitle(shareBean.getShareTitle(null))
                .share();
        StatService.onEvent(AppApplication.getContext(), statEventId, event, 1);
        handler.sendEmptyMessage(MSG_SHARE_DONE);
    }


    /**
     * 合并多张图片到一个画布上.
     */
    private File composeImage(String basePath, List<Img2Share.InsertData> list, String savePath) {
        // Returns null for an empty path, an undecodable base image or any exception while drawing
        // or saving; otherwise it returns the saved JPEG file.
        File file = null;
        if (TextUtils.isEmpty(basePath)) {
            return file;
        }
        // Two-pass decode: the first pass reads only the bounds to get the width and height, and
        // the second pass decodes pixels with the same options. An unreadable file leaves
        // outHeight non-positive, and the method returns null.
        Options options = new Options();
        options.inJustDecodeBounds = true;
        Bitmap baseBmp = BitmapFactory.decodeFile(basePath, options);
        options.inJustDecodeBounds = false;
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        baseBmp = BitmapFactory.decodeFile(basePath, options);
        if (outHeight <= 0) {
            return file;
        }
        // The canvas matches the base image size. RGB_565 has no alpha, which is acceptable
        // because the result is saved as JPEG.
        Bitmap bitmap = Bitmap.createBitmap(outWidth,
                outHeight, Config.RGB_565);
        Canvas canvas = null;
        try {
            canvas = new Canvas(bitmap);
            canvas.drawBitmap(baseBmp, 0, 0, null);
            // Inserts are drawn in list order, so later entries paint over earlier ones.
            for (Img2Share.InsertData d : list) {
                if (d == null) {
                    continue;
                }
                if ("3".equals(d.getType())) {//文字
                    Paint pt = new Paint();
                    pt.setAntiAlias(true);
                    pt.setDither(true);
                    // The color is stored without "#", e.g. "FF0000" becomes "#FF0000". A bad
                    // value makes parseColor throw, the outer catch turns that into a null file,
                    // and the share fails.
                    String value = "#" + d.getColor();
                    pt.setColor(Color.parseColor(value));
                    pt.setTextAlign(Align.LEFT);
                    pt.setStyle(Paint.Style.FILL_AND_STROKE);
                    int textSize = d.getSize();
                    pt.setTextSize(textSize);
                    // A negative x centers the text, e.g. a 750-pixel-wide base puts it at x 375.
                    // The baseline is y plus the size, e.g. y 100 with size 30 draws at 130, so y
                    // acts roughly as the top of the text.
                    int x = d.getX();
                    if (d.getX() < 0) {
                        x = outWidth / 2;
                        pt.setTextAlign(Align.CENTER);
                    }
                    canvas.drawText(d.getText(), x, d.getY() + d.getSize(), pt);
                    continue;
                }
                // Picture and QR entries without a prepared bitmap are skipped, e.g. when their
                // download failed.
                if ( d.getBitmap() == null) {
                    continue;
                }
                if ( "2".equals(d.getType())) { // 图片
                    // A non-positive radius draws the bitmap unchanged at (x, y).
                    if (d.getRadius() <= 0) {
                        canvas.drawBitmap(d.getBitmap(), d.getX(), d.getY(), null);
                    } else {
                        // The rounded corners are made by painting a rounded rectangle into an
                        // ARGB_8888 bitmap, then drawing the image with SRC_IN so only pixels
                        // inside that shape remain. The temporary bitmap is recycled once it is
                        // drawn onto the canvas.
                        Bitmap round = Bitmap.createBitmap(
                                 d.getBitmap().getWidth(),  d.getBitmap().getHeight(), Config.ARGB_8888);

                        Canvas canvas2 = new Canvas(round);
                        Paint paint2 = new Paint();
                        int x = d.getX();
                        int y = d.getY();
                        Rect rect = new Rect(0, 0, round.getWidth(), round.getHeight());
                        RectF roundRect = new RectF(rect);
                        paint2.setAntiAlias(true);
                        canvas2.drawRoundRect(roundRect, d.getRadius(), d.getRadius(), paint2);
                        paint2.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
                        canvas2.drawBitmap( d.getBitmap(), null, rect, paint2);
                        canvas.drawBitmap(round, x, y, null);
                        if (round != null) {
                            try {
                                round.recycle();
                            }catch (Exception e){

                            }
                        }
                    }
                } else if ( "1".equals(d.getType())) {//二维码
                    canvas.drawBitmap(d.getBitmap(), d.getX(), d.getY(), null);
                }
                // Each insert bitmap is recycled after drawing, so the same InsertData cannot be
                // composed again without a new bitmap.
                try {
                    if (d.getBitmap() !=null){
                        d.getBitmap().recycle();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            canvas.save();
            canvas.restore();

            // JPEG at quality 100. file is set only after compress returns, so any exception
            // leaves it null.
            bitmap.compress(CompressFormat.JPEG, 100, new FileOutputStream(savePath));
            file = new File(savePath);
        } catch (Exception e) {
            // Setting bitmap to null makes the finally block skip recycle on the failure path; the
            // method then returns null.
            bitmap = null;
            e.getStackTrace();
        } finally {
            if (null != bitmap) {
                bitmap.recycle();
            }
        }
        return file;
    }


    /**
     * Decodes base64 image data into cacheDir/fileName and returns that path, or null on bad
     * base64 or a file error. When the input has no comma, indexOf returns -1 and the whole string
     * is decoded.
     */
    public String saveBase64Image(String base64Image, String fileName) {
        String savedPath = null;
        // The data follows the data URL's comma, e.g. "data:image/jpeg;base64,".
        String imgString = base64Image.substring(base64Image.indexOf(",") + 1);

        // Malformed input cannot be decoded and gives no file.
        byte[] imgBytes;
        try {
            imgBytes = Base64.decode(imgString.getBytes(), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(imgBytes);
        try {
            // Built with "/" instead of File.separator; the two are the same on Android.
            savedPath = cacheDir + "/" + fileName;
            FileOutputStream fos = new FileOutputStream(savedPath);
            // Copies the decoded bytes to the file in 1 KB chunks.
            byte[] buffer = new byte[1024];
            int byteread = 0;
            try {
                while ((byteread = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteread);
                }
            } catch (IOException e) {
                e.printStackTrace();
                savedPath = null;
            } finally {
                try {
                    fos.close();
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                fos = null;
                in = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            savedPath = null;
        }
        return savedPath;
    }


    /**
     * For WECHAT_PACKAGE and qqPackage it asks UMShareAPI whether the matching app is installed,
     * and posts MSG_APP_NOT_INSTALLED when it is not. Any other package, including the empty
     * string, counts as installed, which lets sendShareIntent go on to the chooser.
     */
    private boolean isAppInstalled(Activity activity, String packageName) {

        boolean canShare = false;
        if (WECHAT_PACKAGE.equals(packageName)) {
            boolean isInstall = UMShareAPI.get(AppApplication.getContext()).isInstall(activity,
                    SHARE_MEDIA.WEIXIN);
            // Posting MSG_APP_NOT_INSTALLED dismisses the loading dialog; the toast appears only for WeChat.
            if (!isInstall) {
                Message msg = Message.obtain();
                msg.what = MSG_APP_NOT_INSTALLED;
                msg.obj = "微信";
                handler.sendMessage(msg);
            } else {
                canShare = true;
            }
        } else if (qqPackage.equals(packageName)) {
            boolean isInstall = UMShareAPI.get(AppApplication.getContext()).isInstall(activity,
                    SHARE_MEDIA.QQ);
            if (!isInstall) {
                Message msg = Message.obtain();
                msg.what = MSG_APP_NOT_INSTALLED;
                msg.obj = "QQ";
                handler.sendMessage(msg);
            } else {
                canShare = true;
            }

        } else {
            canShare = true;
        }
        return canShare;
    }

    /**
     * @param tag 为 "0" 时直接发送到微信好友界面
     */
    private void shareWebLink(ShareBean data, String event, String tag) {
        // The liveness check uses ActivityStack's current activity, while the launch uses
        // ActivityUtils.getTopActivity(). share2 passes a ShareImgData here, so that type is
        // assignable to ShareBean.
        Activity activity = ActivityStack.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing() || data == null) {
            handler.sendEmptyMessage(MSG_SHARE_FAILED);
            return;
        } else {
            if (TextUtils.equals(tag, "0")) {
                new ShareLauncher.Builder(ActivityUtils.getTopActivity()).setType("text/plain")
                        .setText(data.getShareWxurl())
                        .setComponent(WECHAT_PACKAGE, WECHAT_SHARE_IMG_ACTIVITY)
                        .build().start();
            } else {
                // Any tag other than "0" sends only the WeChat URL through a generic text share
                // intent, leaving the receiver to the system.
                ActivityUtils.startActivity(IntentUtils.getShareTextIntent(data.getShareWxurl()));
            }
            // The stat event and MSG_SHARE_DONE are sent right after the launch, whatever the outcome.
            StatService.onEvent(AppApplication.getContext(), statEventId, event, 1);
            handler.sendEmptyMessage(MSG_SHARE_DONE);
        }
    }


    /**
     * Compresses to PNG, which is lossless, so the quality argument of 100 has no effect. A null
     * or already recycled bitmap gives an empty array. When isBitmapRecycle is true, a non-null
     * bitmap is recycled after encoding.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean isBitmapRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.compress(CompressFormat.PNG, 100, baos);
        }
        if (isBitmapRecycle && bitmap != null) {
            bitmap.recycle();
        }
        byte[] arr = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Appends the current milliseconds to the path, e.g. "a" with 1234 gives "a1234"; a null path
     * gives only the digits.
     */
    private String appendTimestamp(String filePath) {
        if (filePath == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return filePath + System.currentTimeMillis();
        }
    }


    /**
     * Synchronized on the instance, so calls from image threads of different shares run one at a
     * time. It returns silently when isAppInstalled reports the target missing; that check has
     * already posted the message that dismisses loading.
     */
    private synchronized void sendShareIntent(String packageName, String activityName, String desc, ArrayList<String> imagePathList, String event) {
        Activity activity = ActivityStack.getInstance().getCurrentActivity();

        //如果未安装応用，直接返回
        if (!isAppInstalled(activity, packageName)) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The description is also put under the extra key "Kdescription", so receivers reading
        // either key get the same text.
        shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
        shareIntent.putExtra("Kdescription", desc);
        if (imagePathList != null && imagePathList.size() > 0) {
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            for (String imagePath : imagePathList) {
                if (!TextUtils.isEmpty(imagePath)) {
                    File imageFile = new File(imagePath);
                    if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
                        imageUris.add(UriUtils.file2Uri(new WeakReference<File>(imageFile).get()));
                    }
                }
            }

            if (imageUris.size() > 0) {
                shareIntent.setType("image/*");
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            } else {
                shareIntent.setType("text/plain");
            }
        } else {
            shareIntent.setType("text/plain");
        }

        // A live activity is required. A non-empty package gets an explicit component, and an
        // empty one opens the system chooser.
        if (activity != null && !activity.isFinishing()) {
            // A non-empty package gets an explicit component; a launch failure such as a missing
            // activity is reported as MSG_SHARE_FAILED.
            if (packageName != null && !"".equals(packageName)) {
                ComponentName comp = new ComponentName(packageName, activityName);
                shareIntent.setComponent(comp);
                try {
                    activity.startActivity(shareIntent);
                    // The stat event is counted only when startActivity did not throw.
                    StatService.onEvent(AppApplication.getContext(), statEventId, event, 1);
                } catch (Exception e) {
                    handler.sendEmptyMessage(MSG_SHARE_FAILED);
                    e.printStackTrace();
                }
            } else {
                Intent chooserIntent = null;
                try {
                    // The chooser lets the user pick any app that accepts this intent.
                    chooserIntent = Intent.createChooser(shareIntent, "玩热点分享");
                    activity.startActivity(chooserIntent);
                    StatService.onEvent(AppApplication.getContext(), statEventId, event, 1);
                }catch (Exception e){
                    handler.sendEmptyMessage(MSG_SHARE_FAILED);
                    e.printStackTrace();
                }
            }
        } else {
            // With no live activity, the share is reported as failed.
            handler.sendEmptyMessage(MSG_SHARE_FAILED);
        }
    }

    /**
     * Writes the static field through this, so the mode is shared class-wide.
     */
    public void setShareMode(int mode) {
        this.shareMode = mode;
    }

    public int getShareMode() {
        return shareMode;
    }


}
