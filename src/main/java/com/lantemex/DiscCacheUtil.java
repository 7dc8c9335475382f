package com.lantemex;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

/**
 * Looks an image up in the image loader's disc cache.
 */
public final class DiscCacheUtil {

    private DiscCacheUtil() {
    }

    /**
     * The cached file of the image at imageUri, or null when it is not cached.
     */
    public static File findInCache(String imageUri, DiskCache discCache) {
        return DiskCacheUtils.findInCache(imageUri, discCache);
    }
}
