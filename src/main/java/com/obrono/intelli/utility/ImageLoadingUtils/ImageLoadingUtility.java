package com.obrono.intelli.utility.ImageLoadingUtils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obrono.gcloudbackup.R;

/**
 * The image loader of the gallery, filters and restore lists (thumbnails kept in memory and on
 * disk), and its display options for each kind of picture.
 */
public final class ImageLoadingUtility {

    public static final int SmallThumbWidth = 100;
    public static final int SmallThumbHeight = 100;
    public static final int MediumThumbWidth = 300;
    public static final int MediumThumbHeight = 300;

    private ImageLoadingUtility() {
    }

    /** The loader, set up on first use. */
    public static synchronized ImageLoader getLoaderInstance(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(getDiscoverOptions(context))
                    .diskCacheSize(100 * 1024 * 1024)
                    .build());
        }
        return loader;
    }

    private static DisplayImageOptions.Builder base(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /** Photos and videos of the discover page. */
    public static DisplayImageOptions getDiscoverOptions(Context context) {
        return base(R.drawable.default_img_thumbnail).build();
    }

    public static DisplayImageOptions getSmallThumbOptions(Context context) {
        return base(R.drawable.default_img_thumbnail).build();
    }

    /** A face's thumbnail. */
    public static DisplayImageOptions getFacesDisplayOptions(Context context) {
        return base(R.drawable.ic_face_placeholder).build();
    }

    /** A life event's icon. */
    public static DisplayImageOptions getEmojiOptions(Context context) {
        return base(R.drawable.ic_emoji_placeholder).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }
}
