/*
 * Shares web-supplied content described by a WebShareBean through ShareHelper2, attaching images
 * made from the bean's thumbnails. shareByKind turns the first thumbnail into a local file, either
 * by saving base64 data on a new thread or by downloading it with HttpHelper. It optionally stamps
 * a QR code built from the thumbnail's share text onto that file, then hands the path to
 * shareToPlatform, which picks the ShareHelper2 call by kind. shareImages runs these steps for
 * every thumbnail, storing results in an index-aligned array and counting completions in a shared
 * list. The completion that fills the count calls shareFiles.
 */
package com.app.wantoutiao.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.app.utils.util.ToastUtil;
import com.app.utils.util.cache.ImageCacheUtil;
import com.app.wantoutiao.R;
import com.app.wantoutiao.app.AppApplication;
import com.app.wantoutiao.bean.other.WebShareBean;
import com.app.wantoutiao.bean.other.WebShareImg;
import com.app.wantoutiao.config.AppConfig;
import com.app.wantoutiao.manager.PreferenceManager2;
import com.app.wantoutiao.manager.UserInforManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：消息分享工具类
 */
public class ShareHelper {
    /**
     * Created lazily by getInstance; the class keeps no per-share state in fields, so one instance
     * serves every call.
     */
    private static ShareHelper instance = null;

    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    /**
     * Entry point for kindPlain; bean supplies the title, summary and thumbnails, and shareBackUrl
     * is forwarded to ShareHelper2 untouched.
     */
    public void sharePlain(Activity actContext, final WebShareBean bean, final String shareBackUrl) {
        shareByKind(actContext, bean, shareBackUrl, kindPlain);
    }

    /**
     * Same as sharePlain but with kindImage, so the prepared image goes to the image share call.
     */
    public void shareWithImage(Activity actContext, final WebShareBean bean, final String shareBackUrl) {
        shareByKind(actContext, bean, shareBackUrl, kindImage);
    }

    /**
     * shareByKind passes its kind argument through unchanged, and shareToPlatform compares it
     * against these values to choose the target call.
     */
    private int kindPlain = 1;
    private int kindImage = 2;
    private int kindThird = 3;

