/*
 * A single shared loader turns every source into a Uri, wraps it in a Fresco ImageRequest and
 * gives the view a new controller. All public display variants end in show, and prefetching goes
 * through load. The imageEnabled flag is read each time a request is built, so changing it affects
 * only later requests, not images already shown. Most variants are plain aliases of display(view,
 * url) and behave identically.
 */
package com.app.utils.util.image;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * Shows images in Fresco views (SimpleDraweeView and its subclasses) from a URL, a file path or
 * a drawable resource. Animated images (GIF, WebP) play on their own, except through
 * displayStaticImage. While images are switched off (setImageEnabled(false), e.g. to save mobile
 * data), network images show only if they are already in the cache; others keep the placeholder.
 */
public class ImageLoader {

    public interface ImageLoadCallback {

        /**
         * The image is in the cache and will show at once. Not called if it cannot be loaded.
         */
        void onReady();
    }

    /**
     * Created lazily with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private static volatile ImageLoader instance;

    /**
     * Volatile so that a change made on one thread is seen by requests built on another.
     */
    private volatile boolean imageEnabled = true;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public void setImageEnabled(boolean enabled) {
        imageEnabled = enabled;
    }

    public void display(SimpleDraweeView view, String url) {
        show(view, toUri(url), null, true);
    }

    public void display(SimpleDraweeView view, String url, ControllerListener listener) {
        show(view, toUri(url), listener, true);
    }

    public void display(SimpleDraweeView view, int resId) {
        if (view == null) {
            return;
        }
        TypedValue value = new TypedValue();
        // resolveRefs set to true follows resource references, so value.string holds the path of
        // the final drawable file, for example one ending in .xml or .png.
        view.getResources().getValue(resId, value, true);
        if (value.string != null && value.string.toString().endsWith(".xml")) {
            // The pipeline decodes image files only; a drawable written in XML is shown as is.
            view.setController(null);
            // The controller was just cleared, so this placeholder is the only image the view
            // shows.
            view.getHierarchy().setPlaceholderImage(resId);
            return;
        }
        // Other drawables go through the pipeline as a resource URI, like any other source.
        show(view, UriUtil.getUriForResourceId(resId), null, true);
    }

    public void load(SimpleDraweeView view, int resId) {
        display(view, resId);
    }

    public void displayImage(SimpleDraweeView view, String url) {
        display(view, url);
    }

    public void displayThumb(SimpleDraweeView view, String url) {
        display(view, url);
    }

    public void displayHeadImage(SimpleDraweeView view, String url) {
        display(view, url);
    }

    public void loadImage(SimpleDraweeView view, String url) {
        display(view, url);
    }

    public void loadImage(SimpleDraweeView view, String url, ControllerListener listener) {
        display(view, url, listener);
    }

    public void loadAvatar(SimpleDraweeView view, String url) {
        display(view, url);
    }

    public void loadBannerImage(SimpleDraweeView view, String url) {
        display(view, url);
    }

    /**
     * Shows only the first frame of an animated image.
     */
    public void displayStaticImage(SimpleDraweeView view, String url, ControllerListener listener) {
        // With autoPlay false, an animated image stays on its first frame.
        show(view, toUri(url), listener, false);
    }

    public void displayAnimatedImage(SimpleDraweeView view, String url, ControllerListener listener) {
        show(view, toUri(url), listener, true);
    }

    /**
     * Shows the avatar with the given placeholder (while loading or without a URL) and failure
     * images. Does nothing for a finishing activity.
     */
    public void loadAvatar(Context context, SimpleDraweeView view, String url, int placeholderRes, int failureRes) {
        // A finishing activity's views are about to go away, so no request is started for them;
        // other contexts, or a null one, are not checked.
        if (view == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        // Both images are set on the hierarchy before display so that they apply to this load.
        hierarchy.setPlaceholderImage(placeholderRes);
        hierarchy.setFailureImage(failureRes);
        display(view, url);
    }

    /**
     * Loads the image into the memory cache and then calls back (on a pipeline thread).
     */
    public void load(String url, final ImageLoadCallback callback) {
        // Uses the same request rules as display, so while images are off a network URL is looked
        // up only in the caches. An empty url returns here without calling back.
        ImageRequest request = buildRequest(toUri(url));
        if (request == null) {
            return;
        }
        // Decodes the image into the memory cache without any view, so a later display of the same
        // URL can show it at once.
        DataSource<Void> dataSource = Fresco.getImagePipeline().prefetchToBitmapCache(request, null);
        dataSource.subscribe(new BaseDataSubscriber<Void>() {
            @Override
            protected void onNewResultImpl(DataSource<Void> dataSource) {
                // Only a finished data source triggers the callback, and CallerThreadExecutor runs
                // it on whichever thread delivered the result.
                if (dataSource.isFinished() && callback != null) {
                    callback.onReady();
                }
            }

            // Failures, including a cache miss while images are off, end here without any call to
            // the callback.
            @Override
            protected void onFailureImpl(DataSource<Void> dataSource) {
            }
        }, CallerThreadExecutor.getInstance());
    }

    @SuppressWarnings("unchecked")
    private void show(SimpleDraweeView view, Uri uri, ControllerListener listener, boolean autoPlay) {
        if (view == null) {
            return;
        }
        // Passing the old controller lets Fresco reuse it instead of building a new one each time
        // the view is bound again, as happens with recycled list rows.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(buildRequest(uri))
                .setOldController(view.getController())
                .setAutoPlayAnimations(autoPlay);
        // A null listener leaves the controller without one.
        if (listener != null) {
            builder.setControllerListener(listener);
        }
        view.setController(builder.build());
    }

    private ImageRequest buildRequest(Uri uri) {
        if (uri == null) {
            return null;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        // Only network URIs are limited; files and resources load whatever the flag says.
        if (!imageEnabled && UriUtil.isNetworkUri(uri)) {
            // DISK_CACHE as the lowest permitted level lets the pipeline use the memory and disk
            // caches but never the network, so a miss fails and the view keeps its placeholder.
            builder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE);
        }
        return builder.build();
    }

    /**
     * A URL as is, a file path as a file URI; null for none.
     */
    private static Uri toUri(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("/")) {
            return Uri.fromFile(new File(url));
        }
        // Everything else is parsed as it stands, so http, https, content and res strings keep
        // their scheme, and a relative path becomes a Uri with no scheme.
        return Uri.parse(url);
    }
}
