/*
 * Wraps every page in a shared frame made of a title bar (back, title, right text) and a content
 * area, and ties network requests to the page's lifetime. onCreate applies window styling chosen
 * by subclass fields, registers the page in ActivityStack, installs activity_base and hooks the
 * back button. Page layouts go in through addContentView; a plain setContentView from a subclass
 * would replace the whole frame. Requests are sent through HttpClient under requestTag, and
 * onDestroy cancels everything under that tag and unregisters the page. The style fields are read
 * only in onCreate, so subclasses must set them before calling super.onCreate.
 */
package com.app.wantoutiao.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.wantoutiao.R;
import com.app.wantoutiao.helper.HttpClient;
import com.app.wantoutiao.manager.ActivityStack;
import com.app.wantoutiao.net.RequestCallback;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 页面基类：标题栏（返回、标题、右侧文字）加内容区，请求随页面销毁取消。
 * 标志位在 super.onCreate 之前设置才对本页生效。
 */
public class BaseActivity extends PermissionActivity {

    /**
     * activity, context and mContext all point to this page once onCreate has run.
     */
    protected Activity activity;
    protected Context context;
    protected Context mContext;
    protected String pageName;
    protected String pageTag;
    /**
     * Every request from this page is sent under this tag, and all of them are cancelled together
     * in onDestroy.
     */
    protected String requestTag;
    protected String TAG;
    protected String pageType;
    protected String commentType;

    /** 请求进行中，防止重复提交 */
    protected boolean loading;
    protected boolean requesting;
    protected boolean isRequesting;
    protected boolean submitting;

    /** 窗口背景透明 */
    protected boolean isTranslucent;
    /** 全屏（隐藏状态栏） */
    protected boolean isFullScreen;
    /** 状态栏透明 */
    protected boolean transparentStatus;
    /** 显示标题栏 */
    protected boolean titleShow = true;
    protected boolean hasTitleBar = true;
    /** 使用默认的状态栏颜色 */
    protected boolean useDefaultStyle = true;
    protected boolean loadingEnabled = true;
    protected boolean swipeBackEnabled;
    /** 沉浸式状态栏 */
    protected boolean immersive;
    protected boolean isVideoPage;
    protected boolean canClear;
    /** 防止连点：上次返回、上次点击的时间 */
    protected long lastBackTime;
    protected long lastClickTime;

    private View titleBar;
    private TextView titleView;
    private FrameLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        mContext = this;
        if (requestTag == null) {
            // Defaults to the simple class name, so pages of the same class share a tag unless a
            // subclass sets its own before onCreate.
            requestTag = getClass().getSimpleName();
        }
        ActivityStack.getInstance().addActivity(this);
        if (isTranslucent) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Only one style applies. Full screen comes first, then a translucent status bar on KitKat
        // and later, then the theme status bar colour. For example, isFullScreen and
        // transparentStatus both true gives full screen only.
        if (isFullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (transparentStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (useDefaultStyle) {
            setStylerBar(R.color.app_theme);
        }
        // The title bar and content views are looked up only after this layout is installed;
        // before that, setTitle and setTitleShow skip their work because the views are null.
        super.setContentView(R.layout.activity_base);
        titleBar = findViewById(R.id.page_head_layout);
        titleView = (TextView) findViewById(R.id.page_head_title);
        contentLayout = (FrameLayout) findViewById(R.id.base_content);
        // The back button goes through doBack, so a subclass that overrides doBack changes what
        // the title bar back does.
        findViewById(R.id.page_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack(v);
            }
        });
        // The bar shows only when both titleShow and hasTitleBar allow it, and setTitleShow stores
        // the combined result back into titleShow.
        setTitleShow(titleShow && hasTitleBar);
    }

    @Override
    protected void onDestroy() {
        // Requests still pending under this page's tag are cancelled before the page leaves
        // ActivityStack and the framework tears it down.
        HttpClient.cancel(requestTag);
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** 标题栏返回 */
    public void doBack(View view) {
        onBackPressed();
    }

    /** 登录结果，需要的页面覆盖 */
    public void onLoginSuccess() {
    }

    public void onLoginFailed() {
    }

    /** 把布局放进标题栏下方的内容区 */
    public void addContentView(int layoutId) {
        // Inflates straight into the content area, keeping the layout's own parameters; this works
        // only after onCreate has set contentLayout.
        getLayoutInflater().inflate(layoutId, contentLayout, true);
    }

    public void addContentView(View view) {
        // A view passed directly is stretched to fill the content area.
        contentLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The framework title call is routed to the custom title view and does not call super, so
        // the window title itself is not changed.
        setTitle(title == null ? null : title.toString());
    }

    public void setTitleShow(boolean show) {
        titleShow = show;
        if (titleBar != null) {
            titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** 标题栏右侧文字按钮 */
    public TextView setTitleRightText(String text) {
        // Returns the view so the caller can attach a click handler; it relies on
        // page_head_function_text being in the base layout.
        TextView rightText = (TextView) findViewById(R.id.page_head_function_text);
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
        return rightText;
    }

    /** 页面背景色 */
    public void changeBaseActivityBg(int colorRes) {
        View root = findViewById(R.id.base_root);
        if (root != null) {
            root.setBackgroundColor(getResources().getColor(colorRes));
        }
    }

    /** 状态栏颜色 */
    public void setStylerBar(int colorRes) {
        // The status bar colour can only be set from Lollipop on, so on older systems this does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(colorRes));
        }
    }

    protected void addPostRequest(String url, Type type, Map<String, String> params, RequestCallback<?> callback) {
        // Sending under requestTag is what lets onDestroy cancel this request.
        HttpClient.post(url, type, requestTag, params, callback);
    }

    /** 允许使用缓存的 POST 请求 */
    protected void addPostCacheRequest(String url, Type type, Map<String, String> params, RequestCallback<?> callback) {
        // Same as addPostRequest, but passes true as the extra flag to allow a cached response.
        HttpClient.post(url, type, requestTag, params, callback, true);
    }
}
