/*
 * TextView that is its own click listener. On click it starts downloading the App held in its tag
 * and switches itself to a disabled downloading state.
 */
package com.app.wantoutiao.custom.components.downandupload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.app.wantoutiao.bean.App;
import com.app.wantoutiao.service.DownLoadService;

/**
 * 升级对话框中的下载按钮
 * 标签(tag)为 App 时，点击后开始下载该应用并显示下载中；调用方设置了自己的点击监听时以调用方为准
 */
public class DownProgressView_uprade extends TextView implements View.OnClickListener {

    public DownProgressView_uprade(Context context) {
        this(context, null);
    }

    public DownProgressView_uprade(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DownProgressView_uprade(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A View keeps one click listener, so a later setOnClickListener call by the caller
        // replaces this one.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without an App tag the click does nothing, so the tag must be set first.
        if (!(getTag() instanceof App)) {
            return;
        }
        App app = (App) getTag();
        // 下载开始后按钮不可再点，避免重复下载
        setEnabled(false);
        setText("正在下载...");
        // Sets DownloadState.status before starting the service. Nothing here enables the button
        // again.
        DownloadState.status = DownloadState.STATUS_DOWNLOADING;
        DownLoadService.startDownload(getContext(), app.getApp_url(), app.getName());
    }
}
