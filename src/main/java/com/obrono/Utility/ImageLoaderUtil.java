package com.obrono.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obrono.gcloudbackup.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * Utility class to create imageLoder and optionImageLoader from Image Loader Library
 * All methods that don't have more than one instance and can be shared among all classes
 * should be declared here
 */
public class ImageLoaderUtil {
    private static ImageLoader sImageLoader = null;
    private static DisplayImageOptions sDefaultDisplayImageOptions;

    /**
     * Method used to create a new imageloader or get a already instantiated one
     *
     * @param context
     * @return the current instance of image loader
     */
    public static ImageLoader getsImageLoader(Context context){
        if (sImageLoader == null){
            sImageLoader = new G9Utility(context).getImageLoader();
        }
        return sImageLoader;
    }

    public static ImageLoader getsImageLoader(Context context, String deviceID) {
        return new G9Utility(context).getImageLoader(deviceID, true);
    }

    /*
     * Simple methods to load image with default displayoptions
     */
    public static void setImage(Context context, ImageView image, String url){
        setImage(context, image, url, getDefaultDisplayImageOptions());
    }

    /*
     * Simple methods to load image with the given placeholder image
     */
    public static void setImage(Context context, ImageView image, String url, int resImage){
        setImage(context, image, url, getDisplayImageOptions(resImage));
    }

    /*
     * Simple methods to load image with given displayoptions
     */
    public static void setImage(Context context, ImageView image, String url, final DisplayImageOptions displayImageOptions){
        setImage(context, image, url, displayImageOptions, null);
    }

    /*
     * Simple methods to load image with given displayoptions and listener
     */
    public static void setImage(Context context, ImageView image, String url, final DisplayImageOptions displayImageOptions, ImageLoadingListener listener){
        getsImageLoader(context).displayImage(url, image, displayImageOptions, listener);
    }

    public static void setImage(Context context, ImageView image, String url, final DisplayImageOptions displayImageOptions, String deviceID, ImageLoadingListener listener) {
        getsImageLoader(context, deviceID).displayImage(url, image, displayImageOptions, listener);
    }

    /**
     * Default options for image loader
     * @return instance of DisplayImageOptions
     */
    public static DisplayImageOptions getDefaultDisplayImageOptions (){
        if (sDefaultDisplayImageOptions == null){
            sDefaultDisplayImageOptions = getDisplayImageOptions(R.drawable.default_img_thumbnail);
        }
        return sDefaultDisplayImageOptions;
    }

    /**
     * 
     * @param redImage
     * @return returns displayimageoptions for loading given dradable into each cell
     */
    public static DisplayImageOptions getDisplayImageOptions(int redImage){
        return new DisplayImageOptions.Builder()
            .showImageOnLoading(redImage)
            .cacheInMemory(false)
            .showImageOnFail(redImage)
            .cacheOnDisc(true)
            .cacheInMemory(false)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    }
    public static DisplayImageOptions getDisplayImageOptions(Drawable drawable){
        return new DisplayImageOptions.Builder()
              .showImageOnLoading(drawable)
              .showImageOnFail(drawable)
              .cacheOnDisc(true)
              .cacheInMemory(false)
              .imageScaleType(ImageScaleType.EXACTLY)
              .bitmapConfig(Bitmap.Config.RGB_565)
              .build();
    }

    /**
     *
     * @param drawable
     * @return displayimageoptions that scale the loaded image to 250x250
     */
    public static DisplayImageOptions getDisplayImageOptionsForResized(Drawable drawable){
        return new DisplayImageOptions.Builder()
              .showImageOnLoading(drawable)
              .showImageOnFail(drawable)

              .cacheOnDisk(true)
              .cacheInMemory(false)

              .postProcessor(new BitmapProcessor() { // image resize
                @Override
                public Bitmap process(Bitmap bmp) {
                  return Bitmap.createScaledBitmap(bmp, 250, 250, false);
                }
              })
              .bitmapConfig(Bitmap.Config.RGB_565)
              .build();
    }

}
