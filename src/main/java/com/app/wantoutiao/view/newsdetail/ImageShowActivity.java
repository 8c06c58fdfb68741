/*
 * Shows full-screen pages of the image URLs passed in the intent, starting at the given index. A
 * serializable native ad from the intent is handed to the pager adapter and counted as one extra
 * page in the "n/total" indicator. The download button saves the current image after the storage
 * permission is granted. The download listener posts results to a main-thread Handler, which shows
 * a toast. Back presses, from the system or from the pager adapter through onBack, finish the
 * screen with a fade-out animation.
 */
package com.app.wantoutiao.view.newsdetail;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.util.ScreenUtils;
import com.app.utils.util.ToastUtil;
import com.app.utils.util.view.BackHandler;
import com.app.wantoutiao.R;
import com.app.wantoutiao.base.BaseActivity;
import com.app.wantoutiao.base.PermissionActivity;
import com.app.wantoutiao.bean.ad.NativeAd;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.custom.view.HackyViewPager;
import com.app.wantoutiao.helper.HttpHelper;
import com.app.wantoutiao.view.newsdetail.adapter.ImagePagerAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * @description:套图显示
 */
public class ImageShowActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, BackHandler.BackListener {
    /**
     * Intent key for the ad object; when it is present the indicator total is one more than the
     * URL count.
     */
    public static final String EXTRA_LAST_PIC = "last_pic";

    private Intent intent;
    private ArrayList<String> imageUrls;
    private int currentIndex;
    private ImagePagerAdapter pagerAdapter;
    private boolean pageEnabled;
    private HackyViewPager viewPager;

    private TextView descView;
    private TextView titleView;
    private String title;

    private ImageView downloadButton;
    /**
     * Message codes passed from the download listener to the handler below.
     */
    private static final int MSG_DOWNLOAD_SUCCESS = 1010;
    private static final int MSG_DOWNLOAD_FAIL = 1011;

    /**
     * Computed once, on the first indicator update, and kept afterwards.
     */
    private int totalCount;
    private NativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // titleShow is cleared before super.onCreate and setTitleShow(false) is called after it,
        // so the title bar stays hidden.
        titleShow = false;
        super.onCreate(savedInstanceState);
        setTitleShow(false);
        this.pageName = "ImageShowActivity";
        addContentView(R.layout.activity_newsimagedetail);

