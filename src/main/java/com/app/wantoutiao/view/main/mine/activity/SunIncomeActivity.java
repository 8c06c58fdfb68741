/*
 * Hosts a web page in a CustomWebView and lets the user share a screenshot of it. The URL and
 * title come from the launching Intent, and unless the "encryption" extra is false, signUrl
 * appends uid, verifyMsg and timestamp query parameters before onCreate loads the page. The
 * WebViewClient drives the LoadView2 overlay through the shared firstPageLoad flag. Loading shows
 * the overlay, the first finished page hides it, and a failure of the main URL turns it into an
 * error page whose click reloads. Tapping cut_pic draws the WebView into a bitmap, a worker thread
 * saves it as a JPEG, and the Handler then opens the share dialog, whose buttons come back to
 * onClick.
 */
package com.app.wantoutiao.view.main.mine.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.utils.util.NumberUtils;
import com.app.utils.util.ToastUtil;
import com.app.utils.util.image.BitmapUtils;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.config.PrefKeys;
import com.app.wantoutiao.custom.view.LoadView2;
import com.app.wantoutiao.custom.view.web.CustomWebView;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.helper.DialogManager;
import com.app.wantoutiao.helper.ShareHelper2;
import com.app.wantoutiao.helper.ShareManager;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

public class SunIncomeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Title from the Intent; when it is empty, onPageFinished fills it from the page title.
     */
    private String title;
    /**
     * Address loaded at start and reloaded on retry; after readIntent it already carries the
     * signed query unless signing was turned off.
     */
    private String url;
    private CustomWebView webView;
    private LoadView2 loadView;

    /**
     * True until the first page finishes or the main URL fails; onStart, onPageFinished,
     * onReceivedError and the error-page retry all read or reset it.
     */
    private boolean firstPageLoad = true;
    private SunIncomeActivity.JsBridge jsBridge;
    /**
     * Set by the screenshot worker thread to the JPEG in the external cache directory and read
     * when the share button is clicked; it stays null until a screenshot has been taken.
     */
    private String sharePicPath;

    /**
     * Message codes that the screenshot code posts to handler.
     */
    public static final int MSG_IMAGE_READY = 0;
    public static final int MSG_IMAGE_FAILED = 1;

    /**
     * Created on the main thread while the activity is constructed, so messages sent from the
     * worker thread run on the main looper, where dialogs and toasts may be touched. Both cases
     * dismiss the progress dialog that shareScreenshot showed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_IMAGE_READY:
                    DialogManager.getInstance().dismiss();
                    // The activity is passed as the click listener, so the dialog's buttons arrive
                    // in onClick.
                    ShareManager.getInstance().showShareDialog(SunIncomeActivity.this, SunIncomeActivity.this);
                    break;
                case MSG_IMAGE_FAILED:
                    DialogManager.getInstance().dismiss();
                    ToastUtil.showToast("获取图片失败,请稍后重试");
                    break;
            }
        }
    };


    @Override protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        isFullScreen = false;
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_share_web);
        // Must run first, because it reads the Intent into url and finds the webView and loadView
        // that the next calls use.
        initViews();
        setErrorListener();
        setupWebView();
        // An empty URL, from a missing extra or returned unchanged by signUrl, shows a message in
        // the overlay instead of loading.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url, new HashMap<String, String>());
        } else {
            loadView.showMessage("加载的网址为空");
        }
        ((TextView)findViewById(R.id.shai_str)).setText(PreferenceManager2.getInstance().getString(PrefKeys.SHARE_PROMPT,AppApplication.getInstance().getString(R.string.share_prompt)));
    }

    private void setErrorListener() {
        // Clicks on the error page reach onClick under R.id.error_page.
        loadView.setErrorPageClickListener(this);
    }

    private void initViews() {
        // Runs before the title is set, because the title choice depends on the Intent extras.
        readIntent();
        if (TextUtils.isEmpty(title)) {
            // Placeholder title while the page loads.
            setTitle("加载中...");
        } else {
            setTitle(title);
        }
        webView = (CustomWebView) findViewById(R.id.webview);
        loadView =(LoadView2)findViewById(R.id.loadview);
        findViewById(R.id.cut_pic).setOnClickListener(this);
    }


    @Override protected void onStart()
    {
        super.onStart();
        // Only until the first page is shown: onPageFinished hides the overlay only once.
        if (loadView!=null && firstPageLoad)
        {
            loadView.showLoading(null);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            url = intent.getStringExtra("url");
            // Defaults to true, so URLs are signed unless the caller passes false explicitly.
            boolean  encryption =intent.getBooleanExtra("encryption",true);//是否加密
            if (encryption)
            {
                url = signUrl(url);
            }
        }
    }


    @SuppressLint("SetJavaScriptEnabled") private void setupWebView() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setSavePassword(false);// 设置不保存密码数据
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        // 允许访问文件
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);

        // This value is overwritten below by the AppConfig.cacheType choice.
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http sub-resources on Lollipop and later.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // A fully transparent background lets the layout behind show until content paints.
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        webView.setFocusable(true);
        webView.setWebViewClient(new WebClient());
        webView.requestFocus();

        // Before KitKat, images stay off for the first load, and onPageFinished switches them on
        // once that page is done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSetting.setLoadsImagesAutomatically(true);
        } else {
            webSetting.setLoadsImagesAutomatically(false);
        }

        // A cacheType of 0 prefers cached copies and falls back to the network; any other value
        // uses the normal cache rules.
        if (AppConfig.cacheType == 0) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        jsBridge = new SunIncomeActivity.JsBridge(this);
        // Page scripts reach the bridge as the global object named android.
        webView.addJavascriptInterface(jsBridge, "android");

    }

    /**
     * Handles navigation, first-load and error transitions for webView, sharing the activity's
     * fields.
     */
    private class WebClient extends WebViewClient {
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For a null, empty or under-five-character address, returning false lets the WebView
            // load it itself.
            if (TextUtils.isEmpty(url) || url.length() < 5) return false;
            String type;
            try {
                type = url.substring(0, 4);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            //以地址中的http,https开头，就用webView打开链接，abou开头的不处理。其他的用手机中的相应应用打开
            if (!TextUtils.isEmpty(type) && type.equals("http")
                    || type.equals("https")
                    || type.equals("abou")) {
                // Addresses with the abou prefix, such as about:blank, are swallowed, while http
                // and https ones are loaded in this same WebView.
                if (!type.equals("abou")) {
                    if (view != null) {
                        view.loadUrl(url);
                    }
                }
            } else {
                // Any other scheme, e.g. "tel:123" with prefix "tel:", is handed to another app
                // through ACTION_VIEW; if no app handles it, the exception is logged and the link
                // is still consumed.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning true in every branch here tells the WebView not to load the URL itself.
            return true;
        }

        @Override public void onPageFinished(WebView view, String url) {
            // Only the first completed page adjusts settings and hides the overlay; later
            // navigations inside the page leave it alone.
            if (firstPageLoad) {
                firstPageLoad = false;
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }

                if (TextUtils.isEmpty(title)) {
                    title = view.getTitle();
                }
                // The 300 ms delay keeps the overlay up a moment after the page reports finished.
                loadView.postDelayed(new Runnable() {
                    @Override public void run() {
                        loadView.hide();
                    }
                }, 300);
            }
        }

        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors from sub-resources or other pages are ignored; only a failure of the main URL
            // shows the error page.
            if (url != null && url.equals(failingUrl)) {
                loadView.setVisibility(View.VISIBLE);
                loadView.showError();
                // Cleared so that a later onPageFinished does not hide the error page after 300
                // ms.
                firstPageLoad = false;
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }


        /**
         * WebView ssl 证书校验失败时取消加载。
         */
        @Override public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {

            sslErrorHandler.cancel();
        }


    }


    /**
     * Receives sharePicPath, so a null or empty path (no screenshot saved yet) only shows a toast.
     * Otherwise the picture path goes to ShareHelper2's timeline share with an empty title and
     * text.
     */
    public void shareImage(final String info) {
        if (TextUtils.isEmpty(info)) {
            ToastUtil.showToast("图片错误,请重试");
            return;
        }else {
            ShareHelper2.getInstance(this).shareToTimeline("","",info,"晒收入朋友圈点击");
        }
    }

    @SuppressLint("JavascriptInterface") public class JsBridge {
        private Activity activity;

        public JsBridge(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface public void getData(String callBack, String paramsJson) {
        }

        @JavascriptInterface public void showSource(String html) {
        }

        private void ignore(String info) {
        }
    }


    /**
     * Forwards results to the share SDK. Results with no data Intent are not forwarded, and SDK
     * exceptions are logged instead of crashing the activity.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            try {
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override public void onClick(View v) {
        if(v == null){
            return;
        }
        switch (v.getId())
        {
            // A button in the share dialog: the dialog closes first, and the image is shared only
            // if the WEIXIN client is installed.
            case R.id.share_money_to_weixin:
                ShareManager.getInstance().dismissShareDialog();
                boolean isInstall = UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN);
                if(!isInstall){
                    ToastUtil.showToast("请先安装微信客户端");
                }else {
                    shareImage(sharePicPath);
                }
                break;
            case R.id.share_money_cancle:
                ShareManager.getInstance().dismissShareDialog();
                break;
            // The screenshot button wired up in initViews.
            case R.id.cut_pic:
                shareScreenshot();
                break;
            // Retry from the error overlay clears history and sets firstPageLoad again so the next
            // finished page hides the overlay. The URL reloaded is the one signed in readIntent,
            // with its original timestamp.
            case R.id.error_page:
                if (TextUtils.isEmpty(url)) {
                    ToastUtil.showShortToast("加载的网址为空");
                    return;
                }
                if (webView != null) {
                    webView.clearHistory();
                    firstPageLoad = true;
                    if (loadView != null) {
                        loadView.showLoading(null);
                    }
                    webView.loadUrl(url);
                }
                break;

        }

    }

    private void shareScreenshot() {

        if (webView == null) return;

        // The progress dialog stays up until handler receives MSG_IMAGE_READY or MSG_IMAGE_FAILED.
        DialogManager.getInstance().show(this,"正在分享");

        // A WebView may be drawn only on the main thread: it is drawn here, and the thread below
        // compresses and saves the picture.
        // get the height and width of the WebView
        int h = webView.getHeight();
        int w = webView.getWidth();
        final Bitmap bitmap;
        // A WebView not yet laid out has a width or height of 0, which makes createBitmap throw;
        // the catch turns that into MSG_IMAGE_FAILED, closing the dialog with a toast.
        try {
            // create a Bitmap to decor the screenshot
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // draw the WebView into the bitmap
            webView.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_IMAGE_FAILED);
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result from BitmapUtils.compress counts as failure and sends
                // MSG_IMAGE_FAILED.
                Bitmap compressed = BitmapUtils.compress(bitmap);

                if (compressed != null){
                    // The file name is fixed, so each screenshot overwrites the previous one.
                    sharePicPath = getExternalCacheDir() + "/share.jpg";
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(sharePicPath);
                        // Writes the full-size drawn bitmap at JPEG quality 100.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , fos);
                        fos.flush();
                        bitmap.recycle();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null){
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        compressed.recycle();
                        bitmap.recycle();
                    }
                    // Posted to the main thread, where handler opens the share dialog.
                    handler.sendEmptyMessage(MSG_IMAGE_READY);
                }else{
                    handler.sendEmptyMessage(MSG_IMAGE_FAILED);
                }

            }
        });
        thread.start();
    }

    @Override public void doBack(View view) {
        long time = System.currentTimeMillis();
        // lastClickTime comes from BaseActivity, and taps within 500 ms of the last accepted one
        // are ignored; for taps at 1000 and 1300 ms, only the first acts.
        if (time - lastClickTime > 500) {
            lastClickTime = time;
            // Steps back through web history before leaving the activity.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A null event is consumed without any action.
        if (event == null) return true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Consumed after going back, so the activity does not also close.
        return true;
    }

    @Override protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView before the activity itself is torn down.
            webView.destroy();
        }
        super.onDestroy();
    }


    /**
     * 加密网页
     */
    public String signUrl(String url) {
        // Null or empty input is returned as it is.
        if(!TextUtils.isEmpty(url)){

            // Millisecond timestamp; the same string goes into both the signed text and the query,
            // so they carry one value.
            String  timestamp=System.currentTimeMillis()+"";

            String[] paraList = new String[] { "uid", "timestamp"};//相应的url参数值
            HashMap<String, String> para = new HashMap<String, String>();
            if (UserInforManager.getInstance().getUserInfor() != null)
            {
                para.put(paraList[0],UserInforManager.getInstance().getUserInfor().getUid());
            }

            para.put(paraList[1],timestamp);

            Arrays.sort(paraList);
            StringBuffer buffer = new StringBuffer();

            // paraList is sorted to ["timestamp", "uid"], so walking it backwards signs
            // "uid=<uid>&timestamp=<ms>&" followed by the salt. If there is no user info, para has
            // no "uid" entry and the concatenation inserts "null".
            for (int i = paraList.length - 1; i >= 0; i--) {
                buffer.append(paraList[i]+"="+para.get(paraList[i])+"&");
            }
            buffer.append("YOUR_SIGN_SALT");
            // NumberUtils.encrypt turns the joined text into the verifyMsg value.
            String verifyMsg = NumberUtils.encrypt(buffer.toString());
            if(UserInforManager.getInstance().hasTask()){
                url = url + "?uid=" + UserInforManager.getInstance().getUserInfor().getUid()+"&"+"verifyMsg="+verifyMsg+"&timestamp="+timestamp;
            }else{
                url = url + "?uid=0&verifyMsg="+verifyMsg+"&timestamp="+timestamp;
            }
        }
        return url;
    }
}
