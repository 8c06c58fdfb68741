/*
 * Looks up a URL's encoded image in Fresco's two disk caches without fetching anything. It builds
 * the encoded-cache key with the default key factory and tries the main cache, then the
 * small-image cache. Only a file-backed hit is returned.
 */
package com.app.utils.util.cache;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

/**
 * Finds images in the image pipeline's disk cache.
 */
public class ImageCacheUtil {

    /**
     * The disk-cache file holding the image of the URL, or null if it is not cached.
     */
    public static File getCacheFile(Context context, String url) {
        // Before Fresco is initialized there is no pipeline factory to ask, so the result is null.
        if (TextUtils.isEmpty(url) || !Fresco.hasBeenInitialized()) {
            return null;
        }
        // This is the encoded-image key for a request from the bare URL, as the default key
        // factory makes it.
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), context);
        ImagePipelineFactory factory = Fresco.getImagePipelineFactory();
        BinaryResource resource = factory.getMainFileCache().getResource(key);
        if (resource == null) {
            // Fresco keeps images it classes as small in a separate disk cache, so that cache is
            // checked second.
            resource = factory.getSmallImageFileCache().getResource(key);
        }
        // A resource that is not backed by a file has no File to hand out, so it is reported as
        // not cached.
        if (resource instanceof FileBinaryResource) {
            return ((FileBinaryResource) resource).getFile();
        }
        return null;
    }
}