        intent = getIntent();
        if (intent != null ) {
            imageUrls = intent.getStringArrayListExtra("parameter1");
            currentIndex = intent.getIntExtra("parameter2", 0);
            // The title is never null; a missing extra becomes an empty string.
            title = intent.getStringExtra("title") != null ? intent.getStringExtra("title") : "";
            // A failed cast is swallowed, and nativeAd stays null, so no ad page is counted.
            try {
                nativeAd = (NativeAd) intent.getSerializableExtra(EXTRA_LAST_PIC);
            } catch (Exception e){}

            // An empty or missing list shows the network-error toast and finishes before any view
            // is bound.
            if (imageUrls == null || imageUrls.size() <= 0) {
                ToastUtil.show(getResources().getString(R.string.neterror));
                finish();
                return;
            }
        } else {
            ToastUtil.show(getResources().getString(R.string.neterror));
            finish();
            return;
        }
        // bindViews must run first; updatePager skips the pager and the indicator while their
        // views are null.
        bindViews();
        updatePager();
    }

    /** 更新图片列表 **/
    private void updatePager() {
        if (viewPager != null) {
            // The adapter is created on the first call; later calls only notify it of changes.
            if (pagerAdapter == null) {
                pagerAdapter = new ImagePagerAdapter(imageUrls, nativeAd);
                pagerAdapter.setBackListener(this);
                viewPager.setAdapter(pagerAdapter);
                // The 30 dp gap between pages is converted to pixels for this screen.
                viewPager.setPageMargin(ScreenUtils.dip2px(this, 30.0F));
            } else {
                pagerAdapter.notifyDataSetChanged();
            }
            viewPager.setCurrentItem(currentIndex);
        }
        if (descView != null) {
            // The indicator is set directly here for the starting index.
            updateIndicator(currentIndex);
        }
    }

    private void bindViews() {
        viewPager = (HackyViewPager) findViewById(R.id.hvp_imagecontainer);
        descView = (TextView) findViewById(R.id.tv_desc);
        titleView = (TextView) findViewById(R.id.tv_apptitle);
        downloadButton = (ImageView) findViewById(R.id.tv_appright);
        titleView.setVisibility(View.GONE);
        downloadButton.setImageResource(R.drawable.imagedetail_download_selector);
        downloadButton.setOnClickListener(this);

        viewPager.setOnPageChangeListener(this);
    }

    // 更新进度指示器
    private void updateIndicator(int currentIndex) {
        // Example: 5 URLs plus an ad give totalCount 6, and index 0 displays "1/6".
        if(totalCount  <= 0) {
            totalCount = imageUrls.size();
            if(nativeAd != null) {
                totalCount++;
            }
        }
        String totalDesc = (currentIndex + 1) + "/" + totalCount;
        String indicatorNumbers = (currentIndex + 1) + "/";
        SpannableString spannableString = new SpannableString(totalDesc);
        // The "n/" prefix uses the 18-size style and the total after it uses the 14-size style;
        // for "1/6" the spans cover [0,2) and [2,3).
        spannableString.setSpan(
                new TextAppearanceSpan(this, R.style.style_font_size_18), 0,
                indicatorNumbers.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(
                new TextAppearanceSpan(this, R.style.style_font_size_14),
                indicatorNumbers.length(), totalDesc.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (descView != null) {
            descView.setText(spannableString, TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            // 下载
            case R.id.tv_appright:
                // On the ad page currentIndex equals the URL count, so this guard fails and
                // nothing is downloaded.
                if (imageUrls != null && currentIndex < imageUrls.size() && !TextUtils.isEmpty(imageUrls.get(currentIndex))) {
                    if (hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // The file name is the text after the last '/' plus ".jpg"; e.g. a URL
                        // ending in "/b123" saves as "b123.jpg".
                        String name = imageUrls.get(currentIndex).substring(imageUrls.get(currentIndex).lastIndexOf("/")+1) + ".jpg";
                        HttpHelper.getInstance().downloadFile(imageUrls.get(currentIndex), AppConfig.DOWNLOAD_PATH, name, downloadListener);
                    } else {
                        // If the permission is denied nothing happens; the granted callback reads
                        // currentIndex again at the time it runs.
                        requestRuntimePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionActivity.PermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                String name = imageUrls.get(currentIndex).substring(imageUrls.get(currentIndex).lastIndexOf("/")+1) + ".jpg";
                                HttpHelper.getInstance().downloadFile(imageUrls.get(currentIndex), AppConfig.DOWNLOAD_PATH, name, downloadListener);
                            }

                            @Override
                            public void onPermissionsDenied(ArrayList<String> deniedPermissionsList) {
                            }
                        });
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // currentIndex follows the selected page, so the download button always targets the
        // visible page.
        currentIndex = position;
        updateIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // pageEnabled is false only while the user drags.
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                pageEnabled = true;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                pageEnabled = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                pageEnabled = true;
                break;
            default:
                break;
        }
    }

    private HttpHelper.DownloadListener downloadListener = new HttpHelper.DownloadListener() {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFailure() {
            super.onFailure();
            // 下载失败
            handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
        }

        @Override
        public void onSucess(File responseFile) {
            super.onSucess(responseFile);
            // A null file is handled exactly like a failed download.
            if (responseFile == null) {
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
                return;
            }
            // The media scanner broadcast makes the saved file appear to gallery apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(responseFile)));
            Message msg = Message.obtain();
            msg.what = MSG_DOWNLOAD_SUCCESS;
            msg.obj = responseFile.getAbsolutePath();
            handler.sendMessage(msg);
        }
    };
    /**
     * Created with the no-argument constructor during activity construction, so messages are
     * handled on the main thread, where the toasts are shown.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_SUCCESS:
                    try {
                        String fileName = (String) msg.obj;
                        ToastUtil.show(getResources().getString(R.string.detail_image_down_prompt));
                    } catch (Exception e) {

                    }
                    break;

                case MSG_DOWNLOAD_FAIL:
                    ToastUtil.show("下载失败,网络异常");
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    public void onBackPressed() {
        // The pending transition set right after finish replaces the default exit with the
        // fade-out animation.
        finish();
        overridePendingTransition(0, R.anim.base_alpha_out);
    }

    @Override
    public void onBack() {
        // Lets the pager adapter trigger the same close as the back key.
        onBackPressed();
    }

    @Override
    public void onCancel() {

    }
}