    /**
     * Only the first thumbnail is used. When saving, downloading or QR generation fails, the share
     * still goes ahead, either with the unstamped image or with an empty path.
     */
    public void shareByKind(Activity actContext, final WebShareBean bean, final String shareBackUrl, int kind) {
        // A missing bean, a missing activity or a finishing activity shows a toast and shares
        // nothing.
        if (bean == null || actContext == null || actContext.isFinishing()) {
            ToastUtil.show("分享失败,请稍候再试");
            return;
        }

        List<WebShareImg> thumbList = bean.getThumbList();
        // No thumbnails means a share without an image, passed on as an empty path.
        if (thumbList == null || thumbList.isEmpty()) {
            shareToPlatform(actContext, bean, "", kind, shareBackUrl);
            return;
        }

        final WebShareImg thumb = thumbList.get(0);
        if (thumb == null || TextUtils.isEmpty(thumb.getImg())) {
            shareToPlatform(actContext, bean, "", kind, shareBackUrl);
            return;
        }

        // The name is the text after the last slash plus .jpg, so img/a/pic7 gives pic7.jpg; with
        // no slash, lastIndexOf returns -1 and the whole string is kept.
        final String fileName = thumb.getImg().substring(thumb.getImg().lastIndexOf("/") + 1) + ".jpg";
        // Base64 data is saved to AppConfig.IMAGE_DIR on a newly started thread, so shareByKind
        // returns before the file exists; everything after this runs from the ShareCallback.
        if (thumb.getConvert()) {//base64
            final Activity activity = actContext;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ShareHelper2.getInstance(activity).saveBase64Image(thumb.getImg(), AppConfig.IMAGE_DIR, fileName,new ShareHelper2.ShareCallback(){

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(String path) {
                            final File shareFile = new File(path);
                            // The QR step runs only when the thumbnail carries share text, which
                            // is encoded at thumb.getSize() with getShareIcon as the icon argument
                            // and the option stored in PreferenceManager2.
                            if(!TextUtils.isEmpty(thumb.getShare())){
                                Bitmap icon = getShareIcon();
                                QrCodeUtil.generateQrAsync(AppApplication.getContext(), thumb.getShare(), thumb.getSize(), icon, PreferenceManager2.getInstance().getQrCodeOption(), new QrCodeUtil.QrCallback() {
                                    @Override
                                    public void onQrGenerated(Bitmap bm) {
                                        if (shareFile == null) return;
                                        // The saved file is decoded again and the QR is drawn onto
                                        // it at thumb's x and y. The result goes to IMAGE_DIR
                                        // under fileName plus _shareqrcode.jpg, for example
                                        // pic7.jpg_shareqrcode.jpg. A null merge result shares
                                        // with an empty path.
                                        Bitmap shareBm = BitmapFactory.decodeFile(shareFile.getAbsolutePath());
                                        String shareImgPath = AppConfig.IMAGE_DIR + File.separator + fileName + "_shareqrcode.jpg";
                                        File f = mergeQrCode(shareBm, bm, thumb.getX(), thumb.getY(),shareImgPath);
                                        shareToPlatform(actContext, bean, f == null ? "" : f.getAbsolutePath(), kind, shareBackUrl);
                                    }

                                    @Override
                                    public void onQrFailed(String reason) {
                                        if (shareFile == null) {
                                            shareToPlatform(actContext, bean, "", kind, shareBackUrl);
                                        } else {
                                            shareToPlatform(actContext, bean, shareFile.getAbsolutePath(), kind, shareBackUrl);
                                        }
                                    }
                                });
                            }else{
                                if (shareFile == null) {
                                    shareToPlatform(actContext, bean, "",  kind,shareBackUrl);
                                } else {
                                    shareToPlatform(actContext, bean, shareFile.getAbsolutePath(),  kind,shareBackUrl);
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            shareToPlatform(actContext, bean, "", kind, shareBackUrl);
                        }
                    });
                }
            }).start();
        } else {
            // Same flow as the base64 branch, except that the file comes from
            // HttpHelper.downloadFile under the same file name; a null file is treated as having
            // no image.
            HttpHelper.getInstance().downloadFile(thumb.getImg(), AppConfig.IMAGE_DIR, fileName, new HttpHelper.DownloadListener() {
                @Override
                public void onSucess(File f) {
                    final File shareFile = f;
                    if(!TextUtils.isEmpty(thumb.getShare())){
                        Bitmap icon = getShareIcon();
                        QrCodeUtil.generateQrAsync(AppApplication.getContext(), thumb.getShare(), thumb.getSize(), icon, PreferenceManager2.getInstance().getQrCodeOption(), new QrCodeUtil.QrCallback() {
                            @Override
                            public void onQrGenerated(Bitmap bm) {
                                if (shareFile == null) return;
                                Bitmap shareBm = BitmapFactory.decodeFile(shareFile.getAbsolutePath());
                                String shareImgPath = AppConfig.IMAGE_DIR + File.separator + fileName + "_shareqrcode.jpg";
                                File f = mergeQrCode(shareBm, bm, thumb.getX(), thumb.getY(),shareImgPath);
                                shareToPlatform(actContext, bean, f == null ? "" : f.getAbsolutePath(), kind, shareBackUrl);
                            }

                            @Override
                            public void onQrFailed(String reason) {
                                if (shareFile == null) {
                                    shareToPlatform(actContext, bean, "", kind, shareBackUrl);
                                } else {
                                    shareToPlatform(actContext, bean, shareFile.getAbsolutePath(), kind, shareBackUrl);
                                }
                            }
                        });
                    }else{
                        if (shareFile == null) {
                            shareToPlatform(actContext, bean, "",  kind,shareBackUrl);
                        } else {
                            shareToPlatform(actContext, bean, shareFile.getAbsolutePath(),  kind,shareBackUrl);
                        }
                    }
                }

                @Override
                public void onFailure() {
                    shareToPlatform(actContext, bean, "",kind, shareBackUrl);
                }
            });
        }
    }


    /**
     * Shares every thumbnail as a list of images. A non-empty localFiles from the caller is shared
     * directly. Otherwise the same list serves as a completion counter that each finished
     * thumbnail adds one entry to, a file or null. The files themselves go into the array slot
     * matching the thumbnail's position, so the final order follows thumbList rather than the
     * order in which the work finishes.
     */
    public void shareImages(final Activity actContext, final WebShareBean bean, ArrayList<File> localFiles, final String callbackUrl) {
        // Unlike shareByKind, these cases return without a toast.
        if (bean == null || actContext == null || actContext.isFinishing()) {
            return;
        }

        final List<WebShareImg> thumbList = bean.getThumbList();
        if (thumbList == null || thumbList.isEmpty()) {
            // With no thumbnails the title and summary are still shared, with an empty file list.
            ShareHelper2.getInstance(actContext).shareImagesToTimeline(bean.getShareTitle(), bean.getShareSummary(), new ArrayList<File>(), callbackUrl);
            return;
        }
        //loadFiles or not
        if (localFiles != null && localFiles.size() != 0) {
            // files is null here; shareFiles uses the non-empty list as it is and never reads the
            // array.
            shareFiles(actContext, bean, null, localFiles,callbackUrl);
        } else {
            // One slot per thumbnail; slots stay null for thumbnails that produced no file, and
            // shareFiles skips them.
            final File files[] = new File[thumbList.size()];
            for (int i = 0; i < thumbList.size(); i++) {
                // index fixes both the slot and the file names: thumbnail 2 saves to
                // 2_shareback.jpg and, with a QR code, to 2sharecode.jpg, so the thumbnails of one
                // call never write to the same file.
                final int index = i;
                final WebShareImg thumb = thumbList.get(index);
                if (thumb == null || TextUtils.isEmpty(thumb.getImg())) {
                    // Counted like a failed download; its null slot is dropped in shareFiles.
                    synchronized (localFiles) {
                        localFiles.add(null);
                        // The same completion check appears in every callback. With three
                        // thumbnails, the third entry makes size reach 3, and whichever callback
                        // adds it clears the list and calls shareFiles. Clearing is required
                        // because shareFiles rebuilds from files only when the list is empty; left
                        // full, it would share the counter's entries, nulls included.
                        if (localFiles.size() >= thumbList.size()) {
                            localFiles.clear();
                            shareFiles(actContext, bean, files, localFiles,callbackUrl);
                        }
                    }
                    continue;
                }
                // Base64 thumbnails are each saved on their own new thread.
                if (thumb.getConvert()) {//base64, 先下载到本地
                    final Activity activity = actContext;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ShareHelper2.getInstance(activity).saveBase64Image(thumb.getImg(), AppConfig.IMAGE_DIR, index + "_shareback.jpg",new ShareHelper2.ShareCallback(){

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(String path) {
                                    final File shareFile = new File(path);
                                    if(!TextUtils.isEmpty(thumb.getShare())){
                                        Bitmap icon = getShareIcon();
                                        QrCodeUtil.generateQrAsync(AppApplication.getContext(), thumb.getShare(), thumb.getSize(), icon, PreferenceManager2.getInstance().getQrCodeOption(), new QrCodeUtil.QrCallback() {
                                            @Override
                                            public void onQrGenerated(Bitmap bm) {
                                                if (shareFile == null) return;
                                                Bitmap shareBm = BitmapFactory.decodeFile(shareFile.getAbsolutePath());
                                                // The stamped copy gets its own name, for example
                                                // 0sharecode.jpg, which leaves the saved
                                                // 0_shareback.jpg untouched.
                                                String shareImgPath = AppConfig.IMAGE_DIR + File.separator + index + "sharecode.jpg";
                                                File f = mergeQrCode(shareBm, bm, thumb.getX(), thumb.getY(), shareImgPath);
                                                // A null merge result leaves the slot null, so that
                                                // image is dropped from the share.
                                                files[index] = f;
                                                localFiles.add(f);
                                                if (localFiles.size() >= thumbList.size()) {
                                                    localFiles.clear();
                                                    shareFiles(actContext, bean, files, localFiles,callbackUrl);
                                                }
                                            }

                                            @Override
                                            public void onQrFailed(String reason) {
                                                // When QR generation fails, the unstamped image
                                                // fills the slot.
                                                files[index] = shareFile;
                                                synchronized (localFiles) {
                                                    localFiles.add(shareFile);
                                                    if (localFiles.size() >= thumbList.size()) {
                                                        localFiles.clear();
                                                        shareFiles(actContext, bean, files, localFiles,callbackUrl);
                                                    }
                                                }
                                            }
                                        });
                                    }else{
                                        files[index] = shareFile;
                                        synchronized (localFiles) {
                                            localFiles.add(shareFile);
                                            if (localFiles.size() >= thumbList.size()) {
                                                localFiles.clear();
                                                shareFiles(actContext, bean, files, localFiles,callbackUrl);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    // A failed save still counts toward completion, so one bad
                                    // image does not hold up the share of the rest.
                                    synchronized (localFiles) {
                                        localFiles.add(null);
                                        if (localFiles.size() >= thumbList.size()) {
                                            localFiles.clear();
                                            shareFiles(actContext, bean, files, localFiles,callbackUrl);
                                        }
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    // Downloads are requested one after another in the loop without waiting, and
                    // each callback fills only its own slot.
                    HttpHelper.getInstance().downloadFile(thumb.getImg(), AppConfig.IMAGE_DIR, index + "_shareback.jpg", new HttpHelper.DownloadListener() {
                        @Override
                        public void onSucess(File file) {
                            final File shareFile = file;
                            if(!TextUtils.isEmpty(thumb.getShare())){
                                Bitmap icon = getShareIcon();
                                QrCodeUtil.generateQrAsync(AppApplication.getContext(), thumb.getShare(), thumb.getSize(), icon, PreferenceManager2.getInstance().getQrCodeOption(), new QrCodeUtil.QrCallback() {
                                    @Override
                                    public void onQrGenerated(Bitmap bm) {
                                        if (shareFile == null) return;
                                        Bitmap shareBm = BitmapFactory.decodeFile(shareFile.getAbsolutePath());
                                        String shareImgPath = AppConfig.IMAGE_DIR + File.separator + index + "sharecode.jpg";
                                        File f = mergeQrCode(shareBm, bm, thumb.getX(), thumb.getY(), shareImgPath);
                                        files[index] = f;
                                        synchronized (localFiles) {
                                            localFiles.add(f);
                                            if (localFiles.size() >= thumbList.size()) {
                                                localFiles.clear();
                                                shareFiles(actContext, bean, files, localFiles,callbackUrl);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onQrFailed(String reason) {
                                        files[index] = shareFile;
                                        synchronized (localFiles) {
                                            localFiles.add(shareFile);
                                            if (localFiles.size() >= thumbList.size()) {
                                                localFiles.clear();
                                                shareFiles(actContext, bean, files, localFiles,callbackUrl);
                                            }
                                        }
                                    }
                                });
                            }else{
                                files[index] = shareFile;
                                synchronized (localFiles) {
                                    localFiles.add(shareFile);
                                    if (localFiles.size() >= thumbList.size()) {
                                        localFiles.clear();
                                        shareFiles(actContext, bean, files, localFiles,callbackUrl);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            // The slot is set to null explicitly, and the null entry still counts
                            // toward the total.
                            files[index] = null;
                            synchronized (localFiles) {
                                localFiles.add(null);
                                if (localFiles.size() >= thumbList.size()) {
                                    localFiles.clear();
                                    shareFiles(actContext, bean, files, localFiles,callbackUrl);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the final list. An empty loadFiles is filled from files in index order, skipping
     * nulls, so [a, null, c] becomes [a, c]. A null list is replaced by a new one filled the same
     * way. A non-empty list is shared unchanged, and files is not read.
     */
    private void shareFiles(Activity actContext, final WebShareBean bean, File files[], ArrayList<File> loadFiles,String callbackUrl) {
        if (loadFiles != null) {
            if (loadFiles.size() == 0) {
                for (File f : files) {
                    if (f != null) {
                        loadFiles.add(f);
                    }
                }
            }
        } else {
            loadFiles = new ArrayList<>();
            for (File f : files) {
                if (f != null) {
                    loadFiles.add(f);
                }
            }
        }
        ShareHelper2.getInstance(actContext).shareImagesToTimeline(bean.getShareTitle(), bean.getShareSummary(), loadFiles,callbackUrl);
    }

    /**
     * Draws the original at 0,0 and the QR at (x, y) on a new ARGB_8888 bitmap of the original's
     * size, so any part of the QR past the edges is cut off, then writes the result as JPEG at
     * quality 100 to shareImgPath. With a 750x1334 original and a 200x200 QR at (500, 1100), the
     * code covers 500–700 by 1100–1300 and fits. Returns null when either bitmap is missing or has
     * a zero side.
     */
    private File mergeQrCode(Bitmap bitmapOrg, Bitmap mQr,int x, int y,String shareImgPath) {
        if (bitmapOrg == null || mQr == null) return null;
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        int qrWith = mQr.getWidth();
        int qrHeight = mQr.getHeight();
        if (width == 0 || height == 0 || qrWith == 0 || qrHeight == 0)
            return null;

        Bitmap newBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap mergedBm = null;
        try {
            Canvas cv = new Canvas(newBm);
            cv.drawBitmap(bitmapOrg, 0, 0, null);
            cv.drawBitmap(mQr, x, y, null);
            cv.save();
            cv.restore();
            mergedBm = newBm;
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            mergedBm.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(shareImgPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return new File(shareImgPath);
    }

    /**
     * Picks the bitmap passed to the QR generator: the user's cached head picture when hasTask is
     * true and the cache has a file, otherwise R.mipmap.icon.
     */
    private Bitmap getShareIcon() {
        Bitmap bitmap = null;
        if (UserInforManager.getInstance().hasTask()) {
            File file = ImageCacheUtil.getCacheFile(AppApplication.getContext(), UserInforManager.getInstance().getUserInfor().getHeadPic());
            if (file != null) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else {
                bitmap = BitmapFactory.decodeResource(AppApplication.getContext().getResources(), R.mipmap.icon);
            }
        } else {
            bitmap = BitmapFactory.decodeResource(AppApplication.getContext().getResources(), R.mipmap.icon);
        }
        // Also catches a cached file that fails to decode, which then falls back to the app icon
        // as well.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(AppApplication.getContext().getResources(), R.mipmap.icon);
        }
        return bitmap;
    }

    /**
     * kindPlain goes to shareToWeixin and kindImage to shareToOther with TYPE_IMAGE; localFilePath
     * is passed as it is, and it is empty when no image could be made.
     */
    private void shareToPlatform(Activity actContext, WebShareBean bean, String localFilePath, int kind, String callbackUrl) {
        if (kindPlain == kind) {
            ShareHelper2.getInstance(actContext).shareToWeixin(bean.getShareTitle(), bean.getShareSummary(), localFilePath,callbackUrl);
        } else if (kindImage == kind) {
            ShareHelper2.getInstance(actContext).shareToOther(bean.getShareTitle(), bean.getShareSummary(), ShareHelper2.TYPE_IMAGE, localFilePath,callbackUrl);
        }
    }
}
