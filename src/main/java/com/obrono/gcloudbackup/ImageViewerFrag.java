/*
 * Shows one full-size image inside ImageViewerFragActivity, using the "pos" and "ImgUrl"
 * arguments. loadImg takes the first source that works: a bitmap already decoded, a file in the
 * host image loader's disc cache decoded by DecodeImage, or a download through the host loader.
 * During the cache decode and the download a small thumbnail, taken from the URL with "type=l"
 * swapped for "type=s", is shown under a progress view. Once the image is ready, taps on the
 * zoomable view go to the host's onTouchEvent and the host's share intent is set for this page.
 * mBitmap, trial and mLastRotaion are shared by these paths, so a configuration change can reuse
 * the bitmap and re-apply the rotation.
 */
package com.obrono.gcloudbackup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.UI.Util.ToastUtil;
import com.lantemex.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rey.material.widget.ProgressView;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;
public class ImageViewerFrag extends BaseFragment implements View.OnTouchListener {
    private View view;
    private PhotoView ivImageViewerLarge;
    private ImageView ivImageViewerSmall;
    private ProgressView progress;
    private String vImageURL;
    /**
     * Page index; rotateImage acts only when it equals the host's mCurrentPosition, and
     * setShareIntent receives it.
     */
    private int pos;
    private ImageViewerFragActivity mContext;
    /**
     * Written by the loader callback or DecodeImage, reused by loadImg, and recycled in onDestroy.
     */
    private Bitmap mBitmap;
    private DecodeImage oDecodeImageTask;
    /**
     * Failures counted across download retries and decode out-of-memory retries together; the code
     * only ever increases it, so three failures in total end all retries.
     */
    private int trial;
    /**
     * Sum of rotations modulo 360 with Java's signed remainder: four left turns give -90, -180,
     * -270 and then -360 % 360 = 0.
     */
    private float mLastRotaion = 0.0f;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ImageViewerFragActivity, whose loader, options and touch handling
        // are used throughout.
        mContext = (ImageViewerFragActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.image_viewer, container, false);
        progress = (ProgressView) view.findViewById(R.id.pbLoading);
        ivImageViewerSmall = (ImageView) view.findViewById(R.id.ivImageView);
        ivImageViewerSmall.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivImageViewerSmall.setOnTouchListener(null);
        ivImageViewerLarge = (PhotoView) view.findViewById(R.id.ivImageViewLarge);
        ivImageViewerLarge.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivImageViewerLarge.setMaximumScale(6.0f);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // The arguments must be present and hold "pos" and "ImgUrl" before the image can be
        // loaded.
        pos = getArguments().getInt("pos");
        vImageURL = getArguments().getString("ImgUrl");
        loadImg();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Runs a garbage collection in the background; onDestroy starts it after the bitmap is
     * recycled.
     */
    private CustomAsyncTask task = new CustomAsyncTask() {
        @Override
        protected void doInBackground() {
            System.gc();
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void loadImg() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // A fresh drawable is set on the reuse path, so the stored rotation is re-applied in a
            // post 250 ms later instead of at once.
            ivImageViewerLarge.setImageDrawable(new BitmapDrawable(getResources(), mBitmap));
            ivImageViewerLarge.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivImageViewerLarge.setPhotoViewRotation(mLastRotaion);
                }
            }, 250);
        } else {
            // A cached file with content is decoded locally; with no such file the image is
            // downloaded.
            File file = isExist(vImageURL);
            if (file != null) {
                // Cancelling the earlier decode stops its result from reaching mBitmap or the
                // views, since DecodeImage checks isCanceled before doing either.
                if (oDecodeImageTask != null) {
                    oDecodeImageTask.cancel();
                }
                oDecodeImageTask = new DecodeImage(file);
                oDecodeImageTask.start();
            } else {
                mContext.mImageLoader.displayImage(vImageURL, ivImageViewerLarge, mContext.options,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                progress.setVisibility(View.VISIBLE);
                                ivImageViewerLarge.setOnViewTapListener(null);
                                ivImageViewerSmall.setVisibility(View.VISIBLE);
                                String sSmallThumbURL = vImageURL.replace("type=l", "type=s");
                                mContext.mImageLoader.displayImage(sSmallThumbURL, ivImageViewerSmall, mContext.options);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                                // Failures count only while the view exists. Below three, loadImg
                                // runs again and may now take the cached-file path. At three, the
                                // thumbnail stays, and a toast appears only for a decoding error
                                // when no thumbnail loaded either.
                                if (view != null) {
                                    trial++;
                                    if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY)
                                        System.gc();
                                    if (trial >= 3) {
                                        progress.setVisibility(View.GONE);
                                        ivImageViewerSmall.setVisibility(View.VISIBLE);
                                        if (failReason.getType() == FailReason.FailType.DECODING_ERROR &&
                                                ivImageViewerSmall.getDrawable() == null)
                                            ToastUtil.show(mContext, R.string.toast_cannot_load);
                                    } else
                                        loadImg();
                                }
                            }

                            // Storing the bitmap lets loadImg reuse it later; taps are enabled
                            // only now, and the thumbnail is hidden 500 ms later under the full
                            // image.
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                mBitmap = loadedImage;
                                ivImageViewerSmall.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivImageViewerSmall.setVisibility(View.GONE);
                                    }
                                }, 500);
                                ivImageViewerLarge.setOnViewTapListener(mViewTapListener);
                                progress.setVisibility(View.GONE);
                                mContext.setShareIntent(pos);
                            }
                        });
            }
        }
    }

    /**
     * A zero-length cached file is deleted and reported as missing, so the image is downloaded
     * again instead of decoded from an empty file.
     */
    private File isExist(String sUrl) {
        File oFile = DiscCacheUtil.findInCache(sUrl, mContext.mImageLoader.getDiscCache());
        if (oFile != null && oFile.length() == 0) {
            oFile.delete();
            oFile = null;
        }
        return oFile;
    }

    /**
     * The photo view handles the touches (zoom, pan) itself and reports taps: a tap is passed on to
     * onTouch as the touch it was.
     */
    private final PhotoViewAttacher.OnViewTapListener mViewTapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            // Builds a DOWN and an UP event at the tap point with the same timestamp, so the host
            // sees one complete tap; both are recycled because obtain takes them from a pool.
            long now = SystemClock.uptimeMillis();
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
            MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
            onTouch(view, down);
            onTouch(view, up);
            down.recycle();
            up.recycle();
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only events for the large view reach the host, and the host's return value becomes this
        // listener's result.
        if (v.getId() == ivImageViewerLarge.getId())
            return mContext.onTouchEvent(event);
        return false;
    }

    private class DecodeImage extends CustomAsyncTask {
        private File file;

        public DecodeImage(File file) {
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            // Shows the same progress and thumbnail state as the download path, with taps turned
            // off until decoding ends.
            progress.setVisibility(View.VISIBLE);
            ivImageViewerLarge.setOnViewTapListener(null);
            ivImageViewerSmall.setVisibility(View.VISIBLE);
            String sSmallThumbURL = vImageURL.replaceFirst("type=l", "type=s");
            mContext.mImageLoader.displayImage(sSmallThumbURL, ivImageViewerSmall, mContext.options);
        }

        @Override
        protected void doInBackground() {
            BitmapFactory.Options op = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes a pixel and a sample size of 2 halves each side: a 4000 x 3000
            // photo becomes 2000 x 1500, or 6,000,000 bytes instead of 48,000,000 at full size in
            // ARGB_8888.
            op.inPreferredConfig = Bitmap.Config.RGB_565;
            op.inSampleSize = 2;
            // Success and any ordinary exception both return at once; each OutOfMemoryError adds a
            // trial, collects garbage and waits a second, and the error reaching three trials is
            // rethrown.
            while (trial < 3)
                try {
                    Bitmap decoded = BitmapFactory.decodeFile(file.getPath(), op);
                    // A decode finished after cancellation is recycled instead of stored, so it
                    // cannot replace the bitmap of a newer task.
                    if (isCanceled()) {
                        if (decoded != null)
                            decoded.recycle();
                    } else
                        mBitmap = decoded;
                    return;
                } catch (OutOfMemoryError e) {
                    trial++;
                    System.gc();
                    SystemClock.sleep(1000L);
                    if (trial >= 3)
                        throw e;
                } catch (Exception ignored) {
                    return;
                }
        }

        @Override
        protected void onPostExecute() {
            // Cancelled tasks leave the views alone; when no bitmap was decoded the thumbnail
            // stays visible as the only image.
            if (!isCanceled()) {
                progress.setVisibility(View.GONE);
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    ivImageViewerLarge.setImageBitmap(mBitmap);
                    ivImageViewerLarge.setOnViewTapListener(mViewTapListener);
                    ivImageViewerSmall.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ivImageViewerSmall.setVisibility(View.GONE);
                        }
                    }, 500);
                    mContext.setShareIntent(pos);
                } else
                    ivImageViewerSmall.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the page showing on the host rotates, in 90-degree steps, and the step is added to
     * mLastRotaion so a reload can restore the angle.
     */
    public void rotateImage(boolean isRight) {
        if (mContext.mCurrentPosition == pos && ivImageViewerLarge != null) {
            float step = isRight ? 90 : -90;
            ivImageViewerLarge.setRotationBy(step);
            mLastRotaion = (mLastRotaion + step) % 360;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling first keeps a running decode from storing a bitmap after this one is
        // recycled.
        if (oDecodeImageTask != null)
            oDecodeImageTask.cancel();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        task.start();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloading after a configuration change reuses mBitmap when it is still alive and
        // re-applies the rotation; otherwise the image is fetched again.
        loadImg();
    }

}
