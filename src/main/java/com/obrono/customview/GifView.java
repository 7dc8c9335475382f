/*
 * Shows a video file's thumbnail as this view's background and can cycle decoded video frames as a
 * looping AnimationDrawable. setFileInfo restores the cached frame list for the file and loads
 * only the first entry through the Universal Image Loader. On success the bitmap is set on the
 * handler's thread, but only if the view still holds the same FileInfo; an UNKNOWN failure posts a
 * LoadThumbEvent on the bus instead. ThumbnailsDataThread decodes or loads frames and hands each
 * one through mHandler to addFrame. stop() recycles the frame bitmaps and resets the default
 * thumbnail; setImageLoader must run before setFileInfo.
 */
package com.obrono.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.obrono.Entity.FileInfo;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.R;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.LoadThumbEvent;
import com.obrono.timeline.RestoreCacheFiles;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GifView extends ResizableImageView {
    Handler mHandler;
    ThumbnailsDataThread mThumbnailsDataThread;
    String mVideoPath;
    ArrayList<String> prefix = new ArrayList<>(Arrays.asList("_frame1", "_frame2", "_frame3", "_frame4"));
    List<String> mImagesUrls = new ArrayList<>();
    ImageLoader mImageLoader;
    int mCurrentLoadingImage = 0;
    Context mContext;
    DisplayImageOptions mOptions;
    AnimationDrawable mAnimation;
    FileInfo mFileInfo;
    RestoreCacheFiles restoreCacheFiles;
    /**
     * Makes addFrame attach the animation as background and schedule its start only once, on the
     * first frame.
     */
    private boolean mAnimationIsAdded = false;

    public GifView(Context context) {
        super(context);
        mContext = context;
        setOptions();
        mAnimation = new AnimationDrawable();
        mAnimation.setOneShot(false);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOptions();
        mAnimation = new AnimationDrawable();
        mAnimation.setOneShot(false);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOptions();
        mAnimation = new AnimationDrawable();
        mAnimation.setOneShot(false);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.mImageLoader = imageLoader;
    }

    public void setVideoPath(String videoPath) {
        this.mVideoPath = videoPath;
    }

    /**
     * Caches in both memory and on disk, stretches images exactly to the target size and decodes
     * with the ALPHA_8 bitmap config, which stores one byte per pixel.
     */
    private void setOptions() {
        mOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .showImageOnFail(R.drawable.default_img_thumbnail)
                .showImageOnLoading(R.drawable.default_img_thumbnail)
                .bitmapConfig(Bitmap.Config.ALPHA_8)
                .build();
    }

    /**
     * Must run on the view's thread because it changes the background. Frames appended after the
     * first are added to an already looping animation, since setOneShot(false) is set in every
     * constructor.
     */
    private void addFrame(Bitmap bm) {
        if (mAnimation != null) {
            if (!mAnimationIsAdded) {
                setBackgroundDrawable(mAnimation);
                mAnimationIsAdded = true;
                // The start is posted rather than called directly, so it runs from the message
                // queue after the background change.
                if (!mAnimation.isRunning())
                    post(new Starter());
            }
            // Each frame is shown for one second
            mAnimation.addFrame(new BitmapDrawable(bm), 1000);
        }
    }

    /**
     * The Handler is created on the calling thread, so every later callback posts back to that
     * thread's Looper, and the caller needs one. RestoreCacheFiles is built once per view and
     * reused. The restored frame list must have at least one entry, or get(0) throws.
     */
    public void setFileInfo(FileInfo fileInfo) {
        setBackgroundDrawable(null);
        mFileInfo = fileInfo;
        mHandler = new Handler();
        if (restoreCacheFiles == null) {
            restoreCacheFiles = new RestoreCacheFiles(mContext);
        }
        List<String> cachedFrames = restoreCacheFiles.vRestoreVideoFrames(mFileInfo.getFilePath(), mFileInfo.getFileSize(),
                String.valueOf(mFileInfo.getLastDateModified()), mFileInfo.getRemotePath());
        String cachedFirstFrame = GSUtilities.getThumbFullUrl(cachedFrames.get(0), mFileInfo);
        
        //If Duration didn't send to Server 
        boolean needToGetDuration = false;
        // A duration of exactly "00:00:00" is the only value that adds the Duration parameter to
        // the thumbnail request.
        if (fileInfo.getMediaDuration().equals("00:00:00")) needToGetDuration = true;

        //Add parameter to thumb URL
        if (needToGetDuration) cachedFirstFrame = cachedFirstFrame + "&Duration=true";
        
        vLoadOneThumb(cachedFirstFrame, mFileInfo);
    }

    /**
     * Interrupts the frame thread, stops the animation and recycles every frame bitmap. Each
     * frame's callback is cleared so the drawables no longer point at this view. After this,
     * mAnimation is null, so addFrame and Starter do nothing.
     */
    public void stop() {
        if (mThumbnailsDataThread != null && mThumbnailsDataThread.isAlive()) {
            mThumbnailsDataThread.interrupt();
            mThumbnailsDataThread = null;
        }
        if (mAnimation != null) {
            if (mAnimation.isRunning()) {
                mAnimation.stop();
            }
            for (int i = 0; i < mAnimation.getNumberOfFrames(); i++) {
                Drawable frame = mAnimation.getFrame(i);
                if (frame instanceof BitmapDrawable) {
                    Bitmap bmFrame = ((BitmapDrawable) frame).getBitmap();
                    if (bmFrame != null) {
                        bmFrame.recycle();
                    }
                }
                frame.setCallback(null);
            }
            mAnimation.setCallback(null);
            mAnimation = null;
            mFileInfo = null;
            setBackgroundResource(R.drawable.default_img_thumbnail);
        }
        // Runs whether or not an animation existed, so the view always ends on the default
        // thumbnail.
        mFileInfo = null;
        setBackgroundResource(R.drawable.default_img_thumbnail);
    }

    /**
     * Keeps the frames, unlike stop(). Requires mAnimation to be non-null, so calling it after
     * stop() throws a NullPointerException.
     */
    public void stopAnimation() {
        mAnimation.stop();
        setBackgroundResource(R.drawable.default_img_thumbnail);
    }

    private void vLoadOneThumb(String firstFrame, FileInfo fileInfo) {
        // The clone receives the failing URL for the event, so the caller's FileInfo is not
        // changed. requestInfo keeps the original reference for the identity check on success.
        final FileInfo oFileInfo = fileInfo.clone();
        final FileInfo requestInfo = fileInfo;
        mImageLoader.loadImage(firstFrame, mOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failures of any other type produce no event.
                if (failReason.getType() == FailReason.FailType.UNKNOWN) {
                    oFileInfo.setThumbURL(imageUri);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.getInstance().post(new LoadThumbEvent(oFileInfo, true));
                        }
                    });

                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
                // The worker thread does nothing but post the bitmap to mHandler, so setting the
                // background happens on the thread that called setFileInfo.
                Thread temp = new Thread() {
                    public void run() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Applied only if this view still shows the file it was requested for
                                if (mFileInfo == requestInfo) {
                                    setBackgroundDrawable(new BitmapDrawable(loadedImage));
                                }
                            }
                        });
                    }

                };
                temp.start();
            }
        });
    }

    /**
     * Checks for null because stop() may have cleared mAnimation before this queued start runs.
     */
    class Starter implements Runnable {
        public void run() {
            if (mAnimation != null)
                mAnimation.start(); // start the animation!
        }
    }

    /**
     * Gathers up to four frames for the current FileInfo. Local frame files are decoded directly,
     * and remote frames are loaded through the image loader; either way the bitmaps are passed to
     * addFrame on mHandler's thread.
     */
    private class ThumbnailsDataThread extends Thread {
        @Override
        public void run() {
            // Gives this thread a message queue. Looper.loop then blocks while processing it, so
            // the quit call runs only once the loop has ended.
            Looper.prepare();
            restoreCacheFiles = new RestoreCacheFiles(mContext);
            
            List<String> vectorFramePaths = restoreCacheFiles.vRestoreVideoFrames(mFileInfo.getFilePath(), mFileInfo.getFileSize(),
                    String.valueOf(mFileInfo.getLastDateModified()), mFileInfo.getRemotePath());
            // Reads indices 0 to 3, so the restored list needs at least four entries or get
            // throws.
            for (int i = 0; i < 4; i++) {
                String imageUrl = vectorFramePaths.get(i);
                if (!TextUtils.isEmpty(imageUrl)) {
                    if (imageUrl.contains("http")) {
                        // Any entry containing "http" replaces mImagesUrls with the whole list,
                        // and only index 0 is passed to loadImage. For example, with four remote
                        // entries only the first is requested.
                        mImagesUrls = vectorFramePaths;
                        if (i <= 0) {
                            loadImage(mImagesUrls.get(i));
                        }
                    } else {
                        File cache = new File(imageUrl);
                        String path;
                        // Local paths that do not exist are skipped, so fewer than four frames may
                        // be added.
                        if (cache.exists()) {
                            path = cache.getAbsolutePath();
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            publishUpdate(bitmap);
                        }
                    }
                }
            }
            Looper.loop();
            Looper.myLooper().quit();
        }

        /**
         * Hops to mHandler because addFrame changes the view's background and animation.
         */
        private void publishUpdate(final Bitmap bitmap) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    addFrame(bitmap);
                }
            });
        }

        /**
         * Records the URL first, because the completion callback publishes only URIs present in
         * mImagesUrls.
         */
        private void loadImage(String imageUrl) {
            // add url to the list of bitmaps being loaded
            mImagesUrls.add(imageUrl);
            mImageLoader.loadImage(imageUrl, mOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Scales the loaded bitmap to the measured width and height of the view passed
                    // to the callback.
                    loadedImage = Bitmap.createScaledBitmap(loadedImage, view.getMeasuredWidth(), view.getMeasuredHeight(), true);
                    // if urls list contains loaded image - publish it
                    if (mImagesUrls.contains(imageUri)) {
                        publishUpdate(loadedImage);
                    }
                }
            });
        }

    }
}
